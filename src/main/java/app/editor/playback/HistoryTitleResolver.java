package app.editor.playback;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import history.HistoryActions;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

class HistoryTitleResolver {
    static final HistoryTitleResolver INSTANCE = new HistoryTitleResolver();
    static final ResourceTextBuilder DEFAULT_ENTRY = new ResourceTextBuilder(0);

    final Map<Integer, ResourceTextBuilder> entries = new HashMap<>();

    String getUndoTitle(Context context, int actionType, boolean primary) {
        return context.getString(R.string.py) + StringDecoder.decode("", "") + buildTitle(context, actionType, primary);
    }

    String getRedoTitle(Context context, int actionType, boolean primary) {
        return context.getString(R.string.uz) + StringDecoder.decode("", "") + buildTitle(context, actionType, primary);
    }

    private String buildTitle(Context context, int actionType, boolean primary) {
        ResourceTextBuilder builder = getEntry(actionType);
        builder.setUseSeparator(shouldUseFlag(actionType, primary));
        return builder.buildText(context, primary);
    }

    private boolean shouldUseFlag(int actionType, boolean addFlag) {
        if (!addFlag) {
            return true;
        }
        if (actionType == HistoryActions.J || actionType == HistoryActions.K || actionType == HistoryActions.L) {
            return false;
        }
        return true;
    }

    private ResourceTextBuilder getEntry(int actionType) {
        initEntries();
        return entries.containsKey(actionType) ? entries.get(actionType) : DEFAULT_ENTRY;
    }

    private void initEntries() {
        if (!entries.isEmpty()) return;

        entries.put(HistoryActions.c, new ResourceTextBuilder(R.string.hi));
        entries.put(HistoryActions.d, new ResourceTextBuilder(R.string.ra));
        entries.put(HistoryActions.e, new ResourceTextBuilder(R.string.ei));
        entries.put(HistoryActions.f, new ResourceTextBuilder(R.string.hy));
        entries.put(HistoryActions.g, new ResourceTextBuilder(R.string.q7));
        entries.put(HistoryActions.h, new ResourceTextBuilder(R.string.dv));
        entries.put(HistoryActions.j, new ResourceTextBuilder(R.string.r6));
        entries.put(HistoryActions.i, new ResourceTextBuilder(R.string.t_));
        entries.put(HistoryActions.k, new ResourceTextBuilder(R.string.t6));
        entries.put(HistoryActions.l, new ResourceTextBuilder(R.string.sy, R.string.t6));
        entries.put(HistoryActions.m, new ResourceTextBuilder(R.string.w0));
        entries.put(HistoryActions.n, new ResourceTextBuilder(R.string.uq));
        entries.put(HistoryActions.o, new ResourceTextBuilder(R.string.ov));
        entries.put(HistoryActions.p, new ResourceTextBuilder(R.string.u3));
        entries.put(HistoryActions.q, new ResourceTextBuilder(R.string.vd));
        entries.put(HistoryActions.r, new ResourceTextBuilder(R.string.ej));
        entries.put(HistoryActions.s, new ResourceTextBuilder(R.string.gr));
        entries.put(HistoryActions.t, new ResourceTextBuilder(R.string.uo));
        entries.put(HistoryActions.u, new ResourceTextBuilder(R.string.b7));
        entries.put(HistoryActions.v, new ResourceTextBuilder(R.string.dc));
        entries.put(HistoryActions.w, new ResourceTextBuilder(R.string.vy));
        entries.put(HistoryActions.x, new ResourceTextBuilder(R.string.dz));
        entries.put(HistoryActions.y, new ResourceTextBuilder(R.string.bt));
        entries.put(HistoryActions.D, new ResourceTextBuilder(R.string.ek, R.string.me));
        entries.put(HistoryActions.E, new ResourceTextBuilder(R.string.t_, R.string.me));
        entries.put(HistoryActions.F, new ResourceTextBuilder(R.string.dv, R.string.me));
        entries.put(HistoryActions.G, new ResourceTextBuilder(R.string.ei, R.string.me));
        entries.put(HistoryActions.H, new ResourceTextBuilder(R.string.ek, R.string.me));
        entries.put(HistoryActions.J, new ResourceTextBuilder(R.string.me, R.string.me));
        entries.put(HistoryActions.K, new ResourceTextBuilder(R.string.eq, R.string.eq));
        entries.put(HistoryActions.L, new ResourceTextBuilder(R.string.px, R.string.px));
        entries.put(HistoryActions.I, new ResourceTextBuilder(R.string.ek, R.string.me));
        entries.put(HistoryActions.M, new ResourceTextBuilder(R.string.vy, R.string.me));
        entries.put(HistoryActions.N, new ResourceTextBuilder(R.string.dz, R.string.me));
        entries.put(HistoryActions.O, new ResourceTextBuilder(R.string.gr));
        entries.put(HistoryActions.P, new ResourceTextBuilder(R.string.aj));
        entries.put(HistoryActions.z, new ResourceTextBuilder(R.string.he));
        entries.put(HistoryActions.A, new ResourceTextBuilder(R.string.a9));
        entries.put(HistoryActions.B, new ResourceTextBuilder(R.string.dv, R.string.he));
        entries.put(HistoryActions.C, new ResourceTextBuilder(R.string.ek, R.string.he));
        entries.put(HistoryActions.Q, new ResourceTextBuilder(R.string.ep));
        entries.put(HistoryActions.R, new ResourceTextBuilder(R.string.d8, R.string.he));
        entries.put(HistoryActions.S, new ResourceTextBuilder(R.string.ei, R.string.he));
        entries.put(HistoryActions.T, new ResourceTextBuilder(R.string.t_, R.string.he));
        entries.put(HistoryActions.U, new ResourceTextBuilder(R.string.uq, R.string.he));
        entries.put(HistoryActions.V, new ResourceTextBuilder(R.string.dv, R.string.he));
        entries.put(HistoryActions.W, new ResourceTextBuilder(R.string.ek, R.string.he));
        entries.put(HistoryActions.X, new ResourceTextBuilder(R.string.ek, R.string.tw));
        entries.put(HistoryActions.Y, new ResourceTextBuilder(R.string.t_, R.string.tw));
        entries.put(HistoryActions.Z, new ResourceTextBuilder(R.string.dv, R.string.tw));
        entries.put(HistoryActions.a0, new ResourceTextBuilder(R.string.d8, R.string.tw));
        entries.put(HistoryActions.b0, new ResourceTextBuilder(R.string.ei, R.string.tw));
        entries.put(HistoryActions.c0, new ResourceTextBuilder(R.string.hi, R.string.tw));
        entries.put(HistoryActions.d0, new ResourceTextBuilder(R.string.hi, R.string.tw));
        entries.put(HistoryActions.e0, new ResourceTextBuilder(R.string.tv));
        entries.put(HistoryActions.f0, new ResourceTextBuilder(R.string.ek, R.string.tw));
        entries.put(HistoryActions.j0, new ResourceTextBuilder(R.string.ek, R.string.ub));
        entries.put(HistoryActions.k0, new ResourceTextBuilder(R.string.t_, R.string.ub));
        entries.put(HistoryActions.l0, new ResourceTextBuilder(R.string.dv, R.string.ub));
        entries.put(HistoryActions.m0, new ResourceTextBuilder(R.string.d8, R.string.ub));
        entries.put(HistoryActions.n0, new ResourceTextBuilder(R.string.ei, R.string.ub));
        entries.put(HistoryActions.o0, new ResourceTextBuilder(R.string.hi, R.string.ub));
        entries.put(HistoryActions.p0, new ResourceTextBuilder(R.string.hi, R.string.ub));
        entries.put(HistoryActions.q0, new ResourceTextBuilder(R.string.ub));
        entries.put(HistoryActions.r0, new ResourceTextBuilder(R.string.ek, R.string.ub));
        entries.put(HistoryActions.v0, new ResourceTextBuilder(R.string.ek, R.string.e0));
        entries.put(HistoryActions.w0, new ResourceTextBuilder(R.string.t_, R.string.e0));
        entries.put(HistoryActions.x0, new ResourceTextBuilder(R.string.dv, R.string.e0));
        entries.put(HistoryActions.y0, new ResourceTextBuilder(R.string.d8, R.string.e0));
        entries.put(HistoryActions.z0, new ResourceTextBuilder(R.string.ei, R.string.e0));
        entries.put(HistoryActions.A0, new ResourceTextBuilder(R.string.e0));
        entries.put(HistoryActions.B0, new ResourceTextBuilder(R.string.ek, R.string.e0));
        entries.put(HistoryActions.a1, new ResourceTextBuilder(R.string.j8, R.string.oq));
        entries.put(HistoryActions.b1, new ResourceTextBuilder(R.string.dv, R.string.j8, R.string.oq));
        entries.put(HistoryActions.e1, new ResourceTextBuilder(R.string.nr, R.string.j8, R.string.oq));
        entries.put(HistoryActions.g0, new ResourceTextBuilder(R.string.j8, R.string.tw));
        entries.put(HistoryActions.h0, new ResourceTextBuilder(R.string.dv, R.string.j8, R.string.tw));
        entries.put(HistoryActions.i0, new ResourceTextBuilder(R.string.nr, R.string.j8, R.string.tw));
        entries.put(HistoryActions.s0, new ResourceTextBuilder(R.string.j8, R.string.ub));
        entries.put(HistoryActions.t0, new ResourceTextBuilder(R.string.dv, R.string.j8, R.string.ub));
        entries.put(HistoryActions.u0, new ResourceTextBuilder(R.string.nr, R.string.j8, R.string.ub));
        entries.put(HistoryActions.C0, new ResourceTextBuilder(R.string.j8, R.string.e0));
        entries.put(HistoryActions.D0, new ResourceTextBuilder(R.string.dv, R.string.j8, R.string.e0));
        entries.put(HistoryActions.E0, new ResourceTextBuilder(R.string.nr, R.string.j8, R.string.e0));
        entries.put(HistoryActions.F0, new ResourceTextBuilder(R.string.oq));
        entries.put(HistoryActions.G0, new ResourceTextBuilder(R.string.q7, R.string.oq));
        entries.put(HistoryActions.H0, new ResourceTextBuilder(R.string.ek, R.string.oq));
        entries.put(HistoryActions.I0, new ResourceTextBuilder(R.string.t_, R.string.oq));
        entries.put(HistoryActions.J0, new ResourceTextBuilder(R.string.dv, R.string.oq));
        entries.put(HistoryActions.K0, new ResourceTextBuilder(R.string.d8, R.string.oq));
        entries.put(HistoryActions.L0, new ResourceTextBuilder(R.string.ei, R.string.oq));
        entries.put(HistoryActions.M0, new ResourceTextBuilder(R.string.ek, R.string.oq));
        entries.put(HistoryActions.N0, new ResourceTextBuilder(R.string.w0, R.string.oq));
        entries.put(HistoryActions.O0, new ResourceTextBuilder(R.string.t6, R.string.oq));
        entries.put(HistoryActions.P0, new ResourceTextBuilder(R.string.sy, R.string.t6, R.string.oq));
        entries.put(HistoryActions.Q0, new ResourceTextBuilder(R.string.ej, R.string.oq));
        entries.put(HistoryActions.R0, new ResourceTextBuilder(R.string.uq, R.string.oq));
        entries.put(HistoryActions.S0, new ResourceTextBuilder(R.string.dc, R.string.oq));
        entries.put(HistoryActions.T0, new ResourceTextBuilder(R.string.c1, R.string.oq));
        entries.put(HistoryActions.U0, new ResourceTextBuilder(R.string.hi, R.string.oq));
        entries.put(HistoryActions.X0, new ResourceTextBuilder(R.string.he, R.string.oq));
        entries.put(HistoryActions.Y0, new ResourceTextBuilder(R.string.a9, R.string.oq));
        entries.put(HistoryActions.Z0, new ResourceTextBuilder(R.string.he, R.string.oq));
        entries.put(HistoryActions.V0, new ResourceTextBuilder(R.string.kl, R.string.oq));
        entries.put(HistoryActions.c1, new ResourceTextBuilder(R.string.vy, R.string.oq));
        entries.put(HistoryActions.d1, new ResourceTextBuilder(R.string.dz, R.string.oq));
        entries.put(HistoryActions.W0, new ResourceTextBuilder(R.string.ba, R.string.oq));
        entries.put(HistoryActions.f1, new ResourceTextBuilder(R.string.aj, R.string.oq));
        entries.put(HistoryActions.g1, new ResourceTextBuilder(R.string.he));
        entries.put(HistoryActions.h1, new ResourceTextBuilder(R.string.a9));
        entries.put(HistoryActions.i1, new ResourceTextBuilder(R.string.ep));
        entries.put(HistoryActions.j1, new ResourceTextBuilder(R.string.b7));
        entries.put(HistoryActions.k1, new ResourceTextBuilder(R.string.ek, R.string.ds));
        entries.put(HistoryActions.l1, new ResourceTextBuilder(R.string.ek, R.string.ds));
        entries.put(HistoryActions.m1, new ResourceTextBuilder(R.string.dc));
        entries.put(HistoryActions.n1, new ResourceTextBuilder(R.string.hl));
        entries.put(HistoryActions.o1, new ResourceTextBuilder(R.string.bt));
        entries.put(HistoryActions.p1, new ResourceTextBuilder(R.string.ra));
        entries.put(HistoryActions.q1, new ResourceTextBuilder(R.string.ek, R.string.on));
        entries.put(HistoryActions.r1, new ResourceTextBuilder(R.string.ek, R.string.ci));
        entries.put(HistoryActions.s1, new ResourceTextBuilder(R.string.jc));
    }
}

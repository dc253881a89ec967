package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.config3.ConfigProvider;
import app.image.BitmapLoader;
import jp.co.cyberagent.android.gpuimage.entity.e_2;
import jp.co.cyberagent.android.gpuimage.entity.f_2;

public class r1_2 extends FilterGroupBase {
    private final q0_2 c;
    private final b1_2 d;
    private final BitmapLoader j = new BitmapLoader();
    private final c1_2 e;
    private f_2 h = new f_2();
    private e_2 i = new e_2();
    private TimedEffectFilter f;
    private h1_2 g;

    public r1_2(Context context) {
        super(context);
        e = g();
        c = new q0_2(context);
        d = new b1_2(context);
    }

    private void f(f_2 entity) {
        if (g == null) {
            g = new h1_2(mContext);
            g.init();
        }
        g.a(entity.x());
    }

    // Falls back to the basic filter when the config lookup fails.
    private c1_2 g() {
        try {
            if (ConfigProvider.getInstance().isOptedOut()) {
                return new d1_2(mContext);
            }
        } catch (Exception ignored) {
        }
        return new c1_2(mContext);
    }

    private void h(e_2 effect) {
        if (f == null) {
            return;
        }
        f.setPhoto(effect.w());
        f.setEffectValue(effect.t());
        f.setEffectInterval(effect.k());
    }

    private void i(Context context, f_2 entity) {
        if (entity.A() == null) {
            return;
        }
        if (h != null && TextUtils.equals(h.A(), entity.A())) {
            return;
        }
        Bitmap bitmap = j.loadBitmap(context, entity.A());
        c.d(bitmap, false);
    }

    private void j() {
        if (f == null) {
            return;
        }
        f.setStartTime(this.i.r());
        f.setEndTime(this.i.f());
        f.setProgress(this.i.n());
        f.setRelativeTime(this.i.p());
        f.setFrameTime(this.i.h());
    }

    private void k(f_2 entity) {
        e.n(entity.C());
        e.i(entity.t());
        e.d(entity.h());
        e.c(entity.j());
        e.m(entity.B());
        e.r(entity.H());
        e.h(entity.r());
        e.q(entity.G());
        e.g(entity.p());
        e.f(entity.n());
        e.e(entity.k());
        e.j(entity.w());
        e.k(entity.u());
        e.o(entity.E());
        e.p(entity.D());
        e.l(entity.y());
    }

    private void l(e_2 old, e_2 effect) {
        if (TextUtils.equals(effect.e(), old.e())) {
            return;
        }
        if (f != null) {
            f.destroy();
            f = null;
        }
        if (effect.u()) {
            return;
        }
        f = TimedEffectFilter.createFilter(mContext, effect);
        if (f != null) {
            f.init();
        }
    }

    private void m(e_2 old, e_2 effect) {
        if (effect.x()) {
            if (f != null) {
                f.destroy();
                f = null;
            }
        } else {
            l(old, effect);
            h(effect);
        }
    }

    private void o(f_2 entity, e_2 effect) {
        clearFilterLists();

        if (entity.I()) {
            c.h(entity.f());
            filters.add(c);
        }
        if (entity.N()) {
            d.a(entity.F());
            filters.add(d);
        }
        if (!entity.K()) {
            k(entity);
            filters.add(e);
        }
        if (!effect.u() && !effect.x() && f != null) {
            filters.add(f);
        }
        if (!entity.x().w()) {
            f(entity);
            filters.add(g);
        }

        // Keep at least one filter in the chain.
        if(filters.isEmpty()) {
            k(entity);
            filters.add(e);
        }
        updateMergedFilters();
    }

    public void n(e_2 effect) {
        m(i, effect);
        o(h, effect);
        i = effect;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        j.recycle();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        j();
    }

    @Override
    public void onInit() {
        if (isInitialized()) {
            return;
        }
        d.init();
        e.init();
        c.init();
        mIsInitialized = true;
    }

    public void p(Context context, f_2 entity) {
        i(context, entity);
        o(entity, i);
        h = entity;
    }

    @Override
    public void setOutputFrameBuffer(int frameBuffer) {
        super.setOutputFrameBuffer(frameBuffer);
        if (f != null) {
            f.setOutputFrameBuffer(frameBuffer);
        }
    }

}

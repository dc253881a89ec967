/*
 * Saves and restores OpenGL blend settings on a per-thread stack. saveBlendState pushes the
 * current blend functions and enable flag, then turns blending on. restoreBlendState pops the
 * newest entry and puts those settings back, so calls must pair in last-in first-out order on the
 * thread that owns the GL context.
 */
package app.gl;

import android.opengl.GLES20;

import app.util.Logger;

import java.util.Stack;

public class GlBlendStateUtils {
    private static final ThreadLocal<Stack<BlendState>> stacks = new ThreadLocal<>();

    public static class BlendState {
        public boolean enabled;
        public int srcAlpha;
        public int srcRgb;
        public int dstRgb;
        public int dstAlpha;
    }

    public static void restoreAllBlendStates() {
        Stack<BlendState> stack = stacks.get();
        if (stack != null) {
            // Unwinds every save still open on this thread, newest first.
            while (!stack.isEmpty()) {
                restoreBlendState();
            }
        }
    }

    private static BlendState popBlendState() {
        Stack<BlendState> stack = getBlendStack();
        try {
            // An empty stack throws, and that becomes a null which restoreBlendState ignores.
            return stack.pop();
        } catch (Exception e) {
            return null;
        }
    }

    private static Stack<BlendState> getBlendStack() {
        Stack<BlendState> stack = stacks.get();
        if (stack == null) {
            Logger.error("GLBlendUtils", "State created, thread=" + Thread.currentThread().getName());
            stacks.set(stack = new Stack<>());
        }
        return stack;
    }

    public static void restoreBlendState() {
        BlendState blendState = popBlendState();
        if (blendState == null) return;
        GLES20.glBlendFuncSeparate(
                blendState.srcRgb,
                blendState.dstRgb,
                blendState.srcAlpha,
                blendState.dstAlpha);
        // Blending is only ever turned off here; a state saved while blending was enabled already
        // left it on.
        if (!blendState.enabled) {
            // glIsEnabled(GL_BLEND) == false
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    public static void saveBlendState() {
        BlendState state = new BlendState();
        state.enabled = GLES20.glIsEnabled(GLES20.GL_BLEND);
        // One slot is reused for each of the four queries.
        int[] a = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_ALPHA, a, 0);
        state.srcAlpha = a[0];
        GLES20.glGetIntegerv(GLES20.GL_BLEND_SRC_RGB, a, 0);
        state.srcRgb = a[0];
        GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_ALPHA, a, 0);
        state.dstAlpha = a[0];
        GLES20.glGetIntegerv(GLES20.GL_BLEND_DST_RGB, a, 0);
        state.dstRgb = a[0];
        pushBlendState(state);
        // Blending is enabled only after the prior flag is recorded, so restore can turn it back
        // off.
        if (!state.enabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
        }
    }

    private static void pushBlendState(BlendState state) {
        Stack<BlendState> stack = getBlendStack();
        stack.push(state);
    }
}

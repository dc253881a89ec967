/*
 * Saves and restores OpenGL blend state on a per-thread stack. saveState records whether blending
 * is on plus the four separate blend factors, pushes that record, then turns blending on.
 * restoreState pops the latest record and puts those factors and the off state back. Calls should
 * be paired on the thread owning the GL context, and restoreAll unwinds whatever is left.
 */
package app.image;

import static android.opengl.GLES20.glBlendFuncSeparate;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glGetIntegerv;
import static android.opengl.GLES20.glIsEnabled;

import app.util.AppLog;
import strings.StringDecoder;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

/**
 * gl状态存取
 */
public class GlStateStack {
    private final static String TAG = StringDecoder.decode("", "");
    /**
     * One stack per thread, since each thread sees its own GL context; getStack creates it lazily.
     */
    private static final ThreadLocal<Stack<BlendState>> stacks = new ThreadLocal<>();

    public static void restoreAll() {
        Stack<BlendState> stack = stacks.get();
        if (stack != null) {
            while (!stack.isEmpty()) {
                restoreState();
            }
        }
    }

    private static BlendState popState() {
        Stack<BlendState> stack = getStack();
        try {
            // Stack.pop throws on an empty stack; that is caught and turned into null, so an
            // unmatched restore does nothing.
            return stack.pop();
        } catch (Exception e) {
            return null;
        }
    }

    private static Stack<BlendState> getStack() {
        Stack<BlendState> stack = stacks.get();
        if (stack == null) {
            AppLog.error(TAG, StringDecoder.decode("", "") + Thread.currentThread().getName());
            stack = new Stack<>();
            stacks.set(stack);
        }
        return stack;
    }

    public static void restoreState() {
        BlendState state = popState();
        if (state == null) return;
        glBlendFuncSeparate(state.srcRgb, state.dstRgb, state.srcAlpha, state.dstAlpha);
        // Blending is turned off only when it was off at save time; saveState enabled it, so this
        // undoes exactly that step.
        if (!state.blendEnabled) {
            glDisable(GL10.GL_BLEND);
        }
    }

    public static void saveState() {
        BlendState state = new BlendState();
        // 是否启用了混合
        state.blendEnabled = glIsEnabled(GL10.GL_BLEND);
        // 取得src alpha 的混合因子
        int[] temp = new int[1];
        // One int slot is reused for all four queries; each result is copied out before the next
        // query overwrites it.
        glGetIntegerv(0x80CB/*GL_BLEND_SRC_ALPHA*/, temp, 0);
        state.srcAlpha = temp[0];
        glGetIntegerv(0x80C9/*GL_BLEND_SRC_RGB*/, temp, 0);
        state.srcRgb = temp[0];
        // 取得dst alpha 的混合因子
        glGetIntegerv(0x80CA/*GL_BLEND_DST_ALPHA*/, temp, 0);
        state.dstAlpha = temp[0];
        glGetIntegerv(0x80C8/*GL_BLEND_DST_RGB*/, temp, 0);
        state.dstRgb = temp[0];
        // Pushed before glEnable so the record holds the state from before this call.
        pushState(state);
        // 启用混合
        if (!state.blendEnabled) glEnable(GL10.GL_BLEND);
    }

    private static void pushState(BlendState state) {
        getStack().push(state);
    }

    public static class BlendState {
        public boolean blendEnabled;
        public int srcAlpha;
        public int srcRgb;
        public int dstAlpha;
        public int dstRgb;
    }
}

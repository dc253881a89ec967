package jp.co.cyberagent.android.gpuimage;

import android.opengl.Matrix;

import java.util.LinkedList;

/**
 * A drawing pass over the current output: given the output size, asked to draw over a texture,
 * then destroyed, all on the GL thread. Work queued with runOnDraw runs at the start of the next
 * draw.
 */
public class BaseFilter {
    protected int width;
    protected int height;
    protected boolean supportAlpha;
    protected final float[] mvpMatrix = new float[16];
    protected final float[] modelMatrix = new float[16];
    protected final float[] viewMatrix = new float[16];
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    public BaseFilter() {
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
    }

    /** Called once on the GL thread before the first draw; subclasses create their GL objects. */
    public void onInit() {
    }

    public void onDraw(int textureId) {
        useProgram();
    }

    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Drops the work still queued; subclasses free their GL objects. */
    public void onDestroy() {
        synchronized (pendingTasks) {
            pendingTasks.clear();
        }
    }

    /** Whether the output keeps an alpha channel, which is also stored upside down. */
    public void setSupportAlpha(boolean supportAlpha) {
        this.supportAlpha = supportAlpha;
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.add(runnable);
        }
    }

    /** Runs the work queued with runOnDraw, in order. */
    protected void useProgram() {
        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                pendingTasks.poll().run();
            }
        }
    }
}

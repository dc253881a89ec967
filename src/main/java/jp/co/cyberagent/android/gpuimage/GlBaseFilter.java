/*
 * Holds shared matrices, the output size and a queue of deferred tasks for GL filters. Tasks
 * queued by runOnDraw from any thread run in order when runPendingTasks is called, under the same
 * lock. updateOutputSize builds an orthographic projection whose vertical axis follows flipped,
 * and setupRenderState places the camera on the z axis.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.LinkedList;

public class GlBaseFilter {

    protected final float[] modelMatrix = new float[16];
    protected final float[] projectionMatrix = new float[16];
    protected final float[] viewMatrix = new float[16];
    private final LinkedList<Runnable> runOnDrawQueue = new LinkedList<>();

    protected int outputWidth;
    protected int outputHeight;
    protected boolean flipped = false;

    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDrawQueue) {
            runOnDrawQueue.add(runnable);
        }
    }

    public void setTextureId(int textureId) {

    }

    public void updateOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
        if (this.flipped) {
            // Swapping bottom and top flips the image vertically, so flipped must be set before
            // this call to take effect. Near 3 and far 7 bracket the origin plane, which lies 3
            // units from the camera placed by setupRenderState.
            Matrix.orthoM(projectionMatrix, 0, -1f, 1f, 1f, -1f, 3f, 7f);
        } else {
            Matrix.orthoM(projectionMatrix, 0, -1f, 1f, -1f, 1f, 3f, 7f);
        }
    }

    public void releaseResources() {
    }

    public void setupRenderState() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    protected void runPendingTasks() {
        synchronized (runOnDrawQueue) {
            while (!runOnDrawQueue.isEmpty()) {
                // Tasks run while the lock is held, so runOnDraw calls from other threads wait
                // until the whole queue is drained.
                runOnDrawQueue.removeFirst().run();
            }
        }
    }

    public void setFlipped(boolean value) {
        flipped = value;
    }
}

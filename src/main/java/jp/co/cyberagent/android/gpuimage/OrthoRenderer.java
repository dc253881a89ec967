/*
 * Holds orthographic camera matrices and a queue of deferred draw tasks for a renderer.
 * onSizeChanged rebuilds the projection from the flip flag, setupRenderState sets the view and GL
 * state, and runPendingTasks drains the queue.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.LinkedList;

public class OrthoRenderer {
    private final LinkedList<Runnable> drawTasks = new LinkedList();
    protected boolean flipVertical = false;
    protected final float[] modelMatrix = new float[16];
    protected int outputHeight;
    protected int outputWidth;
    protected final float[] projectionMatrix = new float[16];
    protected final float[] viewMatrix = new float[16];

    protected void runOnDraw(Runnable paramRunnable) {
        synchronized (this.drawTasks) {
            this.drawTasks.add(paramRunnable);
            return;
        }
    }

    public void release() {
    }

    public void onTextureBound(int paramInt) {
    }

    public void onSizeChanged(int paramInt1, int paramInt2) {
        this.outputWidth = paramInt1;
        this.outputHeight = paramInt2;
        // A flipped projection swaps bottom and top.
        if (this.flipVertical) {
            Matrix.orthoM(this.projectionMatrix, 0, -1.0F, 1.0F, 1.0F, -1.0F, 3.0F, 7.0F);
        } else {
            // Near 3 and far 7 with the eye at z = 3 keep world z from 0 down to -4 visible.
            Matrix.orthoM(this.projectionMatrix, 0, -1.0F, 1.0F, -1.0F, 1.0F, 3.0F, 7.0F);
        }
    }

    public void setupRenderState() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_BLEND);
        // Eye at (0, 0, 3) looking at the origin with +y up.
        Matrix.setLookAtM(this.viewMatrix, 0, 0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
    }

    protected void runPendingTasks() {
        synchronized (this.drawTasks) {
            // Tasks run in insertion order while the lock is held; a task that queues another on
            // the same thread re-enters the lock, and the new task runs in the same drain.
            while (!this.drawTasks.isEmpty()) {
                ((Runnable) this.drawTasks.removeFirst()).run();
            }
            return;
        }
    }

    /**
     * Only stores the flag; the projection changes at the next onSizeChanged.
     */
    public void setFlipVertical(boolean paramBoolean) {
        this.flipVertical = paramBoolean;
    }
}

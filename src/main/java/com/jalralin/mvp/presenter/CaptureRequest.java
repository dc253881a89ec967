/*
 * Wraps a bitmap consumer together with an optional 4x4 transform and tag, plus an optional
 * Handler. When a Handler is given, accept posts delivery to that Handler's thread; without one,
 * the bitmap goes straight to the wrapped consumer on the calling thread. getMatrix and getTag
 * fall back to the identity matrix and null when no holder was supplied.
 */
package com.jalralin.mvp.presenter;

import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.os.Handler;

import androidx.core.util.Consumer;
import app.util.MatrixUtil;

public class CaptureRequest implements Consumer<Bitmap> {

    private final Consumer<Bitmap> consumer;
    private final TransformHolder transform;
    private final Handler handler;

    public static class TransformHolder {
        /**
         * Starts as identity, so a holder whose matrix is never set applies no transform.
         */
        private final float[] matrix = new float[16];
        private Object tag;

        public TransformHolder() {
            Matrix.setIdentityM(this.matrix, 0);
        }

        public TransformHolder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public TransformHolder setMatrix(float[] values) {
            // Copies exactly 16 values, so the source array must hold at least 16 floats.
            System.arraycopy(values, 0, this.matrix, 0, this.matrix.length);
            return this;
        }
    }

    public CaptureRequest(Consumer<Bitmap> consumer, TransformHolder transform) {
        this(consumer, transform, null);
    }

    public CaptureRequest(Consumer<Bitmap> consumer, TransformHolder transform, Handler handler) {
        this.transform = transform;
        this.consumer = consumer;
        this.handler = handler;
    }

    private void deliver(Bitmap bitmap) {
        this.consumer.accept(bitmap);
    }

    @Override
    public void accept(final Bitmap bitmap) {
        if (this.handler != null) {
            // The bitmap is captured by the lambda and handed over later on the Handler's thread,
            // not during this call.
            this.handler.post(() -> deliver(bitmap));
        } else {
            this.consumer.accept(bitmap);
        }
    }

    public Object getTag() {
        Object tag = this.transform != null ? this.transform.tag : null;
        return tag;
    }

    public float[] getMatrix() {
        // Returns the holder's own array, so a caller that writes to it changes the stored
        // transform.
        return this.transform != null ? this.transform.matrix : MatrixUtil.identityMatrix;
    }
}

/*
 * Wraps a bitmap consumer with an optional handler and an optional transform. accept passes each
 * bitmap to the consumer directly, or posts the call to the handler when one is given. The Builder
 * carries a tag and a 4×4 matrix that start as null and identity. Without a Builder, getTag gives
 * null and getMatrix the identity matrix.
 */
package com.jalralin.mvp.presenter;

import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.os.Handler;

import androidx.core.util.Consumer;

import app.util.MatrixUtils;

public class ResultCallback implements Consumer<Bitmap> {
    private final Consumer<Bitmap> consumer;
    private final Builder transform;
    private final Handler handler;


    public ResultCallback(Consumer<Bitmap> consumer, Builder transform) {
        this(consumer, transform, null);
    }

    public ResultCallback(Consumer<Bitmap> consumer, Builder transform, Handler handler) {
        this.transform = transform;
        this.consumer = consumer;
        this.handler = handler;
    }

    private void dispatch(Bitmap value) {
        consumer.accept(value);
    }

    @Override
    public void accept(Bitmap value) {
        if (handler != null) {
            handler.post(() -> dispatch(value));
        } else {
            consumer.accept(value);
        }
    }

    public Object getTag() {
        return transform != null ? transform.tag : null;
    }

    public float[] getMatrix() {
        return transform != null ? transform.matrix : MatrixUtils.identityMatrix;
    }

    public static class Builder {
        private final float[] matrix = new float[16];
        private Object tag;

        public Builder() {
            Matrix.setIdentityM(matrix, 0);
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMatrix(float[] matrix) {
            // Copies 16 values into the builder's own array, so later changes to the caller's
            // array do not reach it. A shorter input array throws.
            System.arraycopy(matrix, 0, this.matrix, 0, this.matrix.length);
            return this;
        }
    }
}

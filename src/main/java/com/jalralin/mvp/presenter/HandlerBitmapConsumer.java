package com.jalralin.mvp.presenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;

/**
 * Hands a captured frame to its consumer on the given handler (the main thread when none is
 * given), so a capture made on the GL thread reaches the caller on its own thread.
 */
public class HandlerBitmapConsumer implements Consumer<Bitmap> {

    private final Consumer<Bitmap> consumer;
    private final Builder options;
    private final Handler handler;

    public HandlerBitmapConsumer(Consumer<Bitmap> consumer, Builder options) {
        this(consumer, options, null);
    }

    public HandlerBitmapConsumer(Consumer<Bitmap> consumer, Builder options, Handler handler) {
        this.consumer = consumer;
        this.options = options;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    /** The clip whose frame is wanted; null for the whole picture. */
    public Object getTag() {
        return options != null ? options.clip : null;
    }

    /** An extra transform for the captured frame; the callers ask for none. */
    public float[] getMatrix() {
        return null;
    }

    @Override
    public void accept(Bitmap bitmap) {
        Consumer<Bitmap> target = consumer;
        if (target != null) {
            handler.post(() -> target.accept(bitmap));
        }
    }

    public static class Builder {
        private Object clip;
        private long timestamp = -1L;

        public Builder setClip(Object clip) {
            this.clip = clip;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }
    }
}

package app.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import app.image2.ImageCache;
import app.util.AppLog;
import common.MathUtils;

import strings.StringDecoder;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * This class wraps up completing some arbitrary long running work when loading a bitmap to an
 * ImageView.
 */
public abstract class ImageWorker {

    private static final String LOG_TAG = StringDecoder.decode("", "");
    private boolean fadeInEnabled = true;
    private Drawable placeholderDrawable;
    private boolean exitTasksEarly = false;
    protected boolean pauseWork = false;
    protected Bitmap loadingBitmap;
    protected Context context;
    protected Resources resources;
    protected ImageWorker(Context context) {
        this.context = context;
        resources = context.getResources();
    }
    private final Object pauseWorkLock = new Object();

    public static boolean cancelPotentialWork(Object data, ImageView imageView, boolean interrupt) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            if (bitmapData != null && bitmapData.equals(data)) {
                // The same work is already in progress.
                return false;
            }

            // Cancel previous task
            imageView.setImageDrawable(null);
            bitmapWorkerTask.cancel(interrupt);
        }
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active work task (if any) associated with this imageView.
     * null if there is no such task.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    private void setImageDrawableAnimated(Object data, ImageView imageView,
                                          BitmapDrawable drawable, LoadListener listener) {
        if (fadeInEnabled) {
            final TransitionDrawable td =
                    new TransitionDrawable(new Drawable[]{
                            new ColorDrawable(resources.getColor(android.R.color.transparent)), drawable});
            // Set background to the placeholder drawable
            imageView.setBackgroundDrawable(placeholderDrawable);
            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            imageView.setImageDrawable(drawable);
        }

        if (listener != null) {
            listener.onLoadCompleted(data, imageView, drawable);
        }
    }

    protected abstract String keyFor(Object data);

    protected Executor getExecutor() {
        return AppExecutors.EXECUTOR;
    }

    public void loadImage(Object data, ImageView imageView, int reqWidth, int reqHeight) {
        loadImageWithListener(data, imageView, reqWidth, reqHeight,null);
    }

    /**
     * Load an image specified by the data parameter into an ImageView. If the image is found in
     * the memory cache, it is set immediately, otherwise a {@link BitmapWorkerTask} will be
     * created to asynchronously load the bitmap.
     *
     * @param data      The data identifying the image.
     * @param imageView The ImageView to bind the image to.
     */
    public void loadImageWithListener(Object data, ImageView imageView, int w, int h, LoadListener listener) {
        if (data == null) {
            return;
        }

        if (listener != null) {
            listener.onLoadStarted(data, imageView);
        }

        final BitmapDrawable drawable = ImageCache.getInstance(context).getFromMemory(keyFor(data));

        if (drawable != null) {
            // Bitmap found in memory cache
            if (listener != null) {
                listener.onLoadFromCache(data, imageView, drawable);
            }

            imageView.setImageDrawable(drawable);

            if (listener != null) {
                listener.onLoadCompleted(data, imageView, drawable);
            }
        } else if (cancelPotentialWork(data, imageView, true)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, w, h, listener);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);

            task.executeOnExecutor(getExecutor(), new Void[]{});
        }
    }

    /**
     * The actual task that will asynchronously process the image.
     */
    protected class BitmapWorkerTask extends AppExecutors<Void, Void, BitmapDrawable> {
        private final WeakReference<ImageView> imageViewReference;
        private int reqWidth;
        private int reqHeight;
        private Object data;
        private LoadListener listener;

        public BitmapWorkerTask(Object data, ImageView imageView, int reqWidth, int reqHeight, LoadListener listener) {
            this.data = data;
            this.listener = listener;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        /**
         * Background processing.
         */
        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            final String dataString = keyFor(data);
            Bitmap bitmap = null;

            // Wait here if work is paused and the task is not cancelled
            synchronized (pauseWorkLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + e.getMessage());
                    }
                }
            }

            // If this task has not been cancelled by another thread and the ImageView that was
            // originally bound to this task is still bound back to this task and our "exit early"
            // flag is not set then try and fetch the bitmap from the disk cache
            if (!isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                try {
                    bitmap = ImageCache.getInstance(context).getFromDisk(dataString);
                } catch (OutOfMemoryError oome) {
                    oome.printStackTrace();
                }
            }

            // If the bitmap was not found in the cache, then process it
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                // Fetch and process bitmap since it's not in the cache
                try {
                    bitmap = processBitmap(data, reqWidth, reqHeight, listener);
                } catch (OutOfMemoryError oome) {
                    oome.printStackTrace();
                }

            }
            BitmapDrawable bitmapDrawable = null;
            // 把处理之后的图放到缓存中。
            if (bitmap != null) {
                if (MathUtils.isHoneycombOrLater()) {
                    bitmapDrawable = new BitmapDrawable(resources, bitmap);
                } else {
                    bitmapDrawable = new RecyclingBitmapDrawable(resources, bitmap);
                }
                ImageCache.getInstance(context).addToMemory(dataString, bitmapDrawable);
            }
            return bitmapDrawable;
        }

        /**
         * Once the image is processed, associates it to the imageView
         */
        @Override
        protected void onPostExecute(BitmapDrawable value) {
            // if cancel was called on this task or the "exit early" flag is set then we're done
            if (isCancelled() || exitTasksEarly) {
                value = null;
            }
            final ImageView imageView = getAttachedImageView();
            if (value != null && imageView != null) {
                setImageDrawableAnimated(data, imageView, value, listener);
            }
        }



        @Override
        protected void onCancelled(BitmapDrawable value) {
            super.onCancelled(value);
            synchronized (pauseWorkLock) {
                pauseWorkLock.notifyAll();
            }
        }

        /**
         * Returns the ImageView associated with this task as long as the ImageView's task still
         * points to this task as well. Returns null otherwise.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            if (this == bitmapWorkerTask) {
                return imageView;
            }

            return null;
        }
    }

    /**
     * A custom Drawable that will be attached to the imageView while the work is in progress.
     * Contains a reference to the actual worker task, so that it can be stopped if a new binding is
     * required, and makes sure that only the last started worker task can bind its result.
     */
    protected static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerReference.get();
        }
    }

    protected abstract Bitmap processBitmap(Object data, int w, int h, LoadListener listener);

    public void setFadeInEnabled(boolean fadeInEnabled) {
        this.fadeInEnabled = fadeInEnabled;
    }

    public void setLoadingColor(int id) {
        try {
            int color = resources.getColor(id);
            placeholderDrawable = new ColorDrawable(color);
        } catch (Throwable t) {
        }
    }

    public interface LoadListener {
        void onLoadStarted(Object data, ImageView imageView);
        void onLoadCompleted(Object data, ImageView imageView, BitmapDrawable drawable);
        void onLoadFromCache(Object data, ImageView imageView, BitmapDrawable drawable);
    }
}

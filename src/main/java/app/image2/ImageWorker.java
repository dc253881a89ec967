package app.image2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import app.imageloader.AppExecutors;
import common.MathUtils;
import app.imageloader.RecyclingBitmapDrawable;
import app.util.ImageUtils;
import app.util.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

/**
 * The memory lookup runs on the caller's thread. Disk reads and processBitmap run on the executor.
 * Only the task still bound to an ImageView may show its result there.
 */
public abstract class ImageWorker {

    protected Bitmap loadingBitmap;
    protected Context mContext;
    protected Resources mResources;
    private Drawable loadingDrawable;
    private boolean fadeIn = true;
    private boolean exitTasksEarly = false;
    /**
     * Tasks block in doInBackground while this is true. They recheck it under pauseWorkLock.
     */
    protected boolean pauseWork = false;
    private final Object pauseWorkLock = new Object();

    protected ImageWorker(Context context) {
         this.mContext = context;
         this.mResources = context.getResources();
    }

    protected Executor getTaskExecutor() {

        return AppExecutors.EXECUTOR;
    }

    public void loadImage(Object data, ImageView imageView, int reqWidth, int reqHeight) {
        loadImage(data, imageView, reqWidth, reqHeight, null);
    }

    /**
     * This sets views directly, so it must run on the UI thread. Null data is ignored without any
     * listener callback.
     */
    public void loadImage(Object data, ImageView imageView, int reqWidth, int reqHeight, ImageWorkerOptions listener) {

        if (data == null) {
            return;
        }

        if (listener != null) {
            listener.onLoadStart(data, imageView);
        }

        // This same key is used for the memory lookup, the disk lookup and addToMemory.
        BitmapDrawable value = ImageCache.getInstance(mContext).getFromMemory(getKey(data));
        if (value != null) {
            // Bitmap found in memory cache
            if (listener != null) {
                listener.onCacheHit(data, imageView, value);
            }

            imageView.setImageDrawable(value);

            if (listener != null) {
                listener.onImageShown(data, imageView, value);
            }

        } else if (cancelPotentialWork(data, imageView, true)) {
            BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, reqWidth, reqHeight, listener);
            // The placeholder shows loadingBitmap and carries the task, so later calls can find it
            // and cancel it.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, loadingBitmap, task);
            imageView.setImageDrawable(asyncDrawable);
            task.executeOnExecutor(getTaskExecutor());
        }
    }

    /**
     * Data is compared with equals. The view is cleared before cancelling, so the old task's
     * getAttachedImageView returns null from then on.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView, boolean mayInterruptIfRunning) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final Object bitmapData = bitmapWorkerTask.data;
            if (bitmapData == null || !bitmapData.equals(data)) {
                imageView.setImageDrawable(null);
                bitmapWorkerTask.cancel(mayInterruptIfRunning);
            } else {
                // The same work is already in progress.
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }


    /**
     * Returns null for a null view, for a drawable that is not an AsyncDrawable, or once the
     * weakly held task is gone.
     */
    private static BitmapWorkerTask getBitmapWorkerTask (ImageView imageView) {

        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();

            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }

        return null;
    }

    private void setImageDrawable (Object data, ImageView imageView, BitmapDrawable drawable, ImageWorkerOptions listener) {

        // The fade runs from transparent over 200 ms, with loadingDrawable as the background
        // behind it.
        if (fadeIn) {
            // Transition drawable with a transparent drawable and the final drawable
            final TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(mResources.getColor(android.R.color.transparent)), drawable});
            // Set background to loading bitmap
            imageView.setBackgroundDrawable(loadingDrawable);
            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            imageView.setImageDrawable(drawable);
        }

        if(listener != null) {
            listener.onImageShown(data, imageView, drawable);
        }
    }

    protected abstract String getKey(Object data);

    protected abstract Bitmap processBitmap(Object data, int reqWidth, int reqHeight, ImageWorkerOptions listener);

    public void setLoadingImage(int loadingId) {

        // An invalid resource id leaves loadingDrawable unchanged. This drawable is only the fade
        // background; the placeholder uses loadingBitmap.
        try {
            int color = mResources.getColor(loadingId);
            loadingDrawable = new ColorDrawable(color);
        } catch (Throwable ignored) {}
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public interface ImageWorkerOptions {

        void onLoadStart(Object data, ImageView imageView);

        void onCacheHit(Object data, ImageView imageView, BitmapDrawable cached);

        void onImageShown(Object data, ImageView imageView, BitmapDrawable drawable);

        void onError(Object data, int errorCode, Object errorMessage); //加载错误

        void onLoadEnding(Object data, ImageView imageView, BitmapDrawable drawable);

        void onLoadFinished(Object data, ImageView imageView, BitmapDrawable drawable);
    }

    /**
     * The actual AsyncTask that will asynchronously process the image.
     */
    protected class BitmapWorkerTask extends AppExecutors<Void, Void, BitmapDrawable> {
        private Object data;
        private final WeakReference<ImageView> imageViewReference;
        private ImageWorkerOptions listener;
        private int reqHeight, reqWidth;


        public BitmapWorkerTask(Object data, ImageView imageView, int reqWidth, int reqHeight, ImageWorkerOptions listener) {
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
            final String dataString = getKey(data);
            Bitmap bitmap=null;
            BitmapDrawable drawable=null;

            // Wait here if work is paused and the task is not cancelled
            synchronized (pauseWorkLock) {
                // The loop rechecks after every wake. An interrupt is only logged, so only
                // cancellation or clearing pauseWork ends the wait.
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        Logger.error("ImageWorker", "InterruptedException=" + e.getMessage());
                    }
                }
            }

            // If the image cache is available and this task has not been cancelled by another
            // thread and the ImageView that was originally bound to this task is still bound back
            // to this task and our "exit early" flag is not set, try and fetch the bitmap from
            // the cache
            if (!isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {

                // An OutOfMemoryError here leaves bitmap null, so processing is still attempted.
                try {
                    bitmap = ImageCache.getInstance(mContext).getFromDisk(dataString);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            // These are checked again because the task may have been cancelled or the view rebound
            // during the disk read.
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {

                try {
                    bitmap = processBitmap(data, reqWidth, reqHeight, listener);
                }  catch (OutOfMemoryError e) {
                    e.printStackTrace(); // OOM
                }
            }

            if (bitmap != null) {

                if(MathUtils.isHoneycombOrLater()) {
                    // Running on Honeycomb or newer, so wrap in a standard BitmapDrawable
                    drawable = new BitmapDrawable(mResources, bitmap);
                } else {
                    // Running on Gingerbread or older, so wrap in a RecyclingBitmapDrawable
                    // which will recycle automagically
                    drawable = new RecyclingBitmapDrawable(mResources, bitmap);
                }

                // The result is cached even if the view has since been rebound, so a later load
                // can reuse it.
                ImageCache.getInstance(mContext).addToMemory(dataString, drawable);
            }

            return drawable;
        }

        /**
         * Notifies the listener that loading has finished and wakes up
         * tasks waiting on the pause lock.
         */
        @Override
        protected void onCancelled(BitmapDrawable drawable) {
            super.onCancelled(drawable);

            if (listener != null) {
                // The view may already have been collected, so the listener can receive null.
                listener.onLoadFinished(data, imageViewReference.get(), drawable);
            }

            synchronized (pauseWorkLock) {
                pauseWorkLock.notifyAll();
            }
        }

        /**
         * Called when the processing is complete and the final drawable should be
         * set on the ImageView.
         */
        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            // if cancel was called on this task or the "exit early" flag is set then we're done
            if (isCancelled() || exitTasksEarly) {
                drawable = null;
            }

            // This is null if the view was collected or now belongs to another task.
            final ImageView imageView = getAttachedImageView();

            if (listener != null && imageView != null) {
                listener.onLoadEnding(data, imageView, drawable);
            }

            if (drawable != null && imageView != null) {//两个条件缺一不可，否则RecycledBitmap.

                ImageWorker.this.setImageDrawable(data, imageView, drawable, listener);
            }

            // This fires after a completed load as well, and imageView may be null here.
            if (listener != null  && ImageUtils.isBitmapDrawableValid(drawable)) {
                listener.onCacheHit(data, imageView, drawable);
            }

            if (drawable == null) {

                if (listener != null) {

                    if (imageView != null) {
                        // The -7 error is reported only while the view is still attached.
                        // Otherwise onCancelled is called directly, so the listener gets
                        // onLoadFinished and paused tasks are woken.
                        listener.onError(data, -7, ErrorMessages.getErrorMessage(-7));
                    } else
                        onCancelled(null);
                }
            }
        }

        /**
         * Returns the ImageView associated with this task as long as the ImageView's task still
         * points to this task as well. Returns null otherwise.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

            // This is an identity check. A newer task bound to the same view makes this one
            // detached.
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
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            // The task is held weakly so the drawable does not keep a finished task alive.
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}

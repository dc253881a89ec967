/*
 * Acts as a Glide target that shows loaded bitmaps in a PhotoView and reveals a loading view only
 * if loading takes longer than 300 ms. onLoadStarted posts the delayed reveal; success and failure
 * both cancel it and hide the view. A click restarts the request if one exists and is not running.
 */
package preview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;

public class BitmapPhotoTarget extends ImageViewTarget<Bitmap> implements View.OnClickListener {
    private long lastLoadTime;
    private PhotoView photoView;
    private View loadingView;
    private Runnable showSpinnerRunnable = new Runnable() {
        @Override
        public void run() {
            loadingView.setVisibility(View.VISIBLE);
        }
    };

    public BitmapPhotoTarget(PhotoView photoView, View loadingView) {
        super(photoView);
        this.photoView = photoView;
        this.loadingView = loadingView;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        super.onResourceReady(resource, transition);

        if (loadingView != null) {
            loadingView.removeCallbacks(showSpinnerRunnable);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setResource(Bitmap resource) {
        photoView.setImageBitmap(resource);
    }

    @Override
    public void onClick(View v) {
        if (getRequest() != null && !getRequest().isRunning()) {
            getRequest().begin();
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        lastLoadTime = System.currentTimeMillis();
        if (loadingView != null) {
            // Fast loads finish before the delay runs out, so the spinner never flashes.
            loadingView.postDelayed(showSpinnerRunnable, 300);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (loadingView != null) {
            // Cancels the pending reveal as well, so the spinner cannot appear after a failure.
            loadingView.removeCallbacks(showSpinnerRunnable);
            loadingView.setVisibility(View.GONE);
        }
    }
}

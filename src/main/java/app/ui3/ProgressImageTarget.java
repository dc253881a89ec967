/*
 * A Glide target that ties a separate progress view to the load: the view is shown when a load
 * starts and hidden once the bitmap arrives, the load fails or the request is cleared. Each
 * override calls super first, so the image view still gets its placeholder, bitmap or error
 * drawable.
 */
package app.ui3;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows the bitmap in the image view, and the progress view only while the load runs.
 */
public class ProgressImageTarget extends BitmapImageViewTarget {
    private final View progressView;

    public ProgressImageTarget(ImageView view, View progressView) {
        super(view);
        this.progressView = progressView;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        super.onResourceReady(resource, transition);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Glide also clears a request when it is cancelled or the target is reused, so hiding the
        // view here keeps it from staying visible after a cancelled load.
        super.onLoadCleared(placeholder);
        progressView.setVisibility(View.GONE);
    }
}

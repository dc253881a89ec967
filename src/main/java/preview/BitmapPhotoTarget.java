package preview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;

public class BitmapPhotoTarget extends k3.f_2<Bitmap> implements View.OnClickListener {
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
    public void n(Bitmap resource, l3.f_2<? super Bitmap> transition) {
        super.n(resource, transition);

        if (loadingView != null) {
            loadingView.removeCallbacks(showSpinnerRunnable);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void A(Bitmap resource) {
        photoView.setImageBitmap(resource);
    }

    @Override
    public void onClick(View v) {
        if (q() != null && !q().isRunning()) {
            q().i();
        }
    }

    @Override
    public void p(Drawable placeholder) {
        super.p(placeholder);
        lastLoadTime = System.currentTimeMillis();
        if (loadingView != null) {
            loadingView.postDelayed(showSpinnerRunnable, 300);
        }
    }

    @Override
    public void t(Drawable errorDrawable) {
        super.t(errorDrawable);
        if (loadingView != null) {
            loadingView.removeCallbacks(showSpinnerRunnable);
            loadingView.setVisibility(View.GONE);
        }
    }
}

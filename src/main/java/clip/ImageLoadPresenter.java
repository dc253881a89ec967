/*
 * Presenter that passes image loading for an ImageEditView to an ImageLoader built from the
 * presenter's context, tying the loader to the screen's lifecycle. Creating it also starts
 * BlankClipGenerator's async preview preparation. On pause the loader stops selection, pauses and
 * flushes; on start only the pause is lifted, and onDestroy destroys the loader, so it must not be
 * used afterwards.
 */
package clip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.gallery.ImageLoader;
import presenter.BasePresenter;
import com.jalralin.instashot.common.BlankClipGenerator;
import strings.StringDecoder;
import model.MediaItem2;
import views.ImageEditView;

public class ImageLoadPresenter extends BasePresenter<ImageEditView> {
    private static final String TAG_NAME = StringDecoder.decode("", "");
    private ImageLoader imageLoader;

    public ImageLoadPresenter(ImageEditView imageEditView) {
        super(imageEditView);
        BlankClipGenerator.preparePreviewAsync(this.context);
        this.imageLoader = ImageLoader.Factory.create(this.context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.imageLoader.destroy();
    }

    @Override
    public String getPresenterTag() {
        return TAG_NAME;
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedState) {
        super.onCreate(intent, arguments, savedState);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.imageLoader.setSelectionEnabled(false);
        this.imageLoader.setPaused(true);
        this.imageLoader.flush();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.imageLoader.setPaused(false);
    }

    public void onViewClick(View view) {
        // Cancels any pending load targeting the clicked view.
        this.imageLoader.clearRequest(view);
    }

    public void applyImage(MediaItem2 mediaItem, ImageView view, int width, int height) {
        // Loads the media item into the view at the given width and height through the shared
        // loader.
        this.imageLoader.load(mediaItem, view, width, height);
    }
}

package app.wall;

import android.view.View;
import android.widget.ImageView;

import app.media.MediaItem;

/**
 * Loads thumbnails for typed media items and clears them.
 */
public interface ThumbnailRequester<F extends MediaItem> {

    void loadThumbnail(F mediaItem, ImageView imageView, int w, int h);

    void clearThumbnailTask(View thumbView);
}

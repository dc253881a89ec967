/*
 * Requester typed by media item kind: it loads a thumbnail into a view and clears a view's pending
 * thumbnail task.
 */
package app.wall;

import android.view.View;
import android.widget.ImageView;

import app.gallery.ThumbnailLoader;

import model.MediaItem2;

public interface ThumbnailRequester<F extends MediaItem2> extends ThumbnailLoader<F> {

    void loadThumbnail(F mediaItem, ImageView imageView, int w, int h);

    void clearThumbnailTask(View thumbView);
}

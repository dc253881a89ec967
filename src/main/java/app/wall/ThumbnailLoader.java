package app.wall;

import android.view.View;

import app.media.MediaItem;

/**
 * Its clearing method currently does nothing.
 */
public final class ThumbnailLoader<F extends MediaItem> {

    public static void clearThumbnail(ThumbnailRequester thumbnailRequester, View thumbnailItem) {
    }
}

/*
 * Generic holder with a static clearThumbnail hook that takes a requester and a view.
 */
package app.wall;

import android.view.View;

import model.MediaItem2;

public final class ThumbnailLoader<F extends MediaItem2> {

    public static void clearThumbnail(ThumbnailRequester thumbnailRequester, View thumbnailItem) {
    }
}

package app.wall;

import java.util.List;

import app.media.MediaItem;

/**
 * Delivers a loaded item together with its full list.
 */
public interface ItemListCallback {
    void onItemsLoaded(MediaItem item, List<MediaItem> itemList);
}

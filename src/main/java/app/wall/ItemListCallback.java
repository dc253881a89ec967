/*
 * Callback that receives one media item together with the list of loaded items.
 */
package app.wall;

import java.util.List;

import model.MediaItem2;

public interface ItemListCallback {
    void onItemsLoaded(MediaItem2 item, List<MediaItem2> itemList);
}

/*
 * Callback contract for changes to a list of VideoClipItem: reset, add, remove, move, bulk
 * replace, update and single replace, with positions where they apply.
 */
package com.jalralin.instashot.common;

import java.util.List;

public interface ClipListener {
    void onReset();

    void onItemAdded(int index, VideoClipItem videoClipItem);

    void onItemRemoved(int index, VideoClipItem videoClipItem);

    void onItemMoved(VideoClipItem videoClipItem, int start, int end);

    void onItemsReplaced(List<VideoClipItem> list);

    void onItemUpdated(int index, VideoClipItem playState);

    void onItemReplaced(int positionToRemove, VideoClipItem clip);
}

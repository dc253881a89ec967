/*
 * ClipListener whose overridden callbacks all have empty bodies, so a subclass can override just
 * the events it needs and ignore the rest.
 */
package com.jalralin.instashot.common;

import java.util.List;

public class EmptyTrackListener implements ClipListener {
    @Override
    public void onReset() {
    }

    @Override
    public void onItemAdded(int index, VideoClipItem clip) {
    }

    @Override
    public void onItemRemoved(int index, VideoClipItem clip) {
    }

    @Override
    public void onItemMoved(VideoClipItem movedClip, int fromIndex, int toIndex) {
    }

    @Override
    public void onItemsReplaced(List<VideoClipItem> clips) {
    }

    @Override
    public void onItemUpdated(int index, VideoClipItem clip) {
    }

    @Override
    public void onItemReplaced(int index, VideoClipItem item) {
    }
}

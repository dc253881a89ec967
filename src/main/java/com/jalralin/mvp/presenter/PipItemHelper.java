/*
 * Puts the shared item manager into a picture-in-picture editing mode and later takes it out
 * again. The constructor remembers the current timeline, turns off the primary and secondary item
 * groups and selection, and swaps in an empty track manager. restoreItems must run afterwards: it
 * removes the audio manager's items and every MediaClip from the item manager, reindexes the audio
 * clips and puts the saved timeline back. In between, the remove, select and add methods act only
 * on TimelineItems that are MediaClips.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.utils.EmptyTrackManager;
import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;

import java.util.Iterator;

public class PipItemHelper {

    private final ItemManager itemManager;
    private final AudioClipManager mediaManager;
    /**
     * Timeline active before this helper took over; restoreItems reinstalls it.
     */
    private final TrackManager<GraphicItem> savedTimeline;

    public PipItemHelper(Context context) {
        mediaManager = AudioClipManager.getInstance(context);
        itemManager = ItemManager.getInstance(context);
        savedTimeline = itemManager.getTimeline();
        itemManager.setSecondaryItemsEnabled(false);
        itemManager.setPrimaryItemsEnabled(false);
        itemManager.setAllItemsSelectable(false);
        // The empty track manager takes the timeline's place until restoreItems reinstalls the
        // saved one.
        itemManager.setTimeline(new EmptyTrackManager<>());
    }

    public void restoreItems() {
        for (GraphicItem item : mediaManager.getItemsCopy()) {
            itemManager.removeItem(item);
        }
        // The explicit iterator allows removal while walking the live item list, which a for-each
        // loop would reject with a ConcurrentModificationException.
        for (Iterator<GraphicItem> iterator =
             itemManager.getItems().iterator(); iterator.hasNext(); ) {
            if (iterator.next() instanceof MediaClip) {
                iterator.remove();
            }
        }
        mediaManager.updateIndices();
        itemManager.setTimeline(savedTimeline);
    }

    public void removeItem(TimelineItem clip) {
        if (clip instanceof MediaClip) {
            this.itemManager.removeItem((GraphicItem) clip);
        }
    }

    public void selectItem(TimelineItem clip) {
        // Any clip that is not a MediaClip, null included, clears the selection instead.
        if (clip instanceof MediaClip) {
            this.itemManager.selectItem((GraphicItem) clip);
        } else {
            this.itemManager.clearSelection();
        }
    }

    public void addItemIfAbsent(TimelineItem clip) {
        // The contains check stops the same clip being added twice.
        if (clip instanceof MediaClip && !itemManager.getItems().contains(clip)) {
            this.itemManager.addItem((GraphicItem) clip);
        }
    }
}

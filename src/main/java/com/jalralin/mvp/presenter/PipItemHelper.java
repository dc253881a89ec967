package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.graphicsitems.GalreRa;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.utils.EmptyTrackManager;
import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;

import java.util.Iterator;

public class PipItemHelper {

    private final ItemManager graphicsView;
    private final AudioClipManager mediaManager;
    private final TrackManager<GalreRa> savedItems;

    public PipItemHelper(Context context) {
        mediaManager = AudioClipManager.getInstance(context);
        graphicsView = ItemManager.getInstance(context);
        savedItems = graphicsView.getTimeline();
        graphicsView.setSecondaryItemsEnabled(false);
        graphicsView.setPrimaryItemsEnabled(false);
        graphicsView.setAllItemsSelectable(false);
        graphicsView.setTimeline(new EmptyTrackManager<>());
    }

    public void restoreItems() {
        for (GalreRa item : mediaManager.getItemsCopy()) {
            graphicsView.removeItem(item);
        }
        for (Iterator<GalreRa> iterator =
             graphicsView.getItems().iterator(); iterator.hasNext(); ) {
            if (iterator.next() instanceof MediaClip) {
                iterator.remove();
            }
        }
        mediaManager.updateIndices();
        graphicsView.setTimeline(savedItems);
    }

    public void addItem(TimelineItem clip) {
        if (clip instanceof MediaClip) {
            this.graphicsView.removeItem((GalreRa) clip);
        }
    }

    public void selectItem(TimelineItem clip) {
        if (clip instanceof MediaClip) {
            this.graphicsView.selectItem((GalreRa) clip);
        } else {
            this.graphicsView.clearSelection();
        }
    }

    public void addItemIfAbsent(TimelineItem clip) {
        if (clip instanceof MediaClip && !graphicsView.getItems().contains(clip)) {
            this.graphicsView.addItem((GalreRa) clip);
        }
    }
}

package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.graphicproc.graphicsitems.GalreRa2;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.utils.EmptyTrackManager;
import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.instashot.common.ClipManager2;
import com.jalralin.instashot.common.MediaClip;

import java.util.Iterator;

public class PipItemHelper {

    private final ItemManager graphicsView;
    private final ClipManager2 mediaManager;
    private final TrackManager<GalreRa2> savedItems;

    public PipItemHelper(Context context) {
        mediaManager = ClipManager2.getInstance(context);
        graphicsView = ItemManager.getInstance(context);
        savedItems = graphicsView.getTimeline();
        graphicsView.setSecondaryItemsEnabled(false);
        graphicsView.setPrimaryItemsEnabled(false);
        graphicsView.setItemsEnabled(false);
        graphicsView.setTimeline(new EmptyTrackManager<>());
    }

    public void restoreItems() {
        for (GalreRa2 item : mediaManager.getItemsCopy()) {
            graphicsView.removeItem(item);
        }
        for (Iterator<GalreRa2> iterator =
             graphicsView.getItems().iterator(); iterator.hasNext(); ) {
            if (iterator.next() instanceof MediaClip) {
                iterator.remove();
            }
        }
        mediaManager.updateIndices();
        graphicsView.setTimeline(savedItems);
    }

    public void addItem(ClipItem clip) {
        if (clip instanceof MediaClip) {
            this.graphicsView.removeItem((GalreRa2) clip);
        }
    }

    public void selectItem(ClipItem clip) {
        if (clip instanceof MediaClip) {
            this.graphicsView.selectItem((GalreRa2) clip);
        } else {
            this.graphicsView.clearSelection();
        }
    }

    public void addItemIfAbsent(ClipItem clip) {
        if (clip instanceof MediaClip && !graphicsView.getItems().contains(clip)) {
            this.graphicsView.addItem((GalreRa2) clip);
        }
    }
}

/*
 * Keeps PipItem timeline entries in sync with the shared GraphicItemStore while picture-in-picture
 * clips are edited. The constructor takes both singletons, switches off sticker focus, text focus
 * and adsorption, and swaps the store's touch helper for an EmptyClipProvider. deleteItem,
 * selectItem and addItemIfAbsent pass only PipItem instances on to the store. release must be
 * called to remove the PipItems again and to put the saved touch helper back, since only this
 * helper holds it.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.utils.ClipGridProvider;
import com.jalralin.graphicproc.utils.EmptyClipProvider;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.common.PipClipManager;

import java.util.Iterator;

public class GraphicsItemHelper {
    private final PipClipManager clipManager;
    private final GraphicItemStore itemManager;
    /**
     * Touch helper the store had before construction; release hands it back.
     */
    private final ClipGridProvider<GraphicItem> savedTouchHelper;

    public GraphicsItemHelper(Context context) {
        clipManager = PipClipManager.getInstance(context);
        itemManager = GraphicItemStore.getInstance(context);
        savedTouchHelper = itemManager.getTouchHelper();
        itemManager.setStickerItemsFocus(false);
        itemManager.setTextItemsFocus(false);
        itemManager.setAdsorptionEnabled(false);
        itemManager.setTouchHelper(new EmptyClipProvider<>());
    }

    /**
     * Removes every PipItem from the shared item list, including any not tracked by clipManager.
     * After that the indexes are recomputed and the saved touch helper is put back.
     */
    public void release() {
        for (GraphicItem item : clipManager.getClips()) {
            itemManager.deleteItem(item);
        }
        // Iterator removal lets the list be edited while it is being walked.
        Iterator<GraphicItem> iterator = itemManager.getItems().iterator();
        while (iterator.hasNext()) {
            if (iterator.next() instanceof PipItem) {
                iterator.remove();
            }
        }
        clipManager.updateClipIndexes();
        itemManager.setTouchHelper(savedTouchHelper);
    }

    /**
     * Deletes the given PipItem from the item manager; other item types are ignored.
     */
    public void deleteItem(TimelineItem item) {
        if (item instanceof PipItem) {
            itemManager.deleteItem((GraphicItem) item);
        }
    }

    /**
     * Any item that is not a PipItem, including null, clears the store's selection instead.
     */
    public void selectItem(TimelineItem item) {
        if (item instanceof PipItem) {
            itemManager.selectItem((GraphicItem) item);
        } else {
            itemManager.clearSelection();
        }
    }

    public void addItemIfAbsent(TimelineItem item) {
        // The contains check keeps the same PipItem from being added twice.
        if (item instanceof PipItem && !itemManager.getItems().contains(item)) {
            itemManager.addItem((GraphicItem) item);
        }
    }
}

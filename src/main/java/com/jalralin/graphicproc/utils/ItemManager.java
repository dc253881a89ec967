package com.jalralin.graphicproc.utils;

import com.jalralin.graphics.entity.TimelineItem;

import java.util.List;

/**
 * The rows of timeline items of one kind (effect clips) with the selected item and the screen
 * that draws them.
 */
public class ItemManager<E extends TimelineItem> extends ClipGridProvider<E> {
    private E selectedItem;
    private DrawListener drawListener;

    public ItemManager(long minGap, int columnCount, boolean autoTrim) {
        super(minGap, columnCount, autoTrim);
    }

    public void addItem(E item, boolean notify) {
        insertItem(item, notify);
    }

    public void addItems(List<E> items) {
        insertItems(items);
    }

    public void removeItem(E item, boolean notify) {
        if (item == selectedItem) {
            selectedItem = null;
        }
        removeItemAndNotify(item, notify);
    }

    public void setSelectedItem(E item) {
        selectedItem = item;
    }

    public E getSelectedItem() {
        return selectedItem;
    }

    public void setDrawListener(DrawListener listener) {
        drawListener = listener;
    }

    /**
     * Drops the items, the listeners, the selection and the draw listener.
     */
    public void release() {
        clear();
        selectedItem = null;
        drawListener = null;
    }
}

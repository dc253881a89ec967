/*
 * Acts as a grid provider that never changes: every mutating method, listener registration and
 * setDataSource does nothing, so its rows, cache and listener list stay empty. Reads inherited
 * from ClipGridProvider still run on those empty maps and return null, 0 or the configured column
 * count. The null-checked data-source reads return their no-source defaults.
 */
package com.jalralin.graphicproc.utils;

import app.graphics.gl.GraphicItemListener;
import com.jalralin.graphics.entity.TimelineItem;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EmptyClipProvider <E extends TimelineItem> extends ClipGridProvider<E> {
    public EmptyClipProvider() {
        // minGap is one twentieth of a second in microseconds (50,000), column count -1 means no
        // row cap, and autoTrim is off.
        super(TimeUnit.SECONDS.toMicros(1) / 20, -1, false);
    }

    @Override
    public void addItem(E clip) {
    }

    @Override
    public void insertItems(List<E> snapshot) {

    }

    @Override
    public void insertItem(E clip, boolean notifyEvent) {

    }

    @Override
    public void removeItemAndNotify(E clip, boolean notifyEvent) {

    }

    @Override
    public void removeItem(E clip) {

    }

    @Override
    public void moveItem(int fromRow, int fromColumn, int toRow, int toColumn) {

    }

    @Override
    public void updateItem(E clip) {

    }

    @Override
    public void notifyItemUpdated(TimelineItem clip,
                                  int gravity,
                                  int targetStartTime,
                                  int targetEndTime,
                                  int gestureState) {

    }

    @Override
    public void clearItems() {

    }

    @Override
    public void notifyItemRemoved(E clip) {

    }

    @Override
    public void addListener(GraphicItemListener listener) {

    }

    @Override
    public void removeListener(GraphicItemListener listener) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void setDataSource(ClipDataSource dataSource) {

    }

    /**
     * Reports every clip as insertable, though insertItem here ignores it anyway.
     */
    @Override
    public boolean isInsertDisallowed(TimelineItem clip) {
        return false;
    }
}

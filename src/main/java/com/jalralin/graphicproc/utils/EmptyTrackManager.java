/*
 * Turns a TrackManager into one that does nothing: every mutating and listener method is
 * overridden as a no-op, and canInsert always returns false. It holds no items, keeps no source
 * and notifies no listener, while the inherited getters read empty maps.
 */
package com.jalralin.graphicproc.utils;

import app.clip.ClipChangeListener;

import com.jalralin.graphics.entity.TimelineItem;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class EmptyTrackManager<E extends TimelineItem> extends TrackManager<E> {
    public EmptyTrackManager() {
        // A gap threshold of 1 s / 20 = 50,000 µs, maxTracks -1 (unlimited) and no cache trimming.
        super(TimeUnit.SECONDS.toMicros(1) / 20, -1, false);
    }

    @Override
    public void removeListener(ClipChangeListener listener) {

    }

    /**
     * The source stays null, so inherited getDuration and getTrackLength return 0 and
     * getCurrentItem returns null.
     */
    @Override
    public void setSource(TimelineSource source) {

    }

    @Override
    public void addListener(ClipChangeListener listener) {

    }

    @Override
    public void clearAll() {

    }

    @Override
    public boolean canInsert(TimelineItem item) {
        // Reports false for every item.
        return false;
    }

    @Override
    public void addAll(List<E> items) {

    }

    @Override
    public void refreshItem(E item) {

    }

    @Override
    public void clearTracks() {

    }

    @Override
    public void add(E item) {

    }

    @Override
    public void addItem(E item, boolean notify) {

    }

    @Override
    public void notifyItemTransformed(TimelineItem item, int oldTrack, int oldIndex, int newTrack, int newIndex) {

    }

    @Override
    public void remove(E item) {

    }

    @Override
    public void removeItem(E item, boolean notify) {

    }

    @Override
    public void notifyItemUpdated(E item) {

    }

    @Override
    public void moveItem(int oldTrack, int oldIndex, int newTrack, int newIndex) {

    }
}

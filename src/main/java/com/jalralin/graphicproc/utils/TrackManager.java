/*
 * Keeps timeline items grouped by track in itemsByTrack, each list sorted by source start with
 * every item's column equal to its list position. insertItem gives items without a row or column
 * the first track that has enough free time after their start. It may shorten the item's end to
 * fit, then resolves overlaps with neighbours. cachedItems holds items pulled from the
 * TimelineSource and is refilled up to a track whenever that track is touched. Listeners are
 * called from last registered to first.
 */
package com.jalralin.graphicproc.utils;

import com.jalralin.graphicproc.graphicsitems.ImageItem3;

import app.util.AppLog;

import app.clip.ClipChangeListener;

import com.jalralin.graphics.entity.TimelineItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import strings.StringDecoder;

import androidx.collection.ArrayMap;

public class TrackManager<E extends TimelineItem> {

    private final String tag = StringDecoder.decode("", "");

    /**
     * Minimum free gap in microseconds a track needs when the track count is limited.
     */
    private final long gapThreshold;

    /**
     * A negative value means unlimited tracks; otherwise findInsertSlot opens no new track once
     * this many exist.
     */
    private final int maxTracks;
    /**
     * When true, detachItem drops cached tracks above the highest live or source track.
     */
    private final boolean trimCache;
    /**
     * Holds no nulls and no duplicates, because addListener filters both.
     */
    private final List<ClipChangeListener> listeners = new ArrayList<>();

    /**
     * Track index to items; keys can be sparse, because emptied tracks are removed without
     * renumbering the others.
     */
    private final Map<Integer, List<TimelineItem>> itemsByTrack = new ArrayMap<>();

    /**
     * Track index to items fetched by fillCache from source.getItemOnTrack.
     */
    private final Map<Integer, List<TimelineItem>> cachedItems = new ArrayMap<>();

    protected final Comparator<TimelineItem> startTimeComparator = new Comparator<TimelineItem>() {
        @Override
        public int compare(TimelineItem a, TimelineItem b) {
            return Long.compare(a.getSourceStart(), b.getSourceStart());
        }
    };

    private TimelineSource source;

    public TrackManager(long gapThreshold, int maxTracks, boolean trimCache) {
        this.gapThreshold = gapThreshold;
        this.maxTracks = maxTracks;
        this.trimCache = trimCache;
    }

    private void notifyAdded(E item) {
        // Iterating backwards lets a listener remove itself during the callback without skipping
        // another listener.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ClipChangeListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemAdded(item);
            }
        }
    }

    /**
     * Refills tracks 0 to trackCount-1; with zero tracks the bound is -1 and nothing is cached.
     */
    private void rebuildCache() {
        cachedItems.clear();

        fillCache(source.getTrackCount() - 1);
    }

    private void detachItem(TimelineItem item) {
        if (item == null) {
            return;
        }
        // Removal goes by column, so it relies on reindex having kept the column equal to the list
        // position; a stale or out-of-range column makes this a no-op.
        List<TimelineItem> track = itemsByTrack.get(item.getRow());
        if (track == null || item.getColumn() < 0 || item.getColumn() >= track.size()) {
            return;
        }

        track.remove(item.getColumn());
        if (track.isEmpty()) {
            itemsByTrack.remove(item.getRow());
        } else {
            reindex(track);
        }

        // Example: source has 3 tracks and live keys are {0, 4}, so the highest track is 4 and
        // cached keys 5 and up are dropped.
        if (trimCache) {
            int highestTrack = source.getTrackCount() - 1;
            for (int index : itemsByTrack.keySet()) {
                highestTrack = Math.max(index, highestTrack);
            }
            Iterator<Integer> iterator = cachedItems.keySet().iterator();
            while (iterator.hasNext()) {
                if (iterator.next() > highestTrack) {
                    iterator.remove();
                }
            }
        }
    }

    private boolean isUnlimited() {
        return maxTracks < 0;
    }

    /**
     * Checks indices 0 to size-1; a key missing in that range counts as an empty track, and the
     * slot's time is the item's own end. Otherwise a track fits when the next start after the
     * item's start leaves at least minGap, e.g. start 2,000,000 with the next item at 5,000,000
     * gives a 3,000,000 gap. A start inside an item yields -1, and a negative gap never fits. With
     * no fit the result stays index -1, time -1.
     */
    private InsertPosition findSlotWithGap(Map<Integer, List<TimelineItem>> tracks, TimelineItem item, long minGap) {
        InsertPosition position = new InsertPosition();
        for (int index = 0; index < tracks.size(); index++) {
            List<TimelineItem> track = tracks.get(index);
            if (track == null || track.size() <= 0) {
                position.index = index;
                position.time = item.getSourceEnd();
                break;
            }
            long next = nextStartAfter(track, item.getSourceStart());
            if (next - item.getSourceStart() >= minGap) {
                position.index = index;
                position.time = next;
                break;
            }
        }
        return position;
    }

    /**
     * Time is the item's own end, so the trim in insertItem keeps the smaller of its duration and
     * end minus start.
     */
    private InsertPosition newSlotAtEnd(Map<Integer, List<TimelineItem>> tracks, TimelineItem item) {
        InsertPosition position = new InsertPosition();
        position.index = tracks.size();
        position.time = item.getSourceEnd();
        return position;
    }

    /**
     * Return the next track item's start time after the cursor
     *
     * @param track  Track items
     * @param cursor The cursor
     * @return next start time or Long.MAX_VALUE if nothing after the cursor,
     * or -1 when cursor is inside an item
     */
    private long nextStartAfter(List<TimelineItem> track, long cursor) {
        // Expects the track sorted by source start, so the first item starting after the cursor is
        // the nearest one.
        for (int i = 0; i < track.size(); i++) {
            TimelineItem border = track.get(i);
            if (cursor >= border.getSourceStart() && cursor < border.getSourceEnd()) {
                return -1;
            }
            if (cursor < border.getSourceStart()) {
                return border.getSourceStart();
            }
        }
        return Long.MAX_VALUE;
    }

    /**
     * Only tracks with no cached list or an empty one are refilled, one item each, so existing
     * entries are never duplicated.
     */
    private void fillCache(int maxIndex) {
        for (int i = 0; i <= maxIndex; i++) {
            List<TimelineItem> cache = cachedItems.get(i);
            if (cache == null || cache.isEmpty()) {
                TimelineItem item = source.getItemOnTrack(i);
                if (item != null) {
                    if (cache == null) {
                        cache = new ArrayList<>();
                    }
                    cache.add(item);
                    cachedItems.put(i, cache);
                }
            }
        }
    }

    /**
     * Uses the live count, and the cached count only when the track has no live items.
     */
    public int getItemCountFor(int track) {
        int count = getItemCount(track);
        int cachedCount = getCachedCount(track);
        return count <= 0 ? cachedCount : count;
    }

    public TimelineItem getCurrentItem() {
        return source != null ? source.getCurrentItem() : null;
    }

    public int indexOfItem(TimelineItem item) {
        return source.getItemIndex(item);
    }

    public int getMaxTracks() {
        return maxTracks;
    }

    public TimelineItem getCachedItem(int track, int index) {
        List<TimelineItem> list = cachedItems.get(track);
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    public int getCachedCount(int track) {
        List<TimelineItem> list = cachedItems.get(track);
        return list != null ? list.size() : 0;
    }

    public List<TimelineItem> getCachedList(int track) {
        return cachedItems.get(track);
    }

    /**
     * Get track count(include empty track items)
     */
    public int getTrackSlotCount() {
        // Compares key counts, not highest indices.
        return Math.max(itemsByTrack.size(), cachedItems.size());
    }

    public long getDuration() {
        return source != null ? source.getTotalDuration() : 0;
    }

    /**
     * Counts live items only; cached items are not included.
     */
    public int getTotalItemCount() {
        int count = 0;
        for (List<TimelineItem> items : itemsByTrack.values()) {
            count += items.size();
        }
        return count;
    }

    protected void insertItem(Map<Integer, List<TimelineItem>> tracks, TimelineItem item) {
        if (item == null) {
            AppLog.error(tag, StringDecoder.decode("", ""));
            return;
        }
        List<TimelineItem> track = null;
        // A row or column of -1 marks an item that has no placement yet.
        if (item.getRow() == -1 || item.getColumn() == -1) {
            InsertPosition position = findInsertSlot(tracks, item);
            // position.index may still be -1; then tracks.get(-1) is null, the row becomes -1 and
            // nothing is inserted.
            if (position != null) {
                track = tracks.get(position.index);
                item.setRow(position.index);
                // The end is trimmed only when time is a real bound, that is neither -1 nor
                // Long.MAX_VALUE. Example: source start 0, duration 4,000,000, next start
                // 3,000,000 and speed 2 give duration 3,000,000 and an end at startTime +
                // 6,000,000.
                if (position.time != -1 && position.time != Long.MAX_VALUE) {
                    long duration = Math.min(item.getDuration(), position.time - item.getSourceStart());
                    item.setEndTime(item.getStartTime() + (long) (duration * item.getSpeed()));
                }
            }
        } else {
            track = tracks.get(item.getRow());
        }
        // Creates the list for a new end slot or a preassigned row that has no list yet.
        if (track == null && item.getRow() != -1) {
            track = new ArrayList<>();
            tracks.put(item.getRow(), track);
        }
        if (track != null) {
            track.add(item);
            // Sorting then reindexing keeps columns equal to positions before overlaps are
            // resolved.
            Collections.sort(track, startTimeComparator);
            reindex(track);
            updateSameTrack(item);
            resolveAllOverlaps(track);

            AppLog.error(tag, StringDecoder.decode("", "") + item.getRow() + StringDecoder.decode("", "") + item.getColumn());
        } else {
            AppLog.error(tag, StringDecoder.decode("", ""));
        }
    }

    public void removeListener(ClipChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * detachItem and moveItem rely on the column this assigns.
     */
    protected void reindex(List<TimelineItem> tracks) {
        for (int i = 0; i < tracks.size(); i++) {
            TimelineItem item = tracks.get(i);
            item.setColumn(i);
        }
    }

    /**
     * Builds a temporary list of the source's items on the same row, sorted and reindexed. Only
     * this item is clipped against its neighbours there.
     */
    protected void updateSameTrack(TimelineItem item) {
        List<? extends TimelineItem> items = source.getItems();
        if (items == null) {
            return;
        }
        if (item.getRow() == -1) {
            return;
        }
        List<TimelineItem> list = new ArrayList<>();
        for (TimelineItem temp : items) {
            if (temp.getRow() == -1) {
                continue;
            }
            if (item.getRow() == temp.getRow()) {
                list.add(temp);
            }
        }
        Collections.sort(list, startTimeComparator);
        reindex(list);
        resolveOverlap(list, item);
    }

    /**
     * Each item is checked only against its immediate neighbours, in list order.
     */
    protected void resolveAllOverlaps(List<TimelineItem> track) {
        for (TimelineItem item : track) {
            resolveOverlap(track, item);
        }
    }

    /**
     * An item not in the list is left unchanged.
     */
    protected void resolveOverlap(List<TimelineItem> track, TimelineItem item) {
        int index = track.indexOf(item);
        if (index == -1) {
            return;
        }
        TimelineItem previous = getItemSafe(track, index - 1);
        TimelineItem next = getItemSafe(track, index + 1);
        // Overlap with the previous item moves this item's source start to the previous item's
        // end.
        if (previous != null && item.getSourceStart() < previous.getSourceEnd()) {
            item.setSourceStart(previous.getSourceEnd());
        }
        if (next != null && item.getSourceEnd() > next.getSourceStart()) {
            // Overlap with the next item shortens the end time by the overlap times speed, e.g.
            // overlap 1,000,000 at speed 2 removes 2,000,000.
            long duration = (long) ((item.getSourceEnd() - next.getSourceStart()) * item.getSpeed());
            item.setEndTime(item.getEndTime() - duration);
        }
    }

    /**
     * Passing null keeps the old cache.
     */
    public void setSource(TimelineSource source) {
        this.source = source;
        if (source != null) {
            rebuildCache();
        }
    }

    public void addListener(ClipChangeListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Returns null only for null arguments.
     */
    protected InsertPosition findInsertSlot(Map<Integer, List<TimelineItem>> tracks, TimelineItem item) {
        if (tracks == null || item == null) {
            AppLog.error(tag, StringDecoder.decode("", ""));
            return null;
        }
        // The first try asks for the item's full duration.
        InsertPosition position = findSlotWithGap(tracks, item, item.getDuration());
        if (isUnlimited()) {
            if (position.index == -1) {
                position = newSlotAtEnd(tracks, item);
            }
        } else if (position.index == -1 && position.time == -1) {
            if (tracks.size() >= maxTracks) {
                position = findSlotWithGap(tracks, item, gapThreshold);
            } else {
                position = newSlotAtEnd(tracks, item);
            }
        }
        AppLog.error(tag, StringDecoder.decode("", "") + position);
        return position;
    }

    /**
     * Uses the item at column + 1 on the live track. The new length is the smaller of the item's
     * duration and the gap to that item's start, and without a next item nothing changes.
     */
    protected void stretchToNext(Map<Integer, List<TimelineItem>> tracks, TimelineItem item) {
        if (item == null) {
            AppLog.error(tag, StringDecoder.decode("", ""));
            return;
        }
        List<TimelineItem> track = tracks.get(item.getRow());
        TimelineItem target = null;
        if (track != null && item.getColumn() + 1 >= 0 && item.getColumn() + 1 < track.size()) {
            target = track.get(item.getColumn() + 1);
        }
        if (target != null) {
            long duration = Math.min(item.getDuration(), target.getSourceStart() - item.getSourceStart());
            item.setEndTime(item.getStartTime() + (long) (duration * item.getSpeed()));
        }
    }

    /**
     * Unlike clearTracks, this also drops the cache and all listeners, and notifies nobody.
     */
    public void clearAll() {
        itemsByTrack.clear();
        cachedItems.clear();
        listeners.clear();
    }

    /**
     * Returns true when no source is set.
     */
    public boolean canInsert(TimelineItem item) {
        return source == null || source.canInsert(item);
    }

    public void addAll(List<E> list) {
        for (E item : list) {
            add(item);
        }
    }

    // Stretches the item up to the next one on its track, then notifies listeners.
    public void refreshItem(E item) {
        // Reads itemsByTrack, so the item's row and column must match its current position.
        stretchToNext(itemsByTrack, item);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ClipChangeListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemSelected(item);
            }
        }
    }

    public void notifyItemTransformed(TimelineItem item, int position, int drawable, int i, int width) {
        for (int index = listeners.size() - 1; index >= 0; index--) {
            ClipChangeListener listener = listeners.get(index);
            if (listener != null) {
                // The four ints are passed through unchanged.
                listener.onItemSizeChanged(item, position, drawable, i, width);
            }
        }
    }

    public void clearTracks() {
        // The cache and listeners are kept, and onCleared is sent.
        itemsByTrack.clear();
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ClipChangeListener listener = listeners.get(i);
            if (listener != null) {
                listener.onCleared();
            }
        }
    }

    public void add(E item) {
        addItem(item, true);
    }

    public void addItem(E item, boolean notify) {
        // ImageItem3 instances are ignored entirely.
        if (item instanceof ImageItem3) {
            return;
        }
        // When canInsert is true the item is not placed. With no source, onItemAdded is still sent
        // even if notify is false.
        if (canInsert(item)) {
            if (source == null) {
                AppLog.error(tag, StringDecoder.decode("", ""));
                notifyAdded(item);
            }
            AppLog.error(tag, StringDecoder.decode("", "") + source);
            return;
        }
        insertItem(itemsByTrack, item);
        // A row of -1 after insertItem means no slot was found, so the cache is not filled.
        if (item != null && item.getRow() != -1) {
            // Seeds the cache for every track from 0 up to the item's row.
            fillCache(item.getRow());
        }
        if (notify) {
            notifyAdded(item);
        }
    }

    public void remove(E item) {
        removeItem(item, true);
    }

    public void removeItem(E item, boolean notify) {
        // Listeners are notified even when detachItem found nothing to remove.
        detachItem(item);

        if (notify) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ClipChangeListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onItemRemoved(item);
                }
            }
        }
    }

    public void notifyItemUpdated(E item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ClipChangeListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemChanged(item);
            }
        }
    }

    public void moveItem(int oldTrack, int oldIndex, int newTrack, int newIndex) {

        // Negative arguments are rejected before any lookup.
        if (oldTrack < 0 || oldIndex < 0 || newTrack < 0 || newIndex < 0) {
            AppLog.error(tag, StringDecoder.decode("", "") + oldTrack
                    + StringDecoder.decode("", "") + oldIndex + StringDecoder.decode("", "") + newTrack
                    + StringDecoder.decode("", "") + newIndex);
            return;
        }
        //得到原位置和目标位置的确定图片项目集合
        List<TimelineItem> oldList = itemsByTrack.get(oldTrack);
        List<TimelineItem> newList = itemsByTrack.get(newTrack);

        // The source track must exist and oldIndex must be within it; a missing target track is
        // created.
        if (oldList == null || oldIndex > oldList.size() - 1) {
            AppLog.error(tag, StringDecoder.decode("", "") + oldIndex + StringDecoder.decode("", "") + newIndex);
            return;
        }
        if (newList == null) {
            newList = new ArrayList<>();
            itemsByTrack.put(newTrack, newList);
        }
        // Each call seeds all tracks from 0 up to the given index.
        fillCache(oldTrack);
        fillCache(newTrack);
        //更新项目数据
        TimelineItem temp = oldList.get(oldIndex);
        if (temp != null) {
            temp.setRow(newTrack);
            temp.setColumn(newIndex);
        }
        // Removing before inserting matters when both tracks are the same list: in a list of 3,
        // moving 0 to 2 puts the item last. newIndex must not exceed the list size, otherwise
        // List.add throws. No sorting or overlap resolution is done here.
        oldList.remove(oldIndex);
        newList.add(newIndex, temp);
        //重新索引
        if (oldList.isEmpty()) {
            itemsByTrack.remove(oldTrack);
        } else {
            reindex(oldList);
        }
        reindex(newList);
    }

    public long getTrackLength(int index) {
        return source != null ? source.getTrackDuration(index) : 0;
    }

    /**
     * Counts items across tracks in the map's iteration order. Example: sizes 2 then 3 and index 3
     * give i = 5 and list.get(3 - 2) = the second item. An index at or past the total returns
     * null.
     */
    public TimelineItem getItemByIndex(int index) {
        int i = 0;
        for (List<TimelineItem> list : itemsByTrack.values()) {
            i += list.size();
            if (index < i) {
                return list.get(index - (i - list.size()));
            }
        }
        return null;
    }

    public TimelineItem getItemInTrack(int track, int index) {
        List<TimelineItem> list = itemsByTrack.get(track);
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    protected TimelineItem getItemSafe(List<TimelineItem> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    public int getItemCount(int track) {
        List<TimelineItem> list = itemsByTrack.get(track);
        return list != null ? list.size() : 0;
    }

    public List<TimelineItem> getTrackItems(int track) {
        return itemsByTrack.get(track);
    }

    /**
     * The track index and the time bound found for an insert.
     */
    public static class InsertPosition {

        /**
         * -1 means no track was found.
         */
        public int index = -1;
        /**
         * -1 when no track was found, Long.MAX_VALUE when nothing follows the start, otherwise the
         * next start or the item's own end.
         */
        public long time = -1;

        @Override
        public String toString() {
            return StringDecoder.decode("", "") + index + StringDecoder.decode("", "") + time + "}";
        }
    }
}

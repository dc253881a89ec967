/*
 * Keeps one process-wide list of clip items in insertion order and passes adds, removals,
 * replacements and resets on to a TrackManager, which holds the listeners and the timeline source.
 * Each change is made to the list under the instance lock, and the matching TrackManager call is
 * made after the lock is released. A current-item index is stored next to the list, and removals,
 * clears and reloads set it back to -1. Time lookups and sorted views order items by timeline
 * start, while the list itself is never reordered. setItems rebuilds everything from a TrackHolder
 * and then saves the items' filter properties through EffectStore.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.export.TrackHolder;
import app.util.AppLog;
import app.clip.ClipChangeListener;
import com.jalralin.graphicproc.utils.TimelineSource;
import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.instashot.videoengine.EffectClip;
import app.crop2.EffectProperty;
import filter.EffectStore;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClipManager3 {
    private static final String logTag = StringDecoder.decode("", "");
    
    /**
     * Created once by getInstance from the application context, so an activity context passed in
     * is not kept.
     */
    private static ClipManager3 instance = null;

    /**
     * Track-side mirror of items that is called after list changes; it also owns the registered
     * change listeners.
     */
    private final TrackManager<ClipItem> cache;
    /**
     * Clips in insertion order, read and written under this instance's lock.
     */
    private final List<ClipItem> items;

    /**
     * Position in items of the selected clip, or -1 when none is selected.
     */
    private int currentIndex;
    private final Context context;

    /**
     * Static scratch array that getItemAtTime fills and sorts while holding the instance lock.
     */
    private static ClipItem[] sortBuffer;

    private ClipManager3(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
        this.currentIndex = -1;
        this.cache = new TrackManager<>(100000L, 1, false);
    }

    /**
     * Double-checked creation: the first call builds the instance, and later calls return it and
     * ignore their context argument.
     */
    public static ClipManager3 getInstance(Context context) {
        if (instance == null) {
            synchronized (ClipManager.class) {
                if (instance == null) {
                    instance = new ClipManager3(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public int size() {
        synchronized (this) {
            return items.size();
        }
    }

    /**
     * Empties both the list and the TrackManager through clearAll, and drops the selection.
     */
    public void clear() {
        currentIndex = -1;
        synchronized (this) {
            items.clear();
        }
        cache.clearAll();
        AppLog.error(logTag, StringDecoder.decode("", ""));

    }

    public void addChangeListener(ClipChangeListener clipChangeListener) {
        cache.addListener(clipChangeListener);
    }

    public void removeChangeListener(ClipChangeListener clipChangeListener) {
        cache.removeListener(clipChangeListener);
    }

    /**
     * Drops the selection without touching items, and signals the TrackManager with a null item.
     */
    public void clearSelection() {
        currentIndex = -1;
        cache.notifyItemUpdated(null);
    }

    public void setCallback(TimelineSource timelineSource) {
        cache.setSource(timelineSource);
    }

    /**
     * Registers the listener, then rebuilds the TrackManager's tracks from a copy of the items
     * taken under the lock, so addAll runs without holding it.
     */
    public void resetWithListener(ClipChangeListener clipChangeListener) {
        cache.addListener(clipChangeListener);
        cache.clearTracks();
        List<ClipItem> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(items);
        }
        cache.addAll(snapshot);
    }

    /**
     * Replaces all items with one ClipItem per EffectClip in trackHolder.tracks, in that order; a
     * null holder or null track list leaves everything empty. Each item goes into the list and
     * then into the TrackManager one at a time, with isFromProject passed through. Afterwards the
     * filter properties of the new items are saved through EffectStore, even when there are none.
     */
    public void setItems(TrackHolder trackHolder, boolean isFromProject) {
        synchronized (this) {
            items.clear();
            currentIndex = -1;
        }
        cache.clearTracks();
        if (trackHolder != null && trackHolder.tracks != null) {
            List<EffectClip> textClips = trackHolder.tracks;
            for (EffectClip clip : textClips) {
                ClipItem clipItem = new ClipItem(clip);
                synchronized (this) {
                    this.items.add(clipItem);
                }
                this.cache.addItem(clipItem, isFromProject);
            }
        }

        EffectStore.instance.saveFilterProperties(context, getFilterProperties());
        AppLog.error(logTag, StringDecoder.decode("", "") + this.size());
    }

    /**
     * Matches by identity (==), not equals, and the last match wins if the item appears twice. If
     * the item is absent, currentIndex keeps its old value, but the TrackManager is still notified
     * with the item.
     */
    public void setCurrentItem(ClipItem item) {
        synchronized (this) {
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i) == item) {
                    this.currentIndex = i;
                }
            }
        }
        cache.notifyItemUpdated(item);
    }

    /**
     * A null is logged and ignored; an item already in the list (by equals) is not added again,
     * and the TrackManager is not called.
     */
    public void addItem(ClipItem clip) {
        if (clip == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        synchronized (this) {
            if (items.contains(clip)) {
                return;
            }
            this.items.add(clip);
        }
        this.cache.addItem(clip, true);
    }

    /**
     * Changes the existing item in place with copyFrom, so references held elsewhere see the new
     * values; an out-of-range index does nothing.
     */
    public void replaceAt(ClipItem item, int index) {
        ClipItem current = getItem(index);
        if (current != null) {
            current.copyFrom(item);
            cache.refreshItem(current);
        }
    }

    /**
     * An out-of-range index is logged and ignored; otherwise the item is removed, the selection is
     * cleared, and the TrackManager is told, with isFromProject passed through.
     */
    public void removeAtNotify(int index, boolean isFromProject) {
        ClipItem item;
        synchronized (this) {
            if (index < 0 || index >= items.size()) {
                AppLog.error(logTag, StringDecoder.decode("", "") + index + StringDecoder.decode("", "") + this.items.size());
                return;
            }
            currentIndex = -1;
            item = items.remove(index);
        }
        cache.removeItem(item, isFromProject);
    }

    public void removeAt(int index) {
        removeAtNotify(index, true);
    }

    public void remove(ClipItem item) {
        removeItem(item, true);
    }

    /**
     * The selection is cleared only if the item was in the list, but TrackManager.removeItem is
     * called in both cases.
     */
    public void removeItem(ClipItem item, boolean isFromProject) {
        if (item == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        synchronized (this) {
            if (items.remove(item)) {
                currentIndex = -1;
            }
        }
        cache.removeItem(item, isFromProject);
    }

    public ClipItem getItem(int index) {
        synchronized (this) {
            if (index < 0 || index >= items.size()) {
                return null;
            }
            return items.get(index);
        }
    }

    /**
     * Returns the first clip, by timeline start, whose half-open range [start, end) contains
     * timeUs. The loop stops once a clip starts after timeUs, because every later clip starts
     * later still. Example: with clips [0,100) and [100,200), timeUs 100 returns the second clip
     * and timeUs 250 returns null.
     */
    public ClipItem getItemAtTime(long timeUs) {
        synchronized (this) {
            sortItems();
            for (ClipItem info : sortBuffer) {
                boolean isInRange = timeUs >= info.getTimelineStart() && timeUs < info.getTimelineEnd();
                if (isInRange) {
                    return info;
                }
                if (info.getTimelineStart() > timeUs) {
                    break;
                }
            }
            return null;
        }
    }

    // Reuses the shared buffer when its length still matches the item count.
    private void sortItems() {
        if (sortBuffer == null || sortBuffer.length != items.size()) {
            sortBuffer = new ClipItem[items.size()];
        }
        // toArray writes into the given array when it is long enough, which it always is here, and
        // returns that same array.
        sortBuffer = items.toArray(sortBuffer);
        Arrays.sort(sortBuffer, timeComparator);
    }

    /**
     * Returns a new list sorted by timeline start. The copy is made under the lock and sorted
     * outside it, so callers may change it freely. Collections.sort is stable, so clips with the
     * same start keep their insertion order.
     */
    public List<ClipItem> getSortedItems() {
        List<ClipItem> sorted;
        synchronized (this) {
            sorted = new ArrayList<>(items);
        }
        Collections.sort(sorted, timeComparator);
        return sorted;
    }
    /**
     * Orders clips by getTimelineStart in ascending order; it is typed on EffectClip so it can
     * sort both the ClipItem array and the list copy.
     */
    private final Comparator<EffectClip> timeComparator = new Comparator<EffectClip>() {
        @Override
        public int compare(EffectClip a, EffectClip b) {
            return Long.compare(a.getTimelineStart(), b.getTimelineStart());
        }
    };

    /**
     * Clones each item under the lock; a clip whose clone throws CloneNotSupportedException is
     * logged and left out, so the result can be shorter than the list.
     */
    public List<EffectClip> cloneItems() {
        List<EffectClip> clones = new ArrayList<>();
        synchronized (this) {
            for (EffectClip clip : items) {
                try {
                    EffectClip copy = (EffectClip) clip.clone();
                    clones.add(copy);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        return clones;
    }

    /**
     * Returns null when nothing is selected or when the stored index no longer fits the list.
     */
    public ClipItem getCurrentItem() {
        synchronized (this) {
            if (currentIndex == -1 || currentIndex < 0 || currentIndex >= items.size()) {
                return null;
            }
            return items.get(currentIndex);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public TrackManager getCache() {
        return cache;
    }

    public int indexOf(ClipItem item) {
        synchronized (this) {
            return items.indexOf(item);
        }
    }

    /**
     * Collects a copy of each clip's getTextStyle() result, in list order; setItems saves this
     * list through EffectStore.
     */
    public List<EffectProperty> getFilterProperties() {
        List<EffectProperty> configs = new ArrayList<>();
        synchronized (this) {
            for (EffectClip clip : items) {
                configs.add(clip.getTextStyle().copy());
            }
        }
        return configs;
    }
}

/*
 * Holds one process-wide ordered list of CopiedClip objects and mirrors each add and removal into
 * a TrackManager cache. The cache also owns the clip-change listeners and is told when the
 * selection changes. The selection is an index into the list; removeClipAt, removeCopiedClip and
 * clear reset it to -1, but sort and removeInvalidClips leave it as it is. Sorted reads order
 * clips by layer index, then by timeline start. addClip, getClipsCopy and sort lock the list; the
 * other methods do not.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import androidx.collection.ArrayMap;
import app.export.ClipHolder;
import app.clip.ClipChangeListener;
import app.util.AppLog;
import app.util2.FileUtils;
import com.jalralin.graphicproc.utils.TimelineSource;
import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.instashot.player.NoiseReduceInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClipManager {
    private static final String TAG = StringDecoder.decode("", "");
    private static ClipManager sInstance = null;
    private final Context context;
    private final List<CopiedClip> clips = new ArrayList<>();
    /**
     * Example: a clip on layer 0 starting at 5 s sorts before one on layer 1 starting at 0 s; on
     * the same layer the earlier start comes first.
     */
    private final Comparator<VideoClip> clipComparator = new Comparator<VideoClip>() {
        @Override
        public int compare(VideoClip a, VideoClip b) {
            if (a.getLayerIndex() > b.getLayerIndex()) {
                return 1;
            } else if (a.getLayerIndex() < b.getLayerIndex()) {
                return -1;
            } else {
                return Long.compare(a.getTimelineStart(), b.getTimelineStart());
            }
        }
    };
    private final TrackManager<CopiedClip> cache;
    private int currentIndex = -1;

    private ClipManager(Context context) {
        this.context = context;
        this.cache = new TrackManager<>(100000L, 4, false);
    }

    /**
     * Stores the application context, so a passed Activity is not kept alive by the singleton.
     */
    public static ClipManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ClipManager.class) {
                if (sInstance == null) {
                    sInstance = new ClipManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * The index is stored even when out of range; the cache is notified only when the index names
     * a clip.
     */
    public void setCurrentIndex(int index) {
        currentIndex = index;
        CopiedClip clip = getClip(index);
        if (clip != null) {
            cache.notifyItemUpdated(clip);
        }
    }

    public int getClipCount() {
        List<CopiedClip> list = clips;
        return list != null ? list.size() : 0;
    }

    /**
     * Appending at the end leaves the indices of existing clips, and so the selection, unchanged.
     */
    public void addClip(CopiedClip clip) {
        if (clip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        synchronized (clips) {
            clips.add(clip);
        }
        cache.add(clip);
    }

    public void addListener(ClipChangeListener listener) {
        cache.addListener(listener);
    }

    public void clearSelection() {
        currentIndex = -1;
        cache.notifyItemUpdated(null);
    }

    /**
     * A null holder only logs. Otherwise list and cache are emptied and rebuilt with one
     * CopiedClip wrapper per clip, in holder order, without sorting or resetting the selection.
     */
    public void setData(ClipHolder holder) {
        String msg;
        if (holder == null) {
            msg = StringDecoder.decode("", "");
        } else {
            clips.clear();
            cache.clearTracks();
            if (holder.clips != null) {
                for (VideoClip clip : holder.clips) {
                    CopiedClip copiedClip = new CopiedClip(clip);
                    clips.add(copiedClip);
                    cache.add(copiedClip);
                }
            }
            msg = StringDecoder.decode("", "") + clips.size();
        }
        AppLog.error(TAG, msg);
    }

    /**
     * Out-of-range indices are logged and ignored; a valid removal clears the selection.
     */
    public void removeClipAt(int index) {
        if (index < 0 || index >= clips.size()) {
            AppLog.error(TAG, StringDecoder.decode("", "") + index
                    + StringDecoder.decode("", "") + clips.size());
            return;
        }
        currentIndex = -1;
        CopiedClip clip = clips.remove(index);
        cache.remove(clip);
    }

    public void removeCopiedClip(CopiedClip clip) {
        if (clip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        currentIndex = -1;
        clips.remove(clip);
        cache.remove(clip);
    }

    public boolean canInsert(CopiedClip clip) {
        return cache.canInsert(clip);
    }

    /**
     * Only the cache loses the clip; the list still holds it, so getClip and getClips keep
     * returning it.
     */
    public void removeFromCache(CopiedClip clip) {
        cache.remove(clip);
    }

    public CopiedClip getClip(int index) {
        if (index < 0 || index >= clips.size()) {
            AppLog.error(TAG, StringDecoder.decode("", "") + index
                    + StringDecoder.decode("", "") + clips.size());
            return null;
        }
        return clips.get(index);
    }

    /**
     * Returns at most one clip per layer: the first in list order whose span contains the time, or
     * that starts less than 100000 units after it. At time 1000000, a clip starting at 1050000
     * qualifies but one at 1200000 does not. Result order comes from the map, not the list.
     */
    public List<CopiedClip> getClipsAtTime(long time) {
        Map<Object, CopiedClip> grouped = new ArrayMap<>();
        for (CopiedClip clip : clips) {
            if (clip == null) {
                continue;
            }
            if (grouped.containsKey(clip.getLayerIndex())) {
                continue;
            }
            boolean inRange = clip.getTimelineStart() <= time && time <= clip.getTimelineEnd();
            boolean justBefore = clip.getTimelineStart() > time && clip.getTimelineStart() - time < 100000L;
            if (inRange || justBefore) {
                grouped.put(clip.getLayerIndex(), clip);
            }
        }
        return new ArrayList<>(grouped.values());
    }

    /**
     * A clip whose clone throws is left out with its stack trace printed, so the result can be
     * shorter than getClipCount. Sorting happens after the lock is released.
     */
    public List<VideoClip> getClipsCopy() {
        List<VideoClip> list = new ArrayList<>();
        synchronized (this.clips) {
            for (VideoClip clip : clips) {
                try {
                    list.add((VideoClip) clip.clone());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        Collections.sort(list, clipComparator);
        return list;
    }

    public List<CopiedClip> getSortedClips() {
        ArrayList<CopiedClip> list = new ArrayList<>(clips);
        Collections.sort(list, clipComparator);
        return list;
    }

    /** Orders the clips by layer, then by their place on the timeline. */
    public void sort() {
        // The selection index is not adjusted, so afterwards it may name a different clip.
        synchronized (clips) {
            Collections.sort(clips, clipComparator);
        }
    }

    public TrackManager getCache() {
        return cache;
    }

    public int indexOfClip(CopiedClip clip) {
        return clips.indexOf(clip);
    }

    /**
     * Returns the live list; callers who change it bypass the cache updates that the add and
     * remove methods make.
     */
    public List<CopiedClip> getClips() {
        return clips;
    }

    public CopiedClip getCurrentClip() {
        if (currentIndex != -1 && currentIndex >= 0 && currentIndex < clips.size()) {
            return clips.get(currentIndex);
        }
        return null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public boolean isClipOpen(CopiedClip clip) {
        if (clip == null) {
            return false;
        }
        return clip.getNoiseReduceInfo().isOpen();
    }

    /**
     * Removing through the iterator keeps the walk valid; the result is true when no clip is left.
     */
    public boolean removeInvalidClips() {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        Iterator<CopiedClip> it = clips.iterator();
        while (it.hasNext()) {
            CopiedClip clip = it.next();
            if (clip != null && !FileUtils.fileExists(clip.getPath())) {
                it.remove();
                cache.remove(clip);
                AppLog.error(TAG, StringDecoder.decode("", ""));
            }
        }
        return clips.isEmpty();
    }

    public void clear() {
        currentIndex = -1;
        clips.clear();
        cache.clearAll();
        AppLog.error(TAG, StringDecoder.decode("", ""));
    }

    public void removeListener(ClipChangeListener listener) {
        cache.removeListener(listener);
    }

    /**
     * Swaps between a closed and the default NoiseReduceInfo, refreshes the cache and returns the
     * new open state; null returns false and changes nothing.
     */
    public boolean toggleNoiseReduce(CopiedClip clip) {
        if (clip == null) {
            return false;
        }
        boolean open = clip.getNoiseReduceInfo().isOpen();
        clip.setNoiseReduceInfo(open ? NoiseReduceInfo.close() : NoiseReduceInfo.defaultInfo());
        cache.refreshItem(clip);
        return !open;
    }

    public void setTouchListener(TimelineSource listener) {
        cache.setSource(listener);
    }

    /**
     * Rebuilds the cache tracks from the current list, so the cache matches the list again.
     */
    public void resetListeners(ClipChangeListener l) {
        cache.addListener(l);
        cache.clearTracks();
        cache.addAll(clips);
    }

    /**
     * Compares by identity, so for a clip listed twice the last index wins; for an absent clip the
     * old index stays, yet the cache is still notified.
     */
    public void selectClip(CopiedClip clip) {
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i) == clip) {
                currentIndex = i;
            }
        }
        cache.notifyItemUpdated(clip);
    }
}

/*
 * Keeps the process-wide list of effect clips and mirrors every change into an ItemManager, which
 * handles rendering, selection and change listeners. The list is guarded by this object's monitor,
 * but calls into the renderer happen outside the lock, so add and remove update the list first and
 * the renderer second. restoreClips rebuilds both from an EffectList's effects and then hands
 * copies of every clip's properties to EffectPreloader, while reloadClips re-feeds the current
 * list to the renderer without changing it. Time lookups sort a separate copy by start time, so
 * list order and time order are independent, and selectedIndex always refers to the unsorted list.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.image.ResourceInfoLoader;

import com.jalralin.graphicproc.utils.ClipDataSource;
import com.jalralin.graphicproc.utils.DrawListener;
import com.jalralin.graphicproc.utils.ItemManager;
import com.jalralin.instashot.videoengine.EffectClip;

import app.graphics.gl.GraphicItemListener;

import app.settings.EffectList;

import app.crop2.EffectProperty;

import app.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EffectClipManager {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static EffectClipManager instance;

    private final Context appContext;
    /**
     * Position in clipList, not in time order; -1 means nothing is selected. getSelectedClip
     * range-checks it, so a stale value yields null instead of an exception.
     */
    private int selectedIndex = -1;

    /**
     * Receives every add, remove and selection change after clipList has been updated, and also
     * holds the change and draw listeners.
     */
    private final ItemManager<EffectClip> clipRenderer;

    private final List<EffectClip> clipList = new ArrayList<>();
    /**
     * Scratch array that sortClips refills on every call.
     */
    private static EffectClip[] sortedClips;

    /**
     * Ascending by start time. Long.compare avoids the overflow that subtracting two long times
     * and casting to int could cause, and because the sorts used are stable, clips with equal
     * starts keep their list order.
     */
    private final Comparator<EffectClip> clipComparator = new Comparator<EffectClip>() {
        @Override
        public int compare(EffectClip o1, EffectClip o2) {
            return Long.compare(o1.getStartTime(), o2.getStartTime());
        }
    };

    private EffectClipManager(Context context) {
        appContext = context;
        clipRenderer = new ItemManager<>(100_000, 1, false);
    }

    /**
     * toArray fills the given array when it is large enough, which the size check guarantees, so
     * no new array is allocated while the count is unchanged. Callers must hold the monitor, as
     * getClipAtTime does.
     */
    private void sortClips() {
        if (sortedClips == null || sortedClips.length != clipList.size()) {
            sortedClips = new EffectClip[clipList.size()];
        }
        sortedClips = clipList.toArray(sortedClips);
        Arrays.sort(sortedClips, clipComparator);
    }

    /**
     * Double-checked lazy creation under the ClipManagerLock class lock. Only the first caller's
     * context is used, and only its application context is kept.
     */
    public static EffectClipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EffectClipManager.class) {
                if (instance == null) {
                    instance = new EffectClipManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A null clip is logged and ignored. A clip already in the list (by equals) returns early
     * without reaching the renderer, so duplicates never appear in either.
     */
    public void addClip(EffectClip clip) {
        if (clip == null) {
            Logger.info("EffectClipManager", "add clip failed, clip == null");
            return;
        }
        synchronized (this) {
            if (!clipList.contains(clip))
                clipList.add(clip);
            else
                return;
        }
        clipRenderer.addItem(clip, true);
    }

    public void addListener(GraphicItemListener listener) {
        clipRenderer.addListener(listener);
    }

    /**
     * Clears both the local index and the renderer's selection so the two stay in step.
     */
    public void clearSelection() {
        selectedIndex = -1;
        clipRenderer.setSelectedItem(null);
    }

    /**
     * Empties list and renderer, then wraps each track in a new EffectClip and adds it to both,
     * passing reload to every addItem. A null holder or null track list leaves both empty, and the
     * preload and log still run.
     */
    public void restoreClips(EffectList timelineHolder, boolean reload) {
        synchronized (this) {
            clipList.clear();
            selectedIndex = -1;
        }
        clipRenderer.clearItems();
        if (timelineHolder != null && timelineHolder.effects != null) {
            for (EffectClip trackData : timelineHolder.effects) {
                EffectClip clip = new EffectClip(trackData);
                synchronized (this) {
                    clipList.add(clip);
                }
                clipRenderer.addItem(clip, reload);
            }
        }

        // Runs after the loop so the preloader sees every restored clip; getClipStates passes
        // copies, not the live properties.
        ResourceInfoLoader.instance.preCache(appContext, getClipStates());

        Logger.info("EffectClipManager", "createFilterClipsFromSavedState finished, size=" + getClipCount());
    }

    public void removeClipAt(int index) {
        removeClipAt(index, true);
    }

    /**
     * An index outside 0..size-1 is logged and changes nothing. With 3 clips, index 3 is rejected
     * and index 2 removes the last one. A valid removal always resets the selection.
     */
    public void removeClipAt(int index, boolean select) {
        EffectClip clip;
        synchronized (this) {
            if (index < 0 || index >= clipList.size()) {
                Logger.info("EffectClipManager", "delete clip failed, index out of bounds, index=" + index
                        + ", clipList size=" + clipList.size());
                return;
            }

            selectedIndex = -1;
            clip = clipList.remove(index);
        }
        clipRenderer.removeItem(clip, select);
    }

    public void removeClip(EffectClip clip) {
        removeClip(clip, true);
    }

    /**
     * The selection is reset only if the clip was in the list, but the renderer is asked to remove
     * it in either case.
     */
    public void removeClip(EffectClip clip, boolean select) {
        if (clip == null) {
            Logger.info("EffectClipManager", "delete clip failed, clip == null");
            return;
        }

        synchronized (this) {
            if (clipList.remove(clip))
                selectedIndex = -1;
        }

        clipRenderer.removeItem(clip, select);
    }

    /**
     * frame is used as a position in clipList: the clip found there is overwritten in place from
     * clip and the renderer updates that same object. An out-of-range value does nothing.
     */
    public void setClipAt(EffectClip clip, int frame) {
        EffectClip trackInfo = getClipAt(frame);
        if (trackInfo != null) {
            trackInfo.copyFrom(clip);
            ((ItemManager) clipRenderer).updateItem(trackInfo);
        }
    }

    public EffectClip getClipAt(int index) {
        synchronized (this) {
            return (index >= 0 && index < clipList.size()) ? clipList.get(index) : null;
        }
    }

    /**
     * Scans in start-time order and returns the first clip whose half-open range [start, end)
     * holds usTime, stopping once a clip starts after usTime. Example: clips [0, 1000000) and
     * [2000000, 3000000) with usTime 1500000: the first fails because its end is excluded, the
     * second starts later, so the result is null. With overlaps, the earliest-starting clip wins.
     */
    public EffectClip getClipAtTime(long usTime) {
        synchronized (this) {
            sortClips();

            for (EffectClip clip : sortedClips) {
                if (clip.getStartTime() <= usTime &&
                        usTime < clip.getEndTime()) {
                    return clip;
                }
                if (clip.getStartTime() > usTime) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Each clip is cloned under the lock. A clip whose clone throws CloneNotSupportedException is
     * left out, so the result can be shorter than the list.
     */
    public List<EffectClip> getClipInfosCopy() {
        List<EffectClip> list = new ArrayList<>();
        synchronized (this) {
            for (EffectClip t : clipList) {
                EffectClip c = null;
                try {
                    c = (EffectClip) t.clone();
                    list.add(c);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Snapshot taken under the lock and sorted outside it. Callers may change the returned list
     * freely, but the clips themselves are shared.
     */
    public List<EffectClip> getClipsSorted() {
        List<EffectClip> list;
        synchronized (this) {
            list = new ArrayList<>(clipList);
        }

        Collections.sort(list, clipComparator);
        return list;
    }

    public ItemManager getRenderer() {
        return clipRenderer;
    }

    /**
     * Copies are in list order, not time order.
     */
    public List<EffectProperty> getClipStates() {
        List<EffectProperty> list = new ArrayList<>();
        synchronized (this) {
            for (EffectClip c : clipList) {
                list.add(c.getTextStyle().copy());
            }
        }
        return list;
    }

    public int indexOfClip(EffectClip clip) {
        synchronized (this) {
            return clipList.indexOf(clip);
        }
    }

    public EffectClip getSelectedClip() {
        synchronized (this) {
            return (selectedIndex != -1 &&
                    selectedIndex >= 0 && selectedIndex < clipList.size()) ? clipList.get(selectedIndex) : null;
        }
    }

    /**
     * Returned as stored and not checked against the current list size.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void release() {
        selectedIndex = -1;
        synchronized (this) {
            clipList.clear();
        }

        clipRenderer.release();

        Logger.info("EffectClipManager", "release filter clips");
    }

    public void removeListener(GraphicItemListener listener) {
        clipRenderer.removeListener(listener);
    }

    public void setDataChangeListener(ClipDataSource source) {
        clipRenderer.setDataSource(source);
    }

    public void setDrawListener(DrawListener listener) {
        clipRenderer.setDrawListener(listener);
    }

    /**
     * Registers the listener, then replaces the renderer's items with the current clipList, which
     * itself stays unchanged.
     */
    public void reloadClips(GraphicItemListener listener) {
        clipRenderer.addListener(listener);
        clipRenderer.clearItems();

        List<EffectClip> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(clipList);
        }
        clipRenderer.addItems(snapshot);
    }

    /**
     * Matches by identity (==), not equals. If the clip occurs more than once, the last position
     * wins. If it is absent, selectedIndex keeps its old value while the renderer still selects
     * the clip.
     */
    public void selectClip(EffectClip effectClip) {
        synchronized (this) {
            for (int i = 0; i < clipList.size(); i++) {
                EffectClip c = clipList.get(i);
                if (c == effectClip)
                    selectedIndex = i;
            }
        }
        clipRenderer.setSelectedItem(effectClip);
    }

    public int getClipCount() {
        synchronized (this) {
            return clipList.size();
        }
    }
}

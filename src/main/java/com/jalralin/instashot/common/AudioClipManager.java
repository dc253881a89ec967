/*
 * Keeps one shared, ordered list of MediaClip audio items and mirrors it in a ClipTrackArranger,
 * which places the items on tracks and notifies ClipChangeListeners. Changes to the list happen
 * while holding the instance lock, and most methods then pass the same change to the arranger
 * (add, remove, refreshItem or notifyItemUpdated) after the lock is released. Selection is stored
 * as an index into the list and is reset to -1 by removals and restores. After the list is
 * reordered or resized, updateIndices sets each item's pip index to its list position. Readers get
 * copies through getItemsCopy, cloneAll and getItemInfos, never the live list.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import androidx.collection.ArrayMap;

import app.export.EffectHolder;
import app.util.AppLog;
import app.clip.ClipChangeListener;
import com.jalralin.graphicproc.utils.TimelineSource;
import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.NoiseReduceInfo;
import com.jalralin.instashot.videoengine.AudioClipInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AudioClipManager {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile AudioClipManager sInstance = null;
    /**
     * -1 means nothing is selected; getSelectedItem also treats any out-of-range value as no
     * selection.
     */
    private int mSelectedIndex = -1;
    /**
     * Guarded by this; list order is the pip index order that updateIndices assigns.
     */
    private final List<MediaClip> mItems = new ArrayList<>();
    private Context mContext;
    /**
     * Track model that receives every add, remove and refresh; getHistory exposes it as a
     * TrackManager.
     */
    private ClipTrackArranger mTimeline;

    /**
     * Orders by layer index, then by source start within a layer, e.g. (layer 0, start 500),
     * (layer 1, start 0), (layer 1, start 200).
     */
    private Comparator<AudioClipInfo> mComparator = new Comparator<AudioClipInfo>() {
        @Override
        public int compare(AudioClipInfo left, AudioClipInfo right) {
            if (left.getLayerIndex() > right.getLayerIndex()) {
                return 1;
            }
            if (left.getLayerIndex() < right.getLayerIndex()) {
                return -1;
            }
            return Long.compare(left.getSourceStart(), right.getSourceStart());
        }
    };

    private AudioClipManager(Context context) {
        mContext = context;
        mTimeline = new ClipTrackArranger(100000L, 4, true);
    }

    /**
     * Double-checked lazy singleton. Only the application context is kept, so a caller's Activity
     * is not retained, and the context passed on later calls is ignored.
     */
    public static AudioClipManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AudioClipManager.class) {
                if (sInstance == null) {
                    sInstance = new AudioClipManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Registers the listener, then rebuilds the arranger's tracks from a snapshot so the arranger
     * call runs without holding this lock.
     */
    public void updateAll(ClipChangeListener listener) {
        mTimeline.addListener(listener);
        mTimeline.clearTracks();
        List<MediaClip> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(mItems);
        }
        mTimeline.addAll(snapshot);
    }

    /**
     * Index must be in range, because getItemAt returns null otherwise. The asset is copied into
     * the stored item unless both are the same object, and the item is then refreshed.
     */
    public void replaceAt(AudioClipInfo asset, int index) {
        if (asset == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }

        MediaClip item = getItemAt(index);
        if (asset != item) {
            item.copyFrom(asset);
        }
        mTimeline.refreshItem(item);
    }

    /**
     * Flips noise reduction: an open state becomes NoiseReduceInfo.close() and a closed one
     * becomes defaultInfo(). Returns the new state, so true means it was just turned on. A null
     * item returns false and nothing changes.
     */
    public boolean toggleNoise(MediaClip item) {
        if (item == null) {
            return false;
        }

        boolean noiseEnabled = item.getClip().getNoiseReduceInfo().isOpen();
        item.getClip().setNoiseReduceInfo(noiseEnabled ? NoiseReduceInfo.close() : NoiseReduceInfo.defaultInfo());

        mTimeline.refreshItem(item);
        return !noiseEnabled;
    }

    /**
     * Matches by identity (==), not equals, and with duplicates the last match wins. If the item
     * is absent, the old selection stays, but the arranger is still notified.
     */
    public void selectItem(MediaClip item) {
        synchronized (this) {
            for (int i = 0; i < mItems.size(); i++) {
                MediaClip SelectItem = mItems.get(i);
                if (SelectItem == item) {
                    mSelectedIndex = i;
                }
            }
        }
        mTimeline.notifyItemUpdated(item);
    }

    /**
     * Stores the index without a range check. An out-of-range value is kept, no notification is
     * sent, and getSelectedItem then returns null.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        MediaClip item = getItemAt(index);
        if (item != null) {
            mTimeline.notifyItemUpdated(item);
        }
    }

    /**
     * Items not in the list are ignored. Passing refresh false skips the arranger update so
     * callers can refresh later.
     */
    public void setItemSpeed(MediaClip item, float speed, boolean refresh) {
        int index = indexOf(item);
        if (item == null || index < 0) {
            return;
        }
        item.setSpeed(speed);
        item.applySpeed();
        if (refresh) {
            mTimeline.refreshItem(item);
        }
    }

    /**
     * Appends at the end and renumbers pip indices before the arranger sees the item. A null item
     * is logged and ignored.
     */
    public void addItem(MediaClip item) {
        if (item == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        synchronized (this) {
            mItems.add(item);
        }
        updateIndices();
        mTimeline.add(item);
    }

    public void addAction(ClipChangeListener listener) {
        mTimeline.addListener(listener);
    }

    /**
     * Moves the item to the end of the list, which is the highest pip index, and selects it. If
     * the item was not in the list, it is simply appended.
     */
    public void moveItemToTop(MediaClip item) {
        if (item == null) {
            return;
        }

        synchronized (this) {
            mItems.remove(item);
            mItems.add(item);
            mSelectedIndex = mItems.indexOf(item);
        }
        updateIndices();
    }

    public void clearSelection() {
        mSelectedIndex = -1;
        // Null tells listeners that no item is selected.
        mTimeline.notifyItemUpdated(null);
    }

    /**
     * Replaces the whole list with fresh MediaClip copies of holder.effects and passes col to each
     * arranger addItem. A null holder leaves all state untouched. Both branches log, and the
     * non-null branch includes the resulting count.
     */
    public void restoreItems(EffectHolder holder, boolean col) {
        String tag;
        String msg;
        if (holder == null) {
            msg = StringDecoder.decode("", "");
            tag = TAG;
        } else {
            synchronized (this) {
                mItems.clear();
                mSelectedIndex = -1;
            }
            mTimeline.clearTracks();
            List<AudioClipInfo> effects = holder.effects;
            if (effects != null) {
                for (AudioClipInfo info : effects) {
                    MediaClip item = new MediaClip(mContext, info);
                    synchronized (this) {
                        mItems.add(item);
                    }
                    mTimeline.addItem(item, col);
                }
            }
            updateIndices();
            tag = TAG;
            msg = StringDecoder.decode("", "") + mItems.size();
        }
        AppLog.error(tag, msg);
    }

    public void removeItemAt(int index) {
        MediaClip item;
        synchronized (this) {
            // An out-of-range index is logged with the index and the size, and nothing is removed.
            if (index < 0 || index >= mItems.size()) {
                AppLog.error(TAG, StringDecoder.decode("", "")
                        + index + StringDecoder.decode("", "") + mItems.size());
                return;
            }

            // Selection is cleared because removing an item shifts the positions after it.
            mSelectedIndex = -1;
            item = mItems.remove(index);
        }

        updateIndices();
        mTimeline.remove(item);
    }

    /**
     * Selection is cleared only when the item was actually in the list, but renumbering and the
     * arranger remove run either way.
     */
    public void removeItem(MediaClip item) {
        if (item == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }

        synchronized (this) {
            if (mItems.remove(item)) {
                mSelectedIndex = -1;
            }
        }
        updateIndices();
        mTimeline.remove(item);
    }

    public MediaClip getItemAt(int index) {
        synchronized (this) {
            // Null for any index outside [0, size).
            return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
        }

    }

    // One clip per layer: the one covering the timestamp or starting within the next 100000.
    public List<MediaClip> getItemsAt(long timestamp) {
        // Keyed by layer index, so the first qualifying clip in list order wins for each layer,
        // and the containsKey check skips later clips on that layer.
        Map<Integer, MediaClip> group = new ArrayMap<>();
        synchronized (this) {
            for (MediaClip clip : mItems) {
                Integer trackIndex;

                if (clip == null || group.containsKey(clip.getLayerIndex())) {
                    continue;
                }
                if (clip.getSourceStart() <= timestamp && timestamp <= clip.getSourceEnd()) {
                    trackIndex = clip.getLayerIndex();
                } else if (clip.getSourceStart() > timestamp && clip.getSourceStart() - timestamp < 100000L) {
                    trackIndex = clip.getLayerIndex();
                } else {
                    continue;
                }
                group.put(trackIndex, clip);
            }
        }
        return new ArrayList<>(group.values());
    }

    /**
     * Any item whose clone throws is left out silently, so the result can be shorter than the
     * list.
     */
    public List<AudioClipInfo> cloneAll() {
        List<AudioClipInfo> result = new ArrayList<>();
        synchronized (this) {
            for (MediaClip item : mItems) {
                try {
                    result.add((AudioClipInfo) item.clone());
                } catch (Throwable e) {
                }
            }
        }
        return result;
    }


    /**
     * Shallow copy: a new list holding the same MediaClip objects.
     */
    public List<MediaClip> getItemsCopy() {
        synchronized (this) {
            return new ArrayList<>(mItems);
        }
    }

    /**
     * Returns the live arranger, not a copy.
     */
    public TrackManager getHistory() {
        return mTimeline;
    }

    public int indexOf(MediaClip item) {
        synchronized (this) {
            return mItems.indexOf(item);
        }
    }

    /**
     * Wraps each item's clip in a new VideoClip; as in cloneAll, items that throw are dropped.
     */
    public List<VideoClip> getItemInfos() {
        List<VideoClip> result = new ArrayList<>();
        synchronized (this) {
            for (AudioClipInfo audioClipInfo : mItems) {
                try {
                    result.add(new VideoClip(audioClipInfo.getClip()));
                } catch (Throwable e) {
                }
            }
        }
        return result;
    }

    public MediaClip getSelectedItem() {
        synchronized (this) {
            // The -1 test is already covered by >= 0; together the checks return null when nothing
            // is selected or the index is stale.
            if (mSelectedIndex != -1 && mSelectedIndex >= 0 && mSelectedIndex < mItems.size()) {
                return mItems.get(mSelectedIndex);
            }
        }
        return null;
    }

    /**
     * Raw stored value, which can be out of range after setSelectedIndex.
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public int getItemCount() {
        synchronized (this) {
            return mItems.size();
        }
    }

    public boolean isNoiseOn(MediaClip item) {
        if (item == null) {
            return false;
        }
        return item.getClip().getNoiseReduceInfo().isOpen();
    }

    /**
     * Releases each item's renderer before the list is cleared, then clears the arranger.
     */
    public void clearAll() {
        mSelectedIndex = -1;
        synchronized (this) {
            for (MediaClip item : mItems) {
                item.releaseRenderer();
            }
            mItems.clear();
        }
        mTimeline.clearAll();
        AppLog.error(TAG, StringDecoder.decode("", ""));
    }

    public void removeAction(ClipChangeListener listener) {
        mTimeline.removeListener(listener);
    }

    /**
     * Applies the VideoClip changes to the item at index and refreshes it. Returns null with no
     * change if either the clip or the item is missing.
     */
    public MediaClip replaceItemInfo(VideoClip mediaClipInfo, int index) {
        MediaClip item = getItemAt(index);
        if (mediaClipInfo == null || item == null) {
            return null;
        }
        item.applyClipUpdate(mediaClipInfo);
        mTimeline.refreshItem(item);
        return item;
    }

    /**
     * Reorders with mComparator, then renumbers so pip indices follow the new order.
     */
    public void sort() {
        synchronized (this) {
            Collections.sort(mItems, mComparator);
        }
        updateIndices();
    }

    /**
     * Sets each item's pip index to its list position, e.g. after position 1 of three is removed,
     * the item formerly at 2 gets 1.
     */
    public void updateIndices() {
        for (int i = 0; i < mItems.size(); i++) {
            MediaClip item = mItems.get(i);
            item.setPipIndex(i);
        }
    }

    /**
     * Caps each timeline end at max, using the source end when that is smaller, e.g. max 5000 with
     * source end 8000 gives 5000.
     */
    public void clampDuration(long max) {
        synchronized (this) {
            for (MediaClip item : mItems) {
                item.setTimelineEnd(Math.min(max, item.getSourceEnd()));
            }
        }
    }

    /**
     * Same guard and refresh rule as setItemSpeed, applied to curve speed nodes.
     */
    public void setItemEffects(MediaClip item, List<CurveSpeedNode> effects, boolean refresh) {
        int index = indexOf(item);
        if (item == null || index < 0) {
            return;
        }
        item.setClipEffects(effects);
        if (refresh) {
            mTimeline.refreshItem(item);
        }
    }

    public void setSnapshotListener(TimelineSource listener) {
        mTimeline.setSource(listener);
    }
}

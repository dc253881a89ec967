/*
 * Holds the process-wide ordered list of pip items and mirrors it into a TrackManager that lays
 * them out on pip tracks. The list is guarded by the instance lock. restoreFromSavedState
 * rebuilds, and release empties, both the list and the tracks, while updateClipIndexes makes each
 * item's pip index equal its list position. Readers can get copies, clones or the underlying video
 * clips, each taken under the lock.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.clip.ClipChangeListener;
import app.settings.MediaTrack;
import app.util.AppLog;
import com.jalralin.graphicproc.utils.TimelineSource;
import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of picture-in-picture items, laid out on the pip tracks of the timeline.
 */
public class PipClipManager {
    private static final String TAG = StringDecoder.decode("", "");
    private static volatile PipClipManager sInstance = null;
    private final List<PipItem> mItems = new ArrayList<>();
    private final TrackManager<PipItem> mTimeline;

    private PipClipManager(Context context) {
        mTimeline = new TrackManager<>(100000L, 4, true);
    }

    /**
     * Lazy creation with a double check; sInstance is volatile, so other threads see the manager
     * fully built.
     */
    public static PipClipManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PipClipManager.class) {
                if (sInstance == null) {
                    // Keeps only the application context, and the constructor does not store even
                    // that.
                    sInstance = new PipClipManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public void setRenderDataProvider(TimelineSource source) {
        mTimeline.setSource(source);
    }

    public void restoreFromSavedState(MediaTrack track, boolean notify) {
        synchronized (this) {
            // List changes happen under the lock, but the TrackManager calls run outside it, one
            // item at a time.
            mItems.clear();
        }
        mTimeline.clearTracks();
        // A null track or null item list leaves both the list and the tracks empty.
        if (track != null && track.items != null) {
            for (PipItem item : track.items) {
                synchronized (this) {
                    mItems.add(item);
                }
                mTimeline.addItem(item, notify);
            }
        }
        // Renumbers only after every item is added, so each pip index ends equal to the item's
        // position.
        updateClipIndexes();
        AppLog.error(TAG, StringDecoder.decode("", "") + mItems.size());
    }

    public void updateAll(ClipChangeListener listener) {
        // The listener stays registered with the TrackManager until removeAction is called with
        // it.
        mTimeline.addListener(listener);
        mTimeline.clearTracks();
        mTimeline.addAll(getItemsCopy());
    }

    public void removeAction(ClipChangeListener listener) {
        mTimeline.removeListener(listener);
    }

    public TrackManager getHistory() {
        return mTimeline;
    }

    public void updateClipIndexes() {
        synchronized (this) {
            for (int i = 0; i < mItems.size(); i++) {
                mItems.get(i).setPipIndex(i);
            }
        }
    }

    public PipItem getItemAt(int index) {
        synchronized (this) {
            // An out-of-range index gives null instead of throwing.
            if (index < 0 || index >= mItems.size()) {
                return null;
            }
            return mItems.get(index);
        }
    }

    public int getClipCount() {
        synchronized (this) {
            return mItems.size();
        }
    }

    public List<PipItem> getClips() {
        // Returns the held list itself, read without the lock, whereas getItemsCopy returns a copy
        // taken under it.
        return mItems;
    }

    public List<PipItem> getItemsCopy() {
        synchronized (this) {
            return new ArrayList<>(mItems);
        }
    }

    /**
     * Copies of the pip items for a history step; an item whose clone fails is left out.
     */
    public List<PipItem> snapshotClips() {
        List<PipItem> copies = new ArrayList<>();
        synchronized (this) {
            for (PipItem item : mItems) {
                try {
                    copies.add((PipItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    // A failed clone is only printed, so the result can have fewer items than
                    // getClipCount.
                    e.printStackTrace();
                }
            }
        }
        return copies;
    }

    /**
     * The video clips under the pip items, in item order.
     */
    public List<VideoClip> getClipProperties() {
        List<VideoClip> clips = new ArrayList<>();
        synchronized (this) {
            for (PipItem item : mItems) {
                clips.add(item.getClip());
            }
        }
        return clips;
    }

    public void release() {
        List<PipItem> items;
        synchronized (this) {
            // Items are taken out under the lock and their renderers released outside it, so
            // release work does not hold the lock.
            items = new ArrayList<>(mItems);
            mItems.clear();
        }
        for (PipItem item : items) {
            item.releaseRenderer();
        }
        mTimeline.clearTracks();
    }
}

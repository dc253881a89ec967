/*
 * Makes the items of a track follow the clips of MediaClipManager across an edit. History.begin
 * records each clip's start and end. A commit method then passes that snapshot to each frame that
 * every ClipFilter accepts, and follow moves or collects its items. Removed items wait per frame
 * in pending until flush hands them to each matching TrackItemFilter. begin must run before the
 * edit and a commit after it, because commit does nothing on an empty snapshot. The static
 * TrackAdapter.Batch and TrackAdapter.Guard also control this History.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphics.entity.TimelineItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the items of one track following the clips of MediaClipManager. History takes the clip
 * bounds before an edit; after it, each follow frame moves its items by the shift of the clip they
 * start in and removes the items whose clip was removed.
 */
public abstract class BaseFollowFrame {
    protected final Context context;
    protected final MediaClipManager clipManager;
    protected final ClipBoundaryPolicy policy;

    BaseFollowFrame(Context context, MediaClipManager clipManager, ClipBoundaryPolicy policy) {
        this.context = context;
        this.clipManager = clipManager;
        this.policy = policy;
    }

    abstract List<? extends TimelineItem> getDataSource();

    abstract String tag();

    abstract long minDuration();

    abstract void removeDataSource(TimelineItem out);

    abstract void removeDataSource(List<? extends TimelineItem> removeList);

    /**
     * Moves each item by the shift of the clip it started in; gives back the items whose clip is
     * gone.
     */
    List<TimelineItem> follow(Map<EditableClip, long[]> before) {
        List<TimelineItem> removed = new ArrayList<>();
        // Iterates a copy because removeDataSource changes the source after the loop; each item
        // still has its start from before the edit.
        for (TimelineItem item : new ArrayList<>(getDataSource())) {
            long start = item.getStartTime();
            for (Map.Entry<EditableClip, long[]> entry : before.entrySet()) {
                long[] bounds = entry.getValue();
                // The range is half-open, so an item starting exactly at a clip's old end belongs
                // to the next clip. For example, bounds [0, 5000000) skip a start of 5000000.
                if (start < bounds[0] || start >= bounds[1]) {
                    continue;
                }
                // The clip object itself is the key, so a clip that is still present is found at
                // its new index even after a move; a negative index means it was removed.
                int index = clipManager.indexOfClip(entry.getKey());
                if (index < 0) {
                    removed.add(item);
                } else {
                    long clipStart = clipManager.getStartTime(index);
                    long clipEnd = clipStart + clipManager.getClipDuration(index);
                    // Keeps the item's offset into its clip, clamped to [clipStart, clipEnd -
                    // minDuration()]. For example, old bounds [2000000, 6000000) and start
                    // 3000000, with the clip now at 5000000, length 500000 and minDuration 33333,
                    // give 6000000 clamped to 5466667.
                    long moved = Math.max(clipStart, Math.min(clipStart + (start - bounds[0]), clipEnd - minDuration()));
                    // Only the start is clamped and the duration is kept, so an item can end past
                    // its clip.
                    item.setRange(moved, moved + item.getDuration());
                }
                // Only the first clip whose old range holds the start is used; an item in no range
                // is left where it is.
                break;
            }
        }
        // The list is returned even when empty so that commit can store it for the listeners.
        if (!removed.isEmpty()) {
            removeDataSource(removed);
        }
        return removed;
    }

    public static class History {
        /**
         * Set by the latest create; flushCurrent, called from TrackAdapter.Guard.end, flushes it.
         */
        private static History current;

        private final MediaClipManager manager;
        private final List<BaseFollowFrame> frames = new ArrayList<>();
        private final List<TrackItemFilter> listeners = new ArrayList<>();
        private final List<ClipFilter> filters = new ArrayList<>();
        /**
         * Maps each clip to {start, end} before the edit, in clip index order, so follow tests
         * clips in that order.
         */
        private final Map<EditableClip, long[]> snapshot = new LinkedHashMap<>();
        /**
         * Holds the removed items per frame, gathered over commits until flush; a frame's list
         * keeps growing while Guard is held.
         */
        private final Map<BaseFollowFrame, List<TimelineItem>> pending = new LinkedHashMap<>();

        private History(MediaClipManager manager) {
            this.manager = manager;
        }

        public static History create(Context context, MediaClipManager manager) {
            History history = new History(manager);
            // Frames are followed in the order they are added here.
            history.frames.add(new EffectFollowFrame(context, manager, new ItemClipTimeProvider()));
            history.frames.add(new ItemFollowFrame(context, manager, new ItemClipTimeProvider()));
            current = history;
            return history;
        }

        public void addListener(TrackItemFilter listener) {
            // Null and duplicate listeners are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(TrackItemFilter listener) {
            listeners.remove(listener);
        }

        public void addFilter(ClipFilter filter) {
            // Unlike listeners, the same filter can be added twice and is then asked twice.
            if (filter != null) {
                filters.add(filter);
            }
        }

        /**
         * Takes the bounds of every clip before an edit.
         */
        public void begin() {
            // Inside a batch only the call marked first takes the bounds, so later calls can't
            // overwrite them with positions from partway through the batch.
            if (TrackAdapter.Batch.skipsBegin()) {
                return;
            }
            synchronized (snapshot) {
                snapshot.clear();
                for (int i = 0; i < manager.getClipCount(); i++) {
                    long start = manager.getStartTime(i);
                    snapshot.put(manager.getClipAt(i), new long[]{start, start + manager.getClipDuration(i)});
                }
            }
        }

        /**
         * Every commit entry point runs the same commit() on the stored snapshot.
         */
        public void commitAdd() {
            commit();
        }

        public void commitUpdate(EditableClip clip) {
            commit();
        }

        public void commitReplace(EditableClip clip) {
            commit();
        }

        public void commitRemove(EditableClip clip) {
            commit();
        }

        public void commitMove(EditableClip fromClip, EditableClip toClip, int from, int to) {
            commit();
        }

        private void commit() {
            // Inside a batch only the call marked last moves items, so the shift covers the whole
            // run of edits.
            if (TrackAdapter.Batch.skipsCommit()) {
                return;
            }
            Map<EditableClip, long[]> before;
            synchronized (snapshot) {
                // The snapshot is empty when begin was not called, was skipped, found no clips, or
                // was already used by an earlier commit; nothing moves in that case.
                if (snapshot.isEmpty()) {
                    return;
                }
                // Copies and clears under the lock, so a second commit without a new begin finds
                // nothing and does not apply the shift twice.
                before = new LinkedHashMap<>(snapshot);
                snapshot.clear();
            }
            for (BaseFollowFrame frame : frames) {
                // With no filters, every frame is followed.
                if (!accepts(frame)) {
                    continue;
                }
                List<TimelineItem> removed = frame.follow(before);
                synchronized (pending) {
                    List<TimelineItem> items = pending.get(frame);
                    if (items == null) {
                        // The first list for a frame is stored as it is, and later lists are
                        // appended to it.
                        pending.put(frame, removed);
                    } else {
                        items.addAll(removed);
                    }
                }
            }
            // While Guard is held, removed items stay in pending until Guard.end flushes them.
            if (!TrackAdapter.Guard.isHeld()) {
                flush();
            }
        }

        private boolean accepts(BaseFollowFrame frame) {
            for (ClipFilter filter : filters) {
                if (!filter.matchesItem(frame)) {
                    return false;
                }
            }
            return true;
        }

        void flush() {
            Map<BaseFollowFrame, List<TimelineItem>> changes;
            synchronized (pending) {
                // Pending is taken and cleared under the lock and the listeners are copied, so a
                // listener may add or remove listeners during delivery.
                changes = new LinkedHashMap<>(pending);
                pending.clear();
            }
            for (Map.Entry<BaseFollowFrame, List<TimelineItem>> entry : changes.entrySet()) {
                for (TrackItemFilter listener : new ArrayList<>(listeners)) {
                    // A frame's removed list, even an empty one, goes to each listener that
                    // matches that frame.
                    if (listener.matches(entry.getKey())) {
                        listener.collectItems(entry.getValue());
                    }
                }
            }
        }

        static void flushCurrent() {
            if (current != null) {
                current.flush();
            }
        }
    }
}

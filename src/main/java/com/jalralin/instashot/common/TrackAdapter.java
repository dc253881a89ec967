/*
 * Moves the items of dependent tracks when the main clips of TimelineManager change. History.begin
 * stores each clip's start and end, and a record method then runs commit, which gives that
 * snapshot to each adapter the ItemFilter accepts. follow moves or collects items, and the removed
 * lists wait in pending until flush passes them to matching EntityHandlers. Guard counts nested
 * holds that delay flush, and Batch marks the first and last call in a run of edits; both are
 * static and also control BaseFollowFrame.History. Calls must run in the order begin, edit,
 * record.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphics.entity.ClipItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the items of one track following the main clips. History takes the clip bounds before an
 * edit of TimelineManager; after it, each adapter moves its items by the shift of the clip they
 * start in and removes the items whose clip was removed.
 */
public abstract class TrackAdapter {
    protected final Context context;
    protected final TimelineManager timelineManager;
    protected final ClipBoundaryPolicy policy;

    TrackAdapter(Context context, TimelineManager timelineManager, ClipBoundaryPolicy policy) {
        this.context = context;
        this.timelineManager = timelineManager;
        this.policy = policy;
    }

    abstract long minDuration();

    abstract List<? extends ClipItem> getDataSource();

    abstract void removeDataSource(ClipItem src);

    abstract void removeDataSource(List<? extends ClipItem> src);

    abstract String tag();

    /**
     * Moves each item by the shift of the clip it started in; gives back the items whose clip is
     * gone.
     */
    List<ClipItem> follow(Map<VideoClipItem, long[]> before) {
        List<ClipItem> removed = new ArrayList<>();
        // Iterates a copy because removeDataSource changes the source after the loop.
        for (ClipItem item : new ArrayList<>(getDataSource())) {
            long start = item.getTimelineStart();
            for (Map.Entry<VideoClipItem, long[]> entry : before.entrySet()) {
                long[] bounds = entry.getValue();
                // The range is half-open, so a start equal to a clip's old end belongs to the next
                // clip.
                if (start < bounds[0] || start >= bounds[1]) {
                    continue;
                }
                // Looks up the clip object, so a moved clip is found at its new index; a removed
                // clip gives a negative index.
                int index = timelineManager.indexOf(entry.getKey());
                if (index < 0) {
                    removed.add(item);
                } else {
                    long clipStart = timelineManager.getStartTime(index);
                    long clipEnd = clipStart + timelineManager.getClipLength(index);
                    // Keeps the offset into the clip; for example, old bounds [1000000, 4000000)
                    // and start 2500000, with the clip now at 6000000, give 7500000.
                    long moved = clipStart + (start - bounds[0]);
                    // Clamped into [clipStart, clipEnd - minDuration()]; if the clip is now
                    // shorter than minDuration, the max makes clipStart win.
                    item.setTimelineStart(Math.max(clipStart, Math.min(moved, clipEnd - minDuration())));
                }
                // Only the first matching clip counts; an item outside every old range stays where
                // it is.
                break;
            }
        }
        if (!removed.isEmpty()) {
            removeDataSource(removed);
        }
        return removed;
    }

    /**
     * Nesting lock: while held, History keeps its notifications and hands them on when the last
     * holder ends.
     */
    public static class Guard {
        /**
         * Number of holds not yet ended, read by both History classes through isHeld.
         */
        private static int depth;

        public static synchronized void begin() {
            depth++;
        }

        public static void end() {
            synchronized (Guard.class) {
                // Extra end calls cannot push depth below zero.
                if (depth > 0) {
                    depth--;
                }
                // Only the call that brings the count to zero flushes.
                if (depth > 0) {
                    return;
                }
            }
            // Flushes outside the Guard lock: TrackAdapter's History first, then
            // BaseFollowFrame's.
            if (History.current != null) {
                History.current.flush();
            }
            BaseFollowFrame.History.flushCurrent();
        }

        /**
         * Clears every hold without flushing, so pending items wait for the next flush.
         */
        public static synchronized void reset() {
            depth = 0;
        }

        static synchronized boolean isHeld() {
            return depth > 0;
        }
    }

    /**
     * Marks a run of clip edits as one: only the first takes the clip bounds and only the last
     * moves the items.
     */
    public static class Batch {
        /**
         * Until setFirst or setLast is called, active is false and nothing is skipped; afterwards
         * both checks apply until reset.
         */
        private static boolean active;
        private static boolean first;
        private static boolean last;

        /**
         * Marking only the first call leaves last false, so every commit is skipped until
         * setLast(true) or reset.
         */
        public static synchronized void setFirst(boolean isFirst) {
            active = true;
            first = isFirst;
        }

        public static synchronized void setLast(boolean isLast) {
            active = true;
            last = isLast;
        }

        public static synchronized void reset() {
            active = false;
            first = false;
            last = false;
        }

        static synchronized boolean skipsBegin() {
            // For example, after setFirst(false) later begins are skipped, so the snapshot from
            // the first call is kept.
            return active && !first;
        }

        static synchronized boolean skipsCommit() {
            return active && !last;
        }
    }

    public static class History {
        /**
         * The latest History created, flushed by Guard.end.
         */
        private static History current;

        private final TimelineManager manager;
        private final List<TrackAdapter> adapters = new ArrayList<>();
        private final List<EntityHandler> handlers = new ArrayList<>();
        /**
         * Maps each clip to {start, end} before the edit, in clip index order.
         */
        private final Map<VideoClipItem, long[]> snapshot = new LinkedHashMap<>();
        private final Map<TrackAdapter, List<ClipItem>> pending = new LinkedHashMap<>();
        /**
         * A null filter lets every adapter follow.
         */
        private ItemFilter filter;

        private History(TimelineManager manager) {
            this.manager = manager;
        }

        public static History create(Context context, TimelineManager manager) {
            History history = new History(manager);
            // Adapters are followed in the order they are added here.
            history.adapters.add(new ClipTrackAdapter(context, manager, new ItemClipTimeProvider()));
            history.adapters.add(new AudioFollowFrame(context, manager, new ItemClipTimeProvider()));
            current = history;
            return history;
        }

        public void setFilter(ItemFilter filter) {
            this.filter = filter;
        }

        public void addHandler(EntityHandler handler) {
            // Null and duplicate handlers are ignored.
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
        }

        public void removeHandler(EntityHandler handler) {
            handlers.remove(handler);
        }

        /**
         * Takes the bounds of every clip before an edit.
         */
        public void begin() {
            // Within a batch, only the first edit takes the bounds.
            if (Batch.skipsBegin()) {
                return;
            }
            synchronized (snapshot) {
                snapshot.clear();
                for (int i = 0; i < manager.getClipCount(); i++) {
                    long start = manager.getStartTime(i);
                    snapshot.put(manager.getClip(i), new long[]{start, start + manager.getClipLength(i)});
                }
            }
        }

        public void recordInsert() {
            commit();
        }

        public void recordUpdate(VideoClipItem clip) {
            commit();
        }

        public void recordReplace(VideoClipItem clip) {
            commit();
        }

        public void recordRemove(VideoClipItem clip) {
            commit();
        }

        public void recordMove(VideoClipItem fromClip, VideoClipItem toClip, int fromPosition, int toPosition) {
            commit();
        }

        private void commit() {
            if (Batch.skipsCommit()) {
                return;
            }
            Map<VideoClipItem, long[]> before;
            synchronized (snapshot) {
                // The snapshot is empty if begin was not called, was skipped, found no clips, or
                // was already used by an earlier commit; nothing then moves or flushes.
                if (snapshot.isEmpty()) {
                    return;
                }
                // Copies and clears under the lock, so a second record without a new begin does
                // not apply the shift again.
                before = new LinkedHashMap<>(snapshot);
                snapshot.clear();
            }
            for (TrackAdapter adapter : adapters) {
                if (filter != null && !filter.matches(adapter)) {
                    continue;
                }
                List<ClipItem> removed = adapter.follow(before);
                synchronized (pending) {
                    List<ClipItem> items = pending.get(adapter);
                    if (items == null) {
                        // Empty removed lists are stored too, so matching handlers are still
                        // called, with an empty list.
                        pending.put(adapter, removed);
                    } else {
                        items.addAll(removed);
                    }
                }
            }
            // While Guard is held, removed items build up in pending until Guard.end.
            if (!Guard.isHeld()) {
                flush();
            }
        }

        void flush() {
            Map<TrackAdapter, List<ClipItem>> changes;
            synchronized (pending) {
                // Pending is taken and cleared under the lock and the handlers are copied, so
                // handlers may register or unregister during delivery.
                changes = new LinkedHashMap<>(pending);
                pending.clear();
            }
            for (Map.Entry<TrackAdapter, List<ClipItem>> entry : changes.entrySet()) {
                for (EntityHandler handler : new ArrayList<>(handlers)) {
                    // Each handler decides, per adapter, whether it takes that adapter's removed
                    // items.
                    if (handler.matches(entry.getKey())) {
                        handler.handle(entry.getValue());
                    }
                }
            }
        }
    }
}

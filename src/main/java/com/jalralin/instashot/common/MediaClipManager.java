/*
 * Keeps one process-wide ordered list of EditableClip objects and the timeline arithmetic built on
 * it. The transition between two adjacent clips is stored as the earlier clip's overlap info and
 * is clamped to the smaller maximum overlap of the pair whenever clips are added, removed, moved,
 * trimmed or re-timed. Each mutator follows the same order: history.begin, change the list or
 * clip, clamp neighbouring overlaps, recalculate, updateTransitionIndexes, commit to history, then
 * notify listeners. Two time models exist: the trimmed one subtracts each earlier clip's full
 * overlap, while getClipDuration and the untrimmed helpers split every overlap in half between its
 * two clips.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.settings.AppPreferences;
import app.settings.ClipInfo;
import app.util.Logger;
import app.util.FileUtils2;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.videoengine.TimeInfo;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MediaClipManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile MediaClipManager instance;

    public String tag;
    private long totalDuration = 0L;
    private Context context;
    /**
     * -1 means unset; the first inserted clip sets it from its width and height, and clear resets
     * it to -1.
     */
    private float pixelRatio = -1F;
    /**
     * A synchronized list; compound loops below lock on the list itself so iteration does not race
     * with edits.
     */
    private final List<EditableClip> clipList = Collections.synchronizedList(new LinkedList<>());
    private float volume;
    private final ClipListenerDispatcher clipNotifier = new ClipListenerDispatcher();
    private final BaseFollowFrame.History history;

    private MediaClipManager(Context context) {
        this.context = context;
        this.volume = AppPreferences.getVideoRatio(context);
        history = BaseFollowFrame.History.create(context, this);
        ClipPathFetcher.prepareInBackground(context);
    }

    /**
     * Stores the application context, so the singleton does not keep the caller's context alive.
     */
    public static MediaClipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaClipManager.class) {
                if (instance == null) {
                    instance = new MediaClipManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Runs before the clip is inserted, so index still refers to the old list: current is the clip
     * about to be pushed to index+1 and previous will sit just before the new clip. Example:
     * previous overlap 1000 with max overlaps 800 and 500 is cut to 500.
     */
    private void fixOverlap(int index, EditableClip clip) {
        if (clip == null) {
            return;
        }
        VideoClip current = getClipAt(index);
        VideoClip previous = getClipAt(index - 1);

        if (previous != null) {
            TimeInfo overlap = previous.getOverlapInfo();
            long maxOverlap = Math.min(previous.getMaxOverlap(), clip.getMaxOverlap());

            if (maxOverlap <= 0) {
                overlap.reset();
            } else if (overlap.getValidDurationUs() > maxOverlap) {
                overlap.setDurationUs(maxOverlap);
            }
        }

        if (current != null) {
            TimeInfo overlap = clip.getOverlapInfo();
            long maxOverlap = Math.min(current.getMaxOverlap(), clip.getMaxOverlap());

            if (maxOverlap <= 0) {
                overlap.reset();
            } else if (overlap.getValidDurationUs() > maxOverlap) {
                overlap.setDurationUs(maxOverlap);
            }
        }
    }

    /**
     * Called while the clip is still in the list; prev's overlap will afterwards join prev to
     * next, so it is clamped against next, and if the removed clip was last, prev becomes last and
     * loses its overlap.
     */
    private void adjustNeighborsBeforeRemove(int index) {
        EditableClip prev = getClipAt(index - 1);
        EditableClip current = getClipAt(index);
        EditableClip next = getClipAt(index + 1);
        if (current == null) {
            return;
        }
        if (prev != null && next != null) {
            clampClipToGap(prev, index - 1, index + 1);
        } else if (next == null && prev != null) {
            prev.getOverlapInfo().reset();
        }
    }

    private void insertClip(int index, EditableClip clip) {
        // Overlaps are fixed before the add because fixOverlap reads positions from the list as it
        // was before insertion.
        fixOverlap(index, clip);
        clipList.add(index, clip);
        if (pixelRatio < 0) {
            // Example: a 1920x1080 first clip sets the ratio to about 1.78; later inserts leave it
            // unchanged.
            pixelRatio = (float) clip.getMediaWidth() / clip.getMediaHeight();
        }
        recalculate();
        updateTransitionIndexes();
    }

    /**
     * Uses positions from before the move and clamps each affected overlap against the clip that
     * will follow it afterwards. Moving forward, target will precede moved, moved will precede
     * targetRight, and movedLeft will join movedRight; moving backward, targetLeft will precede
     * moved and moved will precede target.
     */
    private void adjustForMove(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex < 0) {
            return;
        }
        EditableClip moved = getClipAt(fromIndex);
        EditableClip movedLeft = getClipAt(fromIndex - 1);
        EditableClip movedRight = getClipAt(fromIndex + 1);

        EditableClip target = getClipAt(toIndex);
        EditableClip targetLeft = getClipAt(toIndex - 1);
        EditableClip targetRight = getClipAt(toIndex + 1);

        if (moved == null || target == null) {
            return;
        }
        if (fromIndex < toIndex) {
            clampClipToGap(target, toIndex, fromIndex);
            if (targetRight != null) {
                clampClipToGap(moved, toIndex + 1, fromIndex);
            } else {
                moved.getOverlapInfo().reset();
            }
            if (movedLeft != null) {
                clampClipToGap(movedLeft, fromIndex - 1, fromIndex + 1);
            }
        }

        if (fromIndex > toIndex) {
            if (targetLeft != null && targetLeft != moved) {
                clampClipToGap(targetLeft, toIndex - 1, fromIndex);
            }
            clampClipToGap(moved, toIndex, fromIndex);
            if (movedLeft != null) {
                clampClipToGap(movedLeft, fromIndex - 1, fromIndex + 1);
                // When the moved clip was last, movedLeft becomes the last clip, so its overlap is
                // dropped.
                if (movedRight == null) {
                    movedLeft.getOverlapInfo().reset();
                }
            }
        }
    }

    /**
     * The limit is the smaller maximum overlap of the clips at the two indexes, or 0 when either
     * index is out of range, which resets the overlap.
     */
    private void clampClipToGap(EditableClip clip, int startIndex, int endIndex) {
        if (clip == null) {
            return;
        }
        TimeInfo overlap = clip.getOverlapInfo();
        if (overlap != null) {
            long maxOverlap = getOverlapDuration(startIndex, endIndex);
            if (maxOverlap == 0) {
                overlap.reset();
            } else if (overlap.getValidDurationUs() > maxOverlap) {
                overlap.setDurationUs(maxOverlap);
            }
        }
    }

    /**
     * After a clip's length changes, re-clamps the overlap before it (held by the previous clip)
     * and its own overlap after it.
     */
    private void adjustAroundIndex(int index) {
        EditableClip prev = getClipAt(index - 1);
        EditableClip current = getClipAt(index);

        if (prev != null) {
            clampClipToGap(prev, index - 1, index);
        }
        if (current != null) {
            clampClipToGap(current, index, index + 1);
        }
    }

    /**
     * Sums timeline durations of clips 0..index and subtracts the overlaps of all but the last.
     * Example: clips of 3000 and 2000 with 500 overlap on the first give 3000 - 500 + 2000 = 4500
     * for index 1.
     */
    public long getTrimmedEndTime(int index) {
        if (index < 0 || index >= clipList.size()) {
            return -1L;
        }
        long total = 0L;
        int end = Math.min(index + 1, clipList.size());

        synchronized (clipList) {
            for (int i = 0; i < end; i++) {
                EditableClip clip = clipList.get(i);
                total += clip.getTimelineDuration();
                if (i < end - 1) {
                    total -= clip.getOverlapInfo().getValidDurationUs();
                }
            }
            return total;
        }
    }

    /**
     * Sums the half-overlap durations of clips 0..index. With the same example, clip 0 ends at
     * 2750 and clip 1 at 2750 + 1750 = 4500.
     */
    public long getUntrimmedEndTime(int index) {
        if (index < 0 || index >= clipList.size()) {
            return -1L;
        }
        long end = 0L;

        for (int i = 0; i < Math.min(index + 1, clipList.size()); i++) {
            end += getClipDuration(i);
        }
        return end;
    }

    public BaseFollowFrame.History getHistory() {
        return history;
    }

    /**
     * Counts only clips whose isImage() is true, under the list lock.
     */
    public int countPlayableClips() {
        int count = 0;
        synchronized (clipList) {
            for (EditableClip clip : clipList) {
                if (clip.isImage()) {
                    count++;
                }
            }
            return count;
        }
    }

    public int indexOfClip(EditableClip clip) {
        return clipList.indexOf(clip);
    }

    /**
     * Allowed overlap between two clips: the smaller of their maximum overlaps, or 0 if either
     * index is out of range.
     */
    public long getOverlapDuration(int index1, int index2) {
        VideoClip clip1 = getClipAt(index1);
        VideoClip clip2 = getClipAt(index2);

        if (clip1 != null && clip2 != null) {
            return Math.min(clip1.getMaxOverlap(), clip2.getMaxOverlap());
        }
        return 0L;
    }

    /**
     * Builds a new list of base clips under the lock, so later edits to this list are not
     * reflected in it.
     */
    public List<VideoClip> getMediaInfoList() {
        List<VideoClip> log = new ArrayList<>();

        synchronized (clipList) {
            for (EditableClip clip : clipList) {
                log.add(clip.toBaseClip());
            }
            return log;
        }
    }

    public float getPixelRatio() {
        return pixelRatio;
    }

    /**
     * With clips present the result is 7 if any clip reports orientation 7, else 1; an empty list
     * falls back to the stored preference.
     */
    public int getDisplayMode() {
        if (clipList.size() > 0) {
            synchronized (clipList) {
                for (EditableClip clip : clipList) {
                    if (clip.getOrientation() == 7) {
                        return 7;
                    }
                }
                return 1;
            }
        }
        return AppPreferences.getVideoPositionMode(context);
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * Untrimmed end plus half the clip's own overlap; with clip 0 ending at 2750 and a 500 overlap
     * this gives 3000.
     */
    public long getLeftEdge(int index) {
        VideoClip clip = getClipAt(index);

        if (clip == null) {
            return 0L;
        }

        TimeInfo overlap = clip.getOverlapInfo();
        long start = getUntrimmedEndTime(index);
        if (overlap.isValid()) {
            return start + (overlap.getValidDurationUs() / 2);
        } else {
            return start;
        }
    }

    /**
     * Untrimmed end minus half the overlap, 2500 in the same example; updateTransitionIndexes uses
     * this as the transition item's start.
     */
    public long getRightEdge(int index) {
        VideoClip clip = getClipAt(index);
        if (clip == null) {
            return 0L;
        }

        TimeInfo overlap = clip.getOverlapInfo();
        long start = getUntrimmedEndTime(index);
        if (overlap.isValid()) {
            return start - (overlap.getValidDurationUs() / 2);
        } else {
            return start;
        }
    }

    /**
     * The always-render-logo preference forces true; otherwise any clip with a layer index other
     * than -1 and an orientation other than 7 counts.
     */
    public boolean hasAnyClip() {
        if (AppPreferences.isAlwaysRenderLogo(context)) {
            return true;
        }
        synchronized (clipList) {
            for (EditableClip clip : clipList) {
                if (clip.getLayerIndex() != -1
                        && clip.getOrientation() != 7) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Tests the allowed overlap between this clip and the next against VideoClip.MIN_FADE_TIME.
     */
    public boolean hasLongOverlap(int index) {
        long duration = getOverlapDuration(index, index + 1);
        return duration >= VideoClip.MIN_FADE_TIME;
    }

    /**
     * Removes clips whose media info is null or whose media file no longer exists, notifying
     * listeners during iteration while the list lock is held. Clips with a missing layer file only
     * lose that path and stay. Returns true when no clip remains.
     */
    public boolean removeMissingVideoClips() {
        Logger.error("MediaClipManager", "isMissingAllRequiredVideos");

        synchronized (clipList) {
            for (Iterator<EditableClip> it = clipList.iterator(); it.hasNext(); ) {
                EditableClip clip = it.next();
                if (clip == null) {
                    continue;
                }
                if (clip.isLayerFile() && !FileUtils2.fileExists(clip.getPath())) {
                    clip.setPath(null);
                }
                if (clip.getMediaInfo() == null || !FileUtils2.fileExists(clip.getMediaInfo().getFilePath())) {
                    // The index is taken before it.remove so listeners receive the removed clip's
                    // former position.
                    int index = clipList.indexOf(clip);
                    it.remove();
                    clipNotifier.notifyClipRemoved(index, clip);
                    Logger.error("MediaClipManager", "Missing required video: remove clip");
                }
            }
            // The remaining last clip has no successor, so its overlap is cleared.
            if (!clipList.isEmpty()) {
                clipList.get(clipList.size() - 1).getOverlapInfo().reset();
            }

        }
        recalculate();
        updateTransitionIndexes();
        return clipList.isEmpty();
    }

    /**
     * totalDuration uses the half-overlap model, while each clip's start offset uses the trimmed
     * model from getTrimmedStartTime.
     */
    public void recalculate() {
        totalDuration = 0L;
        synchronized (clipList) {
            for (int i = 0; i < clipList.size(); i++) {
                totalDuration += getClipDuration(i);
            }
            for (int j = 0; j < clipList.size(); j++) {
                clipList.get(j).setStartOffset(getTrimmedStartTime(j));
            }
        }
    }

    public void addHistoryListener(TrackItemFilter listener) {
        history.addListener(listener);
    }

    public void removeClipListener(PipClipListener listener) {
        if (listener != null) {
            clipNotifier.removeListener(listener);
        }
    }

    /**
     * Copies the new clip's data into the existing object, so references held elsewhere stay
     * valid; indexes outside the list return null without touching history.
     */
    public EditableClip replaceClip(int index, VideoClip clip) {
        if (index < 0 || index >= clipList.size()) {
            return null;
        }
        history.begin();
        EditableClip current = clipList.get(index);
        current.applyClip(clip);
        adjustAroundIndex(index);
        recalculate();
        updateTransitionIndexes();
        history.commitReplace(current);
        clipNotifier.notifyClipChanged(index, current, true);
        return current;
    }

    public void setClipEffects(EditableClip clip, List<CurveSpeedNode> speedNodes) {
        setClipEffectsInternal(clip, speedNodes, true);
    }

    /**
     * A null or empty node list clears curve speed points; scaleChanged is passed unchanged to the
     * listeners.
     */
    public void setClipEffectsInternal(EditableClip clip, List<CurveSpeedNode> speedNodes, boolean scaleChanged) {
        history.begin();
        if (speedNodes == null || speedNodes.size() == 0) {
            clip.clearSpeedPoints();
        } else {
            clip.setSpeedPoints(speedNodes);
        }
        int index = clipList.indexOf(clip);
        adjustAroundIndex(index);
        recalculate();
        updateTransitionIndexes();
        history.commitUpdate(clip);
        clipNotifier.notifyClipChanged(index, clip, scaleChanged);
    }

    /**
     * Pushes the volume into every clip and refreshes its display matrix; setVolumeSilently below
     * only stores the value.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        synchronized (clipList) {
            for (EditableClip media : clipList) {
                media.setVolume(volume);
                media.updateDisplayMatrix();
            }
        }
    }

    public void setVolumeSilently(float volume) {
        this.volume = volume;
    }

    public void addClip(int index, EditableClip clip) {
        addClipAt(index, clip, true);
    }

    public void addClipFilter(ClipFilter filter) {
        history.addFilter(filter);
    }

    /**
     * An index equal to the size appends; larger indexes are logged and ignored. load=false still
     * records the add in history but sends no insert notification.
     */
    public void addClipAt(int index, EditableClip clip, boolean load) {
        if (index > clipList.size()) {
            Logger.error("MediaClipManager", "The parameter is invalid, index=" + index
                    + ", clipList size=" + clipList.size());
            return;
        }
        history.begin();
        insertClip(index, clip);
        history.commitAdd();
        if (load) {
            clipNotifier.notifyClipInserted(index, clip);
        }
    }

    public void resetClipListener(PipClipListener listener) {
        if (listener != null) {
            clipNotifier.addListener(listener);
            clipNotifier.notifyReset();
            // After registering, a reset and the full current list go through the dispatcher so
            // the new listener starts in sync.
            clipNotifier.notifyClipsChanged(clipList);
        }
    }

    public void setRatio(float pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    public void removeHistoryListener(TrackItemFilter listener) {
        history.removeListener(listener);
    }

    public void notifyClipSelected(int index) {
        EditableClip clip = getClipAt(index);
        if (clip != null) {
            clipNotifier.notifyClipSelected(index, clip);
        }
    }

    public void addClipListener(PipClipListener listener) {
        if (listener != null) {
            clipNotifier.addListener(listener);
        }
    }

    /**
     * A constant speed replaces any curve speed points before neighbouring overlaps are
     * re-clamped.
     */
    public void setClipSpeed(EditableClip clip, float speedValue) {
        history.begin();
        clip.setSpeed(speedValue);
        clip.clearSpeedPoints();
        int index = clipList.indexOf(clip);
        adjustAroundIndex(index);
        recalculate();
        updateTransitionIndexes();
        history.commitUpdate(clip);
        clipNotifier.notifyClipChanged(index, clip, true);
    }

    /**
     * Gives each overlap that carries a speed-info item layer 4, a consecutive track index in clip
     * order and a start at the clip's right edge. Example: overlaps on clips 0 and 2 get track
     * indexes 0 and 1.
     */
    public void updateTransitionIndexes() {
        int transitionIndex = 0;
        for (int i = 0; i < clipList.size(); i++) {
            EditableClip clip = clipList.get(i);
            if (clip.getOverlapInfo().hasSpeedInfo()) {
                long sourceStart = getRightEdge(i);
                ClipItem item = clip.getOverlapInfo().getSpeedInfo();
                item.setLayerIndex(4);
                item.setTrackIndex(transitionIndex++);
                item.setTimelineStart(sourceStart);
            }
        }
    }

    /**
     * Recomputes timings after the clip at index was changed elsewhere; nothing is recorded in
     * history.
     */
    public void refreshClipAt(int index) {
        EditableClip clip = getClipAt(index);
        if (clip == null) {
            return;
        }
        recalculate();
        updateTransitionIndexes();
        clipNotifier.notifyClipChanged(index, clip, true);
    }

    /**
     * Listeners receive the reset and are then dropped, so they must register again; volume and
     * history are left as they are.
     */
    public void clear() {
        clipList.clear();
        totalDuration = 0L;
        pixelRatio = -1F;
        clipNotifier.notifyReset();
        clipNotifier.clearListeners();
        tag = null;
        TrackAdapter.Guard.reset();
        Logger.error("MediaClipManager", "cleanClips");
    }

    public void notifySelectionCleared() {
        clipNotifier.notifyClipSelected(-1, null);
    }

    public void restoreClips(ClipInfo savedState) {
        restoreClipsWithFlag(savedState, true);
    }

    /**
     * Rebuilds the list from saved clips, refreshing each clip's time mapper and maximum overlap
     * and clearing the last clip's overlap. Inserts go through insertClip, so overlaps are clamped
     * and timings recalculated per clip, but nothing is recorded in history. Volume and pixel
     * ratio are then taken from the saved speed and startOffset fields, replacing the ratio set by
     * the first insert. The flag only decides whether listeners receive the full list at the end.
     */
    public void restoreClipsWithFlag(ClipInfo savedState, boolean forceRecalculate) {
        if (savedState == null || savedState.clips == null) {
            Logger.error("MediaClipManager", "createMediaClipsFromSavedState: managerInfo == null || managerInfo.mMediaClips == null");
            return;
        }
        clipList.clear();
        clipNotifier.notifyReset();
        for (int i = 0; i < savedState.clips.size(); i++) {
            VideoClip saved = savedState.clips.get(i);
            saved.updateTimeMapper();
            saved.updateMaxOverlap();

            if (i == savedState.clips.size() - 1) {
                saved.getOverlapInfo().reset();
            }
            EditableClip item = new EditableClip(saved);
            insertClip(i, item);
        }
        Logger.error("MediaClipManager", "createMediaClipsFromSavedState: mediaClipInfoList size=" + savedState.clips.size());
        this.volume = savedState.speed;
        pixelRatio = savedState.startOffset;
        if (forceRecalculate) {
            clipNotifier.notifyClipsChanged(clipList);
        }
    }

    /**
     * Returns false when the clip is not in the list or setTimeRange rejects the range; on success
     * neighbouring overlaps are re-clamped and flag is passed on to the listeners.
     */
    public boolean trimClip(EditableClip clip, long startTime, long endTime, boolean flag) {
        int index = clipList.indexOf(clip);
        if (index < 0) {
            return false;
        }
        history.begin();
        if (!clip.setTimeRange(startTime, endTime)) {
            return false;
        }
        adjustAroundIndex(index);
        recalculate();
        updateTransitionIndexes();
        history.commitUpdate(clip);
        clipList.set(index, clip);
        clipNotifier.notifyClipChanged(index, clip, flag);
        return true;
    }

    /**
     * Same as trimClip but without re-clamping neighbouring overlaps, and listeners always receive
     * false.
     */
    public boolean trimClipWithoutHistory(EditableClip clip, long startTime, long endTime) {
        int index = clipList.indexOf(clip);
        if (index < 0) {
            return false;
        }
        history.begin();
        if (!clip.setTimeRange(startTime, endTime)) {
            return false;
        }
        recalculate();
        updateTransitionIndexes();
        history.commitUpdate(clip);
        clipList.set(index, clip);
        clipNotifier.notifyClipChanged(index, clip, false);
        return true;
    }

    public void removeClip(int index) {
        if (index < 0 || index >= clipList.size()) {
            return;
        }
        history.begin();
        // Neighbours are adjusted first, while indexes still match the list before removal.
        adjustNeighborsBeforeRemove(index);
        EditableClip removed = clipList.remove(index);
        recalculate();
        updateTransitionIndexes();
        history.commitRemove(removed);
        clipNotifier.notifyClipRemoved(index, removed);
    }

    public void moveClip(int from, int to) {
        if (from < 0 || to < 0 || from > clipList.size() - 1 || to > clipList.size() - 1) {
            return;
        }
        history.begin();
        EditableClip clip1 = clipList.get(from);
        // The clip at the destination before the move is passed to history alongside the moved
        // clip.
        EditableClip clip2 = clipList.get(to);
        // Overlaps are clamped before reordering because adjustForMove reads positions from the
        // old order.
        adjustForMove(from, to);
        clipList.remove(from);
        clipList.add(to, clip1);
        recalculate();
        updateTransitionIndexes();
        history.commitMove(clip1, clip2, from, to);
        clipNotifier.notifyClipMoved(clip1, from, to);
    }

    // usage  : used to return start position in timeline of a trimmed clip.
    // returns: the duration from timeline position 0 to the position where the specified clip begins in timeline.
    public long getTrimmedStartTime(int index) {
        // Each earlier clip adds its duration minus its full overlap. Example: 3000 and 2000 with
        // 500 overlap on clip 0 give clip 1 a start of 2500.
        if (index < 0 || index >= clipList.size()) {
            return -1L;
        }
        synchronized (clipList) {
            long duration = 0L;
            for (int i = 0; i < index; i++) {
                EditableClip clip = clipList.get(i);
                duration += clip.getTimelineDuration();
                duration -= clip.getOverlapInfo().getValidDurationUs();
            }
            return duration;
        }
    }

    /**
     * Half-overlap start, equal to getUntrimmedEndTime(index - 1); index 0 gives 0 and clip 1 in
     * the earlier example starts at 2750.
     */
    public long getStartTime(int index) {
        if (index < 0 || index >= clipList.size()) {
            return -1L;
        }
        long start = 0L;
        for (int i = 0; i < index; i++) {
            start += getClipDuration(i);
        }
        return start;
    }

    /**
     * Mode 7 returns the pixel ratio; every other mode returns the volume.
     */
    public float getSpeedForMode(int mode) {
        if (mode == 7) {
            return pixelRatio;
        }
        return volume;
    }

    public EditableClip getClipAt(int index) {
        if (index >= 0 && index < clipList.size()) {
            return clipList.get(index);
        }
        return null;
    }

    /**
     * Uses half-open ranges [start, end), so a boundary time such as 2750 belongs to the later
     * clip; only the last clip also matches its exact end. Each test re-sums earlier clips, so the
     * scan grows quadratically with the clip count.
     */
    public EditableClip getClipAtTime(long targetTime) {
        synchronized (clipList) {
            for (int i = 0; i < clipList.size(); i++) {
                EditableClip clip = clipList.get(i);
                long start = getStartTime(i);
                long end = getUntrimmedEndTime(i);
                if (targetTime >= start && targetTime < end) {
                    return clip;
                }
                if (i == clipList.size() - 1 && targetTime == end) {
                    return clip;
                }
            }
            return null;
        }
    }

    /**
     * Scans from the last clip with both ends inclusive, so a shared boundary resolves to the
     * later clip and the total end still finds the last clip.
     */
    public EditableClip findClipAtTimeEnd(long targetTime) {
        synchronized (clipList) {
            for (int i = clipList.size() - 1; i >= 0; i--) {
                EditableClip clip = clipList.get(i);
                long start = getStartTime(i);
                long end = getUntrimmedEndTime(i);
                if (targetTime >= start && targetTime <= end) {
                    return clip;
                }
            }
            return null;
        }
    }

    /**
     * Returns the live synchronized list itself; callers iterating it need to lock on it as this
     * class does.
     */
    public List<EditableClip> getClipList() {
        return clipList;
    }

    public int getClipCount() {
        return clipList.size();
    }

    /**
     * Timeline duration minus half of the previous clip's overlap and half of its own. Example:
     * 2000 with a 500 overlap before and 300 after gives 2000 - 250 - 150 = 1600; integer division
     * drops an odd remainder.
     */
    public long getClipDuration(int i) {
        EditableClip prev = getClipAt(i-1);
        EditableClip current = getClipAt(i);
        if (current == null) {
            return 0L;
        }
        long duration = current.getTimelineDuration();
        if (prev != null) {
            duration -= prev.getOverlapInfo().getValidDurationUs() / 2;
        }
        return duration - current.getOverlapInfo().getValidDurationUs() / 2;
    }

    public float getVolume() {
        return volume;
    }
}

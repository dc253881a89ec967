/*
 * Keeps the single, process-wide ordered list of video clips and derives the timeline times from
 * it. Each clip may overlap the next one by its transition time, and clip lengths, start times and
 * media offsets are computed from durations minus these overlaps. Most editing methods follow the
 * same order: open a history step, change the list or a clip, clamp the affected transitions,
 * recompute times with recalcTimes, place transition graphics with updateGraphicsIndex, record the
 * step, then notify listeners. The list is a synchronized list, and multi-step reads lock on it.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.videoengine.TrimInfo;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.export.AppPrefs;
import app.export.TimelineState;
import app.util2.FileUtils;
import strings.StringDecoder;
import app.util.AppLog;

public class TimelineManager {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Double-checked singleton; volatile makes the constructed instance visible to other threads
     * once it is published.
     */
    private static volatile TimelineManager instance = null;

    /**
     * The synchronized wrapper locks on itself, so iterations and multi-index reads below hold
     * synchronized (clips) to see a consistent list.
     */
    private final List<VideoClipItem> clips = Collections.synchronizedList(new LinkedList<VideoClipItem>());

    /**
     * Sum of getClipLength over all clips; it is refreshed only by recalcTimes and zeroed by
     * clear.
     */
    private long totalDuration = 0L;

    private Context context;

    private float globalRatio;

    private final ListenerDispatcher clipCallbacks = new ListenerDispatcher();

    /**
     * Negative means unset: the first clip added while it is unset fills it with width/height, and
     * clear sets it back to -1.
     */
    private float baseRatio = -1;

    private final TrackAdapter.History history;

    public String projectPath;

    private TimelineManager(Context context) {
        this.context = context;
        // The starting global ratio comes from the stored speed preference; setGlobalRatio,
        // setRatioForAll and restoreState replace it later.
        globalRatio = AppPrefs.getSpeed(context);
        history = TrackAdapter.History.create(context, this);
        BlankClipGenerator.preparePreviewAsync(context);
    }

    public static TimelineManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TimelineManager.class) {
                if (instance == null) {
                    // Keeps the application context, so the singleton holds no Activity.
                    instance = new TimelineManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Called before newItem is inserted at index: the clip now at index becomes its right neighbor
     * and index - 1 its left. Each transition is capped at the smaller of the two clips' maximum
     * overlaps, and a cap of zero or less clears it. Example: left allows 2s, new item 1s, left
     * transition 1.5s, so it is cut to 1s.
     */
    private void trimToNeighbors(int index, VideoClipItem newItem) {
        if (newItem == null) return;

        VideoClip2 rightClip = getClip(index);
        VideoClip2 leftClip = getClip(index - 1);

        if (leftClip != null) {
            TrimInfo trim = leftClip.getOverlapInfo();
            long maxMin = Math.min(leftClip.getMaxOverlapDuration(), newItem.getMaxOverlapDuration());
            if (maxMin <= 0) {
                trim.reset();
            } else if (trim.getEffectiveTimeUs() > maxMin) {
                trim.setTimeUs(maxMin);
            }
        }

        if (rightClip != null) {
            TrimInfo trim = newItem.getOverlapInfo();
            long maxMin = Math.min(rightClip.getMaxOverlapDuration(), newItem.getMaxOverlapDuration());
            if (maxMin <= 0) {
                trim.reset();
            } else if (trim.getEffectiveTimeUs() > maxMin) {
                trim.setTimeUs(maxMin);
            }
        }
    }

    /**
     * Called while the clip at index is still in the list. With clips on both sides, the left
     * clip's transition now leads into the right one and is clamped against it. If the removed
     * clip was last, the left one becomes last and loses its transition. Removing the first clip
     * changes no transition.
     */
    private void relinkNeighbors(int index) {
        VideoClipItem left = getClip(index - 1);
        VideoClipItem removed = getClip(index); // still in list, will be removed next
        VideoClipItem right = getClip(index + 1);

        if (removed == null) return;

        if (left != null && right != null) {
            clampTrimToRange(left, index - 1, index + 1);
        } else if (right == null && left != null) {
            // Removing last clip: left must not have transition
            left.getOverlapInfo().reset();
        }
    }

    /**
     * Transitions are clamped before the add because trimToNeighbors reads neighbors by their
     * pre-insert indices; times and graphics are recomputed afterwards. Example: 1920x1080 media
     * added while baseRatio is unset makes it about 1.78.
     */
    private void addClipAt(int index, VideoClipItem newItem, boolean currentClip) {
        trimToNeighbors(index, newItem);
        clips.add(index, newItem);
        if (baseRatio < 0) {
            baseRatio = newItem.getMediaWidth() * 1.0f / newItem.getMediaHeight();
        }
        recalcTimes();
        updateGraphicsIndex();
    }

    /**
     * Caps the clip's transition at getTransitionDuration of the two indices; a missing clip at
     * either index gives 0, which clears the transition.
     */
    private void clampTrimToRange(VideoClipItem clip, int index, int otherIndex) {
        if (clip == null) return;

        TrimInfo trim = clip.getOverlapInfo();
        if (trim != null) {
            long maxDuration = getTransitionDuration(index, otherIndex);
            if (maxDuration == 0) {
                trim.reset();
            } else if (trim.getEffectiveTimeUs() > maxDuration) {
                trim.setTimeUs(maxDuration);
            }
        }
    }

    public float getGlobalRatio() {
        return globalRatio;
    }

    /**
     * Time up to the full end of clip index, its own overlap included: every earlier clip adds its
     * duration minus its transition, and the last one adds its whole duration. Example: A 5s with
     * a 1s transition, then B 4s: index 0 gives 5s, index 1 gives 8s. An out-of-range index
     * returns -1.
     */
    public long getEndTimeExcludingTail(int index) {
        if (index < 0 || index >= clips.size()) {
            return -1L;
        }
        int clipIndex = Math.min(index + 1, clips.size());
        synchronized (clips) {
            long endTime = 0;
            for (int i = 0; i < clipIndex; i++) {
                VideoClipItem clip = clips.get(i);
                endTime += clip.getTimelineDuration();
                if (i < clipIndex - 1) {
                    TrimInfo trim = clip.getOverlapInfo();
                    endTime -= trim.getEffectiveTimeUs();
                }
            }
            return endTime;
        }
    }

    /**
     * Visible end of clip index, as the sum of getClipLength up to it. With the clips above, index
     * 0 ends at 4.5s, the middle of A's transition.
     */
    public long getEndTime(int index) {
        if (index < 0 || index >= clips.size()) {
            return -1L;
        }
        long endTime = 0;
        for (int i = 0; i < Math.min(index + 1, clips.size()); i++) {
            endTime += getClipLength(i);
        }
        return endTime;
    }

    public TrackAdapter.History getHistory() {
        return history;
    }

    /**
     * Counts the clips whose media is an image.
     */
    public int countSpecialClips() {
        int count = 0;
        synchronized (clips) {
            for (VideoClipItem clip : clips) {
                if (clip.isImageMedia()) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean hasLockedClips() {
        synchronized (clips) {
            for (VideoClipItem clip : clips) {
                if (clip.isLocked()) {
                    return true;
                }
            }
        }
        return false;
    }

    public int indexOf(VideoClipItem clip) {
        return clips.indexOf(clip);
    }

    /**
     * Longest transition two clips can share: the smaller of their maximum overlaps, or 0 when
     * either index is out of range. So the last clip gets 0 when paired with index + 1.
     */
    public long getTransitionDuration(int index, int otherIndex) {
        VideoClip2 current = getClip(index);
        VideoClip2 previous = getClip(otherIndex);
        if (current == null || previous == null)
            return 0L;

        return Math.min(current.getMaxOverlapDuration(), previous.getMaxOverlapDuration());
    }

    /**
     * Base items are copied into a new list under the lock, so callers can iterate the result
     * without locking.
     */
    public List<VideoClip2> getClipInfos() {
        List<VideoClip2> list = new ArrayList<>();
        synchronized (clips) {
            for (VideoClipItem clip : clips) {
                list.add(clip.toBaseItem());
            }
        }
        return list;
    }

    public float getBaseRatio() {
        return baseRatio;
    }

    /**
     * With clips present, this returns 7 if any clip has rotation 7 and 1 otherwise; an empty
     * timeline falls back to the stored quality preference.
     */
    public int getCanvasMode() {
        int mRatio = 1;
        if (clips.size() > 0) {
            synchronized (clips) {
                for (VideoClipItem clip : clips) {
                    int rotation = clip.getRotation();
                    if (rotation == 7) {
                        mRatio = 7;
                        break;
                    }
                }
            }
            return mRatio;
        } else {
            return AppPrefs.getQuality(context);
        }
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * Right edge of the transition window after clip index. The window is centered on the clip's
     * visible end, so a 1s transition ending at 4.5s spans 4s to 5s. Without a transition that
     * reaches the minimum, both edges equal the end time; a missing clip returns 0.
     */
    public long getRightBoundary(int index) {
        VideoClip2 currentClip = getClip(index);
        if (currentClip == null) return 0;

        TrimInfo trim = currentClip.getOverlapInfo();
        long timeline = getEndTime(index);

        return trim.reachesMinDuration()
                ? timeline + trim.getEffectiveTimeUs() / 2
                : timeline;
    }

    /**
     * Left edge of the same window; updateGraphicsIndex uses it as the start of the transition
     * graphic.
     */
    public long getLeftBoundary(int index) {
        VideoClip2 currentClip = getClip(index);
        if (currentClip == null) return 0;

        TrimInfo trim = currentClip.getOverlapInfo();
        long timeline = getEndTime(index);

        return trim.reachesMinDuration()
                ? timeline - trim.getEffectiveTimeUs() / 2
                : timeline;
    }

    /**
     * Debug mode always counts as having content. Otherwise a clip needs a layer index other than
     * -1 and a rotation other than 7.
     */
    public boolean hasContent() {
        if (AppPrefs.isDebugMode(context)) return true;
        synchronized (clips) {
            for (VideoClip2 clip : clips) {
                if (clip.getLayerIndex() != -1 && clip.getRotation() != 7) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only if the clips at index and index + 1 can hold a transition of at least the minimum
     * clip duration, so it is false for the last clip.
     */
    public boolean hasTransitionAt(int index) {
        return getTransitionDuration(index, index + 1) >= VideoClip2.MIN_CLIP_DURATION;
    }

    /**
     * Drops clips whose media info, or its file, is gone. Ready clips whose media file is missing
     * keep their place but get a null media path. Each removal is announced with the index the
     * clip held at that moment, so later indices already reflect earlier removals. Returns true
     * when no clip remains.
     */
    public boolean removeInvalidClips() {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        synchronized (clips) {
            Iterator<VideoClipItem> it = clips.iterator();
            while (it.hasNext()) {
                VideoClipItem clip = it.next();
                if (clip == null) {
                    continue;
                }
                if (clip.isMediaReady()) {
                    if (!FileUtils.fileExists(clip.getMediaPath())) {
                        clip.setMediaPath(null);
                    }
                }
                if (clip.getMediaInfo() == null || !FileUtils.fileExists(clip.getMediaInfo().getPath())) {
                    int index = clips.indexOf(clip);
                    it.remove();
                    clipCallbacks.notifyItemRemoved(index, clip);
                    AppLog.error(TAG, StringDecoder.decode("", ""));
                }
            }
            // The surviving last clip has nothing after it, so its transition is cleared.
            if (!clips.isEmpty()) {
                VideoClipItem clip = clips.get(clips.size() - 1);
                clip.getOverlapInfo().reset();
            }
        }

        recalcTimes();
        updateGraphicsIndex();

        return clips.isEmpty();
    }

    /**
     * Two passes are needed because getClipLength and getStartOffset read neighbor transitions,
     * which must already be clamped: the first sums the total, the second sets each media offset.
     * Each getStartOffset walks all earlier clips, so this is quadratic in the clip count. The
     * nested locks on clips are fine because Java monitors are reentrant.
     */
    public void recalcTimes() {
        totalDuration = 0L;
        synchronized (clips) {
            for (int i = 0; i < clips.size(); i++) {
                totalDuration += getClipLength(i);
            }

            for (int i = 0; i < clips.size(); i++) {
                long offset = getStartOffset(i);
                clips.get(i).setMediaTimeOffset(offset);
            }
        }
    }

    public void removeHandler(EntityHandler pipHandler) {
        history.removeHandler(pipHandler);
    }

    public void removeListener(ClipListener pipListener) {
        if (pipListener != null) {
            clipCallbacks.removeListener(pipListener);
        }
    }

    /**
     * The existing item's content is replaced in place, so listeners and history keep the same
     * object. Neighbor transitions are clamped because the new content may allow a shorter
     * overlap. An out-of-range index returns null.
     */
    public VideoClipItem replaceClip(int index, VideoClip2 newClip) {
        if (index < 0 || index >= clips.size()) return null;
        history.begin();
        VideoClipItem existing = clips.get(index);
        existing.replaceWith(newClip);
        updateNeighbors(index);
        recalcTimes();
        updateGraphicsIndex();
        history.recordReplace(existing);
        clipCallbacks.notifyItemInserted(index, existing, true);
        return existing;
    }

    public void applySpeedPoints(VideoClipItem clip, List<CurvePoint> points) {
        applySpeedPoints(clip, points, true);
    }

    /**
     * Null or empty points clear the curve; otherwise the curve replaces the clip's speed and so
     * its duration. Transitions on both sides are then clamped before times are recomputed, and
     * smooth is passed on to listeners.
     */
    public void applySpeedPoints(VideoClipItem clip, List<CurvePoint> points, boolean smooth) {
        history.begin();

        if (points == null || points.size() == 0) {
            clip.clearSpeedPoints();
        } else {
            clip.setCurveSpeedPoints(points);
        }

        // A clip not in the list yields -1, for which updateNeighbors finds no clips and changes
        // nothing.
        int index = clips.indexOf(clip);
        updateNeighbors(index);
        recalcTimes();
        updateGraphicsIndex();
        history.recordUpdate(clip);
        clipCallbacks.notifyItemInserted(index, clip, smooth);
    }

    /**
     * Unlike setGlobalRatio, this also pushes the ratio into every clip as its scale and rebuilds
     * each transform.
     */
    public void setRatioForAll(float ratio) {
        this.globalRatio = ratio;
        synchronized (clips) {
            for (VideoClipItem clip : clips) {
                clip.setScale(ratio);
                clip.updateTransform();
            }
        }
    }

    public void addClip(int index, VideoClipItem clip) {
        insertClip(index, clip, true);
    }

    public void setGlobalRatio(float ratio) {
        this.globalRatio = ratio;
    }

    /**
     * An index equal to the size appends; a larger index is logged and ignored before any history
     * step opens. History is recorded even when currentScreen is false, but listeners are notified
     * only when it is true.
     */
    public void insertClip(int index, VideoClipItem newItem, boolean currentScreen) {
        if (index > clips.size()) {
            AppLog.error(TAG, StringDecoder.decode("", "") + index + StringDecoder.decode("", "") + clips.size());
            return;
        }
        history.begin();
        addClipAt(index, newItem, currentScreen);
        history.recordInsert();
        if (currentScreen) {
            clipCallbacks.notifyItemAdded(index, newItem);
        }
    }

    public void setItemFilter(ItemFilter itemsFilter) {
        history.setFilter(itemsFilter);
    }

    /**
     * After registering, a clear followed by the full list is dispatched, so the new listener
     * starts from the current clips.
     */
    public void addListenerAndSync(ClipListener clipListener) {
        if (clipListener != null) {
            clipCallbacks.addListener(clipListener);
            clipCallbacks.notifyCleared();
            clipCallbacks.notifyItemsChanged(clips);
        }
    }

    public void addHandler(EntityHandler pipHandler) {
        history.addHandler(pipHandler);
    }

    public void setBaseRatio(float baseRatio) {
        this.baseRatio = baseRatio;
    }

    public void addListener(ClipListener listener) {
        if (listener != null) {
            clipCallbacks.addListener(listener);
        }
    }

    public void notifyClipChanged(int index) {
        VideoClipItem clipItem = getClip(index);
        if (clipItem != null) {
            clipCallbacks.notifyItemUpdated(index, clipItem);
        }
    }

    /**
     * A constant speed discards any speed curve; the rest matches applySpeedPoints with smooth
     * true.
     */
    public void setClipSpeed(VideoClipItem clip, float speed) {
        history.begin();
        clip.setPlaybackSpeed(speed);
        clip.clearSpeedPoints();
        int index = clips.indexOf(clip);
        updateNeighbors(index);
        recalcTimes();
        updateGraphicsIndex();
        history.recordUpdate(clip);
        clipCallbacks.notifyItemInserted(index, clip, true);
    }


    /**
     * Walks the clips in timeline order. Each transition graphic gets layer 4, the next track
     * index and a start at its window's left edge; clips without one take no track number.
     * Example: transitions after clips 0 and 2 get tracks 0 and 1.
     */
    public void updateGraphicsIndex() {
        int trackIndex = 0;
        for (int i = 0; i < clips.size(); i++) {
            VideoClip2 clip = clips.get(i);
            if (!clip.getOverlapInfo().hasClip()) continue;

            long start = getLeftBoundary(i);

            ClipItem graphicClip = clip.getOverlapInfo().getClip();
            graphicClip.setLayerIndex(4);
            graphicClip.setTrackIndex(trackIndex);
            graphicClip.setTimelineStart(start);
            trackIndex++;
        }
    }


    /**
     * Listeners are notified of the clear before they are removed, so they still receive it. The
     * global ratio and the history are left unchanged.
     */
    public void clear() {
        clips.clear();
        totalDuration = 0L;
        baseRatio = -1f;
        clipCallbacks.notifyCleared();
        clipCallbacks.clearListeners();
        projectPath = null;
        TrackAdapter.Guard.reset();
        AppLog.error(TAG, StringDecoder.decode("", ""));
    }

    /**
     * Recomputes times and graphics and notifies listeners without opening or recording a history
     * step; TrackHelper.refresh records the step itself.
     */
    public void refreshClip(int index) {
        VideoClipItem clipItem = getClip(index);
        if (clipItem == null) {
            return;
        }
        recalcTimes();
        updateGraphicsIndex();
        clipCallbacks.notifyItemInserted(index, clipItem, true);
    }


    public void clearSelection() {
        clipCallbacks.notifyItemUpdated(-1, null);
    }

    public void restoreState(TimelineState state) {
        restoreState(state, true);
    }

    /**
     * A null state or clip list is logged and leaves the timeline untouched. Each saved clip gets
     * its speed mapper and maximum overlap rebuilt before it is wrapped, and the last clip's
     * transition is cleared. addClipAt then clamps each clip against the one added before it.
     * Nothing is recorded in history.
     */
    public void restoreState(TimelineState state, boolean shouldRefresh) {
        if (state == null || state.clips == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }

        clips.clear();
        clipCallbacks.notifyCleared();
        for (int i = 0; i < state.clips.size(); i++) {
            VideoClip2 baseItem = state.clips.get(i);
            baseItem.refreshSpeedMapper();
            baseItem.updateMaxOverlapDuration();

            if (i == state.clips.size() - 1) {
                baseItem.getOverlapInfo().reset();
            }
            addClipAt(i, new VideoClipItem(baseItem), true);
        }
        AppLog.error(TAG, StringDecoder.decode("", "") + state.clips.size());
        // These are set after the loop, so the saved base ratio replaces the one addClipAt took
        // from the first restored clip.
        this.globalRatio = state.speed;
        this.baseRatio = state.offset;

        if (shouldRefresh) {
            clipCallbacks.notifyItemsChanged(clips);
        }
    }

    /**
     * Returns false if the clip is not in the list or rejects the range. A new range changes the
     * clip's length, so both of its transitions are clamped before times are recomputed.
     */
    public boolean setClipTimeRange(VideoClipItem clip, long startTime, long endTime, boolean smooth) {
        int index = clips.indexOf(clip);
        if (index < 0) {
            return false;
        }

        history.begin();
        if (!clip.setTimeRange(startTime, endTime)) {
            return false;
        }

        //update neighbors
        updateNeighbors(index);
        recalcTimes();
        updateGraphicsIndex();
        history.recordUpdate(clip);

        clips.set(index, clip);
        clipCallbacks.notifyItemInserted(index, clip, smooth);
        return true;
    }

    /**
     * Like setClipTimeRange, but it does not clamp neighbor transitions and listeners always get
     * smooth false.
     */
    public boolean setClipTimeRangeSilently(VideoClipItem clip, long startTime, long endTime) {
        int index = clips.indexOf(clip);
        if (index < 0) {
            return false;
        }

        history.begin();
        if (!clip.setTimeRange(startTime, endTime)) {
            return false;
        }

        recalcTimes();
        updateGraphicsIndex();
        history.recordUpdate(clip);

        clips.set(index, clip);
        clipCallbacks.notifyItemInserted(index, clip, false);
        return true;
    }


    public void removeClip(int index) {
        if (index < 0 || index >= clips.size()) return;

        history.begin();
        // This must run before the removal, because relinkNeighbors looks up the neighbors by
        // their current indices.
        relinkNeighbors(index);
        VideoClipItem clip = clips.remove(index);

        recalcTimes();
        updateGraphicsIndex();
        history.recordRemove(clip);
        clipCallbacks.notifyItemRemoved(index, clip);
    }

    /**
     * Clamps the transition from the left clip into index and the one from index into its right
     * clip; a missing neighbor gives a cap of 0, which clears that transition.
     */
    private void updateNeighbors(int index) {
        VideoClipItem leftClip = getClip(index - 1);
        VideoClipItem clip = getClip(index);
        if (leftClip != null) {
            clampTrimToRange(leftClip, index - 1, index);
        }
        if (clip != null) {
            clampTrimToRange(clip, index, index + 1);
        }
    }

    public void notifyClipAdded(int index, VideoClipItem clip) {
        clipCallbacks.notifyItemAdded(index, clip);
    }

    /**
     * Moves the clip from fromPosition to toPosition and shifts the clips in between; it does not
     * exchange the two. Example: in A B C D E, moving 1 to 3 gives A C D B E. Equal positions
     * leave the order as it was.
     */
    public void swapClips(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0
                || fromPosition > clips.size() - 1
                || toPosition > clips.size() - 1)
            return;

        history.begin();
        VideoClipItem fromClip = clips.get(fromPosition);
        VideoClipItem toClip = clips.get(toPosition);

        // Clamping runs on the old order, so it can use the pre-move indices.
        adjustForMove(fromPosition, toPosition);
        clips.remove(fromPosition);
        clips.add(toPosition, fromClip);

        recalcTimes();
        updateGraphicsIndex();
        history.recordMove(fromClip, toClip, fromPosition, toPosition);
        clipCallbacks.notifyItemMoved(fromClip, fromPosition, toPosition);
    }

    // Clamps the transitions around both the old and the new position before the clip is moved
    private void adjustForMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0) return;

        VideoClipItem movedClip = getClip(fromPosition); // still in list, will be removed next
        VideoClipItem fromLeft = getClip(fromPosition - 1);
        VideoClipItem fromRight = getClip(fromPosition + 1);
        VideoClipItem targetClip = getClip(toPosition);
        VideoClipItem targetLeft = getClip(toPosition - 1);
        VideoClipItem targetRight = getClip(toPosition + 1);

        if (movedClip == null || targetClip == null) return;

        // Forward move: the target ends up just left of the moved clip, the moved clip's new right
        // is the clip after the target, and the old left neighbor now leads into the old right.
        // Example: moving B from 1 to 3 in A B C D E clamps D against B, B against E and A against
        // C. A move to the end clears B's transition.
        if (fromPosition < toPosition) {
            clampTrimToRange(targetClip, toPosition, fromPosition);
            if (targetRight != null) {
                clampTrimToRange(movedClip, toPosition + 1, fromPosition);
            } else {
                movedClip.getOverlapInfo().reset();
            }
            if (fromLeft != null) {
                clampTrimToRange(fromLeft, fromPosition - 1, fromPosition + 1);
            }
        }

        // Backward move, for example D from 3 to 1 in A B C D E: A is clamped against D, D against
        // B and C against E. If D was last, C becomes last and loses its transition.
        if (fromPosition > toPosition) {
            if (targetLeft != null && targetLeft != movedClip) {
                clampTrimToRange(targetLeft, toPosition - 1, fromPosition);
            }
            clampTrimToRange(movedClip, toPosition, fromPosition);
            if (fromLeft != null) {
                clampTrimToRange(fromLeft, fromPosition - 1, fromPosition + 1);
                if (fromRight == null) {
                    fromLeft.getOverlapInfo().reset();
                }
            }
        }
    }

    /**
     * Timeline point where the media of clip index begins, overlap included: each earlier clip
     * adds its duration minus its full transition. With A 5s and a 1s transition, B's offset is
     * 4s, while getStartTime gives 4.5s. An out-of-range index returns -1.
     */
    public long getStartOffset(int index) {
        if (index < 0 || index >= clips.size()) {
            return -1L;
        }
        synchronized (clips) {
            long startOffset = 0L;
            for (int i = 0; i < index; i++) {
                VideoClip2 clipItem = clips.get(i);
                startOffset += clipItem.getTimelineDuration();
                TrimInfo trim = clipItem.getOverlapInfo();
                startOffset -= trim.getEffectiveTimeUs();
            }
            return startOffset;
        }
    }

    /**
     * Visible start, as the sum of the earlier clips' getClipLength; an out-of-range index returns
     * -1.
     */
    public long getStartTime(int index) {
        if (index < 0 || index >= clips.size()) {
            return -1L;
        }
        long startTime = 0;
        for (int i = 0; i < index; i++) {
            startTime += getClipLength(i);
        }
        return startTime;
    }

    public float getRatioFor(int ratio) {
        return ratio == 7 ? baseRatio : globalRatio;
    }

    /**
     * Returns null instead of throwing for an out-of-range index; the neighbor lookups at index -
     * 1 and index + 1 rely on this at the list ends.
     */
    public VideoClipItem getClip(int index) {
        if (index >= 0 && index < clips.size()) {
            return clips.get(index);
        }
        return null;
    }

    /**
     * Finds the clip whose visible span [start, end) holds the time. The last clip also owns its
     * end, so the total duration maps to it. Start and end are recomputed from scratch for each
     * clip, which makes the search quadratic.
     */
    public VideoClipItem getClipAt(long time) {
        synchronized (clips) {
            for (int i = 0; i < clips.size(); i++) {
                VideoClipItem clip = clips.get(i);
                long start = getStartTime(i);
                long end = getEndTime(i);
                if (time >= start && time < end) {
                    return clip;
                } else if (i == clips.size() - 1 && time == end) {
                    return clip;
                }
            }
        }
        return null;
    }

    /**
     * Scans from the last clip using closed spans, so a time on a boundary returns the later clip.
     */
    public VideoClipItem getLastClipAt(long position) {
        synchronized (clips) {
            for (int i = this.clips.size() - 1; i >= 0; i--) {
                VideoClipItem clip = clips.get(i);
                long start = this.getStartTime(i);
                long end = this.getEndTime(i);
                if (position >= start && position <= end) {
                    return clip;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live synchronized list, not a copy, so callers that iterate it must lock on it.
     */
    public List<VideoClipItem> getClips() {
        return clips;
    }

    public int getClipCount() {
        return clips.size();
    }

    /**
     * Visible length: the duration minus half of the previous clip's transition and half of its
     * own, so each transition is split evenly across the cut. Example: A 5s with a 1s transition,
     * then B 4s as the last clip: A gets 4.5s and B 3.5s, 8s in total. An out-of-range index gives
     * 0.
     */
    public long getClipLength(int index) {
        VideoClip2 previous = getClip(index - 1);
        VideoClip2 current = getClip(index);
        if (current == null) return 0L;

        long base = current.getTimelineDuration();

        if (previous != null) {
            base -= previous.getOverlapInfo().getEffectiveTimeUs() / 2;
        }

        return base - current.getOverlapInfo().getEffectiveTimeUs() / 2;
    }
}

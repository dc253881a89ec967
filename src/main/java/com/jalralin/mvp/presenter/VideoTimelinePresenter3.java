/*
 * Manages the items laid over a clip sequence on an editing timeline: it listens to item events
 * from itemManager and to player state, and works out whether the add, split, copy and duplicate
 * buttons should be enabled. It decides this by comparing the playhead with item edges, the gap
 * given by TrackConfig.minItemDuration() and the total duration. Split, copy, duplicate and delete
 * edits turn HistoryManager off while they insert items, then turn it back on and record one named
 * action. Opening an edit screen goes through an animated seek guarded by mIsSeeking, and
 * mSeekMode tells buildSwitchInfo how to choose the target. Times are handled in microseconds, as
 * the step constant is built with TimeUnit.SECONDS.toMicros.
 */
package com.jalralin.mvp.presenter;

import android.animation.AnimatorListenerAdapter;
import app.bitmap2.BitmapResizeTransform;
import event.FilterState;
import event.PlaybackInfo;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import cache.ImageCache;
import app.playback.StateListener;
import strings.StringDecoder;
import ui.VideoEditView;
import app.util.AppLog;
import app.util.BundleBuilder;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.util.Consumer;

import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.common.ClipItem;
import com.jalralin.instashot.common.ClipOperationHelper;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.fragment.video.VideoEffectFragment;
import com.jalralin.instashot.fragment.video.VideoFilterFragment;
import com.jalralin.instashot.fragment.video.VideoFilterFragment2;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.TrackConfig;
import com.jalralin.track.utils.MoreOptionHelper;

import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

import slideshow.videomaker.music.photoslideshow.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Presenter for the filter items on the video editing timeline.
 */
public class VideoTimelinePresenter3 extends BaseClipPresenter<VideoEditView> {
    /**
     * Fraction of a second used as one nudge step: 0.01 × 1,000,000 gives 10,000 µs.
     */
    private static final float TIME_STEP_RATIO = 0.01f;
    /**
     * Evaluates to 10,000; clampInsideClip and clampNearEdge use it to keep a position one step
     * inside an item's edges.
     */
    private static final long MIN_STEP_US = (long) (TIME_STEP_RATIO *
            TimeUnit.SECONDS.toMicros(1));

    /**
     * Tag passed to every AppLog call here and returned by getLogTag.
     */
    private final String mTag = StringDecoder.decode("", "");

    /**
     * Produces the split, copied and duplicated items; updateToolbar also calls duplicate just to
     * test whether a duplicate would fit.
     */
    private final MoreOptionHelper mOptionHelper;
    /**
     * Captured in onPlaybackStart and passed by seekByStep as the second bound to updateClipBounds
     * and updateValidState.
     */
    private long mLastPosition;
    /**
     * editClip removes an item only while this is true; openFragmentAt, seekToClip and
     * selectClipAt clear it, and setAllowEdit sets it from outside.
     */
    private boolean mAllowEdit = true;
    /**
     * Snapshot from saveClipCount; onClipCountChanged compares it with the current total to show
     * the hint when the count rises from zero to at least one.
     */
    private int mLastClipCount = 0;
    /**
     * Set by selectClipForEdit and read once by computeSeekTarget, which then resets it to -1 so
     * it cannot affect a later switch.
     */
    private int mPendingClipIndex = -1;
    /**
     * Copied from FilterState.selectedIndex in onTimelineUpdate; scrollToFragment's callback uses
     * it as the filter index, falling back to 0 when it is negative.
     */
    private int mSelectedIndex = -1;
    /**
     * 0 is set by scrollToFragment and 1 by scrollToClip; buildSwitchInfo reads it, and any other
     * value leaves the plain locate(position) result.
     */
    private int mSeekMode;
    /**
     * True from the start of an animated scroll until its callback finishes; isProcessing returns
     * it, so split, copy, duplicate, delete, edit and new-item actions do nothing meanwhile.
     */
    private boolean mIsSeeking = false;

    /**
     * Turns off editing and selection on the timeline view, gives the item manager its operation
     * helper, and registers the play-button listener. The item listener is attached later, in
     * onCreate.
     */
    public VideoTimelinePresenter3(VideoEditView view) {
        super(view);

        ClipOperationHelper operationHelper = new ClipOperationHelper(context);
        mOptionHelper = new MoreOptionHelper(context);

        timelineView.setEditEnabled(false);
        timelineView.setSelectEnabled(false);
        itemManager.setOperationHelper(operationHelper);
        player.addStateListener(mPlaybackListener);
    }

    public boolean hasSelectedItem() {
        return itemManager.getSelectedItem() != null;
    }

    private void selectClip(ClipItem clip) {
        itemManager.selectItem(clip);
    }

    /**
     * Reacts to item manager events; it is registered at the end of onCreate.
     */
    private final NoopListener mItemChangeListener =
            new NoopListener() {
                @Override
                public void onItemFocused(TimelineItem item) {
                    super.onItemFocused(item);
                    updateSeekState();
                }

                @Override
                public void onItemAdded(TimelineItem item) {
                    super.onItemAdded(item);
                    // Only ClipItem additions are handled, and blank ones return before any state
                    // is refreshed.
                    if (item instanceof ClipItem) {
                        if (((ClipItem) item).isBlank()) {
                            return;
                        }
                        // refreshState runs only when canLoad accepts every clip filter, clip
                        // transition and item.
                        if (canLoad()) {
                            refreshState();
                        }
                        showHint();
                        refreshTimelineState();
                    }
                }

                @Override
                public void onItemChanged(TimelineItem item) {
                    super.onItemChanged(item);
                    refreshTimelineState();
                }

                @Override
                public void onItemRemoved(TimelineItem item) {
                    super.onItemRemoved(item);
                    // When no item and no counted clip remain, the view is told everything is
                    // gone; otherwise the toolbar is refreshed at the player position.
                    if (getTotalItemCount() <= 0) {
                        view.onAllItemsRemoved();
                    } else {
                        updateSeekState();
                    }
                    refreshState();
                    refreshTimelineState();
                }

                @Override
                public void onItemMoved(TimelineItem item, int what, int arg1, int arg2, int position) {
                    super.onItemMoved(item, what, arg1, arg2, position);
                    refreshState();
                }
            };

    /**
     * Passes the raw player state straight to the play button.
     */
    private final StateListener mPlaybackListener = new StateListener() {
        @Override
        public void onStateChanged(int state) {
            view.updatePlayButton(state);
        }
    };

    private boolean isProcessing() {
        return mIsSeeking;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Stops any timeline fling before reading the player state.
     */
    private void togglePlayback() {
        view.stopTimelineScroll();

        int state = player.getState();
        long currentPosition = player.getCurrentPosition();

        // At or past the end, playback is reset through releasePlayer instead of being started;
        // otherwise state 3 pauses and any other state starts.
        if (currentPosition >= getDuration()) {
            releasePlayer();
        } else if (state == 3) {
            player.pause();
        } else {
            player.start();
        }
    }

    /**
     * True when the time left after the playhead, duration minus position, is less than one
     * minimum item length, so no new item could fit after it.
     */
    public boolean isNearEnd() {
        long duration = mClipManager.getTotalDuration();
        long currentPosition = getPlaybackPosition();
        long jumpInterval = TrackConfig.minItemDuration();
        return duration - currentPosition < jumpInterval;
    }

    /**
     * Returns [0, start of the first clip the item covers, total duration, end of the last clip it
     * covers], or null when the item is missing or the current clip index is out of range.
     */
    public long[] getClipRange(int filterIndex) {
        ClipItem filterItem = itemManager.getItem(filterIndex);
        if (filterItem == null) {
            return null;
        }
        VideoClipItem startClip = mClipManager.getClipAt(filterItem.getStartTime());
        // Looks up endTime − 1 so that an item ending exactly on a clip boundary maps to the clip
        // before it, not the next one.
        VideoClipItem endClip = mClipManager.getClipAt(filterItem.getEndTime() - 1);
        int filterClipIndex = getCurrentClipIndex();
        int startClipIndex = mClipManager.indexOf(startClip);
        int endClipIndex = mClipManager.indexOf(endClip);

        AppLog.error(mTag, StringDecoder.decode("", "") + filterClipIndex
                + StringDecoder.decode("", "") + startClipIndex
                + StringDecoder.decode("", "") + endClipIndex);

        if (filterClipIndex < 0 || filterClipIndex >= mClipManager.getClipCount()) {
            AppLog.error(mTag, StringDecoder.decode("", "") + filterClipIndex);
            return null;
        }

        long duration = mClipManager.getTotalDuration();
        long clipStartTime = mClipManager.getStartTime(startClipIndex);
        long clipEndTime = mClipManager.getEndTime(endClipIndex);

        // With no clip found at the item's end, the range stretches to the full duration if at
        // least one second is left after the item's start; otherwise both the end and the duration
        // become the item's own end time.
        if (endClipIndex < 0) {
            if (duration - filterItem.getStartTime() >= TimeUnit.SECONDS.toMicros(1)) {
                clipEndTime = duration;
            } else {
                clipEndTime = filterItem.getEndTime();
                duration = filterItem.getEndTime();
            }
        }

        return new long[]{0L, clipStartTime, duration, clipEndTime};
    }

    public void setAllowEdit(boolean allow) {
        mAllowEdit = allow;
    }

    /**
     * Turns a clip-local time into a timeline time by adding the clip's start: a clip starting at
     * 5,000,000 plus local 300,000 gives 5,300,000.
     */
    public void updateAddStateAt(int clipIndex, long localTime) {
        long position = getAbsolutePosition(clipIndex, localTime);
        updateAddState(position);
    }

    public void updateSplitStateAt(int clipIndex, long localTime) {
        long position = getAbsolutePosition(clipIndex, localTime);
        updateSplitState(position);
    }

    /**
     * Re-evaluates the add button at the current playback position.
     */
    public void refreshTimelineState() {
        long position = getPlaybackPosition();
        updateAddState(position);
    }

    /**
     * Counts the clips whose filter property's J() returns false; getTotalItemCount adds this to
     * the item count.
     */
    private int getVisibleClipCount() {
        int totalClips = mClipManager.getClipCount();
        int count = 0;
        for (int i = 0; i < totalClips; i++) {
            VideoClip2 clip = mClipManager.getClip(i);
            if (!clip.getFilterProperty().J()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Split is enabled only when an item is selected and the position lies more than one minimum
     * item length inside both of its edges.
     */
    private void updateSplitState(long position) {
        ClipItem selected = itemManager.getSelectedItem();
        boolean canSplit = isPositionInClip(selected, position);
        view.setSplitEnabled(canSplit);
    }

    private void updateAddState(long position) {
        boolean canInsertClip = canInsertAt(position);
        view.setAddEnabled(canInsertClip);
    }

    /**
     * If the preview adjustment is blank or no clip is counted, the clip selection is cleared;
     * otherwise the filter value is shown only for FILTER_APPLY and FILTER_ADJUST events.
     */
    public void onTimelineUpdate(FilterState state) {
        int visibleClipCount = getVisibleClipCount();
        ImageAdjustment previewAdjustment = state.filterProperty;
        if ((previewAdjustment != null && previewAdjustment.isBlank()) || visibleClipCount == 0) {
            mClipManager.clearSelection();
        } else {
            int event = state.type;
            if (event == AnalyticsEvent.FILTER_APPLY || event == AnalyticsEvent.FILTER_ADJUST) {
                view.updateFilterValue(state.value);
            }
        }

        mSelectedIndex = state.selectedIndex;
        // Mode 0 with at least one item shows the hint; with nothing left, the edit panel is
        // hidden.
        if (state.mode == 0 && getTotalItemCount() >= 1) {
            view.showItemHint();
        } else if (getTotalItemCount() == 0) {
            view.setEditPanelVisibility(View.GONE);
        }

        updateAddState(state.position);
        updateToolbar(state.position);
    }

    /**
     * Returns false with no selection. With isStart it tests whether clipEnd falls outside
     * [clipStart − buffer, itemEnd + buffer]; otherwise the window becomes [itemStart − buffer,
     * clipStart + buffer]. True means clipEnd is outside the window.
     */
    private boolean isOutsideRange(long clipStart, long clipEnd, boolean isStart) {
        ClipItem item = itemManager.getSelectedItem();
        if (item == null) {
            return false;
        }
        long itemStart = item.getStartTime();
        long itemEnd = item.getEndTime();
        long buffer = TrackConfig.minItemDuration();
        // On the end-edge path the moving value becomes the window's upper end and the item's
        // start becomes the lower end.
        if (!isStart) {
            itemEnd = clipStart;
            clipStart = itemStart;
        }
        boolean result = (clipStart - buffer) > clipEnd || clipEnd > (buffer + itemEnd);
        AppLog.error(mTag, StringDecoder.decode("", "") + clipStart + StringDecoder.decode("", "") +
                itemEnd + StringDecoder.decode("", "") + clipEnd + StringDecoder.decode("", "") + result);
        return result;
    }

    /**
     * With no saved state this returns false; with saved state but no stored key it defaults to
     * true.
     */
    private boolean hasRestoreFlag(Bundle savedInstanceState) {
        return savedInstanceState != null
                && savedInstanceState.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * Hides the edit panel when neither an item nor a counted clip exists; otherwise refreshes the
     * toolbar at the player's position.
     */
    private void updateSeekState() {
        int clipCount = getTotalItemCount();

        if (clipCount <= 0) {
            view.setEditPanelVisibility(View.GONE);
            return;
        }

        long position = player.getCurrentPosition();
        updateToolbar(position);
    }

    /**
     * The add button follows isOutsideRange, so it is enabled only when the moved edge leaves the
     * allowed window.
     */
    private void updateValidState(long clipStart, long clipEnd, boolean isStart) {
        boolean validRange = isOutsideRange(clipStart, clipEnd, isStart);
        view.setAddEnabled(validRange);
    }

    @Override
    public void onResume() {
        super.onResume();
        itemManager.removeListener(mItemChangeListener);
        player.removeStateListener(mPlaybackListener);
        view.refreshTimeline();
    }

    /**
     * Insertion needs no item at position + minGap, no item at min(position, total), and at least
     * minGap left before the end. For example, if minItemDuration were 1,000,000 with a 10,000,000
     * total, position 9,500,000 leaves only 500,000 and returns false.
     */
    private boolean canInsertAt(long position) {
        long totalDuration = mClipManager.getTotalDuration();
        long minGap = TrackConfig.minItemDuration();
        long startTime = position + minGap;
        // The clamp to 0 only changes the value when a negative position is passed in.
        startTime = Math.max(0, startTime);
        long endTime = Math.min(position, totalDuration);

        ClipItem nextClip = itemManager.findItemAt(startTime);
        ClipItem prevClip = itemManager.findItemAt(endTime);

        boolean noConflict = (nextClip == null) && (prevClip == null) &&
                (totalDuration - position >= minGap);
        return noConflict;
    }

    /**
     * Computes the split and duplicate flags for the selected item; duplicate counts as possible
     * when a duplicate trimmed by trimToNextClip still meets the minimum length.
     */
    private void updateToolbar(long position) {
        ClipItem item = itemManager.getSelectedItem();
        int selectedIndex = view.getSelectedClipIndex();

        boolean canSplit = isPositionInClip(item, position);
        ClipItem temp = mOptionHelper.duplicate(item, ClipItem.class);
        ClipItem trimmed = trimToNextClip(temp);
        boolean canDuplicate = (trimmed != null);

        // Edit is enabled when either a clip in the view or an item is selected.
        view.updateEditButtons(selectedIndex >= 0 || item != null,
                canSplit, canDuplicate);

        // A selected clip takes priority, so copy and split are forced off even if an item is also
        // selected.
        if (selectedIndex >= 0) {
            view.setCopyEnabled(false);
            view.setSplitEnabled(false);
        }
    }

    /**
     * The initial refreshes run first; the item listener is attached last, after the clip
     * selection is cleared.
     */
    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState,
                         Bundle args) {
        super.onCreate(intent, savedInstanceState, args);

        refreshTimelineState();
        updateSeekState();
        showHintIfNeeded(savedInstanceState);

        mClipManager.clearSelection();
        itemManager.addListener(mItemChangeListener);
    }

    /**
     * Pauses, drops the item selection, then redraws the timeline.
     */
    public void closeClipEdit() {
        pausePlayback2();
        itemManager.clearSelection();
        view.refreshTimeline();
    }

    /**
     * Seeks to the item's start or end, capped at the total duration, and updates split and add
     * using that edge time as both bounds.
     */
    public void seekToClipEdge(int position, boolean isStart) {
        ClipItem item = itemManager.getItem(position);
        if (item != null) {
            long targetTime = isStart ? item.getStartTime() : item.getEndTime();
            long clipStart = targetTime;
            long clipEnd = targetTime;

            updateClipBounds(clipStart, clipEnd, isStart);
            updateValidState(clipStart, clipEnd, isStart);

            long duration = mClipManager.getTotalDuration();
            player.seekTo(-1, Math.min(targetTime, duration), false);
        }

        // The toolbar refresh, the ITEM_TRIM record and refreshState run even when no item exists
        // at the given index.
        updateSeekState();
        HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ITEM_TRIM);
        refreshState();
    }

    /**
     * Replaces either the selected item's start or its end with clipStart, then enables split only
     * if clipEnd lies more than one minimum length inside the resulting range.
     */
    private void updateClipBounds(long clipStart, long clipEnd, boolean isStart) {
        ClipItem item = itemManager.getSelectedItem();
        if (item == null) {
            return;
        }
        long start = item.getStartTime();
        long end = item.getEndTime();

        if (isStart) {
            start = clipStart;
        } else {
            end = clipStart;
        }

        boolean valid = isInsideClip(start, end, clipEnd);
        view.setSplitEnabled(valid);
    }

    public boolean hasSelectedClip() {
        return itemManager.getSelectedItem() != null;
    }

    /**
     * Moves a position at or before the start to start + 10,000, and one at or after the end to
     * end − 10,000. For an item from 1,000,000 to 3,000,000, 500,000 becomes 1,010,000, 3,200,000
     * becomes 2,990,000 and 2,000,000 stays.
     */
    private long clampInsideClip(ClipItem clip, long position) {
        long clipStart = clip.getStartTime();
        long clipEnd = clip.getEndTime();

        long clamped = position <= clipStart ? clipStart + MIN_STEP_US : position;
        // The end check is applied last, so it wins when an item is shorter than one step.
        return position >= clipEnd ? clipEnd - MIN_STEP_US : clamped;
    }

    /**
     * Only positions within one step beyond the end, or one step before the start, are pulled one
     * step inside; anything else is returned as given, floored at 0.
     */
    private long clampNearEdge(ClipItem clip, long position) {
        long clipStart = clip.getStartTime();
        long clipEnd = clip.getEndTime();
        long buffer = MIN_STEP_US;

        if (position <= (clipEnd + buffer) && position >= clipEnd) {
            position = clipEnd - buffer;
        } else if (position >= (clipStart - buffer) && position <= clipStart) {
            position = clipStart + buffer;
        }

        return Math.max(0, position);
    }

    /**
     * Moves one 10,000 µs step forward or back and keeps the result within 0 and the total
     * duration.
     */
    private long stepPosition(long position, boolean forward) {
        long minStep = (long) (TIME_STEP_RATIO *
                TimeUnit.SECONDS.toMicros(1));
        long moved = forward ? (position + minStep) : (position - minStep);
        return Math.max(0, Math.min(moved, mClipManager.getTotalDuration()));
    }

    /**
     * Adds the item, clears the selection, then selects the new item either right away or after an
     * animated seek to it.
     */
    private void addClip(ClipItem clip) {
        itemManager.addItem(clip);
        itemManager.clearSelection();

        long position = player.getCurrentPosition();
        boolean alreadyVisible = position >= clip.getStartTime() && position <= clip.getEndTime();
        // When the playhead is already inside the new item, selection is posted to the main
        // handler rather than done inline, so it runs after the current work finishes.
        if (alreadyVisible) {
            mainHandler.post(() -> selectClip(clip));
        } else {
            animateToClip(clip, new Consumer<ClipPosition>() {
                @Override
                public void accept(ClipPosition clipPosition) {
                    itemManager.selectItem(clip);
                    view.setCurrentPosition(clipPosition.position);
                }
            });
        }

        refreshTimelineState();
    }

    /**
     * Removes the clip at index only when it exists and its filter property's J() returns false;
     * nothing happens for an out-of-range index.
     */
    private void deleteEmptyClip(int index) {
        VideoClip2 clip = mClipManager.getClip(index);
        if (clip == null) {
            return;
        }
        if (clip.getFilterProperty().J()) {
            return;
        }
        mClipManager.removeClip(index);
    }

    private long getAbsolutePosition(int clipIndex, long localTime) {
        return mClipManager.getStartTime(clipIndex) + localTime;
    }

    /**
     * True only when droppedTime is more than one minimum length from both edges. If the buffer
     * were 500,000, then for 1,000,000–3,000,000 the time 1,400,000 gives false and 2,000,000
     * gives true.
     */
    private boolean isInsideClip(long clipStart, long clipEnd, long droppedTime) {
        long buffer = TrackConfig.minItemDuration();
        boolean inside = !(
                (droppedTime <= (clipStart + buffer)) ||
                        (droppedTime >= (clipEnd - buffer)));
        return inside;
    }

    public void saveClipCount() {
        mLastClipCount = getTotalItemCount() ;
    }

    private boolean isPositionInClip(ClipItem clip, long position) {
        return clip != null && isInsideClip(clip.getStartTime(), clip.getEndTime(), position);
    }

    /**
     * Uses the duration argument as the position for the add check, the split check and the seek.
     */
    public void onClipsChanged(List<TimelineItem> items, long duration) {
        updateAddState(duration);
        updateSplitState(duration);
        seekAndUpdate(duration);
    }

    /**
     * Refreshes split after the base class has handled the seek.
     */
    @Override
    public void seekAndUpdate(long position) {
        super.seekAndUpdate(position);
        updateSplitState(position);
    }

    /**
     * Marks seeking before the player seek and the view scroll; seeking is cleared and the
     * callback receives the target only once the scroll animation ends.
     */
    private void animateToClip(ClipItem clip, Consumer<ClipPosition> callback) {
        ClipPosition target = computeSeekForClip(clip);
        setSeeking(true);
        AppLog.error(mTag, StringDecoder.decode("", "") + target);
        player.seekTo(target.index, target.startTime, true);
        this.view.scrollToPosition(target.index, target.startTime, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSeeking(false);
                callback.accept(target);
            }
        });
    }

    /**
     * Mode 0 makes buildSwitchInfo use computeSeekTarget; the callback opens the clip editor at
     * the reached clip and then clears mIsSeeking.
     */
    private void scrollToFragment() {
        mSeekMode = 0;
        mIsSeeking = true;

        switchClipAnimated(new Consumer<ClipPosition>() {
            @Override
            public void accept(ClipPosition clip) {
                int selectedIndex = getSelectedIndex();
                int filterClipIndex = selectedIndex >= 0 ? selectedIndex : 0;
                openFragmentAt(clip.index, filterClipIndex);
                mIsSeeking = false;
            }
        });
    }

    /**
     * Returns true when VideoFilterFragment2 is not showing, or when VideoFilterFragment is
     * showing; otherwise it returns whether VideoEffectFragment is showing. editClip stops on
     * true.
     */
    private boolean isEffectPanelHidden() {
        boolean isFilterVisible = view.isFragmentShowing(VideoFilterFragment2.class);
        if (!isFilterVisible) {
            return true;
        }

        boolean isAdjustVisible = view.isFragmentShowing(VideoFilterFragment.class);
        if (isAdjustVisible) {
            return true;
        }

        boolean isEffectVisible = view.isFragmentShowing(VideoEffectFragment.class);
        return isEffectVisible;
    }

    /**
     * Mode 1 makes buildSwitchInfo keep the seek inside the selected item; the callback opens the
     * item editor with buildSeekBundle.
     */
    private void scrollToClip() {
        mSeekMode = 1;
        mIsSeeking = true;

        seekToItemAnimated(new Consumer<ClipPosition>() {
            @Override
            public void accept(ClipPosition clip) {
                view.stopTimelineScroll();
                Bundle bundle = buildSeekBundle(clip);
                view.openItemEditFragment(bundle);
                mIsSeeking = false;
            }
        });
    }

    /**
     * The bundle is built before deleteEmptyClip, so it records the index and position as they
     * were before any removal.
     */
    private void openFragmentAt(int clipIndex, int filterClipIndex) {
        pausePlayback2();
        view.stopTimelineScroll();
        mAllowEdit = false;

        Bundle bundle = buildBundle(clipIndex, filterClipIndex);
        deleteEmptyClip(clipIndex);
        showFragment(bundle, clipIndex);
    }

    /**
     * Takes the seek position, caps it at duration − 1, then clamps it into the selected item. For
     * an item from 2,000,000 to 4,000,000 with a seek at 5,000,000 and a 10,000,000 total, the
     * stored position is 4,000,000.
     */
    private Bundle buildSeekBundle(ClipPosition target) {
        int selectedIndex = itemManager.getSelectedIndex();
        ClipItem item = itemManager.getItem(selectedIndex);

        long clipStart = 0;
        long clipEnd = 0;
        if (item != null) {
            clipStart = item.getStartTime();
            clipEnd = item.getEndTime();
        }

        long duration = mClipManager.getTotalDuration();
        long position = player.getSeekPosition();
        position = Math.min(position, duration - 1);

        // Without a selected item, only the duration cap applies and both item bounds stay 0.
        if (item != null) {
            position = Math.max(clipStart, Math.min(position, clipEnd));
        }

        Bundle bundle = BundleBuilder.create()
                .putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), true)
                .putLong(StringDecoder.decode("", ""), position)
                .putInt(StringDecoder.decode("", ""), selectedIndex)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putInt(StringDecoder.decode("", ""), target.index)
                .getBundle();
        return bundle;
    }

    /**
     * Splits the selected item at the playback time; history is off while the new piece is added
     * and is turned back on before ITEM_SPLIT is recorded.
     */
    public void splitClipAtPlayhead() {
        if (isProcessing()) {
            return;
        }

        ClipItem item = itemManager.getSelectedItem();
        if (item == null) {
            return;
        }

        HistoryManager.getInstance(context).setEnabled(false);

        long splitTime = player.getPlaybackTime();
        ClipItem splitClip = mOptionHelper.split(item, ClipItem.class, splitTime);
        if (splitClip != null) {
            addClip(splitClip);
            view.refreshTimeline();
        }

        // ITEM_SPLIT is recorded even when split returns null and nothing was added.
        HistoryManager.getInstance(context).setEnabled(true);
        HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ITEM_SPLIT);
    }

    private Bundle buildBundleAt(int selectedClipIndex) {
        return buildBundle(getCurrentClipIndex(), selectedClipIndex);
    }

    /**
     * Starts from locate(seek position). Mode 1 with a selected item re-targets inside that item,
     * and mode 0 uses computeSeekTarget with the current and focused clip indexes.
     */
    @Override
    protected ClipPosition buildSwitchInfo() {
        int oldClipCount = getCurrentClipIndex();
        int newClipCount = view.getFocusedClipIndex();
        long position = player.getSeekPosition();
        ClipPosition target = locate(position);

        if (mSeekMode == 1) {
            ClipItem selected = itemManager.getSelectedItem();
            if (selected != null) {
                target = seekWithinClip(selected, position);
            }
        } else if (mSeekMode == 0) {
            target = computeSeekTarget(oldClipCount, newClipCount);
        }

        AppLog.error(mTag, StringDecoder.decode("", "") + target);
        return target;
    }

    /**
     * The hint appears only when exactly one item exists.
     */
    private void showHint() {
        int clipCount = itemManager.getItemCount();
        if (clipCount == 1) {
            view.showItemHint();
        }
    }

    /**
     * Clamps to [start, end − 1] and then to [0, duration − 1] before locating. For an item from
     * 2,000,000 to 4,000,000, position 4,500,000 becomes 3,999,999.
     */
    private ClipPosition seekWithinClip(ClipItem clip, long position) {
        long duration = mClipManager.getTotalDuration();
        long clipEnd = clip.getEndTime();
        long clipStart = clip.getStartTime();

        long clamped = position >= clipEnd ? clipEnd - 1 : position;
        clamped = position <= clipStart ? clipStart : clamped;
        clamped = Math.max(0, Math.min(clamped, duration - 1));

        return locate(clamped);
    }

    /**
     * Shows the hint only when restore state says so and exactly one item exists.
     */
    private void showHintIfNeeded(Bundle savedInstanceState) {
        if (!hasRestoreFlag(savedInstanceState) || itemManager.getItemCount() != 1) {
            return;
        }
        view.showItemHint();
    }

    /**
     * Unlike buildSeekBundle, this caps the player's current position at the duration itself, not
     * duration − 1.
     */
    private Bundle buildBundle(int clipIndex, int selectedClipIndex) {
        long duration = mClipManager.getTotalDuration();
        long position = player.getCurrentPosition();
        position = Math.min(position, duration);

        Bundle bundle = BundleBuilder.create()
                .putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), true)
                .putLong(StringDecoder.decode("", ""), position)
                .putInt(StringDecoder.decode("", ""), clipIndex)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putInt(StringDecoder.decode("", ""), selectedClipIndex)
                .getBundle();
        return bundle;
    }

    /**
     * The source clip is the pending index when one is set, otherwise the clipIndex argument. The
     * pending index is reset to -1 on every call.
     */
    private ClipPosition computeSeekTarget(int targetIndex, int clipIndex) {
        int pendingIndex = mPendingClipIndex;
        int sourceIndex = pendingIndex >= 0 ? pendingIndex : clipIndex;
        VideoClipItem sourceClip = mClipManager.getClip(sourceIndex);
        mPendingClipIndex = -1;

        long offset = 0;
        // Moving from a later clip, the offset is half of the previous clip's overlap time. Moving
        // from an earlier clip, it lands just before half the source clip's overlap from its end:
        // a 5,000,000 clip with a 1,000,000 overlap gives 4,499,999. Equal indexes give 0.
        if (sourceIndex > targetIndex) {
            VideoClip2 prevClip = mClipManager.getClip(sourceIndex - 1);
            if (prevClip != null) {
                long duration = prevClip.getOverlapInfo().getEffectiveTimeUs() / 2;
                offset = duration;
            }
        } else if (sourceIndex < targetIndex && sourceClip != null) {
            long outDuration = sourceClip.getOverlapInfo().getEffectiveTimeUs();
            offset = sourceClip.getTimelineDuration() - outDuration / 2 - 1;
        }

        // The returned index is the source clip and startTime is an offset within that clip.
        ClipPosition info = new ClipPosition();
        info.index = sourceIndex;
        info.startTime = offset;
        info.clip = sourceClip;
        return info;
    }

    /**
     * If the item starts after the total duration, the target is the end; otherwise the current
     * position is clamped inside the item. Either way the result is capped at the duration before
     * locate.
     */
    private ClipPosition computeSeekForClip(ClipItem clip) {
        long clipStart = clip.getStartTime();
        long duration = mClipManager.getTotalDuration();
        long position = player.getCurrentPosition();

        if (clipStart > duration) {
            position = duration;
        } else {
            position = clampInsideClip(clip, position);
            position = clampNearEdge(clip, position);
        }
        position = Math.min(position, duration);

        return locate(position);
    }

    /**
     * Does nothing when no clip exists at index. For clips that are not images, it stores a
     * playing flag (player state 1 or 4) in the bundle and requests a frame capture.
     */
    private void showFragment(Bundle bundle, int index) {
        VideoClipItem clip = mClipManager.getClip(index);
        if (clip == null) {
            return;
        }

        if (!clip.isImageMedia()) {
            boolean isPlaying = player.getState() == 1 || player.getState() == 4;
            bundle.putBoolean(StringDecoder.decode("", ""), isPlaying);
            player.captureFrame(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (bitmap != null) {
                        int size = AppUtils.dpToPx(context, 72.0F);
                        BitmapResizeTransform transform = new BitmapResizeTransform();
                        Bitmap newBitmap = transform.transform(bitmap, size, size);

                        BitmapDrawable drawable = null;
                        if (newBitmap != null) {
                            drawable = new BitmapDrawable(context.getResources(), newBitmap);
                        }

                        ImageCache.getInstance(context).put(clip.getThumbnailKey(), drawable);
                    }
                }
            }, new HandlerBitmapConsumer.Builder());
        }

        // The clip editor opens at once, without waiting for the frame capture to complete.
        view.openClipEditFragment(bundle);
    }

    /**
     * Logs and returns when the item is not in the manager; otherwise it blocks editing, stops the
     * scroll and starts the animated item seek.
     */
    private void seekToClip(ClipItem item) {
        pausePlayback2();

        int clipIndex = itemManager.indexOf(item);
        int count = itemManager.getItemCount();

        if (clipIndex < 0 || clipIndex >= count) {
            AppLog.error(mTag, StringDecoder.decode("", "") + clipIndex
                    + StringDecoder.decode("", "") + count);
            return;
        }

        AppLog.error(mTag, StringDecoder.decode("", "") + clipIndex
                + StringDecoder.decode("", "") + count);
        mAllowEdit = false;
        view.stopTimelineScroll();
        scrollToClip();
    }

    /**
     * With an item selected, opens the item editor; otherwise starts the animated switch to the
     * clip editor.
     */
    public void onEditClick() {
        if (isProcessing()) {
            return;
        }

        ClipItem item = itemManager.getSelectedItem();
        if (item != null) {
            pausePlayback2();
            seekToClip(item);
        } else {
            scrollToFragment();
        }
    }

    /**
     * Any selected item pauses playback on each position update. Button states are recomputed only
     * when not seeking and not playing.
     */
    @Override
    public void onPositionChanged(long currentPosition) {
        super.onPositionChanged(currentPosition);

        if (itemManager.getSelectedItem() != null) {
            player.pause();
        }

        if (isSeeking || player.isPlaying()) {
            return;
        }

        updateSplitState(currentPosition);
        updateAddState(currentPosition);
        updateToolbar(currentPosition);
    }

    /**
     * Clears seeking and the item selection, then refreshes the toolbar and the timeline.
     */
    public void finishEditing() {
        setSeeking(false);
        itemManager.clearSelection();
        updateSeekState();
        view.refreshTimeline();
    }

    /**
     * Copies the selected item, trims it to fit before the next item, adds it and seeks to its
     * start. When it cannot fit, a short toast is shown instead.
     */
    public void copySelectedClip() {
        if (isProcessing()) {
            return;
        }

        ClipItem item = itemManager.getSelectedItem();
        if (item == null) {
            return;
        }

        ClipItem copiedClip = mOptionHelper.copy(item, ClipItem.class);
        ClipItem trimmed = trimToNextClip(copiedClip);
        if (trimmed != null) {
            HistoryManager.getInstance(context).setEnabled(false);
            addClip(trimmed);
            view.refreshTimeline();
            hideLoading();
            player.seekTo(-1, trimmed.getStartTime(), false);
            HistoryManager.getInstance(context).setEnabled(true);
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ITEM_COPY);
        } else {
            AppToast.showTextDuration(context, context.getString(R.string.no_space_for_item), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Caps the position at duration − 1 so locate maps it into the last clip, then seeks and
     * updates split and the view's position.
     */
    @Override
    public void beginScrub2(long position) {
        setSeeking(false);

        long duration = mClipManager.getTotalDuration();
        position = Math.min(position, duration - 1);

        ClipPosition info = locate(position);
        player.seekTo(info.index, info.startTime, true);

        updateSplitState(position);
        view.setCurrentPosition(position);
    }

    /**
     * Same flow as copySelectedClip but uses duplicate, does not seek, and reports lack of space
     * through the view's toast.
     */
    public void duplicateSelectedClip() {
        if (isProcessing()) {
            return;
        }

        ClipItem item = itemManager.getSelectedItem();
        if (item == null) {
            return;
        }

        ClipItem copiedClip = mOptionHelper.duplicate(item, ClipItem.class);
        ClipItem trimmed = trimToNextClip(copiedClip);
        if (trimmed != null) {
            HistoryManager.getInstance(context).setEnabled(false);
            addClip(trimmed);
            hideLoading();
            view.refreshTimeline();
            HistoryManager.getInstance(context).setEnabled(true);
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ITEM_DUPLICATE);
        } else {
            view.showToast(context.getString(R.string.no_space_for_item));
        }
    }

    /**
     * Clears both selections before toggling playback, so a play start never runs with an item or
     * clip still selected.
     */
    public void resetPlayback() {
        itemManager.clearSelection();

        int selectedIndex = view.getSelectedClipIndex();
        if (selectedIndex >= 0) {
            mClipManager.clearSelection();
        }

        togglePlayback();
        view.refreshTimeline();
    }

    /**
     * Selects the item at index and refreshes; an invalid index leaves the state unchanged apart
     * from clearing seeking.
     */
    public void selectItemAt(int index) {
        setSeeking(false);

        ClipItem item = itemManager.getItem(index);
        if (item == null) {
            return;
        }

        itemManager.selectItem(item);
        updateSeekState();
        view.refreshTimeline();
    }

    /**
     * The hint shows when the total has risen from below 1 to at least 1 since saveClipCount; both
     * selections are then cleared and every button state is refreshed.
     */
    public void onClipCountChanged() {
        int currentCount = getTotalItemCount();

        if (mLastClipCount != currentCount && mLastClipCount < 1 && currentCount >= 1) {
            view.showItemHint();
        } else if (getTotalItemCount() <= 0) {
            view.setEditPanelVisibility(View.GONE);
        }

        mClipManager.clearSelection();
        itemManager.clearSelection();
        updateAddState(getPlaybackPosition());
        hideLoading();
        view.refreshTimeline();
        refreshState();
    }

    /**
     * For a clip flagged isClipClip whose filter is not blank, only the edit button is left on and
     * the method returns. Otherwise the index is kept for computeSeekTarget and the clip editor
     * switch begins.
     */
    public void selectClipForEdit(int index, boolean isClipClip) {
        VideoClip2 clip = mClipManager.getClip(index);
        if (clip == null) {
            return;
        }

        ImageAdjustment previewAdjustment = clip.getFilterProperty();
        if (isClipClip && !previewAdjustment.isBlank()) {
            view.updateEditButtons(true, false, false);
            view.setCopyEnabled(false);
            view.setSplitEnabled(false);
            return;
        }

        mPendingClipIndex = index;
        scrollToFragment();
    }

    /**
     * Logs and returns for an unknown index; otherwise clears any clip selection, selects the
     * item, seeks to position and starts the item editor seek.
     */
    public void selectClipAt(int clipIndex, long position) {
        ClipItem item = itemManager.getItem(clipIndex);
        if (item == null) {
            AppLog.error(mTag, StringDecoder.decode("", ""));
            return;
        }

        pausePlayback2();
        mAllowEdit = false;
        view.stopTimelineScroll();

        int selectedIndex = view.getSelectedClipIndex();
        if (selectedIndex >= 0) {
            mClipManager.clearSelection();
        }

        itemManager.selectItem(item);
        player.seekTo(-1, position, true);
        scrollToClip();
    }

    /**
     * Shows the no-space toast when isClipClip is set, and records ITEM_MOVE only when an item is
     * selected and index is not -1.
     */
    public void onItemSelected(int index, boolean isClipClip) {
        ClipItem selected = itemManager.getSelectedItem();

        if (isClipClip) {
            AppToast.showTextDuration(context, context.getString(R.string.no_space_for_item), Toast.LENGTH_SHORT);
        }

        if (selected != null && index != -1) {
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.ITEM_MOVE);
        }

        refreshState();
        refreshTimelineState();
        updateSeekState();
        view.refreshTimeline();
        hideLoading();
    }

    /**
     * Recomputes add and the toolbar at the event's position.
     */
    public void onPositionEvent(PlaybackInfo event) {
        updateAddState(event.position);
        updateToolbar(event.position);
    }

    /**
     * Logs which filter and effect fragments are showing, then removes the item only when
     * isEffectPanelHidden returns false and editing is allowed.
     */
    public void editClip(ClipItem selected) {
        logFragmentState();

        if (isEffectPanelHidden()) {
            return;
        }

        if (mAllowEdit) {
            itemManager.removeItem(selected);
            refreshTimelineState();
            hideLoading();
            view.refreshTimeline();
        } else {
            AppLog.error(mTag, StringDecoder.decode("", ""));
        }
    }

    /**
     * Total used for hint and panel decisions: items plus clips counted by getVisibleClipCount.
     */
    private int getTotalItemCount() {
        return itemManager.getItemCount() + getVisibleClipCount();
    }

    /**
     * Runs the same three fragment checks as isEffectPanelHidden, but only writes log entries.
     */
    private void logFragmentState() {
        boolean isFilterVisible = view.isFragmentShowing(VideoFilterFragment2.class);
        if (!isFilterVisible) {
            AppLog.error(mTag, StringDecoder.decode("", ""));
        }

        boolean isAdjustVisible = view.isFragmentShowing(VideoFilterFragment.class);
        if (isAdjustVisible) {
            AppLog.error(mTag, StringDecoder.decode("", ""));
        }

        boolean isEffectVisible = view.isFragmentShowing(VideoEffectFragment.class);
        if (isEffectVisible) {
            AppLog.error(mTag, StringDecoder.decode("", ""));
        }
    }

    /**
     * Steps one 10,000 µs nudge, checks the moved edge against mLastPosition for the split and add
     * buttons, then seeks with the forceSeek flag passed through.
     */
    public void seekByStep(long currentPosition, boolean forceSeek, boolean forward) {
        long position = stepPosition(currentPosition, forward);
        updateClipBounds(position, mLastPosition, forward);
        updateValidState(position, mLastPosition, forward);
        player.seekTo(-1, Math.min(position, mClipManager.getTotalDuration()), forceSeek);
    }

    /**
     * One call can do two things: remove the selected item through editClip, and then, when a clip
     * is selected in the view, call O() on its filter property and record FILTER_DELETE.
     */
    public void deleteSelectedClip() {
        if (isProcessing()) {
            return;
        }

        ClipItem item = itemManager.getSelectedItem();
        if (item != null) {
            editClip(item);
        }

        int selectedIndex = view.getSelectedClipIndex();
        if (selectedIndex < 0) {
            return;
        }

        mClipManager.getClip(selectedIndex).getFilterProperty().O();
        mClipManager.clearSelection();
        hideLoading();

        HistoryManager.getInstance(context).recordAction(AnalyticsEvent.FILTER_DELETE);
        refreshState();
    }

    /**
     * Clears both selections before the item seek, so buildSwitchInfo in mode 1 keeps the plain
     * located position.
     */
    public void startNewClip() {
        if (isProcessing()) {
            return;
        }

        pausePlayback2();
        itemManager.clearSelection();
        mClipManager.clearSelection();
        view.stopTimelineScroll();
        scrollToClip();
    }

    /**
     * Builds the bundle for the current clip with the given filter index, then may remove the clip
     * at that index before opening the editor.
     */
    public void openFilterForClip(int selectedClipIndex) {
        if (isProcessing()) {
            return;
        }

        pausePlayback2();
        view.stopTimelineScroll();
        Bundle bundle = buildBundleAt(selectedClipIndex);
        mClipManager.clearSelection();
        int clipIndex = getCurrentClipIndex();
        deleteEmptyClip(clipIndex);
        showFragment(bundle, clipIndex);
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        // Remembers where playback began so seekByStep can use it as a bound.
        mLastPosition = player.getCurrentPosition();
    }

    @Override
    public void onStateChanged(int arg1, int what, int which, int codecStartFrom) {
        super.onStateChanged(arg1, what, which, codecStartFrom);

        // The add button is refreshed on every state change except state 1 while no seek is in
        // progress; state 3 ends a pending seek.
        if (!isSeeking && arg1 != 1) {
            refreshTimelineState();
        }

        boolean readyOrStarted = arg1 == 3;
        if (readyOrStarted && isSeeking) {
            setSeeking(false);
        }
    }

    /**
     * Always returns true, after clearing the item selection.
     */
    @Override
    public boolean hasPendingUpdate() {
        super.hasPendingUpdate();
        itemManager.clearSelection();
        return true;
    }

    /**
     * Stops the scroll before the base release, then clears the selection; a player left in state
     * 3 switches the play button to the pause icon.
     */
    @Override
    public void releasePlayer() {
        view.stopTimelineScroll();
        super.releasePlayer();
        itemManager.clearSelection();

        if (player.getState() == 3) {
            view.updatePlayButton(R.drawable.icon_pause);
        }

        view.refreshTimeline();
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    /**
     * Always allows the switch, after clearing the selection and removing VideoFilterFragment2.
     */
    @Override
    public boolean canSwitch() {
        super.canSwitch();
        itemManager.clearSelection();

        view.removeFragment(VideoFilterFragment2.class);
        return true;
    }

    @Override
    public String getLogTag() {
        return mTag;
    }

    @Override
    protected boolean canLoad() {
        // Iterates over a copy of the clip list and returns false at the first clip whose filter
        // or transition check fails. With no clips, only the items are validated.
        List<VideoClip2> previewClips = new ArrayList<>(mClipManager.getClips());
        if (previewClips.size() > 0) {
            for (VideoClip2 clip : previewClips) {
                boolean canUseClip = validateFilter(clip.getFilterProperty());
                if (!canUseClip) {
                    return false;
                }

                canUseClip = releaseMediaItem(clip.getTransition());
                if (!canUseClip) {
                    return false;
                }
            }
        }

        return validateClips(itemManager.getItems());
    }

    // Shortens the clip so it ends before the nearest following item; null if it becomes too short.
    private ClipItem trimToNextClip(ClipItem clip) {
        if (clip == null) {
            return null;
        }

        // Finds the item with the smallest start at or after this clip's start; an item starting
        // at the same time counts, since its difference is 0.
        long targetTime = clip.getStartTime();
        List<ClipItem> items = itemManager.getItems();
        long bestDiff = Long.MAX_VALUE;
        int bestIndex = -1;

        for (int i = 0; i < items.size(); i++) {
            long start = items.get(i).getStartTime();
            long diff = start - targetTime;

            if (diff < 0) {
                continue;
            }
            // Using >= keeps the first of several items that share the same start.
            if (diff >= bestDiff) {
                continue;
            }

            bestIndex = i;
            bestDiff = diff;
        }

        if (bestIndex >= 0) {
            long buffer = TrackConfig.minItemDuration();
            ClipItem next = items.get(bestIndex);
            // Only an overlap shortens the clip, to end one unit before the next start. For
            // example, a clip from 1,000,000 to 3,000,000 with the next item at 2,500,000 gets
            // duration 1,499,999, kept only if it is at least minItemDuration.
            if (clip.getEndTime() > next.getStartTime()) {
                long newDuration = next.getStartTime() - clip.getStartTime() - 1;
                clip.setDuration(newDuration);
            }

            boolean valid = clip.getDuration() >= buffer;
            return valid ? clip : null;
        }

        // With no later item, the clip is returned unchanged and the minimum length is not
        // checked.
        return clip;
    }
}

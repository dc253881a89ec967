/*
 * Drives the timeline screen for text, sticker and image items in a video editor: it keeps the
 * selected item in step with the player and turns user actions into calls on the item manager, the
 * player and the view. Item-listener callbacks and player callbacks (position, state, completion)
 * feed into refreshPlaybackUi and updateUiAt, which rebuild the split, keyframe, opacity and
 * toolbar states from the selected item and the playhead. Editing actions pause playback and move
 * the playhead into the target item through animateToItem; the editor opens, or the item is
 * selected, only in the animation-end callback. Copy, split and duplicate build the new item with
 * HistoryManager disabled, then re-enable it and record one action for each item type. onCreate
 * enables the items and registers the listener, and onDestroy undoes both.
 */
package com.jalralin.mvp.presenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.AnimationHelper;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.common.VideoTrackProvider;
import com.jalralin.instashot.fragment.video.MosaicEditFragment;
import com.jalralin.instashot.fragment.video.StickerEditFragment;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTimelineFragment;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.utils.MoreOptionHelper;

import android.animation.AnimatorListenerAdapter;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import app.export.AppState;
import seek.SeekState;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import graphics.timeline.TimelineLayoutUtils;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.util.AppLog;
import app.util.BundleBuilder;
import app.util.Range2;
import app.mvp.view.ToolbarView;

import java.util.concurrent.TimeUnit;

public class VideoTimelinePresenter4 extends BaseClipPresenter<ToolbarView> {
    private final String TAG = StringDecoder.decode("", "");

    /**
     * While false, addItem only logs and adds nothing. openItemAt, openItemTimeline,
     * openFloatingEditor and openMainEditor clear it.
     */
    private boolean allowEdit = true;
    /**
     * Item count saved by captureItemCount. onPlayStateChanged compares it with the current count
     * to spot the first item appearing.
     */
    private int lastItemCount = 0;
    /**
     * Opacity progress at the start of an adjustment. applyOpacityChange records history only when
     * the final progress differs from it.
     */
    private int lastOpacity = 0;
    /**
     * Start time of the selected item when a drag began, or -1 when nothing was selected.
     * applyDragOffset shifts keyframes by how far the start has moved since then.
     */
    private long dragStartTime = -1;
    /**
     * Start and end of an item, saved by setSliceRangeFromItem. applyItemOffset uses the lower
     * bound as the item's old start. Until it is set, the lower bound is 0.
     */
    private Range2<Long> sliceRange = new Range2<>(0L, Long.MAX_VALUE);
    /**
     * Added as a timeline listener in onCreate and removed in onDestroy, so its callbacks run only
     * between those two calls.
     */
    private final NoopListener itemListener;
    private final MoreOptionHelper moreOptionHelper;

    /**
     * Last value returned by computeTimelineWidth. It acts as a floor when keepTimelineWidth is
     * set.
     */
    private int cachedTimelineWidth;
    /**
     * One-shot flag: the next computeTimelineWidth call will not return less than
     * cachedTimelineWidth, and that call clears the flag. refreshAfterSelect also clears it.
     */
    private boolean keepTimelineWidth;
    /**
     * Set by a split so that the next refreshAfterEdit skips resetting the toolbar.
     * refreshAfterEdit clears it on every call.
     */
    private boolean suppressSync;

    public VideoTimelinePresenter4(@NonNull ToolbarView view) {
        super(view);
        // Each callback lets the base listener run first, then rebuilds the button and toolbar
        // states from the current playhead.
        itemListener = new NoopListener() {
            @Override
            public void onItemAdded(TimelineItem item) {
                super.onItemAdded(item);
                refreshPlaybackUi();
                refreshAfterEdit();
            }

            @Override
            public void onItemRemoved(TimelineItem item) {
                super.onItemRemoved(item);
                // While items remain, the states are recomputed. Once the last item is gone, the
                // UI is updated at the current position and the empty state is shown.
                if ((getTotalItemCount() > 0)) {
                    refreshPlaybackUi();
                } else {
                    long position = player.getCurrentPosition();
                    updateUiAt(position);
                    view.showEmptyState();
                }
                refreshPlaybackUi();
                refreshAfterEdit();
            }

            @Override
            public void onItemSizeChanged(TimelineItem item, int oldTrackIndex, int newTrackIndex, int startTimeOffsetUs, int durationUs) {
                super.onItemSizeChanged(item, oldTrackIndex, newTrackIndex, startTimeOffsetUs, durationUs);
                refreshPlaybackUi();
            }

            @Override
            public void onItemSelected(TimelineItem item) {
                super.onItemSelected(item);
                refreshPlaybackUi();
            }
        };
        // The manager's item listener is this track provider. It is separate from itemListener,
        // which onCreate adds as a timeline listener.
        VideoTrackProvider provider = new VideoTrackProvider(context);
        moreOptionHelper = new MoreOptionHelper(context);
        itemManager.setItemListener(provider);
    }

    /**
     * Shows the timeline hint when the saved state carries the flag. On a fresh start, with a null
     * bundle, nothing is shown.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (hasStoredFlag(savedInstanceState)) {
            view.showTimelineHint();
        }
    }

    /**
     * A bundle that is present but lacks the key counts as true, because getBoolean returns the
     * default passed to it.
     */
    private boolean hasStoredFlag(@Nullable Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * Number of tracks in use: the highest track index plus one, but never fewer than 2. Example:
     * items on tracks 0 and 3 give 4; no items give 2.
     */
    private int getMaxTrack() {
        int count = 2;
        for (GraphicItem item : itemManager.getItems()) {
            int track = item.getTrackIndex();
            count = Math.max(count, track + 1);
        }
        return count;
    }

    /**
     * True when the timeline fragment is not showing or one of the sticker, text or mosaic editors
     * is showing. addItem returns early in that case.
     */
    private boolean isNotInTimeline() {
        return !view.isFragmentShowing(VideoTimelineFragment.class)
                || view.isFragmentShowing(StickerEditFragment.class)
                || view.isFragmentShowing(VideoTextFragment.class)
                || view.isFragmentShowing(MosaicEditFragment.class);
    }

    /**
     * Logs the fragment conditions that make addItem return early; it runs before the check
     * itself.
     */
    private void logFragmentState() {
        if (!view.isFragmentShowing(VideoTimelineFragment.class)) {
            AppLog.error(TAG, StringDecoder.decode("",
                    ""));
        }
        if (view.isFragmentShowing(StickerEditFragment.class)) {
            AppLog.error(TAG, StringDecoder.decode("",
                    ""));
        }
        if (view.isFragmentShowing(VideoTextFragment.class)) {
            AppLog.error(TAG, StringDecoder.decode("",
                    ""));
        }
    }

    /**
     * While the player is seeking, the view's pending seek state (a clip index and an offset) is
     * converted to timeline time and used instead. Without a seek state, the player position is
     * used.
     */
    private long getEffectivePosition() {
        long pos = player.getCurrentPosition();
        if (!player.isSeeking()) {
            return pos;
        }
        SeekState state = view.getSeekState();
        return state != null ? toTimelineTime(state.index, state.offset) : pos;
    }

    /**
     * One hundredth of a second in microseconds: 1,000,000 × 0.01 = 10,000 µs. It serves as both
     * the stepping distance and the edge-snapping distance.
     */
    private static final long SEEK_STEP_US =
            (long) (TimeUnit.SECONDS.toMicros(1) * 0.01f);

    /**
     * Moves one step and clamps the result to the range from 0 to the total duration. Example:
     * 5,000,000 forward gives 5,010,000; 4,000 backward gives -6,000, which is clamped to 0.
     */
    private long stepTime(long position, boolean forward) {
        long delta = forward ? SEEK_STEP_US : -SEEK_STEP_US;
        long newPos = position + delta;
        long total = mClipManager.getTotalDuration();
        return Math.max(0, Math.min(newPos, total));
    }

    /**
     * Update step of the bounce animator for a newly added sticker: it writes the animated float
     * as the zoom and redraws the timeline.
     */
    private void applyAnimatedAlpha(ImageItem4 item, ValueAnimator va) {
        item.setZoom((Float) va.getAnimatedValue());
        view.refreshTimeline();
    }

    /**
     * Same as applyAnimatedAlpha, but bordered items also end their interaction after each zoom
     * change.
     */
    private void applyAnimatedValue(GraphicItem item, ValueAnimator va) {
        item.setZoom((Float) va.getAnimatedValue());
        if (item instanceof BorderedGraphicItem) {
            ((BorderedGraphicItem) item).onInteractionEnd();
        }
        view.refreshTimeline();
    }

    @Override
    protected void alignClipPair(GraphicItem left, GraphicItem right, long position) {
        super.alignClipPair(left, right, position);
        updateUiAt(player.getCurrentPosition());
    }

    /**
     * Global time is the clip's start offset plus the offset within the clip. Example: a clip
     * starting at 3,000,000 with offset 500,000 gives 3,500,000.
     */
    private long offsetToGlobal(int clipIndex, long offset) {
        return mClipManager.getStartOffset(clipIndex) + offset;
    }

    /**
     * The item is added and invalidated first, so it exists before it is selected. The bounce
     * animation runs whichever branch is taken.
     */
    private void addItemAndSeek(final GraphicItem item) {
        itemManager.addItem(item);
        itemManager.invalidate();

        long position = getEffectivePosition();

        // If the playhead already lies inside the item (both ends included), no seek is needed and
        // the selection is posted to the main handler.
        if (position >= item.getStartTime()
                && position <= item.getEndTime()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    itemManager.selectItem(item);
                    player.requestPreview();
                }
            });
        } else {
            // Outside the item, selection waits until the seek animation ends; the playhead is
            // then set to the snapshot's end time.
            animateToItem(item, new Consumer<ClipPosition>() {
                @Override
                public void accept(ClipPosition snapshot) {
                    itemManager.selectItem(item);
                    view.setPlayheadPosition(snapshot.endTime);
                    player.requestPreview();
                }
            });
        }

        AnimationHelper.startBounceAnimator(va -> applyAnimatedValue(item, va));
    }

    /**
     * Adds the item without seeking or selecting it. It does nothing outside the plain timeline,
     * and it only logs while allowEdit is false.
     */
    public void addItem(GraphicItem item) {
        logFragmentState();

        if (isNotInTimeline()) {
            return;
        }

        if (allowEdit) {
            itemManager.addItem(item);
            view.refreshTimeline();
        } else {
            AppLog.error(TAG, StringDecoder.decode("",
                    ""));
        }
    }

    /**
     * Passes the current selection back through addItem. Nothing happens when no item is selected.
     */
    public void addSelectedItem() {
        GraphicItem item = getSelectedItem();
        if (item == null) {
            return;
        }
        addItem(item);
    }

    /**
     * Only bordered items have a frame; items of other types are left as they are.
     */
    public void disableItemEdit(int index) {
        GraphicItem item = itemManager.getItemAt(index);
        if (item instanceof BorderedGraphicItem) {
            ((BorderedGraphicItem) item).setFrameEnabled(false);
        }
    }

    /**
     * While any item is selected, every position update pauses playback. The states are refreshed
     * only when neither this presenter nor the player is seeking, so updates resume once a seek
     * has ended.
     */
    @Override
    public void onPositionChanged(long playPosition) {
        super.onPositionChanged(playPosition);
        GraphicItem item = itemManager.getSelectedItem();
        if (item != null) {
            player.pause();
        }

        if (!isSeeking && !player.isSeeking()) {
            updateEditState(playPosition);
            updateUiAt(playPosition);
            updateMenuState(playPosition);
        }
    }

    /**
     * Only bordered items can be opened. The item is selected and addItem is blocked, then the
     * playhead is animated into the item. The callback picks the editor by type: text items get
     * the text editor with the bundle arguments, ImageItem4 the sticker editor, and other types
     * the video editor; the last two receive the press time and the index.
     */
    public void openItemAt(final int clipIndex, final long longPressTimeline) {
        GraphicItem graphicItem = itemManager.getItemAt(clipIndex);
        if (!(graphicItem instanceof BorderedGraphicItem)) {
            AppLog.error(TAG, StringDecoder.decode("",
                    ""));
            return;
        }

        pausePlayback2();

        allowEdit = false;

        itemManager.selectItem(graphicItem);
        itemManager.selectItem(graphicItem);

        animateToItem(graphicItem, new Consumer<ClipPosition>() {
            @Override
            public void accept(ClipPosition snapshot) {
                view.popToFragment(VideoTimelineFragment.class);
                if (graphicItem instanceof TextItem) {
                    view.showTextEditor(buildBundleArgs());
                } else if (graphicItem instanceof ImageItem4) {
                    view.showStickerEditor(longPressTimeline, clipIndex);
                } else {
                    view.showVideoEditor(longPressTimeline, clipIndex);
                }
            }
        });
    }

    /**
     * Arguments for the text editor: three boolean flags set to false, plus the current player
     * position.
     */
    private Bundle buildBundleArgs() {
        return BundleBuilder.create()
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putLong(StringDecoder.decode("", ""), player.getCurrentPosition())
                .getBundle();
    }

    /**
     * Picks the time to seek to when jumping to an item. If the item starts after the end of the
     * project, the end is used; otherwise the current position is pulled one step inside the item.
     * Example: for an item spanning 2,000,000–4,000,000 with the playhead at 5,000,000, the result
     * is 3,990,000; a playhead at 3,000,000 stays where it is. The result is capped at the total
     * and turned into a clip index and offset by locate.
     */
    private ClipPosition getSnapshotAt(GraphicItem item) {
        long toTime = item.getStartTime();
        long totalDuration = mClipManager.getTotalDuration();
        if (toTime > totalDuration) {
            toTime = totalDuration;
        } else {
            long startTime = snapToEdge(item, player.getCurrentPosition());
            toTime = snapToBoundary(item, startTime);
        }
        toTime = Math.min(toTime, totalDuration);

        return locate(toTime);
    }

    /**
     * Pulls a position at or beyond either edge to one step inside the nearest edge. Example: with
     * start 2,000,000, position 1,000,000 becomes 2,010,000.
     */
    private long snapToEdge(GraphicItem item, long currentPosition) {
        long start = item.getStartTime();
        long end = item.getEndTime();

        if (currentPosition >= end) {
            return end - SEEK_STEP_US;
        }
        if (currentPosition <= start) {
            return start + SEEK_STEP_US;
        }
        return currentPosition;
    }

    // Moves a position lying right on an item edge one step inside the item, never below zero.
    private long snapToBoundary(GraphicItem item, long currentPosition) {
        long start = item.getStartTime();
        long end = item.getEndTime();

        long result;
        if (currentPosition <= end + SEEK_STEP_US && currentPosition >= end) {
            result = end - SEEK_STEP_US;
        } else if (currentPosition >= start - SEEK_STEP_US && currentPosition <= start) {
            result = start + SEEK_STEP_US;
        } else {
            result = currentPosition;
        }
        return Math.max(0, result);
    }

    /**
     * Invalidates the items and reports the press as handled in every case.
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        itemManager.invalidate();
        return true;
    }

    /**
     * Selecting a graphic item refreshes the button states; any selection clears the one-shot
     * width flag.
     */
    public void refreshAfterSelect(TimelineItem clip) {
        if (clip instanceof GraphicItem) {
            long position = player.getCurrentPosition();
            updateUiAt(position);
        }
        keepTimelineWidth = false;
    }

    @Nullable
    public GraphicItem getSelectedItem() {
        return itemManager.getSelectedItem();
    }

    public boolean hasSelectedItem() {
        return itemManager.getSelectedItem() != null;
    }

    /**
     * Sets keepTimelineWidth so that the next size computation cannot shrink the track area while
     * editing.
     */
    public void beginEdit() {
        pausePlayback2();
        keepTimelineWidth = true;
        itemManager.invalidate();
        view.refreshTimeline();
    }

    /**
     * Returns {0, start offset of the clip holding the item's start, total duration, end of the
     * clip holding the item's end without its tail}, or null when the current clip index is out of
     * range. The end clip is looked up at end minus one, the last microsecond the item covers.
     */
    @Nullable
    public long[] getItemRange(final int index) {
        TimelineItem item = itemManager.getItemAt(index);
        VideoClipItem startClip = mClipManager.getClipAt(item.getStartTime());
        VideoClipItem endClip = mClipManager.getLastClipAt(item.getEndTime() - 1);

        int clipIndex = getCurrentClipIndex();
        int start = mClipManager.indexOf(startClip);
        int end = mClipManager.indexOf(endClip);
        AppLog.error(TAG, StringDecoder.decode("",
                "") + clipIndex + StringDecoder.decode("",
                "") + start + StringDecoder.decode("",
                "") + end);
        if (clipIndex < 0 || clipIndex >= mClipManager.getClipCount()) {
            AppLog.error(TAG, StringDecoder.decode("", "") + clipIndex);
            return null;
        }
        long leftSliceStart = 0L;
        long max = mClipManager.getTotalDuration();
        long min = mClipManager.getStartOffset(start);
        long max2 = mClipManager.getEndTimeExcludingTail(end);
        // When the end index is negative, the upper bounds become the total if at least 1,000,000
        // µs remain after the item's start; otherwise both become the item's end.
        if (end < 0) {
            if (max - item.getStartTime() >= TimeUnit.SECONDS.toMicros(1)) {
                max2 = max;
            } else {
                max2 = item.getEndTime();
                max = item.getEndTime();
            }
        }
        return new long[]{leftSliceStart, min, max, max2};
    }

    /**
     * Undoes onCreate: it disables the item groups, turns off selectability and stops listening
     * before the final redraw.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        itemManager.setSecondaryItemsEnabled(false);
        itemManager.setPrimaryItemsEnabled(false);
        itemManager.setAllItemsSelectable(false);
        itemManager.removeTimelineListener(itemListener);
        view.refreshTimeline();
    }

    /**
     * Enables all item groups and registers the listener before the first refresh. The computed
     * track-area size becomes the timeline height, and that size plus 54 dp becomes the bottom
     * margin.
     */
    @Override
    public void onCreate(Intent intent, @Nullable Bundle savedInstanceState, @Nullable Bundle persistentState) {
        super.onCreate(intent, savedInstanceState, persistentState);

        itemManager.setSecondaryItemsEnabled(true);
        itemManager.setPrimaryItemsEnabled(true);
        itemManager.setAllItemsSelectable(true);
        itemManager.addTimelineListener(itemListener);
        refreshPlaybackUi();
        restoreState(savedInstanceState);

        int mainHeight = computeTimelineWidth();
        int bottomHeight = addTimelinePadding(mainHeight);

        view.setTimelineHeight(mainHeight);
        view.setBottomMargin(bottomHeight);
        view.refreshTimeline();
    }

    /**
     * The toolbar gets two flags: whether an item is selected, and whether the playhead lies
     * inside that item by more than one frame interval.
     */
    private void updateMenuState(long position) {
        GraphicItem item = itemManager.getSelectedItem();
        boolean enabled = item != null;
        boolean inside = isInsideItem(item, position);
        view.updateToolbarState(enabled, inside);
    }

    /**
     * With no items, split and the hint are turned off and nothing else is computed.
     */
    private void refreshPlaybackUi() {
        if (getTotalItemCount() <= 0) {
            view.setSplitEnabled(false);
            view.setHintVisibility(View.GONE);
            return;
        }
        long position = player.getCurrentPosition();
        updateMenuState(position);
        updateUiAt(position);
    }

    /**
     * Resets the toolbar unless the UI is busy or a split has just run. suppressSync is cleared in
     * either case.
     */
    private void refreshAfterEdit() {
        if (!view.isUiBusy() && !suppressSync) {
            view.resetToolbar();
        }
        suppressSync = false;
    }

    /**
     * Seeking is marked before the player seeks, so position callbacks skip their state updates.
     * It is cleared only when the view's scroll animation ends, just before onReady runs with the
     * same snapshot.
     */
    private void animateToItem(final GraphicItem item, final Consumer<ClipPosition> onReady) {
        ClipPosition snapshot = getSnapshotAt(item);
        setSeeking(true);
        AppLog.error(TAG, StringDecoder.decode("",
                "") + snapshot);
        player.seekToClip(snapshot.index, snapshot.startTime, true);
        view.animateToClip(snapshot.index, snapshot.startTime, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSeeking(false);
                onReady.accept(snapshot);
            }
        });
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * After pausing, rejects non-bordered items and items the manager does not hold. Otherwise it
     * flips the item's own selected flag, records a history action by type and refreshes.
     */
    public void toggleItemVisibility(GraphicItem item) {
        pausePlayback2();

        if (!(item instanceof BorderedGraphicItem)) {
            AppLog.error(TAG, StringDecoder.decode("",
                    ""));
            return;
        }

        int graphicIndex = itemManager.indexOfItem(item);
        int count = itemManager.getItems().size();
        if (graphicIndex < 0 || graphicIndex >= count) {
            AppLog.error(TAG, StringDecoder.decode("",
                    "") + graphicIndex + StringDecoder.decode("",
                    "") + count);
            return;
        }
        AppLog.error(TAG, StringDecoder.decode("",
                "") + graphicIndex + StringDecoder.decode("",
                "") + count);
        item.setSelected(!item.isSelected());

        if (item instanceof StickerItem || item instanceof ImageItem) {
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.TOGGLE_IMAGE);
        } else if (item instanceof TextItem) {
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.TOGGLE_TEXT);
        }

        view.refreshTimeline();
        refreshPlaybackUi();
    }

    /**
     * When keyframes are present, the history entry is a keyframe change; otherwise it is a plain
     * value change. A non-null item must be bordered because of the cast. A null item skips
     * pinning and records nothing.
     */
    public void applyItemStateChange(GraphicItem item) {
        int count = 0;
        if (item != null) {
            count = item.getKeyframeCount();
            long position = player.getCurrentPosition();
            pinToPlayhead((BorderedGraphicItem) item);
            updateUiAt(position);
        }
        if (count > 0) {
            if (ItemTypes.isText(item)) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.KEYFRAME_TEXT);
            } else if (ItemTypes.isImage(item)) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.KEYFRAME_PHOTO);
            } else {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.KEYFRAME_GENERIC);
            }
        } else {
            if (item instanceof StickerItem || item instanceof ImageItem) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.SET_VALUE_IMAGE);
            } else if (item instanceof TextItem) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.SET_VALUE_TEXT);
            } else if (item instanceof ImageItem4) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.SET_VALUE_STICKER);
            }
        }
        refreshPlaybackUi();
        player.requestPreview();
    }

    /**
     * Returns false to the base presenter's auto-play check.
     */
    @Override
    public boolean shouldAutoPlay() {
        return false;
    }

    /**
     * Counterpart to pinToPlayhead: it ends the animating state set there and redraws the preview.
     */
    public void endItemAdjust(GraphicItem item) {
        item.setAnimating(false);
        player.requestPreview();
    }

    /**
     * Marks the item as animating and applies a keyframe at the player's last position.
     */
    private void pinToPlayhead(BorderedGraphicItem item) {
        item.setAnimating(true);
        long position = player.getLastPosition();
        item.getController().applyKeyframeAt(position);
    }

    /**
     * The icon follows the play state after toggling: state 3 uses one drawable, states 2 and 4
     * the other, and any other state leaves the icon unchanged.
     */
    public void togglePlayback() {
        togglePlayPause();
        itemManager.invalidate();

        if (player.getPlayState() == 3) {
            view.setPlayIcon(R.drawable.zv);
        } else if (player.getPlayState() == 2
                || player.getPlayState() == 4) {
            view.setPlayIcon(R.drawable.a1a);
        }
        view.refreshTimeline();
    }

    /**
     * At or past the end, the completion path runs instead of starting playback. Otherwise state 3
     * pauses and any other state starts.
     */
    private void togglePlayPause() {
        view.clearState();
        int state = player.getPlayState();
        if (player.getCurrentPosition() >= getDuration()) {
            onPlaybackComplete();
        } else if (state == 3) {
            player.pause();
        } else {
            player.start();
        }
    }

    /**
     * Dispatches by type: text goes to the main editor, sticker and image to the floating editor,
     * ImageItem4 to its own timeline. Other types are only paused.
     */
    public void editSelectedItem() {
        GraphicItem item = getSelectedItem();
        if (item == null) {
            return;
        }
        pausePlayback2();
        if (item instanceof TextItem) {
            openMainEditor(item);
        } else if (item instanceof StickerItem || item instanceof ImageItem) {
            openFloatingEditor(item);
        } else if (item instanceof ImageItem4) {
            openItemTimeline(item);
        }
    }

    /**
     * Validates the same way as toggleItemVisibility, then blocks addItem and animates into the
     * item before opening the sticker editor at the position reached.
     */
    public void openItemTimeline(GraphicItem item) {
        pausePlayback2();

        if (!(item instanceof BorderedGraphicItem)) {
            AppLog.error(TAG, StringDecoder.decode("",
                    ""));
            return;
        }

        int graphicIndex = itemManager.indexOfItem(item);
        int count = itemManager.getItems().size();
        if (graphicIndex < 0 || graphicIndex >= count) {
            AppLog.error(TAG, StringDecoder.decode("",
                    "") + graphicIndex + StringDecoder.decode("",
                    "") + count);
            return;
        }
        AppLog.error(TAG, StringDecoder.decode("",
                "") + graphicIndex + StringDecoder.decode("",
                "") + count);
        allowEdit = false;

        animateToItem(item, new Consumer<ClipPosition>() {
            @Override
            public void accept(ClipPosition snapshot) {
                view.popToFragment(VideoTimelineFragment.class);
                view.showStickerEditor(player.getCurrentPosition(), graphicIndex);
            }
        });
    }

    /**
     * Works like openItemTimeline, but the callback opens the video editor.
     */
    public void openFloatingEditor(GraphicItem item) {
        pausePlayback2();

        if (!(item instanceof BorderedGraphicItem)) {
            AppLog.error(TAG, StringDecoder.decode("",
                    ""));
            return;
        }

        int graphicIndex = itemManager.indexOfItem(item);
        int count = itemManager.getItems().size();
        if (graphicIndex < 0 || graphicIndex >= count) {
            AppLog.error(TAG, StringDecoder.decode("",
                    "")
                    + graphicIndex
                    + StringDecoder.decode("",
                    "")
                    + count);
            return;
        }
        AppLog.error(TAG, StringDecoder.decode("",
                "")
                + graphicIndex
                + StringDecoder.decode("",
                "")
                + count);
        allowEdit = false;

        animateToItem(item, new Consumer<ClipPosition>() {
            @Override
            public void accept(ClipPosition snapshot) {
                view.popToFragment(VideoTimelineFragment.class);
                view.showVideoEditor(player.getCurrentPosition(), graphicIndex);
            }
        });
    }

    /**
     * Has no type or index check; it opens the text editor once the seek animation ends.
     */
    public void openMainEditor(GraphicItem graphicItem) {
        pausePlayback2();
        allowEdit = false;
        animateToItem(graphicItem, new Consumer<ClipPosition>() {
            @Override
            public void accept(ClipPosition snapshot) {
                view.popToFragment(VideoTimelineFragment.class);
                view.showTextEditor(buildBundleArgs());
            }
        });

    }

    /**
     * After the base completion handling, the play icon is updated only when the player is in
     * state 3.
     */
    @Override
    public void onPlaybackComplete() {
        view.clearState();
        super.onPlaybackComplete();
        itemManager.invalidate();

        if (player.getPlayState() == 3) {
            view.setPlayIcon(R.drawable.zv);
        }
        view.refreshTimeline();
    }

    /**
     * Creates a sticker sized to the visible rect and places it at the playhead through
     * TimelineLayoutUtils, then selects it and bounces it. The hint appears when it is the only
     * item. It finishes in openItemTimeline, which seeks into the sticker and opens its editor.
     */
    public void addStickerItem() {
        pausePlayback2();

        itemManager.invalidate();
        view.clearState();
        ImageItem4 item = new ImageItem4(context);
        item.initSize(AppState.visibleRect.width(), AppState.visibleRect.height(), itemManager.getItemCount());
        long position = player.getCurrentPosition();
        TimelineLayoutUtils.setItemTimes(item, position, 0, TrackSizes.getAutoScrollDelayMicros());
        itemManager.addItem(item);
        itemManager.selectItem(item);
        itemManager.selectItem(item);

        AnimationHelper.startBounceAnimator(va -> applyAnimatedAlpha(item, va));

        if (getTotalItemCount() == 1) {
            view.showTimelineHint();
        }
        player.requestPreview();
        openItemTimeline(item);
    }

    /**
     * Sum of the secondary, primary and subtitle item counts; every emptiness check in this
     * presenter relies on it.
     */
    private int getTotalItemCount() {
        return itemManager.getSecondaryItemCount() + itemManager.getPrimaryItemCount() + itemManager.getSubtitleItemCount();
    }

    /**
     * History is disabled while the copy is made and added, so those steps are not recorded one by
     * one; a single copy action is recorded afterwards by source type. keepTimelineWidth stops the
     * track area from shrinking on the next size computation.
     */
    public void copySelectedItem() {
        GraphicItem source = getSelectedItem();
        if (source == null) {
            return;
        }
        HistoryManager.getInstance(context).setEnabled(false);
        GraphicItem item = null;
        if (source instanceof TextItem) {
            item = moreOptionHelper.copy(((TextItem) source), TextItem.class);
        } else if (source instanceof StickerItem) {
            item = moreOptionHelper.copy(((StickerItem) source), StickerItem.class);
        } else if (source instanceof ImageItem) {
            item = moreOptionHelper.copy(((ImageItem) source), ImageItem.class);
        } else if (source instanceof ImageItem4) {
            item = moreOptionHelper.copy(((ImageItem4) source), ImageItem4.class);
        }
        if (item != null) {
            keepTimelineWidth = true;
            addItemAndSeek(item);
        }
        HistoryManager.getInstance(context).setEnabled(true);
        if (item != null) {
            if (source instanceof ImageItem || source instanceof StickerItem) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.COPY_IMAGE);
            } else if (source instanceof TextItem) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.COPY_TEXT);
            } else if (source instanceof ImageItem4) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.COPY_STICKER);
            }
        }
    }

    /**
     * Splits the selected item at the playhead. The new part ends its interaction, both parts have
     * their animation start clamped and their frames enabled, the base class aligns them at the
     * split time, and then the new part is added and selected as a copy would be.
     */
    public void splitCurrentItem() {
        GraphicItem target = getSelectedItem();
        if (target == null) {
            return;
        }

        HistoryManager.getInstance(context).setEnabled(false);
        long splitTimeUs = player.getCurrentPosition();

        BorderedGraphicItem splitPart = null;
        if (target instanceof TextItem) {
            splitPart = moreOptionHelper.split(((TextItem) target), TextItem.class, splitTimeUs);
        } else if (target instanceof StickerItem) {
            splitPart = moreOptionHelper.split(((StickerItem) target), StickerItem.class, splitTimeUs);
        } else if (target instanceof ImageItem) {
            splitPart = moreOptionHelper.split(((ImageItem) target), ImageItem.class, splitTimeUs);
        } else if (target instanceof ImageItem4) {
            splitPart = moreOptionHelper.split(((ImageItem4) target), ImageItem4.class, splitTimeUs);
        }

        if (splitPart != null) {
            // Makes the next refreshAfterEdit, such as one from the item-added callback, skip
            // resetting the toolbar.
            suppressSync = true;

            splitPart.onInteractionEnd();

            clampDuration(target);
            clampDuration(splitPart);

            alignClipPair(target, splitPart, splitTimeUs);
            addItemAndSeek(splitPart);
            view.refreshTimeline();
        }

        HistoryManager.getInstance(context).setEnabled(true);
        if (splitPart == null) {
            return;
        }
        if (target instanceof ImageItem || target instanceof StickerItem) {
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.SPLIT_IMAGE);
        } else if (target instanceof TextItem) {
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.SPLIT_TEXT);
        } else if (target instanceof ImageItem4) {
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.SPLIT_STICKER);
        }
    }

    /**
     * Limits where the item's animation starts within its duration. An effect animation starting
     * at or past the end moves to max(200,000 µs, duration). Any other animation starting past a
     * third of the duration moves to that third; for example, duration 3,000,000 with start
     * 1,500,000 becomes 1,000,000. The frame is enabled for every bordered item.
     */
    private void clampDuration(GraphicItem item) {
        if (item instanceof BorderedGraphicItem) {
            BorderedGraphicItem bgl = (BorderedGraphicItem) item;
            AnimationParams clip = bgl.getClipInfo();
            long durationAfterWayPoint = 0;
            if (clip.isEffectCategory()) {
                if (clip.startTime >= item.getDuration()) {
                    durationAfterWayPoint = Math.max(TimeUnit.MILLISECONDS.toMicros(200), item.getDuration());
                    clip.startTime = durationAfterWayPoint;
                }
            } else if (clip.startTime > item.getDuration() / 3) {
                durationAfterWayPoint = item.getDuration() / 3;
                clip.startTime = durationAfterWayPoint;
            }
            bgl.setFrameEnabled(true);
        }
    }

    /**
     * Follows the same pattern as copySelectedItem, but uses duplicate and does not hold the track
     * width.
     */
    public void duplicateSelectedItem() {
        GraphicItem source = getSelectedItem();
        if (source == null) {
            return;
        }
        GraphicItem duplicate = null;
        HistoryManager.getInstance(context).setEnabled(false);
        if (source instanceof TextItem) {
            duplicate = moreOptionHelper.duplicate(((TextItem) source), TextItem.class);
        } else if (source instanceof StickerItem) {
            duplicate = moreOptionHelper.duplicate(((StickerItem) source), StickerItem.class);
        } else if (source instanceof ImageItem) {
            duplicate = moreOptionHelper.duplicate(((ImageItem) source), ImageItem.class);
        } else if (source instanceof ImageItem4) {
            duplicate = moreOptionHelper.duplicate(((ImageItem4) source), ImageItem4.class);
        }
        if (duplicate != null) {
            addItemAndSeek(duplicate);
            view.refreshTimeline();
        }
        HistoryManager.getInstance(context).setEnabled(true);
        if (duplicate != null) {
            if (source instanceof ImageItem || source instanceof StickerItem) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.DUPLICATE_IMAGE);
            } else if (source instanceof TextItem) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.DUPLICATE_TEXT);
            } else if (source instanceof ImageItem4) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.DUPLICATE_STICKER);
            }
        }
    }

    /**
     * Pauses, returns to the timeline fragment and shows its menu.
     */
    public void showTimeline() {
        pausePlayback2();
        view.clearState();
        view.popToFragment(VideoTimelineFragment.class);
        view.showTimelineMenu();
    }

    /**
     * Opens the text editor from the timeline with the same arguments as openMainEditor, without
     * seeking.
     */
    public void showFragmentWithBundle() {
        pausePlayback2();
        itemManager.invalidate();
        view.clearState();
        view.popToFragment(VideoTimelineFragment.class);
        view.showTextEditor(buildBundleArgs());
    }

    /**
     * Converts a clip index and offset to global time, then refreshes the keyframe and button
     * states there without moving the player.
     */
    public void seekToItemTime(int itemIndex, long itemOffsetUs) {
        long globalPosition = offsetToGlobal(itemIndex, itemOffsetUs);
        updateEditState(globalPosition);
        updateUiAt(globalPosition);
    }

    /**
     * The keyframe control is enabled only while the playhead lies more than one frame interval
     * inside the selected item.
     */
    private void updateEditState(long position) {
        GraphicItem item = itemManager.getSelectedItem();
        boolean inside = isInsideItem(item, position);
        view.setKeyframeEnabled(inside);
    }

    /**
     * Builds the range to test while stepping. Forward, it runs from the new position to the
     * item's end; backward, from the item's start to the new position. The third argument is the
     * position tested against that range.
     */
    private void applyDragRange(long rangeStart, long rangeEnd, boolean startDragging) {
        TimelineItem item = itemManager.getSelectedItem();
        if (item != null) {
            long start = item.getStartTime();
            long end = item.getEndTime();
            if (!startDragging) {
                end = rangeStart;
                rangeStart = start;
            }
            boolean inRange = isInRangeWithMargin(rangeStart, end, rangeEnd);
            view.setKeyframeEnabled(inRange);
            updateRangeUi(rangeStart, end, rangeEnd);
        }
    }

    /**
     * Shows the hint only when the count goes from no items to exactly one, using the count saved
     * by captureItemCount. Otherwise it refreshes the states.
     */
    public void onPlayStateChanged() {
        if (lastItemCount != getTotalItemCount() && lastItemCount < 1 && getTotalItemCount() == 1) {
            view.showTimelineHint();
        } else {
            refreshPlaybackUi();
        }

        if (!view.isUiBusy()) {
            view.showDefaultToolbar();
        }
        itemManager.invalidate();
        view.refreshTimeline();
        view.refreshTimeline();
    }

    /**
     * Keeps the keyframe and button states in step with each base seek.
     */
    @Override
    public void seekAndUpdate(long position) {
        super.seekAndUpdate(position);
        updateEditState(position);
        updateUiAt(position);
    }

    /**
     * Must follow recordDragStart: it shifts keyframes by how far the item's start moved during
     * the drag. Example: a start of 1,000,000 before and 1,400,000 after shifts them by +400,000.
     */
    public void applyDragOffset() {
        GraphicItem item = itemManager.getSelectedItem();
        if (item != null) {
            long offset = item.getStartTime() - dragStartTime;
            item.getController().shiftKeyframes(offset);
            long position = player.getLastPosition();
            updateUiAt(position);
        }
    }

    public void recordDragStart() {
        dragStartTime = -1;
        TimelineItem item = itemManager.getSelectedItem();
        if (item != null) {
            dragStartTime = item.getStartTime();
        }
    }

    /**
     * A reason of -1 records nothing. Any other reason records a value change by item type, and
     * items that are neither text nor ImageItem4 are counted as images.
     */
    public void showErrorIfNeeded(int reason, boolean showToast) {
        if (showToast) {
            AppToast.showTextDuration(context,
                    context.getString(R.string.bb), 0);
        }
        GraphicItem item = itemManager.getSelectedItem();
        if (item != null && reason != -1) {
            if (item instanceof TextItem) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.SET_VALUE_TEXT);
            } else if (item instanceof ImageItem4) {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.SET_VALUE_STICKER);
            } else {
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.SET_VALUE_IMAGE);
            }
        }
        refreshPlaybackUi();
        refreshPlaybackUi();
        player.requestPreview();
        view.refreshTimeline();
    }

    /**
     * Central UI refresh; a negative position falls back to the player's last position. Split uses
     * the item's range with both ends included. Keyframe needs that same range and no keyframe
     * already at that time.
     */
    private void updateUiAt(long position) {
        if (position < 0) {
            position = player.getLastPosition();
        }
        GraphicItem item = itemManager.getSelectedItem();
        boolean splitEnabled = isPlayheadInside(item, position);
        boolean keyframeEnabled = canMoveTo(item, position);
        updateOpacityUi(position);
        view.updateButtonStates(splitEnabled, keyframeEnabled);
    }

    /**
     * Remembers where scrubbing started; stepPlayhead tests positions against it.
     */
    @Override
    public void beginScrub() {
        super.beginScrub();
        lastPlayPosition = player.getCurrentPosition();
    }

    /**
     * An ImageItem4 is rescaled before the shared state change is applied.
     */
    public void finishItemEdit(GraphicItem item) {
        if (item instanceof ImageItem4) {
            ((ImageItem4) item).updateScale(false, false);
        }
        applyItemStateChange(item);
    }

    /**
     * Shifts keyframes by the distance between the item's new start and the start saved by
     * setSliceRangeFromItem, then drops keyframes now outside the item. Example: saved 2,000,000
     * and new 2,500,000 shift them by 500,000.
     */
    public void applyItemOffset(int index) {
        if (sliceRange == null) {
            return;
        }
        GraphicItem item = itemManager.getItemAt(index);
        clampDuration(item);

        long oldStart = sliceRange.getLower();
        long newStart = item.getStartTime();
        long offsetTime = newStart - oldStart;
        item.getController().shiftKeyframes(offsetTime);
        item.getController().removeOutOfRangeKeyframes();

        if (item instanceof TextItem) {
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.OFFSET_TEXT);
        } else if (item instanceof StickerItem || item instanceof ImageItem) {
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.OFFSET_IMAGE);
        } else if (item instanceof ImageItem4) {
            HistoryManager.getInstance(context).recordAction(AnalyticsEvent.OFFSET_STICKER);
        }
        refreshPlaybackUi();
    }

    /**
     * True when a selected item covers the position (ends included) and has no keyframe there yet.
     */
    private boolean canMoveTo(@Nullable GraphicItem item, long position) {
        return item != null
                && !item.getController().hasKeyframe(position)
                && isInRange(item.getStartTime(), item.getEndTime(), position);
    }

    /**
     * Both ends are included: with start 1,000 and end 2,000, positions 1,000 and 2,000 are both
     * in range.
     */
    private boolean isInRange(long start, long end, long position) {
        return position >= start + 0 && position <= end;
    }

    /**
     * Clamps to the total, then seeks by clip index and local offset. Example: if clip 2 starts at
     * 6,000,000, position 7,500,000 seeks clip 2 at 1,500,000. When no clip is found, index -1 and
     * the global position are passed.
     */
    @Override
    public void seekToPosition(long position) {
        setSeeking(false);
        long total = mClipManager.getTotalDuration();
        long clampedPosition = Math.min(position, total);

        VideoClipItem clip = mClipManager.getClipAt(clampedPosition);
        if (clip != null) {
            int index = mClipManager.indexOf(clip);
            long start = mClipManager.getStartOffset(index);
            player.seekToClip(index, clampedPosition - start, true);
        } else {
            player.seekToClip(-1, clampedPosition, true);
        }
        updateEditState(clampedPosition);
        updateUiAt(clampedPosition);
        view.setPlayheadPosition(clampedPosition);
    }

    /**
     * Like updateUiAt, but split is tested against the given range instead of the selected item's
     * range.
     */
    private void updateRangeUi(long rangeStart, long rangeEnd, long playheadPosition) {
        if (playheadPosition < 0) {
            playheadPosition = player.getLastPosition();
        }
        GraphicItem item = itemManager.getSelectedItem();
        boolean splitEnabled = isInRange(rangeStart, rangeEnd, playheadPosition);
        boolean keyframeEnabled = canMoveTo(item, playheadPosition);
        updateOpacityUi(playheadPosition);
        view.updateButtonStates(splitEnabled, keyframeEnabled);
    }

    private boolean isInsideItem(GraphicItem item, long position) {
        return item != null && isInRangeWithMargin(item.getStartTime(), item.getEndTime(), position);
    }

    /**
     * Strict on both sides with one frame interval of margin, so a position within one frame of
     * either edge counts as outside.
     */
    private boolean isInRangeWithMargin(long start, long end, long position) {
        long margin = TrackSizes.getFrameIntervalMicros();
        return position > start + margin && position < end - margin;
    }

    private boolean isPlayheadInside(@Nullable GraphicItem item, long position) {
        return item != null && isInRange(item.getStartTime(), item.getEndTime(), position);
    }

    /**
     * Saves the range only for an existing item whose start does not exceed its end; otherwise the
     * previous range is kept.
     */
    public void setSliceRangeFromItem(int indexSelect) {
        TimelineItem item = itemManager.getItemAt(indexSelect);
        if (item != null && item.getStartTime() <= item.getEndTime()) {
            sliceRange = new Range2<>(item.getStartTime(), item.getEndTime());
        }
    }

    /**
     * Selects the item at the index and refreshes. A null item leads to no change.
     */
    public void removeItemAt(int index_) {
        setSeeking(false);
        GraphicItem item = itemManager.getItemAt(index_);
        if (item != null) {
            itemManager.selectItem(item);
            itemManager.selectItem(item);

            refreshPlaybackUi();
            view.refreshTimeline();
        }
    }

    /**
     * Adds 4 dp and 50 dp, each converted to pixels separately.
     */
    public int addTimelinePadding(int size) {
        size += AppUtils.dpToPx(context, 4f);
        size += AppUtils.dpToPx(context, 50f);
        return size;
    }

    /**
     * Selects the replacement. When a bordered item is replaced by null, the timeline is also
     * invalidated and redrawn.
     */
    public void replaceItem(GraphicItem oldItem_, GraphicItem newItem_) {
        itemManager.selectItem(newItem_);
        itemManager.selectItem(newItem_);

        if (oldItem_ instanceof BorderedGraphicItem) {
            if (newItem_ == null) {
                itemManager.invalidate();
                view.refreshTimeline();
            }
        }
        player.requestPreview();
    }

    /**
     * Uses the same icon rule as togglePlayback. Reaching state 3 ends a pending seek; when not
     * seeking, any state other than 1 refreshes the buttons at the last position.
     */
    @Override
    public void onStateChanged(int state, int arg1, int arg2, int arg3) {
        super.onStateChanged(state, arg1, arg2, arg3);
        if (state == 3) {
            view.setPlayIcon(R.drawable.zv);
        } else if (state == 2 || state == 4) {
            view.setPlayIcon(R.drawable.a1a);
        }
        if (state == 3 && isSeeking) {
            setSeeking(false);
        }
        if (!isSeeking && state != 1) {
            updateUiAt(player.getLastPosition());
            view.updatePlayState();
        }
    }

    public void onTimelineChanged(int index) {
        setSeeking(false);
        itemManager.invalidate();
        refreshPlaybackUi();
        view.refreshTimeline();
    }

    /**
     * Track-area size from computeTimelineWidth minus 40 dp.
     */
    public int getTimelineVisibleWidth() {
        int baseWidth = computeTimelineWidth();
        return baseWidth - AppUtils.dpToPx(context, 40f);
    }

    /**
     * Call this before an add so that onPlayStateChanged can spot the first item.
     */
    public void captureItemCount() {
        lastItemCount = getTotalItemCount();
    }

    /**
     * Expects a selected item. It stores the starting progress and turns off the item's animating
     * state.
     */
    public void beginOpacityAdjust(int progress) {
        this.lastOpacity = progress;
        GraphicItem item = itemManager.getSelectedItem();
        item.setAnimating(false);
    }

    /**
     * Acts only on bordered items: it pins a keyframe at the last position, applies the opacity,
     * and records history when the value has changed since beginOpacityAdjust.
     */
    public void applyOpacityChange(int progress) {
        long position = player.getLastPosition();
        GraphicItem item = itemManager.getSelectedItem();
        if (item instanceof BorderedGraphicItem) {
            pinToPlayhead((BorderedGraphicItem) item);
            setItemOpacity(progress);
            updateUiAt(position);
            if (lastOpacity != progress) {
                if (ItemTypes.isText(item)) {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.OPACITY_TEXT);
                } else if (ItemTypes.isImage(item)) {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.OPACITY_PHOTO);
                } else {
                    HistoryManager.getInstance(context).recordAction(AnalyticsEvent.OPACITY_OTHER);
                }
            }
            view.refreshTimeline();
            player.requestPreview();
        }
    }

    /**
     * The position is read before the base restore, so the UI update uses the position from before
     * the restore.
     */
    @Override
    public void restorePlayerState() {
        long position = player.getCurrentPosition();
        super.restorePlayerState();
        updateUiAt(position);
        player.requestPreview();
    }

    /**
     * Moves one 10,000 µs step, updates the states for the range on the side being moved, then
     * seeks by global position (index -1).
     */
    public void stepPlayhead(long position, boolean pause, boolean forward) {
        long newPosition = stepTime(position, forward);
        applyDragRange(newPosition, lastPlayPosition, forward);
        player.seekToClip(-1, Math.min(newPosition, mClipManager.getTotalDuration()), pause);
    }

    /**
     * Progress runs from 0 to 100. Bordered image types get a float from 0 to 1; text gets an
     * alpha from 0 to 255. Example: 50 gives 0.5, then 127.
     */
    public void setItemOpacity(int progress) {
        GraphicItem item = itemManager.getSelectedItem();
        if (item instanceof ImageItem || item instanceof StickerItem || item instanceof ImageItem4) {
            BorderedGraphicItem bgl = (BorderedGraphicItem) item;
            bgl.setOpacity(progress / 100.0f);
        } else if (item instanceof TextItem) {
            TextItem textItem = (TextItem) item;
            float alpha = progress / 100.0f;
            int a = (int) (alpha * 255);
            textItem.setTextAlpha(a);
        }
        player.requestPreview();
    }

    /**
     * Playhead position at the start of the current scrub, set in beginScrub.
     */
    private long lastPlayPosition;

    /**
     * onCreate uses the result as the timeline height: 40 dp per track plus 8.5 dp, capped at 188
     * dp. Example: 4 tracks give 168.5 dp, while 5 tracks would give 208.5 dp and are capped. With
     * keepTimelineWidth set, the result cannot fall below the previous one, and the flag is
     * cleared.
     */
    public int computeTimelineWidth() {
        int totalTrack = getMaxTrack();

        int max = AppUtils.dpToPx(context, 188f);
        int padding = AppUtils.dpToPx(context, 8.5f);
        int trackHeight = AppUtils.dpToPx(context, 40f);
        int width = trackHeight * totalTrack + padding;
        width = Math.min(width, max);
        if (keepTimelineWidth) {
            keepTimelineWidth = false;
            width = Math.max(width, cachedTimelineWidth);
        }
        cachedTimelineWidth = width;
        return width;
    }

    /**
     * Sends the selected item's opacity to the view as a value from 0 to 1; text opacity is stored
     * from 0 to 255, so it is divided by 255. Split is enabled only for a bordered item that
     * covers the position and has at least one keyframe. With no selection, the item info is
     * cleared.
     */
    public void updateOpacityUi(long position) {
        GraphicItem item = itemManager.getSelectedItem();
        if (item instanceof ImageItem || item instanceof StickerItem || item instanceof ImageItem4) {
            BorderedGraphicItem bgl = (BorderedGraphicItem) item;
            view.setOpacity((bgl.getOpacity()));
        } else if (item instanceof TextItem) {
            TextItem textItem = (TextItem) item;
            view.setOpacity(textItem.getTextModel().getOpacity() / 255f);
        }
        boolean splitEnabled = isPlayheadInside(item, position);
        if (item instanceof BorderedGraphicItem) {
            view.setSplitEnabled(splitEnabled
                    && item.getKeyframeCount() > 0);
        } else if (item == null) {
            view.clearItemInfo();
        }
    }

    /**
     * After the base apply, the items are invalidated and the view returns to the timeline
     * fragment; the press is always reported as handled.
     */
    @Override
    public boolean onApplyPressed() {
        super.onApplyPressed();
        itemManager.invalidate();
        view.popToFragment(VideoTimelineFragment.class);
        return true;
    }
}

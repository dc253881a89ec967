/*
 * Presents a timeline editor where effect items (EffectClip, held by stickerManager) sit over
 * video clips (held by clipManager) whose per-clip filter properties can also be edited. Timeline,
 * player and clip events flow into the public handlers, which recompute which toolbar buttons
 * (add, split, copy, duplicate) apply at the playhead and open item or clip editor fragments with
 * bundles describing the position. Opening an editor first seeks the player; the seeking flag
 * blocks other edit actions until the seek callback clears it, and seekMode tells
 * createSwitchPosition whether to aim inside the selected item or at a clip. Listeners registered
 * in the constructor and processCreate are removed in processDestroy.
 */
package com.jalralin.mvp.presenter;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.util.BundleBuilder;
import app.util.Logger;

import com.jalralin.graphicproc.utils.EmptyItemListener;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.instashot.common.TrackDataProvider;
import com.jalralin.instashot.fragment.video.VideoEffectFragment;
import com.jalralin.instashot.fragment.video.VideoFilterFragment;
import com.jalralin.instashot.fragment.video.VideoFilterFragment2;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.TrackDimens;
import com.jalralin.track.utils.MoreOptionHelper;

import app.model.ClipState;
import app.model.RangeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util3.AppUtils;
import app.util3.ToastHelper;

import app.mvp.view2.TimelineView;

import playback.BaseStateOp;

import cache.ImageCache;

import android.animation.AnimatorListenerAdapter;
import bitmaputils.BitmapScaler;
import androidx.core.util.Consumer;
import app.crop2.FilterProperty;
import history.HistoryManager;
import app.history.ResourceIds;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoFilterPresenter2 extends MultipleClipEditPresenter<TimelineView> {

    /**
     * One seek step of 10,000 µs, a hundredth of a second; the product is computed in float and
     * truncated to long.
     */
    private static final long SEEK_STEP_US =
            (long) (TimeUnit.SECONDS.toMicros(1) * 0.01F);
    /**
     * Forwards player icon changes to the view; added to the player in the constructor and removed
     * in processDestroy.
     */
    private final BaseStateOp playbackListener;
    private final String TAG = "VideoFilterPresenter2";
    private final MoreOptionHelper moreOptionHelper;
    private final EmptyItemListener timelineListener;
    /**
     * Player position captured in beginSeeking; scrubTo checks trim and add state against it
     * rather than against the moving seek position.
     */
    private long lastPlayPosition;
    /**
     * Cleared whenever an item or clip is reopened for editing; while false, removeItem refuses to
     * delete, and only setDeleteAllowed sets it back.
     */
    private boolean deleteAllowed = true;
    /**
     * Total count saved by rememberItemCount; refreshAfterChange compares against it to detect
     * going from no items to some.
     */
    private int lastItemCount = 0;
    /**
     * Clip index chosen in editClipFilter; getClipSeekInfo uses it once in place of the target
     * clip and resets it to -1.
     */
    private int pendingClipIndex = -1;
    /**
     * Last tab reported by onClipEvent; stays -1 until then, which beginClipSeek raises to 0.
     */
    private int selectedTab = -1;
    /**
     * Read by createSwitchPosition: 1 aims inside the selected item, 0 aims at a clip. It starts
     * at 0, so the clip path applies until startSeekToItem runs.
     */
    private int seekMode;
    /**
     * True from the start of startSeekToItem or beginClipSeek until its callback finishes; edit
     * actions return early while it is set.
     */
    private boolean seeking = false;

    public VideoFilterPresenter2(TimelineView timelineView) {
        super(timelineView);
        TrackDataProvider provider = new TrackDataProvider(context);
        moreOptionHelper = new MoreOptionHelper(context);

        // Items handled by itemManager are drawn without outlines and cannot be selected through
        // it.
        itemManager.setOutlineVisible(false);
        itemManager.setItemSelectable(false);
        stickerManager.setDataProvider(provider);

        // Item callbacks, registered in processCreate and removed in processDestroy; each
        // refreshes toolbar or add-button state after the change.
        timelineListener = new EmptyItemListener() {
            @Override
            public void onItemSelected(TimelineItem item) {
                super.onItemSelected(item);
                // Counts effect items plus clips with a non-default filter; with none left the
                // toolbar is hidden instead of refreshed.
                if (getTotalItemCount() <= 0) {
                    view.hideToolbar();
                } else {
                    updateDeleteButton();
                }
                notifyStateChanged();
                updateAllStates();
            }

            @Override
            public void onItemAdded(TimelineItem item) {
                super.onItemAdded(item);
                updateAllStates();
            }

            @Override
            public void onItemRemoved(TimelineItem item) {
                super.onItemRemoved(item);
                updateDeleteButton();
            }

            @Override
            public void onItemChanged(TimelineItem item, int target, int startUs, int currentUs, int movePosition) {
                super.onItemChanged(item, target, startUs, currentUs, movePosition);
                notifyStateChanged();
            }

            @Override
            public void onItemUpdated(TimelineItem timelineItem) {
                super.onItemUpdated(timelineItem);
                // Only committed effect items count: other item types and temporary effect clips
                // are ignored.
                if (!(timelineItem instanceof EffectClip)
                        || ((EffectClip) timelineItem).isTemporary()) {
                    return;
                }

                // A state change is reported only when every clip and item passes the
                // shouldAutoSave checks.
                if (shouldAutoSave()) {
                    notifyStateChanged();
                }
                hideFilterIfSingle();
                updateAllStates();
            }
        };

        playbackListener = new BaseStateOp() {
            @Override
            public boolean isActive() {
                return BaseStateOp.super.isActive();
            }

            @Override
            public void onIconChanged(int iconRes) {
                view.setPlayIcon(iconRes);
            }
        };

        videoPlayer.addStateListener(playbackListener);
    }

    private boolean isSeeking() {
        return seeking;
    }

    private void selectItem(EffectClip item) {
        stickerManager.setSelectedItem(item);
    }

    /**
     * A playhead at or past the end goes through resetPlayer; otherwise state 3 is treated as
     * playing and pauses, and any other state starts playback.
     */
    private void togglePlayback() {
        view.stopTimelineScroll();
        int state = videoPlayer.getState();
        if (videoPlayer.getCurrentPosition() >= getDuration()) {
            resetPlayer();
        } else if (state == 3) {
            videoPlayer.pause();
        } else {
            videoPlayer.start();
        }
    }

    /**
     * An item stickerManager cannot find is rejected with a log of its index; otherwise deletion
     * is blocked and the seek to the item editor begins.
     */
    private void reeditSticker(EffectClip item) {
        pausePlayer();

        int index = stickerManager.indexOf(item);
        int total = stickerManager.getItemCount();
        if (index < 0 || index >= total) {
            Logger.error(TAG, "reeditSticker exception, index=" + index
                    + ", totalItemSize=" + total);
            return;
        }

        Logger.error(TAG, "reeditSticker, index=" + index + ", totalItemSize=" + total);
        deleteAllowed = false;
        view.stopTimelineScroll();
        startSeekToItem();
    }

    /**
     * The bundle takes the player position before releaseClipPlayer runs on the clip.
     */
    private void reeditClip(int index, int tabIndex) {
        pausePlayer();
        view.stopTimelineScroll();
        deleteAllowed = false;

        Bundle bundle = createFilterBundle(index, tabIndex);
        releaseClipPlayer(index);
        showFilterEditor(bundle, index);
    }

    /**
     * The add button follows canInsertAt at the given timeline position.
     */
    private void updateAddEnabled(long currentUs) {
        boolean allowed = canInsertAt(currentUs);
        view.setAddEnabled(allowed);
    }

    /**
     * The second value is the position tested: add is enabled only when it lies more than a frame
     * outside the selected item with one edge replaced by the first value; with no selection add
     * is disabled.
     */
    private void updateEnabledAt(long startTimeUs, long endTimeUs,
                                 boolean reset) {
        boolean allowed = isPositionOutOfRange(startTimeUs, endTimeUs, reset);
        view.setAddEnabled(allowed);
    }

    /**
     * The toolbar is visible when a clip or an effect item is selected; split needs the playhead
     * strictly inside the item, and duplicate needs a duplicate that still fits after
     * correctItemOverlap.
     */
    private void updateToolbar(long currentUs) {
        EffectClip selected = stickerManager.getSelectedItem();
        int index = view.getSelectedClipIndex();
        boolean inside = isPositionInside(selected, currentUs);
        boolean dupOk = correctItemOverlap(
                moreOptionHelper.duplicate(selected, EffectClip.class)) != null;
        boolean visible = index >= 0 || selected != null;

        view.updateToolbarButtons(visible, inside, dupOk);

        // With a clip selected, copy and split are always turned off, whatever the item checks
        // gave.
        if (index >= 0) {
            view.setCopyEnabled(false);
            view.setSplitEnabled(false);
        }
    }

    /**
     * Split is allowed only when currentUs is more than one frame inside the selected item.
     */
    private void updateTimelineState(long currentUs) {
        boolean inside = isPositionInside(stickerManager.getSelectedItem(), currentUs);
        view.setSplitEnabled(inside);
    }

    /**
     * Previews split state during a trim: trimUs replaces the start edge when reset is true,
     * otherwise the end edge. Example: item 1,000,000 to 3,000,000, reset false, trimUs 2,000,000
     * tests currentUs against 1,000,000 to 2,000,000.
     */
    private void updateTrimEnabled(long trimUs, long currentUs, boolean reset) {
        TimelineItem selected = stickerManager.getSelectedItem();
        if (selected == null) {
            return;
        }

        long start = selected.getStartTime();
        long end = selected.getEndTime();
        if (reset) {
            start = trimUs;
        } else {
            end = trimUs;
        }

        boolean inside = isInsideItem(start, end, currentUs);
        view.setSplitEnabled(inside);
    }

    /**
     * Keeps a position off the item's edges by one step. Example: start 1,000,000, end 3,000,000
     * and currentUs 500,000 gives 1,010,000; 3,200,000 gives 2,990,000. When both tests hold, the
     * end rule wins.
     */
    private long clampStartTime(TimelineItem item, long currentUs) {
        long start = item.getStartTime();
        long end = item.getEndTime();
        long result = currentUs;
        if (currentUs <= start) {
            result = start + SEEK_STEP_US;
        }

        if (currentUs >= end) {
            result = end - SEEK_STEP_US;
        }
        return result;
    }

    /**
     * Moves one 10,000 µs step forward or back and clamps to zero through the total duration;
     * 2,000,000 forward gives 2,010,000, and 5,000 back gives 0.
     */
    private long clampSeekPosition(long currentUs, boolean forward) {
        long step = (long) (TimeUnit.SECONDS.toMicros(1) * 0.01F);
        long pos = forward ? currentUs + step : currentUs - step;
        return Math.max(0, Math.min(pos, clipManager.getTotalDuration()));
    }

    // Moves a position lying just on an item's edge one step inside the item.
    private long avoidBoundaryPosition(TimelineItem item, long currentUs) {
        long start = item.getStartTime();
        long end = item.getEndTime();
        long result = currentUs;

        // Example: end 3,000,000 and currentUs 3,005,000 lies within a step past the end, so it
        // becomes 2,990,000; a position within a step before start becomes start plus 10,000.
        if (result <= end + SEEK_STEP_US && result >= end) {
            result = end - SEEK_STEP_US;
        } else if (result >= start - SEEK_STEP_US && result <= start) {
            result = start + SEEK_STEP_US;
        }

        return Math.max(0, result);
    }

    /**
     * Insertion needs no item at currentUs or one frame later, and at least one frame left before
     * the end. Example: with a frame of 33,333 and total 5,000,000, currentUs 4,980,000 leaves
     * 20,000 and is refused.
     */
    private boolean canInsertAt(long currentUs) {
        long total = clipManager.getTotalDuration();
        long frame = TrackDimens.getFrameDurationUs();
        long prev = Math.max(0, currentUs + frame);
        long next = Math.min(currentUs, total);

        EffectClip prevItem = stickerManager.findItemAt(prev);
        EffectClip nextItem = stickerManager.findItemAt(next);

        return prevItem == null
                && nextItem == null
                && !(total - currentUs < frame);
    }

    /**
     * Only clips whose filter differs from the default are released; a missing clip or a default
     * filter is skipped.
     */
    private void releaseClipPlayer(int index) {
        VideoClip clip = clipManager.getClip(index);
        if (clip != null && !clip.getFilterProperty().isDefault()) {
            clipManager.releaseClip(index);
        }
    }

    // While trimming, trimUs replaces the selected item's start (reset) or end edge; currentUs is the current position.
    private boolean isPositionOutOfRange(long trimUs, long currentUs, boolean reset) {
        TimelineItem selected = stickerManager.getSelectedItem();
        if (selected == null) {
            return false;
        }

        long start = selected.getStartTime();
        long end = selected.getEndTime();
        long frame = TrackDimens.getFrameDurationUs();
        // When trimming the end edge, trimUs becomes the new end and the comparison start reverts to
        // the item's own start. The check is true when the position lies more than one frame
        // outside [start, end].
        if (!reset) {
            end = trimUs;
            trimUs = start;
        }

        // Example: frame = 33,333, start = 1,000,000, end = 2,000,000 and currentUs = 2,040,000 gives
        // true, since currentUs is past end + frame.
        boolean result = trimUs - frame > currentUs || currentUs > frame + end;

        Logger.error(TAG, "startTimeUs=" + trimUs
                + ", endTimeUs=" + end
                + ", currentUs=" + currentUs
                + ", result = " + result);
        return result;
    }

    /**
     * A null bundle gives false; a bundle without the key gives true.
     */
    private boolean allowsFadeInAnimation(Bundle bundle) {
        return bundle != null && bundle.getBoolean("Key.Allow.Execute.Fade.In.Animation", true);
    }

    /**
     * Strict on both sides with a one-frame margin. Example: start 0, end 100,000 and a frame of
     * 33,333 accept only 33,334 to 66,666.
     */
    private boolean isInsideItem(long start, long end, long currentUs) {
        long frame = TrackDimens.getFrameDurationUs();
        return currentUs > start + frame
                && currentUs < end - frame;
    }

    private boolean isPositionInside(EffectClip item, long currentUs) {
        return item != null && isInsideItem(item.getStartTime(), item.getEndTime(), currentUs);
    }

    /**
     * seekMode 1 marks an item target for createSwitchPosition. When the scroll callback runs, the
     * editor bundle is built from the selected item and seeking is cleared so edit actions work
     * again.
     */
    private void startSeekToItem() {
        seekMode = 1;
        seeking = true;

        scrollToClipThen(info -> {
            view.stopTimelineScroll();
            Bundle bundle = createEditorBundle(info);
            view.showItemEditFragment(bundle);
            seeking = false;
        });
    }

    /**
     * Seeks the player straight to the computed spot, then animates the timeline there; user
     * seeking stays on during the animation and the consumer runs only once it ends.
     */
    private void seekToItem(EffectClip item,
                            Consumer<SeekInfo> consumer) {
        SeekInfo info = getItemSeekInfoAt(item);
        setUserSeeking(true);

        Logger.error(TAG, "seekInfo=" + info);
        videoPlayer.seekTo(info.clipIndex, info.offsetUs, true);
        view.animateSeekTo(info.clipIndex, info.offsetUs,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setUserSeeking(false);
                        consumer.accept(info);
                    }
                });
    }

    /**
     * seekMode 0 marks a clip target; once the forced scroll finishes, the clip editor opens on
     * the reached clip with the last reported tab, or tab 0 if none was reported.
     */
    private void beginClipSeek() {
        seekMode = 0;
        seeking = true;

        forceScrollToClip(info -> {
            int tab = Math.max(0, getSelectedTab());
            reeditClip(info.clipIndex, tab);
            seeking = false;
        });
    }

    /**
     * New items are added unselected. If the playhead already lies in the item, selection is
     * posted to the main handler; otherwise the player first seeks into the item and selection
     * happens when the seek animation ends.
     */
    private void addItem(EffectClip item) {
        stickerManager.addItem(item);
        stickerManager.clearSelection();

        long pos = videoPlayer.getCurrentPosition();
        if (pos >= item.getStartTime() && pos <= item.getEndTime()) {
            mainHandler.post(() -> selectItem(item));
        } else {
            seekToItem(item, info -> {
                stickerManager.setSelectedItem(item);
                view.updateTimelinePosition(info.timestampUs);
            });
        }

        updateAllStates();
    }

    /**
     * True unless VideoFilterFragment2 is showing and neither VideoFilterFragment nor
     * VideoEffectFragment is showing; removeItem refuses to delete while true.
     */
    private boolean isNotInVideoFragment() {
        return !view.isFragmentShowing(VideoFilterFragment2.class)
                || view.isFragmentShowing(VideoFilterFragment.class)
                || view.isFragmentShowing(VideoEffectFragment.class);
    }

    /**
     * The position passed on is the last seek position capped at one below the total duration and,
     * with a selected item, clamped into its start and end. Example: item 2,000,000 to 4,000,000,
     * last seek 5,000,000 and total 10,000,000 give 4,000,000.
     */
    private Bundle createEditorBundle(SeekInfo info) {
        long start = 0;
        long end = 0;
        long pos;

        int index = stickerManager.getSelectedIndex();
        TimelineItem item = stickerManager.getItem(index);

        if (item != null) {
            start = item.getStartTime();
            end = item.getEndTime();
        }

        long max = Math.min(videoPlayer.getLastSeekPosition(), clipManager.getTotalDuration() - 1);
        pos = item != null ? Math.max(start, Math.min(max, end)) : max;

        return BundleBuilder.create().putBoolean("Key.Show.Tools.Menu", true)
                .putBoolean("Key.Reset.Banner.Ad", false)
                .putBoolean("Key.Reset.Watermark", false)
                .putBoolean("Key.Show.Timeline", true)
                .putLong("Key.Player.Current.Position", pos)
                .putInt("Key.Selected.Item.Index", index)
                .putBoolean("Key.Reset.Top.Bar", false)
                .putInt("Key.Selected.Clip.Index", info.clipIndex)
                .build();
    }

    /**
     * The index argument becomes the tab position; the clip index comes from
     * updateCurrentClipIndex.
     */
    private Bundle createClipBundle(int index) {
        int clip = updateCurrentClipIndex();
        return createFilterBundle(clip, index);
    }

    /**
     * Clamps currentUs into the item's start through end minus one, then into zero through total
     * minus one. Example: item 1,000,000 to 2,000,000 with currentUs 2,500,000 gives 1,999,999.
     */
    private SeekInfo getItemSeekInfo(EffectClip item, long currentUs) {
        long end = item.getEndTime();
        long start = item.getStartTime();
        long result = currentUs;

        if (currentUs >= end) {
            result = end - 1;
        }

        if (currentUs <= start) {
            result = start;
        }

        result = Math.min(result, clipManager.getTotalDuration() - 1);
        result = Math.max(0, result);
        return buildSeekInfo(result);
    }

    /**
     * The stored position is the current player position capped at the total duration; tab selects
     * the editor tab.
     */
    private Bundle createFilterBundle(int index, int tab) {
        long pos = Math.min(videoPlayer.getCurrentPosition(), clipManager.getTotalDuration());
        return BundleBuilder.create().putBoolean("Key.Show.Tools.Menu", true)
                .putBoolean("Key.Reset.Banner.Ad", false)
                .putBoolean("Key.Reset.Watermark", false)
                .putBoolean("Key.Show.Timeline", true)
                .putLong("Key.Player.Current.Position", pos)
                .putInt("Key.Selected.Clip.Index", index)
                .putBoolean("Key.Reset.Top.Bar", false)
                .putInt("Key.Tab.Position", tab)
                .build();
    }

    /**
     * index is the current clip and current the target; a pending index from editClipFilter
     * overrides the target and is consumed here. Moving forward seeks half the previous clip's
     * transition into the target; moving back seeks just before half the target's transition from
     * its end; the same clip seeks to 0. Example: transition 1,000,000 forward gives 500,000; play
     * duration 4,000,000 backward gives 3,499,999.
     */
    private SeekInfo getClipSeekInfo(int index, int current) {
        EditableClip clip;
        SeekInfo info = new SeekInfo();
        if (pendingClipIndex >= 0) {
            clip = clipManager.getClip(pendingClipIndex);
            current = pendingClipIndex;
        } else {
            clip = clipManager.getClip(current);
        }
        pendingClipIndex = -1;

        long seekTime = 0;
        if (current > index) {
            EditableClip lastClip = clipManager.getClip(current - 1);
            if (lastClip != null) {
                seekTime = lastClip.getTransition().getDuration() / 2;
            }
        } else if (current < index && clip != null) {
            seekTime = clip.getPlayDuration()
                    - clip.getTransition().getDuration() / 2 - 1;
        }

        info.clipIndex = current;
        info.offsetUs = seekTime;
        info.clip = clip;
        return info;
    }

    /**
     * An item starting past the total duration maps to the total; otherwise the player position is
     * moved inside the item and off its edges, then capped at the total.
     */
    private SeekInfo getItemSeekInfoAt(EffectClip item) {
        long end = item.getStartTime() > clipManager.getTotalDuration()
                ? clipManager.getTotalDuration()
                : avoidBoundaryPosition(item, clampStartTime(item, videoPlayer.getCurrentPosition()));
        end = Math.min(end, clipManager.getTotalDuration());
        return buildSeekInfo(end);
    }

    /**
     * Does nothing when there is no clip at index. For non-blank clips, the bundle records whether
     * player state is 1 or 4, and a frame capture is requested whose result is scaled to a 72 dp
     * square and cached under the clip's cache key. The fragment is shown right after the request.
     */
    private void showFilterEditor(Bundle bundle, int index) {
        EditableClip clip = clipManager.getClip(index);
        if (clip == null) {
            return;
        }

        if (!clip.isBlankClip()) {
            boolean state1 = videoPlayer.getState() == 1 || videoPlayer.getState() == 4;
            bundle.putBoolean("Key_Filter_Is_Need_Recapture", state1);
            videoPlayer.captureFrame(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (bitmap != null) {
                        int dx = AppUtils.dpToPx(context, 72.0F);
                        BitmapScaler scaler = new BitmapScaler();
                        Bitmap bitmap1 = scaler.scale(bitmap, dx, dx);
                        ImageCache cache = ImageCache.getInstance(context);
                        cache.put(clip.getCacheKey(), bitmap1 != null
                                ? new BitmapDrawable(context.getResources(), bitmap1) : null);
                    }
                }
            }, new FrameCapture.CopyFrameCallback());
        }
        view.showClipFilterFragment(bundle);
    }

    /**
     * Only logs; each message matches one of the conditions isNotInVideoFragment tests.
     */
    private void logDeleteRestrictions() {
        if (!view.isFragmentShowing(VideoFilterFragment2.class)) {
            Logger.error(TAG,
                    "Video timeline is not displayed, it is not allowed to delete item");
        }

        if (view.isFragmentShowing(VideoFilterFragment.class)) {
            Logger.error(TAG,
                    "Video animation is displayed, it is not allowed to delete item");
        }

        if (view.isFragmentShowing(VideoEffectFragment.class)) {
            Logger.error(TAG,
                    "Video text is displayed, it is not allowed to delete item");
        }
    }

    /**
     * Plays the toolbar animation when exactly one effect item exists.
     */
    private void hideFilterIfSingle() {
        if (stickerManager.getItemCount() == 1) {
            view.playToolbarAnimation();
        }
    }

    /**
     * As hideFilterIfSingle, but also skipped when the bundle is null or sets the fade-in key to
     * false.
     */
    private void hideFilterIfSingleWithBundle(Bundle bundle) {
        if (allowsFadeInAnimation(bundle) && stickerManager.getItemCount() == 1) {
            view.playToolbarAnimation();
        }
    }

    // Shortens the item so it ends before the next item; drops it if it gets too short.
    private EffectClip correctItemOverlap(EffectClip item) {
        if (item == null) {
            return null;
        }

        List<EffectClip> items = stickerManager.getItems();
        int nextIndex = -1;
        long minDiff = Long.MAX_VALUE;

        // Picks the nearest item starting at or after this item's start; an item with an identical
        // start gives a difference of 0 and is chosen.
        for (int i = 0; i < items.size(); i++) {
            EffectClip next = items.get(i);
            long diff = next.getStartTime() - item.getStartTime();
            if (diff >= 0 && diff < minDiff) {
                minDiff = diff;
                nextIndex = i;
            }
        }

        // With no item at or after the start, the item is returned unchanged.
        if (nextIndex >= 0) {
            long frame = TrackDimens.getFrameDurationUs();
            EffectClip nextItem = items.get(nextIndex);
            // Example: item 1,000,000 to 3,000,000 and next item at 2,000,000 gives duration
            // 999,999; if the result is under one frame, null is returned.
            if (item.getEndTime() > nextItem.getStartTime()) {
                item.setDuration(nextItem.getStartTime() - item.getStartTime() - 1);
            }

            if (item.getDuration() < frame) {
                item = null;
            }
        }
        return item;
    }

    /**
     * Effect items plus clips carrying a non-default filter; this total drives toolbar visibility.
     */
    private int getTotalItemCount() {
        return stickerManager.getItemCount() + countNonEmptyClips();
    }

    /**
     * Expects getClip to return a clip for every index below getClipCount.
     */
    private int countNonEmptyClips() {
        int count = 0;
        int size = clipManager.getClipCount();
        for (int i = 0; i < size; i++) {
            VideoClip clip = clipManager.getClip(i);
            if (!clip.getFilterProperty().isDefault()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Turns a clip-relative position into timeline time by adding the clip's offset.
     */
    private long getGlobalPosition(int index, long position) {
        return clipManager.getClipOffset(index) + position;
    }

    /**
     * seekUs acts as the trimmed edge, the start when up is true and the end otherwise, after a
     * one-step nudge in that direction; previews are tested against lastPlayPosition, then the
     * player seeks with -1 as clip index and move passed through.
     */
    public void scrubTo(long seekUs, boolean move, boolean up) {
        seekUs = clampSeekPosition(seekUs, up);
        updateTrimEnabled(seekUs, lastPlayPosition, up);
        updateEnabledAt(seekUs, lastPlayPosition, up);
        videoPlayer.seekTo(-1, Math.min(seekUs, clipManager.getTotalDuration()), move);
    }

    /**
     * Clears item selection and removes VideoFilterFragment2; always returns true whatever the
     * base result.
     */
    @Override
    public boolean canApply() {
        super.canApply();
        stickerManager.clearSelection();
        view.removeFragment(VideoFilterFragment2.class);
        return true;
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * True when less than one frame remains after the playback position.
     */
    public boolean isNearEnd() {
        return clipManager.getTotalDuration() - getPlaybackPosition() < TrackDimens.getFrameDurationUs();
    }

    public boolean hasSelectedItem() {
        return stickerManager.getSelectedItem() != null;
    }

    public boolean isItemSelected() {
        return stickerManager.getSelectedItem() != null;
    }

    @Override
    public boolean canReset() {
        super.canReset();
        stickerManager.clearSelection();
        return true;
    }

    /**
     * Clears item and clip selection, then toggles playback, which resets the player if the
     * playhead is at the end.
     */
    public void finishEditing() {
        stickerManager.clearSelection();
        if (view.getSelectedClipIndex() >= 0) {
            clipManager.clearClipSelection();
        }
        togglePlayback();
        view.updateTimeline();
    }

    /**
     * Ignored while a seek is in flight. A selected effect item opens its editor; otherwise a clip
     * seek opens the clip filter editor.
     */
    public void onEditClick() {
        if (isSeeking()) {
            return;
        }

        EffectClip item = stickerManager.getSelectedItem();
        if (item != null) {
            pausePlayer();
            reeditSticker(item);
        } else {
            beginClipSeek();
        }
    }

    public void updateAllStates() {
        updateAddEnabled(getPlaybackPosition());
    }

    /**
     * Converts a clip-relative position to timeline time before updating the add button.
     */
    public void seekToClipPosition(int index, long position) {
        updateAddEnabled(getGlobalPosition(index, position));
    }

    /**
     * Returns zero, the start bound of the clip at the item's start, the total duration and the
     * end bound of the clip holding the item's last microsecond, or null when the item is missing
     * or the current clip index is out of range.
     */
    public long[] getItemBounds(int index) {
        TimelineItem item = stickerManager.getItem(index);
        if (item == null) {
            return null;
        }

        EditableClip lastClip = clipManager.getFrontClipAt(item.getStartTime());
        EditableClip currentClip = clipManager.getBackClipAt(item.getEndTime() - 1);

        int currentIndex = updateCurrentClipIndex();
        int lastIndex = clipManager.indexOf(lastClip);
        int currentIndex2 = clipManager.indexOf(currentClip);

        Logger.error(TAG, "currentClipIndex=" + currentIndex
                + ", frontClipIndex=" + lastIndex
                + ", backClipIndex=" + currentIndex2);
        if (currentIndex < 0 || currentIndex >= clipManager.getClipCount()) {
            Logger.error(TAG, "failed, currentClipIndex=" + currentIndex);
            return null;
        }

        long total = clipManager.getTotalDuration();
        long start = clipManager.getClipStartBound(lastIndex);
        long end = clipManager.getClipEndBound(currentIndex2);

        // When no clip holds the item's end, the end bound becomes the total if at least one
        // second remains after the item's start; otherwise both total and end shrink to the item's
        // end. Example: total 5,000,000 and item 4,500,000 to 5,200,000 give 5,200,000 for both.
        if (currentIndex2 < 0) {
            if (total - item.getStartTime() >= TimeUnit.SECONDS.toMicros(1L)) {
                end = total;
            } else {
                end = item.getEndTime();
                total = item.getEndTime();
            }
        }
        return new long[] {0, start, total, end};
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        stickerManager.removeListener(timelineListener);
        videoPlayer.removeStateListener(playbackListener);
        view.updateTimeline();
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    /**
     * Hides the toolbar when there are no effect items and no filtered clips; otherwise refreshes
     * its buttons at the player position.
     */
    public void updateDeleteButton() {
        if (getTotalItemCount() <= 0) {
            view.setToolbarVisibility(View.GONE);
        } else {
            long currentUs = videoPlayer.getCurrentPosition();
            updateToolbar(currentUs);
        }
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle1) {
        super.processCreate(intent, bundle, bundle1);
        updateAllStates();
        updateDeleteButton();
        hideFilterIfSingleWithBundle(bundle);

        clipManager.clearClipSelection();
        stickerManager.addListener(timelineListener);
    }

    /**
     * Converts to timeline time and updates only the split button.
     */
    public void scrubToItem(int index, long position) {
        updateTimelineState(getGlobalPosition(index, position));
    }

    @Override
    public boolean supportsRestore() {
        return false;
    }

    /**
     * Ignored while seeking; clears item and clip selection before the seek toward the item editor
     * begins.
     */
    public void openFilterPanel() {
        if (isSeeking()) {
            return;
        }

        pausePlayer();
        stickerManager.clearSelection();
        clipManager.clearClipSelection();
        view.stopTimelineScroll();
        startSeekToItem();
    }

    /**
     * The bundle uses the current clip with index as its tab; clip selection is cleared before the
     * clip index is read again for release and the editor.
     */
    public void editClipAt(int index) {
        if (isSeeking()) {
            return;
        }
        pausePlayer();
        view.stopTimelineScroll();

        Bundle bundle = createClipBundle(index);
        clipManager.clearClipSelection();
        index = updateCurrentClipIndex();
        releaseClipPlayer(index);

        showFilterEditor(bundle, index);
    }

    /**
     * Plays the toolbar animation only when the count rose from zero since rememberItemCount;
     * hides the toolbar when nothing is left. Selections are then cleared and the view refreshed.
     */
    public void refreshAfterChange() {
        if (lastItemCount != getTotalItemCount()
                && lastItemCount < 1 && getTotalItemCount() >= 1) {
            view.playToolbarAnimation();
        } else if (getTotalItemCount() <= 0) {
            view.setToolbarVisibility(View.GONE);
        }

        clipManager.clearClipSelection();
        stickerManager.clearSelection();
        updateAddEnabled(getPlaybackPosition());
        refresh();
        view.updateTimeline();
        notifyStateChanged();
    }

    public void onTimelineSeekEvent(RangeInfo info) {
        updateAddEnabled(info.positionUs);
        updateToolbar(info.positionUs);
    }

    /**
     * A default filter, or no filtered clips, clears clip selection; otherwise the two
     * filter-applied event types are reported to the view. The tab is kept for later clip edits,
     * and the toolbar animates when the event's previous count was zero and items now exist.
     */
    public void onClipEvent(ClipState state) {
        int clipCount = countNonEmptyClips();

        FilterProperty property = state.filterProperty;
        if ((property != null && property.isDefault()) || clipCount == 0) {
            clipManager.clearClipSelection();
        } else {
            int resourceId = state.eventType;
            if (resourceId == ResourceIds.FILTER_APPLIED
                    || resourceId == ResourceIds.FILTER_APPLIED_TO_ALL) {
                view.onFilterApplied(state.filterInfo);
            }
        }

        selectedTab = state.tabPosition;
        if (state.previousCount == 0 && getTotalItemCount() >= 1) {
            view.playToolbarAnimation();
        } else if (getTotalItemCount() == 0) {
            view.setToolbarVisibility(View.GONE);
        }

        updateAddEnabled(state.positionUs);
        updateToolbar(state.positionUs);
    }

    /**
     * Seeks to the item's start or end; passing the same value as edge and position leaves both
     * split and add disabled. History records an ITEM_TRIM state even when the index has no item.
     */
    public void seekToBoundary(int index, boolean seekToStart) {
        TimelineItem item = stickerManager.getItem(index);
        if (item != null) {
            long position = seekToStart ? item.getStartTime() : item.getEndTime();
            updateTrimEnabled(position, position, seekToStart);
            updateEnabledAt(position, position, seekToStart);
            videoPlayer.seekTo(-1, Math.min(position, clipManager.getTotalDuration()), false);
        }

        updateDeleteButton();
        HistoryManager.getInstance(context).applyTabState(ResourceIds.ITEM_TRIM);
        notifyStateChanged();
    }

    @Override
    protected boolean shouldAutoSave() {
        List<EditableClip> clips = new ArrayList<>(clipManager.getClips());
        if (clips.size() > 0) {
            for (EditableClip clip : clips) {
                if (!isFilterPropertyValid(clip.getFilterProperty())
                        || !isTransitionValid(clip.getTransition())) {
                    return false;
                }
            }
        }
        return validateItems(stickerManager.getItems());
    }

    /**
     * A locked result shows the blocked toast; an ITEM_MOVE history state is recorded only with a
     * selected item and an index other than -1.
     */
    public void onItemActionResult(int index, boolean isLocked) {
        EffectClip item = stickerManager.getSelectedItem();
        if (isLocked) {
            ToastHelper.showTextDuration(context,
                    context.getString(R.string.blocked), Toast.LENGTH_SHORT);
        }

        if (item != null && index != -1) {
            HistoryManager.getInstance(context).applyTabState(ResourceIds.ITEM_MOVE);
        }
        notifyStateChanged();
        updateAllStates();
        updateDeleteButton();
        view.updateTimeline();
        refresh();
    }

    public void onItemsChanged(List<TimelineItem> list, long currentUs) {
        updateAddEnabled(currentUs);
        updateTimelineState(currentUs);
        seekTo(currentUs);
    }

    @Override
    public void resetPlayer() {
        view.stopTimelineScroll();
        super.resetPlayer();

        stickerManager.clearSelection();
        if (videoPlayer.getState() == 3) {
            view.setPlayIcon(R.drawable.icon_pause);
        }
        view.updateTimeline();
    }

    /**
     * Selects, rather than removes, the item at position and refreshes the toolbar; an unknown
     * position only ends user seeking.
     */
    public void removeItemAt(int position) {
        setUserSeeking(false);

        EffectClip item = stickerManager.getItem(position);
        if (item != null) {
            stickerManager.setSelectedItem(item);
            updateDeleteButton();
            view.updateTimeline();
        }
    }

    /**
     * A locked clip with a custom filter keeps a toolbar with split and copy off; otherwise the
     * clip is queued for getClipSeekInfo and a clip seek begins.
     */
    public void editClipFilter(int clipIndex, boolean isLocked) {
        VideoClip clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }

        FilterProperty property = clip.getFilterProperty();
        if (isLocked && !property.isDefault()) {
            view.updateToolbarButtons(true, false, false);
            view.setCopyEnabled(false);
            view.setSplitEnabled(false);
        } else {
            pendingClipIndex = clipIndex;
            beginClipSeek();
        }
    }

    public void setDeleteAllowed(boolean value) {
        deleteAllowed = value;
    }

    @Override
    public void onRangeChanged(int state, int count, int width, int changeType) {
        super.onRangeChanged(state, count, width, changeType);

        if (!isUserSeeking && state != 1) {
            updateAllStates();
        }

        if (state == 3 && isUserSeeking) {
            setUserSeeking(false);
        }
    }

    @Override
    public void seekTo(long position) {
        super.seekTo(position);
        updateTimelineState(position);
    }

    /**
     * Splits the selected item at the render position; history persistence is off while the piece
     * is added and back on before ITEM_SPLIT is applied. A null split result adds nothing but
     * still records the state.
     */
    public void splitItem() {
        if (isSeeking()) {
            return;
        }

        EffectClip timelineItem = stickerManager.getSelectedItem();
        if (timelineItem == null) {
            return;
        }

        HistoryManager.getInstance(context).setPersistent(false);

        long currentUs = videoPlayer.getRenderPosition();
        EffectClip array =
                moreOptionHelper.split(timelineItem, EffectClip.class, currentUs);

        if (array != null) {
            addItem(array);
            view.updateTimeline();
        }

        HistoryManager.getInstance(context).setPersistent(true);
        HistoryManager.getInstance(context).applyTabState(ResourceIds.ITEM_SPLIT);
    }

    public void rememberItemCount() {
        lastItemCount = getTotalItemCount();
    }

    @Override
    public void beginSeeking() {
        super.beginSeeking();

        lastPlayPosition = videoPlayer.getCurrentPosition();
    }

    public void onItemDone() {
        setUserSeeking(false);
        stickerManager.clearSelection();
        updateDeleteButton();
        view.updateTimeline();
    }

    @Override
    public void seekToPosition(long currentUs) {
        setUserSeeking(false);
        currentUs = Math.min(currentUs, clipManager.getTotalDuration() - 1);
        SeekInfo info = buildSeekInfo(currentUs);
        videoPlayer.seekTo(info.clipIndex, info.offsetUs, true);
        updateTimelineState(currentUs);
        view.updateTimelinePosition(currentUs);
    }

    /**
     * Copies the selected item and trims it to end before the next item; if it fits, it is added
     * and the player seeks to its start with history persistence suspended, otherwise the blocked
     * toast appears.
     */
    public void copyItem() {
        if (isSeeking()) {
            return;
        }

        EffectClip timelineItem = stickerManager.getSelectedItem();
        if (timelineItem == null) {
            return;
        }

        EffectClip next =
                correctItemOverlap(moreOptionHelper.copy(timelineItem, EffectClip.class));
        if (next != null) {
            HistoryManager.getInstance(context).setPersistent(false);
            addItem(next);
            view.updateTimeline();
            refresh();
            videoPlayer.seekTo(-1, next.getStartTime(), false);
            HistoryManager.getInstance(context).setPersistent(true);
            HistoryManager.getInstance(context).applyTabState(ResourceIds.ITEM_COPY);
        } else {
            ToastHelper.showTextDuration(context,
                    context.getString(R.string.blocked), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Removes the selected item through removeItem, which can refuse; separately, a selected clip
     * has its filter reset. Only the clip branch records ITEM_DELETE.
     */
    public void deleteItem() {
        if (isSeeking()) {
            return;
        }

        EffectClip timelineItem = stickerManager.getSelectedItem();
        if (timelineItem != null) {
            removeItem(timelineItem);
        }

        int index = view.getSelectedClipIndex();
        if (index >= 0) {
            clipManager.getClip(index).getFilterProperty().reset();
            clipManager.clearClipSelection();
            refresh();

            HistoryManager.getInstance(context).applyTabState(ResourceIds.ITEM_DELETE);
            notifyStateChanged();
        }
    }

    /**
     * Refuses, with a log, outside the filter timeline or while a re-edit has blocked deletion.
     */
    public void removeItem(EffectClip item) {
        logDeleteRestrictions();

        if (isNotInVideoFragment()) {
            return;
        }

        if (deleteAllowed) {
            stickerManager.removeItem(item);
            updateAllStates();
            refresh();
            view.updateTimeline();
        } else {
            Logger.error(TAG, "In the current state, deletion is not allowed");
        }
    }

    /**
     * Unlike reeditSticker, this selects the item and seeks the player to currentUs before
     * startSeekToItem runs.
     */
    public void reeditItemAt(int position, long currentUs) {
        EffectClip item = stickerManager.getItem(position);
        if (item == null) {
            Logger.error(TAG, "Not a effect instance, null");
            return;
        }

        pausePlayer();
        deleteAllowed = false;
        view.stopTimelineScroll();

        if (view.getSelectedClipIndex() >= 0) {
            clipManager.clearClipSelection();
        }

        stickerManager.setSelectedItem(item);
        videoPlayer.seekTo(-1, currentUs, true);
        startSeekToItem();
    }

    public void cancelEdit() {
        pausePlayer();
        stickerManager.clearSelection();
        view.updateTimeline();
    }

    /**
     * Like copyItem, but reports a misfit through the view's toast, does not seek to the copy, and
     * records ITEM_DUPLICATE.
     */
    public void duplicateItem() {
        if (isSeeking()) {
            return;
        }

        EffectClip timelineItem = stickerManager.getSelectedItem();
        if (timelineItem == null) {
            return;
        }

        EffectClip copy =
                correctItemOverlap(moreOptionHelper.duplicate(timelineItem, EffectClip.class));
        if (copy != null) {
            HistoryManager.getInstance(context).setPersistent(false);

            addItem(copy);
            refresh();
            view.updateTimeline();

            HistoryManager.getInstance(context).setPersistent(true);
            HistoryManager.getInstance(context).applyTabState(ResourceIds.ITEM_DUPLICATE);
        } else {
            view.showToast(context.getString(R.string.blocked));
        }
    }

    @Override
    protected SeekInfo createSwitchPosition() {
        int currentIndex = updateCurrentClipIndex();
        int tabIndex = view.getTargetClipIndex();
        long pos = videoPlayer.getLastSeekPosition();
        SeekInfo info = buildSeekInfo(pos);

        if (seekMode == 1) {
            EffectClip item = stickerManager.getSelectedItem();
            if (item != null) {
                info = getItemSeekInfo(item, pos);
            }
        } else if (seekMode == 0) {
            info = getClipSeekInfo(currentIndex, tabIndex);
        }

        Logger.error(TAG, "info=" + info);
        return info;
    }

    @Override
    public void onTimelineScrolled(long position) {
        super.onTimelineScrolled(position);
        if (stickerManager.getSelectedItem() != null) {
            videoPlayer.pause();
        }
        if (!isUserSeeking && !videoPlayer.isSeekPending()) {
            updateTimelineState(position);
            updateAddEnabled(position);
            updateToolbar(position);
        }
    }
}

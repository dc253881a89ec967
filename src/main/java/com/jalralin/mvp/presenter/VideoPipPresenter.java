/*
 * Manages overlay clips laid on top of the main clip sequence. It adds, replaces, splits,
 * duplicates, deletes and trims the MediaClip items held in mAudioManager, keeps the player's
 * layers in step with them, and applies keyframe, opacity, flip, orientation, denoise and
 * smooth-motion edits. Clips chosen in the selection screen arrive through mAudioCallback; they
 * are added as new items, or swapped into the selected slot when mIsReplacePip is set.
 * Editor-opening actions pause playback, mostly clear mInteractive, and call seekToClip, which
 * moves the playhead into the clip and opens the view only once the seek animation ends. Changes
 * in mAudioManager come back through mClipListener, which refreshes the tool panels and the
 * timeline size. prepareTrim must run before applyAndTrim, and recordStartOffset before
 * trimStartToGap.
 */
package com.jalralin.mvp.presenter;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import app.util.BundleBuilder;
import app.util.Logger;
import app.util.Segment;

import app.util3.AppUtils;
import app.util3.ToastHelper;

import app.analytics2.ToastUtils2;

import app.effects.state.KeyframeTrack;

import app.history.BackForwardManager;
import app.history.ResourceIds;

import app.model.ClipWithFlag;
import event.OpExecutor;

import app.mvp.view2.EditToolView;

import app.settings.AppGlobals;

import app.videoselection.VideoSelectionHelper;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.PipTrackProvider;
import com.jalralin.instashot.entity.SaveVideoData;
import com.jalralin.instashot.fragment.video.PipEditFragment;
import com.jalralin.instashot.fragment.video.VideoPiplineFragment;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.videoengine.SmoothVideoHelper;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.TrackDimens;
import com.jalralin.track.utils.MoreOptionHelper;

import app.bitmap2.BitmapResizeTransform;

import imageload.BitmapLoader;

import androidx.core.util.Consumer;

import android.animation.AnimatorListenerAdapter;

import app.playback.StateListener;

import cache.ImageCache;

import timeline.TimelinePosition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Timeline positions and durations throughout are in microseconds, as FRAME_STEP_US and the
 * epsilon in hasRoomAfterClip are built with TimeUnit.toMicros. Items live in mAudioManager, while
 * the player holds a matching layer for each. Every structural change therefore pairs a manager
 * call with player.addEffect or player.removeClip, and each such change records one history state
 * through BackForwardManager.
 */
public class VideoPipPresenter extends MultipleClipEditPresenter<EditToolView> {

    /**
     * One second in microseconds times 0.01f, computed in float and cast back: 1,000,000 × 0.01f
     * rounds to 10000.0f, so the step is 10,000 µs. clampToClip and clampToEnd use it to keep seek
     * targets one step inside a clip's edges.
     */
    private static final long FRAME_STEP_US = (long) (TimeUnit.SECONDS.toMicros(1L) * 0.01f);

    /**
     * When true, the next clip delivered to mAudioCallback replaces the selected item instead of
     * being added. openReplaceSection sets it once its seek finishes, and updateReplaceTrack
     * clears it first thing. It also survives instance-state save and restore.
     */
    private boolean mIsReplacePip = false;

    /**
     * Cleared by most editor-opening actions before their seek animation starts. Both delete
     * methods refuse to act while it is false. Within this class it is set back to true only by
     * setInteractive and by the rejection path of openClipEffect.
     */
    private boolean mInteractive = true;
    /**
     * Timeline position captured when the replace section opens, or -1 when none has been stored.
     * updateReplaceTrack seeks to the smaller of this value and the new clip's end minus one.
     */
    private long mSeekAfterReplace = -1L;
    private final GraphicsItemHelper mPipItemHelper;
    /**
     * False between beginBatch and resumeEditing; while false, onItemSelected skips handleNoClips.
     */
    private boolean mRefreshEnabled = true;
    /**
     * Item count snapshot taken by beginBatch. resumeEditing compares it with the count at the end
     * of the batch.
     */
    private int mBatchCount = 0;
    /**
     * Set by applyAndTrim and consumed by the next onEditorReady, which shows the resume hint once
     * and clears it.
     */
    private boolean mNeedRestore = false;

    /**
     * Height returned by the previous computeLayoutHeight call. It is used as a floor on the next
     * call while mHeightDirty is set, so the timeline does not shrink right after an add or
     * duplicate.
     */
    private int mLastTimelineHeight;
    private boolean mHeightDirty;
    /**
     * Player position captured in beginScrub. The three-argument seekToPosition passes it to
     * updateClipBounds as the position to test against the dragged edges.
     */
    private long mLastPosition;

    /**
     * Source range of the clip at prepareTrim time. applyAndTrim shifts keyframes by the new start
     * minus this start. The default covers the whole non-negative range.
     */
    private Segment<Long> mDurationRange = new Segment<>(0L, Long.MAX_VALUE);
    /**
     * Copy of the item taken by computeTrimRange. isClipChanged compares its start, end and
     * duration against the item after trimming; while null, no change is reported.
     */
    private MediaClip mLastClip;
    /**
     * Start position recorded by recordStartOffset, or -1 when nothing was selected.
     * trimStartToGap shifts keyframes by the difference from it.
     */
    private long mLastStart = -1;

    private final MoreOptionHelper mMoreOptionHelper;
    private final VideoSelectionHelper selectionHelper;
    /**
     * Set by splitAtPlaybackHead so that the next maybeRefreshAfterChange skips showing the panel.
     * That method clears it either way, so only one panel show is suppressed.
     */
    private boolean mSplitPending;
    /**
     * Armed by prepareTrim. The first adjustSeekPosition call that finds a selected item clears
     * it, after possibly clamping to that item; applyAndTrim also clears it.
     */
    private boolean mClampPending;
    /**
     * Set by addPipClip when the new item's pip index is non-zero. applyPendingSelect, posted
     * through postApplyPending, then opens the track editor once.
     */
    private boolean mPendingSelect;
    /**
     * True when a smooth-motion sub clip was cleared by pauseAndPrepareClip. showSmoothCancelled
     * shows its toast only while this is set, then resets it.
     */
    private boolean mSmoothPending;
    /**
     * Filled by deferUntilSingleClip. runPendingSeekTask posts it to the main handler once and
     * drops it.
     */
    private Runnable mPendingSeekTask;
    /**
     * The thumbnail appears only when both this task and mPendingBitmap are set. applyThumbnail
     * nulls both afterwards, so any later run does nothing.
     */
    private Runnable mPendingThumbTask;
    /**
     * Posted 300 ms later by runDelayedTask, only when not seeking, and then dropped so it runs at
     * most once per setDelayedTask.
     */
    private Runnable mDelayedTask;
    private Bitmap mPendingBitmap;

    /**
     * Registers three listeners: mAudioCallback with the shared selection helper, mClipListener
     * with mAudioManager, and mPlayerListener with the player. processDestroy removes the same
     * three, so any new registration here needs a matching removal there. The provider created
     * here is handed to mAudioManager as its snapshot listener and kept nowhere else.
     */
    public VideoPipPresenter(EditToolView view) {
        super(view);
        PipTrackProvider renderDataProvider = new PipTrackProvider(context);
        mMoreOptionHelper = new MoreOptionHelper(context);
        selectionHelper = VideoSelectionHelper.getInstance();
        selectionHelper.addListener(mAudioCallback);

        mAudioManager.setSnapshotListener(renderDataProvider);
        mAudioManager.addAction(mClipListener);

        mPipItemHelper = new GraphicsItemHelper(context);

        player.addStateListener(mPlayerListener);
    }

    /**
     * Opening the track editor first and clearing the flag afterwards means a nested call that
     * returns early still leaves the flag cleared.
     */
    private void applyPendingSelect() {
        if (mPendingSelect) {
            openTrackEditor();
            mPendingSelect = false;
        }
    }

    /**
     * The return value is inverted relative to hasRoomAfterClip. True means the clip was rejected
     * for lack of room and the limit toast has been shown; false means the caller may go on and
     * add it.
     */
    private boolean tryAddClip(MediaClip clip) {
        if (hasRoomAfterClip(clip)) {
            return false;
        }

        showLimitToast();
        return true;
    }

    /**
     * At most three items may sit at a position; a fourth makes this false. A negative position
     * also returns false, so checkLimitAndWarn treats it as full.
     */
    private boolean hasRoomAt(long position) {
        if (position < 0) return false;
        return mAudioManager.getItemsAt(position).size() < 4;
    }

    private void refreshPlayerView() {
        player.refresh();
    }

    /**
     * Only shows a toast if a smooth-motion sub clip was actually cleared since the last call. The
     * flag is reset before the toast, so repeated calls show it once.
     */
    private void showSmoothCancelled() {
        if (!mSmoothPending) {
            return;
        }
        mSmoothPending = false;
        String msg = context.getString(R.string.smooth_cancelled);
        ToastHelper.showTextLong(context, msg);
    }

    /**
     * Applies the same limit of fewer than four items, probed exactly at the clip's start. A null
     * clip returns false.
     */
    private boolean hasRoomFor(MediaClip clip) {
        if (clip == null) return false;
        return mAudioManager.getItemsAt(clip.getSourceStart()).size() < 4;
    }

    private void notifyFragmentReady() {
        view.showLoading();
    }

    /**
     * Advisory only. With two or three items at the playhead it shows the tip, while
     * showPlaybackDialog has already stopped before this point when there are four.
     */
    private void warnTooManyPip() {
        long position = player.getCurrentPosition();
        if (mAudioManager.getItemsAt(position).size() >= 2) {
            String msg = context.getString(R.string.too_many_pip_tip);
            ToastHelper.showTextLong(context, msg);
        }
    }

    /**
     * True only when the item is non-null, time lies within its start and end inclusive, and no
     * keyframe exists exactly at time. updateButtons and updateSeekRange pass this to the view as
     * the add-keyframe state.
     */
    private boolean isValidAddPosition(GraphicItem item, long time) {
        if (item == null) return false;
        return !item.getController().hasKeyframe(time)
                && isInRange(item.getSourceStart(), item.getSourceEnd(), time);
    }

    /**
     * Runs from either the capture callback or the seek callback in loadClipThumbnail. If the
     * bitmap has not arrived yet, it returns and waits for the capture callback to run it again.
     * After it shows the thumbnail, both fields are null, so the later trigger is a no-op.
     */
    private void applyThumbnail(int index) {
        if (mPendingBitmap == null || mPendingThumbTask == null) {
            return;
        }

        view.showThumbnail(buildSelectBundle(index), mPendingBitmap);
        mPendingThumbTask = null;
        mPendingBitmap = null;
    }

    /**
     * Runs a trial split on a fresh copy so the real clip is left alone. The split is allowed only
     * if it returns a piece and that piece lasts at least 100,000 µs. splitAtPlaybackHead calls
     * this before splitting the real clip.
     */
    private boolean canSplitClip(MediaClip clip, long seekUs) {
        MediaClip copy = new MediaClip(context, clip);
        MediaClip split = mMoreOptionHelper.split(context, copy, seekUs);
        return split != null && split.getDuration() >= 100000L;
    }

    /**
     * Adapts toggleDenoise to the Consumer<SeekInfo> shape that seekToClip expects; the seek info
     * is ignored.
     */
    private void toggleDenoiseCallback(SeekInfo info) {
        toggleDenoise();
    }

    /**
     * Probes a tenth of a millisecond, 100 µs, after the clip's start so the probe lies inside the
     * clip rather than on its boundary. For a start of 2,000,000 it counts items at 2,000,100 and
     * reports room when fewer than four are there. A null clip returns false.
     */
    private boolean hasRoomAfterClip(MediaClip clip) {
        if (clip == null) return false;
        long epsilon = TimeUnit.MILLISECONDS.toMicros(1L) / 10L;
        long startTime = clip.getSourceStart() + epsilon;
        return mAudioManager.getItemsAt(startTime).size() < 4;
    }

    private void showEditAt(int index, SeekInfo info) {
        view.showEdit(buildSelectBundle(index));
    }

    /**
     * A null bundle gives false. A bundle without the key gives true, because the default passed
     * to getBoolean is true.
     */
    private boolean shouldFadeIn(Bundle savedInstanceState) {
        return savedInstanceState != null
                && savedInstanceState.getBoolean("Key.Allow.Execute.Fade.In.Animation", true);
    }

    /**
     * Shared argument bundle for the editor screens, carrying the item index and the player
     * position at the moment of the call. Callers that need the position after a seek overwrite
     * that key.
     */
    private Bundle buildSelectBundle(int index) {
        return BundleBuilder.create()
                .putInt("Key.Selected.Clip.Index", index)
                .putBoolean("Key.Show.Tools.Menu", true)
                .putBoolean("Key.Reset.Banner.Ad", false)
                .putBoolean("Key.Reset.Top.Bar", false)
                .putBoolean("Key.Reset.Watermark", false)
                .putBoolean("Key.Show.Timeline", true)
                .putLong("Key.Player.Current.Position", player.getCurrentPosition())
                .build();
    }

    /**
     * Both ends are inclusive and the margin is zero. For an item spanning 1,000,000 to 3,000,000,
     * positions 1,000,000 and 3,000,000 are inside while 3,000,001 is not.
     */
    private boolean isInRange(long sourceStart, long sourceEnd, long position) {
        long excludedMargin = 0L;
        return position >= sourceStart + excludedMargin
                && position <= sourceEnd;
    }

    /**
     * Arguments for opening the selection screen. They use the fallback position from
     * currentPlaybackPosition and the current main clip index from the superclass.
     */
    private Bundle buildCurrentClipBundle() {
        long position = currentPlaybackPosition();
        return BundleBuilder.create()
                .putInt("Key.Current.Clip.Index", updateCurrentClipIndex())
                .putLong("Key.Player.Current.Position", position)
                .putBoolean("Key.Is.Select.Media", true)
                .putBoolean("Key.Is.Support.Selection.Blank", false)
                .putBoolean("Key.Is.From.Edit", true)
                .build();
    }

    private boolean isPlayheadIn(GraphicItem item, long position) {
        return item != null
                && isInRange(item.getSourceStart(), item.getSourceEnd(), position);
    }

    /**
     * True only when the seek position lies within the item, the item already has at least one
     * keyframe, and none sits exactly at that position. setOpacity and setFadeInState branch on
     * it. item must be non-null; both callers check this first.
     */
    private boolean canChangeOpacity(GraphicItem item) {
        long current = player.getSeekPosition();
        int keyframeCount = item.getKeyframeCount();
        return isInRange(item.getSourceStart(), item.getSourceEnd(), current)
                && (keyframeCount > 0 && !item.getController().hasKeyframe(current));
    }

    /**
     * Does nothing and returns false unless the clip carries a valid smooth-motion sub clip.
     * Otherwise it clears that sub clip, pauses, and removes then re-adds the clip's player layer
     * so the player drops the smooth version. It then sets mSmoothPending so a later
     * showSmoothCancelled tells the user.
     */
    private boolean pauseAndPrepareClip(MediaClip clip) {
        if (!clip.getClip().getSubClipInfo().isValid()) {
            return false;
        }

        mSmoothPending = true;
        clip.getClip().getSubClipInfo().clear();
        player.pause();
        player.removeClip(clip.getLayerIndex());
        player.addEffect(clip);
        pauseAtCurrent();
        return true;
    }

    /**
     * Strict on both sides with one frame duration of margin, so a position within one frame of
     * either edge counts as outside.
     */
    private boolean isInsideMargin(long start, long end, long position) {
        long margin = TrackDimens.getFrameDurationUs();
        return position > start + margin && position < end - margin;
    }

    /**
     * Compares against the snapshot from computeTrimRange. If start, end and duration all match,
     * or no snapshot exists, it returns false. When they differ, the result comes from
     * pauseAndPrepareClip, so true means the times changed and a smooth sub clip was also cleared.
     * A false result can still mean the times changed.
     */
    private boolean isClipChanged(MediaClip clip) {
        if (mLastClip == null) {
            return false;
        }
        if (mLastClip.getStartTime() == clip.getStartTime()
                && mLastClip.getEndTime() == clip.getEndTime()
                && mLastClip.getDuration() == clip.getDuration()) {
            return false;
        }
        return pauseAndPrepareClip(clip);
    }

    /**
     * Strictly inside with a 100,000 µs margin from each edge. For a clip spanning 1,000,000 to
     * 2,000,000, only positions from 1,100,001 to 1,899,999 pass. A null clip returns false.
     */
    private boolean isPlayheadInside(MediaClip clip, long position) {
        return clip != null
                && position > clip.getSourceStart() + 100000L
                && position < clip.getSourceEnd() - 100000L;
    }

    /**
     * Marks the presenter as seeking, seeks the player to the target chosen by computeSeekTime,
     * and starts the view's seek animation. isSeeking is cleared and callback runs only when that
     * animation ends, so editors opened in callbacks see the playhead already inside the item.
     */
    private void seekToClip(GraphicItem item, Consumer<SeekInfo> callback) {
        SeekInfo seekInfo = computeSeekTime(item);
        setSeeking(true);
        Logger.error("VideoPiplinePresenter", "seekInfo=" + seekInfo);
        player.seekTo(seekInfo.index, seekInfo.seekPosition, true);
        view.startAnimation(seekInfo.index, seekInfo.seekPosition, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSeeking(false);
                callback.accept(seekInfo);
            }
        });
    }

    /**
     * A position at or past the total duration restarts through resetPlayer instead of toggling.
     * Otherwise a play state of 3 pauses and any other state starts playback.
     */
    private void togglePlayPause() {
        int state = player.getPlayState();
        if (player.getCurrentPosition() >= clipManager2.getTotalDuration()) {
            resetPlayer();
        } else if (state == 3) {
            player.pause();
        } else {
            player.start();
        }
    }

    /**
     * The position is read before the new item is added. If it lies outside the clip, the playhead
     * is moved into the clip and the clip is selected after the animation ends. Otherwise
     * selection is posted to the main handler so it happens after the current add has been
     * processed.
     */
    private void addClipAndSeek(MediaClip clip) {
        long position = currentPlaybackPosition();
        mAudioManager.clearSelection();
        mAudioManager.addItem(clip);
        player.addEffect(clip);
        pauseAtCurrent();
        mPipItemHelper.selectItem(clip);

        if (position < clip.getSourceStart() || position > clip.getSourceEnd()) {
            seekToClip(clip, new Consumer<SeekInfo>() {
                @Override
                public void accept(SeekInfo seekInfo) {
                    mAudioManager.selectItem(clip);
                    view.updatePosition(seekInfo.totalPosition);
                }
            });
        } else {
            mainHandler.post(() -> showReplacedPip(clip));
        }
    }

    /**
     * processCreate passes the persistent-state bundle here. With no saved state and no overlay
     * items, the selection screen opens straight away.
     */
    private void initEmptyState(Bundle savedInstanceState) {
        if (savedInstanceState == null && mAudioManager.getItemCount() <= 0) {
            view.refreshView();
            showPlaybackDialog();
        }
    }

    /**
     * Gives every item the size of the render rect at the current aspect ratio, skipping null
     * entries, and then recomputes the display rect.
     */
    private void refreshRectSize() {
        int clipCount = mAudioManager.getItemCount();
        float aspectRatio = clipManager2.getPixelRatio();
        Rect rect = clipManager.getRenderRect(aspectRatio);
        for (int i = 0; i < clipCount; i++) {
            MediaClip clip = mAudioManager.getItemAt(i);
            if (clip != null) {
                clip.setCanvasSize(rect.width(), rect.height());
            }
        }

        updateDisplayRect();
    }

    /**
     * Reads mSplitPending before clearing it, so after a split only this call skips showing the
     * panel.
     */
    private void maybeRefreshAfterChange() {
        if (!view.isPanelShown() && !mSplitPending) {
            view.showPanel();
        }
        mSplitPending = false;
    }

    /**
     * Starts at two and raises it to the highest row plus one. Items on rows 0 and 3 give 4; no
     * items give 2.
     */
    private int maxTrackLevel() {
        int maxLevel = 2;
        List<MediaClip> clips = mAudioManager.getItemsCopy();
        for (GraphicItem item : clips) {
            maxLevel = Math.max(maxLevel, item.getRow() + 1);
        }
        return maxLevel;
    }

    /**
     * Collects the media path of each overlay item that matches no main clip path, compared with
     * exact string equality, and hands the list to the bitmap loader's preload. A path used by
     * several overlay items appears once per item. processDestroy calls this.
     */
    private void collectUnusedPaths() {
        List<String> unusedPaths = new ArrayList<>();
        List<EditableClip> mainClips = clipManager2.getClipList();
        List<MediaClip> pipClips = mAudioManager.getItemsCopy();

        // 找出未使用pip
        for (MediaClip pipClip : pipClips) {
            boolean matched = false;
            for (VideoClip mainClip : mainClips) {
                if (pipClip.getMediaPath().equals(mainClip.getPath())) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                unusedPaths.add(pipClip.getMediaPath());
            }
        }

        BitmapLoader.getInstance().preload(unusedPaths);
    }

    /**
     * An item starting beyond the total duration targets the total duration. Otherwise the current
     * position is pulled inside the item by clampToClip, nudged off its edges by clampToEnd, and
     * capped at the total. For an item spanning 1,000,000 to 3,000,000: current 500,000 gives
     * 1,010,000, current 3,500,000 gives 2,990,000, and current 2,000,000 stays put.
     */
    private SeekInfo computeSeekTime(GraphicItem item) {
        return buildSeekInfo(Math.min(item.getSourceStart()
                        > clipManager2.getTotalDuration() ? clipManager2.getTotalDuration()
                        : clampToEnd(item, clampToClip(item, currentPlaybackPosition())),
                clipManager2.getTotalDuration()));
    }

    /**
     * The flag is cleared before any check, so a rejected replacement also ends replace mode. The
     * new clip takes the picked media but keeps the old item's speed, speed points and pitch
     * setting. A video shorter than 100,000 µs on the timeline is refused, while images are
     * exempt. After the swap, the player layer is rebuilt, keyframes outside the new range are
     * dropped, and the playhead moves to the saved position capped at the new end minus one.
     */
    private void updateReplaceTrack(VideoClip outputClip) {
        mIsReplacePip = false;
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }

        MediaClip oldPip = mAudioManager.getItemAt(index);
        if (oldPip == null) {
            return;
        }

        VideoClip newClip = new VideoClip();
        newClip.copyFields(outputClip, false);
        newClip.setSpeed(oldPip.getSpeed());
        newClip.setSpeedPoints(oldPip.getClipEffects());
        newClip.setKeepOriginPitch(oldPip.isKeepOriginPitch());

        if (!newClip.isImage() && newClip.getTimelineDuration() < 100000L) {
            view.showInvalidClip();
            return;
        }

        MediaClip updatedClip = mAudioManager.replaceItemInfo(newClip, index);
        if (updatedClip != null) {
            player.removeClip(updatedClip.getLayerIndex());
            player.addEffect(updatedClip);
            updatedClip.getController().removeOutOfRangeKeyframes();

            long seekUs = Math.min(mSeekAfterReplace, updatedClip.getSourceEnd() - 1);
            SeekInfo seekInfo = buildSeekInfo(seekUs);
            seekToPosition(seekUs);

            BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_REPLACE);
            ToastUtils2.showNotification(context, "replace_saved", "pip");
            view.selectClip(seekInfo.index, seekInfo.seekPosition);
        }
    }

    /**
     * The square render rect at ratio 1.0 supplies the smaller-side size for applyClipRange, and
     * the canvas rect supplies width and height. The player refresh is posted so it runs after
     * this layout pass.
     */
    private void updateDisplayRect() {
        float aspectRatio = clipManager2.getPixelRatio();
        Rect canvasRect = clipManager.getRenderRect(aspectRatio);
        Rect baseRect = clipManager.getRenderRect(1.0f);
        int minSize = Math.min(baseRect.width(), baseRect.height());
        sizeWatcher.resize(canvasRect, true);
        applyClipRange(minSize, canvasRect.width(), canvasRect.height());
        mainHandler.post(() -> refreshPlayerView());
    }

    private void updateSwapState(MediaClip clip) {
        if (clip == null) return;
        view.setDenoiseState(mAudioManager.isNoiseOn(clip));
    }

    /**
     * A negative position means use the player's seek position. The level reported is the selected
     * clip's orientation, or 0 with no selection.
     */
    private void updateIndicators(long position) {
        long target = position < 0 ? player.getSeekPosition() : position;
        MediaClip selectedClip = mAudioManager.getSelectedItem();
        boolean inRange = isPlayheadIn(selectedClip, target);
        int clipLevel = getClipLevel(selectedClip);
        view.setLayerLevel(inRange, clipLevel);
    }

    /**
     * A negative position falls back to the seek position, as in updateIndicators. The keyframe
     * toolbar is refreshed before the opacity control state.
     */
    private void updateButtons(long position) {
        if (position < 0) {
            position = player.getSeekPosition();
        }
        MediaClip selectedClip = mAudioManager.getSelectedItem();
        boolean inRange = isPlayheadIn(selectedClip, position);
        boolean canAddKeyframe = isValidAddPosition(selectedClip, position);
        updateToolbar(position);
        view.setOpacityState(inRange, canAddKeyframe);
    }

    /**
     * Only queues the task when exactly one item exists, which after addPipClip means the first
     * overlay was just added. runPendingSeekTask must be called later to run it.
     */
    private void deferUntilSingleClip() {
        if (mAudioManager.getItemCount() == 1) {
            mPendingSeekTask = () -> notifyFragmentReady();
        }
    }

    /**
     * Uses the explicit start and end passed in, which during a drag differ from the item's stored
     * range. The keyframe check uses itemManager's selection rather than mAudioManager's.
     */
    private void updateSeekRange(long start, long end, long position) {
        if (position < 0) {
            position = player.getSeekPosition();
        }
        GraphicItem selectedItem = itemManager.getSelectedItem();
        boolean inRange = isInRange(start, end, position);
        boolean canAddKeyframe = isValidAddPosition(selectedItem, position);
        updateToolbar(position);
        view.setOpacityState(inRange, canAddKeyframe);
    }

    /**
     * Only logs. The same two conditions are enforced by isEditingBlocked, which each delete
     * method checks right after this.
     */
    private void verifyDeleteAllowed() {
        if (!this.view.isFragmentShowing(VideoPiplineFragment.class)) {
            Logger.error("VideoPiplinePresenter", "Pip timeline is not displayed, it is not allowed to delete item");
        }
        if (this.view.isFragmentShowing(PipEditFragment.class)) {
            Logger.error("VideoPiplinePresenter", "Pip animation is displayed, it is not allowed to delete item");
        }
    }

    /**
     * rangeStart is the new edge from the drag, and it replaces the item's start on a left drag or
     * its end on a right drag. rangeEnd is the position tested against that provisional range.
     * Example with a one-frame margin of 33,000: item 1,000,000 to 5,000,000, left drag to
     * 2,000,000 and test position 3,000,000 is inside, so cut is enabled.
     */
    private void updateClipBounds(long rangeStart, long rangeEnd, boolean isLeftDrag) {
        TimelineItem selectedClip = mAudioManager.getSelectedItem();
        if (selectedClip != null) {
            long itemStart = selectedClip.getSourceStart();
            long itemEnd = selectedClip.getSourceEnd();
            if (isLeftDrag) {
                itemStart = rangeStart;
            } else {
                itemEnd = rangeStart;
            }
            boolean atBoundary = isInsideMargin(itemStart, itemEnd, rangeEnd);
            view.setCutEnabled(atBoundary);
            updateSeekRange(itemStart, itemEnd, rangeEnd);
            updateIndicators(rangeEnd);
        }
    }

    private void updateCropState(long rangeEnd) {
        MediaClip selectedClip = mAudioManager.getSelectedItem();
        boolean inside = isPlayheadInside(selectedClip, rangeEnd);
        view.setCutEnabled(inside);
    }

    /**
     * Blocked when the overlay timeline fragment is not showing, or when the overlay edit fragment
     * is showing on top of it.
     */
    private boolean isEditingBlocked() {
        return !this.view.isFragmentShowing(VideoPiplineFragment.class)
                || this.view.isFragmentShowing(PipEditFragment.class);
    }

    /**
     * toggleNoise returns the new state. When it turns denoise off, the toast is prefixed with the
     * cancel label, joined by a space unless the app language is Chinese. The player reloads the
     * clip and seeks in place with index -1, and the history records the change.
     */
    private void toggleDenoise() {
        MediaClip selectedClip = mAudioManager.getSelectedItem();
        if (selectedClip == null) {
            return;
        }
        boolean enabled = mAudioManager.toggleNoise(selectedClip);
        String message = context.getString(R.string.denoise);
        if (!enabled) {
            String cancelLabel = context.getString(R.string.cancel);
            // Languages without word spacing get no separator
            message = (!AppUtils.isChineseLanguage(context) ? cancelLabel + " " : cancelLabel) + message;
        }
        ToastHelper.showTextLong(context, message);
        player.updateClip(selectedClip);
        player.seekTo(-1, currentPlaybackPosition(), false);
        BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_DENOISE);
        view.setDenoiseState(enabled);
        refreshPanels();
    }

    /**
     * Positions at or before the start become start plus one step, and positions at or after the
     * end become end minus one step. The end rule is applied last, so it wins when both apply.
     * Example for 1,000,000 to 3,000,000: 900,000 gives 1,010,000.
     */
    private long clampToClip(GraphicItem item, long position) {
        long start = item.getSourceStart();
        long end = item.getSourceEnd();
        long clamped = position <= start ? start + FRAME_STEP_US : position;
        return position >= end ? end - FRAME_STEP_US : clamped;
    }

    /**
     * A left-edge drag first moves back 1 µs. Right after prepareTrim, if the player is inside the
     * selected item, a left drag is held at or after its start and a right drag at or before end
     * minus one; for example, 6,000,000 against an end of 5,000,000 gives 4,999,999. The clamp
     * flag then clears, and the result is always bounded to 0 through the total duration.
     */
    private long adjustSeekPosition(long position, boolean isLeft) {
        if (isLeft) {
            position--;
        }
        TimelineItem selectedClip = mAudioManager.getSelectedItem();
        if (selectedClip != null && mClampPending) {
            if (player.getCurrentPosition() <= selectedClip.getSourceEnd()
                    && player.getCurrentPosition() >= selectedClip.getSourceStart()) {
                if (isLeft) {
                    position = Math.max(position, selectedClip.getSourceStart());
                } else {
                    position = Math.min(position, selectedClip.getSourceEnd() - 1);
                }
            }
            mClampPending = false;
        }
        return Math.max(0, Math.min(position, clipManager2.getTotalDuration()));
    }

    /**
     * Snaps a position lying within one step after the end back to end minus one step, and one
     * within one step before the start forward to start plus one step. It then floors at zero.
     * Example: start 0 and position 0 gives 10,000; end 3,000,000 and position 3,005,000 gives
     * 2,990,000.
     */
    private long clampToEnd(GraphicItem item, long position) {
        long start = item.getSourceStart();
        long end = item.getSourceEnd();
        long frameStep = FRAME_STEP_US;
        if (position <= end + frameStep && position >= end) {
            position = end - frameStep;
        } else if (position >= start - frameStep && position <= start) {
            position = start + frameStep;
        }
        position = Math.max(0, position);
        return position;
    }

    private void runThumbnailTask() {
        if (mPendingThumbTask != null) {
            mPendingThumbTask.run();
        }
    }

    /**
     * Skipped while the presenter is seeking, so the task waits for a later call from
     * onRangeChanged or registerPlayerListeners.
     */
    private void runDelayedTask() {
        if (mDelayedTask != null && !isSeeking) {
            mainHandler.postDelayed(mDelayedTask, 300L);
            mDelayedTask = null;
        }
    }

    private void handleSingleClip() {
        if (mAudioManager.getItemCount() == 1) {
            view.showLoading();
        }
    }

    /**
     * A saved state asking for the fade-in shows loading. Otherwise, with no overlay items, the
     * edit controls are hidden.
     */
    private void handleRestore(Bundle savedInstanceState) {
        if (shouldFadeIn(savedInstanceState)) {
            view.showLoading();
        } else if (mAudioManager.getItemCount() <= 0) {
            view.setEditVisible(false);
        }
    }

    private void handleNoClips() {
        if (mAudioManager.getItemCount() <= 0) {
            view.hideLoading();
        }
    }

    /**
     * Falls back in steps. The current position is used unless the player is seeking or it is
     * negative; then the seek position is used. If that is negative too, the timeline style's clip
     * index and offset are converted to a total position. It can still return a negative value
     * when the view has no timeline style.
     */
    private long currentPlaybackPosition() {
        long current = player.getCurrentPosition();
        if (player.isSeeking() || current < 0) {
            current = player.getSeekPosition();
            if (current < 0) {
                TimelinePosition timelineStyle = view.getTimelineStyle();
                if (timelineStyle != null) {
                    current = toTotalPosition(timelineStyle.clipIndex, timelineStyle.offsetUs);
                }
            }
        }
        return current;
    }

    private int getClipLevel(MediaClip pipClip) {
        if (pipClip == null) {
            return 0;
        }
        return pipClip.getClip().getOrientation();
    }

    /**
     * True when the two ranges touch end to start in either order; a null clip gives false. item
     * must be non-null.
     */
    private boolean areAdjacent(TimelineItem item, TimelineItem clip) {
        if (clip == null) {
            return false;
        }
        return item.getSourceStart() == clip.getSourceEnd()
                || item.getSourceEnd() == clip.getSourceStart();
    }

    /**
     * Marks the item as animating. Inside the item's range it toggles a keyframe at the player
     * position; outside it updates the keyframe there instead. The buttons and indicators are then
     * refreshed at that same position.
     */
    private void splitAtPlayhead(MediaClip pipItem) {
        long position = player.getCurrentPosition();
        pipItem.setAnimating(true);
        boolean inRange = isInRange(pipItem.getSourceStart(), pipItem.getSourceEnd(), position);
        KeyframeTrack keyframeTrack = pipItem.getController();
        if (inRange) {
            keyframeTrack.toggleKeyframe(position);
        } else {
            keyframeTrack.updateKeyframe(position);
        }
        updateButtons(position);
        updateIndicators(position);
    }

    /**
     * The suffix test is case-sensitive, so an image path ending in ".PNG" reports false.
     */
    private boolean isPngClip(VideoClip cutSetItemInfo) {
        String path = cutSetItemInfo.getMediaInfo().getFilePath();
        return cutSetItemInfo.isImage() && path != null && path.endsWith(".png");
    }

    /**
     * A negative start offset is replaced by the current position, floored at zero, so the clip
     * lands at the playhead. The current item count is passed as the new clip's index.
     * mHeightDirty keeps the timeline from shrinking on the next layout. After seeking to the
     * clip's start, selection is posted if the playhead is inside the clip; otherwise it happens
     * after a seek animation into the clip.
     */
    private void addPipClip(VideoClip cutSetItemInfo) {
        if (cutSetItemInfo == null) {
            Logger.error("VideoPiplinePresenter", "use audio failed," + cutSetItemInfo);
            return;
        }

        ToastUtils2.showNotification(context, "pip_png", "" + isPngClip(cutSetItemInfo));
        MediaClip pipClip = new MediaClip(context);
        if (cutSetItemInfo.getStartOffset() < 0) {
            cutSetItemInfo.setStartOffset(Math.max(0L, currentPlaybackPosition()));
        }
        pipClip.setupFromClip(cutSetItemInfo, AppGlobals.screenRect.width(),
                AppGlobals.screenRect.height(), mAudioManager.getItemCount());
        mHeightDirty = true;
        mAudioManager.addItem(pipClip);

        mAudioManager.clearSelection();

        player.addEffect(pipClip);
        seekToPosition(pipClip.getSourceStart());

        BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_ADD);

        if (pipClip.getPipIndex() != 0) {
            mPendingSelect = true;
        }

        long position = currentPlaybackPosition();
        if (position >= pipClip.getSourceStart() && position <= pipClip.getSourceEnd()) {
            mainHandler.post(() -> showNewPip(pipClip));
        } else {
            seekToClip(pipClip, new Consumer<SeekInfo>() {
                @Override
                public void accept(SeekInfo seekInfo) {
                    mAudioManager.selectItem(pipClip);
                    view.updatePosition(seekInfo.totalPosition);
                }
            });
        }

        Logger.error("VideoPiplinePresenter", "add pip：" + pipClip.getMediaPath());
    }

    /**
     * Width is derived from the height, so the height must be computed first, which also updates
     * the stored last height.
     */
    private void refreshToolbarState() {
        int layoutHeight = computeLayoutHeight();
        int timelineWidth = computeTimelineWidth(layoutHeight);
        view.setTimelineHeight(layoutHeight);
        view.setTimelineWidth(timelineWidth);
    }

    private void showNewPip(MediaClip clip) {
        mAudioManager.selectItem(clip);
    }

    private boolean isPlaybackBlocked() {
        long position = player.getCurrentPosition();
        return checkLimitAndWarn(position, player.isSeeking());
    }

    private void showReplacedPip(MediaClip clip) {
        mAudioManager.selectItem(clip);
    }

    /**
     * True means the position already holds four items. The limit toast is skipped when isBusy,
     * but the result is still true.
     */
    private boolean checkLimitAndWarn(long position, boolean isBusy) {
        if (hasRoomAt(position)) {
            return false;
        }
        if (isBusy) {
            return true;
        }
        showLimitToast();
        return true;
    }

    /**
     * The target is adjusted first, then the provisional drag range is checked against the
     * position stored at scrub start. The player seek is capped at the total duration and uses
     * index -1.
     */
    public void seekToPosition(long position, boolean isFinishing, boolean isLeftDrag) {
        position = adjustSeekPosition(position, isLeftDrag);
        updateClipBounds(position, mLastPosition, isLeftDrag);
        player.seekTo(-1, Math.min(position, clipManager2.getTotalDuration()), isFinishing);
    }

    /**
     * Removes the overlay timeline fragment and always allows applying.
     */
    @Override
    public boolean canApply() {
        view.setBottomBarVisible(true);
        view.removeFragment(VideoPiplineFragment.class);
        return true;
    }

    /**
     * A trim that was too short explains why. If the two items touch, it shows the blocked
     * message; otherwise modes 0 and 1 report the beginning and any other mode reports the end.
     * The selected item then gets its transition times updated. If isClipChanged cleared a smooth
     * sub clip, the player layer was already rebuilt, so only the cancel toast follows; otherwise
     * the player reloads the clip.
     */
    public void finishTrim(TimelineItem selectedPip, TimelineItem neighbor, int trimMode,
                                boolean isTooShort) {
        if (isTooShort) {
            String msg;
            if (areAdjacent(selectedPip, neighbor)) {
                msg = context.getString(R.string.blocked);
            } else {
                boolean isTrimStart = trimMode == 1 || trimMode == 0;
                msg = context.getString(isTrimStart
                        ? R.string.change_beginning_too_short
                        : R.string.change_end_too_short);
            }
            ToastHelper.showTextLong(context, msg);
        }

        MediaClip pipItemInfo = mAudioManager.getSelectedItem();
        if (pipItemInfo != null) {
            pipItemInfo.getClip().updateTransitionTimes();
            if (isClipChanged(pipItemInfo)) {
                showSmoothCancelled();
            } else {
                player.updateClip(pipItemInfo);
                pauseAtCurrent();
            }
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_EDIT);
        }

        refreshToolbarState();
        refreshPanels();
        view.refreshView();
    }

    /**
     * Clears mInteractive and pauses before seeking. The detail view opens from the seek callback
     * with the item's image flag.
     */
    public void openClipDetail() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }
        mInteractive = false;
        pausePlayer();
        MediaClip clip = mAudioManager.getItemAt(index);
        seekToClip(clip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo seekInfo) {
                view.applyItemChange(buildSelectBundle(index),
                        clip.getClip().isImage(), clip);
            }
        });
    }

    /**
     * Splitting requires a selected item, a playhead more than 100,000 µs from either edge, and a
     * trial split whose returned piece lasts at least 100,000 µs. Only then is the real clip
     * split. mSplitPending is set before the add so the listener callbacks skip showing the panel
     * once. The smooth sub clip is dropped from both pieces, the returned piece is added and
     * selected, and the two items' timelines are adjusted at the split point.
     */
    public void splitAtPlaybackHead() {
        MediaClip clip = mAudioManager.getSelectedItem();
        int index = mAudioManager.getSelectedIndex();
        if (clip == null) {
            return;
        }
        long seekUs = player.getCurrentPosition();
        long position = currentPlaybackPosition();
        if (!isPlayheadInside(clip, position)) {
            return;
        }
        if (!canSplitClip(clip, seekUs)) {
            return;
        }
        MediaClip rightClip = mMoreOptionHelper.split(context, clip, seekUs);
        if (rightClip == null) {
            return;
        }
        mSplitPending = true;
        mSmoothPending = pauseAndPrepareClip(clip);
        mAudioManager.replaceAt(clip, index);
        player.updateClip(clip);
        rightClip.getClip().getSubClipInfo().clear();

        addClipAndSeek(rightClip);
        adjustItemsTimeline(clip, rightClip, seekUs);

        BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_SPLIT);
        showSmoothCancelled();
    }

    /**
     * Clears the selected item's animating flag when canChangeOpacity holds for it.
     */
    public void setFadeInState(int position) {
        GraphicItem clip = mAudioManager.getSelectedItem();
        if (clip != null && canChangeOpacity(clip)) {
            clip.setAnimating(false);
        }
    }

    /**
     * The bundle position is replaced after the seek, so the editor gets the landed position
     * rather than the one captured before the animation.
     */
    public void openAnimationEditor() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }
        mInteractive = false;
        pausePlayer();
        MediaClip pipClip = mAudioManager.getItemAt(index);
        seekToClip(pipClip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo seekInfo) {
                Bundle bundle = buildSelectBundle(index);
                bundle.putLong("Key.Player.Current.Position", currentPlaybackPosition());
                view.openAnimationEditor(bundle);
            }
        });
    }

    /**
     * value is on a 0–100 scale; setOpacityValue divides by 100. When canChangeOpacity holds, a
     * keyframe is toggled at the seek position before the new alpha is set. Otherwise the alpha is
     * set first and then updateKeyframe runs at that position against the new value.
     */
    public void setOpacity(float value) {
        GraphicItem clip = mAudioManager.getSelectedItem();
        if (clip == null) {
            return;
        }
        long position = player.getSeekPosition();
        if (canChangeOpacity(clip)) {
            clip.setAnimating(true);
            clip.getController().toggleKeyframe(position);
            setOpacityValue(value);
        } else {
            setOpacityValue(value);
            clip.getController().updateKeyframe(position);
        }
        updateButtons(position);
        BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_OPACITY);
        player.refresh();
    }

    public boolean hasSelection() {
        return mAudioManager.getSelectedItem() != null;
    }

    /**
     * Pauses even when the item is rejected for not being a MediaClip.
     */
    public void toggleFlip(GraphicItem graphicItem) {
        pausePlayer();
        if (!(graphicItem instanceof MediaClip)) {
            Logger.error("VideoPiplinePresenter", "Not a MediaClip instance");
            return;
        }
        graphicItem.setHFlip(!graphicItem.isHFlip());
        BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_FLIP);
        player.refresh();
        refreshToolbarState();
    }

    /**
     * The player's video range is updated only when the row or column differs from the segments
     * passed in, but the clip is reloaded in every accepted case.
     */
    public void setClipRange(TimelineItem timelineItem, int startSegment, int endSegment) {
        if (!(timelineItem instanceof MediaClip)) {
            return;
        }
        MediaClip pipItem = (MediaClip) timelineItem;
        if (pipItem.getRow() != startSegment || pipItem.getColumn() != endSegment) {
            player.updateVideoRange(pipItem, startSegment, endSegment);
        }
        player.updateClip(pipItem);
        pauseAtCurrent();
        updateButtons(player.getCurrentPosition());
        updateIndicators(player.getCurrentPosition());
        BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_MOVE);
    }

    /**
     * Rejects, in order, images or flipped clips, clips that are muted or lack an audio track, and
     * volume at or below 0.01, each with its own toast. Unlike most editor actions it leaves
     * mInteractive untouched. Denoise toggles once the seek lands.
     */
    public void openAudioAdjust() {
        MediaClip selectedClip = mAudioManager.getSelectedItem();
        if (selectedClip == null) {
            return;
        }
        VideoClip audioClip = selectedClip.getClip();
        if (audioClip.isImage() || audioClip.isFlipped()) {
            ToastHelper.showToast(context, context.getString(R.string.video_only));
            return;
        }
        if (audioClip.isMuted() || !audioClip.getMediaInfo().hasAudio()) {
            ToastHelper.showToast(context, context.getString(R.string.no_audio));
            return;
        }
        if (audioClip.getVolume() <= 0.01f) {
            ToastHelper.showMessage(context, context.getString(R.string.clip_mute_adjust_volume_retry));
            return;
        }
        pausePlayer();
        seekToClip(selectedClip, this::toggleDenoiseCallback);
    }

    /**
     * The resume hint is shown at most once per applyAndTrim, before playback toggles and the
     * selection is cleared.
     */
    public void onEditorReady() {
        if (mNeedRestore) {
            mNeedRestore = false;
            view.showResumeHint();
        }
        togglePlayPause();
        mAudioManager.clearSelection();
    }

    public void updateAfterRemove(int direction) {
        setSeeking(false);
        mAudioManager.clearSelection();
        refreshPanels();
        view.refreshView();
    }

    public void selectClipForEdit(GraphicItem graphicItem) {
        if (graphicItem instanceof MediaClip) {
            updateAfterRemove(mAudioManager.indexOf((MediaClip) graphicItem));
        }
    }

    @Override
    public String getPresenterTag() {
        return "VideoPiplinePresenter";
    }

    /**
     * Calls super first, then preloads unused paths before the helper is released and the three
     * listeners registered in the constructor are removed.
     */
    @Override
    public void processDestroy() {
        super.processDestroy();
        collectUnusedPaths();
        mPipItemHelper.release();
        mAudioManager.clearSelection();
        mAudioManager.removeAction(mClipListener);
        selectionHelper.removeListener(mAudioCallback);
        player.removeStateListener(mPlayerListener);
    }

    /**
     * Keyframes that fell outside the item's range after editing are removed before the controls
     * are refreshed.
     */
    public void finishEditing() {
        long position = player.getSeekPosition();
        GraphicItem selectedItem = mAudioManager.getSelectedItem();
        if (selectedItem != null) {
            selectedItem.getController().removeOutOfRangeKeyframes();
            updateButtons(position);
            updateIndicators(position);
        }
        player.refresh();
    }

    /**
     * Suspends the handleNoClips call in onItemSelected and records the item count for
     * resumeEditing to compare.
     */
    public void beginBatch() {
        mRefreshEnabled = false;
        mBatchCount = mAudioManager.getItemCount();
    }

    public void runPendingSeekTask() {
        if (mPendingSeekTask != null) {
            mainHandler.post(mPendingSeekTask);
            mPendingSeekTask = null;
        }
    }

    public void openTrackEditor() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }
        mInteractive = false;
        pausePlayer();
        GraphicItem graphicItem = mAudioManager.getItemAt(index);
        seekToClip(graphicItem, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo seekInfo) {
                view.showItemTrim(buildSelectBundle(index), graphicItem);
            }
        });
    }

    public void reopenSelected() {
        selectClip(mAudioManager.getSelectedIndex());
    }

    /**
     * Keyframes are pushed only when an item is selected. Saved state is true only when the
     * playhead lies within the item and it has at least one keyframe; with no selection the
     * keyframe controls are hidden.
     */
    public void updateToolbar(long position) {
        MediaClip selectedClip = mAudioManager.getSelectedItem();
        if (selectedClip != null) {
            view.setKeyframes(selectedClip.getKeyframes());
        }
        boolean inRange = isPlayheadIn(selectedClip, position);
        if (selectedClip != null) {
            view.setSaved(inRange && selectedClip.getKeyframeCount() > 0);
        } else {
            view.hideKeyframeControls();
        }
    }

    /**
     * Panels are refreshed before restore handling, and the toolbar height is computed before
     * initEmptyState may open the selection screen.
     */
    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle persistentState) {
        super.processCreate(intent, savedInstanceState, persistentState);
        refreshPanels();
        handleRestore(savedInstanceState);
        refreshToolbarState();
        initEmptyState(persistentState);
    }

    public void postApplyPending() {
        mainHandler.post(() -> applyPendingSelect());
    }

    /**
     * The item is moved to the top of mAudioManager and selected in both managers before the seek,
     * so it is the active item during the animation.
     */
    public void selectClip(int index) {
        MediaClip clip = mAudioManager.getItemAt(index);
        if (clip == null) {
            return;
        }
        pausePlayer();
        mInteractive = false;
        mAudioManager.moveItemToTop(clip);
        mAudioManager.selectItem(clip);
        itemManager.selectItem(clip);
        seekToClip(clip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo seekInfo) {
                view.selectClip(buildSelectBundle(index), clip);
            }
        });
    }

    /**
     * Reads the keys written by onSaveInstanceState. Missing values default to no selection and no
     * saved replace position.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        int selectedIndex = bundle.getInt("mSelectedIndex", -1);
        mAudioManager.setSelectedIndex(selectedIndex);
        mIsReplacePip = bundle.getBoolean("mIsReplacePip");
        mSeekAfterReplace = bundle.getLong("mSeekUsAfterReplaced", -1L);
    }

    /**
     * Layout height plus 4 dp and 50 dp. Where one dp is two pixels, a height of 176 gives 276.
     */
    public int computeTimelineWidth(int layoutHeight) {
        return layoutHeight + AppUtils.dpToPx(context, 4.0f)
                + AppUtils.dpToPx(context, 50.0f);
    }

    public void selectPip(GraphicItem graphicItem) {
        if (!(graphicItem instanceof MediaClip)) {
            return;
        }
        selectClip(mAudioManager.indexOf((MediaClip) graphicItem));
    }

    /**
     * Checks the index range, then repeats the audio checks of openAudioAdjust. Only after they
     * pass is mInteractive cleared and the volume editor opened at the landed position.
     */
    public void openVolumeDialog() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }

        MediaClip selectedClip = mAudioManager.getSelectedItem();
        if (selectedClip == null) {
            return;
        }
        VideoClip audioClip = selectedClip.getClip();
        if (audioClip.isImage() || audioClip.isFlipped()) {
            ToastHelper.showToast(context, context.getString(R.string.video_only));
            return;
        }
        if (audioClip.isMuted() || !audioClip.getMediaInfo().hasAudio()) {
            ToastHelper.showToast(context, context.getString(R.string.no_audio));
            return;
        }
        if (audioClip.getVolume() <= 0.01f) {
            ToastHelper.showMessage(context, context.getString(R.string.clip_mute_adjust_volume_retry));
            return;
        }

        mInteractive = false;
        pausePlayer();
        seekToClip(selectedClip, seekInfo -> showEditAt(index, seekInfo));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsReplacePip", mIsReplacePip);
        outState.putLong("mSeekUsAfterReplaced", mSeekAfterReplace);
        outState.putInt("mSelectedIndex", mAudioManager.getSelectedIndex());
    }

    @Override
    public boolean supportsRestore() {
        return false;
    }

    /**
     * mInteractive is cleared before the image check, so the rejection path sets it back to true.
     */
    public void openClipEffect() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }

        mInteractive = false;
        pausePlayer();
        MediaClip pipClip = mAudioManager.getItemAt(index);
        VideoClip clip2 = pipClip.getClip();
        if (clip2.isImage() || clip2.isFlipped()) {
            mInteractive = true;
            ToastHelper.showToast(context, context.getString(R.string.video_only));
            return;
        }

        seekToClip(pipClip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo seekInfo) {
                view.openClipEffect(buildSelectBundle(index), pipClip);
            }
        });
    }

    /**
     * Replace mode and the saved position are set only in the seek callback, after the playhead
     * has landed. The bundle adds the current clip's duration and overrides the position with the
     * landed total position.
     */
    public void openReplaceSection() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }

        pausePlayer();
        MediaClip clip = mAudioManager.getItemAt(index);
        seekToClip(clip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo seekInfo) {
                mIsReplacePip = true;
                mSeekAfterReplace = seekInfo.totalPosition;
                Bundle bundle = buildCurrentClipBundle();
                bundle.putLong("Key.Retrieve.Duration", clip.getClip().getDuration());
                bundle.putBoolean("Key.Is.Select.Section", true);
                bundle.putBoolean("Key.Is.Replace.Material.Clip",
                        AppUtils.isInClipMaterialDir(context, clip.getClip()));
                bundle.putLong("Key.Player.Current.Position", seekInfo.totalPosition);
                view.openReplaceSection(bundle, null);
            }
        });
    }

    public void deselectPip(GraphicItem graphicItem) {
        if (graphicItem instanceof MediaClip) {
            graphicItem.setAnimating(false);
            player.refresh();
        }
    }

    /**
     * Forty dp per level plus 8 dp, capped at 188 dp. Where one dp is two pixels, two levels give
     * 176 and ten levels are capped at 376. While mHeightDirty is set, one call keeps at least the
     * previous height, then clears the flag.
     */
    public int computeLayoutHeight() {
        int maxLevel = maxTrackLevel();
        int maxHeight = AppUtils.dpToPx(context, 188.0f);
        int height = Math.min(AppUtils.dpToPx(context, 40.0f) * maxLevel
                + AppUtils.dpToPx(context, 8.0f), maxHeight);
        if (mHeightDirty) {
            mHeightDirty = false;
            height = Math.max(height, mLastTimelineHeight);
        }
        mLastTimelineHeight = height;
        return height;
    }

    /**
     * Also skips the delayed task when the player itself is seeking, on top of the presenter-level
     * check in runDelayedTask.
     */
    @Override
    public void registerPlayerListeners() {
        super.registerPlayerListeners();
        if (!player.isSeeking()) {
            runDelayedTask();
        }
    }

    public void openStickerEditor() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }

        mInteractive = false;
        pausePlayer();
        MediaClip pipClip = mAudioManager.getItemAt(index);
        seekToClip(pipClip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo seekInfo) {
                view.openStickerEditor(buildSelectBundle(index));
            }
        });
    }

    /**
     * The limit is checked at the original's start without suppressing the toast, and the copy
     * comes from the copy helper. mHeightDirty keeps the timeline from shrinking when the new row
     * appears.
     */
    public void duplicateCurrent() {
        MediaClip clip = mAudioManager.getSelectedItem();
        if (clip == null) {
            return;
        }
        if (checkLimitAndWarn(clip.getSourceStart(), false)) {
            return;
        }
        MediaClip copy = mMoreOptionHelper.copy(context, clip);
        if (copy != null) {
            mHeightDirty = true;
            addClipAndSeek(copy);
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_COPY);
        }
    }

    /**
     * After the superclass reset, a play state of 3 switches the icon to the pause drawable.
     */
    @Override
    public void resetPlayer() {
        super.resetPlayer();
        mAudioManager.clearSelection();
        if (player.getPlayState() == 3) {
            view.setPlayIcon(R.drawable.icon_pause);
        }
    }

    /**
     * Issues two captures. The first stores the full frame, taken with the clip's view matrix, in
     * the image cache under the clip's suffixed path. The second delivers a bitmap on the main
     * handler for the thumbnail. The pending task is set before both, so whichever of the capture
     * and the seek callback fires after the bitmap exists shows it once.
     */
    public void loadClipThumbnail() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }

        mInteractive = false;
        pausePlayer();
        MediaClip pipClip = mAudioManager.getItemAt(index);
        mPendingThumbTask = () -> applyThumbnail(index);
        player.captureFrame(new CaptureRequest(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (bitmap != null) {
                    ImageCache.getInstance(context).put(pipClip.getSuffixedPath(),
                            new BitmapDrawable(context.getResources(), bitmap));
                }
            }
        }, new CaptureRequest.TransformHolder().setTag(pipClip).setMatrix(
                pipClip.getClip().getViewMatrix())));

        player.requestCaptureWithHandler(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                mPendingBitmap = bitmap;
                runThumbnailTask();
            }
        }, mainHandler);

        seekToClip(pipClip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo seekInfo) {
                runThumbnailTask();
            }
        });
    }

    /**
     * Reports four flags to the view: whether an item is selected, whether the playhead is
     * strictly inside it, whether its start has room, and whether a duplicate would have room just
     * after its start. Buttons, indicators and denoise state are refreshed from the same position.
     */
    public void refreshPanels() {
        MediaClip clip = mAudioManager.getSelectedItem();
        long position = currentPlaybackPosition();
        boolean playheadIn = isPlayheadInside(clip, position);
        boolean hasRoom = hasRoomFor(clip);
        MediaClip copy = mMoreOptionHelper.duplicate(context, clip);
        boolean afterRoom = copy != null ? hasRoomAfterClip(copy) : false;
        updateButtons(position);
        updateIndicators(position);
        updateSwapState(clip);
        view.setToolVisibility(clip != null, playheadIn, hasRoom, afterRoom);
    }

    /**
     * The position is read before removal. The player layer is removed while the item is still in
     * the manager, and the seek afterwards refreshes the frame at the same place.
     */
    public void deleteSelectedPip() {
        verifyDeleteAllowed();
        if (isEditingBlocked()) {
            return;
        }

        int index = mAudioManager.getSelectedIndex();
        MediaClip clip = mAudioManager.getItemAt(index);
        if (!mInteractive || clip == null) {
            Logger.error("VideoPiplinePresenter", "In the current state, deletion is not allowed");
            return;
        }

        long position = currentPlaybackPosition();
        player.pause();
        player.removeClip(clip.getLayerIndex());
        mAudioManager.removeItemAt(index);

        seekToPosition(position);

        BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_DELETE);
    }

    /**
     * Converts a main clip index and an offset within it to a total position before refreshing the
     * controls.
     */
    public void seekToClipOffset(int clipIndex, long offsetWithinClip) {
        long clipStartUs = clipManager2.getStartTime(clipIndex);
        long targetUs = clipStartUs + offsetWithinClip;
        updateCropState(targetUs);
        updateButtons(targetUs);
        updateIndicators(targetUs);
    }

    /**
     * Removes the item from the manager before the player layer, the reverse of deleteSelectedPip.
     */
    public void deletePip(GraphicItem graphicItem) {
        verifyDeleteAllowed();
        if (isEditingBlocked()) {
            return;
        }

        if (mInteractive && graphicItem instanceof MediaClip) {
            mAudioManager.removeItem((MediaClip) graphicItem);
            player.removeClip(((MediaClip) graphicItem).getLayerIndex());
            pauseAtCurrent();
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_DELETE);
        } else {
            Logger.error("VideoPiplinePresenter", "In the current state, deletion is not allowed");
        }
    }

    /**
     * State 3 ends the presenter's seeking flag. Any state other than 1 lets a queued delayed task
     * run, and once not seeking the controls refresh at the seek position.
     */
    @Override
    public void onRangeChanged(int state, int extra1, int extra2, int extra3) {
        super.onRangeChanged(state, extra1, extra2, extra3);
        if (state == 3 && isSeeking) {
            setSeeking(false);
        }
        if (state != 1) {
            runDelayedTask();
        }

        if (!isSeeking && state != 1) {
            updateButtons(player.getSeekPosition());
            updateIndicators(player.getSeekPosition());
        }
    }

    /**
     * Only clears mHeightDirty, so the next layout may shrink the timeline again.
     */
    public void clearSplitFlag() {
        mHeightDirty = false;
    }

    /**
     * Toggles or updates a keyframe at the player position through splitAtPlayhead. The history
     * entry is a keyframe change when the item has any keyframes, otherwise a plain edit.
     */
    public void applyDurationSettings(GraphicItem graphicItem) {
        if (!(graphicItem instanceof MediaClip)) {
            return;
        }
        splitAtPlayhead((MediaClip) graphicItem);
        if (graphicItem.getKeyframeCount() > 0) {
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_KEYFRAME);
        } else {
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_EDIT);
        }
        player.refresh();
        refreshToolbarState();
    }

    public void markLayoutDirty() {
        pausePlayer();
        mHeightDirty = true;
        mAudioManager.clearSelection();
    }

    /**
     * Stops when tryAddClip reports no room; that call has already shown the limit toast.
     */
    public void duplicateAndInsert() {
        MediaClip clip = mAudioManager.getSelectedItem();
        if (clip == null) {
            return;
        }
        MediaClip copy = mMoreOptionHelper.duplicate(context, clip);
        if (copy != null) {
            if (tryAddClip(copy)) {
                return;
            }
            addClipAndSeek(copy);
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_DUPLICATE);
        }
    }

    public void openClipReplace() {
        int index = mAudioManager.getSelectedIndex();
        MediaClip clip = mAudioManager.getItemAt(index);
        if (clip == null) {
            return;
        }

        pausePlayer();
        mInteractive = false;
        mAudioManager.moveItemToTop(clip);
        mAudioManager.selectItem(clip);
        itemManager.selectItem(clip);
        seekToClip(clip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo seekInfo) {
                view.openClipReplace(buildSelectBundle(index), clip);
            }
        });
    }

    /**
     * Keyframes are shifted by how far the start moved since prepareTrim. A start moving from
     * 2,000,000 to 2,500,000 shifts them by 500,000, and any that end up outside the new range are
     * removed. mNeedRestore makes the next onEditorReady show the resume hint.
     */
    public void applyAndTrim(int clipIndex) {
        MediaClip selectedClip = mAudioManager.getItemAt(clipIndex);
        if (selectedClip == null) {
            return;
        }
        mClampPending = false;
        mNeedRestore = true;
        selectedClip.getClip().updateTransitionTimes();
        player.updateClip(selectedClip);
        pauseAtCurrent();
        long delta = selectedClip.getSourceStart() - mDurationRange.getStart();
        selectedClip.getController().shiftKeyframes(delta);
        selectedClip.getController().removeOutOfRangeKeyframes();
        showSmoothCancelled();
        refreshPanels();
        BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_TRIM);
        refreshToolbarState();
    }

    @Override
    public void beginScrub() {
        super.beginScrub();
        mLastPosition = player.getCurrentPosition();
    }

    /**
     * Must run before a trim drag. It arms the one-time clamp in adjustSeekPosition, records the
     * range used by applyAndTrim, and drops any smooth sub clip.
     */
    public void prepareTrim(int clipIndex) {
        MediaClip selectedClip = mAudioManager.getItemAt(clipIndex);
        if (selectedClip == null) {
            return;
        }
        mClampPending = true;
        mDurationRange = new Segment<>(selectedClip.getSourceStart(), selectedClip.getSourceEnd());
        pauseAndPrepareClip(selectedClip);
    }

    public void onSeekList(List<TimelineItem> list, long position) {
        setSeekPosition(position);
        updateCropState(position);
        updateButtons(position);
        updateIndicators(position);
    }

    @Override
    public void seekToPosition(long position) {
        super.seekToPosition(position);
        updateCropState(position);
        updateButtons(position);
        updateIndicators(position);
    }

    /**
     * Despite the removal setting, this moves the item to the top and selects it in both managers,
     * then refreshes the panels.
     */
    public void removeClip(int clipIndex) {
        setSeeking(false);
        MediaClip clip = mAudioManager.getItemAt(clipIndex);
        if (clip != null) {
            mAudioManager.moveItemToTop(clip);
            mAudioManager.selectItem(clip);
            itemManager.selectItem(clip);
            refreshPanels();
        }
    }

    /**
     * Pauses when either side is non-null. A new MediaClip is raised and selected, while losing
     * the selection with nothing new clears it.
     */
    public void swapSelection(GraphicItem oldItem, GraphicItem newItem) {
        if (oldItem != null || newItem != null) {
            player.pause();
        }
        if (newItem instanceof MediaClip) {
            mAudioManager.moveItemToTop(((MediaClip) newItem));
            mAudioManager.selectItem(((MediaClip) newItem));
            player.refresh();
        } else if (oldItem != null && newItem == null) {
            mAudioManager.clearSelection();
        }
    }

    /**
     * Stops when the playhead already holds four items; the toast is skipped while the player is
     * seeking. At two or more items a tip is shown before the selection screen opens with the
     * selection cleared.
     */
    public void showPlaybackDialog() {
        player.pause();
        if (isPlaybackBlocked()) {
            return;
        }
        warnTooManyPip();
        mAudioManager.clearSelection();
        view.openReplaceSection(buildCurrentClipBundle(), null);
    }

    /**
     * For video items, captures a frame, resizes it to a 72 dp square, and caches it under the
     * alternate suffixed path; a failed resize stores null. The editor is told to recapture only
     * for video items starting within the total duration.
     */
    public void updateClipCover() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }

        mInteractive = false;
        pausePlayer();
        MediaClip pipClip = mAudioManager.getItemAt(index);
        if (!pipClip.getClip().isImage()) {
            player.captureFrame(new CaptureRequest(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (bitmap != null) {
                        int size = AppUtils.dpToPx(context, 72.0f);
                        Bitmap resized = new BitmapResizeTransform().transform(bitmap, size, size);
                        ImageCache.getInstance(context).put(pipClip.getAltSuffixedPath(),
                                resized != null
                                        ? new BitmapDrawable(context.getResources(), resized)
                                        : null);
                    }
                }
            }, new CaptureRequest.TransformHolder().setTag(pipClip)));
        }
        seekToClip(pipClip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo seekInfo) {
                Bundle bundle = buildSelectBundle(index);
                bundle.putBoolean("Key_Filter_Is_Need_Recapture",
                        !pipClip.getClip().isImage()
                                && pipClip.getSourceStart() <= clipManager2.getTotalDuration());
                view.openFilterEditor(bundle, pipClip);
            }
        });
    }

    public void setInteractive(boolean interactive) {
        mInteractive = interactive;
    }

    /**
     * Returns four values: 0, the untrimmed end of the main clip under the item's start, the range
     * end, and the right edge of the main clip under its last microsecond. It stores the snapshot
     * that isClipChanged compares after trimming. With no main clip under the end, the right value
     * is the total duration if at least one second remains after the item's start; otherwise both
     * the right value and the range end become the item's end. It returns null when the current
     * main clip index is out of range.
     */
    public long[] computeTrimRange(int index) {
        MediaClip pipClip = mAudioManager.getItemAt(index);
        EditableClip firstClip = clipManager2.getClipAtTime(pipClip.getSourceStart());
        EditableClip lastClip = clipManager2.findClipAtTimeEnd(pipClip.getSourceEnd() - 1L);
        int currentClipIndex = updateCurrentClipIndex();
        int firstClipIndex = clipManager2.indexOfClip(firstClip);
        int lastClipIndex = clipManager2.indexOfClip(lastClip);
        Logger.error("VideoPiplinePresenter", "currentClipIndex=" + currentClipIndex
                + ", frontClipIndex=" + firstClipIndex + ", backClipIndex=" + lastClipIndex);
        if (currentClipIndex < 0 || currentClipIndex >= clipManager2.getClipCount()) {
            Logger.error("VideoPiplinePresenter", "failed, currentClipIndex=" + currentClipIndex);
            return null;
        }

        mLastClip = new MediaClip(context, pipClip);
        long rangeEnd = clipManager2.getTotalDuration();
        long endVal = clipManager2.getUntrimmedEndTime(firstClipIndex);
        long startVal = clipManager2.getRightEdge(lastClipIndex);
        if (lastClipIndex < 0) {
            if (rangeEnd - pipClip.getSourceStart() >= TimeUnit.SECONDS.toMicros(1L)) {
                startVal = rangeEnd;
            } else {
                startVal = pipClip.getSourceEnd();
                rangeEnd = pipClip.getSourceEnd();
            }
        }
        return new long[]{0L, endVal, rangeEnd, startVal};
    }

    /**
     * Maps the 0–100 slider scale to 0–1, so 75 becomes 0.75; without a selection nothing changes.
     */
    public void setOpacityValue(float alpha) {
        BorderedGraphicItem selectedClip = mAudioManager.getSelectedItem();
        if (selectedClip != null) {
            selectedClip.setAlpha(alpha / 100.0f);
        }
    }

    public void unsupportedAction(OpExecutor opPipItemInfoString) {
        throw null;
    }

    /**
     * Orientation 1 becomes 2 and any other value becomes 1. A keyframe is toggled or updated at
     * the playhead first, so the change can be animated.
     */
    public int toggleReverse() {
        pausePlayer();
        MediaClip clip = mAudioManager.getSelectedItem();
        if (clip == null) {
            Logger.error("VideoPiplinePresenter", " MediaClip isNull");
            return 0;
        }
        splitAtPlayhead(clip);
        int orientation = clip.getClip().getOrientation();
        int newOrientation = orientation == 1 ? 2 : 1;
        clip.setRotationStep(newOrientation);
        if (clip.getKeyframeCount() > 0) {
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_KEYFRAME);
        } else {
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_EDIT);
        }
        player.refresh();
        refreshToolbarState();
        return newOrientation;
    }

    /**
     * The position is read before the superclass toggles, so the controls refresh for the position
     * the keyframe was placed at.
     */
    @Override
    public void toggleKeyframeAtCurrent() {
        long position = player.getCurrentPosition();
        super.toggleKeyframeAtCurrent();
        updateButtons(position);
        updateIndicators(position);
        player.refresh();
    }

    public void setReplacing(boolean isReplace) {
        mIsReplacePip = isReplace;
    }

    public boolean hasOpenVideo() {
        MediaClip selectedClip = mAudioManager.getSelectedItem();
        if (selectedClip != null) {
            return selectedClip.getClip().getNoiseReduceInfo().isOpen();
        } else {
            return false;
        }
    }

    /**
     * Acts only on smooth-motion results for an existing item at the editing index. The smooth
     * info built from the item's clip and the result media must be valid. It is then registered
     * with the loader, attached to the clip, and the player layer is rebuilt. The seek uses the
     * stored insert index and position so playback returns where it was.
     */
    public void applySmoothFilter(ClipWithFlag cutSetItemInfo) {
        if (cutSetItemInfo.flag) {
            return;
        }

        if (cutSetItemInfo.clip == null) {
            return;
        }

        SaveVideoData clipStatus = cutSetItemInfo.info;
        if (clipStatus != null && clipStatus.isSmoothPip()) {
            int insertIndex = clipStatus.getIndex();
            int index = clipStatus.getEditingIndex();
            long position = clipStatus.getSeekPos();
            MediaClip itemClip = mAudioManager.getItemAt(index);
            if (itemClip == null) {
                return;
            }

            SmoothVideoInfo smoothVideoInfo = SmoothVideoHelper.createSmoothVideoInfo(
                    itemClip.getClip(), cutSetItemInfo.clip.getMediaInfo());
            if (!smoothVideoInfo.isValid()) {
                return;
            }

            SmoothVideoInfoLoader.getInstance(context).updateSmoothInfo(smoothVideoInfo);
            itemClip.getClip().setSubClipInfo(smoothVideoInfo);
            player.removeClip(itemClip.getLayerIndex());
            player.addEffect(itemClip);

            BackForwardManager.getInstance(context).applyTabState(ResourceIds.PIP_SMOOTH);

            player.seekTo(insertIndex, position, true);
            ToastHelper.showStringRes(context, R.string.smooth_applied);
        }
    }

    public void setDelayedTask(Runnable runnable) {
        mDelayedTask = runnable;
    }

    public boolean hasAnimatedClip() {
        MediaClip selectedClip = mAudioManager.getSelectedItem();
        return selectedClip != null && (selectedClip.isFreezeFrame() || selectedClip.getClipInfo().hasAnyAnimation());
    }

    /**
     * Ends the batch. handleSingleClip runs only if the batch started with no items and items now
     * exist, and it shows loading only when exactly one exists. Item manager flags are reset and
     * canvas sizes recomputed before the final refresh.
     */
    public void resumeEditing() {
        mRefreshEnabled = true;

        if (mBatchCount == 0 && mBatchCount != mAudioManager.getItemCount()) {
            handleSingleClip();
        }

        if (mAudioManager.getItemCount() == 0) {
            handleNoClips();
        }

        if (!view.isPanelShown()) {
            view.showToolbar();
        }

        itemManager.setRestored(false);
        itemManager.setAllItemsSelectable(false);
        itemManager.setCurrentItemEnabled(false);
        mAudioManager.clearSelection();
        refreshRectSize();
        view.refreshView();
        player.refresh();
    }

    public boolean hasSelectedClip() {
        return mAudioManager.getSelectedItem() != null;
    }

    public void showLimitToast() {
        String msg = context.getString(R.string.pip_track_reach_max);
        ToastHelper.showToast(context, msg);
    }

    /**
     * Crop state follows playback only when neither the presenter nor the player is seeking.
     */
    @Override
    public void onPositionChanged(long position) {
        super.onPositionChanged(position);
        if (!isSeeking && !player.isSeeking()) {
            updateCropState(position);
        }
    }

    /**
     * Requires recordStartOffset beforehand. A start moving from 1,000,000 to 1,200,000 shifts
     * keyframes by 200,000; if nothing was recorded, the stored value is -1.
     */
    public void trimStartToGap() {
        GraphicItem clip = itemManager.getSelectedItem();
        if (clip != null) {
            long delta = clip.getSourceStart() - mLastStart;
            clip.getController().shiftKeyframes(delta);
            updateButtons(player.getSeekPosition());
            updateIndicators(player.getSeekPosition());
        }
    }

    /**
     * Refreshes controls at the player position after the superclass has adjusted both items.
     */
    @Override
    protected void adjustItemsTimeline(GraphicItem pipItem, GraphicItem pipItem2, long position) {
        super.adjustItemsTimeline(pipItem, pipItem2, position);
        long currentPosition = player.getCurrentPosition();
        updateButtons(currentPosition);
        updateIndicators(currentPosition);
        player.refresh();
    }

    public void recordStartOffset() {
        mLastStart = -1;
        TimelineItem clip = itemManager.getSelectedItem();
        if (clip != null) {
            mLastStart = clip.getSourceStart();
        }
    }

    /**
     * Routes each clip chosen in the selection screen. In replace mode it goes to
     * updateReplaceTrack; otherwise it is added, and the loading step is queued when it is the
     * first overlay.
     */
    private final Consumer<VideoClip> mAudioCallback = new Consumer<VideoClip>() {
        @Override
        public void accept(VideoClip outputClip) {
            if (mIsReplacePip) {
                updateReplaceTrack(outputClip);
                return;
            }
            addPipClip(outputClip);
            deferUntilSingleClip();
        }
    };

    /**
     * Keeps the panels and timeline height in step with mAudioManager. Selection and change events
     * also let maybeRefreshAfterChange show the panel unless a split just happened.
     */
    private final NoopListener mClipListener = new NoopListener() {
        @Override
        public void onItemSelected(TimelineItem timelineItem) {
            // handleNoClips is skipped while a batch started by beginBatch is running.
            super.onItemSelected(timelineItem);
            if (mRefreshEnabled) {
                handleNoClips();
            }
            refreshPanels();
            refreshToolbarState();
            mPipItemHelper.deleteItem(timelineItem);
            maybeRefreshAfterChange();
        }

        @Override
        public void onItemAdded(TimelineItem timelineItem) {
            super.onItemAdded(timelineItem);
            refreshPanels();
            refreshToolbarState();
        }

        @Override
        public void onItemRemoved(TimelineItem timelineItem) {
            super.onItemRemoved(timelineItem);
            refreshPanels();
            mPipItemHelper.selectItem(timelineItem);
        }

        @Override
        public void onItemSizeChanged(TimelineItem timelineItem, int fromRow, int fromColumn,
                                  int toRow, int toColumn) {
            super.onItemSizeChanged(timelineItem, fromRow, fromColumn, toRow, toColumn);
            refreshToolbarState();
        }

        @Override
        public void onItemChanged(TimelineItem timelineItem) {
            super.onItemChanged(timelineItem);
            refreshPanels();
            refreshToolbarState();
            mPipItemHelper.addItemIfAbsent(timelineItem);
            maybeRefreshAfterChange();
        }
    };

    /**
     * Forwards each raw player state to the view's play icon.
     */
    private final StateListener mPlayerListener = new StateListener() {
        @Override
        public boolean canPlay() {
            return StateListener.super.canPlay();
        }

        @Override
        public void onPlayerState(int state) {
            view.setPlayIcon(state);
        }
    };
}

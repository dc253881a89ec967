/*
 * Manages the overlay (picture-in-picture) track of the timeline editor. It adds, replaces,
 * splits, copies, duplicates, trims, moves, flips, locks and deletes the MediaClip items held in
 * mAudioManager, and pushes those changes into the player. Clips picked on another screen arrive
 * through the shared ClipQueueManager listener. They are inserted as new items, or swapped into
 * the selected slot while waitingForNewClip is set. Most editor screens open the same way:
 * validate the selected index, clear allowEdit, pause, then scrollToItem seeks and animates the
 * timeline and shows the fragment when the animation ends. After seeks, selections and edits,
 * refreshClipActions and the refresh* helpers recompute the enabled buttons from the current
 * position, and one-shot pending flags carry state from one call to a later one.
 */
package com.jalralin.mvp.presenter;

import cache.ImageCache;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.util.Consumer;

import android.animation.AnimatorListenerAdapter;
import app.bitmap2.BitmapResizeTransform;
import clip.ClipQueueManager;
import app.export.AppState;
import event.ClipResult;
import event.PipEvent;
import app.imageloader2.ImageLoader;
import app.editor.playback.HistoryManager;
import app.history.ResourceIds;
import app.effects.state.KeyframeTrack;
import app.playback.StateListener;
import app.report.CrashReporter;
import seek.SeekState;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import ui.TimelineEditView;
import app.util.AppLog;
import app.util.BundleBuilder;
import android.util.Range;
import app.util2.AppToast;
import app.util2.AppUtils;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.instashot.common.PipTrackProvider;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.fragment.video.PipEditFragment;
import com.jalralin.instashot.fragment.video.VideoPiplineFragment;
import com.jalralin.instashot.videoengine.ClipProperties;
import com.jalralin.instashot.videoengine.ClipPropertiesHelper;
import com.jalralin.instashot.videoengine.ClipPropertyCache;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.track.utils.MoreOptionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimelineEditPresenter extends BaseClipPresenter<TimelineEditView> {
    /**
     * Log tag used by every AppLog call here and returned by getLogTag.
     */
    private static final String TAG = StringDecoder.decode("", "");
    private final MoreOptionHelper moreOptionHelper;
    private final PipItemHelper pipItemHelper;
    /**
     * Shared ClipQueueManager instance that delivers picked clips; the constructor registers
     * clipChangeListener on it and onDestroy removes it.
     */
    private final ClipQueueManager sharedEditorManager;
    /**
     * Selects the delivery path in clipChangeListener: true means the next picked clip replaces
     * the selected item through insertNewClip, false means it is added through addNewClip.
     * openReplaceSelection sets it, insertNewClip clears it first thing, and it is kept across
     * instance-state save and restore.
     */
    private boolean waitingForNewClip = false;
    /**
     * Cleared by each editor-screen opener before it pauses and scrolls. deleteSelectedClip and
     * deleteClip refuse to remove anything while it is false. setAllowEdit sets it again, and
     * openSpeedFragment resets it when it rejects an image or GIF.
     */
    private boolean allowEdit = true;
    /**
     * Timeline position, in microseconds, of the item being replaced; openReplaceSelection records
     * it and insertNewClip seeks there. It stays -1 until a replace starts and is kept across
     * instance-state save and restore.
     */
    private long pendingSeekTime = -1;
    /**
     * False while a child screen is open (onEnterChildFragment to onExitChildFragment), so
     * removals during that time do not trigger the empty state; onExitChildFragment checks it
     * instead.
     */
    private boolean autoSeekEnabled = true;
    /**
     * Item count at the moment a child screen opened; onExitChildFragment compares it with the
     * count at exit to detect a first clip being added.
     */
    private int initialClipCount = 0;
    /**
     * Set by splitClip so the next refreshEditorState skips view.refreshSelection one time;
     * refreshEditorState clears it on every call.
     */
    private boolean pendingFollowUp = false;
    /**
     * Set by onTrimFinished and consumed by the next onPlayClicked, which calls view.onTrimApplied
     * once before toggling playback.
     */
    private boolean pendingTrimNotify = false;
    /**
     * Height returned by the last getTrackHeight call; it becomes the floor for the next call when
     * pendingHeightUpdate is set.
     */
    private int cachedTrackHeight;
    /**
     * When true, the next getTrackHeight keeps the height at least cachedTrackHeight and then
     * clears the flag. addNewClip, copyClip and prepareHeightUpdate set it;
     * clearPendingHeightUpdate drops it.
     */
    private boolean pendingHeightUpdate;
    /**
     * Start time of the selected item as recorded by recordItemStart, or -1 when nothing was
     * selected; shiftKeyframesAfterMove shifts keyframes by the difference from it.
     */
    private long cachedStartTime = -1;
    /**
     * Set by setupSingleClipCallback when the first item is added; postPendingAdd posts it once
     * and then clears it.
     */
    private Runnable pendingAddCallback;
    /**
     * Stored by setPendingRunnable; postPendingRunnable posts it 300 ms later and clears it, but
     * only when no scroll-driven seek is in progress.
     */
    private Runnable pendingDelayedRunnable;

    /**
     * Item bounds captured in onTrimStarted. onTrimFinished shifts keyframes by the new start
     * minus this lower bound; an item that started at 2,000,000 µs and was trimmed to start at
     * 2,500,000 µs gets a 500,000 µs shift.
     */
    private Range<Long> clipRangeBounds = new Range<>(0L, Long.MAX_VALUE);

    /**
     * Together with pendingBitmap, joins the frame capture and the scroll in openFrameFragment.
     * openFrameFragmentWithBitmap acts only when both are set and then clears both, so one request
     * opens the frame screen at most once.
     */
    private Runnable pendingBitmapCallback;
    /**
     * Frame delivered by the player's frame callback, held until openFrameFragmentWithBitmap hands
     * it to the view.
     */
    private Bitmap pendingBitmap;
    /**
     * Set at trim start so that only the first adjustSeekPosition call of a trim clamps against
     * the selected item; that call and onTrimFinished clear it.
     */
    private boolean seekAdjustPending;
    /**
     * Set by addNewClip when the new clip has a non-zero blend mode; openPendingPipEdit then opens
     * the blend screen once and clears it.
     */
    private boolean pendingPipRefresh;
    /**
     * One second in microseconds times 0.01, that is 10,000 µs. clampToItem and avoidItemEdges use
     * it to move seek targets that far inside an item's start or end.
     */
    private static final long EDGE_OFFSET_US = (long) (TimeUnit.SECONDS.toMicros(1L) * 0.01f);
    /**
     * Copy of the item taken in getTrimBounds before a drag; resetCurveIfTrimmed compares bounds
     * and duration against it to tell whether the drag changed the clip.
     */
    private MediaClip lastClipSnapshot;
    /**
     * Player position captured in beginScrub; onTrimSeek passes it to refreshSplitState as the
     * play position for the whole trim gesture.
     */
    private long lastPlayPosition;
    /**
     * Set when a speed curve has been cleared (resetSpeedCurve, splitClip); showCurveResetTip
     * shows its toast only while it is true and clears it.
     */
    private boolean pendingSplitFlag;
    /**
     * Receives each clip published on the shared queue. The Gson serialise-then-parse step builds
     * a new VideoClip object from the VideoClip2 data. When a replace is pending, the selected
     * item is swapped; otherwise the clip is appended and, if it is now the only item, the
     * edit-guide callback is armed.
     */
    private final Consumer<VideoClip2> clipChangeListener = new Consumer<VideoClip2>() {
        @Override
        public void accept(VideoClip2 pickedClip) {
            // VideoClip reads the same MCI_ keys as VideoClip2 (as PipItem.getBaseClip carries them).
            VideoClip item = GsonFactory.createGson(context).fromJson(GsonFactory.createGson(context).toJson(pickedClip), VideoClip.class);
            if (waitingForNewClip) {
                insertNewClip(item);
            } else {
                addNewClip(item);
                setupSingleClipCallback();
            }
        }
    };
    /**
     * Reacts to item events raised by mAudioManager. Select, add, change and remove recompute the
     * action buttons, and every handler except add reloads media. pipItemHelper is kept in step
     * with adds, changes and removes.
     */
    private final NoopListener timelineListener = new NoopListener() {
        @Override
        public void onItemSelected(com.jalralin.graphics.entity.TimelineItem item) {
            super.onItemSelected(item);
            refreshClipActions();
            reloadMedia();
        }

        @Override
        public void onItemAdded(com.jalralin.graphics.entity.TimelineItem item) {
            super.onItemAdded(item);
            refreshClipActions();
            // Registers the item with pipItemHelper only when it is not already known there, so
            // repeated add events do not duplicate it.
            pipItemHelper.addItemIfAbsent(item);
        }

        @Override
        public void onItemChanged(com.jalralin.graphics.entity.TimelineItem item) {
            super.onItemChanged(item);
            refreshClipActions();
            reloadMedia();
            pipItemHelper.selectItem(item);
            refreshEditorState();
        }

        @Override
        public void onItemRemoved(com.jalralin.graphics.entity.TimelineItem item) {
            super.onItemRemoved(item);
            // While a child screen is open this check is skipped; onExitChildFragment shows the
            // empty state instead when the last item is gone.
            if (autoSeekEnabled) {
                showEmptyState();
            }
            refreshClipActions();
            reloadMedia();
            pipItemHelper.removeItem(item);
            refreshEditorState();
        }

        @Override
        public void onItemSizeChanged(com.jalralin.graphics.entity.TimelineItem clip, int fromIndex, int toIndex, int fromLayer, int toLayer) {
            super.onItemSizeChanged(clip, fromIndex, toIndex, fromLayer, toLayer);
            reloadMedia();
        }
    };
    /**
     * Forwards each player state change to the play button.
     */
    private final StateListener playerSeekListener = new StateListener() {
        @Override
        public void onPlayerState(int state) {
            view.updatePlayButton(state);
        }
    };

    /**
     * Registers three listeners: clipChangeListener on the shared queue, timelineListener on
     * mAudioManager and playerSeekListener on the player; onDestroy removes the same three. The
     * PipTrackProvider is handed to mAudioManager as its snapshot listener and is not kept in a
     * field.
     */
    public TimelineEditPresenter(TimelineEditView view) {
        super(view);
        PipTrackProvider imageTrackProvider = new PipTrackProvider(context);
        moreOptionHelper = new MoreOptionHelper(context);
        sharedEditorManager = ClipQueueManager.getInstance();
        sharedEditorManager.addListener(clipChangeListener);
        mAudioManager.setSnapshotListener(imageTrackProvider);
        mAudioManager.addAction(timelineListener);
        pipItemHelper = new PipItemHelper(context);
        player.addStateListener(playerSeekListener);
    }

    private void updatePlayerFrame() {
        player.refresh();
    }

    /**
     * Returns true, after showing the track-full tip, when no slot is free 100 µs after the clip's
     * start; duplicateClip stops in that case.
     */
    private boolean isDuplicateBlocked(MediaClip clip) {
        if (hasFreeTrackAfterStart(clip)) {
            return false;
        }
        showTrackFullTip();
        return true;
    }

    /**
     * A negative time never has a free slot. Otherwise a slot is free when fewer than 4 items
     * cover the time: 3 overlapping items gives true, 4 gives false.
     */
    private boolean hasFreeTrackAt(long timestampUs) {
        if (timestampUs < 0) {
            return false;
        }
        return mAudioManager.getItemsAt(timestampUs).size() < 4;
    }

    private void showEditGuide() {
        view.showEditGuide();
    }

    /**
     * One-shot: shows the toast only after a speed curve was reset, and clears the flag so the
     * next call shows nothing.
     */
    private void showCurveResetTip() {
        if (!pendingSplitFlag) {
            return;
        }
        pendingSplitFlag = false;

        String msg = context.getString(R.string.t0);
        AppToast.showText(context, msg);
    }

    /**
     * Checks for room at exactly the clip's start time, unlike hasFreeTrackAfterStart, which
     * probes 100 µs later; a null clip reports no room.
     */
    private boolean hasFreeTrackForClip(MediaClip clip) {
        if (clip == null) {
            return false;
        }
        return mAudioManager.getItemsAt(clip.getStartTime()).size() < 4;
    }

    /**
     * Shows the frame screen only when both the captured bitmap and the pending callback exist,
     * then clears both so a later call does nothing.
     */
    private void openFrameFragmentWithBitmap(int clipIndex) {
        if (pendingBitmap != null && pendingBitmapCallback != null) {
            view.showFrameFragment(buildClipArgs(clipIndex), pendingBitmap);
            pendingBitmapCallback = null;
            pendingBitmap = null;
        }
    }

    /**
     * Warns before the picker opens when two or more items already cover the current player
     * position.
     */
    private void showOverlapTip() {
        long position = player.getCurrentPosition();
        if (mAudioManager.getItemsAt(position).size() >= 2) {
            String msg = context.getString(R.string.ul);
            AppToast.showText(context, msg);
        }
    }

    /**
     * True only for a non-null item with no keyframe at exactly this time and with the time inside
     * its inclusive [start, end] range.
     */
    private boolean canAddKeyframe(GraphicItem item, long timestampUs) {
        if (item == null) {
            return false;
        }
        KeyframeTrack<?> keyframeHandler = item.getController();
        return !keyframeHandler.hasKeyframe(timestampUs) && isInRange(item.getStartTime(), item.getEndTime(), timestampUs);
    }

    /**
     * Runs after scrollToItem has finished seeking, so separateAudio acts at the item's position.
     */
    private void onSeparateAudioScrolled(SeekInfo result) {
        separateAudio();
    }

    /**
     * Tries the split on a MediaClip built from clip rather than on clip itself, and accepts it
     * only if the part returned lasts at least 100,000 µs (0.1 s). splitClip performs the real
     * split afterwards.
     */
    private boolean canSplitAt(MediaClip clip, long timestampUs) {
        MediaClip copy = new MediaClip(context, clip);
        MediaClip splitClip = moreOptionHelper.split(context, copy, timestampUs);
        return splitClip != null && splitClip.getDuration() >= 100000L;
    }

    private void openVolumeFragment(int index, SeekInfo result) {
        Bundle args = buildClipArgs(index);
        view.showVolumeFragment(args);
    }

    /**
     * Probes 1 ms in µs divided by 10, that is 100 µs, after the clip's start: a clip starting at
     * 5,000,000 µs is checked at 5,000,100 µs. A null clip reports no room.
     */
    private boolean hasFreeTrackAfterStart(MediaClip clip) {
        if (clip == null) {
            return false;
        }
        long timestampUs = (TimeUnit.MILLISECONDS.toMicros(1) / 10);
        timestampUs = clip.getStartTime() + timestampUs;
        return mAudioManager.getItemsAt(timestampUs).size() < 4;
    }

    /**
     * False for a null bundle; otherwise reads a boolean that defaults to true when the key is
     * absent.
     */
    private boolean shouldShowGuide(Bundle args) {
        if (args != null && args.getBoolean(StringDecoder.decode("", ""), true)) {
            return true;
        }
        return false;
    }

    /**
     * Arguments shared by the editor screens: the item index, a set of fixed flags and the
     * player's current position at the time of the call.
     */
    private Bundle buildClipArgs(int clipIndex) {
        return BundleBuilder.create().putInt(StringDecoder.decode("", ""), clipIndex)
                .putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), true)
                .putLong(StringDecoder.decode("", ""), player.getCurrentPosition()).build();
    }

    /**
     * Inclusive at both ends: a time equal to the start or to the end counts as inside.
     */
    private boolean isInRange(long startUs, long endUs, long timestampUs) {
        return timestampUs >= startUs + 0L && timestampUs <= endUs;
    }

    /**
     * Arguments for the clip picker: the current main clip index, the resolved timeline position
     * from getCurrentPositionUs and fixed flags; openReplaceSelection adds more keys to the
     * returned bundle.
     */
    private Bundle buildSelectionArgs() {
        long playPositionUs = getCurrentPositionUs();
        return BundleBuilder.create().putInt(StringDecoder.decode("", ""), getCurrentClipIndex())
                .putLong(StringDecoder.decode("", ""), playPositionUs)
                .putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), true).build();
    }

    /**
     * A null item is never at the time; otherwise uses the inclusive check of isInRange.
     */
    private boolean isItemAtTime(GraphicItem item, long timestampUs) {
        if (item == null) {
            return false;
        }
        return isInRange(item.getStartTime(), item.getEndTime(), timestampUs);
    }

    /**
     * True when the item already has keyframes, the player's seek position lies inside it and no
     * keyframe sits exactly there; onAlphaChanged then creates a keyframe instead of updating the
     * current one.
     */
    private boolean shouldAddKeyframe(GraphicItem item) {
        long currentPos = player.getSeekPosition();
        int keyframeCount = item.getKeyframeCount();
        return isInRange(item.getStartTime(), item.getEndTime(), currentPos) && keyframeCount > 0
                && !item.getController().hasKeyframe(currentPos);
    }

    /**
     * Does nothing and returns false when the clip has no speed points. Otherwise it clears them,
     * pauses, rebuilds the clip in the player by removing and re-adding it, asks for a preview and
     * arms the reset tip.
     */
    private boolean resetSpeedCurve(MediaClip clip) {
        if (!clip.getClip().hasSpeedPoints()) {
            return false;
        }
        pendingSplitFlag = true;
        clip.getClip().clearSpeedPoints();
        player.pause();
        player.removeClip(clip);
        player.addEffect(clip);
        player.requestPreview();
        return true;
    }

    /**
     * Both bounds are strict and the minimum item duration is kept clear at each end, so a split
     * never leaves a piece shorter than that minimum.
     */
    private boolean canSplitWithin(long startUs, long endUs, long seekUs) {
        long minGap = com.jalralin.track.TrackConfig.minItemDuration();
        return seekUs > startUs + minGap && seekUs < endUs - minGap;
    }

    /**
     * With no snapshot from getTrimBounds, nothing is reset. Equal lower bound, upper bound and
     * duration mean the drag did not change the clip, so the curve stays; any difference clears
     * the speed curve.
     */
    private boolean resetCurveIfTrimmed(MediaClip clip) {
        MediaClip last = lastClipSnapshot;
        if (last == null) {
            return false;
        }
        if (last.getLowerBound() == clip.getLowerBound() && lastClipSnapshot.getUpperBound() == clip.getUpperBound() &&
                lastClipSnapshot.getDuration() == clip.getDuration()) {
            return false;
        }
        return resetSpeedCurve(clip);
    }

    /**
     * The split point must be more than 100,000 µs from both ends: for a clip from 1,000,000 to
     * 3,000,000 µs only positions strictly between 1,100,000 and 2,900,000 pass. A null clip
     * cannot be split.
     */
    private boolean canSplitClip(MediaClip clip, long seekUs) {
        return clip != null && seekUs > clip.getStartTime() + 100000L && seekUs < clip.getEndTime() - 100000L;
    }

    /**
     * Computes the target inside the item and seeks the player at once, then animates the
     * timeline. While the animation runs isSeeking is true, which holds back onPositionChanged
     * refreshes and postPendingRunnable. The callback runs only after setSeeking(false), at
     * animation end.
     */
    private void scrollToItem(GraphicItem item, Consumer<SeekInfo> callback) {
        SeekInfo result = getSeekInfoForItem(item);
        setSeeking(true);
        AppLog.error(TAG, StringDecoder.decode("", "") + result);
        player.seekTo(result.index, result.seekPosition, true);
        view.scrollToPosition(result.index, result.seekPosition, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSeeking(false);
                callback.accept(result);
            }
        });
    }

    /**
     * Replays from the start when the position has reached the total duration; otherwise state 3
     * pauses and any other state starts playback.
     */
    private void togglePlayback() {
        int playerState = player.getState();
        long currentPos = player.getCurrentPosition();
        if (currentPos >= getDuration()) {
            replay();
        } else {
            if (playerState == 3) {
                player.pause();
            } else {
                player.start();
            }
        }
    }

    /**
     * Inserts an item made by split, copy or duplicate. The position is read before insertion so
     * the selection choice reflects where the user was. If that position is inside the new item,
     * selection is posted to the main handler to run after the current work; otherwise the
     * timeline scrolls to the item and selects it at animation end.
     */
    private void addDerivedClip(MediaClip clip) {
        long originalPlayPos = getCurrentPositionUs();
        mAudioManager.clearSelection();
        mAudioManager.addItem(clip);
        player.addEffect(clip);
        player.requestPreview();
        pipItemHelper.addItemIfAbsent(clip);
        if (originalPlayPos >= clip.getStartTime() && originalPlayPos <= clip.getEndTime()) {
            mainHandler.post(() -> selectCopiedClip(clip));
        } else {
            scrollToItem(clip, new Consumer<SeekInfo>() {
                @Override
                public void accept(SeekInfo result) {
                    mAudioManager.selectItem(clip);
                    view.scrollToTime(result.totalPosition);
                }
            });
        }
    }

    /**
     * Opens the picker straight away only when no bundle was given and the track holds no items.
     */
    private void openSelectionIfEmpty(Bundle savedInstanceState) {
        if (savedInstanceState == null && mAudioManager.getItemCount() <= 0) {
            view.refreshTimeline();
            openVideoSelection();
        }
    }

    /**
     * Gives every non-null item the canvas size for the current global ratio before recomputing
     * the render size.
     */
    private void updateClipRenderSizes() {
        int clipCount = mAudioManager.getItemCount();
        float ratio = mClipManager.getGlobalRatio();
        Rect canvasRect = clipManager.getRenderRect(ratio);
        for (int i = 0; i < clipCount; i++) {
            MediaClip clip = mAudioManager.getItemAt(i);
            if (clip == null) {
                continue;
            }
            clip.setCanvasSize(canvasRect.width(), canvasRect.height());
        }
        updateRenderSize();
    }

    /**
     * Skips the view refresh while a child editor is open or once after a split, and clears the
     * split flag in every case.
     */
    private void refreshEditorState() {
        if (!view.isEditingChild() && !pendingFollowUp) {
            view.refreshSelection();
        }
        pendingFollowUp = false;
    }

    /**
     * Never reports fewer than 2 tracks; otherwise the highest row plus one. Items in rows 0 and 3
     * give 4.
     */
    private int getTrackCount() {
        Iterator<MediaClip> iterator = mAudioManager.getItemsCopy().iterator();
        int maxTrack = 2;
        while (iterator.hasNext()) {
            GraphicItem next = iterator.next();
            maxTrack = Math.max(maxTrack, next.getRow() + 1);
        }
        return maxTrack;
    }

    /**
     * When the item starts after the end of the main timeline, the seek goes to the end. Otherwise
     * the current position is pulled into the item and then off its edges. For an item at
     * 2,000,000 to 5,000,000 µs and a position of 1,000,000 µs, clampToItem gives 2,010,000 and
     * avoidItemEdges leaves it.
     */
    private SeekInfo getSeekInfoForItem(GraphicItem item) {
        long min = item.getStartTime();
        long durationUs = mClipManager.getTotalDuration();
        if (min > durationUs) {
            min = durationUs;
        } else {
            long srcPlayPos = getCurrentPositionUs();
            min = clampToItem(item, srcPlayPos);
            min = avoidItemEdges(item, min);
        }
        return getSeekInfo(Math.min(min, durationUs));
    }

    /**
     * Collects the media path of each overlay item that no main clip shares and cancels image
     * loading for those paths.
     */
    private void releaseUnusedFrames() {
        List<String> filePaths = new ArrayList<>();
        List<VideoClipItem> sourceClips = mClipManager.getClips();
        Iterator<MediaClip> iterator = mAudioManager.getItemsCopy().iterator();
        while (iterator.hasNext()) {
            boolean exists = false;
            MediaClip clip = iterator.next();
            Iterator<VideoClipItem> iterator1 = sourceClips.iterator();
            // Only paths that no main clip uses are released
            while (true) {
                // The inner loop stops at the first main clip with the same path; if the iterator
                // runs out first, exists stays false and the path is queued for cancelling.
                if (iterator1.hasNext()) {
                    VideoClip2 source = iterator1.next();
                    if (!clip.getMediaPath().equals(source.getMediaPath())) {
                        continue;
                    }
                    exists = true;
                }
                if (!exists) {
                    filePaths.add(clip.getMediaPath());
                }
                break;
            }
        }
        ImageLoader.getInstance().cancelByKeys(filePaths);
    }

    /**
     * Resizes the preview area for the global ratio, passes the short side of the ratio-1
     * rectangle with the current width and height to applyClipRange, and posts a player refresh so
     * it runs after the resize.
     */
    private void updateRenderSize() {
        float ratio = mClipManager.getGlobalRatio();
        Rect canvasRect = clipManager.getRenderRect(ratio);
        Rect maxCanvasRect = clipManager.getRenderRect(1.0f);
        int maxShortSide = Math.min(maxCanvasRect.width(), maxCanvasRect.height());
        sizeWatcher.resize(canvasRect, true);
        applyClipRange(maxShortSide, canvasRect.width(), canvasRect.height());
        mainHandler.post(() -> updatePlayerFrame());
    }

    /**
     * The replace flag is cleared first, so every early return still leaves replace mode off. An
     * empty or out-of-range selection aborts.
     */
    private void insertNewClip(VideoClip videoItem) {
        waitingForNewClip = false;
        int targetIndex = mAudioManager.getSelectedIndex();
        if (targetIndex < 0 || targetIndex >= mAudioManager.getItemCount()) {
            return;
        }
        MediaClip clip = mAudioManager.getItemAt(targetIndex);
        if (clip == null) {
            return;
        }
        // The replacement keeps the old item's view matrix, crop and orientation, so it occupies
        // the same place on screen.
        VideoClip clone = new VideoClip();
        clone.copyFields(videoItem, false);
        clone.setViewMatrix(clip.getClip().getViewMatrix());
        clone.setCropInfo(clip.getClip().getCropInfo());
        clone.setOrientation(clip.getClip().getOrientation());
        // Video clips shorter than 100,000 µs are refused with a tip; images have no such limit.
        if (!clone.isImage() && clone.getDuration() < 100000L) {
            view.showClipTooShortTip();
            return;
        }
        MediaClip newClip = mAudioManager.replaceItemInfo(clone, targetIndex);
        if (newClip != null) {
            player.removeClip(newClip);
            player.addEffect(newClip);
            newClip.getController().applyKeyframeAt(newClip.getTime());
            // Keeps the seek inside the new item when it is shorter than the old one: a recorded
            // position of 4,000,000 µs with a new end of 3,500,000 µs seeks to 3,499,999.
            long offset = Math.min(pendingSeekTime, newClip.getEndTime() - 1);
            SeekInfo result = getSeekInfo(offset);
            seekToPosition(offset);
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_REPLACE);
            CrashReporter.log(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            view.seekTimeline(result.index, result.seekPosition);
        }
    }

    /**
     * The audio button mirrors mAudioManager.isNoiseOn for the clip; a null clip leaves the button
     * unchanged.
     */
    private void refreshAudioState(MediaClip clip) {
        if (clip == null) {
            return;
        }
        boolean hasSubClip = mAudioManager.isNoiseOn(clip);
        view.updateAudioButton(hasSubClip);
    }

    /**
     * A negative position means use the player's seek position. Mode 0 is no selection, 1 is
     * unflipped and 2 is flipped, as getFlipMode returns.
     */
    private void refreshFlipState(long currentPosUs) {
        if (currentPosUs < 0) {
            currentPosUs = player.getSeekPosition();
        }
        MediaClip currentItem = mAudioManager.getSelectedItem();
        boolean inRange = isItemAtTime(currentItem, currentPosUs);
        int flipMode = getFlipMode(currentItem);
        view.updateFlipButton(inRange, flipMode);
    }

    /**
     * Arms the edit-guide callback only when the newly added clip is the sole item; postPendingAdd
     * runs it later.
     */
    private void setupSingleClipCallback() {
        if (mAudioManager.getItemCount() == 1) {
            pendingAddCallback = () -> showEditGuide();
        }
    }

    /**
     * Updates the keyframe button for the selected item at the given position; a negative position
     * falls back to the player's seek position.
     */
    private void refreshKeyframeState(long currentPosUs) {
        if (currentPosUs < 0) {
            currentPosUs = player.getSeekPosition();
        }
        MediaClip currentItem = mAudioManager.getSelectedItem();
        boolean inRange = isItemAtTime(currentItem, currentPosUs);
        boolean canAdd = canAddKeyframe(currentItem, currentPosUs);
        refreshKeyframeResetButton(currentPosUs);
        view.updateKeyframeButton(inRange, canAdd);
    }

    /**
     * Uses caller-given bounds for the in-range test instead of the item's stored ones, so during
     * a trim the button follows the bounds the item is being dragged to. The can-add test uses
     * itemManager's selection.
     */
    private void refreshKeyframeStateInRange(long startUs, long endUs, long timestampUs) {
        if (timestampUs < 0) {
            timestampUs = player.getSeekPosition();
        }
        GraphicItem item = itemManager.getSelectedItem();
        boolean inRange = isInRange(startUs, endUs, timestampUs);
        boolean canAdd = canAddKeyframe(item, timestampUs);
        refreshKeyframeResetButton(timestampUs);
        view.updateKeyframeButton(inRange, canAdd);
    }

    /**
     * Only logs; it records the two fragment conditions that make shouldSkipDelete block a delete.
     */
    private void logFragmentState() {
        if (!view.isFragmentShowing(VideoPiplineFragment.class)) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
        }
        if (view.isFragmentShowing(PipEditFragment.class)) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
        }
    }

    /**
     * Re-evaluates split, keyframe and flip buttons against the bounds the selected item will have
     * once the current trim is applied; with no selection nothing changes.
     */
    private void refreshSplitState(long seekUs, long playPositionUs, boolean forward) {
        com.jalralin.graphics.entity.TimelineItem item = mAudioManager.getSelectedItem();
        if (item == null) {
            return;
        }
        long itemStartUs = item.getStartTime();
        long endUs = item.getEndTime();
        // While trimming the start the seek position is the new start, otherwise the new end
        if (!forward) {
            endUs = seekUs;
            seekUs = itemStartUs;
        }
        boolean canSplit = canSplitWithin(seekUs, endUs, playPositionUs);
        view.setSplitEnabled(canSplit);
        refreshKeyframeStateInRange(seekUs, endUs, playPositionUs);
        refreshFlipState(playPositionUs);
    }

    /**
     * Deleting is allowed only while the overlay pipeline screen is shown and the overlay edit
     * screen is not.
     */
    private boolean shouldSkipDelete() {
        return !view.isFragmentShowing(VideoPiplineFragment.class) ||
                view.isFragmentShowing(PipEditFragment.class);
    }

    /**
     * Toggles the selected item's separated-audio state and builds the toast from its result: on
     * false a prefix is put in front, with a space unless the language check says otherwise. The
     * player then takes the updated clip and re-seeks at the resolved position before the change
     * is recorded.
     */
    private void separateAudio() {
        MediaClip currentItem = mAudioManager.getSelectedItem();
        if (currentItem == null) {
            return;
        }
        boolean success = mAudioManager.toggleNoise(currentItem);
        String msg = context.getString(R.string.dz);
        if (!success) {
            String prefix = context.getString(R.string.bo);
            if (!AppUtils.hasListedLanguageSuffix(context)) {
                prefix += " ";
            }
            msg = prefix + msg;
        }
        AppToast.showText(context, msg);
        player.updateClip(currentItem);
        player.seekTo(-1, getCurrentPositionUs(), false);
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_SEPARATE_AUDIO);
        view.updateAudioButton(success);
        refreshClipActions();
    }

    /**
     * Enables split only when the selected item exists and the position is more than 0.1 s from
     * both of its ends.
     */
    private void refreshSplitButton(long timestampUs) {
        MediaClip currentItem = mAudioManager.getSelectedItem();
        boolean canSplit = canSplitClip(currentItem, timestampUs);
        view.setSplitEnabled(canSplit);
    }

    /**
     * A position at or before the start moves to start plus 10,000 µs, and one at or after the end
     * moves to end minus 10,000 µs. For an item at 1,000,000 to 2,000,000 µs, 2,500,000 becomes
     * 1,990,000.
     */
    private long clampToItem(GraphicItem item, long timestampUs) {
        long startUs = item.getStartTime();
        long endUs = item.getEndTime();
        long adjusted = timestampUs <= startUs ? startUs + EDGE_OFFSET_US : timestampUs;
        return timestampUs >= endUs ? endUs - EDGE_OFFSET_US : adjusted;
    }

    /**
     * Forward drags step back 1 µs. On the first call after onTrimStarted, if the render position
     * is inside the selected item, forward drags are held at the item start and backward drags at
     * end minus 1. The result is always kept within [0, total duration].
     */
    private long adjustSeekPosition(long timestampUs, boolean forward) {
        long result = timestampUs + (forward ? -1 : 0);
        com.jalralin.graphics.entity.TimelineItem item = mAudioManager.getSelectedItem();
        if (item != null && seekAdjustPending) {
            if (player.getRenderPosition() <= item.getEndTime() &&
                    player.getRenderPosition() >= item.getStartTime()) {
                if (forward) {
                    result = Math.max(result, item.getStartTime());
                } else {
                    result = Math.min(result, item.getEndTime() - 1L);
                }
            }
            seekAdjustPending = false;
        }
        return Math.max(0L, Math.min(result, mClipManager.getTotalDuration()));
    }

    /**
     * A position up to 10,000 µs past the end moves to end minus 10,000. One from 10,000 µs before
     * the start up to the start moves to start plus 10,000. Anything else is returned as is, never
     * below 0. Start 3,000,000 with 2,995,000 gives 3,010,000.
     */
    private long avoidItemEdges(GraphicItem item, long timestampUs) {
        long startUs = item.getStartTime();
        long endUs = item.getEndTime();
        return Math.max(0L,
                timestampUs <= endUs + EDGE_OFFSET_US && timestampUs >= endUs ? endUs
                        - EDGE_OFFSET_US : timestampUs >= startUs - EDGE_OFFSET_US
                        && timestampUs <= startUs ? startUs + EDGE_OFFSET_US : timestampUs);
    }

    /**
     * Runs the frame-screen join; openFrameFragmentWithBitmap decides whether enough has arrived.
     */
    private void runPendingBitmapCallback() {
        if (pendingBitmapCallback != null) {
            pendingBitmapCallback.run();
        }
    }

    /**
     * Posts at most once per setPendingRunnable call, 300 ms later, and never during a
     * scroll-driven seek; onPlayerReady and onStateChanged try again later.
     */
    private void postPendingRunnable() {
        if (pendingDelayedRunnable != null && !isSeeking) {
            mainHandler.postDelayed(pendingDelayedRunnable, 300L);
            pendingDelayedRunnable = null;
        }
    }

    /**
     * Shows the edit guide only when exactly one item exists.
     */
    private void showGuideIfSingleClip() {
        if (mAudioManager.getItemCount() == 1) {
            view.showEditGuide();
        }
    }

    /**
     * Shows the guide when the saved bundle asks for it; otherwise an empty track hides the edit
     * panel.
     */
    private void initEditPanel(Bundle savedInstanceState) {
        if (shouldShowGuide(savedInstanceState)) {
            view.showEditGuide();
        } else if (mAudioManager.getItemCount() <= 0) {
            view.setEditPanelVisible(false);
        }
    }

    /**
     * Notifies the view only when the last item has gone.
     */
    private void showEmptyState() {
        if (mAudioManager.getItemCount() <= 0) {
            view.onAllItemsRemoved();
        }
    }

    /**
     * Falls back in three steps. The current position is used unless playing or negative; then the
     * seek position; then, if that is still negative, the view's seek state converted to timeline
     * time. The result can stay negative if all sources are unset.
     */
    private long getCurrentPositionUs() {
        long playPositionUs = player.getCurrentPosition();
        if (player.isPlaying() || playPositionUs < 0) {
            playPositionUs = player.getSeekPosition();
            if (playPositionUs < 0) {
                SeekState state = view.getSeekState();
                if (state != null) {
                    playPositionUs = toTimelineTime(state.index, state.offset);
                }
            }
        }
        return playPositionUs;
    }

    /**
     * 0 for no clip, 2 for a flipped clip and 1 otherwise; toggleFlip alternates between 1 and 2.
     */
    private int getFlipMode(MediaClip clip) {
        return clip == null ? 0 : (clip.getClip().isFlipped() ? 2 : 1);
    }

    /**
     * True when the two items touch end to start in either order; a null second item is never
     * adjacent.
     */
    private boolean isAdjacent(com.jalralin.graphics.entity.TimelineItem first, com.jalralin.graphics.entity.TimelineItem second) {
        return second != null && (first.getStartTime() == second.getEndTime() ||
                first.getEndTime() == second.getStartTime());
    }

    /**
     * True only for an image whose file path ends with a fixed suffix; the result is only written
     * to the crash log.
     */
    private boolean hasMatchingSuffix(VideoClip clip) {
        String path = clip.getMediaInfo().getFilePath();
        return clip.isImage() && path != null && path.endsWith(StringDecoder.decode("", ""));
    }

    /**
     * Turns on keyframe editing, then sets a keyframe when the current position is inside the item
     * or updates the existing one when it is not, and refreshes keyframe and flip buttons at that
     * position.
     */
    private void addKeyframeAtCurrent(MediaClip item) {
        long currentPos = player.getCurrentPosition();
        item.getController().setEditing(true);
        boolean inRange = isInRange(item.getStartTime(), item.getEndTime(), currentPos);
        KeyframeTrack<?> keyframeHandler = item.getController();
        if (inRange) {
            keyframeHandler.setKeyframe(currentPos);
        } else {
            keyframeHandler.updateKeyframe(currentPos);
        }
        refreshKeyframeState(currentPos);
        refreshFlipState(currentPos);
    }

    /**
     * A null clip is logged and ignored.
     */
    private void addNewClip(VideoClip item) {
        if (item == null) {
            AppLog.error(TAG, StringDecoder.decode("", "") + item);
            return;
        }
        CrashReporter.log(context, StringDecoder.decode("", ""), "" + hasMatchingSuffix(item));
        MediaClip clip = new MediaClip(context);

        // A clip without a start time is placed at the saved position, never below 0.
        if (item.getStartTime() < 0) {
            item.setStartTime(Math.max(0L, savedPosition));
        }

        // The item is sized from the visible rectangle and given the current item count, and the
        // next getTrackHeight is told not to shrink.
        clip.setupFromClip(item, AppState.visibleRect.width(), AppState.visibleRect.height(), mAudioManager.getItemCount());
        pendingHeightUpdate = true;

        mAudioManager.addItem(clip);
        mAudioManager.clearSelection();
        player.addEffect(clip);
        // Seeks to the new item's start after it is in the player so the preview shows it.
        seekToPosition(clip.getStartTime());

        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_ADD);

        // A clip with a non-zero blend mode arms pendingPipRefresh, so postOpenPendingPipEdit can
        // open the blend screen afterwards.
        if (clip.getClip().getBlendMode() != 0) {
            pendingPipRefresh = true;
        }

        // If the resolved position lies inside the new item, selection is posted; otherwise it
        // happens after scrollToItem finishes.
        long currentPos = getCurrentPositionUs();
        if (currentPos >= clip.getStartTime() && currentPos <= clip.getEndTime()) {
            mainHandler.post(() -> selectNewClip(clip));
        } else {
            scrollToItem(clip, new Consumer<SeekInfo>() {
                @Override
                public void accept(SeekInfo result) {
                    mAudioManager.selectItem(clip);
                    view.scrollToTime(result.totalPosition);
                }
            });
        }

        AppLog.error(TAG, StringDecoder.decode("", "") + clip.getMediaPath());
    }

    /**
     * Applies the track height first, then the container height derived from it.
     */
    private void updateTrackLayout() {
        int trackHeight = getTrackHeight();
        int containerHeight = getContainerHeight(trackHeight);
        view.setTrackHeight(trackHeight);
        view.setContainerHeight(containerHeight);
    }

    private void selectNewClip(MediaClip item) {
        mAudioManager.selectItem(item);
    }

    private void selectCopiedClip(MediaClip clip) {
        mAudioManager.selectItem(clip);
    }

    /**
     * Uses the playing state so no tip is shown during playback.
     */
    private boolean isTrackFullAtCurrent() {
        return isTrackFull(player.getCurrentPosition(), player.isPlaying());
    }

    private void openPendingPipEdit() {
        if (pendingPipRefresh) {
            openBlendFragment();
            pendingPipRefresh = false;
        }
    }

    /**
     * Reports full when fewer than one of the 4 slots is free at the time. The tip is shown only
     * when not playing; the result is true either way.
     */
    private boolean isTrackFull(long timestampUs, boolean playing) {
        if (hasFreeTrackAt(timestampUs)) {
            return false;
        }
        if (playing) {
            return true;
        }
        showTrackFullTip();
        return true;
    }

    /**
     * After the base class aligns the pair, keyframe and flip buttons are refreshed at the player
     * position and the preview is redrawn.
     */
    @Override
    protected void alignClipPair(GraphicItem oldItem, GraphicItem newItem, long positionUs) {
        super.alignClipPair(oldItem, newItem, positionUs);
        long currentPos = player.getCurrentPosition();
        refreshKeyframeState(currentPos);
        refreshFlipState(currentPos);
        player.refresh();
    }

    /**
     * The toast names the kind of drop: an adjacency message when the items touch, otherwise
     * mergeType 0 or 1 selects one message and any other value another. The selected item is then
     * invalidated and either has its speed curve cleared, when the drag changed its bounds, or is
     * pushed to the player.
     */
    public void onItemDragEnd(com.jalralin.graphics.entity.TimelineItem sourceClip, com.jalralin.graphics.entity.TimelineItem mergeClip, int mergeType, boolean showToast) {
        if (showToast) {
            String msg = "";
            if (isAdjacent(sourceClip, mergeClip)) {
                msg = context.getString(R.string.bb);
            } else {
                boolean inBehind = mergeType == 1 || mergeType == 0;
                msg = context.getString(inBehind ? R.string.bu : R.string.bv);
            }
            AppToast.showText(context, msg);
        }
        MediaClip merged = mAudioManager.getSelectedItem();
        if (merged != null) {
            merged.getClip().invalidate();
            if (resetCurveIfTrimmed(merged)) {
                showCurveResetTip();
            } else {
                player.updateClip(merged);
                player.requestPreview();
            }
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_ADJUST);
        }
        reloadMedia();
        refreshClipActions();
        view.refreshTimeline();
    }

    /**
     * Skips the split-button refresh while a scroll-driven seek runs or the player is playing.
     */
    @Override
    public void onPositionChanged(long positionUs) {
        super.onPositionChanged(positionUs);
        if (isSeeking || player.isPlaying()) {
            return;
        }
        refreshSplitButton(positionUs);
    }

    /**
     * Opens the duration screen for the selected item after scrolling to it; an invalid selection
     * does nothing.
     */
    public void openDurationFragment() {
        int selectedIndex = mAudioManager.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= mAudioManager.getItemCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        MediaClip currentClip = mAudioManager.getItemAt(selectedIndex);
        scrollToItem(currentClip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                view.showDurationFragment(buildClipArgs(selectedIndex), currentClip.getClip().isImage(), currentClip);
            }
        });
    }

    /**
     * Two checks must pass: the resolved position must be more than 0.1 s from both ends, and a
     * trial split at the player position must give a right part of at least 0.1 s. The real split
     * keeps the left part in currentItem and returns the right part.
     */
    public void splitClip() {
        MediaClip currentItem = mAudioManager.getSelectedItem();
        int selectedIndex = mAudioManager.getSelectedIndex();
        if (currentItem == null) {
            return;
        }
        long currentPos = player.getCurrentPosition();
        long mediaPos = getCurrentPositionUs();
        if (!canSplitClip(currentItem, mediaPos)) {
            return;
        }
        if (!canSplitAt(currentItem, currentPos)) {
            return;
        }
        MediaClip rightClip = moreOptionHelper.split(context, currentItem, currentPos);
        if (rightClip == null) {
            return;
        }
        // The left part has its speed curve reset, is stored back at its index and pushed to the
        // player. The right part has its speed points cleared and is inserted as a new item, then
        // both parts are aligned at the split position.
        pendingFollowUp = true;
        pendingSplitFlag = resetSpeedCurve(currentItem);
        mAudioManager.replaceAt(currentItem, selectedIndex);
        player.updateClip(currentItem);
        rightClip.getClip().clearSpeedPoints();
        addDerivedClip(rightClip);
        alignClipPair(currentItem, rightClip, currentPos);
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_SPLIT);
        showCurveResetTip();
    }

    /**
     * Adds the resolved position, read after the scroll, to the shared clip arguments before
     * opening the animation screen.
     */
    public void openAnimationFragment() {
        int selectedIndex = mAudioManager.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= mAudioManager.getItemCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        MediaClip selectedClip = mAudioManager.getItemAt(selectedIndex);
        scrollToItem(selectedClip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                Bundle args = buildClipArgs(selectedIndex);
                args.putLong(StringDecoder.decode("", ""), getCurrentPositionUs());
                view.showAnimationFragment(args);
            }
        });
    }

    /**
     * Turns off keyframe editing only when the selected item has keyframes, the seek position is
     * inside it and no keyframe sits there; otherwise nothing changes.
     */
    public void exitKeyframeEditing(int which) {
        GraphicItem item = mAudioManager.getSelectedItem();
        if (item == null || !shouldAddKeyframe(item)) {
            return;
        }
        item.getController().setEditing(false);
    }

    /**
     * Only MediaClip items can be locked; other items are logged and left unchanged.
     */
    public void toggleLock(GraphicItem item) {
        pausePlayback();
        if (item instanceof MediaClip) {
            item.setLocked(!item.isLocked());
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_LOCK);
            player.refresh();
        } else {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        reloadMedia();
    }

    /**
     * On an animated item at a time without a keyframe, a keyframe is created before the new alpha
     * is applied. Otherwise the alpha is applied first and the current keyframe updated with it.
     * Either way the buttons refresh and the change is recorded.
     */
    public void onAlphaChanged(float sizePercent) {
        GraphicItem item = mAudioManager.getSelectedItem();
        if (item == null) {
            return;
        }
        long currentPos = player.getSeekPosition();
        if (shouldAddKeyframe(item)) {
            item.getController().setEditing(true);
            KeyframeTrack<?> keyframeHandler = item.getController();
            keyframeHandler.setKeyframe(currentPos);
            setAlpha(sizePercent);
        } else {
            setAlpha(sizePercent);
            KeyframeTrack<?> keyframeHandler = item.getController();
            keyframeHandler.updateKeyframe(currentPos);
        }
        refreshKeyframeState(currentPos);
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_ALPHA);
        player.refresh();
    }

    public boolean hasSelectedClip() {
        return mAudioManager.getSelectedItem() != null;
    }

    /**
     * The player moves the clip only when its row or column differs from the target, but is always
     * updated and asked for a preview.
     */
    public void onItemMoved(com.jalralin.graphics.entity.TimelineItem item, int row, int column) {
        if (!(item instanceof MediaClip)) {
            return;
        }
        MediaClip clip = (MediaClip) item;
        if (clip.getRow() != row || clip.getColumn() != column) {
            player.moveClip(clip, row, column);
        }
        player.updateClip(clip);
        player.requestPreview();
        refreshKeyframeState(player.getCurrentPosition());
        refreshFlipState(player.getCurrentPosition());
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_MOVE);
    }

    /**
     * Refuses images and GIFs, muted clips or clips without audio, and clips at volume 0.01 or
     * lower, each with its own tip; otherwise pauses and separates audio after scrolling to the
     * item.
     */
    public void onSeparateAudioClicked() {
        MediaClip clip = mAudioManager.getSelectedItem();
        if (clip == null) {
            return;
        }
        VideoClip mediaClip = clip.getClip();
        if (mediaClip.isImage() || mediaClip.isGif()) {
            view.showTip(context.getString(R.string.vp));
            return;
        }
        if (mediaClip.isMuted() || !mediaClip.getMediaInfo().hasAudio()) {
            view.showTip(context.getString(R.string.mq));
            return;
        }
        if (mediaClip.getVolume() <= 0.01f) {
            AppToast.showTextSafe(context, context.getString(R.string.cd));
            return;
        }
        pausePlayback();
        scrollToItem(clip, result -> onSeparateAudioScrolled(result));
    }

    /**
     * A finished trim is reported to the view once before playback toggles, and the selection is
     * cleared in every case.
     */
    public void onPlayClicked() {
        if (pendingTrimNotify) {
            pendingTrimNotify = false;
            view.onTrimApplied();
        }
        togglePlayback();
        mAudioManager.clearSelection();
    }

    /**
     * Releases pending image loads, restores items through pipItemHelper and removes the three
     * listeners registered by the constructor.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseUnusedFrames();
        pipItemHelper.restoreItems();
        mAudioManager.clearSelection();
        mAudioManager.removeAction(timelineListener);
        sharedEditorManager.removeListener(clipChangeListener);
        player.removeStateListener(playerSeekListener);
    }

    /**
     * Ends any scroll-driven seek state, clears the selection and refreshes actions and timeline.
     */
    public void onClipDeselected(int targetIndex) {
        setSeeking(false);
        mAudioManager.clearSelection();
        refreshClipActions();
        view.refreshTimeline();
    }

    /**
     * Only MediaClip items map to an index; others are ignored.
     */
    public void onItemDeselected(GraphicItem item) {
        if (item instanceof MediaClip) {
            onClipDeselected(mAudioManager.indexOf((MediaClip) item));
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Stops the empty-state check during the child screen and records the item count for
     * onExitChildFragment.
     */
    public void onEnterChildFragment() {
        autoSeekEnabled = false;
        initialClipCount = mAudioManager.getItemCount();
    }

    /**
     * Posts the armed callback once and clears it, so the guide is not shown twice.
     */
    public void postPendingAdd() {
        Runnable callback = pendingAddCallback;
        if (callback != null) {
            mainHandler.post(callback);
            pendingAddCallback = null;
        }
    }

    /**
     * Applies the selected item's keyframe at its time and refreshes the buttons at the seek
     * position, then applies changes even with no selection.
     */
    public void onKeyframeEditFinished() {
        long seekPos = player.getSeekPosition();
        GraphicItem item = mAudioManager.getSelectedItem();
        if (item != null) {
            item.getController().applyKeyframeAt(item.getTime());
            refreshKeyframeState(seekPos);
            refreshFlipState(seekPos);
        }
        applyChanges();
    }

    /**
     * Actions are refreshed before the edit panel and track layout are set up; the picker opens
     * last, and only for an empty track with no bundle.
     */
    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        refreshClipActions();
        initEditPanel(savedInstanceState);
        updateTrackLayout();
        openSelectionIfEmpty(args);
    }

    /**
     * Opens the blend screen for the selected item after scrolling to it; an invalid selection
     * does nothing.
     */
    public void openBlendFragment() {
        int selectedIndex = mAudioManager.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= mAudioManager.getItemCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        MediaClip item = mAudioManager.getItemAt(selectedIndex);
        scrollToItem(item, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                view.showBlendFragment(buildClipArgs(selectedIndex), item);
            }
        });
    }

    /**
     * Passes the selected index through; openPipEditFragment ignores an index that yields no item.
     */
    public void openSelectedPipEdit() {
        int targetIndex = mAudioManager.getSelectedIndex();
        openPipEditFragment(targetIndex);
    }

    /**
     * Reads the keys written in onSaveInstanceState; a missing index or seek time becomes -1.
     */
    @Override
    public void onRestoreInstanceState(Bundle args) {
        super.onRestoreInstanceState(args);
        int targetIndex = args.getInt(StringDecoder.decode("", ""), -1);
        mAudioManager.setSelectedIndex(targetIndex);
        waitingForNewClip = args.getBoolean(StringDecoder.decode("", ""));
        pendingSeekTime = args.getLong(StringDecoder.decode("", ""), -1);
    }

    /**
     * Posts the check so the blend screen opens after the current work on the main handler.
     */
    public void postOpenPendingPipEdit() {
        mainHandler.post(() -> openPendingPipEdit());
    }

    /**
     * The animation state is updated from the selected item. The reset button is shown only when
     * the position is inside the item and it has keyframes, and is hidden when there is no
     * selection.
     */
    public void refreshKeyframeResetButton(long positionUs) {
        MediaClip item = mAudioManager.getSelectedItem();
        if (item != null) {
            view.updateAnimationState(item.getClipInfo());
        }
        boolean inRange = isItemAtTime(item, positionUs);
        if (item != null) {
            boolean showKeyframeBtn = inRange && item.getKeyframeCount() > 0;
            view.setKeyframeResetVisible(showKeyframeBtn);
        } else {
            view.hideKeyframeReset();
        }
    }

    /**
     * Saves the replace flag, the pending seek time and the selected index for
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(StringDecoder.decode("", ""), waitingForNewClip);
        outState.putLong(StringDecoder.decode("", ""), pendingSeekTime);
        outState.putInt(StringDecoder.decode("", ""), mAudioManager.getSelectedIndex());
    }

    /**
     * Playback is never resumed automatically for this presenter.
     */
    @Override
    public boolean shouldResumePlayback() {
        return false;
    }

    /**
     * Adds fixed 4 dp and 50 dp margins to the track height.
     */
    public int getContainerHeight(int trackHeight) {
        return trackHeight + AppUtils.dpToPx(context, 4.0f) +
                AppUtils.dpToPx(context, 50.0f);
    }

    /**
     * Selects the item in both managers and opens the overlay edit screen after scrolling to it;
     * an index with no item does nothing.
     */
    public void openPipEditFragment(int targetIndex) {
        MediaClip item = mAudioManager.getItemAt(targetIndex);
        if (item == null) {
            return;
        }
        pausePlayback();
        allowEdit = false;
        mAudioManager.selectItem(item);
        mAudioManager.selectItem(item);
        itemManager.selectItem(item);
        scrollToItem(item, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                view.showPipEditFragment(buildClipArgs(targetIndex), item);
            }
        });
    }

    /**
     * Only MediaClip items open the overlay edit screen.
     */
    public void onItemDoubleClicked(GraphicItem item) {
        if (!(item instanceof MediaClip)) {
            return;
        }
        openPipEditFragment(mAudioManager.indexOf((MediaClip) item));
    }

    /**
     * Applies the same media checks as onSeparateAudioClicked; allowEdit is cleared only after
     * they pass.
     */
    public void openVolumeEditor() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }
        MediaClip clip = mAudioManager.getSelectedItem();
        if (clip == null) {
            return;
        }
        VideoClip mediaClip = clip.getClip();
        if (mediaClip.isImage() || mediaClip.isGif()) {
            view.showTip(context.getString(R.string.vp));
            return;
        }
        if (mediaClip.isMuted() || !mediaClip.getMediaInfo().hasAudio()) {
            view.showTip(context.getString(R.string.mq));
            return;
        }
        if (mediaClip.getVolume() <= 0.01f) {
            AppToast.showTextSafe(context, context.getString(R.string.cd));
            return;
        }
        allowEdit = false;
        pausePlayback();
        scrollToItem(clip, result -> openVolumeFragment(index, result));
    }

    /**
     * Images and GIFs get a tip instead of the speed screen, and allowEdit is set back to true
     * since no screen opens.
     */
    public void openSpeedFragment() {
        int selectedIndex = mAudioManager.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= mAudioManager.getItemCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        MediaClip selectedItem = mAudioManager.getItemAt(selectedIndex);
        VideoClip mediaClip = selectedItem.getClip();
        if (mediaClip.isImage() || mediaClip.isGif()) {
            allowEdit = true;
            this.view.showTip(context.getString(R.string.vp));
        } else {
            scrollToItem(selectedItem, new Consumer<SeekInfo>() {
                @Override
                public void accept(SeekInfo result) {
                    view.showSpeedFragment(buildClipArgs(selectedIndex), selectedItem);
                }
            });
        }
    }

    /**
     * Each track takes 40 dp plus 8 dp overall, capped at 188 dp: 3 tracks give 128 dp and 5 give
     * 208, capped to 188. While pendingHeightUpdate is set, the height never drops below the last
     * result. Each result is cached for that check.
     */
    public int getTrackHeight() {
        int trackCount = getTrackCount();
        int maxHeight = AppUtils.dpToPx(context, 188.0f);
        int calculatedHeight = Math.min(AppUtils.dpToPx(context, 40.0f) * trackCount +
                AppUtils.dpToPx(context, 8.0f), maxHeight);
        if (pendingHeightUpdate) {
            pendingHeightUpdate = false;
            calculatedHeight = Math.max(calculatedHeight, cachedTrackHeight);
        }
        cachedTrackHeight = calculatedHeight;
        return calculatedHeight;
    }

    /**
     * Replace mode and its seek time are set only when the scroll ends, just before the picker
     * opens with the item's source duration and position added.
     */
    public void openReplaceSelection() {
        int targetIndex = mAudioManager.getSelectedIndex();
        if (targetIndex < 0 || targetIndex >= mAudioManager.getItemCount()) {
            return;
        }
        pausePlayback();
        MediaClip item = mAudioManager.getItemAt(targetIndex);
        scrollToItem(item, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                waitingForNewClip = true;
                pendingSeekTime = result.totalPosition;
                Bundle args = buildSelectionArgs();
                args.putLong(StringDecoder.decode("", ""), item.getClip().getSourceDuration());
                args.putBoolean(StringDecoder.decode("", ""), true);
                args.putBoolean(StringDecoder.decode("", ""), AppUtils.isSameProjectDir(context, item.getBaseClip()));
                args.putLong(StringDecoder.decode("", ""), result.totalPosition);
                view.showVideoSelection(args, null);
            }
        });
    }

    /**
     * Only MediaClip items leave keyframe editing and redraw the preview.
     */
    public void onKeyframeEditingEnd(GraphicItem item) {
        if (item instanceof MediaClip) {
            item.getController().setEditing(false);
            player.refresh();
        }
    }

    /**
     * A pending runnable is posted only when the player is ready and not playing.
     */
    @Override
    public void onPlayerReady() {
        super.onPlayerReady();
        if (!player.isPlaying()) {
            postPendingRunnable();
        }
    }

    /**
     * Opens the filter screen for the selected item after scrolling to it; an invalid selection
     * does nothing.
     */
    public void openFilterFragment() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        scrollToItem(mAudioManager.getItemAt(index), new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                view.showFilterFragment(buildClipArgs(index));
            }
        });
    }

    /**
     * Checks the slots at the item's start with playing false, so a full track always shows the
     * tip; a successful copy keeps the track height from shrinking.
     */
    public void copyClip() {
        MediaClip currentItem = mAudioManager.getSelectedItem();
        if (currentItem == null) {
            return;
        }
        if (isTrackFull(currentItem.getStartTime(), false)) {
            return;
        }
        MediaClip copied = moreOptionHelper.copy(context, currentItem);
        if (copied != null) {
            pendingHeightUpdate = true;
            addDerivedClip(copied);
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_COPY);
        }
    }

    /**
     * After the base replay the selection is cleared, and the play button is set when the player
     * is in state 3.
     */
    @Override
    public void replay() {
        super.replay();
        mAudioManager.clearSelection();
        if (player.getState() == 3) {
            view.updatePlayButton(R.drawable.zv);
        }
    }

    /**
     * Requests a capture cached under the clip's suffixed path and registers a frame callback.
     * Both the frame callback and the scroll end go through runPendingBitmapCallback, and the
     * screen opens once both the callback and a non-null bitmap are present.
     */
    public void openFrameFragment() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        MediaClip currentClip = mAudioManager.getItemAt(index);
        pendingBitmapCallback = () -> openFrameFragmentWithBitmap(index);
        player.requestCapture(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (bitmap != null) {
                    ImageCache.getInstance(context).put(currentClip.getSuffixedPath(), new BitmapDrawable(context.getResources(), bitmap));
                }
            }
        }, new HandlerBitmapConsumer.Builder().setClip(currentClip).setTimestamp(player.getCurrentPosition()));
        player.setFrameCallback(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                pendingBitmap = bitmap;
                runPendingBitmapCallback();
            }
        }, mainHandler);
        scrollToItem(currentClip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                runPendingBitmapCallback();
            }
        });
    }

    /**
     * The position is read before removal, so the seek after deletion returns to where the user
     * was; with allowEdit false or no item nothing is removed.
     */
    public void deleteSelectedClip() {
        logFragmentState();
        if (shouldSkipDelete()) {
            return;
        }
        int currentIndex = mAudioManager.getSelectedIndex();
        MediaClip item = mAudioManager.getItemAt(currentIndex);
        if (!allowEdit || item == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        long currentPos = getCurrentPositionUs();
        player.pause();
        player.removeClip(item);
        mAudioManager.removeItemAt(currentIndex);
        seekToPosition(currentPos);
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_DELETE);
    }

    /**
     * Computes a duplicate only to test whether it would fit; that copy is not added. All button
     * states are taken from the resolved position.
     */
    public void refreshClipActions() {
        MediaClip selectedItem = mAudioManager.getSelectedItem();
        long currentPos = getCurrentPositionUs();
        boolean canSplit = canSplitClip(selectedItem, currentPos);
        boolean canCopy = hasFreeTrackForClip(selectedItem);
        MediaClip duplicatedClip = moreOptionHelper.duplicate(context, selectedItem);
        boolean canDuplicate = duplicatedClip != null ? hasFreeTrackAfterStart(duplicatedClip) : false;
        refreshKeyframeState(currentPos);
        refreshFlipState(currentPos);
        refreshAudioState(selectedItem);
        view.updateActionButtons(selectedItem != null, canSplit, canCopy, canDuplicate);
    }

    /**
     * Removes from mAudioManager first, then from the player; refused with a log when editing is
     * blocked or the item is not a MediaClip.
     */
    public void deleteClip(GraphicItem item) {
        logFragmentState();
        if (shouldSkipDelete()) {
            return;
        }
        if (allowEdit && item instanceof MediaClip) {
            mAudioManager.removeItem((MediaClip) item);
            player.removeClip((MediaClip) item);
            player.requestPreview();
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_DELETE);
        } else {
            AppLog.error(TAG, StringDecoder.decode("", ""));
        }
    }

    /**
     * Converts a main clip index and an offset inside it into a timeline position before
     * refreshing buttons.
     */
    public void onMainClipSeek(int clipIndex, long handleTimeUs) {
        long seekPos = mClipManager.getStartOffset(clipIndex) + handleTimeUs;
        refreshSplitButton(seekPos);
        refreshKeyframeState(seekPos);
        refreshFlipState(seekPos);
    }

    /**
     * The history entry depends on whether the item has keyframes after the change.
     */
    public void onKeyframeButtonClicked(GraphicItem item) {
        if (item instanceof MediaClip) {
            addKeyframeAtCurrent((MediaClip) item);
            if (item.getKeyframeCount() > 0) {
                HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_KEYFRAME);
            } else {
                HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_ADJUST);
            }
            player.refresh();
            reloadMedia();
        }
    }

    /**
     * Drops a pending no-shrink request so the next getTrackHeight uses the plain computed height.
     */
    public void clearPendingHeightUpdate() {
        this.pendingHeightUpdate = false;
    }

    /**
     * Pauses and clears the selection, and makes the next getTrackHeight keep at least the current
     * height.
     */
    public void prepareHeightUpdate() {
        pausePlayback();
        this.pendingHeightUpdate = true;
        mAudioManager.clearSelection();
    }

    /**
     * Refuses the duplicate, with a tip, when no slot is free just after its start.
     */
    public void duplicateClip() {
        MediaClip currentItem = mAudioManager.getSelectedItem();
        if (currentItem == null) {
            return;
        }
        MediaClip duplicated = moreOptionHelper.duplicate(context, currentItem);
        if (duplicated != null) {
            if (isDuplicateBlocked(duplicated)) {
                return;
            }
            addDerivedClip(duplicated);
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_DUPLICATE);
        }
    }

    /**
     * Selects the item in both managers and opens the adjust screen after scrolling to it.
     */
    public void openAdjustFragment() {
        int index = mAudioManager.getSelectedIndex();
        MediaClip item = mAudioManager.getItemAt(index);
        if (item == null) {
            return;
        }
        pausePlayback();
        allowEdit = false;
        mAudioManager.selectItem(item);
        mAudioManager.selectItem(item);
        itemManager.selectItem(item);
        scrollToItem(item, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                view.showAdjustFragment(buildClipArgs(index), item);
            }
        });
    }

    /**
     * Captures the position before the scrub so refreshSplitState measures against the pre-drag
     * position.
     */
    @Override
    public void beginScrub() {
        super.beginScrub();
        lastPlayPosition = player.getCurrentPosition();
    }

    /**
     * Finalises a trim. The clip is rebuilt in the player, keyframes follow the start shift and
     * those outside the new range are removed, and the next play press reports the trim.
     */
    public void onTrimFinished(int index) {
        MediaClip item = mAudioManager.getItemAt(index);
        if (item == null) {
            return;
        }
        seekAdjustPending = false;
        pendingTrimNotify = true;
        item.getClip().invalidate();
        player.updateClip(item);
        player.requestPreview();
        long shiftUs = item.getStartTime() - clipRangeBounds.getLower();
        item.getController().shiftKeyframes(shiftUs);
        item.getController().removeOutOfRangeKeyframes();
        showCurveResetTip();
        refreshClipActions();
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_TRIM);
        reloadMedia();
    }

    /**
     * Captures the pre-trim bounds for onTrimFinished and lets the first seek of the trim clamp to
     * the item; any speed curve is cleared before the drag.
     */
    public void onTrimStarted(int index) {
        MediaClip item = mAudioManager.getItemAt(index);
        if (item == null) {
            return;
        }
        seekAdjustPending = true;
        clipRangeBounds = new Range<>(item.getStartTime(), item.getEndTime());
        resetSpeedCurve(item);
    }

    /**
     * After the base seek, the split, keyframe and flip buttons follow the new position.
     */
    @Override
    public void seekAndUpdate(long timestampUs) {
        super.seekAndUpdate(timestampUs);
        refreshSplitButton(timestampUs);
        refreshKeyframeState(timestampUs);
        refreshFlipState(timestampUs);
    }

    /**
     * Seeks, then refreshes the buttons at the same time.
     */
    public void onItemsSeek(List<com.jalralin.graphics.entity.TimelineItem> list, long timeUs) {
        seekToPosition(timeUs);
        refreshSplitButton(timeUs);
        refreshKeyframeState(timeUs);
        refreshFlipState(timeUs);
    }

    /**
     * Ends any scroll-driven seek state and selects the item in both managers before refreshing
     * actions.
     */
    public void selectClipAt(int index) {
        setSeeking(false);
        MediaClip item = mAudioManager.getItemAt(index);
        if (item != null) {
            mAudioManager.selectItem(item);
            mAudioManager.selectItem(item);
            itemManager.selectItem(item);
            refreshClipActions();
        }
    }

    /**
     * Any selection change pauses. A previous MediaClip is selected again in mAudioManager and
     * redrawn; a new selection with no previous one clears the selection.
     */
    public void onSelectionChanged(GraphicItem selected, GraphicItem previous) {
        if (selected != null || previous != null) {
            player.pause();
        }
        if (previous instanceof MediaClip) {
            mAudioManager.selectItem((MediaClip) previous);
            mAudioManager.selectItem((MediaClip) previous);
            player.refresh();
        } else if (selected != null && previous == null) {
            mAudioManager.clearSelection();
        }
    }

    /**
     * State 3 ends a scroll-driven seek. Any state other than 1 lets a pending runnable post, and
     * then, unless a seek is still running, refreshes keyframe and flip buttons.
     */
    @Override
    public void onStateChanged(int state, int currentRow, int currentCol, int presentRow) {
        super.onStateChanged(state, currentRow, currentCol, presentRow);
        if (state == 3 && isSeeking) {
            setSeeking(false);
        }
        if (state != 1) {
            postPendingRunnable();
        }
        if (!isSeeking && state != 1) {
            refreshKeyframeState(player.getSeekPosition());
            refreshFlipState(player.getSeekPosition());
        }
    }

    /**
     * For non-image items a 72 dp thumbnail is captured and cached under the alternate suffixed
     * path. Splitting is offered in the crop screen only for video items that start within the
     * main timeline.
     */
    public void openCropFragment() {
        int index = mAudioManager.getSelectedIndex();
        if (index < 0 || index >= mAudioManager.getItemCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        MediaClip item = mAudioManager.getItemAt(index);
        if (!item.getClip().isImage()) {
            player.requestCapture(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (bitmap != null) {
                        int size = AppUtils.dpToPx(context, 72.0f);
                        BitmapResizeTransform resizeTransform = new BitmapResizeTransform();
                        bitmap = resizeTransform.transform(bitmap, size, size);
                        BitmapDrawable drawable = null;
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(context.getResources(), bitmap);
                        }
                        ImageCache.getInstance(context).put(item.getAltSuffixedPath(), drawable);
                    }
                }
            }, new HandlerBitmapConsumer.Builder().setClip(item));
        }
        scrollToItem(item, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                Bundle args = buildClipArgs(index);
                boolean allowSplit = !item.getClip().isImage() && item.getStartTime() <= mClipManager.getTotalDuration();
                args.putBoolean(StringDecoder.decode("", ""), allowSplit);
                view.showCropFragment(args, item);
            }
        });
    }

    /**
     * Does not open the picker when all 4 slots are taken at the current position.
     */
    public void openVideoSelection() {
        player.pause();
        if (isTrackFullAtCurrent()) {
            return;
        }
        showOverlapTip();
        mAudioManager.clearSelection();
        view.showVideoSelection(buildSelectionArgs(), null);
    }

    /**
     * Adjusts the drag position, refreshes buttons against the prospective bounds, and seeks
     * without going past the total duration.
     */
    public void onTrimSeek(long targetUs, boolean shouldMove, boolean isDragging) {
        targetUs = adjustSeekPosition(targetUs, isDragging);
        refreshSplitState(targetUs, lastPlayPosition, isDragging);
        player.seekTo(-1, Math.min(targetUs, mClipManager.getTotalDuration()), shouldMove);
    }

    /**
     * Returns null when the current main clip index is out of range. Otherwise returns 0, the
     * start of the main clip under the item's start, the total duration, and the end, excluding
     * tail, of the main clip under its last microsecond. It also snapshots the item for
     * resetCurveIfTrimmed.
     */
    public long[] getTrimBounds(int index) {
        MediaClip item = mAudioManager.getItemAt(index);
        VideoClipItem startMedia = mClipManager.getClipAt(item.getStartTime());
        VideoClipItem endMedia = mClipManager.getLastClipAt(item.getEndTime() - 1);
        int mediaTrackIndex = getCurrentClipIndex();
        int startPosition = mClipManager.indexOf(startMedia);
        int endPosition = mClipManager.indexOf(endMedia);
        AppLog.error(TAG, StringDecoder.decode("", "") + mediaTrackIndex +
                StringDecoder.decode("", "") + startPosition +
                StringDecoder.decode("", "") + endPosition);
        if (mediaTrackIndex < 0 || mediaTrackIndex >= mClipManager.getClipCount()) {
            AppLog.error(TAG, StringDecoder.decode("", "") + mediaTrackIndex);
            return null;
        }
        lastClipSnapshot = new MediaClip(context, item);
        long totalDuration = mClipManager.getTotalDuration();
        long classStart = mClipManager.getStartOffset(startPosition);
        long classEnd = mClipManager.getEndTimeExcludingTail(endPosition);
        // With no main clip under the item's end, the end bound becomes the total duration when at
        // least one second remains after the item's start. Otherwise both the end and the total
        // become the item's end: total 10,000,000 with start 9,500,000 gives the item end.
        if (endPosition < 0) {
            if (totalDuration - item.getStartTime() >= TimeUnit.SECONDS.toMicros(1L)) {
                classEnd = totalDuration;
            } else {
                classEnd = item.getEndTime();
                totalDuration = item.getEndTime();
            }
        }
        return new long[]{0, classStart, totalDuration, classEnd};
    }

    public void setAllowEdit(boolean allowed) {
        allowEdit = allowed;
    }

    /**
     * Converts a percentage to a 0 to 1 factor: 50 becomes 0.5.
     */
    public void setAlpha(float sizePercent) {
        MediaClip clip = mAudioManager.getSelectedItem();
        if (clip == null) {
            return;
        }
        clip.setAlpha(sizePercent / 100.0f);
    }

    public void handleEvent(PipEvent event) {
        throw null;
    }

    /**
     * The position is read before the base class applies the history change, and the buttons are
     * refreshed at that earlier position.
     */
    @Override
    public void onHistoryChanged() {
        long currentPos = player.getCurrentPosition();
        super.onHistoryChanged();
        refreshKeyframeState(currentPos);
        refreshFlipState(currentPos);
        player.refresh();
    }

    /**
     * Returns 0 with no selection, otherwise the new mode, 1 or 2. A keyframe is set or updated at
     * the current position before the flip is applied.
     */
    public int toggleFlip() {
        pausePlayback();
        MediaClip item = mAudioManager.getSelectedItem();
        if (item == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return 0;
        }
        addKeyframeAtCurrent(item);
        int newFlip = getFlipMode(item);
        newFlip = newFlip == 1 ? 2 : 1;
        item.setHFlip(newFlip == 2);
        if (item.getKeyframeCount() > 0) {
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_KEYFRAME);
        } else {
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_ADJUST);
        }
        player.refresh();
        reloadMedia();
        return newFlip;
    }

    /**
     * True when the selected item has a non-default voice change; false with no selection.
     */
    public boolean isVoiceChangeOpen() {
        MediaClip clipToCheck = mAudioManager.getSelectedItem();
        if (clipToCheck != null) {
            return !clipToCheck.getClip().getVoiceChangeInfo().isDefault();
        }
        return false;
    }

    /**
     * Lets callers enter or leave replace mode directly; the next picked clip follows this flag.
     */
    public void setWaitingForNewClip(boolean waiting) {
        waitingForNewClip = waiting;
    }

    /**
     * Ignores cancelled results and those without a clip, a valid position or a target item.
     * Merged properties are saved to the cache, applied, and the clip is rebuilt in the player
     * before seeking to the result's track and time.
     */
    public void onPasteProperties(ClipResult result) {
        if (result.cancelled) {
            return;
        }
        if (result.clip == null) {
            return;
        }
        if (result.position == null || !result.position.isValid()) {
            return;
        }
        int track = result.position.getTrackIndex();
        int clipIndex = result.position.getClipIndex();
        long seekTime = result.position.getTimeUs();
        MediaClip clip = mAudioManager.getItemAt(clipIndex);
        if (clip == null) {
            return;
        }
        ClipProperties mergedProps = ClipPropertiesHelper.merge(clip.getClip(), result.clip.getMediaInfo());
        if (!mergedProps.isValid()) {
            return;
        }
        ClipPropertyCache.getInstance(context).save(mergedProps);
        clip.getClip().setEffectInfo(mergedProps);
        player.removeClip(clip);
        player.addEffect(clip);
        historyManager.recordAction(ResourceIds.PIP_PASTE_STYLE);
        player.seekTo(track, seekTime, true);
        AppToast.showTextRes(context, R.string.sz);
    }

    /**
     * True when the selected item's mask is not the no-filter state or it has effect info.
     */
    public boolean hasEffects() {
        MediaClip clip = mAudioManager.getSelectedItem();
        return clip != null && (!clip.getClip().getMaskInfo().isNoFilter() || clip.getClip().getEffectInfo() != null);
    }

    /**
     * Replaces any runnable not yet posted.
     */
    public void setPendingRunnable(Runnable runnable) {
        pendingDelayedRunnable = runnable;
    }

    public boolean isClipSelected() {
        return mAudioManager.getSelectedItem() != null;
    }

    /**
     * Re-enables the empty-state check, disables item selection in itemManager, clears the
     * selection and recomputes render sizes before redrawing.
     */
    public void onExitChildFragment() {
        autoSeekEnabled = true;
        // Shows the guide once the first clip has been added from a child screen
        if (initialClipCount == 0 && initialClipCount != mAudioManager.getItemCount()) {
            showGuideIfSingleClip();
        }
        if (mAudioManager.getItemCount() == 0) {
            showEmptyState();
        }
        if (!view.isEditingChild()) {
            view.restoreToolbar();
        }
        itemManager.setSecondaryItemsEnabled(false);
        itemManager.setPrimaryItemsEnabled(false);
        itemManager.setAllItemsSelectable(false);
        mAudioManager.clearSelection();
        updateClipRenderSizes();
        view.refreshTimeline();
        player.refresh();
    }

    /**
     * Shown when all 4 slots at a time are taken.
     */
    public void showTrackFullTip() {
        String msg = context.getString(R.string.or);
        view.showTip(msg);
    }

    /**
     * Always consumes the back press, showing the bottom bar and removing the overlay pipeline
     * screen.
     */
    @Override
    public boolean onBackPressed() {
        view.setBottomBarVisible(true);
        view.removeFragment(VideoPiplineFragment.class);
        return true;
    }

    /**
     * Shifts keyframes by how far the start moved since recordItemStart; if no start was recorded
     * the offset is measured from -1.
     */
    public void shiftKeyframesAfterMove() {
        GraphicItem item = itemManager.getSelectedItem();
        if (item != null) {
            item.getController().shiftKeyframes(item.getStartTime() - cachedStartTime);
            refreshKeyframeState(player.getSeekPosition());
            refreshFlipState(player.getSeekPosition());
        }
    }

    /**
     * Must be called before a move so shiftKeyframesAfterMove has the original start; it resets to
     * -1 when nothing is selected.
     */
    public void recordItemStart() {
        cachedStartTime = -1;
        com.jalralin.graphics.entity.TimelineItem clip = itemManager.getSelectedItem();
        if (clip != null) {
            cachedStartTime = clip.getStartTime();
        }
    }
}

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
import keyframe.KeyframeHandler;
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

import com.jalralin.graphicproc.graphicsitems.GalreRa;
import com.jalralin.graphicproc.graphicsitems.MediaGalreRa;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.instashot.common.PipTrackProvider;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.fragment.video.PipEditFragment;
import com.jalralin.instashot.fragment.video.VideoPiplineFragment;
import com.jalralin.instashot.videoengine.ClipProperties;
import com.jalralin.instashot.videoengine.ClipPropertiesHelper;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.track.utils.MoreOptionHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TimelineEditPresenter extends BaseClipPresenter<TimelineEditView> {
    private static final String TAG = StringDecoder.decode("", "");
    private final MoreOptionHelper moreOptionHelper;
    private final PipItemHelper operationHistory;
    private final ClipQueueManager sharedEditorManager;
    private boolean waitingForNewClip = false;
    private boolean allowEdit = true;
    private long pendingSeekTime = -1;
    private boolean autoSeekEnabled = true;
    private int initialClipCount = 0;
    private boolean pendingFollowUp = false;
    private boolean pendingTrimNotify = false;
    private int cachedTrackHeight;
    private boolean pendingHeightUpdate;
    private long cachedStartTime = -1;
    private Runnable pendingAddCallback;
    private Runnable pendingDelayedRunnable;

    private Range<Long> clipRangeBounds = new Range<>(0L, Long.MAX_VALUE);

    private Runnable pendingBitmapCallback;
    private Bitmap pendingBitmap;
    private boolean seekAdjustPending;
    private boolean pendingPipRefresh;
    private static final long EDGE_OFFSET_US = (long) (TimeUnit.SECONDS.toMicros(1L) * 0.01f);
    private PipItem lastClipSnapshot;
    private long lastPlayPosition;
    private boolean pendingSplitFlag;
    private final Consumer<VideoClip> clipChangeListener = new Consumer<VideoClip>() {
        @Override
        public void accept(VideoClip item) {
            if (waitingForNewClip) {
                insertNewClip(item);
            } else {
                addNewClip(item);
                setupSingleClipCallback();
            }
        }
    };
    private final NoopListener timelineListener = new NoopListener() {
        @Override
        public void onItemSelected(com.jalralin.graphics.entity.TimelineItem item) {
            super.onItemSelected(item);
            refreshClipActions();
            reloadMedia();
        }

        @Override
        public void onItemInserted(com.jalralin.graphics.entity.TimelineItem item) {
            super.onItemInserted(item);
            refreshClipActions();
            operationHistory.recordInserted(item);
        }

        @Override
        public void onItemEdited(com.jalralin.graphics.entity.TimelineItem item) {
            super.onItemEdited(item);
            refreshClipActions();
            reloadMedia();
            operationHistory.recordEdited(item);
            refreshEditorState();
        }

        @Override
        public void onItemDeleted(com.jalralin.graphics.entity.TimelineItem item) {
            super.onItemDeleted(item);
            if (autoSeekEnabled) {
                showEmptyState();
            }
            refreshClipActions();
            reloadMedia();
            operationHistory.recordDeleted(item);
            refreshEditorState();
        }

        @Override
        public void onItemMoved(com.jalralin.graphics.entity.TimelineItem clip, int fromIndex, int toIndex, int fromLayer, int toLayer) {
            super.onItemMoved(clip, fromIndex, toIndex, fromLayer, toLayer);
            reloadMedia();
        }
    };
    private final StateListener playerSeekListener = new StateListener() {
        @Override
        public void onPlayerState(int state) {
            view.updatePlayButton(state);
        }
    };

    public TimelineEditPresenter(TimelineEditView view) {
        super(view);
        PipTrackProvider imageTrackProvider = new PipTrackProvider(context);
        moreOptionHelper = new MoreOptionHelper(context);
        sharedEditorManager = ClipQueueManager.getInstance();
        sharedEditorManager.addListener(clipChangeListener);
        clipManager.setTrackProvider(imageTrackProvider);
        clipManager.addListener(timelineListener);
        operationHistory = new PipItemHelper(context);
        mPlayer.addStateListener(playerSeekListener);
    }

    private void updatePlayerFrame() {
        mPlayer.refresh();
    }

    private boolean isDuplicateBlocked(PipItem clip) {
        if (hasFreeTrackAfterStart(clip)) {
            return false;
        }
        showTrackFullTip();
        return true;
    }

    private boolean hasFreeTrackAt(long timestampUs) {
        if (timestampUs < 0) {
            return false;
        }
        return clipManager.getClipsAt(timestampUs).size() < 4;
    }

    private void showEditGuide() {
        view.showEditGuide();
    }

    private void showCurveResetTip() {
        if (!pendingSplitFlag) {
            return;
        }
        pendingSplitFlag = false;

        String msg = context.getString(R.string.t0);
        AppToast.show(context, msg);
    }

    private boolean hasFreeTrackForClip(PipItem clip) {
        if (clip == null) {
            return false;
        }
        return clipManager.getClipsAt(clip.getStartTime()).size() < 4;
    }

    private void openFrameFragmentWithBitmap(int clipIndex) {
        if (pendingBitmap != null && pendingBitmapCallback != null) {
            view.showFrameFragment(buildClipArgs(clipIndex), pendingBitmap);
            pendingBitmapCallback = null;
            pendingBitmap = null;
        }
    }

    private void showOverlapTip() {
        long position = mPlayer.getCurrentPosition();
        if (clipManager.getClipsAt(position).size() >= 2) {
            String msg = context.getString(R.string.ul);
            AppToast.show(context, msg);
        }
    }

    private boolean canAddKeyframe(GalreRa item, long timestampUs) {
        if (item == null) {
            return false;
        }
        KeyframeHandler keyframeHandler = item.getKeyframeHandler();
        return !keyframeHandler.hasKeyframeAt(timestampUs) && isInRange(item.getStartTime(), item.getEndTime(), timestampUs);
    }

    private void onSeparateAudioScrolled(SeekInfo result) {
        separateAudio();
    }

    private boolean canSplitAt(PipItem clip, long timestampUs) {
        PipItem copy = new PipItem(context, clip);
        PipItem splitClip = moreOptionHelper.split(context, copy, timestampUs);
        return splitClip != null && splitClip.getDuration() >= 100000L;
    }

    private void openVolumeFragment(int index, SeekInfo result) {
        Bundle args = buildClipArgs(index);
        view.showVolumeFragment(args);
    }

    private boolean hasFreeTrackAfterStart(PipItem clip) {
        if (clip == null) {
            return false;
        }
        long timestampUs = (TimeUnit.MILLISECONDS.toMicros(1) / 10);
        timestampUs = clip.getStartTime() + timestampUs;
        return clipManager.getClipsAt(timestampUs).size() < 4;
    }

    private boolean shouldShowGuide(Bundle args) {
        if (args != null && args.getBoolean(StringDecoder.decode("", ""), true)) {
            return true;
        }
        return false;
    }

    private Bundle buildClipArgs(int clipIndex) {
        return BundleBuilder.create().putInt(StringDecoder.decode("", ""), clipIndex)
                .putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), true)
                .putLong(StringDecoder.decode("", ""), mPlayer.getCurrentPosition()).build();
    }

    private boolean isInRange(long startUs, long endUs, long timestampUs) {
        return timestampUs >= startUs + 0L && timestampUs <= endUs;
    }

    private Bundle buildSelectionArgs() {
        long playPositionUs = getCurrentPositionUs();
        return BundleBuilder.create().putInt(StringDecoder.decode("", ""), getMainClipIndex())
                .putLong(StringDecoder.decode("", ""), playPositionUs)
                .putBoolean(StringDecoder.decode("", ""), true)
                .putBoolean(StringDecoder.decode("", ""), false)
                .putBoolean(StringDecoder.decode("", ""), true).build();
    }

    private boolean isItemAtTime(GalreRa item, long timestampUs) {
        if (item == null) {
            return false;
        }
        return isInRange(item.getStartTime(), item.getEndTime(), timestampUs);
    }

    private boolean shouldAddKeyframe(GalreRa item) {
        long currentPos = mPlayer.getSeekPosition();
        int keyframeCount = item.getKeyframeCount();
        return isInRange(item.getStartTime(), item.getEndTime(), currentPos) && keyframeCount > 0
                && !item.getKeyframeHandler().hasKeyframeAt(currentPos);
    }

    private boolean resetSpeedCurve(PipItem clip) {
        if (!clip.getMediaClipInfo().getCurveInfo().isChanged()) {
            return false;
        }
        pendingSplitFlag = true;
        clip.getMediaClipInfo().getCurveInfo().reset();
        mPlayer.pause();
        mPlayer.removeClip(clip);
        mPlayer.addClip(clip);
        refreshPreview();
        return true;
    }

    private boolean canSplitWithin(long startUs, long endUs, long seekUs) {
        long minGap = com.jalralin.track.TrackConfig.minItemDuration();
        return seekUs > startUs + minGap && seekUs < endUs - minGap;
    }

    private boolean resetCurveIfTrimmed(PipItem clip) {
        PipItem last = lastClipSnapshot;
        if (last == null) {
            return false;
        }
        if (last.getCutStart() == clip.getCutStart() && lastClipSnapshot.getCutEnd() == clip.getCutEnd() &&
                lastClipSnapshot.getDuration() == clip.getDuration()) {
            return false;
        }
        return resetSpeedCurve(clip);
    }

    private boolean canSplitClip(PipItem clip, long seekUs) {
        return clip != null && seekUs > clip.getStartTime() + 100000L && seekUs < clip.getEndTime() - 100000L;
    }

    private void scrollToItem(GalreRa item, Consumer<SeekInfo> callback) {
        SeekInfo result = getSeekInfoForItem(item);
        setSeeking(true);
        AppLog.log(TAG, StringDecoder.decode("", "") + result);
        mPlayer.seekTo(result.index, result.seekPosition, true);
        view.scrollToPosition(result.index, result.seekPosition, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSeeking(false);
                callback.accept(result);
            }
        });
    }

    private void togglePlayback() {
        int playerState = mPlayer.getState();
        long currentPos = mPlayer.getCurrentPosition();
        if (currentPos >= getDuration()) {
            replay();
        } else {
            if (playerState == 3) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
        }
    }

    private void addDerivedClip(PipItem clip) {
        long originalPlayPos = getCurrentPositionUs();
        clipManager.clearSelection();
        clipManager.addClip(clip);
        mPlayer.addClip(clip);
        refreshPreview();
        operationHistory.recordInserted(clip);
        if (originalPlayPos >= clip.getStartTime() && originalPlayPos <= clip.getEndTime()) {
            mainHandler.post(() -> selectCopiedClip(clip));
        } else {
            scrollToItem(clip, new Consumer<SeekInfo>() {
                @Override
                public void accept(SeekInfo result) {
                    clipManager.selectClip(clip);
                    view.scrollToTime(result.totalPosition);
                }
            });
        }
    }

    private void openSelectionIfEmpty(Bundle savedInstanceState) {
        if (savedInstanceState == null && clipManager.getClipCount() <= 0) {
            view.refreshTimeline();
            openVideoSelection();
        }
    }

    private void updateClipRenderSizes() {
        int clipCount = clipManager.getClipCount();
        float ratio = materialStore.getRatio();
        Rect canvasRect = viewSizer.getRenderRect(ratio);
        for (int i = 0; i < clipCount; i++) {
            PipItem clip = clipManager.getClip(i);
            if (clip == null) {
                continue;
            }
            clip.setRenderSize(canvasRect.width(), canvasRect.height());
        }
        updateRenderSize();
    }

    private void refreshEditorState() {
        if (!view.isEditingChild() && !pendingFollowUp) {
            view.refreshSelection();
        }
        pendingFollowUp = false;
    }

    private int getTrackCount() {
        Iterator<PipItem> iterator = clipManager.getClips().iterator();
        int maxTrack = 2;
        while (iterator.hasNext()) {
            GalreRa next = iterator.next();
            maxTrack = Math.max(maxTrack, next.getRow() + 1);
        }
        return maxTrack;
    }

    private SeekInfo getSeekInfoForItem(GalreRa item) {
        long min = item.getStartTime();
        long durationUs = materialStore.getTotalDuration();
        if (min > durationUs) {
            min = durationUs;
        } else {
            long srcPlayPos = getCurrentPositionUs();
            min = clampToItem(item, srcPlayPos);
            min = avoidItemEdges(item, min);
        }
        return getSeekInfo(Math.min(min, durationUs));
    }

    private void releaseUnusedFrames() {
        List<String> filePaths = new ArrayList<>();
        List<VideoClipItem> sourceClips = materialStore.getClipList();
        Iterator<PipItem> iterator = clipManager.getClips().iterator();
        while (iterator.hasNext()) {
            boolean exists = false;
            PipItem clip = iterator.next();
            Iterator<VideoClipItem> iterator1 = sourceClips.iterator();
            // Only paths that no main clip uses are released
            while (true) {
                if (iterator1.hasNext()) {
                    VideoClip source = iterator1.next();
                    if (!clip.getSourcePath().equals(source.getPath())) {
                        continue;
                    }
                    exists = true;
                }
                if (!exists) {
                    filePaths.add(clip.getSourcePath());
                }
                break;
            }
        }
        ImageLoader.getInstance().cancelByKeys(filePaths);
    }

    private void updateRenderSize() {
        float ratio = materialStore.getRatio();
        Rect canvasRect = viewSizer.getRenderRect(ratio);
        Rect maxCanvasRect = viewSizer.getRenderRect(1.0f);
        int maxShortSide = Math.min(maxCanvasRect.width(), maxCanvasRect.height());
        sizeWatcher.update(canvasRect, true);
        onRenderSizeChanged(maxShortSide, canvasRect.width(), canvasRect.height());
        mainHandler.post(() -> updatePlayerFrame());
    }

    private void insertNewClip(VideoClip videoItem) {
        waitingForNewClip = false;
        int targetIndex = clipManager.getSelectedIndex();
        if (targetIndex < 0 || targetIndex >= clipManager.getClipCount()) {
            return;
        }
        PipItem clip = clipManager.getClip(targetIndex);
        if (clip == null) {
            return;
        }
        VideoClip clone = new VideoClip();
        clone.copyFrom(videoItem, false);
        clone.setLayoutInfo(clip.getLayoutInfo());
        clone.setCropInfo(clip.getCropInfo());
        clone.setTransformInfo(clip.getTransformInfo());
        if (!clone.isImage() && clone.getDuration() < 100000L) {
            view.showClipTooShortTip();
            return;
        }
        PipItem newClip = clipManager.replaceClip(clone, targetIndex);
        if (newClip != null) {
            mPlayer.removeClip(newClip);
            mPlayer.addClip(newClip);
            newClip.getKeyframeHandler().refresh();
            long offset = Math.min(pendingSeekTime, newClip.getEndTime() - 1);
            SeekInfo result = getSeekInfo(offset);
            seekTo(offset);
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_REPLACE);
            CrashReporter.log(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            view.seekTimeline(result.index, result.seekPosition);
        }
    }

    private void refreshAudioState(PipItem clip) {
        if (clip == null) {
            return;
        }
        boolean hasSubClip = clipManager.isAudioSeparated(clip);
        view.updateAudioButton(hasSubClip);
    }

    private void refreshFlipState(long currentPosUs) {
        if (currentPosUs < 0) {
            currentPosUs = mPlayer.getSeekPosition();
        }
        PipItem currentItem = clipManager.getSelectedClip();
        boolean inRange = isItemAtTime(currentItem, currentPosUs);
        int flipMode = getFlipMode(currentItem);
        view.updateFlipButton(inRange, flipMode);
    }

    private void setupSingleClipCallback() {
        if (clipManager.getClipCount() == 1) {
            pendingAddCallback = () -> showEditGuide();
        }
    }

    private void refreshKeyframeState(long currentPosUs) {
        if (currentPosUs < 0) {
            currentPosUs = mPlayer.getSeekPosition();
        }
        PipItem currentItem = clipManager.getSelectedClip();
        boolean inRange = isItemAtTime(currentItem, currentPosUs);
        boolean canAdd = canAddKeyframe(currentItem, currentPosUs);
        refreshKeyframeResetButton(currentPosUs);
        view.updateKeyframeButton(inRange, canAdd);
    }

    private void refreshKeyframeStateInRange(long startUs, long endUs, long timestampUs) {
        if (timestampUs < 0) {
            timestampUs = mPlayer.getSeekPosition();
        }
        GalreRa item = itemManager.getSelectedItem();
        boolean inRange = isInRange(startUs, endUs, timestampUs);
        boolean canAdd = canAddKeyframe(item, timestampUs);
        refreshKeyframeResetButton(timestampUs);
        view.updateKeyframeButton(inRange, canAdd);
    }

    private void logFragmentState() {
        if (!view.isFragmentShowing(VideoPiplineFragment.class)) {
            AppLog.log(TAG, StringDecoder.decode("", ""));
        }
        if (view.isFragmentShowing(PipEditFragment.class)) {
            AppLog.log(TAG, StringDecoder.decode("", ""));
        }
    }

    private void refreshSplitState(long seekUs, long playPositionUs, boolean forward) {
        com.jalralin.graphics.entity.TimelineItem item = clipManager.getSelectedClip();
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

    private boolean shouldSkipDelete() {
        return !view.isFragmentShowing(VideoPiplineFragment.class) ||
                view.isFragmentShowing(PipEditFragment.class);
    }

    private void separateAudio() {
        PipItem currentItem = clipManager.getSelectedClip();
        if (currentItem == null) {
            return;
        }
        boolean success = clipManager.separateAudio(currentItem);
        String msg = context.getString(R.string.dz);
        if (!success) {
            String prefix = context.getString(R.string.bo);
            if (!AppUtils.isNoSpaceLanguage(context)) {
                prefix += " ";
            }
            msg = prefix + msg;
        }
        AppToast.show(context, msg);
        mPlayer.updateClip(currentItem);
        mPlayer.seekTo(-1, getCurrentPositionUs(), false);
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_SEPARATE_AUDIO);
        view.updateAudioButton(success);
        refreshClipActions();
    }

    private void refreshSplitButton(long timestampUs) {
        PipItem currentItem = clipManager.getSelectedClip();
        boolean canSplit = canSplitClip(currentItem, timestampUs);
        view.setSplitEnabled(canSplit);
    }

    private long clampToItem(GalreRa item, long timestampUs) {
        long startUs = item.getStartTime();
        long endUs = item.getEndTime();
        long adjusted = timestampUs <= startUs ? startUs + EDGE_OFFSET_US : timestampUs;
        return timestampUs >= endUs ? endUs - EDGE_OFFSET_US : adjusted;
    }

    private long adjustSeekPosition(long timestampUs, boolean forward) {
        long result = timestampUs + (forward ? -1 : 0);
        com.jalralin.graphics.entity.TimelineItem item = clipManager.getSelectedClip();
        if (item != null && seekAdjustPending) {
            if (mPlayer.getRenderPosition() <= item.getEndTime() &&
                    mPlayer.getRenderPosition() >= item.getStartTime()) {
                if (forward) {
                    result = Math.max(result, item.getStartTime());
                } else {
                    result = Math.min(result, item.getEndTime() - 1L);
                }
            }
            seekAdjustPending = false;
        }
        return Math.max(0L, Math.min(result, materialStore.getTotalDuration()));
    }

    private long avoidItemEdges(GalreRa item, long timestampUs) {
        long startUs = item.getStartTime();
        long endUs = item.getEndTime();
        return Math.max(0L,
                timestampUs <= endUs + EDGE_OFFSET_US && timestampUs >= endUs ? endUs
                        - EDGE_OFFSET_US : timestampUs >= startUs - EDGE_OFFSET_US
                        && timestampUs <= startUs ? startUs + EDGE_OFFSET_US : timestampUs);
    }

    private void runPendingBitmapCallback() {
        if (pendingBitmapCallback != null) {
            pendingBitmapCallback.run();
        }
    }

    private void postPendingRunnable() {
        if (pendingDelayedRunnable != null && !isLoading) {
            mainHandler.postDelayed(pendingDelayedRunnable, 300L);
            pendingDelayedRunnable = null;
        }
    }

    private void showGuideIfSingleClip() {
        if (clipManager.getClipCount() == 1) {
            view.showEditGuide();
        }
    }

    private void initEditPanel(Bundle savedInstanceState) {
        if (shouldShowGuide(savedInstanceState)) {
            view.showEditGuide();
        } else if (clipManager.getClipCount() <= 0) {
            view.setEditPanelVisible(false);
        }
    }

    private void showEmptyState() {
        if (clipManager.getClipCount() <= 0) {
            view.onAllItemsRemoved();
        }
    }

    private long getCurrentPositionUs() {
        long playPositionUs = mPlayer.getCurrentPosition();
        if (mPlayer.isPlaying() || playPositionUs < 0) {
            playPositionUs = mPlayer.getSeekPosition();
            if (playPositionUs < 0) {
                SeekState state = view.getSeekState();
                if (state != null) {
                    playPositionUs = toTimelineTime(state.index, state.offset);
                }
            }
        }
        return playPositionUs;
    }

    private int getFlipMode(PipItem clip) {
        return clip == null ? 0 : clip.getMediaClipInfo().getFlipMode();
    }

    private boolean isAdjacent(com.jalralin.graphics.entity.TimelineItem first, com.jalralin.graphics.entity.TimelineItem second) {
        return second != null && (first.getStartTime() == second.getEndTime() ||
                first.getEndTime() == second.getStartTime());
    }

    private boolean hasMatchingSuffix(VideoClip clip) {
        String path = clip.getMediaInfo().getFilePath();
        return clip.isImage() && path != null && path.endsWith(StringDecoder.decode("", ""));
    }

    private void addKeyframeAtCurrent(PipItem item) {
        long currentPos = mPlayer.getCurrentPosition();
        item.setKeyframeEditing(true);
        boolean inRange = isInRange(item.getStartTime(), item.getEndTime(), currentPos);
        KeyframeHandler keyframeHandler = item.getKeyframeHandler();
        if (inRange) {
            keyframeHandler.addKeyframe(currentPos);
        } else {
            keyframeHandler.updateKeyframe(currentPos);
        }
        refreshKeyframeState(currentPos);
        refreshFlipState(currentPos);
    }

    private void addNewClip(VideoClip item) {
        if (item == null) {
            AppLog.log(TAG, StringDecoder.decode("", "") + item);
            return;
        }
        CrashReporter.log(context, StringDecoder.decode("", ""), "" + hasMatchingSuffix(item));
        PipItem clip = new PipItem(context);

        if (item.getStartTime() < 0) {
            item.setStartTime(Math.max(0L, lastSeekPositionUs));
        }

        clip.init(item, AppState.visibleRect.width(), AppState.visibleRect.height(), viewSizer.getRenderSize());
        pendingHeightUpdate = true;

        clipManager.addClip(clip);
        clipManager.clearSelection();
        mPlayer.addClip(clip);
        seekTo(clip.getStartTime());

        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_ADD);

        if (clip.getPendingEditType() != 0) {
            pendingPipRefresh = true;
        }

        long currentPos = getCurrentPositionUs();
        if (currentPos >= clip.getStartTime() && currentPos <= clip.getEndTime()) {
            mainHandler.post(() -> selectNewClip(clip));
        } else {
            scrollToItem(clip, new Consumer<SeekInfo>() {
                @Override
                public void accept(SeekInfo result) {
                    clipManager.selectClip(clip);
                    view.scrollToTime(result.totalPosition);
                }
            });
        }

        AppLog.log(TAG, StringDecoder.decode("", "") + clip.getSourcePath());
    }

    private void updateTrackLayout() {
        int trackHeight = getTrackHeight();
        int containerHeight = getContainerHeight(trackHeight);
        view.setTrackHeight(trackHeight);
        view.setContainerHeight(containerHeight);
    }

    private void selectNewClip(PipItem item) {
        clipManager.selectClip(item);
    }

    private void selectCopiedClip(PipItem clip) {
        clipManager.selectClip(clip);
    }

    private boolean isTrackFullAtCurrent() {
        return isTrackFull(mPlayer.getCurrentPosition(), mPlayer.isPlaying());
    }

    private void openPendingPipEdit() {
        if (pendingPipRefresh) {
            openBlendFragment();
            pendingPipRefresh = false;
        }
    }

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

    @Override
    protected void onClipSplit(GalreRa oldItem, GalreRa newItem, long positionUs) {
        super.onClipSplit(oldItem, newItem, positionUs);
        long currentPos = mPlayer.getCurrentPosition();
        refreshKeyframeState(currentPos);
        refreshFlipState(currentPos);
        mPlayer.refresh();
    }

    public void onItemDragEnd(com.jalralin.graphics.entity.TimelineItem sourceClip, com.jalralin.graphics.entity.TimelineItem mergeClip, int mergeType, boolean showToast) {
        if (showToast) {
            String msg = "";
            if (isAdjacent(sourceClip, mergeClip)) {
                msg = context.getString(R.string.bb);
            } else {
                boolean inBehind = mergeType == 1 || mergeType == 0;
                msg = context.getString(inBehind ? R.string.bu : R.string.bv);
            }
            AppToast.show(context, msg);
        }
        PipItem merged = clipManager.getSelectedClip();
        if (merged != null) {
            merged.getMediaClipInfo().syncDuration();
            if (resetCurveIfTrimmed(merged)) {
                showCurveResetTip();
            } else {
                mPlayer.updateClip(merged);
                refreshPreview();
            }
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_ADJUST);
        }
        reloadMedia();
        refreshClipActions();
        view.refreshTimeline();
    }

    @Override
    public void onPositionUpdate(long positionUs) {
        super.onPositionUpdate(positionUs);
        if (isLoading || mPlayer.isPlaying()) {
            return;
        }
        refreshSplitButton(positionUs);
    }

    public void openDurationFragment() {
        int selectedIndex = clipManager.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= clipManager.getClipCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        PipItem currentClip = clipManager.getClip(selectedIndex);
        scrollToItem(currentClip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                view.showDurationFragment(buildClipArgs(selectedIndex), currentClip.getMediaClipInfo().isImage(), currentClip);
            }
        });
    }

    public void splitClip() {
        PipItem currentItem = clipManager.getSelectedClip();
        int selectedIndex = clipManager.getSelectedIndex();
        if (currentItem == null) {
            return;
        }
        long currentPos = mPlayer.getCurrentPosition();
        long mediaPos = getCurrentPositionUs();
        if (!canSplitClip(currentItem, mediaPos)) {
            return;
        }
        if (!canSplitAt(currentItem, currentPos)) {
            return;
        }
        PipItem rightClip = moreOptionHelper.split(context, currentItem, currentPos);
        if (rightClip == null) {
            return;
        }
        pendingFollowUp = true;
        pendingSplitFlag = resetSpeedCurve(currentItem);
        clipManager.updateClipAt(currentItem, selectedIndex);
        mPlayer.updateClip(currentItem);
        rightClip.getMediaClipInfo().getCurveInfo().reset();
        addDerivedClip(rightClip);
        onClipSplit(currentItem, rightClip, currentPos);
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_SPLIT);
        showCurveResetTip();
    }

    public void openAnimationFragment() {
        int selectedIndex = clipManager.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= clipManager.getClipCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        PipItem selectedClip = clipManager.getClip(selectedIndex);
        scrollToItem(selectedClip, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                Bundle args = buildClipArgs(selectedIndex);
                args.putLong(StringDecoder.decode("", ""), getCurrentPositionUs());
                view.showAnimationFragment(args);
            }
        });
    }

    public void exitKeyframeEditing(int which) {
        GalreRa item = clipManager.getSelectedClip();
        if (item == null || !shouldAddKeyframe(item)) {
            return;
        }
        item.setKeyframeEditing(false);
    }

    public void toggleLock(GalreRa item) {
        pausePlayback();
        if (item instanceof PipItem) {
            item.setLocked(!item.isLocked());
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_LOCK);
            mPlayer.refresh();
        } else {
            AppLog.log(TAG, StringDecoder.decode("", ""));
            return;
        }
        reloadMedia();
    }

    public void onAlphaChanged(float sizePercent) {
        GalreRa item = clipManager.getSelectedClip();
        if (item == null) {
            return;
        }
        long currentPos = mPlayer.getSeekPosition();
        if (shouldAddKeyframe(item)) {
            item.setKeyframeEditing(true);
            KeyframeHandler keyframeHandler = item.getKeyframeHandler();
            keyframeHandler.addKeyframe(currentPos);
            setAlpha(sizePercent);
        } else {
            KeyframeHandler keyframeHandler = item.getKeyframeHandler();
            keyframeHandler.updateKeyframe(currentPos);
        }
        refreshKeyframeState(currentPos);
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_ALPHA);
        mPlayer.refresh();
    }

    public boolean hasSelectedClip() {
        return clipManager.getSelectedClip() != null;
    }

    public void onItemMoved(com.jalralin.graphics.entity.TimelineItem item, int row, int column) {
        if (!(item instanceof PipItem)) {
            return;
        }
        PipItem clip = (PipItem) item;
        if (clip.getRow() != row || clip.getColumn() != column) {
            mPlayer.moveClip(clip, row, column);
        }
        mPlayer.updateClip(clip);
        refreshPreview();
        refreshKeyframeState(mPlayer.getCurrentPosition());
        refreshFlipState(mPlayer.getCurrentPosition());
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_MOVE);
    }

    public void onSeparateAudioClicked() {
        PipItem clip = clipManager.getSelectedClip();
        if (clip == null) {
            return;
        }
        VideoClip mediaClip = clip.getMediaClipInfo();
        if (mediaClip.isImage() || mediaClip.isGif()) {
            view.showTip(context.getString(R.string.vp));
            return;
        }
        if (mediaClip.isMuted() || !mediaClip.getMediaInfo().hasAudio()) {
            view.showTip(context.getString(R.string.mq));
            return;
        }
        if (mediaClip.getVolume() <= 0.01f) {
            AppToast.showWarning(context, context.getString(R.string.cd));
            return;
        }
        pausePlayback();
        scrollToItem(clip, result -> onSeparateAudioScrolled(result));
    }

    public void onPlayClicked() {
        if (pendingTrimNotify) {
            pendingTrimNotify = false;
            view.onTrimApplied();
        }
        togglePlayback();
        clipManager.clearSelection();
    }

    @Override
    public void release() {
        super.release();
        releaseUnusedFrames();
        operationHistory.release();
        clipManager.clearSelection();
        clipManager.removeListener(timelineListener);
        sharedEditorManager.removeListener(clipChangeListener);
        mPlayer.removeStateListener(playerSeekListener);
    }

    public void onClipDeselected(int targetIndex) {
        setSeeking(false);
        clipManager.clearSelection();
        refreshClipActions();
        view.refreshTimeline();
    }

    public void onItemDeselected(GalreRa item) {
        if (item instanceof PipItem) {
            onClipDeselected(clipManager.indexOf((PipItem) item));
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    public void onEnterChildFragment() {
        autoSeekEnabled = false;
        initialClipCount = clipManager.getClipCount();
    }

    public void postPendingAdd() {
        Runnable callback = pendingAddCallback;
        if (callback != null) {
            mainHandler.post(callback);
            pendingAddCallback = null;
        }
    }

    public void onKeyframeEditFinished() {
        long seekPos = mPlayer.getSeekPosition();
        GalreRa item = clipManager.getSelectedClip();
        if (item != null) {
            item.getKeyframeHandler().refresh();
            refreshKeyframeState(seekPos);
            refreshFlipState(seekPos);
        }
        applyChanges();
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.onCreate(intent, savedInstanceState, args);
        refreshClipActions();
        initEditPanel(savedInstanceState);
        updateTrackLayout();
        openSelectionIfEmpty(args);
    }

    public void openBlendFragment() {
        int selectedIndex = clipManager.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= clipManager.getClipCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        GalreRa item = clipManager.getClip(selectedIndex);
        scrollToItem(item, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                view.showBlendFragment(buildClipArgs(selectedIndex), item);
            }
        });
    }

    public void openSelectedPipEdit() {
        int targetIndex = clipManager.getSelectedIndex();
        openPipEditFragment(targetIndex);
    }

    @Override
    public void onRestoreInstanceState(Bundle args) {
        super.onRestoreInstanceState(args);
        int targetIndex = args.getInt(StringDecoder.decode("", ""), -1);
        clipManager.setSelectedIndex(targetIndex);
        waitingForNewClip = args.getBoolean(StringDecoder.decode("", ""));
        pendingSeekTime = args.getLong(StringDecoder.decode("", ""), -1);
    }

    public void postOpenPendingPipEdit() {
        mainHandler.post(() -> openPendingPipEdit());
    }

    public void refreshKeyframeResetButton(long positionUs) {
        PipItem item = clipManager.getSelectedClip();
        if (item != null) {
            view.updateAnimationState(item.getAnimationProperty());
        }
        boolean inRange = isItemAtTime(item, positionUs);
        if (item != null) {
            boolean showKeyframeBtn = inRange && item.getKeyframeCount() > 0;
            view.setKeyframeResetVisible(showKeyframeBtn);
        } else {
            view.hideKeyframeReset();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(StringDecoder.decode("", ""), waitingForNewClip);
        outState.putLong(StringDecoder.decode("", ""), pendingSeekTime);
        outState.putInt(StringDecoder.decode("", ""), clipManager.getSelectedIndex());
    }

    @Override
    public boolean shouldResumePlayback() {
        return false;
    }

    public int getContainerHeight(int trackHeight) {
        return trackHeight + AppUtils.dpToPx(context, 4.0f) +
                AppUtils.dpToPx(context, 50.0f);
    }

    public void openPipEditFragment(int targetIndex) {
        PipItem item = clipManager.getClip(targetIndex);
        if (item == null) {
            return;
        }
        pausePlayback();
        allowEdit = false;
        clipManager.setCurrentClip(item);
        clipManager.selectClip(item);
        itemManager.setSelectedItem(item);
        scrollToItem(item, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                view.showPipEditFragment(buildClipArgs(targetIndex), item);
            }
        });
    }

    public void onItemDoubleClicked(GalreRa item) {
        if (!(item instanceof PipItem)) {
            return;
        }
        openPipEditFragment(clipManager.indexOf((PipItem) item));
    }

    public void openVolumeEditor() {
        int index = clipManager.getSelectedIndex();
        if (index < 0 || index >= clipManager.getClipCount()) {
            return;
        }
        PipItem clip = clipManager.getSelectedClip();
        if (clip == null) {
            return;
        }
        VideoClip mediaClip = clip.getMediaClipInfo();
        if (mediaClip.isImage() || mediaClip.isGif()) {
            view.showTip(context.getString(R.string.vp));
            return;
        }
        if (mediaClip.isMuted() || !mediaClip.getMediaInfo().hasAudio()) {
            view.showTip(context.getString(R.string.mq));
            return;
        }
        if (mediaClip.getVolume() <= 0.01f) {
            AppToast.showWarning(context, context.getString(R.string.cd));
            return;
        }
        allowEdit = false;
        pausePlayback();
        scrollToItem(clip, result -> openVolumeFragment(index, result));
    }

    public void openSpeedFragment() {
        int selectedIndex = clipManager.getSelectedIndex();
        if (selectedIndex < 0 || selectedIndex >= clipManager.getClipCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        PipItem selectedItem = clipManager.getClip(selectedIndex);
        VideoClip mediaClip = selectedItem.getMediaClipInfo();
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

    public void openReplaceSelection() {
        int targetIndex = clipManager.getSelectedIndex();
        if (targetIndex < 0 || targetIndex >= clipManager.getClipCount()) {
            return;
        }
        pausePlayback();
        PipItem item = clipManager.getClip(targetIndex);
        scrollToItem(item, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                waitingForNewClip = true;
                pendingSeekTime = result.totalPosition;
                Bundle args = buildSelectionArgs();
                args.putLong(StringDecoder.decode("", ""), item.getMediaClipInfo().getOriginalDuration());
                args.putBoolean(StringDecoder.decode("", ""), true);
                args.putBoolean(StringDecoder.decode("", ""), AppUtils.isClipValid(context, item.getMediaClipInfo()));
                args.putLong(StringDecoder.decode("", ""), result.totalPosition);
                view.showVideoSelection(args, null);
            }
        });
    }

    public void onKeyframeEditingEnd(GalreRa item) {
        if (item instanceof PipItem) {
            item.setKeyframeEditing(false);
            mPlayer.refresh();
        }
    }

    @Override
    public void onPlayerReady() {
        super.onPlayerReady();
        if (!mPlayer.isPlaying()) {
            postPendingRunnable();
        }
    }

    public void openFilterFragment() {
        int index = clipManager.getSelectedIndex();
        if (index < 0 || index >= clipManager.getClipCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        scrollToItem(clipManager.getClip(index), new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                view.showFilterFragment(buildClipArgs(index));
            }
        });
    }

    public void copyClip() {
        PipItem currentItem = clipManager.getSelectedClip();
        if (currentItem == null) {
            return;
        }
        if (isTrackFull(currentItem.getStartTime(), false)) {
            return;
        }
        PipItem copied = moreOptionHelper.copy(context, currentItem);
        if (copied != null) {
            pendingHeightUpdate = true;
            addDerivedClip(copied);
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_COPY);
        }
    }

    @Override
    public void replay() {
        super.replay();
        clipManager.clearSelection();
        if (mPlayer.getState() == 3) {
            view.updatePlayButton(R.drawable.zv);
        }
    }

    public void openFrameFragment() {
        int index = clipManager.getSelectedIndex();
        if (index < 0 || index >= clipManager.getClipCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        PipItem currentClip = clipManager.getClip(index);
        pendingBitmapCallback = () -> openFrameFragmentWithBitmap(index);
        mPlayer.captureFrame(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (bitmap != null) {
                    ImageCache.getInstance(context).put(currentClip.getFrameKey(), new BitmapDrawable(context.getResources(), bitmap));
                }
            }
        }, new HandlerBitmapConsumer.Builder().setClip(currentClip).setTimestamp(currentClip.getMediaClipInfo().getCurrentFrameTime()));
        mPlayer.setFrameCallback(new Consumer<Bitmap>() {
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

    public void deleteSelectedClip() {
        logFragmentState();
        if (shouldSkipDelete()) {
            return;
        }
        int currentIndex = clipManager.getSelectedIndex();
        PipItem item = clipManager.getClip(currentIndex);
        if (!allowEdit || item == null) {
            AppLog.log(TAG, StringDecoder.decode("", ""));
            return;
        }
        long currentPos = getCurrentPositionUs();
        mPlayer.pause();
        mPlayer.removeClip(item);
        clipManager.removeClipAt(currentIndex);
        seekTo(currentPos);
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_DELETE);
    }

    public void refreshClipActions() {
        PipItem selectedItem = clipManager.getSelectedClip();
        long currentPos = getCurrentPositionUs();
        boolean canSplit = canSplitClip(selectedItem, currentPos);
        boolean canCopy = hasFreeTrackForClip(selectedItem);
        PipItem duplicatedClip = moreOptionHelper.duplicate(context, selectedItem);
        boolean canDuplicate = duplicatedClip != null ? hasFreeTrackAfterStart(duplicatedClip) : false;
        refreshKeyframeState(currentPos);
        refreshFlipState(currentPos);
        refreshAudioState(selectedItem);
        view.updateActionButtons(selectedItem != null, canSplit, canCopy, canDuplicate);
    }

    public void deleteClip(GalreRa item) {
        logFragmentState();
        if (shouldSkipDelete()) {
            return;
        }
        if (allowEdit && item instanceof PipItem) {
            clipManager.removeClip((PipItem) item);
            mPlayer.removeClip((PipItem) item);
            refreshPreview();
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_DELETE);
        } else {
            AppLog.log(TAG, StringDecoder.decode("", ""));
        }
    }

    public void onMainClipSeek(int clipIndex, long handleTimeUs) {
        long seekPos = materialStore.getPositionOf(clipIndex) + handleTimeUs;
        refreshSplitButton(seekPos);
        refreshKeyframeState(seekPos);
        refreshFlipState(seekPos);
    }

    public void onKeyframeButtonClicked(GalreRa item) {
        if (item instanceof PipItem) {
            addKeyframeAtCurrent((PipItem) item);
            if (item.getKeyframeCount() > 0) {
                HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_KEYFRAME);
            } else {
                HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_ADJUST);
            }
            mPlayer.refresh();
            reloadMedia();
        }
    }

    public void clearPendingHeightUpdate() {
        this.pendingHeightUpdate = false;
    }

    public void prepareHeightUpdate() {
        pausePlayback();
        this.pendingHeightUpdate = true;
        clipManager.clearSelection();
    }

    public void duplicateClip() {
        PipItem currentItem = clipManager.getSelectedClip();
        if (currentItem == null) {
            return;
        }
        PipItem duplicated = moreOptionHelper.duplicate(context, currentItem);
        if (duplicated != null) {
            if (isDuplicateBlocked(duplicated)) {
                return;
            }
            addDerivedClip(duplicated);
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_DUPLICATE);
        }
    }

    public void openAdjustFragment() {
        int index = clipManager.getSelectedIndex();
        PipItem item = clipManager.getClip(index);
        if (item == null) {
            return;
        }
        pausePlayback();
        allowEdit = false;
        clipManager.setCurrentClip(item);
        clipManager.selectClip(item);
        itemManager.setSelectedItem(item);
        scrollToItem(item, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                view.showAdjustFragment(buildClipArgs(index), item);
            }
        });
    }

    @Override
    public void onSeekStart() {
        super.onSeekStart();
        lastPlayPosition = mPlayer.getCurrentPosition();
    }

    public void onTrimFinished(int index) {
        PipItem item = clipManager.getClip(index);
        if (item == null) {
            return;
        }
        seekAdjustPending = false;
        pendingTrimNotify = true;
        item.getMediaClipInfo().syncDuration();
        mPlayer.updateClip(item);
        refreshPreview();
        long shiftUs = item.getStartTime() - clipRangeBounds.getLower();
        item.getKeyframeHandler().shiftKeyframes(shiftUs);
        item.getKeyframeHandler().refresh();
        showCurveResetTip();
        refreshClipActions();
        HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_TRIM);
        reloadMedia();
    }

    public void onTrimStarted(int index) {
        PipItem item = clipManager.getClip(index);
        if (item == null) {
            return;
        }
        seekAdjustPending = true;
        clipRangeBounds = new Range<>(item.getStartTime(), item.getEndTime());
        resetSpeedCurve(item);
    }

    @Override
    public void onSeekUpdate(long timestampUs) {
        super.onSeekUpdate(timestampUs);
        refreshSplitButton(timestampUs);
        refreshKeyframeState(timestampUs);
        refreshFlipState(timestampUs);
    }

    public void onItemsSeek(List<com.jalralin.graphics.entity.TimelineItem> list, long timeUs) {
        seekToPosition(timeUs);
        refreshSplitButton(timeUs);
        refreshKeyframeState(timeUs);
        refreshFlipState(timeUs);
    }

    public void selectClipAt(int index) {
        setSeeking(false);
        PipItem item = clipManager.getClip(index);
        if (item != null) {
            clipManager.setCurrentClip(item);
            clipManager.selectClip(item);
            itemManager.setSelectedItem(item);
            refreshClipActions();
        }
    }

    public void onSelectionChanged(GalreRa selected, GalreRa previous) {
        if (selected != null || previous != null) {
            mPlayer.pause();
        }
        if (previous instanceof PipItem) {
            clipManager.setCurrentClip((PipItem) previous);
            clipManager.selectClip((PipItem) previous);
            mPlayer.refresh();
        } else if (selected != null && previous == null) {
            clipManager.clearSelection();
        }
    }

    @Override
    public void onPlayerStateChanged(int state, int currentRow, int currentCol, int presentRow) {
        super.onPlayerStateChanged(state, currentRow, currentCol, presentRow);
        if (state == 3 && isLoading) {
            setSeeking(false);
        }
        if (state != 1) {
            postPendingRunnable();
        }
        if (!isLoading && state != 1) {
            refreshKeyframeState(mPlayer.getSeekPosition());
            refreshFlipState(mPlayer.getSeekPosition());
        }
    }

    public void openCropFragment() {
        int index = clipManager.getSelectedIndex();
        if (index < 0 || index >= clipManager.getClipCount()) {
            return;
        }
        allowEdit = false;
        pausePlayback();
        PipItem item = clipManager.getClip(index);
        if (!item.getMediaClipInfo().isImage()) {
            mPlayer.captureFrame(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (bitmap != null) {
                        int size = AppUtils.dpToPx(context, 72.0f);
                        BitmapResizeTransform resizeTransform = new BitmapResizeTransform();
                        bitmap = resizeTransform.resize(bitmap, size, size);
                        Drawable drawable = null;
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(context.getResources(), bitmap);
                        }
                        ImageCache.getInstance(context).put(item.getThumbnailKey(), drawable);
                    }
                }
            }, new HandlerBitmapConsumer.Builder().setClip(item));
        }
        scrollToItem(item, new Consumer<SeekInfo>() {
            @Override
            public void accept(SeekInfo result) {
                Bundle args = buildClipArgs(index);
                boolean allowSplit = !item.getMediaClipInfo().isImage() && item.getStartTime() <= materialStore.getTotalDuration();
                args.putBoolean(StringDecoder.decode("", ""), allowSplit);
                view.showCropFragment(args, item);
            }
        });
    }

    public void openVideoSelection() {
        mPlayer.pause();
        if (isTrackFullAtCurrent()) {
            return;
        }
        showOverlapTip();
        clipManager.clearSelection();
        view.showVideoSelection(buildSelectionArgs(), null);
    }

    public void onTrimSeek(long targetUs, boolean shouldMove, boolean isDragging) {
        targetUs = adjustSeekPosition(targetUs, isDragging);
        refreshSplitState(targetUs, lastPlayPosition, isDragging);
        mPlayer.seekTo(-1, Math.min(targetUs, materialStore.getTotalDuration()), shouldMove);
    }

    public long[] getTrimBounds(int index) {
        PipItem item = clipManager.getClip(index);
        VideoClipItem startMedia = materialStore.getClipAtTime(item.getStartTime());
        VideoClipItem endMedia = materialStore.findClipAtTime(item.getEndTime() - 1);
        int mediaTrackIndex = getMainClipIndex();
        int startPosition = materialStore.indexOf(startMedia);
        int endPosition = materialStore.indexOf(endMedia);
        AppLog.log(TAG, StringDecoder.decode("", "") + mediaTrackIndex +
                StringDecoder.decode("", "") + startPosition +
                StringDecoder.decode("", "") + endPosition);
        if (mediaTrackIndex < 0 || mediaTrackIndex >= materialStore.getClipCount()) {
            AppLog.log(TAG, StringDecoder.decode("", "") + mediaTrackIndex);
            return null;
        }
        lastClipSnapshot = new PipItem(context, item);
        long totalDuration = materialStore.getTotalDuration();
        long classStart = materialStore.getClipStartTime(startPosition);
        long classEnd = materialStore.getClipEndTime(endPosition);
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

    public void setAlpha(float sizePercent) {
        MediaGalreRa clip = clipManager.getSelectedClip();
        if (clip == null) {
            return;
        }
        clip.setAlpha(sizePercent / 100.0f);
    }

    public void handleEvent(PipEvent event) {
        throw null;
    }

    @Override
    public void onHistoryChanged() {
        long currentPos = mPlayer.getCurrentPosition();
        super.onHistoryChanged();
        refreshKeyframeState(currentPos);
        refreshFlipState(currentPos);
        mPlayer.refresh();
    }

    public int toggleFlip() {
        pausePlayback();
        PipItem item = clipManager.getSelectedClip();
        if (item == null) {
            AppLog.log(TAG, StringDecoder.decode("", ""));
            return 0;
        }
        addKeyframeAtCurrent(item);
        int newFlip = item.getMediaClipInfo().getFlipMode();
        newFlip = newFlip == 1 ? 2 : 1;
        item.setFlipMode(newFlip);
        if (item.getKeyframeCount() > 0) {
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_KEYFRAME);
        } else {
            HistoryManager.getInstance(context).recordAction(ResourceIds.PIP_ADJUST);
        }
        mPlayer.refresh();
        reloadMedia();
        return newFlip;
    }

    public boolean isVoiceChangeOpen() {
        PipItem clipToCheck = clipManager.getSelectedClip();
        if (clipToCheck != null) {
            return clipToCheck.getMediaClipInfo().getVoiceChangeInfo().isOpen();
        }
        return false;
    }

    public void setWaitingForNewClip(boolean waiting) {
        waitingForNewClip = waiting;
    }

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
        PipItem clip = clipManager.getClip(clipIndex);
        if (clip == null) {
            return;
        }
        ClipProperties mergedProps = ClipPropertiesHelper.merge(clip.getMediaClipInfo(), result.clip.getFileInfo());
        if (!mergedProps.isValid()) {
            return;
        }
        ClipPropertyCache.getInstance(context).save(mergedProps);
        clip.getMediaClipInfo().setProperties(mergedProps);
        mPlayer.removeClip(clip);
        mPlayer.addClip(clip);
        editHistory.record(ResourceIds.PIP_PASTE_STYLE);
        mPlayer.seekTo(track, seekTime, true);
        AppToast.showRes(context, R.string.sz);
    }

    public boolean hasEffects() {
        PipItem clip = clipManager.getSelectedClip();
        return clip != null && (clip.hasFilter() || clip.hasEffect());
    }

    public void setPendingRunnable(Runnable runnable) {
        pendingDelayedRunnable = runnable;
    }

    public boolean isClipSelected() {
        return clipManager.getSelectedClip() != null;
    }

    public void onExitChildFragment() {
        autoSeekEnabled = true;
        // Shows the guide once the first clip has been added from a child screen
        if (initialClipCount == 0 && initialClipCount != clipManager.getClipCount()) {
            showGuideIfSingleClip();
        }
        if (clipManager.getClipCount() == 0) {
            showEmptyState();
        }
        if (!view.isEditingChild()) {
            view.restoreToolbar();
        }
        itemManager.setShowEditHandles(false);
        itemManager.setShowBorder(false);
        itemManager.setDragEnabled(false);
        clipManager.clearSelection();
        updateClipRenderSizes();
        view.refreshTimeline();
        mPlayer.refresh();
    }

    public void showTrackFullTip() {
        String msg = context.getString(R.string.or);
        view.showTip(msg);
    }

    @Override
    public boolean onBackPressed() {
        view.setBottomBarVisible(true);
        view.removeFragment(VideoPiplineFragment.class);
        return true;
    }

    public void shiftKeyframesAfterMove() {
        GalreRa item = itemManager.getSelectedItem();
        if (item != null) {
            item.getKeyframeHandler().shiftKeyframes(item.getStartTime() - cachedStartTime);
            refreshKeyframeState(mPlayer.getSeekPosition());
            refreshFlipState(mPlayer.getSeekPosition());
        }
    }

    public void recordItemStart() {
        cachedStartTime = -1;
        com.jalralin.graphics.entity.TimelineItem clip = itemManager.getSelectedItem();
        if (clip != null) {
            cachedStartTime = clip.getStartTime();
        }
    }
}

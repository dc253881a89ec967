/*
 * Presenter for editing the transition between one clip and the next in mClipManager. It lists
 * transition effects from EffectCatalog and loads a chosen effect's asset: a remote pack through
 * AssetPackManager, an audio asset through AudioAssetLoader, or none. It writes the effect into
 * the clip's TrimInfo and replays only a window around the clip boundary. clipList holds the clip
 * infos from creation, saved as JSON strings, and is the baseline for deciding whether anything
 * changed and whether to record history. Each edit rebuilds the timeline, then refreshes or
 * releases the player and restarts the preview from rangeStart. canSwitch and applyChanges restore
 * the full-timeline player state before finishing.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.jalralin.instashot.common.EffectCatalog;
import com.jalralin.instashot.common.StickerInfo;
import com.jalralin.instashot.common.TrackHelper;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.common.TemplateGroupInfo;
import com.jalralin.instashot.fragment.video.VideoTransitionFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.TrimInfo;
import com.google.gson.Gson;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppToast;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import slideshow.videomaker.music.photoslideshow.R;
import app.mvp.view.CanvasEditView;
import app.util2.SegmentedCurve;
import io.reactivex.disposables.Disposable;
import jp.co.cyberagent.android.gpuimage.AssetPackManager;
import strings.StringDecoder;

/**
 * Implements the pack manager's listener to receive download start and finish callbacks.
 */
public class VideoTransitionPresenter extends BaseClipPresenter<CanvasEditView> implements AssetPackManager.b_2 {
    /**
     * Downloads remote transition packs. The constructor registers this presenter with it, and
     * onDestroy unregisters it.
     */
    private final AssetPackManager gpuImage;

    private final String logTag = StringDecoder.decode("", "");
    /**
     * Baseline clips for change detection. They come from getClipInfos on the first onCreate or
     * are rebuilt from JSON on restore.
     */
    private List<VideoClip2> clipList;
    /**
     * Index of the clip whose outgoing transition is edited; onCreate sets it to 0.
     */
    private int transitionClipIndex;
    private VideoClipItem transitionClip;

    /**
     * Last effect requested through loadClip. A finished download is applied only when its path
     * equals this item's remote asset id, so an older download cannot replace a newer choice.
     */
    private StickerInfo pendingMedia;
    /**
     * Running audio asset load. It is disposed before a new load starts and again in onDestroy.
     */
    private Disposable pendingTask;

    /**
     * Bounds of the preview window, filled by updateRange from getPlayRange.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * Last position reported by the player; seekToCurrent clamps it into the window.
     */
    private long currentPosition = 0;
    /**
     * Set in onDestroy; the download callbacks return early once it is true.
     */
    private boolean released = false;

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.TRANSITION;
    }

    private void logState() {
        AppLog.error(logTag, StringDecoder.decode("", "") + mClipManager.getClipCount() + StringDecoder.decode("", "") + transitionClipIndex + StringDecoder.decode("", "") + transitionClip);
    }

    private boolean isPreviewEnabled() {
        return true;
    }

    private boolean isEditable() {
        return true;
    }

    /**
     * A non-zero effect id releases the player, which turns looping on. With no effect, the player
     * seeks to where the clip ends without its tail. In both cases the render is refreshed, and
     * playback pauses unless the view is previewing.
     */
    private void refreshPlayer() {
        TrimInfo trimInfo = transitionClip.getOverlapInfo();

        if (isEditable() && trimInfo.getRepeatCount() != 0) {
            releasePlayer();
        } else {
            ClipPosition clipPosition = locate(mClipManager.getEndTimeExcludingTail(transitionClipIndex));
            player.seekTo(clipPosition.index, clipPosition.startTime, true);
        }

        player.refreshRender();

        if (!view.isPreviewing()) {
            pausePlayback2();
        }
    }

    /**
     * The window length is the effect time, but at least 2 s and at most the transition duration
     * allowed between the two clips, centred on the end of the current clip. Example: a 1 s effect
     * with 3 s allowed gives 2 s. A clip ending at 10 s then yields 9 s to 11 s, and the end is
     * also capped at the next clip's end time.
     */
    private long[] getPlayRange() {
        long duration = Math.max(transitionClip.getOverlapInfo().getEffectiveTimeUs(), 2000000L);
        if (duration > mClipManager.getTransitionDuration(transitionClipIndex, transitionClipIndex + 1)) {
            duration = mClipManager.getTransitionDuration(transitionClipIndex, transitionClipIndex + 1);
        }

        long start = Math.max(0, mClipManager.getEndTime(transitionClipIndex) - duration / 2);
        long end = Math.min(mClipManager.getEndTime(transitionClipIndex + 1), duration + start);
        return new long[]{start, end};
    }

    /**
     * Default length for an effect: its catalog duration, but never more than the two clips allow.
     */
    private long getClipMaxDuration(int repeatCount) {
        return Math.min(mClipManager.getTransitionDuration(transitionClipIndex, transitionClipIndex + 1),
                EffectCatalog.getInstance().getDurationUs(repeatCount));
    }

    /**
     * Clears track 4 and re-adds each clip's effect clip, so the player reflects the effects just
     * copied to all clips.
     */
    private void removeTrackEffects() {
        player.clearTrack(4);
        for (VideoClipItem clip : mClipManager.getClips()) {
            if (clip.getOverlapInfo().hasClip()) {
                player.addVideoClip(clip.getOverlapInfo().getClip());
            }
        }
    }

    /**
     * Converts a duration to slider units as (duration − MIN_CLIP_DURATION) / OVERLAP_STEP. When
     * the TrimInfo does not reach the minimum duration, the effect's default maximum is used
     * instead.
     */
    private float getProgressRatio(TrimInfo trimInfo) {
        long maxDuration = getClipMaxDuration(trimInfo.getRepeatCount());
        long currentDuration = trimInfo.reachesMinDuration() ? trimInfo.getEffectiveTimeUs() : maxDuration;
        return (float) (currentDuration - VideoClip2.MIN_CLIP_DURATION) / VideoClip2.OVERLAP_STEP;
    }

    /**
     * Returns true when the compared clips all match the baseline. With someClips, every live clip
     * is checked; otherwise only the edited one. Callers negate the result to detect edits.
     */
    private boolean isClipsChanged(boolean someClips) {
        if (someClips) {
            for (int i = 0; i < mClipManager.getClipCount(); i++) {
                if (!isClipUnchanged(mClipManager.getClip(i), clipList.get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            return isClipUnchanged(transitionClip, clipList.get(transitionClipIndex));
        }
    }

    /**
     * Returns true when the third argument is 0. Otherwise it returns true only if the TrimInfo
     * still holds the default duration for that third argument and both ids belong to catalog
     * groups with different ids.
     */
    private boolean shouldApplyTransition(TrimInfo trimInfo, int currentRepeatCount, int newRepeatCount) {
        if (newRepeatCount == 0) {
            return true;
        }
        long maxDuration = getClipMaxDuration(newRepeatCount);
        TemplateGroupInfo newTransitionGroup = EffectCatalog.getInstance().findCategoryByItemId(newRepeatCount);
        TemplateGroupInfo oldTransitionGroup = EffectCatalog.getInstance().findCategoryByItemId(currentRepeatCount);

        // 如果时长仍为默认值
        return maxDuration == trimInfo.getEffectiveTimeUs() &&
                // 切换了转场分组
                newTransitionGroup != null && oldTransitionGroup != null &&
                newTransitionGroup.id != oldTransitionGroup.id;
    }

    /**
     * Mirrors a pack download's progress flag onto that item's list entry.
     */
    private void notifyClipChanged(StickerInfo transitionInfo, Boolean isLoading) {
        view.setDownloading(transitionInfo.getRemoteAssetId(), isLoading);
    }

    private static void invokeCallback(Consumer<Boolean> callback, Boolean result) {
        if (callback != null) {
            callback.accept(result);
        }
    }

    private void applyLoadedClip(StickerInfo transitionInfo, VideoClip loadedClip) {
        applyClip(transitionInfo, loadedClip);
    }

    private void setLoadingState(Boolean isLoading) {
        view.setLoading(isLoading);
    }

    /**
     * Dropped once the view is being removed, because the categories can arrive after the screen
     * closes.
     */
    private void onClipsLoaded(List clipCategories) {
        if (view.isRemoving()) {
            return;
        }

        view.setGroups(clipCategories);
        updateView();
    }

    private long toTimestamp(float progress) {
        // Inverse of getProgressRatio: progress × OVERLAP_STEP + MIN_CLIP_DURATION.
        return (long) (progress * VideoClip2.OVERLAP_STEP + VideoClip2.MIN_CLIP_DURATION);
    }

    private void seekToCurrent() {
        // The last player position is clamped into the window. Example: a window of 9 s to 11 s
        // with the player at 12 s gives 11 s.
        long currentTime = Math.max(rangeStart, Math.min(rangeEnd, currentPosition));
        ClipPosition clipPosition = locate(currentTime);
        // Nothing happens when locate finds no clip, which it reports as index -1.
        if (clipPosition.index != -1) {
            player.pause();
            player.refreshRender();
            player.seekTo(-1, currentTime, true);
            view.selectClip(clipPosition.index, clipPosition.startTime);
        }
    }

    /**
     * Stores the effect id and the loaded clip (null when the effect needs no asset) in the clip's
     * TrimInfo, chooses the duration, then rebuilds the timeline and restarts the preview.
     */
    private void applyClip(StickerInfo transitionInfo, VideoClip loadedClip) {
        view.showStickerDetail(transitionInfo);
        // The sticker type serves as the transition id everywhere below.
        int transitionId = transitionInfo.getType();
        AppLog.error(logTag, StringDecoder.decode("", "") + transitionId + StringDecoder.decode("", "") + (loadedClip != null ? loadedClip.getMusicName() : null));
        long maxDuration = getClipMaxDuration(transitionId);
        boolean locked = EffectCatalog.getInstance().isItemLocked(transitionId);

        TrimInfo trimInfo = transitionClip.getOverlapInfo();
        int currentRepeatCount = trimInfo.getRepeatCount();
        trimInfo.getClip();
        if (trimInfo.getClip() != null) {
            trimInfo.getClip().getPlaybackSpeed();
        }

        // The new id is stored before shouldApplyTransition runs, so that check sees the TrimInfo
        // already holding it.
        trimInfo.setRepeatAndReversed(transitionId, locked);
        trimInfo.setClip(loadedClip);

        //新转场是否需要调整时长
        if (transitionId != 0) {
            // Called with the new id first and the previous id second; the duration is reset to
            // the effect's default only when it returns true.
            if (shouldApplyTransition(trimInfo, transitionId, currentRepeatCount)) {
                trimInfo.setTimeUs(maxDuration);
            }
        } else {
            // Id 0 means no transition, so the TrimInfo is cleared completely.
            trimInfo.reset();
        }
        refreshTimeline();
        refreshPlayer();

        if (isPreviewEnabled()) {
            refreshPreview();
        }
    }

    /**
     * Pushes the edited TrimInfo to the controls. The slider spans the allowed duration in
     * OVERLAP_STEP units above MIN_CLIP_DURATION. The speed slider maps the effect clip's speed,
     * or 1.0 without a clip, through SegmentedCurve. Apply-all is offered only with more than two
     * clips.
     */
    private void updateView() {
        if (transitionClip == null) {
            return;
        }

        TrimInfo trimInfo = transitionClip.getOverlapInfo();
        StickerInfo transitionInfo = EffectCatalog.getInstance().findItem(trimInfo.getRepeatCount());
        float clipSpeed = trimInfo.getClip() != null ? trimInfo.getClip().getPlaybackSpeed() : 1.0f;
        // Integer division truncates a partial step, so the slider maximum rounds down.
        int intDuration = (int) ((mClipManager.getTransitionDuration(transitionClipIndex, transitionClipIndex + 1) - VideoClip2.MIN_CLIP_DURATION) / VideoClip2.OVERLAP_STEP);
        float progressRatio = getProgressRatio(trimInfo);
        float speedFactor = new SegmentedCurve().valueAt(clipSpeed);

        view.setTrimEnabled(trimInfo.reachesMinDuration());
        view.setProgressRange(0, intDuration);
        view.setProgress(progressRatio);
        view.setSpeedProgress(speedFactor);
        view.showSticker(transitionInfo, true);
        view.setApplyAllVisible(mClipManager.getClipCount() > 2);
    }

    private void subscribeTransitions() {
        EffectCatalog.getInstance().fetchCategories(context,
                this::setLoadingState,
                this::onClipsLoaded);
    }

    private void prepareTimeline() {
        player.pause();

        // Without a clip at the edited index there is nothing to preview, so an error result is
        // shown instead.
        if (transitionClip == null) {
            showLoadError();
            return;
        }

        refreshTimeline();
        refreshPlayer();
    }

    private void showLoadError() {
        AppLog.error(logTag, StringDecoder.decode("", ""));
        view.showResult(true, this.context.getString(R.string.o3), 6403);
    }

    /**
     * Undoes the preview setup: looping off, the full time range, and an updateRange over all
     * clips.
     */
    private void resetPlayerState() {
        player.pause();
        player.setLoop(false);

        player.setTimeRange(0, Long.MAX_VALUE);
        updateRange(0, mClipManager.getClipCount() - 1);
    }

    private void updateRange() {
        long[] range = getPlayRange();
        rangeStart = range[0];
        rangeEnd = range[1];
    }

    private void updateClipPositions() {
        // Writes back each clip's start time as the manager computes it after recalcTimes.
        for (VideoClipItem clip : mClipManager.getClips()) {
            clip.setStartTime(mClipManager.getStartTime(mClipManager.indexOf(clip)));
        }
    }

    /**
     * Pauses and computes the window first. It then recalculates clip times, re-adds the effect
     * clips and writes the start times. Finally it limits the player to the two clips around the
     * transition and to the window.
     */
    private void refreshTimeline() {
        player.pause();
        updateRange();

        clearTrackEffects();
        updateClipPositions();

        updateRange(transitionClipIndex, transitionClipIndex + 1);
        player.setTimeRange(rangeStart, rangeEnd);
    }

    private void clearTrackEffects() {
        mClipManager.recalcTimes();
        for (VideoClipItem clip : mClipManager.getClips()) {
            if (clip.getOverlapInfo().hasClip()) {
                player.addVideoClip(clip.getOverlapInfo().getClip());
            }
        }
    }

    /** Plays the transition's range from its start. */
    private void refreshPreview() {
        player.seekTo(-1, rangeStart, true);
        player.start();
    }

    /**
     * Shows the panel and list with the item highlighted and both buttons disabled.
     */
    private void applyClipToEditor(StickerInfo transitionInfo) {
        view.showTransitionPanel(true);
        view.enableTransitionList(true);
        view.showSticker(transitionInfo, false);
        view.setButtonsEnabled(false, false);
    }

    public VideoTransitionPresenter(CanvasEditView view) {
        super(view);
        gpuImage = AssetPackManager.getInstance(context);
        gpuImage.addListener(this);
    }

    @Override
    public void onPositionChanged(long position) {
        currentPosition = position;
    }

    @Override
    public void onDownloadStarted(String path) {
        if (released) {
            return;
        }
        view.setDownloading(path, true);
    }

    @Override
    public void onDownloadFinished(String path, boolean success) {
        if (released) {
            return;
        }

        view.setDownloading(path, false);
        if (success) {
            // Applies the effect, with no loaded clip, only when the finished path is the pending
            // item's remote id.
            if (pendingMedia != null && !TextUtils.isEmpty(pendingMedia.getRemoteAssetId())
                    && pendingMedia.getRemoteAssetId().equals(path)) {
                applyClip(pendingMedia, null);
            }
        } else {
            // A failed download only shows a message, and pendingMedia stays set.
            AppToast.showTextRes(context, R.string.e6);
        }
    }

    /**
     * Copies the edited TrimInfo to each clip, fitted to that clip and the next. When either clip
     * is null, the copy is reset. A duration longer than the shorter of the two clips is cut to
     * that length: a 1.5 s transition between clips of 4 s and 1 s becomes 1 s.
     */
    public void applyChanges() {
        TrimInfo trimInfo = transitionClip.getOverlapInfo();

        for (int i = 0; i < mClipManager.getClipCount(); i++) {
            VideoClip2 clipA = mClipManager.getClip(i);
            VideoClip2 clipB = mClipManager.getClip(i + 1);
            TrimInfo copyTrimInfo = trimInfo.copy();
            long maxDuration = clipA != null && clipB != null ? Math.min(clipA.getTimelineDuration(),
                    clipB.getTimelineDuration()) : 0L;

            if (maxDuration == 0) {
                copyTrimInfo.reset();
            } else if (trimInfo.getEffectiveTimeUs() > maxDuration) {
                copyTrimInfo.setTimeUs(maxDuration);
            }

            if (clipA != null) {
                clipA.setOverlapInfo(copyTrimInfo);
            }
        }

        // isClipsChanged(true) is false when some clip differs from the baseline, so TrackHelper
        // refreshes only after a real edit.
        if (!isClipsChanged(true)) {
            TrackHelper.refresh(context, transitionClipIndex, transitionClip);
        }

        // Rebuilds the player for the full timeline and returns to the last position before the
        // history step is recorded.
        removeTrackEffects();
        updateRange();
        resetPlayerState();
        seekToCurrent();

        notifyClipsChanged(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the pending load keeps its callback from applying an effect after destruction.
        if (pendingTask != null && !pendingTask.isDisposed()) {
            pendingTask.dispose();
        }
        pendingTask = null;
        released = true;
        // Restores the auto-play that onCreate turned off and pushes the possibly changed total
        // duration to the view.
        player.setAutoPlay(true);
        gpuImage.removeListener(this);
        view.setTotalDuration(mClipManager.getTotalDuration());
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle saveInstanceState) {
        super.onCreate(intent, args, saveInstanceState);
        // Keeps a baseline that a restore has already provided.
        if (clipList == null) {
            clipList = mClipManager.getClipInfos();
        }

        // Auto-play stays off while editing, so only the preview calls start playback.
        player.setAutoPlay(false);
        transitionClipIndex = 0;
        transitionClip = mClipManager.getClip(transitionClipIndex);
        TrackHelper.reset(context);

        logState();
        subscribeTransitions();
        prepareTimeline();
    }

    @Override
    protected boolean isClipUnchanged(VideoClip2 oldClip, VideoClip2 newClip) {
        // A null on either side counts as different; otherwise clips match when their TrimInfo
        // objects are equal.
        if (oldClip == null || newClip == null) {
            return false;
        }
        return oldClip.getOverlapInfo().equals(newClip.getOverlapInfo());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<String> artStringArrayList = savedInstanceState.getStringArrayList(StringDecoder.decode("", ""));
        // Each baseline clip is stored as its own JSON string; an absent or empty list leaves the
        // current baseline unchanged.
        if (artStringArrayList != null && !artStringArrayList.isEmpty()) {
            Gson gson = new Gson();
            clipList = new ArrayList();
            for (String jsonClip : artStringArrayList) {
                clipList.add(gson.fromJson(jsonClip, VideoClip2.class));
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        ArrayList<String> artStringList = new ArrayList<>();
        Gson gson = new Gson();
        // An empty list is still written when there is no baseline, so the key is always present.
        if (clipList != null && !clipList.isEmpty()) {
            for (int i = 0; i < clipList.size(); i++) {
                artStringList.add(gson.toJson(clipList.get(i)));
            }
        }

        savedInstanceState.putStringArrayList(StringDecoder.decode("", ""), artStringList);
    }

    @Override
    public boolean supportsSeek() {
        // Seeking is refused while the player reports state 4.
        return player.getState() != 4;
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback2();
    }

    @Override
    protected boolean hasChangesSince(boolean applyAll) {
        // True when the baseline comparison finds a difference.
        return !isClipsChanged(applyAll);
    }

    @Override
    protected void notifyClipsChanged(boolean applyAll) {
        if (hasChangesSince(applyAll)) {
            // Records one history action tagged with the TRANSITION code, and only when something
            // changed.
            HistoryManager.getInstance(context).recordAction(getErrorCode());
        }
    }

    @Override
    protected boolean canLoad() {
        // Loading is allowed only while a clip is being edited and its TrimInfo's isReversed flag
        // is set.
        return transitionClip != null && transitionClip.getOverlapInfo().isReversed();
    }

    @Override
    public void releasePlayer() {
        // Looping is turned on before the base class handles the release, so the preview repeats
        // the window.
        player.setLoop(true);
        super.releasePlayer();
    }

    /**
     * Slider progress becomes the transition duration through toTimestamp. The timeline is then
     * rebuilt and the preview replays from the window start.
     */
    public void seekTo(float progress) {
        long timestamp = toTimestamp(progress);
        transitionClip.getOverlapInfo().setTimeUs(timestamp);
        refreshTimeline();

        releasePlayer();

        if (isPreviewEnabled()) {
            refreshPreview();
        }
    }

    /**
     * pendingMedia is set first so onDownloadFinished can match it. A remote asset id starts a
     * pack download that is applied when it finishes. An audio asset loads asynchronously,
     * replacing any earlier load, and is applied when it arrives. Otherwise the effect is applied
     * at once with no clip.
     */
    public void loadClip(StickerInfo transitionInfo, Consumer<Boolean> callback) {
        pendingMedia = transitionInfo;

        if (!TextUtils.isEmpty(transitionInfo.getRemoteAssetId())) {
            AppLog.error(logTag, StringDecoder.decode("", "") + transitionInfo.getType());
            gpuImage.fetchPack(context, transitionInfo.getRemoteAssetId(),
                    downloaded -> notifyClipChanged(transitionInfo, downloaded));
        } else if (transitionInfo.getAudioAsset() != null) {
            AppLog.error(logTag, StringDecoder.decode("", "") + transitionInfo.getType());

            if (pendingTask != null && !pendingTask.isDisposed()) {
                pendingTask.dispose();
            }

            pendingTask = new AudioAssetLoader(context)
                    .loadAudioClipAsync(transitionInfo.getAudioAsset(),
                            transitionInfo.getAudioMd5(),
                            loading -> invokeCallback(callback, loading),
                            loadedTransition -> applyLoadedClip(transitionInfo, loadedTransition));
        } else {
            applyClip(transitionInfo, null);
        }
    }

    public void setClipSpeed(float speed) {
        TrimInfo trimInfo = transitionClip.getOverlapInfo();
        // Without an effect clip there is no speed to change, so the call does nothing.
        if (trimInfo.getClip() != null) {
            trimInfo.getClip().setSpeed(speed);
            refreshTimeline();

            releasePlayer();

            if (isPreviewEnabled()) {
                refreshPreview();
            }
        }
    }

    @Override
    public void togglePlay() {
        // Looping is switched on so manual play keeps repeating the transition window.
        player.setLoop(true);
        super.togglePlay();
    }

    @Override
    public void onStateChanged(int newState, int syntheticEvent, int progress, int duration) {
        super.onStateChanged(newState, syntheticEvent, progress, duration);

    }

    @Override
    public boolean canSwitch() {
        super.canSwitch();
        pausePlayback2();

        if (!isPreviewEnabled()) {
            //默认选择空转场
            TrimInfo trimInfo = transitionClip.getOverlapInfo();
            if (trimInfo.hasClip()) {
                player.removeVideoClip(trimInfo.getClip());
            }
            trimInfo.reset();

            //刷新转场列表高亮
            StickerInfo transitionInfo = EffectCatalog.getInstance().findItem(trimInfo.getRepeatCount());
            refreshTimeline();
            applyClipToEditor(transitionInfo);
            player.seekTo(-1, rangeStart, true);
            refreshPreview();
            return false;
        }

        // Refreshes TrackHelper when the edited clip differs from the baseline. It then restores
        // the full-timeline player state, closes the fragment, records history when changed and
        // returns true.
        if (!isClipsChanged(false)) {
            TrackHelper.refresh(context, transitionClipIndex, transitionClip);
        }

        resetPlayerState();
        seekToCurrent();
        view.removeFragment(VideoTransitionFragment.class);

        notifyClipsChanged(false);
        return true;
    }

}

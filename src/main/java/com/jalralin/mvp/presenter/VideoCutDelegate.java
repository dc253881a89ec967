/*
 * Runs a cut edit on one clip: the span between cutStartTime and cutEndTime is removed, and the
 * spans before and after it are kept. leftClip and rightClip model the two kept spans. The player
 * previews them as clip 0 (the current clip narrowed to its left span) and clip 1 (a temp copy
 * narrowed to its right span). Progress values run over the whole original clip, and each seek
 * maps them to a play time across the two kept spans in sequence. applyCutEdit commits the result
 * as two timeline clips, or rolls back when either span is too short.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import app.util.Logger;
import app.util3.AppUtils;

import com.jalralin.instashot.common.ClipEditHelper;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.ClipRangeHelper;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoInfoUtil;

import java.util.ArrayList;
import java.util.List;

class VideoCutDelegate extends VideoTrimDelegate2 {
    /**
     * Last position returned by resolveSeekPosition, reused while the progress lies inside the
     * removed span; -1 until the first resolve.
     */
    private long lastPosition = -1;

    /**
     * Copy of the current clip limited to [start, cutStartTime]; created lazily and re-ranged by
     * updateCutClips.
     */
    private EditableClip leftClip;

    /**
     * Copy of the current clip limited to [cutEndTime, end]; created lazily like leftClip.
     */
    private EditableClip rightClip;

    /**
     * Progress derived from player time in onClipTimeChanged; computeSeekTime reads it while a
     * position is pending.
     */
    private float speedFraction;
    /**
     * Last edge progress from updateCutEdge, which beginCut reuses to place the seek.
     */
    private float progressFraction;

    VideoCutDelegate(Context context, VideoEditHost host, boolean initial) {
        super(context, host, initial);
        // applyCutEdit later registers the committed left clip with ClipEditHelper, so the
        // helper's list is cleared here first.
        ClipEditHelper.clearClips(context);
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

    @Override
    void seekPlayerToClipTime(long time, boolean exact, boolean refresh) {
        // With no host attached, seeks are silently dropped.
        VideoEditHost editHost = this.host;
        if (editHost != null) {
            editHost.seekTo(time, exact, refresh);
        }
    }

    /**
     * Clamps to [0, 1], so a time before the clip start gives 0 and a time after its end gives 1.
     */
    protected float toClampedFraction(long time) {
        return Math.max(0.0F, Math.min(1.0F, TimeUtils.normalizeProgress(time,
                this.currentClip.getStartTime(), this.currentClip.getEndTime())));
    }

    /**
     * Builds keyframes over a copy spanning 0..kept duration, where kept duration = (cutStart -
     * start) + (end - cutEnd); for a clip from 0 to 10s cut at 2..6s, that is 2 + 4 = 6s. An end
     * of 1 builds from start forward, a start of 0 builds up to end (flag true), and any other
     * pair gives an empty list.
     */
    protected List<CurveSpeedNode> getSpeedCurves(EditableClip clip, float start, float end) {
        long duration = this.cutStartTime - this.currentClip.getStartTime()
                + this.currentClip.getEndTime() - this.cutEndTime;
        VideoClip trimmed = clip.copy();
        trimmed.setStartTime(0L);
        trimmed.setEndTime(duration);
        if (Float.compare(end, 1.0f) == 0) {
            return app.util3.TimeUtils.buildKeyframes(trimmed, start, false);
        }
        if (Float.compare(start, 0.0f) == 0) {
            return app.util3.TimeUtils.buildKeyframes(trimmed, end, true);
        }
        return new ArrayList<>();
    }

    /**
     * Maps progress linearly over the trim duration, then through the clip's curve offset, and
     * shifts the result by the clip start.
     */
    protected long timeToClipPosition(EditableClip clip, float progress) {
        long time = TimeUtils.interpolateTime(0, clip.getTrimDuration(), progress);
        return clip.getStartTime() + clip.getCurveOffset(time);
    }

    private long getPlayheadTime() {
        float start = TimeUtils.normalizeProgress(this.cutStartTime,
                this.currentClip.getStartTime(),
                this.currentClip.getEndTime());
        float end = TimeUtils.normalizeProgress(this.cutEndTime,
                this.currentClip.getStartTime(),
                this.currentClip.getEndTime());
        // Length that remains after the cut, as fractions of the trim duration; a cut from 0.25 to
        // 0.75 on an 8s clip gives (1 - 0.75 + 0.25) * 8 = 4s.
        return (long) ((1.0f - end + start) * this.currentClip.getTrimDuration());
    }

    /**
     * Converts whole-clip progress to a play time across left then right. A time inside the
     * removed span keeps the previous position, so dragging through the gap does not move the
     * player.
     */
    private long resolveSeekPosition(float progress) {
        long time = TimeUtils.interpolateTime(this.currentClip.getStartTime(),
                this.currentClip.getEndTime(), progress);
        long source;
        if (time <= this.cutStartTime) {
            // Kept strictly below the left span's play length so the seek never lands on the start
            // of the right span.
            source = this.leftClip.getPlayDuration() - 1L;
            source = Math.min(source, this.leftClip.toPlayTime(time));
        } else if (time >= this.cutEndTime) {
            // Right-span positions are offset by the full play length of the left span, because
            // the player plays the two spans back to back.
            long offset = this.leftClip.getPlayDuration();
            source = offset;
            source += this.rightClip.toPlayTime(time - this.cutEndTime +
                    this.rightClip.getCutStartTime());
        } else {
            source = lastPosition;
        }
        lastPosition = source;
        return source;
    }

    /**
     * Commits the cut: the current clip keeps [start, cutStart], and a temp clip inserted after it
     * keeps [cutEnd, end]. When either span is below the minimum length, the edit is rolled back
     * instead.
     */
    @Override
    public void applyCutEdit() {
        if (this.currentClip == null) {
            return;
        }
        updateCutClips();
        if (hasShortClip()) {
            handleShortClip();
            return;
        }
        // Curves, cut times and the clip end are all read up front, because the steps below reset
        // and trim the current clip that these values are derived from.
        List<CurveSpeedNode> rightEffects = getRightSpeedCurves();
        List<CurveSpeedNode> leftEffects = getLeftSpeedCurves();
        long startTime = this.cutStartTime;
        long endTime = this.cutEndTime;
        long clipEndTime = this.currentClip.getEndTime();
        this.tempClip.resetState();
        this.currentClip.resetState();
        this.currentClip.getTransitionInfo().reset();
        this.tempClip.setSplitState(1);
        // Inserted right after the current clip, then filled from it and trimmed to [cutEnd, end]
        // so it becomes the right span.
        this.timeline.addClip(this.currentClipIndex + 1, this.tempClip);
        VideoInfoUtil.copyInfo(this.currentClip, this.tempClip);
        this.timeline.trimClip(this.currentClip, this.currentClip.getStartTime(), startTime,
                false);
        if (!rightEffects.isEmpty()) {
            // The 0..ratio curves belong to the current clip, which now keeps only the left span;
            // the ratio..1 curves go to the temp clip below.
            this.timeline.setClipEffects(this.currentClip, rightEffects);
        }
        this.tempClip.copyProperty(this.originalProperty);
        this.timeline.trimClip(this.tempClip, endTime, clipEndTime,
                true);
        if (!leftEffects.isEmpty()) {
            this.timeline.setClipEffects(this.tempClip, leftEffects);
        }
        ClipEditHelper.addClip(this.context, this.currentClip);
        // Each part's cut bounds now equal its own range, so a later initCutRange on either part
        // takes the default 25%..75% branch.
        this.tempClip.setCutStartTime(endTime);
        this.tempClip.setCutEndTime(this.tempClip.getEndTime());
        this.currentClip.setCutStartTime(this.currentClip.getStartTime());
        this.currentClip.setCutEndTime(startTime);
        refreshTracks(this.currentClipIndex);
        // Covers the neighbour before the split clip through the new right part.
        refreshClipRange(this.currentClipIndex - 1, this.currentClipIndex + 1);
        view.updateTimeline(this.host.getSnapshot());
        this.refreshRunnable.run();
        // Selection moves to the newly inserted right part.
        int newIndex = this.currentClipIndex + 1;
        notifyClipIndex(newIndex);
    }

    private List<CurveSpeedNode> getLeftSpeedCurves() {
        float ratio = getCutRatio();
        return getSpeedCurves(this.currentClip, ratio, 1.0f);
    }

    private void updateCutClips() {
        if (this.leftClip == null) {
            this.leftClip = this.currentClip.copy();
        }
        this.leftClip.setTimeRange(this.currentClip.getStartTime(), this.cutStartTime);
        if (this.rightClip == null) {
            this.rightClip = this.currentClip.copy();
        }
        this.rightClip.setTimeRange(this.cutEndTime, this.currentClip.getEndTime());
    }

    private void handleShortClip() {
        // When smooth playback is enabled, every player clip is released and -1 is passed to
        // refreshTracks instead of the clip index.
        int clipIndex = getCurrentClip().getSmoothInfo().isEnabled() ? -1 : this.currentClipIndex;
        if (clipIndex == -1) {
            this.player.releaseClips();
        }
        clearTempClip();
        restoreOriginalClip();
        refreshTracks(clipIndex);
        this.refreshRunnable.run();
        notifyClipIndex(this.currentClipIndex);
        AppUtils.showVideoTooShortToast(this.context);
    }

    private List<CurveSpeedNode> getRightSpeedCurves() {
        float ratio = getCutRatio();
        return getSpeedCurves(this.currentClip, 0.0f, ratio);
    }

    /**
     * Share of the kept time that belongs to the left span; a clip from 0 to 10s cut at 2..6s
     * gives 2 / 6 ≈ 0.333.
     */
    private float getCutRatio() {
        long range = getCutRangeDuration();
        return (this.cutStartTime - this.currentClip.getStartTime()) * 1.0f / range;
    }

    private long getCutRangeDuration() {
        return this.cutStartTime - this.currentClip.getStartTime() +
                this.currentClip.getEndTime() - this.cutEndTime;
    }

    private float timeToFraction(long time) {
        return TimeUtils.normalizeProgress(time, this.currentClip.getStartTime(),
                this.currentClip.getEndTime());
    }

    /**
     * A span shorter than 100000 in play time fails the check, unless that span uses a speed
     * curve.
     */
    private boolean hasShortClip() {
        long minDuration = 100000L;
        long leftDuration = this.leftClip.getPlayDuration();
        boolean leftShort = leftDuration < minDuration && !this.leftClip.isCurveSpeed();
        long rightDuration = this.rightClip.getPlayDuration();
        boolean rightShort = rightDuration < minDuration && !this.rightClip.isCurveSpeed();
        return leftShort || rightShort;
    }

    /**
     * Re-seeks from the host's progress. Before the cut start it goes to clip 0 at an offset from
     * the clip start, and after the cut end it goes to clip 1 at an offset from cutEnd. Inside the
     * removed span it goes to the start of clip 0, with progress reset to 0.
     */
    private void restoreSelection() {
        float fraction = host.getProgress();
        long time = TimeUtils.interpolateTime(currentClip.getStartTime(), currentClip.getEndTime(), fraction);
        float ratioStart = timeToFraction(this.cutStartTime);
        float ratioEnd = timeToFraction(this.cutEndTime);
        int leftIndex;
        long seekTime;
        if (fraction <= ratioStart) {
            leftIndex = 0;
            seekTime = time - currentClip.getStartTime();
        } else if (fraction >= ratioEnd) {
            leftIndex = 1;
            seekTime = time - cutEndTime;
        } else {
            leftIndex = 0;
            seekTime = 0;
            fraction = 0.0f;
        }
        seekHost(leftIndex, Math.max(0, seekTime), true, true);
        seekAndUpdate(fraction);
        view.setProgress(fraction);
        view.setCutStartProgress(ratioStart);
        view.setCutEndProgress(ratioEnd);
    }

    /**
     * Loads the preview: player slot 0 gets the current clip limited to [start, cutStart], and
     * slot 1 gets the temp clip limited to [cutEnd, end]. The temp clip is created and registered
     * with the host only once.
     */
    private void applyCutClips() {
        boolean smoothVideo = this.currentClip.getSmoothInfo().isEnabled();
        if (smoothVideo) {
            // Smooth info is cleared so the preview uses the plain clip; slot 0 is reloaded below
            // for the same reason.
            this.currentClip.getSmoothInfo().clear();
        }
        if (this.tempClip == null) {
            this.tempClip = this.currentClip.copy();
            this.host.setTempClip(this.tempClip);
            this.player.updateClip(this.tempClip, 1);
        }
        float ratio = getCutRatio();
        VideoClipProperty property = this.currentClip.getClipProperty();
        property.overlapDuration = 0L;
        property.noTrackCross = false;
        property.startTime = this.currentClip.getStartTime();
        property.endTime = this.cutStartTime;
        List<CurveSpeedNode> speedCurves = getSpeedCurves(
                this.currentClip, 0.0f, ratio);
        if (!speedCurves.isEmpty()) {
            // Curves are also stored on leftClip so that its play-time conversions follow the same
            // speed curve as the player.
            property.curveSpeed = CurveSpeedNode.toArray(speedCurves);
            this.leftClip.setCurveSpeedNodes(speedCurves);
        }
        if (smoothVideo) {
            this.player.setClipIndex(0);
            this.player.updateClip(this.currentClip, 0);
        }
        this.player.setClipProperty(0, property);
        property = this.tempClip.getClipProperty();
        property.overlapDuration = 0L;
        property.noTrackCross = false;
        property.startTime = this.cutEndTime;
        property.endTime = this.currentClip.getEndTime();
        speedCurves = getSpeedCurves(this.currentClip, ratio, 1.0f);
        if (!speedCurves.isEmpty()) {
            property.curveSpeed = CurveSpeedNode.toArray(speedCurves);
            this.rightClip.setCurveSpeedNodes(speedCurves);
        }
        this.player.setClipProperty(1, property);
    }

    private void seekAndUpdate(float progress) {
        updateSeekProgress(progress);
        view.setProgress(progress);
    }

    @Override
    public void onSeekProgress(float progress) {
        super.onSeekProgress(progress);
        // Stored in seekPositionUs so that commitSeek can repeat the seek in exact mode.
        seekPlayerToClipTime(seekPositionUs = resolveSeekPosition(progress), false, false);
        updateSeekProgress(progress);
    }

    @Override
    public void resetClipProperty() {
        super.resetClipProperty();
        VideoClipProperty property = this.currentClip.getClipProperty();
        property.overlapDuration = 0;
        property.noTrackCross = false;
        property.startTime = this.currentClip.getStartTime();
        property.endTime = this.currentClip.getEndTime();
        this.player.setClipProperty(0, property);
    }

    @Override
    public void beginCut(boolean isStartEdge) {
        // Order matters: the spans must be re-ranged before the player clips and the seek position
        // are derived from them.
        super.beginCut(isStartEdge);
        updateCutClips();
        applyCutClips();
        updateProgressTime(getPlayheadTime());
        seekPositionUs = resolveSeekPosition(this.progressFraction);
        seekAndUpdate(this.progressFraction);
        // Dragging the start edge seeks right away in exact mode; dragging the end edge only
        // selects the right span (index 1).
        if (isStartEdge) {
            seekPlayerToClipTime(seekPositionUs, true, true);
        } else {
            notifyClipIndex(1);
        }
    }

    @Override
    public void commitSeek() {
        super.commitSeek();
        seekPlayerToClipTime(seekPositionUs, true, true);
    }

    protected void updateProgressTime(long time) {
        view.updateDuration(time);
    }

    @Override
    public void updateCutEdge(float progress, boolean isStart) {
        super.updateCutEdge(progress, isStart);
        // Edges are clamped to the clip range, and the player shows the frame at the dragged edge,
        // measured from the clip's cut start.
        long interpolateTime = TimeUtils.interpolateTime(this.currentClip.getStartTime(), this.currentClip.getEndTime(), progress);
        if (isStart) {
            this.cutStartTime = Math.max(interpolateTime, this.currentClip.getStartTime());
            cutPositionUs = this.cutStartTime;
        } else {
            this.cutEndTime = Math.min(interpolateTime, this.currentClip.getEndTime());
            cutPositionUs = this.cutEndTime;
        }
        this.progressFraction = progress;
        updateCutClips();
        seekPlayerToClipTime(this.currentClip.toPlayTime(cutPositionUs -
                this.currentClip.getStartTime() + this.currentClip.getCutStartTime()), false, false);
        updateProgressTime(getPlayheadTime());
        updateSeekProgress(progress);
    }

    @Override
    public void selectCutClip() {
        if (this.currentClip == null) {
            Logger.error("VideoCutDelegate", "selectedCutClip failed, mCurrentCutClip == null");
            return;
        }
        VideoPlayer videoPlayer = this.player;
        if (videoPlayer == null) {
            Logger.error("VideoCutDelegate", "selectedCutClip failed, mVideoPlayer == null");
            return;
        }
        videoPlayer.pause();
        applyCutClips();
        restoreSelection();
        view.setLoading(false);
        updateProgressTime(getPlayheadTime());
    }

    @Override
    public void onCancel() {
        super.onCancel();
        cancelCut();
    }

    private void cancelCut() {
        this.player.pause();
        clearTempClip();
        if (this.timelineState.isActive()) {
            SmoothVideoInfo smoothVideoInfo = SmoothVideoInfoLoader.getInstance(this.context).findSmoothVideo(this.currentClip);
            if (smoothVideoInfo != null) {
                this.currentClip.setSmoothVideoInfo(smoothVideoInfo);
                this.player.releaseClips();
                this.player.updateClip(this.currentClip, 0);
            }
        }
        VideoClipProperty property = currentClip.getClipProperty();
        property.overlapDuration = 0L;
        property.noTrackCross = false;

        player.setClipProperty(0, property);
    }

    @Override
    public long computeCutDuration(float progress1, float progress2) {
        float min = Math.min(progress1, progress2);
        float max = Math.max(progress1, progress2);
        long duration = this.currentClip.getTrimDuration();
        if (!this.currentClip.isCurveSpeed()) {
            long segmentTime = (long) (duration * (max - min));
            return segmentTime / 1000L;
        } else {
            long startTime = timeToClipPosition(currentClip, min);
            long endTime = timeToClipPosition(currentClip, max);
            List<CurveSpeedNode> curves = getSpeedCurves(currentClip, min, max);
            long cutTime = ClipRangeHelper.getSourceTime(curves, endTime - startTime);
            return cutTime / 1000L;
        }
    }

    @Override
    void initCutRange() {
        super.initCutRange();
        // An existing cut that differs from the clip range is reused, and any edge sitting on the
        // clip boundary is pushed inward by speed × 100000 (200000 at speed 2). The end is floored
        // at 1, and the start is kept below the end.
        if (Math.abs(this.currentClip.getCutStartTime() - this.currentClip.getStartTime()) > 0L ||
                Math.abs(this.currentClip.getCutEndTime() - this.currentClip.getEndTime()) > 0L) {
            this.cutStartTime = this.currentClip.getCutStartTime();
            this.cutEndTime = this.currentClip.getCutEndTime();

            long deltaTime = (long) (this.currentClip.getSpeed() * 100000.0f);
            if (this.cutStartTime - this.currentClip.getStartTime() <= 0L) {
                this.cutStartTime += deltaTime;
            }
            if (this.currentClip.getEndTime() - this.cutEndTime <= 0L) {
                this.cutEndTime -= deltaTime;
                this.cutEndTime = Math.max(1L, this.cutEndTime);
            }
            this.cutStartTime = Math.min(this.cutStartTime, this.cutEndTime - 1L);
        } else {
            // With no earlier cut, the default selection is the middle half of the clip.
            this.cutStartTime = TimeUtils.interpolateTime(this.currentClip.getStartTime(), this.currentClip.getEndTime(), 0.25f);
            this.cutEndTime = TimeUtils.interpolateTime(this.currentClip.getStartTime(), this.currentClip.getEndTime(), 0.75f);
        }
        updateCutClips();
    }

    @Override
    public void onTrimChanged(EditableClip clip, int eIndex, int sIndex, int eTime, int sTime) {
        super.onTrimChanged(clip, eIndex, sIndex, eTime, sTime);
        // When eIndex is 4, the progress is moved to the end.
        if (eIndex == 4) {
            seekAndUpdate(1.0f);
        }
    }

    @Override
    public void onClipTimeChanged(EditableClip clip, long time) {
        super.onClipTimeChanged(clip, time);
        // Converts player time, which runs over the left then right span, back to whole-clip
        // progress: 1 once past both spans, from cutEnd in the right span, and from the clip start
        // otherwise. Skipped while the host is seeking.
        if (!this.host.isSeeking()) {
            float progress;
            long leftDuration = this.leftClip.getPlayDuration();
            if (time >= leftDuration + this.rightClip.getPlayDuration()) {
                progress = 1.0f;
            } else if (time > leftDuration) {
                long rightTime = this.rightClip.toSourceOffset(time - leftDuration);
                progress = this.toClampedFraction(this.cutEndTime + rightTime);
            } else {
                long leftTime = this.leftClip.toSourceOffset(time);
                progress = this.toClampedFraction(this.currentClip.getStartTime() + leftTime);
            }
            this.speedFraction = progress;
            seekAndUpdate(progress);
        }
    }

    @Override
    long computeSeekTime(VideoClip clip, VideoClip videoClip) {
        long clipPosition = this.host.getCurrentPosition();
        // While a position is pending, the clamped speedFraction scaled by the trim duration is
        // used instead of the host position.
        if (this.pendingPositionUs != -1L) {
            float progress = Math.max(0.0f, Math.min(1.0f, this.speedFraction));
            long position = (long) (this.currentClip.getTrimDuration() * progress);
            return position;
        } else {
            return clip.toPlayTime(clipPosition + this.currentClip.getCutStartTime());
        }
    }
}

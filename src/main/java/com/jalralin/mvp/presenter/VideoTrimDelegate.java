/*
 * Handles trimming a single clip: setTrimProgress turns handle drags into cut ratios and times,
 * keeps the two handles apart by at least 100000 relative to the source length, and mirrors the
 * chosen span into sourceClip, a copy made in initCurrentClipInfo. applyTrimRange copies that span
 * into the clip's range, restoreOriginalRange resets range and handles to the trim, and cancelTrim
 * and restoreClipOnCancel push saved times back through the timeline. Every span change rebuilds
 * the clip property for player slot 0 with overlap cleared and then refreshes handles, playhead
 * and the apply and changed flags on the view. initCurrentClipInfo must run before the others
 * because they read sourceClip and the cut times.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import app.util.Logger;

import app.util3.AppUtils;

import com.jalralin.instashot.common.ClipEditHelper;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;
import com.jalralin.instashot.videoengine.VideoClip;

class VideoTrimDelegate extends VideoTrimDelegate2 {
    /**
     * Last ratio given to setTrimProgress; cancelTrim restores the progress bar to it.
     */
    private float progress;
    /**
     * Working copy whose time range follows the handles; applyTrimRange copies it into the clip's
     * range and commitTrim syncs it back.
     */
    private EditableClip sourceClip;

    VideoTrimDelegate(Context context, VideoEditHost editHost, boolean restore) {
        super(context, editHost, restore);
        ClipEditHelper.clearClips(context);
    }

    private boolean hasTrimChanged() {
        // True when the range differs from the trim points; applyClipChange uses it to enable
        // apply.
        return (this.currentClip.getRangeStart() == this.currentClip.getTrimStart() && this.currentClip.getRangeEnd() == this.currentClip.getTrimEnd()) ? false : true;
    }

    private boolean hasTrimOffset() {
        // Handle times within 2 of the range ends count as unchanged, e.g. a start handle at
        // 1,000,001 against a range start of 1,000,000 differs by 1 and is ignored.
        return Math.abs(clipTimeAtProgress(this.currentClip, this.cutStartRatio) - this.currentClip.getRangeStart()) > 2 || Math.abs(clipTimeAtProgress(this.currentClip, this.cutEndRatio) - this.currentClip.getRangeEnd()) > 2;
    }

    private long getProgressPosition(float ratio) {
        VideoClip clipAt;
        long timeAtRatio = timeAtRatio(this.currentClip, ratio);
        long offset = 0;
        // For a normal ratio the result is the offset from the clip start, or 0 when that time
        // falls outside the clip while playback is enabled.
        if (ratio != -1.0f) {
            if ((timeAtRatio >= this.currentClip.getStartTime() && timeAtRatio <= this.currentClip.getEndTime()) || !this.playbackEnabled) {
                offset = timeAtRatio - this.currentClip.getStartTime();
            }
            return offset;
        }
        // A ratio of -1 selects the clip end minus half its overlap, scaled by speed, e.g. end
        // 5,000,000, overlap 400,000 and speed 1 give 4,800,000, capped at the host duration and
        // floored at half the previous clip's overlap.
        long endTime = (long) (this.currentClip.getEndTime() - this.currentClip.getOverlapInfo().getDuration() / 2 * this.currentClip.getPlaybackSpeed());
        int indexOfClip = this.timeline.indexOfClip(this.currentClip);
        if ((clipAt = this.timeline.getClipAt(indexOfClip - 1)) != null && clipAt.getOverlapInfo().hasOverlap()) {
            offset = (long) (clipAt.getOverlapInfo().getDuration() / 2 * this.currentClip.getPlaybackSpeed());
        }
        return Math.max(Math.min(endTime, this.host.getDuration()), offset);
    }

    private void resetTrimProgress() {
        this.cutStartRatio = 0.0f;
        this.originalStartRatio = 0.0f;
        this.cutEndRatio = 1.0f;
        this.originalEndRatio = 1.0f;
    }

    private void applyTrimAt(int clipIndex) {
        long progressPosition = getProgressPosition(this.view.getSeekProgress());
        VideoClip videoClip = this.currentClip;
        // The seek progress becomes a source time; adding the clip's trimmed start in the timeline
        // gives the play position, which is clamped before the host seeks.
        long sourceTime = videoClip.toSourceTime(progressPosition + videoClip.getStartTime());
        long playPosition = this.timeline.getTrimmedStartTime(clipIndex) + sourceTime;
        long clampClipTime = clampClipTime(clipIndex, playPosition);
        this.host.seekToClipTime(clipIndex, clampClipTime, true, true);
        this.view.setClipPosition(clipIndex, clampClipTime);
        this.view.setPlayPosition(playPosition);
    }

    private void applyCutAt(int clipIndex) {
        // Seeks the host to its full duration, and places the view at the matching source time
        // after the clip start.
        long duration = this.host.getDuration();
        seekHost(clipIndex, duration, true, true);
        VideoClip videoClip = this.currentClip;
        long sourceTime = videoClip.toSourceTime(videoClip.getStartTime() + duration);
        this.view.setPlayPosition(this.timeline.getTrimmedStartTime(clipIndex) + sourceTime);
        this.view.setClipPosition(clipIndex, sourceTime);
    }

    private void seekToCurrentProgress() {
        // The progress bar is updated from the same position the player is sent to, so the two
        // stay aligned.
        long progressPosition = getProgressPosition(this.view.getSeekProgress());
        updateProgress(toProgress(progressPosition));
        seekPlayerToClipTime(progressPosition, true, true);
    }

    private void updateProgress(float ratio) {
        updateSeekProgress(ratio);
        this.view.setProgress(ratio);
    }

    private void applyClipRange(long startTime, long endTime, boolean flag) {
        // Pauses first so the timeline trim and player reload happen on a stopped player.
        this.player.pause();
        this.timeline.trimClip(this.currentClip, startTime, endTime, flag);
        // When the timeline state is enabled, the smooth-video info is looked up again for the new
        // span and the player reloads the clip.
        if (this.timelineState.isEnabled()) {
            SmoothVideoInfo findSmoothVideo = SmoothVideoInfoLoader.getInstance(this.context).findSmoothVideo(this.currentClip);
            this.currentClip.setSubClipInfo(findSmoothVideo);
            this.player.release4();
            this.player.updateClip(this.currentClip, 0);
        }
        VideoClipProperty clipProperty = this.currentClip.toClipProperty();
        // Overlap is zeroed and track crossing cleared so the clip plays alone in slot 0 without
        // transitions.
        clipProperty.overlapDuration = 0L;
        clipProperty.noTrackCross = false;
        this.player.setClipProperty(0, clipProperty);
    }

    @Override
    public void restoreOriginalRange() {
        if (this.currentClip == null) {
            return;
        }
        VideoPlayer videoPlayer = this.player;
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        // Nothing to reset when the range already equals the trim; the player is still left
        // paused.
        if (this.currentClip.getTrimStart() == this.currentClip.getRangeStart() && this.currentClip.getTrimEnd() == this.currentClip.getRangeEnd()) {
            return;
        }
        resetTrimProgress();
        this.currentClip.setRangeStart(this.currentClip.getTrimStart());
        this.currentClip.setRangeEnd(this.currentClip.getTrimEnd());
        applyClipRange(this.currentClip.getTrimStart(), this.currentClip.getTrimEnd(), true);
        this.host.setBaseClip(this.currentClip.toBaseClip());
        this.cutPositionUs = this.currentClip.getTrimStart();
        seekPlayerToClipTime(0L, false, true);
        this.view.setProgress(0.0f);
        this.view.setClip(this.currentClip);
        this.view.setApplyEnabled(false);
        // The changed flag is recomputed from the reset handles, and the cut times are set back to
        // the trim so a later cancel restores this span.
        this.view.setTrimChanged(hasTrimOffset());
        this.view.setStartProgress(progressOfClip(this.currentClip, this.cutStartRatio));
        this.view.setEndProgress(progressOfClip(this.currentClip, this.cutEndRatio));
        updateTimeline(this.currentClip.getTimelineDuration());
        this.cutStartTime = this.currentClip.getTrimStart();
        this.cutEndTime = this.currentClip.getTrimEnd();
        updateSeekProgress(0.0f);
    }

    @Override
    public void seekByProgress(float ratio) {
        super.seekByProgress(ratio);
        // The ratio is interpolated across the clip's range, and the offset from the clip start is
        // floored at 0 before seeking.
        long interpolateTime = TimeUtils.interpolateTime(this.currentClip.getRangeStart(), this.currentClip.getRangeEnd(), ratio);
        this.seekPositionUs = interpolateTime;
        long max = Math.max(interpolateTime - this.currentClip.getStartTime(), 0L);
        seekPlayerToClipTime(max, false, false);
        updateSeekProgress(ratio);
    }

    @Override
    public void commitTrim() {
        super.commitTrim();
        // A valid sub-clip info is cleared and the player reloads the clip before the committed
        // range is set as its start and end.
        if (this.currentClip.getSubClipInfo().isValid()) {
            this.currentClip.getSubClipInfo().clear();
            this.player.release4();
            this.player.updateClip(this.currentClip, 0);
        }
        VideoClipProperty clipProperty = this.currentClip.toClipProperty();
        clipProperty.startTime = this.currentClip.getRangeStart();
        clipProperty.endTime = this.currentClip.getRangeEnd();
        clipProperty.overlapDuration = 0L;
        clipProperty.noTrackCross = false;
        this.player.setClipProperty(0, clipProperty);
        // Keeps the working copy equal to the committed range.
        this.sourceClip.setTimeRange(this.currentClip.getRangeStart(), this.currentClip.getRangeEnd());
    }

    @Override
    public void cancelTrim(boolean isStartHandle) {
        super.cancelTrim(isStartHandle);
        long cutStart = this.cutStartTime;
        long cutEnd = this.cutEndTime;
        // Puts back the cut times saved by the last handle move or reset.
        this.timeline.trimClip(this.currentClip, cutStart, cutEnd, false);
        VideoClipProperty clipProperty = this.currentClip.toClipProperty();
        clipProperty.overlapDuration = 0L;
        clipProperty.noTrackCross = false;
        this.player.setClipProperty(0, clipProperty);
        // Cancelling the end handle (isStartHandle false) seeks to the length of the restored cut, which is
        // its end; cancelling the start handle seeks to 0.
        long seekTime = !isStartHandle ? cutEnd - cutStart : 0L;
        updateProgress(this.progress);
        seekPlayerToClipTime(seekTime, true, true);
        updateTimeline(this.currentClip.getTimelineDuration());
    }

    @Override
    public void restoreSeekPosition() {
        super.restoreSeekPosition();
        // Seeks to the stored seek position as an offset from the clip start, floored at 0.
        seekPlayerToClipTime(Math.max(this.seekPositionUs - this.currentClip.getStartTime(), 0L), true, true);
    }

    @Override
    public void applyTrimRange() {
        if (this.currentClip == null) {
            return;
        }
        VideoPlayer videoPlayer = this.player;
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        // Returns without change when the working copy already matches the range, and keeps the
        // range when the new span is shorter than 100000, showing the too-short toast.
        if (this.sourceClip.getStartTime() == this.currentClip.getRangeStart() && this.sourceClip.getEndTime() == this.currentClip.getRangeEnd()) {
            return;
        }
        if (this.sourceClip.getTimelineDuration() < 100000L) {
            AppUtils.showVideoTooShortToast(this.context);
            return;
        }
        this.currentClip.setRangeStart(this.sourceClip.getStartTime());
        this.currentClip.setRangeEnd(this.sourceClip.getEndTime());
        this.host.setBaseClip(this.currentClip.toBaseClip());
        this.cutPositionUs = this.sourceClip.getStartTime();
        notifyClipIndex(0);
        this.view.setProgress(0.0f);
        this.view.setStartProgress(progressOfClip(this.currentClip, this.cutStartRatio));
        this.view.setEndProgress(progressOfClip(this.currentClip, this.cutEndRatio));
        updateTimeline(this.currentClip.getTimelineDuration());
        // cutPositionUs equals the new range start here, so the view position is set to 0.
        setViewPosition(this.cutPositionUs - this.currentClip.getRangeStart());
        this.view.setClip(this.currentClip);
        this.view.setApplyEnabled(true);
        this.view.setTrimChanged(hasTrimOffset());
    }

    protected float toProgress(long time) {
        // When the range start differs from the clip start, the time is shifted by their
        // difference so it counts from the range start; the normalized value over the range length
        // is clamped to 0..1.
        return Math.max(0.0f, Math.min(1.0f, TimeUtils.normalizeProgress(this.currentClip.getRangeStart() != this.currentClip.getStartTime() ? time + (this.currentClip.getStartTime() - this.currentClip.getRangeStart()) : time, 0L, this.currentClip.getRangeEnd() - this.currentClip.getRangeStart())));
    }

    protected void updateTimeline(long position) {
        this.view.setPlayheadPosition(position);
    }

    @Override
    public void confirmCut() {
        if (this.currentClip == null) {
            return;
        }
        clearTempClip();
        // A span of at least 100000, or any clip with speed points, is cut and added; a shorter
        // one has its range restored, seeks to the end and shows the too-short toast.
        if (this.currentClip.getTimelineDuration() >= 100000.0f || this.currentClip.hasSpeedPoints()) {
            applyCutRange(this.currentClipIndex, this.cutStartRatio, this.cutEndRatio);
            ClipEditHelper.addClip(this.context, this.currentClip);
            applyTrimAt(this.currentClipIndex);
        } else {
            restoreClipRange(getCurrentClipOrTemp().getStartTime(), getCurrentClipOrTemp().getEndTime());
            applyCutAt(this.currentClipIndex);
            AppUtils.showVideoTooShortToast(this.context);
        }
        // The refresh runs in both branches.
        this.refreshRunnable.run();
    }

    @Override
    protected long clipTimeAtProgress(EditableClip editableClip, float ratio) {
        // The ratio is clamped to 0..1 before it is mapped to a clip time.
        return editableClip.getFadeOutTime(Math.max(0.0f, Math.min(ratio, 1.0f)));
    }

    @Override
    public void setTrimProgress(float ratio, boolean isStartHandle) {
        super.setTrimProgress(ratio, isStartHandle);
        this.progress = ratio;
        // Minimum handle gap as a ratio, 100000 over the source length, clamped to 0..1; e.g. a
        // source length of 2,000,000 gives 0.05.
        float max = Math.max(0.0f, Math.min(1.0f, 100000.0f / ((float) this.currentClip.getSourceLength())));
        long interpolateTime = TimeUtils.interpolateTime(this.currentClip.getRangeStart(), this.currentClip.getRangeEnd(), ratio);
        float progressAtTime = clipProgressAtTime(this.currentClip, interpolateTime);
        if (isStartHandle) {
            // The start handle stays at or above 0 and at least one gap below the end ratio.
            float min = Math.min(this.cutEndRatio - max, Math.max(0.0f, progressAtTime));
            this.cutStartRatio = min;
            this.cutStartTime = clipTimeAtProgress(this.currentClip, min);
        } else {
            // The end handle stays at most 1 and at least one gap above the start ratio.
            float min2 = Math.min(1.0f, Math.max(max + this.cutStartRatio, progressAtTime));
            this.cutEndRatio = min2;
            this.cutEndTime = clipTimeAtProgress(this.currentClip, min2);
        }
        // The host seeks by the same ratio across the working copy's output length, a different
        // scale from the handle mapping.
        long interpolateTime2 = TimeUtils.interpolateTime(0L, this.sourceClip.getOutputLength(), ratio);
        VideoEditHost editHost = this.host;
        if (editHost != null) {
            editHost.seekTo(interpolateTime2, false, false);
        }
        this.sourceClip.setTimeRange(this.cutStartTime, this.cutEndTime);
        long timelineDuration = this.sourceClip.getTimelineDuration();
        this.view.setTrimChanged(hasTrimOffset());
        updateTimeline(timelineDuration);
        updateSeekProgress(ratio);
    }

    @Override
    public void applyClipChange() {
        if (this.currentClip == null) {
            Logger.error("VideoTrimDelegate", "mCurrentCutClip failed, mCurrentCutClip == null");
            return;
        }
        // The player is paused before the property is reset and seeked, and the view flags and
        // handles are then refreshed from the clip.
        this.player.pause();
        VideoClipProperty clipProperty = this.currentClip.toClipProperty();
        clipProperty.overlapDuration = 0L;
        clipProperty.noTrackCross = false;
        this.player.setClipProperty(0, clipProperty);
        seekToCurrentProgress();
        this.view.setApplyEnabled(hasTrimChanged());
        this.view.setTrimChanged(hasTrimOffset());
        this.view.setStartProgress(progressOfClip(this.currentClip, this.cutStartRatio));
        this.view.setEndProgress(progressOfClip(this.currentClip, this.cutEndRatio));
        updateTimeline(this.currentClip.getTimelineDuration());
    }

    @Override
    public void restoreClipOnCancel() {
        super.restoreClipOnCancel();
        // Reapplies the span of the current clip or its temporary copy without the flag used by
        // restoreOriginalRange.
        applyClipRange(getCurrentClipOrTemp().getStartTime(), getCurrentClipOrTemp().getEndTime(), false);
    }

    @Override
    void initCurrentClipInfo() {
        super.initCurrentClipInfo();
        // The working copy and cut times start at the clip's current span.
        this.sourceClip = this.currentClip.copyClip();
        this.cutStartTime = this.currentClip.getStartTime();
        this.cutEndTime = this.currentClip.getEndTime();
        this.cutPositionUs = this.currentClip.getStartTime();
    }

    @Override
    public void onClipUpdated(EditableClip editableClip, long time) {
        super.onClipUpdated(editableClip, time);
        // The progress bar follows clip updates only while the host is not playing.
        if (!this.host.isPlaybackActive()) {
            updateProgress(toProgress(this.currentClip.toPlayTime(time)));
        }
    }
}

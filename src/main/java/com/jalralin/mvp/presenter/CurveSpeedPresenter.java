/*
 * Previews and commits cutting a middle range out of one clip while keeping its curve-speed
 * points. savedOffset is the end of the first kept part and savedDuration is the start of the
 * second, both within the clip's start..end range. refreshSegmentClips keeps two copies cut to
 * those parts, leftClip and rightClip. splitClipsForSpeed loads the same two ranges into player
 * slots 0 and 1, each with its share of the curve rescaled over the joined length. Fractions from
 * the edit view map to positions on the joined playback and back, skipping the removed middle.
 * onCreate commits by trimming clip to the first part and inserting transitionClip, which holds
 * the second part, right after it.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.instashot.common.MediaActions;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.ClipTimeHelper;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoEffectUtils;
import com.jalralin.instashot.videoengine.VideoTrackItem;

import app.ui3.EffectDataManager;
import app.util2.AppUtils;
import app.util2.PlaybackTimeUtils;
import strings.StringDecoder;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

class CurveSpeedPresenter extends PlaybackHandler {
    /**
     * Fraction of the clip's range from the last scroll stop. setAutoPlay maps it to a playback
     * position.
     */
    private float progress;
    /**
     * Fraction tracked by onClipSeek during playback. computeSeekTime uses it while seekTime is
     * set.
     */
    private float playbackProgress;
    /**
     * Previous result of mapProgressToPosition. It is returned again for fractions inside the
     * removed middle, and is -1 until the first mapping.
     */
    private long lastPosition = -1;
    /**
     * Position on the joined left-plus-right playback that the view is sent to on seek, start and
     * auto-play.
     */
    private long pendingPosition;
    /**
     * Source time of the handle moved in the last scroll stop.
     */
    private long activeTrimTime;
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Created lazily by refreshSegmentClips, which must run before their durations are read in
     * onClipSeek, hasShortEdgeClip or mapProgressToPosition.
     */
    private VideoClipItem leftClip;
    private VideoClipItem rightClip;

    CurveSpeedPresenter(Context context, VideoEditView positionView, boolean mute) {
        super(context, positionView, mute);
        MediaActions.clearAll(context);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    void seekClipTime(long time, boolean autoPlay, boolean scroll) {
        if (view != null) {
            view.seekTo(time, autoPlay, scroll);
        }
    }

    private void applyCurrentClip() {
        // The index is -1 when the speed config is valid. In that case the player is reset and
        // updatePlayerClips gets -1 instead of the current index.
        int index = getCurrentClip().getSpeedConfig().isValid() ? -1 : currentClipIndex;
        if (index == -1) {
            player.reset();
        }
        removeTransition();
        applyClipProperties();
        updatePlayerClips(index);
        updateTimeRunnable.run();
        applyClipIndex(currentClipIndex);

        AppUtils.showAppToast(context);
    }

    @Override
    public void onSeekFinished(float progress) {
        super.onSeekFinished(progress);
        // The fraction becomes a joined position, and the view seeks there without playing or
        // scrolling.
        pendingPosition = mapProgressToPosition(progress);

        seekClipTime(pendingPosition, false, false);
        seekByFraction(progress);
    }

    @Override
    public void pausePlayer() {
        super.pausePlayer();
        // Slot 0 gets the full clip range from start to end with no overlap, not only the first
        // part.
        VideoClipProperty property = clip.toVideoClipProperty();
        property.overlapDuration = 0L;
        property.noTrackCross = false;
        property.startTime = clip.getStartTime();
        property.endTime = clip.getEndTime();
        player.setClipProperty(0, property);
    }

    @Override
    public void setAutoPlay(boolean play) {
        super.setAutoPlay(play);

        // Order matters: the copies take the current cut points before splitClipsForSpeed and the
        // duration and position read them.
        refreshSegmentClips();
        splitClipsForSpeed();
        applyDuration(computeSpeedDuration());
        pendingPosition = mapProgressToPosition(progress);

        updateProgress(progress);
        if (play) {
            seekClipTime(pendingPosition, true, true);
        } else {
            applyClipIndex(1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        seekClipTime(pendingPosition, true, true);
    }

    @Override
    public void onDestroy() {
    }

    protected float timeToClampedFraction(long time) {
        // Whatever TimeUtils.getProgress returns is held within 0 to 1.
        return Math.max(0, Math.min(1, TimeUtils.getProgress(time, clip.getStartTime(), clip.getEndTime())));
    }

    protected List<CurvePoint> buildCurveSegments(VideoClipItem source, float startFraction, float endFraction) {
        // The copy spans 0 to the kept length: the first part plus the second part. Example: start
        // 0, end 10,000,000, savedOffset 2,000,000 and savedDuration 7,000,000 give 5,000,000.
        long segmentDuration = savedOffset - clip.getStartTime() + clip.getEndTime() - savedDuration;
        VideoClip2 duplicate = source.copyItem();
        duplicate.setStartTime(0);
        duplicate.setEndTime(segmentDuration);
        List<CurvePoint> points = new ArrayList<>();
        // An endFraction of 1 is checked first, so (0, 1) rescales from 0 onward. A pair with
        // neither bound at the edge gives an empty list.
        if (Float.compare(endFraction, 1f) == 0) {
            points = PlaybackTimeUtils.rescaleCurvePoints(duplicate, startFraction, false);
        } else if (Float.compare(startFraction, 0f) == 0) {
            points = PlaybackTimeUtils.rescaleCurvePoints(duplicate, endFraction, true);
        }
        return points;
    }

    protected long fractionToTimestamp(VideoClipItem source, float fraction) {
        long positionInClip = TimeUtils.interpolate(0, source.getSourceDuration(), fraction);
        // The clip start is added both before the toSourceTime conversion and to its result.
        return source.getStartTime() + source.toSourceTime(positionInClip + source.getStartTime());
    }

    protected void applyDuration(long duration) {
        editView.setDuration(duration);
    }

    @Override
    public void onCreate() {
        // With no clip there is nothing to commit.
        if (clip == null) {
            return;
        }

        refreshSegmentClips();

        // A part shorter than 100,000 on the timeline with no speed points is not split, and
        // applyCurrentClip runs instead.
        if (hasShortEdgeClip()) {
            applyCurrentClip();
            return;
        }

        long startSpeedTime = savedOffset;
        long endSpeedTime = savedDuration;
        long clipEndTime = clip.getEndTime();
        // Curves are built from a copy of clip before its points are cleared below. Building them
        // afterwards would start from the cleared points.
        List<CurvePoint> clipCurvePoints = buildHeadCurves();
        List<CurvePoint> transitionCurvePoints = buildTailCurves();

        // Old points and clip's transition settings are dropped, and the rescaled curves are
        // applied below.
        transitionClip.clearSpeedPoints();
        clip.clearSpeedPoints();
        clip.getTransitionInfo().resetAll();

        transitionClip.setRotation(1);

        // Inserted right after the current clip, so the second part follows the first on the
        // timeline.
        clipManager.addClip(currentClipIndex + 1, transitionClip);
        VideoEffectUtils.splitTransition(clip, transitionClip);

        // clip keeps start..savedOffset. transitionClip takes savedDuration..clipEndTime, which
        // was read before clip was cut.
        clipManager.setClipTimeRange(clip, clip.getStartTime(), startSpeedTime, false);
        if (!clipCurvePoints.isEmpty()) {
            clipManager.applySpeedPoints(clip, clipCurvePoints);
        }
        transitionClip.setOverlapInfo(sourceAttributes);
        clipManager.setClipTimeRange(transitionClip, endSpeedTime, clipEndTime, true);
        if (!transitionCurvePoints.isEmpty()) {
            clipManager.applySpeedPoints(transitionClip, transitionCurvePoints);
        }

        MediaActions.addClip(context, clip);

        // Trim bounds match the new ranges, so a later initProgress sees a trimmed clip and reads
        // its cut points from them.
        transitionClip.setTrimStart(endSpeedTime);
        transitionClip.setTrimEnd(transitionClip.getEndTime());

        clip.setTrimStart(clip.getStartTime());
        clip.setTrimEnd(startSpeedTime);

        updatePlayerClips(currentClipIndex);
        EffectDataManager.getInstance(context).applyClipEffects(false);

        refreshClips(currentClipIndex - 1, currentClipIndex + 1);
        editView.updateClip(view.getVideoClip());
        updateTimeRunnable.run();
        applyClipIndex(currentClipIndex + 1);
    }

    @Override
    public void onScrollStop(float progress, boolean trimStart) {
        super.onScrollStop(progress, trimStart);
        long target = TimeUtils.interpolate(clip.getStartTime(), clip.getEndTime(), progress);
        if (trimStart) {
            target = Math.max(target, clip.getStartTime());
            savedOffset = target;
        } else {
            target = Math.min(target, clip.getEndTime());
            savedDuration = target;
        }
        activeTrimTime = target;
        this.progress = progress;
        refreshSegmentClips();

        VideoClip2 videoClip2 = clip;
        // The moved handle's offset from the clip start, plus the trim start, is converted to
        // playback time for the seek.
        seekClipTime(videoClip2.toPlaybackTime(
                activeTrimTime - videoClip2.getStartTime() + clip.getTrimStart()), false, false);
        applyDuration(computeSpeedDuration());

        seekByFraction(progress);
    }

    @Override
    public void onUpdate() {
        if (clip == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        if (player == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        player.pause();
        splitClipsForSpeed();
        seekToProgress();
        editView.setControlsEnabled(false);
        applyDuration(computeSpeedDuration());
    }

    @Override
    public void updateVolume() {
        super.updateVolume();
        pausePlayback();
    }

    protected List<CurvePoint> buildHeadCurves() {
        float mid = getSegmentRatio();
        return buildCurveSegments(clip, 0.0f, mid);
    }

    @Override
    public long getSnapOffset(float startFraction, float endFraction) {
        float first = Math.min(startFraction, endFraction);
        long timelineOffset;
        float last = Math.max(startFraction, endFraction);
        long clipDuration = clip.getSourceDuration();
        if (!clip.hasSpeedPoints()) {
            timelineOffset = (long) ((last - first) * clipDuration);
        } else {
            long startTime = fractionToTimestamp(clip, first);
            long endTime = fractionToTimestamp(clip, last);
            List<CurvePoint> points = buildCurveSegments(clip, first, last);
            long timestampDuration = endTime - startTime;
            timelineOffset = ClipTimeHelper.getTimelinePosition(points, timestampDuration);
        }
        return timelineOffset / 1000L;
    }

    @Override
    void initProgress() {
        super.initProgress();
        // An untrimmed clip starts with cuts at 25% and 75% of its range. For a range of
        // 0..4,000,000 that gives 1,000,000 and 3,000,000.
        if (Math.abs(clip.getTrimStart() - clip.getStartTime()) <= 0 && Math.abs(clip.getTrimEnd() - clip.getEndTime()) <= 0) {
            savedOffset = TimeUtils.interpolate(clip.getStartTime(), clip.getEndTime(), 0.25f);
            savedDuration = TimeUtils.interpolate(clip.getStartTime(), clip.getEndTime(), 0.75f);
        } else {
            savedOffset = clip.getTrimStart();
            savedDuration = clip.getTrimEnd();
            // A trimmed clip uses its trim bounds. A bound lying on or past the clip's edge moves
            // inward by speed × 100,000, so speed 2 moves it 200,000. savedDuration stays at least
            // 1 and savedOffset at least one below it.
            long us = (long) (clip.getSpeed() * 100000f);
            if (savedOffset - clip.getStartTime() <= 0) {
                savedOffset += us;
            }
            if (clip.getEndTime() - savedDuration <= 0) {
                savedDuration -= us;
                savedDuration = Math.max(1, savedDuration);
            }
            savedOffset = Math.min(savedOffset, savedDuration - 1);
        }
        refreshSegmentClips();
    }

    @Override
    public void onClipChanged(VideoClipItem newClip, int action, int end, int forward, int velocity) {
        super.onClipChanged(newClip, action, end, forward, velocity);
        // Action 4 sets the progress to 1.
        if (action == 4) {
            updateProgress(1.0f);
        }
    }

    @Override
    public void onClipSeek(VideoClipItem clip, long time) {
        super.onClipSeek(clip, time);
        // Only while playing. At or past the end of both parts the fraction is 1. In the right
        // part, the local time is converted and offset from savedDuration. Example: with a
        // 2,000,000-long left part, a time of 2,500,000 is 500,000 into the right part. In the
        // left part, its source time plus the clip start is used.
        if (!view.isPaused()) {
            long durationL = leftClip.getTimelineDuration();
            float playbackProgress;
            if (time >= durationL + rightClip.getTimelineDuration()) {
                playbackProgress = 1.0f;
            } else if (time > durationL) {
                long localTime = time - durationL;
                playbackProgress = timeToClampedFraction(savedDuration + rightClip.toSourceTime(localTime + rightClip.getStartTime()));
            } else {
                playbackProgress = timeToClampedFraction(leftClip.toSourceTime(time + leftClip.getStartTime()) + this.clip.getStartTime());
            }
            this.playbackProgress = playbackProgress;
            updateProgress(playbackProgress);
        }
    }

    @Override
    long computeSeekTime(VideoClip2 source, VideoClip2 transition) {
        long playerTime = view.getSavedPosition();
        // While seekTime is set, the position is playbackProgress, held in 0..1, times the source
        // duration: 0.5 of 6,000,000 gives 3,000,000. Otherwise the view's saved position plus the
        // trim start is converted to playback time.
        if (seekTime != -1L) {
            float clampedProgress = Math.max(0.0f, Math.min(1.0f, playbackProgress));
            return (long) (clampedProgress * clip.getSourceDuration());
        }
        return source.toPlaybackTime(playerTime + clip.getTrimStart());
    }

    private void seekToProgress() {
        float progress = editView.getSeekFraction();
        long timestamp = TimeUtils.interpolate(clip.getStartTime(), clip.getEndTime(), progress);
        float startFraction = timeToFraction(savedOffset);
        float endFraction = timeToFraction(savedDuration);
        long timeOffset;
        int targetIsRight;
        // Before the first cut, seekAt gets target 0 and the offset from the clip start. After the
        // second cut it gets target 1 and the offset from savedDuration. Example: cuts at 0.25 and
        // 0.75 over 0..4,000,000 and fraction 0.9 give 3,600,000, which is 600,000 into part 1.
        // Inside the removed middle, it seeks target 0 at 0 and the progress becomes 0.
        if (progress <= startFraction) {
            timeOffset = timestamp - clip.getStartTime();
            targetIsRight = 0;
        } else if (progress >= endFraction) {
            timeOffset = timestamp - savedDuration;
            targetIsRight = 1;
        } else {
            timeOffset = 0L;
            progress = 0;
            targetIsRight = 0;
        }
        seekAt(targetIsRight, Math.max(0L, timeOffset), true, true);
        updateProgress(progress);
        editView.setProgress(progress);
        editView.setStartProgress(startFraction);
        editView.setEndProgress(endFraction);
    }

    private float getSegmentRatio() {
        // Share of the kept length taken by the first part: 2,000,000 of 5,000,000 gives 0.4. The
        // curve is split between the two parts at this point.
        return (savedOffset - clip.getStartTime()) * 1.0f / getSegmentDuration();
    }

    /**
     * Kept length: start..savedOffset plus savedDuration..end.
     */
    private long getSegmentDuration() {
        return savedOffset - clip.getStartTime() + clip.getEndTime() - savedDuration;
    }

    private List<CurvePoint> buildTailCurves() {
        float mid = getSegmentRatio();
        return buildCurveSegments(clip, mid, 1.0f);
    }

    private void splitClipsForSpeed() {
        int selectionFlag = -1;
        // A valid speed config is cleared, and slot 0 is reloaded with clip before its property is
        // set below.
        if (clip.getSpeedConfig().isValid()) {
            clip.getSpeedConfig().clear();
            selectionFlag = 1;
        }
        // transitionClip is created from clip on first use and loaded into slot 1.
        if (transitionClip == null) {
            transitionClip = clip.copyItem();
            view.setTransitionClip(transitionClip);
            player.updateClip(transitionClip, 1);
        }

        float mid = getSegmentRatio();

        VideoClipProperty firstProperty = clip.toVideoClipProperty();
        firstProperty.overlapDuration = 0;
        firstProperty.noTrackCross = false;
        firstProperty.startTime = clip.getStartTime();
        firstProperty.endTime = savedOffset;
        List<CurvePoint> firstCurve = buildCurveSegments(clip, 0.0f, mid);
        if (!firstCurve.isEmpty()) {
            firstProperty.curveSpeed = CurvePoint.toDoubleArray(firstCurve);
            // The same curve goes on leftClip, whose timeline duration the position mapping reads.
            leftClip.setCurveSpeedPoints(firstCurve);
        }

        if (selectionFlag != -1) {
            player.removeClip(0);
            player.updateClip(clip, 0);
        }

        player.setClipProperty(0, firstProperty);

        VideoClipProperty transitionProperty = transitionClip.toVideoClipProperty();
        transitionProperty.overlapDuration = 0;
        transitionProperty.noTrackCross = false;
        // Slot 1 plays savedDuration to the clip end with no overlap, and rightClip gets its curve
        // share.
        transitionProperty.startTime = savedDuration;
        transitionProperty.endTime = clip.getEndTime();
        List<CurvePoint> transitionCurve = buildCurveSegments(clip, mid, 1.0f);
        if (!transitionCurve.isEmpty()) {
            transitionProperty.curveSpeed = CurvePoint.toDoubleArray(transitionCurve);
            rightClip.setCurveSpeedPoints(transitionCurve);
        }
        player.setClipProperty(1, transitionProperty);
    }

    private void updateProgress(float progress) {
        seekByFraction(progress);
        editView.setProgress(progress);
    }

    private void refreshSegmentClips() {
        // The copies are made once. Later calls only move their ranges to the current cut points.
        if (leftClip == null) {
            leftClip = clip.copyItem();
        }
        leftClip.setTimeRange(clip.getStartTime(), savedOffset);
        if (rightClip == null) {
            rightClip = clip.copyItem();
        }
        rightClip.setTimeRange(savedDuration, clip.getEndTime());
    }

    private void pausePlayback() {
        // Runs after every volume update. When the media source is valid and the cache has a
        // matching track, that track becomes the clip's speed config and slot 0 is reloaded. Slot
        // 0 then takes clip's own properties without overlap.
        player.pause();
        removeTransition();
        if (mediaSource.isValid()) {
            VideoTrackItem smoothItem = SmoothVideoCache.getInstance(context).getMatchingVideo(clip);
            if (smoothItem != null) {
                clip.setSpeedConfig(smoothItem);
                player.reset();
                player.updateClip(clip, 0);
            }
        }
        VideoClipProperty firstProperty = clip.toVideoClipProperty();
        firstProperty.overlapDuration = 0;
        firstProperty.noTrackCross = false;
        player.setClipProperty(0, firstProperty);
    }

    private boolean hasShortEdgeClip() {
        long leftDuration = leftClip.getTimelineDuration();
        // A part is short under 100,000 of timeline duration, but not if it has speed points.
        boolean shortLeft = (leftDuration < 100000L &&
                !leftClip.hasSpeedPoints());
        boolean shortRight = (rightClip.getTimelineDuration() < 100000L &&
                !rightClip.hasSpeedPoints());
        return shortLeft || shortRight;
    }


    private long computeSpeedDuration() {
        // The kept fraction is 1 minus the fraction at savedDuration, plus the fraction at
        // savedOffset, and that fraction times the source duration is the kept length. Cuts at
        // 0.25 and 0.75 over 8,000,000 keep 4,000,000.
        return (long) ((1 - TimeUtils.getProgress(savedDuration, clip.getStartTime(), clip.getEndTime()) +
                TimeUtils.getProgress(savedOffset, clip.getStartTime(), clip.getEndTime())) * clip.getSourceDuration());
    }

    private long mapProgressToPosition(float progress) {
        long progressTime = TimeUtils.interpolate(clip.getStartTime(), clip.getEndTime(), progress);
        long result;
        // In the first part, the left copy's playback time is capped one below its length. In the
        // second part, the left length is added to the right copy's playback time for the offset
        // past savedDuration plus its trim start.
        if (progressTime <= savedOffset) {
            result = Math.min(leftClip.getTimelineDuration() - 1L, leftClip.toPlaybackTime(progressTime));
        } else if (progressTime >= savedDuration) {
            long localTime = progressTime - savedDuration + rightClip.getTrimStart();
            result = leftClip.getTimelineDuration() + rightClip.toPlaybackTime(localTime);
        } else {
            // Inside the removed middle, the previous position is repeated.
            result = lastPosition;
        }
        lastPosition = result;
        return result;
    }

    private float timeToFraction(long time) {
        // Unclamped counterpart of timeToClampedFraction.
        return TimeUtils.getProgress(time, clip.getStartTime(), clip.getEndTime());
    }
}

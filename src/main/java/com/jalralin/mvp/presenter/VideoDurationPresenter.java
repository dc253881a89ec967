/*
 * Presenter for splitting a video clip into segments on its timeline. It converts between timeline
 * fractions, source times and clip-relative offsets, and keeps savedMinTime as the source time the
 * player should show. Lifecycle overrides move savedMinTime: onPrepare puts it at the clip's
 * middle, scroll and seek callbacks move it, and onDestroy returns it to the clip start. onCreate
 * reads the segments from the edit view. When there is more than one, applySegments turns them
 * into separate clips in the clip manager, carrying any speed curve over to each piece.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.instashot.common.TrackAdapter;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.ClipTimeHelper;
import com.jalralin.instashot.videoengine.VideoEffectUtils;
import com.jalralin.instashot.widget.SegmentInfo;
import com.google.gson.Gson;

import app.ui3.EffectDataManager;
import app.util.AppLog;
import com.google.gson.reflect.TypeToken;
import strings.StringDecoder;
import app.util2.AppUtils;
import app.util2.PlaybackTimeUtils;

import java.util.List;

class VideoDurationPresenter extends PlaybackHandler {
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * Clip progress from the last onScrollStop, replayed by setAutoPlay.
     */
    private float lastProgress;

    VideoDurationPresenter(Context context, VideoEditView view, boolean autoPlay) {
        super(context, view, autoPlay);
    }

    /**
     * Each SegmentInfo holds start and end fractions of the clip's timeline duration. `copy` is an
     * untouched snapshot, so every split is measured against the original clip even after earlier
     * segments have edited `clip`. Segment 0 reuses `clip` and each later segment becomes a new
     * copy inserted at currentClipIndex + i. Only the last segment keeps sourceAttributes as its
     * overlap info; the rest have it reset.
     */
    private void applySegments(List<SegmentInfo> infoList) {
        player.pause();

        long timelineDuration = this.clip.getTimelineDuration();
        VideoClipItem copy = this.clip.copyItem();

        for (int i = 0; i < infoList.size(); i++) {
            SegmentInfo segmentInfo = infoList.get(i);

            long split1Timeline = TimeUtils.interpolate(0, timelineDuration, segmentInfo.start);
            long split1 = copy.getStartTime() + copy.toPlaybackTime(split1Timeline);
            long split2Timeline = TimeUtils.interpolate(0, timelineDuration, segmentInfo.end);
            long split2 = copy.getStartTime() + copy.toPlaybackTime(split2Timeline);

            int clipIndex = currentClipIndex + i;

            VideoClipItem newClip = i == 0 ? clip : copy.copyItem();
            if (i == infoList.size() - 1) {
                newClip.setOverlapInfo(sourceAttributes);
            } else {
                newClip.getOverlapInfo().reset();
            }
            if (newClip != clip) {
                newClip.setRotation(1);
                clipManager.addClip(clipIndex, newClip);
            }
            // Speed data is cleared before the time range is set, and then rebuilt for this
            // segment only when the original clip had speed points.
            newClip.clearSpeedPoints();
            newClip.getSpeedConfig().clear();
            VideoEffectUtils.trimTransitionEdge(newClip, infoList.size(), i);
            clipManager.setClipTimeRange(newClip, split1, split2, i == infoList.size() - 1);
            if (copy.hasSpeedPoints()) {
                // Rescales the original speed curve to the segment's start and end fractions; an
                // empty result leaves the segment without speed points.
                List<CurvePoint> playerClips = buildPlayerClips(copy, segmentInfo.start,
                        segmentInfo.end);
                if (!playerClips.isEmpty()) {
                    clipManager.applySpeedPoints(newClip, playerClips);
                }
            }
            newClip.setTrimStart(split1);
            newClip.setTrimEnd(split2);
        }

        EffectDataManager.getInstance(context).applyClipEffects(false);
    }

    /**
     * Offset of savedMinTime from the clip start; for example savedMinTime 5,000,000 with start
     * 2,000,000 gives 3,000,000.
     */
    private long getClipOffset() {
        return savedMinTime - clip.getStartTime();
    }

    private long getMiddleTime() {
        return TimeUtils.interpolate(clip.getStartTime(), clip.getEndTime(), 0.5F);
    }

    /**
     * Maps the seek fraction to a source time, then to progress between trimStart and trimEnd,
     * which is handed to view.setVolume.
     */
    private void syncProgress() {
        float progress = editView.getSeekFraction();
        long position = TimeUtils.interpolate(clip.getStartTime(), clip.getEndTime(), progress);
        float scrollProgress = TimeUtils.getProgress(position, clip.getTrimStart(), clip.getTrimEnd());
        view.setVolume(scrollProgress);
    }

    /**
     * The view value is read as a fraction between trim start and trim end. A time outside the
     * clip's start and end resets both the position and the progress to 0.
     */
    private void updatePosition() {
        float hourValue = view.getSpeed();

        long time = TimeUtils.interpolate(clip.getTrimStart(), clip.getTrimEnd(), hourValue);
        long position = time - clip.getStartTime();
        float progress = TimeUtils.getProgress(time,
                clip.getStartTime(), clip.getEndTime());
        if (time < clip.getStartTime() || time > clip.getEndTime()) {
            position = 0;
            progress = 0;
        }

        seekClipTime(position, true, true);
        seekByFraction(progress);
        editView.setProgress(progress);
    }

    private void updateProgressAt(VideoClipItem clip, long position) {
        float progress = getProgressAt(position);
        seekByFraction(progress);
        editView.setProgress(progress);
    }

    /**
     * Turns a timeline fraction into a fraction of the clip's playback duration by going through
     * toPlaybackTime, so speed changes are taken into account.
     */
    private float toClipProgress(float progress) {
        long timelineDuration = clip.getTimelineDuration();
        long timelinePosition = (long) (progress * timelineDuration);
        long playbackPosition = clip.toPlaybackTime(timelinePosition);
        return playbackPosition * 1.0f / clip.getDuration();
    }

    @Override
    public void onPrepare() {
        if (player != null) {
            player.pause();
        }
        // Parks the playhead at the clip's middle and turns the controls off while the segment
        // editor is open.
        savedMinTime = getMiddleTime();
        long position = getClipOffset();
        seekClipTime(position, true, true);
        editView.hideLoading();
        editView.setControlsEnabled(false);
        seekView(position);
    }

    @Override
    public void onSeekFinished(float progress) {
        super.onSeekFinished(progress);
        // The incoming fraction is converted to clip progress before it becomes the new
        // savedMinTime.
        progress = toClipProgress(progress);
        savedMinTime = TimeUtils.interpolate(clip.getStartTime(), clip.getEndTime(), progress);
        seekClipTime(getClipOffset(), false, false);
        seekByFraction(progress);
    }

    @Override
    void seekByFraction(float fraction) {
        // The fraction is clamped to 0..1 first, so 1.3 shows the full timeline duration.
        float playbackProgress = Math.max(0, Math.min(1, fraction));
        long playbackPosition = (long) (playbackProgress * clip.getTimelineDuration());
        editView.setCurrentTime(playbackPosition);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        super.setAutoPlay(autoPlay);
        seekByFraction(lastProgress);
        editView.setProgress(lastProgress);
        seekClipTime(getClipOffset(), true, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        seekClipTime(getClipOffset(), true, true);
    }

    @Override
    public void onDestroy() {
        // The toast is skipped while the user is still scrubbing.
        if (!editView.isScrubbing()) {
            AppUtils.showAppToast(context);
        }
        if (player != null) {
            player.pause();
        }
        // Resetting to the clip start makes getClipOffset 0, so the player and view return to the
        // beginning with the controls enabled again.
        savedMinTime = clip.getStartTime();
        long position = getClipOffset();
        seekClipTime(position, true, true);
        editView.setProgress(0);
        editView.setControlsEnabled(true);
        seekView(position);
    }

    @Override
    public void onCreate() {
        float progress = editView.getSeekFraction();
        if (!editView.isScrubbing()) {
            // The toast appears only for a split strictly inside the clip (0 < progress < 1) on a
            // clip without speed points.
            if (progress > 0.0F && progress < 1.0F && this.clip != null && !this.clip.hasSpeedPoints()) {
                AppUtils.showAppToast(context);
            }
            AppLog.error(logTag, StringDecoder.decode("", ""));
        }
        if (this.clip == null) {
            return;
        }

        player.pause();
        int clipIndex = this.currentClipIndex;
        List<SegmentInfo> segments = editView.getSegments();
        applyClipProperties();
        player.reset();
        // Splitting happens only for two or more segments, inside the TrackAdapter guard.
        // Afterwards the index points at the second segment, one past the original.
        if (segments.size() > 1) {
            TrackAdapter.Guard.begin();
            applySegments(segments);
            TrackAdapter.Guard.end();
            clipIndex = this.currentClipIndex + 1;
        }
        // Player clips and the time display are refreshed before the chosen index is applied.
        updatePlayerClips(-1);
        updateTimeRunnable.run();
        applyClipIndex(clipIndex);
    }

    @Override
    public void onScrollStop(float hourValue, boolean isPlayProgress) {
        super.onScrollStop(hourValue, isPlayProgress);
        hourValue = toClipProgress(hourValue);
        long minStartTime = TimeUtils.interpolate(clip.getStartTime(), clip.getEndTime(),
                hourValue);

        // The same source time is stored as the offset or as the duration, depending on which
        // handle moved, and always as savedMinTime.
        if (isPlayProgress) {
            savedOffset = minStartTime;
        } else {
            savedDuration = minStartTime;
        }
        savedMinTime = minStartTime;
        lastProgress = hourValue;
        seekClipTime(getClipOffset(), false, false);
        seekByFraction(hourValue);
    }

    @Override
    public void onUpdate() {
        if (clip == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return;
        }

        player.pause();
        // Loads the clip into player slot 0 with overlap and track crossing turned off.
        VideoClipProperty property = clip.toVideoClipProperty();
        property.overlapDuration = 0;
        property.noTrackCross = false;
        player.setClipProperty(0, property);

        updatePosition();
        editView.setOverlayVisible(true);
        editView.setControlsEnabled(false);

        // A negative timeline duration is clamped so the scroll target is never below 0.
        scrollTo(Math.max(clip.getTimelineDuration(), 0));
    }

    @Override
    public void updateVolume() {
        super.updateVolume();
        syncProgress();
        editView.hideLoading();
    }

    @Override
    public long getSnapOffset(float startProgress, float endProgress) {
        // The arguments may come in either order. Without speed points the span is linear: 0.8 and
        // 0.2 over 10,000,000 give 0.6 × 10,000,000 = 6,000,000, returned as 6,000 after dividing
        // by 1000. With speed points the span is measured through the rescaled curve.
        float minProgress = Math.min(startProgress, endProgress);
        float maxProgress = Math.max(startProgress, endProgress);
        long duration = 0;
        long timelineDuration = clip.getTimelineDuration();

        if (!clip.hasSpeedPoints()) {
            duration = (long) ((maxProgress - minProgress) * timelineDuration);
        } else {
            long sourceTime1 = toSourceTime(clip, minProgress);
            long sourceTime2 = toSourceTime(clip, maxProgress);
            List<CurvePoint> playerClips = buildPlayerClips(clip, minProgress, maxProgress);
            duration = ClipTimeHelper.getTimelinePosition(playerClips, sourceTime2 - sourceTime1);
        }
        return duration / 1000L;
    }

    @Override
    void initProgress() {
        super.initProgress();
        savedMinTime = getMiddleTime();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // Progress defaults to 0.5 when nothing was saved.
        float progress = savedInstanceState.getFloat(StringDecoder.decode("", ""),
                0.5f);
        savedMinTime = TimeUtils.interpolate(clip.getStartTime(), clip.getEndTime(), progress);
        editView.setProgress(progress);

        String json = savedInstanceState.getString(StringDecoder.decode("", ""));
        // Speed values come back from JSON; a parse failure is printed and ignored, and the
        // controls are enabled only when the list is non-empty.
        if (!TextUtils.isEmpty(json)) {
            try {
                List<Float> curveValues = new Gson().fromJson(json, new TypeToken<List<Float>>() {}.getType());
                editView.setSpeedValues(curveValues);
                editView.setControlsEnabled(curveValues.size() > 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        // The seek fraction is written twice, then the speed values are written as JSON; a
        // serialization error is printed and not rethrown.
        outState.putFloat(StringDecoder.decode("", ""), editView.getSeekFraction());
        outState.putFloat(StringDecoder.decode("", ""), editView.getSeekFraction());

        try {
            outState.putString(StringDecoder.decode("", ""), new Gson().toJson(editView.getSpeedValues()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClipSeek(VideoClipItem item, long position) {
        super.onClipSeek(item, position);
        // The progress bar follows player seeks only while the view is not paused.
        if (!view.isPaused()) {
            updateProgressAt(item, position);
        }
    }

    /**
     * Clamped to 0..1, so positions past either end of the clip pin to those ends.
     */
    protected float getProgressAt(long position) {
        long item = clip.getEndTime() - clip.getStartTime();
        long toClipTime = clip.toPlaybackTime(position);
        return Math.max(0.0f, Math.min(1.0f, toClipTime * 1.0f / item));
    }

    /**
     * First rescales the copy's curve to start at progressA, then cuts it at B's share of what
     * remains. For example, A = 0.2 and B = 0.6 give (0.6 − 0.2) / (1 − 0.2) = 0.5.
     */
    protected List<CurvePoint> buildPlayerClips(VideoClipItem item, float progress1,
                                                float progress2) {
        VideoClipItem copy = item.copyItem();
        long sourceTime1 = toSourceTime(copy, progress1);
        long sourceTime2 = toSourceTime(copy, progress2);

        float progressA = TimeUtils.getProgress(sourceTime1, item.getStartTime(),
                item.getEndTime());
        float progressB = TimeUtils.getProgress(sourceTime2, item.getStartTime(),
                item.getEndTime());

        List<CurvePoint> startPoints = PlaybackTimeUtils.rescaleCurvePoints(copy, progressA, false);
        if (!startPoints.isEmpty()) {
            copy.setCurveSpeedPoints(startPoints);
            return PlaybackTimeUtils.rescaleCurvePoints(copy, (progressB - progressA) /
                    (1 - progressA), true);
        }
        return startPoints;
    }

    /**
     * Source time is the clip start plus the playback time at the given fraction of the timeline.
     */
    protected long toSourceTime(VideoClipItem item, float progress) {
        long timelineDuration = item.getTimelineDuration();
        long timelineTime = TimeUtils.interpolate(0, timelineDuration, progress);
        return item.getStartTime() + item.toPlaybackTime(timelineTime);
    }
}

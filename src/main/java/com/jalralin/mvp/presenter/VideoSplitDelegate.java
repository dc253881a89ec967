/*
 * Runs split mode for the current clip on top of the trimming base. The cut point is kept as an
 * absolute time in cutPositionUs, and getRemainingDuration turns it into the clip-relative offset
 * that seekPlayerToClipTime expects. apply reads the split ranges from the view; when there is
 * more than one, applySplits makes currentClip the first segment and inserts copies after it, each
 * trimmed to its own range. The tracks are then refreshed and the new index is reported. The split
 * progress and the split list are kept in the Bundle, the list as JSON.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.Logger;

import app.util3.AppUtils;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.TrackAdapter;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.ClipRangeHelper;
import com.jalralin.instashot.videoengine.VideoInfoUtil;
import com.jalralin.instashot.widget.FloatPair;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

class VideoSplitDelegate extends VideoTrimDelegate2 {
    /**
     * The last clip-local ratio set by onSeek; setPlaybackEnabled redraws the position and the
     * indicator from it.
     */
    private float lastRatio;

    VideoSplitDelegate(Context context, VideoEditHost host, boolean restore) {
        super(context, host, restore);
    }

    /**
     * Each pair holds start and end fractions of the current clip's timeline duration. They are
     * resolved against baseClip, a copy taken before anything changes, so later segments still see
     * the original range and speed after currentClip has been trimmed as segment 0.
     */
    private void applySplits(List<FloatPair> splits) {
        player.pause();
        long currentDuration = currentClip.getTimelineDuration();
        EditableClip baseClip = currentClip.copyClip();
        for (int i = 0; i < splits.size(); i++) {
            FloatPair splitPair = splits.get(i);
            long start = TimeUtils.interpolateTime(0L, currentDuration, splitPair.start);
            long newStart = baseClip.getStartTime() + baseClip.toPlayTime(start);
            long end = TimeUtils.interpolateTime(0L, currentDuration, splitPair.end);
            long newEnd = baseClip.getStartTime() + baseClip.toPlayTime(end);

            EditableClip split;
            // Segment i goes in at currentClipIndex + i; segment 0 reuses currentClip, which is
            // already in the timeline, so it is not added again.
            int index = currentClipIndex + i;
            if (i == 0) {
                split = currentClip;
            } else {
                split = baseClip.copyClip();
            }
            // Only the last segment gets originalProperty back as its overlap info; every earlier
            // segment has its overlap info reset.
            if (i == splits.size() - 1) {
                split.setOverlapInfo(originalProperty);
            } else {
                split.getOverlapInfo().reset();
            }

            if (split != currentClip) {
                split.setOrientation(1);
                timeline.addClip(index, split);
            }
            // Speed points and sub-clip info are cleared on every segment, currentClip included,
            // before trimming; any curve is rebuilt from baseClip below.
            split.clearSpeedPoints();
            split.getSubClipInfo().clear();
            VideoInfoUtil.applySplitInfo(split, splits.size(), i);
            // trim the segment to the requested range
            timeline.trimClip(split, newStart, newEnd, i == splits.size() - 1);
            // The curve is rebuilt from baseClip, limited to this pair's fractions; an empty
            // result leaves the segment without speed effects.
            if (baseClip.hasSpeedPoints()) {
                List<CurveSpeedNode> points = collectAudioClips(baseClip, splitPair.start, splitPair.end);
                if (!points.isEmpty()) {
                    timeline.setClipEffects(split, points);
                }
            }
            split.setRangeStart(newStart);
            split.setRangeEnd(newEnd);
        }
    }

    /**
     * Offset of the cut point from the clip's start. seekPlayerToClipTime adds the start back, so
     * passing this value seeks to cutPositionUs.
     */
    private long getRemainingDuration() {
        return cutPositionUs - currentClip.getStartTime();
    }

    private long getMidPosition() {
        return TimeUtils.interpolateTime(currentClip.getStartTime(), currentClip.getEndTime(), 0.5f);
    }

    /**
     * The view's progress is first mapped to a time between start and end, and then renormalised
     * against rangeStart and rangeEnd before it goes to the host.
     */
    private void syncSplitProgress() {
        float progress = view.getProgress();
        float middle = TimeUtils.normalizeProgress(
                TimeUtils.interpolateTime(currentClip.getStartTime(), currentClip.getEndTime(), progress),
                currentClip.getRangeStart(), currentClip.getRangeEnd());
        host.setProgress(middle);
    }

    /**
     * Reverses syncSplitProgress. When the host's time falls outside start..end, the player seeks
     * to the clip's start and the progress shows 0.
     */
    private void applyCurrentTime() {
        float progress = host.getProgress();
        long time = TimeUtils.interpolateTime(currentClip.getRangeStart(), currentClip.getRangeEnd(), progress);
        long posInClip = time - currentClip.getStartTime();
        float local = TimeUtils.normalizeProgress(time, currentClip.getStartTime(), currentClip.getEndTime());
        if (time < currentClip.getStartTime() || time > currentClip.getEndTime()) {
            posInClip = 0L;
            local = 0.0f;
        }
        seekPlayerToClipTime(posInClip, true, true);
        updateSeekProgress(local);
        view.setIndicatorProgress(local);
    }

    private void updateProgressFromTime(EditableClip clip, long time) {
        float progress = timeToProgress(time);
        updateSeekProgress(progress);
        view.setIndicatorProgress(progress);
    }

    @Override
    void updateSeekProgress(float ratio) {
        // Unlike the base method, this scales by the timeline duration. Example: a ratio of 0.5 on
        // 8000000 gives 4000000, and 1.3 is clamped to the full duration.
        long time = (long) (Math.max(0.0f, Math.min(1.0f, ratio)) * currentClip.getTimelineDuration());
        view.setPosition(time);
    }

    @Override
    public void setPlaybackEnabled(boolean active) {
        // The base call only stores the flag; the view is then redrawn from lastRatio and the
        // player goes back to the cut point.
        super.setPlaybackEnabled(active);
        updateSeekProgress(lastRatio);
        view.setIndicatorProgress(lastRatio);
        seekPlayerToClipTime(getRemainingDuration(), true, true);
    }

    @Override
    public void onPlayCompleted() {
        super.onPlayCompleted();
        seekPlayerToClipTime(getRemainingDuration(), true, true);
    }

    @Override
    public void onExit() {
        if (player != null) {
            player.pause();
        }
        // Leaving split mode moves the cut back to the clip's midpoint and hides the split
        // markers.
        cutPositionUs = getMidPosition();
        long position = getRemainingDuration();
        seekPlayerToClipTime(position, true, true);
        view.refreshControls();
        view.setSplitVisible(false);
        setViewPosition(position);
    }

    @Override
    public void onEnter() {
        if (!view.isTouching()) {
            // The toast shows only while the view is not being touched.
            AppUtils.showVideoTooShortToast(context);
        }
        if (player != null) {
            player.pause();
        }
        // Entering split mode puts the cut at the clip's start, so the offset is 0 and the
        // indicator is set to 0.
        cutPositionUs = currentClip.getStartTime();
        long value = getRemainingDuration();
        seekPlayerToClipTime(value, true, true);
        view.setIndicatorProgress(0.0f);
        view.setSplitVisible(true);
        setViewPosition(value);
    }

    @Override
    public void onScrubStart(float progress) {
        super.onScrubStart(progress);
        // Timeline progress is turned into a clip-local ratio before it is interpolated between
        // start and end. The seek passes false for both the surface and the user-action flags.
        float ratio = toClipRatio(progress);
        cutPositionUs = TimeUtils.interpolateTime(currentClip.getStartTime(), currentClip.getEndTime(), ratio);
        seekPlayerToClipTime(getRemainingDuration(), false, false);
        updateSeekProgress(ratio);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        syncSplitProgress();
        view.refreshControls();
    }

    /**
     * Play time of the given time divided by end minus start, clamped to 0..1. Example: a play
     * time of 3000000 over a span of 12000000 gives 0.25.
     */
    protected float timeToProgress(long time) {
        return Math.max(0.0f, Math.min(1.0f,
                currentClip.toPlayTime(time) * 1.0f / (currentClip.getEndTime() - currentClip.getStartTime())));
    }

    /**
     * Works on a copy, so the clip passed in keeps its speed points. Both fractions become
     * absolute times and then 0..1 positions within start..end. Keyframes are built from
     * playStart, installed on the copy, and built again up to localEnd. An empty first pass is
     * returned as it is.
     */
    protected List<CurveSpeedNode> collectAudioClips(EditableClip clip, float start, float end) {
        EditableClip copy = clip.copyClip();
        float playStart = TimeUtils.normalizeProgress(ratioToTime(copy, start), clip.getStartTime(), clip.getEndTime());
        float playEnd = TimeUtils.normalizeProgress(ratioToTime(copy, end), clip.getStartTime(), clip.getEndTime());

        List<CurveSpeedNode> nodes = app.util3.TimeUtils.buildKeyframes(copy, playStart, false);
        if (!nodes.isEmpty()) {
            float ratio = 1 - playStart;
            copy.setSpeedPoints(nodes);
            // rescale the end point to the part that remains after the start
            float localEnd = (playEnd - playStart) / ratio;
            nodes = app.util3.TimeUtils.buildKeyframes(copy, localEnd, true);
            return nodes;
        }
        return nodes;
    }

    /**
     * The fraction of the timeline duration becomes a play time, and the clip's start time is
     * added to make it absolute.
     */
    protected long ratioToTime(EditableClip clip, float ratio) {
        long delta = TimeUtils.interpolateTime(0, clip.getTimelineDuration(), ratio);
        return clip.getStartTime() + clip.toPlayTime(delta);
    }

    @Override
    public void apply() {
        float progress = view.getSplitProgress();
        if (!view.isTouching()) {
            if (progress > 0 && progress < 1 && currentClip != null && !currentClip.hasSpeedPoints()) {
                AppUtils.showVideoTooShortToast(context);
            }
            Logger.error("VideoSplitDelegate", "The selected position is invalid.");
        }

        if (currentClip == null) {
            return;
        }

        player.pause();

        // With zero or one range nothing is split and the same index is reported. A real split
        // moves the focus to currentClipIndex + 1, the second segment.
        int newClipIndex = currentClipIndex;
        List<FloatPair> ranges = view.getSplitRanges();
        // The temp clip is dropped and the player reset before the timeline is changed.
        clearTempClip();
        player.reset();

        if (ranges.size() > 1) {
            // applySplits runs entirely between Guard.begin and Guard.end.
            TrackAdapter.Guard.begin();
            applySplits(ranges);
            TrackAdapter.Guard.end();
            newClipIndex = currentClipIndex + 1;
        }
        // Passing -1 matches no clip index, so refreshTracks updates every clip.
        refreshTracks(-1);
        refreshRunnable.run();
        notifyClipIndex(newClipIndex);
    }

    @Override
    public void onSeek(float ratio, boolean dragging) {
        super.onSeek(ratio, dragging);
        float local = toClipRatio(ratio);
        long time = TimeUtils.interpolateTime(currentClip.getStartTime(), currentClip.getEndTime(), local);
        // A drag records the time as cutStartTime and a release as cutEndTime; both move
        // cutPositionUs and lastRatio.
        if (dragging) {
            cutStartTime = time;
        } else {
            cutEndTime = time;
        }
        cutPositionUs = time;
        lastRatio = local;
        long remaining = getRemainingDuration();
        seekPlayerToClipTime(remaining, false, false);
        updateSeekProgress(local);
    }

    @Override
    public void enterCut() {
        if (currentClip == null) {
            Logger.error("VideoSplitDelegate", "enterCut failed, mCurrentCutClip == null");
            return;
        }
        player.pause();
        // The player gets only this clip's property, at slot 0, with overlapDuration set to 0 and
        // noTrackCross set to false; the position then comes from the host's progress.
        VideoClipProperty property = currentClip.toClipProperty();
        property.overlapDuration = 0;
        property.noTrackCross = false;
        player.setClipProperty(0, property);
        applyCurrentTime();
        view.setCutMode(true);
        view.setSplitVisible(false);
        setViewCutPosition(Math.max(currentClip.getTimelineDuration(), 0L));
    }

    @Override
    public long getCutDurationMs(float start, float end) {
        // The order of the arguments does not matter. Without speed points the result is linear:
        // (0.6 - 0.2) * 10000000 = 4000000, divided by 1000 gives 4000.
        float a = Math.min(start, end);
        float b = Math.max(start, end);
        long totalDuration = currentClip.getTimelineDuration();
        long duration;
        if (!currentClip.hasSpeedPoints()) {
            duration = (long) ((b - a) * totalDuration);
        } else {
            // With speed points, the span between the two absolute times goes through
            // getSourceTime together with the keyframes for that span.
            long timeA = ratioToTime(currentClip, a);
            long timeB = ratioToTime(currentClip, b);
            List<CurveSpeedNode> nodes = collectAudioClips(currentClip, a, b);
            long dif = timeB - timeA;
            duration = ClipRangeHelper.getSourceTime(nodes, dif);
        }
        return duration / 1000;
    }

    @Override
    void initCurrentClipInfo() {
        super.initCurrentClipInfo();
        // Runs from the base constructor; it centres the cut at the clip's midpoint once the base
        // has set the index and ratios.
        cutPositionUs = getMidPosition();
    }

    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
        // Overwrites the cutPositionUs restored by the base, placing it at the saved split
        // fraction, or at the middle (0.5) when none was saved.
        float position = state.getFloat("SplitProgress", 0.5f);
        cutPositionUs = TimeUtils.interpolateTime(currentClip.getStartTime(), currentClip.getEndTime(), position);
        view.setSplitProgress(position);
        String json = state.getString("Splits");
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<Float>>() {
                }.getType();
                // Any parse or apply error is caught and printed, and the view keeps the splits it
                // already had.
                List<Float> floats = gson.fromJson(json, type);
                view.setSplits(floats);
                view.setSplitVisible(floats.size() > 0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void saveState(Bundle state) {
        super.saveState(state);
        state.putFloat("SplitProgress", view.getSplitProgress());
        // The same split progress is written under both keys.
        state.putFloat("IndicatorProgress", view.getSplitProgress());
        try {
            Gson gson = new Gson();
            String json = gson.toJson(view.getSplits());
            state.putString("Splits", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPositionChanged(EditableClip clip, long pos) {
        super.onPositionChanged(clip, pos);
        // Position reports do not move the view while the host is dragging.
        if (!host.isDragging()) {
            updateProgressFromTime(clip, pos);
        }
    }

    private float toClipRatio(float progress) {
        // Example: progress 0.5 on a timeline duration of 6000000 gives 3000000; its play time is
        // then divided by getDuration.
        long time = (long) (progress * currentClip.getTimelineDuration());
        return currentClip.toPlayTime(time) * 1.0f / currentClip.getDuration();
    }
}

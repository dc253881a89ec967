/*
 * VideoClip holds one clip's editable state: its source media, its cut window (startTime to
 * endTime) inside a trim span, its place on the timeline (startOffset), a constant speed or a
 * curve of speed points, audio settings, transforms, crop, mask, overlap with its neighbour and
 * its transition. Gson serializes the fields under short keys, but speedCurve is transient and
 * must be rebuilt from speedPoints by updateTimeMapper. getTimelineDuration reads that curve, or
 * duration and speed when there are no points, and feeds updateMaxOverlap and
 * updateTransitionTimes, so rebuilds run in that order. toClipProperty and getAudioProperty turn
 * the state into player settings, and copyFields and copyTimingFrom copy state between clips.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.Matrix;
import android.text.TextUtils;

import app.crop2.CropInfo;
import app.crop2.FilterProperty;
import app.util.PathUtils;
import app.util.DecimalValue;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.NoiseReduceInfo;
import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.player.SpeedUtils;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.player.VoiceChangeInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoClip extends ClipItem {

    /**
     * Source media state; getMediaWidth, getMediaHeight, getMediaPath, isImage, getCropAspect and
     * toClipProperty dereference it without a check, while getMediaRotation, getMediaUri and
     * getStreamIndex fall back when it is null.
     */
    @com.google.gson.annotations.SerializedName("MCI_1")
    protected ClipState mediaInfo;

    /**
     * Cut start in source time; endTime - startTime is the span that updateTimeMapper gives the
     * speed curve and that getTimeAtFraction interpolates over.
     */
    @com.google.gson.annotations.SerializedName("MCI_2")
    protected long startTime = 0;

    @com.google.gson.annotations.SerializedName("MCI_3")
    protected long endTime = 0;

    /**
     * trimStart and trimEnd bound the span that the ratio and progress methods measure against;
     * getSourceLength converts trimEnd - trimStart to playback length.
     */
    @com.google.gson.annotations.SerializedName("MCI_4")
    protected long trimStart = 0;

    @com.google.gson.annotations.SerializedName("MCI_5")
    protected long trimEnd = 0;

    /**
     * rangeStart and rangeEnd bound the span that getOutputLength converts to playback length and
     * that getClampedTime works within.
     */
    @com.google.gson.annotations.SerializedName("MCI_6")
    protected long rangeStart = 0;

    @com.google.gson.annotations.SerializedName("MCI_7")
    protected long rangeEnd = 0;

    /**
     * Source length of the cut; at constant speed getTimelineDuration derives the timeline length
     * from it and speed, and copyTimingFrom sets it to endTime - startTime.
     */
    @com.google.gson.annotations.SerializedName("MCI_8")
    protected long duration = 0;

    @com.google.gson.annotations.SerializedName("MCI_9")
    protected long sourceDuration = 0;

    /**
     * Linear gain kept even while muted; the player settings replace it with 0 when muted without
     * changing this value.
     */
    @com.google.gson.annotations.SerializedName("MCI_10")
    protected float volume = 1f;

    @com.google.gson.annotations.SerializedName("MCI_11")
    protected CropInfo cropInfo = new CropInfo();

    @com.google.gson.annotations.SerializedName("MCI_12")
    protected FilterProperty maskInfo = new FilterProperty();

    @com.google.gson.annotations.SerializedName("MCI_13")
    protected int orientation = 0;

    @com.google.gson.annotations.SerializedName("MCI_14")
    protected boolean reverse = false;

    @com.google.gson.annotations.SerializedName("MCI_15")
    protected boolean frozen = false;

    @com.google.gson.annotations.SerializedName("MCI_16")
    protected float opacity = 1f;

    @com.google.gson.annotations.SerializedName("MCI_17")
    protected int trackIndex = 0;

    /**
     * -1 means no layer; isLayerFile needs a value of 0 or more, and resetLayer restores -1.
     */
    @com.google.gson.annotations.SerializedName("MCI_18")
    protected int layerIndex = -1;

    @com.google.gson.annotations.SerializedName("MCI_20")
    protected int blendMode = 0;

    @com.google.gson.annotations.SerializedName("MCI_21")
    protected PointF position = new PointF();

    /**
     * 4x4 matrices in the layout android.opengl.Matrix uses; the constructor sets both to
     * identity, copyFields copies into these arrays in place, and setViewMatrix replaces the view
     * array reference.
     */
    @com.google.gson.annotations.SerializedName("MCI_22")
    protected float[] modelMatrix = new float[16];

    @com.google.gson.annotations.SerializedName("MCI_23")
    protected float[] viewMatrix = new float[16];

    @com.google.gson.annotations.SerializedName("MCI_24")
    protected float scale = 1f;

    /**
     * Constant speed factor, only used while speedPoints is empty; getPlaybackSpeed reports 1 in
     * curve mode.
     */
    @com.google.gson.annotations.SerializedName("MCI_25")
    protected float speed = 1f;

    /**
     * Any path containing "drawable/pattern_" counts as a pattern image in isPatternImage and is
     * excluded by isLayerFile.
     */
    @com.google.gson.annotations.SerializedName("MCI_26")
    protected String path;

    @com.google.gson.annotations.SerializedName("MCI_30")
    protected boolean flipped = false;

    /**
     * Two gradient colors; copyFields and setGradientColors store the array reference, so clips
     * that copy from each other share one array.
     */
    @com.google.gson.annotations.SerializedName("MCI_31")
    protected int[] colors = new int[]{Color.BLACK, Color.BLACK};

    /**
     * Overlap with the neighbouring clip; setOverlapInfo cuts its duration to maxOverlap before
     * storing it.
     */
    @com.google.gson.annotations.SerializedName("MCI_33")
    protected TimeInfo overlapInfo = new TimeInfo();

    /**
     * Derived limit for overlapInfo, written only by updateMaxOverlap and by copyFields.
     */
    @com.google.gson.annotations.SerializedName("MCI_34")
    protected long maxOverlap = 0;

    @com.google.gson.annotations.SerializedName("MCI_35")
    protected boolean muted = false;

    @com.google.gson.annotations.SerializedName("MCI_36")
    protected ClipProperties effectInfo;

    @com.google.gson.annotations.SerializedName("MCI_38")
    protected MixInfo animationInfo = new MixInfo();

    @com.google.gson.annotations.SerializedName("MCI_39")
    protected boolean locked = false;

    /**
     * A non-empty list switches the clip into curve mode: every speed-dependent method branches on
     * hasSpeedPoints and then ignores speed.
     */
    @com.google.gson.annotations.SerializedName("MCI_40")
    protected List<CurveSpeedNode> speedPoints = new ArrayList<>();

    /**
     * Defaults 0 and 1 cover the whole trim span.
     */
    @com.google.gson.annotations.SerializedName("MCI_41")
    protected float startProgress = 0;

    @com.google.gson.annotations.SerializedName("MCI_42")
    protected float endProgress = 1;

    @com.google.gson.annotations.SerializedName("MCI_43")
    protected boolean keepOriginPitch = false;

    @com.google.gson.annotations.SerializedName("MCI_44")
    protected int audioMode = 0;

    @com.google.gson.annotations.SerializedName("MCI_45")
    protected VoiceChangeInfo voiceChangeInfo = new VoiceChangeInfo();

    @com.google.gson.annotations.SerializedName("MCI_46")
    protected NoiseReduceInfo noiseReduceInfo = NoiseReduceInfo.close();

    /**
     * When set, toClipProperty also silences a clip that runs at a constant speed of 10 or more.
     */
    @com.google.gson.annotations.SerializedName("MCI_47")
    protected boolean volumeAdjusted = false;

    /**
     * Smoothed copy of the clip; while it is valid, toClipProperty plays its file instead of the
     * source.
     */
    @com.google.gson.annotations.SerializedName("MCI_48")
    protected SmoothVideoInfo subClipInfo = new SmoothVideoInfo();

    /**
     * Transition timing that updateTransitionTimes clamps to the clip's timeline length.
     */
    @com.google.gson.annotations.SerializedName("MCI_49")
    protected AnimationParams transitionInfo = new AnimationParams();

    /**
     * Not serialized, so after loading it stays empty until updateTimeMapper fills it from
     * speedPoints.
     */
    protected transient SpeedCurve speedCurve = new SpeedCurve();

    /**
     * Start of the clip on the timeline, read through getTimelineStart and getTimelineEnd.
     */
    protected long startOffset = 0;

    /** Audio fade lengths in microseconds; 0 or -1 is no fade. */
    protected long fadeInDuration = 0;

    protected long fadeOutDuration = 0;

    /**
     * Microsecond grid for maxOverlap: 100000 is 0.1 s, and clips of ten steps (1 s) or less get
     * no overlap.
     */
    public static long FRAME_STEP = 100000;
    public static long MIN_FADE_TIME = 200000;
    /**
     * Cap of 5 s for both maxOverlap and getMaxFadeDuration.
     */
    public static long MAX_FADE_TIME = 5000000;

    public VideoClip() {
        this(null);
    }

    public VideoClip(VideoClip clip) {
        this(clip, false);
    }

    /**
     * With skipOverlap the copy keeps a fresh overlapInfo, and maxOverlap keeps the value that
     * copyFields recomputes through setSpeedPoints rather than the source clip's value.
     */
    public VideoClip(VideoClip clip, boolean skipOverlap) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);

        if (clip != null) {
            copyFields(clip, skipOverlap);
        }
    }

    private void setMaxOverlap(long value) {
        maxOverlap = value;
    }

    /**
     * In curve mode the player gets speed 1 plus the curve array; at constant speed it gets speed
     * and an empty curve. A valid smoothed copy replaces the file and start time, and its span is
     * the clip's timeline length, played at speed 1 with no curve.
     */
    public VideoClipProperty toClipProperty() {
        VideoClipProperty property = new VideoClipProperty();
        long sourceStart = startTime;
        long sourceEnd = endTime;
        float sourceSpeed = hasSpeedPoints() ? 1 : speed;
        double[] sourceCurve = CurveSpeedNode.toArray(speedPoints);
        // Requires mediaInfo to be set; there is no null check here.
        String sourcePath = mediaInfo.getFilePath();

        if (subClipInfo.isValid()) {
            sourceStart = subClipInfo.getSmoothedStartTimeUs();
            sourceEnd = sourceStart + getTimelineDuration();
            sourcePath = subClipInfo.getSmoothedFileInfo().getFilePath();
            sourceCurve = null;
            sourceSpeed = 1;
        }

        property.startTime = sourceStart;
        property.endTime = sourceEnd;
        property.overlapDuration = 0;
        property.noTrackCross = false;
        // Muted clips are sent with volume 0 and no audio, whatever volume holds.
        property.volume = muted ? 0 : volume;
        property.path = sourcePath;
        property.isImage = isImage();
        property.hasAudio = !muted && mediaInfo.hasAudio();

        // Overlap is only sent when overlapInfo is valid, and its reversed flag becomes
        // noTrackCross; otherwise both keep the defaults set above.
        if (overlapInfo.isValid()) {
            property.overlapDuration = overlapInfo.getValidDurationUs();
            property.noTrackCross = overlapInfo.isReversed();
        }
        property.speed = sourceSpeed;
        property.curveSpeed = sourceCurve;
        // The property keeps a reference to this clip itself.
        property.mData = this;
        property.keepOriginPitch = keepOriginPitch;

        if (hasSpeedPoints()) {
            property.speed = 1;
        }

        property.keepOriginPitch = keepOriginPitch;
        property.voiceChangeInfo = voiceChangeInfo;
        property.noiseReduceInfo = noiseReduceInfo;

        // && binds tighter than ||, so the result is 0 when muted, or when speed is 10 or more and
        // there is no curve. Example: speed 12, no points, volume 0.8 gives 0; the same clip with
        // speed points keeps 0.8, because speed is ignored in curve mode.
        if (volumeAdjusted) {
            property.volume = muted || speed >= 10 && !hasSpeedPoints() ? 0 : volume;
        }
        return property;
    }

    /**
     * The player's audio track settings for this clip: its source range, where it sits on the
     * track, fades, volume and speed, as toClipProperty gives them for the video track.
     */
    public com.jalralin.instashot.player.AudioClipProperty getAudioProperty() {
        com.jalralin.instashot.player.AudioClipProperty property = new com.jalralin.instashot.player.AudioClipProperty();
        property.startTime = startTime;
        property.endTime = endTime;
        property.startTimeInTrack = getTimelineStart();
        property.fadeInDuration = (long) getFadeInDuration();
        property.fadeOutDuration = (long) getFadeOutDuration();
        property.volume = muted ? 0 : volume;
        // Same speed rule as toClipProperty: speed 1 with the curve in curve mode, the constant
        // speed otherwise.
        property.speed = hasSpeedPoints() ? 1 : speed;
        property.curveSpeed = CurveSpeedNode.toArray(speedPoints);
        property.keepOriginPitch = keepOriginPitch;
        property.voiceChangeInfo = voiceChangeInfo;
        property.noiseReduceInfo = noiseReduceInfo;
        return property;
    }

    public void setCropInfo(CropInfo info) {
        cropInfo = info;
    }

    public float[] getViewMatrix() {
        return viewMatrix;
    }

    /**
     * A null list leaves the current points in place, while an empty list ends curve mode. The
     * nodes are copied into the clip's own list. The curve is reset first because updateTimeMapper
     * does nothing when the list is empty, so an old curve would otherwise remain.
     */
    public void setSpeedPoints(List<CurveSpeedNode> nodes) {
        if (nodes == null) {
            return;
        }
        speedPoints.clear();
        speedPoints.addAll(nodes);
        speedCurve.reset();
        updateTimeMapper();
        updateMaxOverlap();
        updateTransitionTimes();
    }

    public int getMediaRotation() {
        return mediaInfo != null ? mediaInfo.getRotation() : 0;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getOpacity() {
        return opacity;
    }

    /**
     * Only the speed curve is rebuilt here; maxOverlap and transition times keep their old values
     * until invalidate or another rebuilding call.
     */
    public void setEndTime(long time) {
        endTime = time;
        updateTimeMapper();
    }

    public SmoothVideoInfo getSubClipInfo() {
        return subClipInfo;
    }

    public void setFadeOutDuration(long duration) {
        fadeOutDuration = duration;
    }

    /** The cut start as a stored fraction of the trim span (MCI_41), kept by ClipRangeHelper. */
    public float getStartProgress() {
        return startProgress;
    }

    public void setStartProgress(float progress) {
        startProgress = progress;
    }

    /** The cut end as a stored fraction of the trim span (MCI_42). */
    public float getEndProgress() {
        return endProgress;
    }

    public void setEndProgress(float progress) {
        endProgress = progress;
    }

    public float getPlaybackSpeed() {
        return hasSpeedPoints() ? 1.f : speed;
    }

    public void setMaskInfo(FilterProperty info) {
        maskInfo = info;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setTrimEnd(long time) {
        trimEnd = time;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void setTrimStart(long time) {
        trimStart = time;
    }

    public long getFadeInDuration() {
        return fadeInDuration;
    }

    /**
     * The source time at the given fraction of the trimmed source span, clamped to [0, 1].
     */
    public long getFractionOfSource(float ratio) {
        ratio = Math.min(1.0f, Math.max(0.0f, ratio));
        return ClipTimeHelper.interpolateTime(trimStart, trimEnd, ratio);
    }

    /** The cut start as a fraction of the trim span (the inverse of getFractionOfSource). */
    public float getStartRatio() {
        return ClipRangeHelper.getProgressFraction(startTime, trimStart, trimEnd);
    }

    /** The cut end as a fraction of the trim span. */
    public float getEndRatio() {
        return ClipRangeHelper.getProgressFraction(endTime, trimStart, trimEnd);
    }

    /**
     * The progress is clamped to [0, 1]. At constant speed the cut span is scaled by progress and
     * divided by speed. Example: start 1,000,000, end 5,000,000, speed 2, progress 0.5 gives
     * 1,000,000 + 0.5 * 4,000,000 / 2 = 2,000,000.
     */
    public long getTimeAtFraction(float progress) {
        float value = Math.min(1, Math.max(0, progress));
        if (hasSpeedPoints()) {
            return startTime + speedCurve.progressToTime(value);
        } else {
            return (long) (startTime + value * (endTime - startTime) / speed);
        }
    }

    public void copyFrom(VideoClip clip) {
        copyFields(clip, false);
    }

    /**
     * The result is measured from startTime, not from the source start. Example at constant speed:
     * start 1,000,000, input 3,000,000, speed 2 gives (3,000,000 - 1,000,000) / 2 = 1,000,000. In
     * curve mode the same offset goes to the curve.
     */
    public long toSourceTime(long timelineTime) {
        if (hasSpeedPoints()) {
            timelineTime -= getStartTime();
            return speedCurve.mapToSourceTime(timelineTime);
        } else {
            return (long) ((timelineTime - getStartTime()) / speed);
        }
    }

    /**
     * A null argument leaves the current setting; otherwise the values are copied into the clip's
     * own object.
     */
    public void setNoiseReduceInfo(NoiseReduceInfo info) {
        if (info != null) {
            noiseReduceInfo.copy(info);
        }
    }

    /**
     * Clamps progress to [0, 1] and hands the trim span length to ClipRangeHelper.
     */
    public long getTimeAtProgress(float progress) {
        float value = Math.min(1, Math.max(0, progress));
        return ClipRangeHelper.getTimeAtProgress(this, trimEnd - trimStart, value);
    }

    public void setEffectInfo(ClipProperties properties) {
        this.effectInfo = properties;
    }

    public long getSourceDuration() {
        return sourceDuration;
    }

    public void setSourceDuration(long duration) {
        this.sourceDuration = duration;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public TimeInfo getOverlapInfo() {
        return overlapInfo;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public Uri getMediaUri() {
        return mediaInfo != null ? PathUtils.toUri(mediaInfo.getFilePath()) : null;
    }

    public void setViewMatrix(float[] matrix) {
        viewMatrix = matrix;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public ClipState getMediaInfo() {
        return mediaInfo;
    }

    /**
     * A null argument clears the smoothed copy, so toClipProperty goes back to the source file.
     */
    public void setSubClipInfo(SmoothVideoInfo info) {
        if (info != null) {
            subClipInfo.copyFrom(info);
        } else {
            subClipInfo.clear();
        }
    }

    /**
     * The width is cast before dividing, so the result is a float ratio; a height of 0 gives an
     * infinite or NaN result.
     */
    public float getMediaAspectRatio() {
        return (float) getMediaWidth() / getMediaHeight();
    }

    /**
     * The curve is not rebuilt because speed is unused in curve mode, but overlap and transition
     * limits depend on the timeline length, which speed changes.
     */
    public void setSpeed(float value) {
        speed = value;
        updateMaxOverlap();
        updateTransitionTimes();
    }

    /**
     * Unlike getTimeAtFraction, this neither clamps progress nor divides by speed at constant
     * speed. Example: start 1,000,000, end 5,000,000, progress 0.5 gives 3,000,000.
     */
    public long getSpeedAdjustedTime(float progress) {
        if (hasSpeedPoints()) {
            return startTime + speedCurve.progressToPlayTime(progress);
        } else {
            return (long) (startTime + progress * (endTime - startTime));
        }
    }

    public void setMuted(boolean enabled) {
        muted = enabled;
    }

    public float[] getModelMatrix() {
        return modelMatrix;
    }

    public void setStartTime(long time) {
        startTime = time;
        updateTimeMapper();
    }

    public long toPlayTime(long sourceTime) {
        if (hasSpeedPoints()) {
            return speedCurve.mapToSourceTime(sourceTime);
        } else {
            return new DecimalValue(sourceTime).withSpeed(getPlaybackSpeed()).getValue();
        }
    }

    public void setStartOffset(long time) {
        startOffset = time;
    }

    /**
     * Clamps progress to [0, 1], then interpolates within the trim span through ClipRangeHelper.
     */
    public long getFadeOutTime(float progress) {
        float value = Math.min(1, Math.max(0, progress));
        return ClipRangeHelper.interpolateTime(trimStart, trimEnd, value);
    }

    public void setFadeInDuration(long duration) {
        fadeInDuration = duration;
    }

    public long getClampedTime(long sourceTime) {
        return ClipRangeHelper.getTimeAtOffset(this, rangeStart, rangeEnd, sourceTime);
    }

    /**
     * A non-null argument has its own duration cut to maxOverlap before the copy, so the caller's
     * object changes too. Example: 3,000,000 requested with maxOverlap 2,000,000 stores 2,000,000.
     * A null argument stores an empty TimeInfo.
     */
    public void setOverlapInfo(TimeInfo info) {
        if (info == null) {
            info = new TimeInfo();
        } else {
            info.setDurationUs(Math.min(info.getValidDurationUs(), maxOverlap));
        }
        overlapInfo.copyFrom(info);
    }

    public VoiceChangeInfo getVoiceChangeInfo() {
        return voiceChangeInfo;
    }

    public void setMediaInfo(ClipState mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public float getVolume() {
        return volume;
    }

    public void setVoiceChangeInfo(VoiceChangeInfo info) {
        voiceChangeInfo.copy(info);
    }

    public int getMediaWidth() {
        return mediaInfo.getWidth();
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Times and speed are assigned before setSpeedPoints, so its rebuild uses the new values.
     * transitionInfo is copied before the rebuild, so it is clamped to this clip's length.
     * maxOverlap is overwritten afterwards unless skipOverlap is set. Media, crop, mask, effects
     * and the smoothed copy are copied or cloned, but colors and path are shared by reference.
     */
    public void copyFields(VideoClip clip, boolean skipOverlap) {
        scale = clip.scale;
        mediaInfo = clip.mediaInfo != null ? clip.mediaInfo.clone() : null;
        sourceDuration = clip.sourceDuration;
        startTime = clip.startTime;
        endTime = clip.endTime;
        startOffset = clip.startOffset;
        trimStart = clip.trimStart;
        trimEnd = clip.trimEnd;
        rangeStart = clip.rangeStart;
        rangeEnd = clip.rangeEnd;
        duration = clip.duration;
        volume = clip.volume;
        orientation = clip.orientation;
        reverse = clip.reverse;
        frozen = clip.frozen;
        opacity = clip.opacity;
        layerIndex = clip.layerIndex;
        colors = clip.colors;
        speed = clip.speed;
        trackIndex = clip.trackIndex;
        blendMode = clip.blendMode;
        path = clip.path;
        flipped = clip.flipped;
        muted = clip.muted;
        locked = clip.locked;

        animationInfo = clip.animationInfo.copy();
        if (clip.transitionInfo != null) {
            transitionInfo.copyFrom(clip.transitionInfo);
        }
        setSpeedPoints(clip.speedPoints);

        startProgress = clip.startProgress;
        endProgress = clip.endProgress;
        fadeInDuration = clip.fadeInDuration;
        fadeOutDuration = clip.fadeOutDuration;
        keepOriginPitch = clip.keepOriginPitch;
        audioMode = clip.audioMode;

        subClipInfo = clip.subClipInfo.copy();
        // A source without effectInfo leaves this clip's current effectInfo in place.
        if (clip.effectInfo != null) {
            effectInfo = new ClipProperties(clip.effectInfo);
        }

        if (!skipOverlap) {
            if (clip.overlapInfo != null) {
                overlapInfo = clip.overlapInfo.copy();
            }
            maxOverlap = clip.maxOverlap;
        }

        // If cloning fails, the stack trace is printed and the clip keeps its previous crop; the
        // mask below follows the same rule.
        try {
            cropInfo = (CropInfo) clip.cropInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        try {
            maskInfo = (FilterProperty) clip.maskInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Copies into the existing 16-element arrays, so references already handed out by
        // getModelMatrix or getViewMatrix see the new values.
        System.arraycopy(clip.modelMatrix, 0, modelMatrix, 0, modelMatrix.length);
        System.arraycopy(clip.viewMatrix, 0, viewMatrix, 0, viewMatrix.length);

        voiceChangeInfo.copy(clip.voiceChangeInfo);
        if (clip.noiseReduceInfo != null) {
            noiseReduceInfo.copy(clip.noiseReduceInfo);
        }
        volumeAdjusted = clip.volumeAdjusted;
    }

    /**
     * At constant speed the range span is divided by the playback speed. Example: range 0 to
     * 6,000,000 at speed 1.5 gives 4,000,000. In curve mode ClipRangeHelper converts the span
     * using the points.
     */
    public long getOutputLength() {
        long duration = rangeEnd - rangeStart;

        return hasSpeedPoints()
                ? ClipRangeHelper.getSourceTime(speedPoints, duration)
                : (long) (duration / getPlaybackSpeed());
    }

    public void setRangeEnd(long time) {
        rangeEnd = time;
    }

    public AnimationParams getTransitionInfo() {
        return transitionInfo;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeStart(long time) {
        rangeStart = time;
    }

    public int[] getGradientColors() {
        return colors;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    /**
     * With both effects, a total that overruns the clip is scaled so that startTime keeps its
     * share and duration fills the rest. Example: length 2,000,000, startTime 1,000,000, duration
     * 2,000,000: the share is 1/3, so startTime becomes 666,666 and duration 1,333,334. Otherwise
     * startTime is capped with duration 0 and the out type cleared, or, for an out effect,
     * startTime 0, duration capped and the in type cleared.
     */
    public void updateTransitionTimes() {
        AnimationParams params = getTransitionInfo();
        if (params.hasAnyEffect() && params.hasAnyOutEffect()) {
            if (getTimelineDuration() < params.startTime + params.duration) {
                params.startTime = (long) (getTimelineDuration()
                        * (params.startTime * 1f / (params.duration + params.startTime)));
                params.duration = getTimelineDuration() - params.startTime;
            }
        } else {
            if (params.hasAnyEffect() || params.isEffectCategory() || params.isSpecialCategory()) {
                params.startTime = Math.min(params.startTime, getTimelineDuration());
                params.duration = 0;
                params.outAnimationType = 0;
            }
            if (params.hasAnyOutEffect()) {
                params.inAnimationType = 0;
                params.startTime = 0;
                params.duration = Math.min(params.duration, getTimelineDuration());
            }
        }
    }

    public String getPath() {
        return path;
    }

    /** Name shown for an audio clip: the base name of its file. */
    public String getMusicName() {
        return PathUtils.getBaseName(path);
    }

    public boolean isSlowMotion() {
        return hasSpeedPoints() ? CurveSpeedNode.hasSlowSpeed(speedPoints) : speed < 1;
    }

    /**
     * Nothing happens with no points, so a stale curve stays until setSpeedPoints resets it;
     * unused in that mode anyway.
     */
    public void updateTimeMapper() {
        if (hasSpeedPoints()) {
            speedCurve.setPointArray(CurveSpeedNode.toArray(speedPoints), getEndTime() - getStartTime());
        }
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public boolean isKeepOriginPitch() {
        return keepOriginPitch;
    }

    // Half the clip length, capped at MAX_FADE_TIME and snapped down to FRAME_STEP; none for short clips.
    /**
     * Rebuilds what follows from the clip's times: the speed curve, the overlap limit and the
     * transition times.
     */
    public void invalidate() {
        // The curve comes first because the two later steps read getTimelineDuration, which reads
        // the curve in curve mode.
        updateTimeMapper();
        updateMaxOverlap();
        updateTransitionTimes();
    }

    /**
     * Example: a length of 3,250,000 exceeds 1,000,000; half of it is 1,625,000, which floors to
     * 1,600,000. A length of 12,000,000 halves to 6,000,000 and is capped at 5,000,000. A length
     * of exactly 1,000,000 gives 0.
     */
    public void updateMaxOverlap() {
        long length = getTimelineDuration();
        long result = 0;

        if (length > FRAME_STEP * 10) {
            long value = Math.min(length / 2, MAX_FADE_TIME);
            long increment = FRAME_STEP;
            result = (long)(Math.floor(value * 1.0 / increment) * increment);
        }
        setMaxOverlap(result);
    }

    public float getScale() {
        return scale;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public MixInfo getAnimationInfo() {
        return animationInfo;
    }

    /**
     * True only for a non-empty path that is not a pattern on a clip with a layer index of 0 or
     * more.
     */
    public boolean isLayerFile() {
        if (!TextUtils.isEmpty(path)) {
            return !path.contains("drawable/pattern_") && layerIndex >= 0;
        }
        return false;
    }

    public CropInfo getCropInfo() {
        return cropInfo;
    }

    public boolean hasSpeedPoints() {
        return !speedPoints.isEmpty();
    }

    /**
     * Uses the crop ratio when cropped, otherwise the media width over height; needs mediaInfo to
     * be set.
     */
    public float getCropAspect() {
        if (cropInfo != null && cropInfo.isCropped()) {
            return cropInfo.cropRatio;
        }

        ClipState info = getMediaInfo();
        return 1f * info.getWidth() / info.getHeight();
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    /**
     * Returns a new list, so changes to it leave the clip unchanged; the nodes themselves are
     * shared.
     */
    public List<CurveSpeedNode> getSpeedPoints() {
        return new ArrayList<>(speedPoints);
    }

    public boolean isImage() {
        return mediaInfo.isAnimated();
    }

    /** Animated image media (gif): the same media flag that isImage reads. */
    public boolean isGif() {
        return mediaInfo.isAnimated();
    }

    public SpeedCurve getTimeMapper() {
        return speedCurve;
    }

    public boolean isVolumeAdjusted() {
        return volumeAdjusted;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isPatternImage() {
        return !TextUtils.isEmpty(path) && path.contains("drawable/pattern_");
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isLocked() {
        return locked;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isMuted() {
        return muted;
    }

    public long getFadeOutDuration() {
        return fadeOutDuration;
    }

    public boolean isReverse() {
        return reverse;
    }

    public FilterProperty getMaskInfo() {
        return maskInfo;
    }

    /**
     * Takes media and timing from another clip but keeps this clip's own speed and look. Unlike
     * copyFields, mediaInfo and effectInfo are shared, not cloned. For images, endTime is derived
     * from this clip's current timeline length, before duration is reassigned, and capped at
     * trimEnd. The voice, noise, animation and smoothed-copy settings are then reset, and the
     * derived values are rebuilt.
     */
    public void copyTimingFrom(VideoClip clip) {
        mediaInfo = clip.mediaInfo;
        sourceDuration = clip.sourceDuration;
        trimEnd = clip.trimEnd;
        trimStart = clip.trimStart;
        rangeStart = clip.rangeStart;
        rangeEnd = clip.rangeEnd;
        startTime = clip.startTime;
        effectInfo = clip.effectInfo;
        if (clip.isImage()) {
            endTime = Math.min(startTime + getTimelineDuration(), trimEnd);
        } else {
            endTime = clip.endTime;
            speedPoints.clear();
            speedPoints.addAll(clip.speedPoints);
            keepOriginPitch = clip.keepOriginPitch;
        }
        duration = endTime - startTime;
        flipped = clip.flipped;
        locked = clip.locked;
        cropInfo.copyFrom(clip.cropInfo);

        // A muted clip comes back unmuted at full volume; an unmuted clip keeps its volume.
        if (muted) {
            volume = 1;
            muted = false;
        }

        startProgress = clip.startProgress;
        endProgress = clip.endProgress;

        // mediaInfo now belongs to the other clip, so this runs exactly when the image branch
        // above ran.
        if (mediaInfo.isAnimated()) {
            speed = 1;
            speedPoints.clear();
            keepOriginPitch = false;
            ClipRangeHelper.normalizeClipProgress(this);
        }

        voiceChangeInfo.reset();
        noiseReduceInfo = NoiseReduceInfo.close();
        animationInfo.reset();

        subClipInfo.clear();

        updateTimeMapper();
        updateMaxOverlap();
        updateTransitionTimes();
    }

    public int getMediaHeight() {
        return mediaInfo.getHeight();
    }

    /**
     * A clip with a valid smoothed copy is saved from that copy, so the export switches it over
     * before anything reads its timing.
     */
    public boolean needsStateRestore() {
        return subClipInfo.isValid();
    }

    public ClipState getSavedState() {
        return subClipInfo.getSmoothedFileInfo();
    }

    /**
     * Switches to the given media as a plain constant-speed clip; the smoothed copy is cleared
     * before invalidate so the rebuild works on the final state.
     */
    public void restoreState(ClipState state) {
        mediaInfo = state;
        clearSpeedPoints();
        setSpeed(1);
        subClipInfo.clear();
        invalidate();
    }

    /**
     * The speed curve is transient, so it and the times derived from it are rebuilt before a
     * player reads the clip.
     */
    public void resetPlaybackState() {
        invalidate();
    }

    public void resetLayer() {
        path = null;
        layerIndex = -1;
    }

    /**
     * Same conversion as getOutputLength, applied to the trim span instead of the range.
     */
    public long getSourceLength() {
        long duration = trimEnd - trimStart;

        return hasSpeedPoints()
                ? ClipRangeHelper.getSourceTime(speedPoints, duration)
                : (long) (duration / getPlaybackSpeed());
    }

    /**
     * Clears only the list; the curve and derived limits stay as they were until a rebuild.
     */
    public void clearSpeedPoints() {
        speedPoints.clear();
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    public void clearPath() {
        path = null;
    }

    public long getTrimStart() {
        return trimStart;
    }

    public void setKeepOriginPitch(boolean enabled) {
        keepOriginPitch = enabled;
    }

    public long getMaxOverlap() {
        return maxOverlap;
    }

    public void setGradientColors(int[] colors) {
        this.colors = colors;
    }

    public NoiseReduceInfo getNoiseReduceInfo() {
        return noiseReduceInfo;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ClipProperties getEffectInfo() {
        return effectInfo;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public String getMediaPath() {
        return mediaInfo.getFilePath();
    }

    public void setAudioMode(int value) {
        audioMode = value;
    }

    /**
     * The length the clip takes on the timeline, used by the overlap, transition, fade and
     * smoothed-copy calculations; in curve mode it relies on updateTimeMapper having run.
     */
    public long getTimelineDuration() {
        if (hasSpeedPoints()) {
            return speedCurve.getTotalDuration();
        }
        return SpeedUtils.calculateDuration(duration, speed);
    }

    public void setLayerIndex(int index) {
        layerIndex = index;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
    /**
     * The clip's place on the timeline is its start offset.
     */
    public long getTimelineStart() {
        return startOffset;
    }

    public void setTimelineStart(long time) {
        startOffset = time;
    }

    /**
     * Timeline start plus timeline length, so it moves with speed or curve changes even when
     * startOffset stays the same.
     */
    public long getTimelineEnd() {
        return startOffset + getTimelineDuration();
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    /** The source's audio stream to read; -1 for its first one. */
    public int getStreamIndex() {
        return mediaInfo != null ? mediaInfo.getAudioTrackIndex() : -1;
    }

    public void setTrackIndex(int index) {
        trackIndex = index;
    }

    public boolean isFadeInEnabled() {
        return fadeInDuration > 0;
    }

    public boolean isFadeOutEnabled() {
        return fadeOutDuration > 0;
    }

    /**
     * A fade lasts at most the clip's timeline length, capped at MAX_FADE_TIME.
     */
    public long getMaxFadeDuration() {
        // Example: a 3,000,000 clip allows 3,000,000; an 8,000,000 clip allows 5,000,000.
        return Math.min(getTimelineDuration(), MAX_FADE_TIME);
    }
}

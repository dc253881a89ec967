/*
 * Holds one edit-timeline clip and is saved and loaded by Gson under the short MCI_ keys. It
 * carries the source media reference, three time ranges (startTime/endTime, sourceStart/sourceEnd,
 * trimStart/trimEnd), and speed as either a constant playbackSpeed or a list of curve points. It
 * also holds the visual transform, audio settings, and overlap and transition state. When the
 * curve points are non-empty, the transient speedMapper answers the time and duration queries, so
 * time changes must rebuild it. After that, the overlap limit and then the transition times are
 * recomputed from the new timeline duration. toVideoClipProperty turns this state into the
 * player's clip description, and copyFrom and copyTimingFrom carry state between clips.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.NoiseReduceInfo;
import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.player.SpeedUtils;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.player.VoiceChangeInfo;

import app.export.TimeHolder;
import app.util.DecimalValue;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoClip2 {

  public static long MIN_CLIP_DURATION = 200_000L;
  /**
   * Granularity for overlap: updateMaxOverlapDuration rounds its limit down to a multiple of this.
   * It allows any overlap only when the timeline duration exceeds ten steps (1,000,000).
   */
  public static long OVERLAP_STEP = 100_000L;
  /**
   * Upper bound on maxOverlapDuration however long the clip is; a 12,000,000 clip still gets at
   * most 5,000,000.
   */
  public static long MAX_OVERLAP_DURATION = 5_000_000L;

  /**
   * Several methods dereference this without a null check (getMediaWidth, isImageMedia,
   * toVideoClipProperty, copyFrom's clone), so it must be set before they run. getMediaRotation,
   * getMediaOrientation and getMediaUri return 0 or null instead.
   */
  @com.google.gson.annotations.SerializedName("MCI_1")
  protected MediaInfo mediaInfo;

  /**
   * startTime and endTime bound the span that the speed curve covers (refreshSpeedMapper) and that
   * the fraction-to-time methods interpolate across.
   */
  @com.google.gson.annotations.SerializedName("MCI_2")
  protected long startTime = 0;
  @com.google.gson.annotations.SerializedName("MCI_3")
  protected long endTime = 0;

  /**
   * sourceStart and sourceEnd give the span used by getSourceDuration, getCurveTime and
   * getFractionOfSource.
   */
  @com.google.gson.annotations.SerializedName("MCI_4")
  protected long sourceStart = 0;
  @com.google.gson.annotations.SerializedName("MCI_5")
  protected long sourceEnd = 0;

  /**
   * trimStart and trimEnd feed getTrimmedDuration and getTransitionTime.
   */
  @com.google.gson.annotations.SerializedName("MCI_6")
  protected long trimStart = 0;
  @com.google.gson.annotations.SerializedName("MCI_7")
  protected long trimEnd = 0;

  /**
   * At constant speed the timeline length is derived from this value and playbackSpeed.
   * copyTimingFrom resets it to endTime - startTime.
   */
  @com.google.gson.annotations.SerializedName("MCI_8")
  protected long duration = 0;
  @com.google.gson.annotations.SerializedName("MCI_9")
  protected long extraDuration = 0;

  @com.google.gson.annotations.SerializedName("MCI_10")
  protected float volume = 1.0f;

  /**
   * When it reports a crop, its aspect overrides the media's own width/height ratio in
   * getDisplayAspectRatio.
   */
  @com.google.gson.annotations.SerializedName("MCI_11")
  protected jp.co.cyberagent.android.gpuimage.entity.CropRect filterParams =
      new jp.co.cyberagent.android.gpuimage.entity.CropRect();
  @com.google.gson.annotations.SerializedName("MCI_12")
  protected jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment maskParams =
      new jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment();

  @com.google.gson.annotations.SerializedName("MCI_13")
  protected int rotation = 0;

  @com.google.gson.annotations.SerializedName("MCI_14")
  protected boolean reversed = false;
  @com.google.gson.annotations.SerializedName("MCI_15")
  protected boolean locked = false;
  @com.google.gson.annotations.SerializedName("MCI_16")
  protected float opacity = 1.0f;

  @com.google.gson.annotations.SerializedName("MCI_17")
  protected int tilt = 0;
  @com.google.gson.annotations.SerializedName("MCI_18")
  protected int layerIndex = -1;

  @com.google.gson.annotations.SerializedName("MCI_20")
  protected int mediaType = 0;
  @com.google.gson.annotations.SerializedName("MCI_21")
  protected PointF offset = new PointF();

  /**
   * 4x4 matrices set to identity in the constructor. copyFrom copies values into this clip's
   * existing arrays, while setDisplayMatrix replaces the array reference itself.
   */
  @com.google.gson.annotations.SerializedName("MCI_22")
  protected float[] transformMatrix = new float[16];
  @com.google.gson.annotations.SerializedName("MCI_23")
  protected float[] displayMatrix = new float[16];

  @com.google.gson.annotations.SerializedName("MCI_24")
  protected float scale = 1.0f;

  //Playback Speed
  @com.google.gson.annotations.SerializedName("MCI_25")
  protected float playbackSpeed = 1.0f;
  @com.google.gson.annotations.SerializedName("MCI_26")
  protected String mediaPath;

  //flip
  @com.google.gson.annotations.SerializedName("MCI_30")
  protected boolean flipHorizontal = false;

  /**
   * Shared by reference: both setGradientColors and copyFrom store the given array without copying
   * it.
   */
  @com.google.gson.annotations.SerializedName("MCI_31")
  protected int[] gradientColors = new int[]{Color.BLACK, Color.BLACK};

  //Crossing duration
  @com.google.gson.annotations.SerializedName("MCI_33")
  protected TrimInfo overlapInfo = new TrimInfo();

  /**
   * Derived by updateMaxOverlapDuration from the timeline duration; the only setter is private.
   */
  @com.google.gson.annotations.SerializedName("MCI_34")
  protected long maxOverlapDuration = 0;

  @com.google.gson.annotations.SerializedName("MCI_35")
  protected boolean muted = false;

  @com.google.gson.annotations.SerializedName("MCI_36")
  protected ClipBase animation;

  @com.google.gson.annotations.SerializedName("MCI_38")
  protected ColorMixInfo trackState = new ColorMixInfo();

  @com.google.gson.annotations.SerializedName("MCI_39")
  protected boolean hidden = false;

  /**
   * A non-empty list switches the clip into curve-speed mode, where getSpeed reports 1 and the
   * durations and time conversions go through speedMapper or ClipTimeHelper. getCurveSpeedPoints
   * hands out a copy.
   */
  @com.google.gson.annotations.SerializedName("MCI_40")
  protected List<CurvePoint> curveSpeedPoints = new ArrayList<>();

  @com.google.gson.annotations.SerializedName("MCI_41")
  protected float transitionProgress = 0.0f;

  @com.google.gson.annotations.SerializedName("MCI_42")
  protected float speedScale = 1.0f;

  @com.google.gson.annotations.SerializedName("MCI_43")
  protected boolean keepOriginPitch = false;

  @com.google.gson.annotations.SerializedName("MCI_44")
  protected int voiceMode = 0;

  @com.google.gson.annotations.SerializedName("MCI_45")
  protected VoiceChangeInfo voiceChangeInfo = new VoiceChangeInfo();

  @com.google.gson.annotations.SerializedName("MCI_46")
  protected NoiseReduceInfo noiseReduceInfo = NoiseReduceInfo.close();

  @com.google.gson.annotations.SerializedName("MCI_47")
  protected boolean volumeAdjusted = false;

  /**
   * When isValid, toVideoClipProperty plays this item's media from its start offset instead of the
   * clip's own media.
   */
  @com.google.gson.annotations.SerializedName("MCI_48")
  protected VideoTrackItem speedConfig = new VideoTrackItem();

  @com.google.gson.annotations.SerializedName("MCI_49")
  public AnimationParams transitionInfo = new AnimationParams();

  /**
   * Excluded from serialization, so after loading it has to be rebuilt from curveSpeedPoints with
   * refreshSpeedMapper or invalidate before curve-mode queries.
   */
  protected transient SpeedCurve speedMapper = new SpeedCurve();

  protected long mediaTimeOffset = 0;

  public VideoClip2() {
    this(null);
  }

  public VideoClip2(VideoClip2 other) {
    this(other, false);
  }

  /**
   * The matrices start as identity before copyFrom overwrites them. b is passed as copyFrom's
   * skipOverlapInfo, so true keeps this clip's default overlap state.
   */
  public VideoClip2(VideoClip2 other, boolean b) {
    Matrix.setIdentityM(transformMatrix, 0);
    Matrix.setIdentityM(displayMatrix, 0);
    if (other != null) {
      copyFrom(other, b);
    }
  }

  public int getRotation() {
    return rotation;
  }

  public int getMediaRotation() {
    return mediaInfo != null ? mediaInfo.getRotation() : 0;
  }

  public void setRotation(int rotation) {
    this.rotation = rotation;
  }

  private void setMaxOverlapDuration(long duration) {
    this.maxOverlapDuration = duration;
  }

  /**
   * At constant speed the source span is divided by the speed: sourceStart 1,000,000, sourceEnd
   * 5,000,000 and speed 2 give 2,000,000. With curve points, ClipTimeHelper maps the span through
   * the curve instead.
   */
  public long getSourceDuration() {
    long duration = this.sourceEnd - this.sourceStart;
    if (hasSpeedPoints()) {
      return ClipTimeHelper.getTimelinePosition(curveSpeedPoints, duration);
    } else {
      return (long) (duration / getSpeed());
    }
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public float getScale() {
    return scale;
  }

  /**
   * In curve mode the value comes from speedMapper, so it stays stale until refreshSpeedMapper has
   * run after the last time or point change.
   */
  public long getTimelineDuration() {
    if (hasSpeedPoints()) {
      return speedMapper.getTotalDuration();
    } else {
      return SpeedUtils.calculateDuration(this.duration, playbackSpeed);
    }
  }

  public long getTrimmedDuration() {
    long duration = this.trimEnd - this.trimStart;
    if (hasSpeedPoints()) {
      return ClipTimeHelper.getTimelinePosition(curveSpeedPoints, duration);
    } else {
      return (long) (duration / getSpeed());
    }
  }

  /**
   * Width over height as a float, so 1920x1080 gives about 1.778. A zero height yields Infinity or
   * NaN by float division, and a null mediaInfo throws when there is no crop.
   */
  public float getDisplayAspectRatio() {
    if (filterParams != null && filterParams.isCropped()) {
      return filterParams.aspect;
    }

    MediaInfo mediaInfo = getMediaInfo();
    return 1.0f * mediaInfo.getWidth() / mediaInfo.getHeight();
  }

  public boolean hasSpeedPoints() {
    return !curveSpeedPoints.isEmpty();
  }

  /**
   * Does nothing at constant speed. In curve mode the curve is stretched over endTime - startTime,
   * which is why both time setters call this.
   */
  public void refreshSpeedMapper() {
    if (hasSpeedPoints()) {
      speedMapper.setPointList(curveSpeedPoints, getEndTime() - getStartTime());
    }
  }

  public int getLayerIndex() {
    return layerIndex;
  }

  public void clearMediaPath() {
    this.mediaPath = null;
  }

  public int[] getGradientColors() {
    return gradientColors;
  }

  public void setGradientColors(int[] colors) {
    this.gradientColors = colors;
  }

  /**
   * With layerIndex back at -1 and no path, isMediaReady reports false until new media is
   * assigned.
   */
  public void clearMedia() {
    mediaPath = null;
    layerIndex = -1;
  }

  public long getStartTime() {
    return startTime;
  }

  /**
   * Unlike the source and trim setters, the start and end setters refresh the speed mapper because
   * they change the curve's span.
   */
  public void setStartTime(long time) {
    this.startTime = time;
    refreshSpeedMapper();
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long time) {
    this.endTime = time;
    refreshSpeedMapper();
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public long getSourceStart() {
    return sourceStart;
  }

  public void setSourceStart(long time) {
    this.sourceStart = time;
  }

  public long getSourceEnd() {
    return sourceEnd;
  }

  public void setSourceEnd(long time) {
    this.sourceEnd = time;
  }

  public long getTrimStart() {
    return trimStart;
  }

  public void setTrimStart(long time) {
    this.trimStart = time;
  }

  public long getTrimEnd() {
    return trimEnd;
  }

  public void setTrimEnd(long time) {
    trimEnd = time;
  }

  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public void setOpacity(float alpha) {
    this.opacity = alpha;
  }

  public float getOpacity() {
    return opacity;
  }

  public int getMediaType() {
    return mediaType;
  }

  public float getVolume() {
    return volume;
  }

  public void setVolume(float volume) {
    this.volume = volume;
  }

  public void setMediaPath(String path) {
    this.mediaPath = path;
  }

  public String getMediaPath() {
    return mediaPath;
  }

  public void setFilterParams(jp.co.cyberagent.android.gpuimage.entity.CropRect filterItem) {
    this.filterParams = filterItem;
  }

  public jp.co.cyberagent.android.gpuimage.entity.CropRect getFilterParams() {
    return filterParams;
  }

  public void setMaskParams(jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment maskParams) {
    this.maskParams = maskParams;
  }

  public jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment getMaskParams() {
    return maskParams;
  }

  public float[] getDisplayMatrix() {
    return displayMatrix;
  }

  public void setDisplayMatrix(float[] displayMatrix) {
    this.displayMatrix = displayMatrix;
  }

  public float[] getTransformMatrix() {
    return transformMatrix;
  }

  public ClipBase getAnimation() {
    return animation;
  }

  public void setAnimation(ClipBase animation) { this.animation = animation; }

  public void setLayerIndex(int layerIndex) {
    this.layerIndex = layerIndex;
  }

  public void setFlipHorizontal(boolean b) {
    this.flipHorizontal = b;
  }

  public boolean isFlipHorizontal() {
    return flipHorizontal;
  }

  /**
   * True only for a non-empty path that is not a built-in pattern drawable and a layer index of 0
   * or more; isPlaceholderMedia covers the pattern case.
   */
  public boolean isMediaReady() {
    return !TextUtils.isEmpty(mediaPath) && !mediaPath.contains("drawable/pattern_") && layerIndex >= 0;
  }

  public boolean isHidden() {
    return hidden;
  }

  public void setHidden(boolean b) {
    this.hidden = b;
  }

  public long getExtraDuration() {
    return extraDuration;
  }

  public void setExtraDuration(long extraDuration) {
    this.extraDuration = extraDuration;
  }

  public TrimInfo getOverlapInfo() {
    return overlapInfo;
  }

  /**
   * Null resets to a fresh TrimInfo. Otherwise the caller's object is itself clamped to the
   * current maxOverlapDuration before its values are copied into the held instance. For example, a
   * limit of 1,500,000 turns a request of 2,000,000 into 1,500,000, so the limit should be up to
   * date first.
   */
  public void setOverlapInfo(TrimInfo info) {
    if (info == null) {
      info = new TrimInfo();
    } else {
      info.setTimeUs(Math.min(info.getEffectiveTimeUs(), maxOverlapDuration));
    }
    overlapInfo.copyFrom(info);
  }

  public void setVolumeAdjusted(boolean volumeAdjusted) {
    this.volumeAdjusted = volumeAdjusted;
  }

  public boolean isVolumeAdjusted() {
    return volumeAdjusted;
  }

  public boolean isReversed() {
    return reversed;
  }

  public boolean isMuted() {
    return muted;
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
  }

  public boolean isPlaceholderMedia() {
    return !TextUtils.isEmpty(mediaPath) && mediaPath.contains("drawable/pattern_");
  }

  /**
   * Starts from the clip's own times, media path and speed, with speed forced to 1 in curve mode.
   * A valid speedConfig replaces the start with its offset, sets the end to that offset plus the
   * timeline duration, swaps in its media path, and drops the curve array. hasAudio still reads
   * this clip's mediaInfo.
   */
  public VideoClipProperty toVideoClipProperty() {
    VideoClipProperty data = new VideoClipProperty();
    long startTime = getStartTime();
    long endTime = getEndTime();
    float playbackSpeed = hasSpeedPoints() ? 1.0f : this.playbackSpeed;
    double[] timestampList = CurvePoint.toDoubleArray(curveSpeedPoints);
    String mediaSource = getMediaInfo().getPath();
    if (getSpeedConfig().isValid()) {
      startTime = getSpeedConfig().getStartOffsetUs();
      endTime = getTimelineDuration() + startTime;
      mediaSource = speedConfig.getMediaInfo().getPath();
      timestampList = null;
      playbackSpeed = 1.0f;
    }
    data.startTime = startTime;
    data.endTime = endTime;
    data.overlapDuration = 0L;
    data.noTrackCross = false;
    // Muting zeroes the volume here and also clears hasAudio below.
    data.volume = muted ? 0 : volume;
    //Media path source
    data.path = mediaSource;
    data.isImage = isImageMedia();
    data.hasAudio = !muted && mediaInfo.hasAudio();
    //Overlap effect
    if (overlapInfo.reachesMinDuration()) {
      data.overlapDuration = overlapInfo.getEffectiveTimeUs();
      data.noTrackCross = overlapInfo.isReversed();
    }
    data.speed = playbackSpeed;
    data.curveSpeed = timestampList;
    data.mData = this;
    data.keepOriginPitch = keepOriginPitch;
    if (hasSpeedPoints()) {
      data.speed = 1.0f;
    }
    data.keepOriginPitch = keepOriginPitch;
    data.voiceChangeInfo = voiceChangeInfo;
    data.noiseReduceInfo = noiseReduceInfo;
    // With volumeAdjusted set, a constant speed of 10 or more also silences the clip:
    // playbackSpeed 12 gives volume 0, while curve mode keeps the volume.
    if (volumeAdjusted) {
      data.volume = muted || (this.playbackSpeed >= 10.0f && !hasSpeedPoints()) ? 0.0f : volume;
    }
    return data;
  }

  public int getMediaOrientation() {
    MediaInfo mediaInfo = this.mediaInfo;
    if (mediaInfo != null) {
      return mediaInfo.getRotation();
    }
    return 0;
  }

  public int getMediaWidth() {
    return mediaInfo.getWidth();
  }

  public int getMediaHeight() {
    return mediaInfo.getHeight();
  }

  public float getMediaAspectRatio() {
    return 1.0f * getMediaWidth() / getMediaHeight();
  }

  public VideoTrackItem getSpeedConfig() {
    return speedConfig;
  }

  /**
   * Copies into the held instance rather than storing the argument; null clears it.
   */
  public void setSpeedConfig(VideoTrackItem clip) {
    if (clip != null) {
      this.speedConfig.copyFrom(clip);
    } else {
      this.speedConfig.clear();
    }
  }

  public void setSpeedScale(float speedScale) {
    this.speedScale = speedScale;
  }

  public float getSpeedScale() {
    return speedScale;
  }

  public ColorMixInfo getTrackState() {
    return trackState;
  }

  public void setMediaInfo(MediaInfo mediaInfo) {
    this.mediaInfo = mediaInfo;
  }

  public MediaInfo getMediaInfo() {
    return mediaInfo;
  }

  public Uri getMediaUri() {
    if (mediaInfo == null) {
      return null;
    }
    return FileUtils.pathToUri(mediaInfo.getPath());
  }

  public NoiseReduceInfo getNoiseReduceInfo() {
    return noiseReduceInfo;
  }

  /**
   * Null is ignored, leaving the current settings; otherwise the values are copied into the held
   * instance.
   */
  public void setNoiseReduceInfo(NoiseReduceInfo noiseReduceInfo) {
    if (noiseReduceInfo != null) {
      this.noiseReduceInfo.copy(noiseReduceInfo);
    }
  }

  public void setVoiceChangeInfo(VoiceChangeInfo info) {
    voiceChangeInfo.copy(info);
  }

  public void copyFrom(VideoClip2 other) {
    copyFrom(other, false);
  }

  /**
   * Expects other.mediaInfo to be non-null, since it is cloned unconditionally. skipOverlapInfo
   * true keeps this clip's overlapInfo and maxOverlapDuration. animation is replaced only when
   * other has one.
   */
  public void copyFrom(VideoClip2 other, boolean skipOverlapInfo) {
    scale = other.scale;
    mediaInfo = other.mediaInfo.clone();

    extraDuration = other.extraDuration;

    startTime = other.startTime;
    endTime = other.endTime;
    mediaTimeOffset = other.mediaTimeOffset;

    sourceStart = other.sourceStart;
    sourceEnd = other.sourceEnd;

    trimStart = other.trimStart;
    trimEnd = other.trimEnd;

    duration = other.duration;
    volume = other.volume;

    rotation = other.rotation;
    reversed = other.reversed;
    locked = other.locked;
    opacity = other.opacity;
    layerIndex = other.layerIndex;
    gradientColors = other.gradientColors;
    playbackSpeed = other.playbackSpeed;
    tilt = other.tilt;
    mediaType = other.mediaType;
    mediaPath = other.mediaPath;

    flipHorizontal = other.flipHorizontal;
    muted = other.muted;
    hidden = other.hidden;

    trackState = other.trackState.copy();
    if (other.transitionInfo != null) {
      transitionInfo.copyFrom(other.transitionInfo);
    }
    // Runs after the times, speed and transitionInfo are copied, so the mapper and transition
    // clamping see the new values. Those steps still read this clip's overlapInfo, and the
    // maxOverlapDuration copied below replaces the value computed here.
    setCurveSpeedPoints(other.curveSpeedPoints);
    transitionProgress = other.transitionProgress;
    speedScale = other.speedScale;
    keepOriginPitch = other.keepOriginPitch;
    voiceMode = other.voiceMode;
    speedConfig = other.speedConfig.copy();

    if (other.animation != null) {
      animation = new ClipBase(other.animation);
    }

    if (!skipOverlapInfo) {
      if (other.overlapInfo != null) {
        overlapInfo = other.overlapInfo.copy();
      }
      maxOverlapDuration = other.maxOverlapDuration;
    }

    // If a clone fails, the stack trace is printed and this clip keeps its previous filter or mask
    // object.
    try {
      filterParams = (jp.co.cyberagent.android.gpuimage.entity.CropRect) other.filterParams.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

    try {
      maskParams = (jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment) other.maskParams.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }

    // Copies as many values as this clip's own array holds, 16 for the default arrays.
    System.arraycopy(other.transformMatrix, 0, transformMatrix, 0, transformMatrix.length);
    System.arraycopy(other.displayMatrix, 0, displayMatrix, 0, displayMatrix.length);
    voiceChangeInfo.copy(other.voiceChangeInfo);
    if (other.noiseReduceInfo != null) {
      noiseReduceInfo.copy(other.noiseReduceInfo);
    }

    volumeAdjusted = other.volumeAdjusted;
  }

  public long getTransitionTime(long duration) {
    return ClipTimeHelper.computeFrameTime(this, trimStart, trimEnd, duration);
  }

  /**
   * Clamps the ratio into [0, 1] first, so 1.5 behaves as 1, then maps it over the source span.
   */
  public long getCurveTime(float ratio) {
    float progress = Math.min(1.0f, Math.max(0.0f, ratio));
    return ClipTimeHelper.computeSpeedTime(this, sourceEnd - sourceStart, progress);
  }

  /**
   * Clamped to [0, 1]. At constant speed the offset is divided by the speed: start 0, end
   * 4,000,000, ratio 0.5 and speed 2 give 1,000,000. In curve mode speedMapper turns the progress
   * into the offset.
   */
  public long getTimeAtFraction(float ratio) {
    float value = Math.min(1.0f, Math.max(0.0f, ratio));
    if (hasSpeedPoints()) {
      return startTime + speedMapper.progressToTime(value);
    } else {
      return (long) (startTime + value * (endTime - startTime) / playbackSpeed);
    }
  }

  //播放进度
  public long mapFractionToTime(float ratio) {
    // Unlike getTimeAtFraction, the ratio is not clamped and there is no division by speed: the
    // same start 0, end 4,000,000 and ratio 0.5 give 2,000,000.
    if (hasSpeedPoints()) {
      return startTime + speedMapper.progressToPlayTime(ratio);
    } else {
      return (long) (startTime + ratio * (endTime - startTime));
    }
  }

  public long getFractionOfSource(float ratio) {
    // Clamped to [0, 1] before ClipTimeHelper interpolates between sourceStart and sourceEnd.
    ratio = Math.min(1.0f, Math.max(0.0f, ratio));
    return ClipTimeHelper.interpolateTime(sourceStart, sourceEnd, ratio);
  }

  /**
   * Null is ignored and keeps the current points, while an empty list switches to constant speed.
   * The mapper is reset and rebuilt before the overlap limit and the transition times are
   * recomputed, because both read the new timeline duration.
   */
  public void setCurveSpeedPoints(List<CurvePoint> pointList) {
    if (pointList == null) {
      return;
    }
    curveSpeedPoints.clear();
    curveSpeedPoints.addAll(pointList);
    speedMapper.reset();
    refreshSpeedMapper();
    updateMaxOverlapDuration();
    updateTransitionInfo();
  }

  public void clearSpeedPoints() {
    // Only empties the list; hasSpeedPoints then reports constant mode, so the mapper is no longer
    // consulted.
    curveSpeedPoints.clear();
  }

  /**
   * In curve mode the points decide; otherwise any constant speed below 1 counts.
   */
  public boolean isSlowMotion() {
    if (hasSpeedPoints()) {
      return CurvePoint.containsSlowdown(curveSpeedPoints);
    }
    return getPlaybackSpeed() < 1.0f;
  }

  //播放倍速（画面）
  public void setPlaybackSpeed(float clipSpeed) {
    // The speed mapper is not touched because constant-speed paths do not use it, but the overlap
    // limit and transition times depend on the new duration.
    playbackSpeed = clipSpeed;
    updateMaxOverlapDuration();
    updateTransitionInfo();
  }

  public float getPlaybackSpeed() {
    return playbackSpeed;
  }

  /**
   * Returns an offset from the clip start, not an absolute time. At constant speed: start
   * 1,000,000, timestamp 3,000,000 and speed 2 give 1,000,000.
   */
  public long toSourceTime(long videoTimestamp) {
    if (hasSpeedPoints()) {
      long clipRelativeTime = videoTimestamp - getStartTime();
      return speedMapper.mapToSourceTime(clipRelativeTime);
    } else {
      return (long) ((videoTimestamp - getStartTime()) / playbackSpeed);
    }
  }

  public float getSpeed() {
    if (hasSpeedPoints()) {
      return 1.0f;
    } else {
      return playbackSpeed;
    }
  }

  public SpeedCurve getSpeedMapper() {
    return speedMapper;
  }

  /** Source offset of a play offset within the clip (toSourceTime from the clip's start time). */
  public long getSourceOffset(long playOffset) {
    return toSourceTime(getStartTime() + playOffset);
  }

  public long toPlaybackTime(long mediaTime) {
    // At constant speed the media time is multiplied by the speed through DecimalValue: 1,000,000
    // at speed 2 gives 2,000,000.
    if (hasSpeedPoints()) {
      return speedMapper.mapToPlayTime(mediaTime);
    } else {
      return new DecimalValue(mediaTime).multiply(getSpeed()).toLong();
    }
  }

  public boolean isKeepOriginPitch() {
    return keepOriginPitch;
  }

  public void setKeepOriginPitch(boolean originPitch) {
    this.keepOriginPitch = originPitch;
  }

  public long getMediaTimeOffset() {
    return mediaTimeOffset;
  }

  public void setMediaTimeOffset(long mediaTimeOffset) {
    this.mediaTimeOffset = mediaTimeOffset;
  }

  /**
   * Keeps transitionInfo inside the current timeline duration, so it must run after the speed
   * mapper and overlap state are up to date.
   */
  public void updateTransitionInfo() {
    AnimationParams transition = getTransitionInfo();
    long totalDuration = getTimelineDuration();
    //In/Out
    if (transition.hasAnyEffect() && transition.hasAnyOutEffect()) {
      // With both effect kinds present, an overflowing pair is scaled down proportionally. For a
      // total of 2,000,000, start 1,500,000 and duration 1,000,000, the sum is 2,500,000, so start
      // becomes 1,200,000 and duration 800,000.
      long sum = transition.startTime + transition.duration;
      if (totalDuration < sum) {
        transition.startTime = (long) (totalDuration * (1.0f * transition.startTime / sum));
        transition.duration = totalDuration - transition.startTime;
      }
    } else {
      long trimDuration = totalDuration - overlapInfo.getEffectiveTimeUs();
      // The usable length is the timeline duration minus the overlap, unless
      // TimeHolder.lastTimestamp is non-zero, in which case that value is used.
      trimDuration =
          TimeHolder.lastTimestamp == 0 ? trimDuration : TimeHolder.lastTimestamp;
      if (transition.hasAnyEffect()
          || transition.isSpecialCategory()
          || transition.isEffectCategory()) {
        // A start at or past trimDuration - 30,000 snaps to the very end. Otherwise the start is
        // clamped to the total, and the duration and out type are cleared.
        if (transition.startTime >= trimDuration - 30_000) {
          transition.startTime = totalDuration;
        } else {
          transition.startTime = Math.min(transition.startTime, totalDuration);
        }
        transition.duration = 0;
        transition.outAnimationType = 0;
      }

      if (transition.hasAnyOutEffect()) {
        transition.inAnimationType = 0;
        transition.startTime = 0;
        // A duration shorter than trimDuration is kept but capped at the total; anything longer
        // becomes the whole total. The start moves to 0 and the in type is cleared.
        transition.duration =
            transition.duration < trimDuration ? Math.min(transition.duration, totalDuration)
                : totalDuration;
      }
    }
  }

  /**
   * Takes over the other clip's media and timing: mediaInfo and animation are shared by reference,
   * not cloned. This clip's audio effects, track state and speed config are reset.
   */
  public void copyTimingFrom(VideoClip2 targetClip) {
    mediaInfo = targetClip.mediaInfo;
    extraDuration = targetClip.extraDuration;
    sourceStart = targetClip.sourceStart;
    sourceEnd = targetClip.sourceEnd;
    trimStart = targetClip.trimStart;
    trimEnd = targetClip.trimEnd;
    startTime = targetClip.startTime;
    animation = targetClip.animation;
    if (targetClip.isImageMedia()) {
      // For an image target, the end is this clip's own timeline duration past the new start,
      // capped at sourceEnd; it is computed before duration is updated. Other targets copy the end
      // time and curve points.
      endTime = Math.min(startTime + getTimelineDuration(), sourceEnd);
    } else {
      endTime = targetClip.endTime;
      curveSpeedPoints.clear();
      curveSpeedPoints.addAll(targetClip.curveSpeedPoints);
      keepOriginPitch = targetClip.keepOriginPitch;
    }
    duration = endTime - startTime;

    flipHorizontal = targetClip.flipHorizontal;
    hidden = targetClip.hidden;
    filterParams.copyFrom(targetClip.filterParams);
    // Unmuting also sets the volume back to 1.
    if (muted) {
      volume = 1.0f;
      muted = false;
    }

    transitionProgress = targetClip.transitionProgress;
    speedScale = targetClip.speedScale;
    // Reads the newly taken mediaInfo, so image media always ends at speed 1 with no curve points,
    // and ClipTimeHelper clamps the progress.
    if (mediaInfo.isImage()) {
      playbackSpeed = 1.0f;
      curveSpeedPoints.clear();
      keepOriginPitch = false;
      ClipTimeHelper.clampProgress(this);
    }
    voiceChangeInfo.reset();
    noiseReduceInfo = NoiseReduceInfo.close();
    trackState.reset();
    speedConfig.clear();
    // Same rebuild order as invalidate, run after all fields are settled.
    refreshSpeedMapper();
    updateMaxOverlapDuration();
    updateTransitionInfo();
  }

  public void updateMaxOverlapDuration() {
    // Example: a duration of 3,450,000 exceeds 1,000,000, so the limit is min(1,725,000,
    // 5,000,000) = 1,725,000, which rounds down to 1,700,000. A duration of 1,000,000 or less
    // gives 0.
    long duration = getTimelineDuration();
    long maxDuration = 0;
    if (duration > OVERLAP_STEP * 10) {
      long limit = Math.min(duration / 2, MAX_OVERLAP_DURATION);
      maxDuration = (long) (Math.floor(1.0 * limit / OVERLAP_STEP) * OVERLAP_STEP);
    }
    setMaxOverlapDuration(maxDuration);
  }

  public String getMediaSource() {
    return getMediaInfo().getPath();
  }

  public int getVoiceMode() {
    return voiceMode;
  }

  public void setVoiceMode(int voiceMode) {
    this.voiceMode = voiceMode;
  }

  public long getMaxOverlapDuration() {
    return maxOverlapDuration;
  }

  public VoiceChangeInfo getVoiceChangeInfo() {
    return voiceChangeInfo;
  }

  public List<CurvePoint> getCurveSpeedPoints() {
    return new ArrayList<>(curveSpeedPoints);
  }

  public boolean isImageMedia() {
    return mediaInfo.isImage();
  }

  /** Animated image media (gif): the same media flag that isImageMedia reads, as VideoClip.isGif. */
  public boolean isGif() {
    return mediaInfo.isImage();
  }

  public AnimationParams getTransitionInfo() {
    return transitionInfo;
  }

  public float getTransitionProgress() {
    return transitionProgress;
  }

  public void setTransitionProgress(float transitionProgress) {
    this.transitionProgress = transitionProgress;
  }
  /**
   * Rebuilds what follows from the clip's times: the speed curve, the overlap limit and the
   * transition times.
   */
  public void invalidate() {
    // Order matters: the overlap limit and transition clamping both read getTimelineDuration,
    // which in curve mode comes from the mapper refreshed first.
    refreshSpeedMapper();
    updateMaxOverlapDuration();
    updateTransitionInfo();
  }
}

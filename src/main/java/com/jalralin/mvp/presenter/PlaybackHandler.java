/*
 * Holds the state and player plumbing shared by the clip edit modes. The constructor copies from
 * the view the edited clip, its saved attributes, the player and the managers, and records the
 * clip's index and progress values. Subclasses supply the lifecycle steps, while this base
 * provides the trim, seek and save/restore steps. Trims are previewed through trimClip, which maps
 * handle fractions onto the clip's source range, and committed through applyEdit, which copies the
 * view's working clip back, rebuilds the player's clips and then seeks.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.TrimInfo;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoTrackItem;

import app.ui3.EffectDataManager;
import app.ui3.PipClipUtils;
import app.util.AppLog;
import strings.StringDecoder;
import app.mvp.view.SpeedView;

import java.util.Iterator;

/**
 * Mode handler of VideoEditPresenter's clip screen (trim, speed curve, duration): VideoEditPresenter
 * creates one per mode and forwards the screen's steps to it.
 */
public abstract class PlaybackHandler {
    private static final String TAG = StringDecoder.decode("", "");
    Context context;
    /**
     * These values round-trip through saveState and restoreState.
     */
    long savedMinTime;
    long savedOffset;
    long savedMaxTime;
    VideoEditView view;
    SpeedView editView;
    VideoPlayer player;
    long savedDuration;
    AudioClipManager trackManager;
    VideoClipItem transitionClip;
    int currentClipIndex;
    /**
     * Last seek inside the clip, set by onClipSeek. A value of -1 means none, and computeSeekTime
     * then falls back to the view's saved position.
     */
    long seekTime;
    VideoClipItem clip;
    VideoTrackItem mediaSource;
    boolean autoPlay;
    TimelineManager clipManager;
    /**
     * The clip's transition progress and speed scale. trimClip writes the current pair back after
     * a range change; the default pair keeps the values read at creation.
     */
    float startProgress;
    float endProgress;
    float defaultStartProgress;
    float defaultEndProgress;
    /**
     * When run, pushes the timeline's total duration to the speed view.
     */
    Runnable updateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            PlaybackHandler.this.editView.setTotalDuration(PlaybackHandler.this.clipManager.getTotalDuration());
        }
    };
    TrimInfo sourceAttributes;
    TrimInfo targetAttributes;

    public abstract void onCreate();

    public abstract void onDestroy();

    public abstract void onPrepare();

    public abstract void onUpdate();

    /**
     * With restore set, the player is rebuilt around the clip index that initProgress finds, so
     * initProgress must run first.
     */
    PlaybackHandler(Context context, VideoEditView view, boolean restore) {
        this.seekTime = -1;
        this.savedOffset = 0;
        this.savedDuration = 0;
        this.savedMinTime = 0;
        this.savedMaxTime = 0;
        this.autoPlay = true;
        this.defaultStartProgress = 0.0f;
        this.defaultEndProgress = 0.0f;
        this.startProgress = 0.0f;
        this.endProgress = 0.0f;
        this.context = context;
        this.view = view;
        this.editView = view.getSpeedView();
        this.player = view.getPlayer();
        this.transitionClip = view.getTransitionClip();
        this.clip = view.getVideoClip();
        this.sourceAttributes = view.getSourceAttributes();
        this.targetAttributes = view.getTargetAttributes();
        this.mediaSource = view.getMediaSource();
        this.clipManager = TimelineManager.getInstance(context);
        this.trackManager = AudioClipManager.getInstance(context);
        initProgress();
        if (restore) {
            setupPlayer(this.currentClipIndex);
        }
    }

    /**
     * Time at the given fraction of the clip's trim range.
     */
    long timeOfFraction(VideoClipItem item, float fraction) {
        return TimeUtils.interpolate(item.getTrimStart(), item.getTrimEnd(), fraction);
    }

    void applyClipIndex(int index) {
        VideoEditView videoEditView = this.view;
        if (videoEditView != null) {
            videoEditView.setCurrentClipIndex(index);
            this.editView.setSelectedClip(index, 0);
        }
    }

    void seekAt(int index, long time, boolean scroll, boolean show) {
        VideoEditView videoEditView = this.view;
        if (videoEditView != null) {
            videoEditView.seekClip(index, time, scroll, show);
        }
    }

    /**
     * The time is relative to the clip's start. It is shifted by the clip's start time and
     * converted to source time before the view seeks.
     */
    void seekClipTime(long time, boolean scroll, boolean show) {
        long sTime = this.clip.toSourceTime(time + this.clip.getStartTime());
        VideoEditView videoEditView = this.view;
        if (videoEditView != null) {
            videoEditView.seekTo(sTime, scroll, show);
        }
    }

    public void onSeekFinished(float fraction) {
        this.editView.setControlsEnabled(false);
        this.editView.setPlaybackEnabled(false);
    }

    /**
     * The time is relative to the current clip's start offset. The resulting timeline position
     * picks the clip under it, and that clip's local time drives both the view's seek and the
     * speed view's timeline, total duration and clip progress.
     */
    private void seekToTime(long time) {
        long positionTime = this.clipManager.getStartOffset(this.currentClipIndex) + time;
        VideoClipItem item = this.clipManager.getClipAt(positionTime);
        int index = this.clipManager.indexOf(item);
        long clipTime = computeClipTime(index, positionTime);
        this.view.seekClip(index, clipTime, true, true);
        this.editView.setTimelinePosition(positionTime);
        this.editView.setTotalDuration(this.clipManager.getTotalDuration());
        this.editView.setClipProgress(index, clipTime);
    }

    /**
     * Adds to the player the audio of every clip's overlap clip.
     */
    private void syncAudioTracks() {
        Iterator<VideoClipItem> it = this.clipManager.getClips().iterator();
        while (it.hasNext()) {
            VideoClip2 item = it.next();
            if (item.getOverlapInfo().hasClip()) {
                this.player.addAudioTrack(item.getOverlapInfo().getClip());
            }
        }
    }

    /**
     * Clamps the fraction to [0, 1] before scaling, so 0.5 of a 4,000,000 trimmed duration puts
     * the playhead at 2,000,000, and 1.3 puts it at the end.
     */
    void seekByFraction(float fraction) {
        this.editView.setPlayhead((long) (Math.max(0.0f, Math.min(1.0f, fraction)) * this.clip.getTrimmedDuration()));
    }

    void seekView(long time) {
        this.editView.setPlayhead(time);
    }

    void scrollTo(long offset) {
        this.editView.setScrollPosition(offset);
    }

    public void onScrollStop(float fraction, boolean disable) {
        this.editView.setControlsEnabled(false);
        this.editView.setPlaybackEnabled(false);
    }

    /** A trim handle was let go: the edit controls and playback work again. */
    public void onDragFinished(boolean isLeftIcon) {
        this.editView.setControlsEnabled(true);
        this.editView.setPlaybackEnabled(true);
    }

    public void updateVolume() {
        this.view.setVolume(this.editView.getVolume());
    }

    /**
     * Covers the range start to end inclusive, skipping indexes for which the manager returns
     * null, after re-adding the overlap audio tracks.
     */
    void refreshClips(int start, int end) {
        syncAudioTracks();
        while (start <= end) {
            VideoClip2 item = this.clipManager.getClip(start);
            if (item != null) {
                this.player.setClipProperty(start, item.toVideoClipProperty());
            }
            start++;
        }
    }

    /**
     * Drops player slot 1 and forgets the transition clip here and in the view. It does nothing
     * when no transition clip is held.
     */
    void removeTransition() {
        if (this.transitionClip != null) {
            this.player.removeClip(1);
            this.transitionClip = null;
            this.view.setTransitionClip(null);
        }
    }

    /**
     * Copies the view's working trim onto the clip. The seek target is computed before applyTrim
     * changes the clip's time range, so it is based on the start times before the change. Effects
     * are re-applied before the final seek.
     */
    public void applyEdit() {
        if (this.clip != null) {
            this.player.pause();
            removeTransition();
            this.clip.setTrimStart(getCurrentClip().getTrimStart());
            this.clip.setTrimEnd(getCurrentClip().getTrimEnd());
            long seekPosition = computeSeekTime(this.clip, getCurrentClip());
            applyTrim(getCurrentClip().getStartTime(), getCurrentClip().getEndTime());
            EffectDataManager.getInstance(this.context).applyClipEffects(false);
            seekToTime(seekPosition);
        }
    }

    /**
     * Pauses and resets the player, then sets the clip's range with the flag off. Passing -1 to
     * updatePlayerClips matches no index, so every clip except the transition clip is updated.
     */
    void applyTrim(long startTime, long endTime) {
        this.player.pause();
        this.player.reset();
        this.clipManager.setClipTimeRange(this.clip, startTime, endTime, false);
        applyClipProperties();
        updatePlayerClips(-1);
    }

    public void pausePlayer() {
        this.player.pause();
    }

    public void onClipChanged(VideoClipItem item, int appendage, int mediaType, int oldClipType, int newClipType) {
    }

    /**
     * Clamps the time into the clip's source range before taking the progress, and clamps the
     * result to [0, 1].
     */
    protected float fractionAtTime(VideoClipItem item, long time) {
        return Math.max(0.0f, Math.min(1.0f, TimeUtils.getProgress(Math.max(item.getSourceStart(), Math.min(time, item.getSourceEnd())), item.getSourceStart(), item.getSourceEnd())));
    }

    /**
     * Clamps the fraction to [0, 1] and interpolates across the clip's source range.
     */
    protected long timeAtFraction(VideoClipItem item, float fraction) {
        return TimeUtils.interpolate(item.getSourceStart(), item.getSourceEnd(), Math.max(0.0f, Math.min(fraction, 1.0f)));
    }

    /**
     * Maps a fraction of the source range to a time, then expresses that time as a fraction of the
     * trim range, clamped to [0, 1].
     */
    protected float fractionOf(VideoClipItem item, float fraction) {
        long time = timeAtFraction(item, fraction);
        long length = item.getTrimEnd() - item.getTrimStart();
        return Math.max(0.0f, Math.min(1.0f, (time - item.getTrimStart()) * 1.0f / length));
    }

    public void pausePlayerAndUpdate() {
        this.player.pause();
    }

    /**
     * Also finds the clip's index in the manager, which the constructor's player setup and later
     * steps rely on.
     */
    void initProgress() {
        this.startProgress = this.clip.getTransitionProgress();
        this.endProgress = this.clip.getSpeedScale();
        this.defaultStartProgress = this.clip.getTransitionProgress();
        this.defaultEndProgress = this.clip.getSpeedScale();
        this.currentClipIndex = this.clipManager.indexOf(this.clip);
        AppLog.info(StringDecoder.decode("", ""), StringDecoder.decode("", "").concat(String.valueOf(this.startProgress)));
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Removes every player clip slot except clipIndex, going down from the last index, and clears
     * the clips. It then puts the chosen clip alone in slot 0, with no overlap duration and
     * noTrackCross off.
     */
    private void setupPlayer(int clipIndex) {
        for (int i = this.clipManager.getClipCount() - 1; i >= 0; i--) {
            if (clipIndex != i) {
                this.player.removeClip(i);
            }
        }
        this.player.clearClips();
        PipClipUtils.applyPipEffect(this.context);
        this.player.setPlayMode(4);
        VideoClip2 item = this.clipManager.getClip(clipIndex);
        if (item != null) {
            VideoClipProperty property = item.toVideoClipProperty();
            property.overlapDuration = 0;
            property.noTrackCross = false;
            this.player.setClipProperty(0, property);
        }
    }

    public void onStart() {
    }

    public void togglePlay() {
        if (!this.player.isPrepared()) {
            if (this.player.isPlaying()) {
                this.player.pause();
            } else {
                this.player.start();
            }
            this.autoPlay = true;
        }
    }

    /**
     * Seeks to the clip's start, starts playback and turns autoplay back on.
     */
    public void restartPlayback() {
        seekClipTime(0, true, true);
        this.player.start();
        this.autoPlay = true;
    }

    /**
     * These keys must match the ones written in saveState; a missing clip index reads as -1.
     */
    public void restoreState(Bundle savedState) {
        this.currentClipIndex = savedState.getInt(StringDecoder.decode("", ""), -1);
        this.savedOffset = savedState.getLong(StringDecoder.decode("", ""));
        this.savedDuration = savedState.getLong(StringDecoder.decode("", ""));
        this.savedMinTime = savedState.getLong(StringDecoder.decode("", ""));
        this.savedMaxTime = savedState.getLong(StringDecoder.decode("", ""));
        this.startProgress = savedState.getFloat(StringDecoder.decode("", ""));
        this.endProgress = savedState.getFloat(StringDecoder.decode("", ""));
    }

    public void saveState(Bundle out) {
        out.putInt(StringDecoder.decode("", ""), this.currentClipIndex);
        out.putLong(StringDecoder.decode("", ""), this.savedOffset);
        out.putLong(StringDecoder.decode("", ""), this.savedDuration);
        out.putLong(StringDecoder.decode("", ""), this.savedMinTime);
        out.putLong(StringDecoder.decode("", ""), this.savedMaxTime);
        out.putFloat(StringDecoder.decode("", ""), this.startProgress);
        out.putFloat(StringDecoder.decode("", ""), this.endProgress);
    }

    /**
     * Converts both handle fractions to source times. Only when the manager accepts the new range
     * are the progress values written back and the times recalculated. The player is then updated
     * around the current clip, and that clip and its two neighbours get fresh properties.
     */
    void trimClip(int clipIndex, float startFraction, float endFraction) {
        long startTime = timeAtFraction(this.clip, startFraction);
        long endTime = timeAtFraction(this.clip, endFraction);
        this.player.pause();
        if (this.clipManager.setClipTimeRange(this.clip, startTime, endTime, true)) {
            this.clip.setTransitionProgress(this.startProgress);
            this.clip.setSpeedScale(this.endProgress);
            this.clipManager.recalcTimes();
        }
        updatePlayerClips(this.currentClipIndex);
        refreshClips(clipIndex - 1, clipIndex + 1);
    }

    /**
     * With start offset 1,000,000 and timeline duration 3,000,000, position 4,500,000 gives
     * 3,500,000, which is pulled back to 2,999,999. An index of -1 returns the position unchanged,
     * and negative results become 0.
     */
    long computeClipTime(int clipIndex, long positionTime) {
        if (clipIndex == -1) {
            return positionTime;
        }
        long time = positionTime - this.clipManager.getStartOffset(clipIndex);
        VideoClip2 item = this.clipManager.getClip(clipIndex);
        if (item != null && time >= item.getTimelineDuration()) {
            time = Math.min(time - 1, item.getTimelineDuration() - 1);
        }
        return Math.max(0L, time);
    }

    /**
     * With no recorded seek, the view's saved position is converted to source time. Otherwise the
     * start difference is scaled by the target's speed and subtracted. For example, starts of
     * 3,000,000 and 1,000,000 at speed 2 give an offset of 1,000,000, so seekTime 2,500,000
     * becomes 1,500,000, clamped to [0, the target's timeline duration].
     */
    long computeSeekTime(VideoClip2 sourceClip, VideoClip2 targetClip) {
        if (this.seekTime == -1) {
            return this.clip.toSourceTime(this.view.getSavedPosition() + this.clip.getStartTime());
        }
        double offset = (double) (targetClip.getStartTime() - sourceClip.getStartTime()) / targetClip.getSpeed();
        return (long) Math.min(targetClip.getTimelineDuration(), Math.max(0.0d, this.seekTime - offset));
    }

    public void onClipSeek(VideoClipItem item, long time) {
        setSeekTime(time);
    }

    private void setSeekTime(long time) {
        this.seekTime = time;
    }

    /**
     * Removes every clip's overlap audio track and updates each clip except clipIndex and the
     * transition clip. It then re-adds every effect from a copy of the track manager's items, and
     * sets the properties of the clip at clipIndex when one exists.
     */
    void updatePlayerClips(int clipIndex) {
        for (int index = 0; index < this.clipManager.getClipCount(); index++) {
            VideoClip2 item = this.clipManager.getClip(index);
            if (item.getOverlapInfo().hasClip()) {
                this.player.removeAudioTrack(item.getOverlapInfo().getClip());
            }
            if (clipIndex != index && item != this.transitionClip) {
                this.player.updateClip(item, index);
            }
        }
        Iterator<MediaClip> it = this.trackManager.getItemsCopy().iterator();
        while (it.hasNext()) {
            this.player.addEffect(it.next());
        }
        VideoClip2 selected = this.clipManager.getClip(clipIndex);
        if (selected != null) {
            this.player.setClipProperty(clipIndex, selected.toVideoClipProperty());
        }
    }

    /**
     * Gives the edited clip the saved source attributes and the working clip's speed config. The
     * previous clip receives the saved target attributes when both exist; the clip is then
     * refreshed and effects are re-applied.
     */
    void applyClipProperties() {
        int selectedIndex = this.currentClipIndex - 1;
        VideoClip2 videoClip = this.clipManager.getClip(selectedIndex);
        this.clip.setOverlapInfo(this.sourceAttributes);
        this.clip.setSpeedConfig(getCurrentClip().getSpeedConfig());
        TrimInfo trimInfo = this.targetAttributes;
        if (!(trimInfo == null || videoClip == null)) {
            videoClip.setOverlapInfo(trimInfo);
        }
        this.clipManager.refreshClip(this.currentClipIndex);
        EffectDataManager.getInstance(this.context).applyClipEffects(false);
    }

    /**
     * Working copy held by the view, which the trim controls change; applyEdit copies its values
     * onto clip.
     */
    VideoClip2 getCurrentClip() {
        return this.view.getClip();
    }

    /**
     * No snapping by default: the offset is 0.
     */
    public long getSnapOffset(float position, float seconds) {
        return 0;
    }
}

/*
 * Drives a video trim screen. It loads one clip by index from the clip manager, plays it in its
 * own player, and keeps the view's sliders, time labels and playback position in step with the
 * clip's trim points. onCreate runs initClip, initPlayer and updateViews in that order, and
 * onStart starts a main-thread poll loop that tracks position, fade volume and looping until the
 * player is released or the view dies. Slider and trim callbacks edit the working clip;
 * applyChanges then either publishes it with a ClipSelectedEvent or refuses, and cancelEdit posts
 * a CancelTrimEvent. The first copyClip call snapshots originalClip, which the history check later
 * compares against.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.presenter.BasePresenter;
import app.util.AppLog;
import app.util.TimeUtils;
import app.util2.AppToast;
import app.util2.ClipStateResetter;
import app.mvp.view.AudioEditView;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.FadeCalculator;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.videoengine.VideoClip;
import strings.StringDecoder;

import java.util.concurrent.TimeUnit;

import events.ClipSelectedEvent;
import event.CancelTrimEvent;

import player.VideoPlayer;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoTrimPresenter extends BasePresenter<AudioEditView> implements VideoPlayer.PlaybackListener {

    /**
     * Returned by getLogTag and passed to every log call in this class.
     */
    private static final String TAG = StringDecoder.decode("", "");

    private VideoClip clip;
    /**
     * -1 means no clip index is known yet; initClip and onRestoreInstanceState fill it in.
     */
    private int clipIndex = -1;
    private VideoPlayer player;
    private ClipManager clipManager;
    private TimelineManager timelineManager;
    private VideoClip originalClip;
    /**
     * Starts at 10 so that the first fade gain differing from it by more than 0.01 gets applied by
     * updateVolume.
     */
    private float lastGain = 10f;
    /**
     * Only read by getCurrentPosition: while false, the reported position is raised to the trim
     * start.
     */
    private boolean playing;
    /**
     * Saved and restored with the instance state; once set, applyChanges refuses.
     */
    private boolean cancelled = false;
    /**
     * Once set, cancelEdit no longer posts a CancelTrimEvent.
     */
    private boolean applied = false;

    public VideoTrimPresenter(AudioEditView audioEditView) {
        super(audioEditView);
        // The matching restoreAll runs in onResume and applyChanges.
        ClipStateResetter.resetAll(this.context);
        this.clipManager = ClipManager.getInstance(this.context);
        this.timelineManager = TimelineManager.getInstance(this.context);
    }

    private long fractionToTime(final float fraction) {
        return this.clip.getTimeAtFraction(fraction);
    }

    private void releasePlayer() {
        if (this.player != null) {
            this.player.release();
            // Nulling the field makes seekPlayer, setPlayerVolume and restartIfAtEnd no-ops, and
            // makes isNotReady stop the poll loop.
            this.player = null;
        }
    }

    private void seekPlayer(final long timeUs) {
        if (this.player != null) {
            // Every seek through this helper also resumes playback.
            this.player.seekTo(timeUs);
            this.player.play();
        }
    }

    private void restartIfAtEnd(final long currentPosUs) {
        if (this.player != null && this.clip != null) {
            final long startTime = getStartTime();
            // Loops playback: with an end at 5,000,000 µs, a position of 5,010,000 jumps back to
            // the trim start and keeps playing.
            if (currentPosUs >= this.getEndTime()) {
                this.player.seekTo(startTime);
                this.player.play();
            }
        }
    }

    /**
     * Clamps the player position into the trim range. With start 2,000,000 and end 5,000,000, a
     * paused reading of 1,000,000 gives 2,000,000, a playing reading of 1,000,000 stays 1,000,000,
     * and 6,000,000 gives 5,000,000 in either state.
     */
    private long getCurrentPosition() {
        if (this.player == null) {
            return getStartTime();
        }
        long currentPosition = this.player.getCurrentPosition();
        final long startTime = getStartTime();
        if (!this.playing) {
            currentPosition = Math.max(startTime, currentPosition);
        }
        return Math.min(this.getEndTime(), currentPosition);
    }

    // Seeking to the end (n == 1) starts playback three seconds before it, if the clip is long enough.
    private long computeSeekTarget(final float progress, final int n) {
        final long progressToMicros = this.progressToMicros(progress);
        final long microsFromSeconds = TimeUnit.SECONDS.toMicros(3L);
        final long endTime = (n == 1) ? this.getEndTime() : progressToMicros;
        // Other modes map progress onto the source duration, then clamp to [0, duration]. For
        // example, 0.5 of 10,000,000 gives 5,000,000. With n == 1, an end of 8,000,000 and an
        // effective duration of 6,000,000, the result is 5,000,000.
        long max = Math.max(0L, Math.min(endTime, this.getDuration()));
        if (n == 1 && this.clip.getEffectiveDuration() > microsFromSeconds) {
            max -= microsFromSeconds;
        }
        return max;
    }

    private void initClip(final Bundle bundle) {
        // Both checks keep a clip index or clip already set by onRestoreInstanceState.
        if (this.clipIndex == -1) {
            this.clipIndex = this.readClipIndex(bundle);
        }
        if (this.clipIndex != -1 && this.clip == null) {
            this.clip = new VideoClip(this.clipManager.getClip(this.clipIndex));
        }
        // A clip with no offset gets its duration reset to the original duration.
        if (this.clip.getOffset() == 0L) {
            this.clip.setDuration(this.clip.getOriginalDuration());
        }
        this.logState();
    }

    private void initPlayer() {
        // The player is built once and reused on later calls; registering this presenter routes
        // completion to onCompletion.
        if (this.player == null) {
            this.player = new VideoPlayer();
            this.player.setListener(this);
            this.player.prepare();
        }
        final VideoClip copyClip = this.copyClip();
        // The player receives a copy whose speed is fixed at 2.0, whatever speed the working clip
        // has.
        copyClip.setSpeed(2.0f);
        final float volume = this.clip.getVolume();
        this.player.setClip(copyClip.getMediaPath(), copyClip.getStartOffset(), copyClip.getOffset(), copyClip.getFade(), CurvePoint.toDoubleArray(copyClip.getSpeedCurve()), copyClip.getVolume(), copyClip.getTrimStart(), copyClip.getTrimmedDuration(), copyClip.getTransform());
        final long startTime = this.getStartTime();
        // Left paused at the trim start; playback begins in onStart or after a seek.
        this.player.pause();
        // The halving matches setPlayerVolume, so the initial and fade-driven volumes use the same
        // scale.
        this.player.setVolume(volume * 0.5f);
        this.player.seekTo(startTime);
        AppLog.info(TAG, StringDecoder.decode("", "") + startTime + StringDecoder.decode("", "") + copyClip.getSourceDuration());
    }

    private void updateViews() {
        this.view.setClip(this.clip);
        this.view.setDuration(this.clip.getEffectiveDuration());
        this.updateTimeLabels();
        // Sliders work in whole percent of the source length, via microsToPercent.
        this.view.setStartSliderPercent(microsToPercent(this.clip.getStartTrim()));
        this.view.setEndSliderPercent(microsToPercent(this.clip.getEndTrim()));
    }

    private long progressToTime(final float offset) {
        return this.clip.getTimeAtProgress(offset);
    }

    /**
     * Raises times below the clip's minimum trim time to that minimum.
     */
    private long clampToStartTime(final float progress) {
        final long progressToTime = this.progressToTime(progress);
        return (progressToTime < this.clip.getMinTrimTime()) ? this.clip.getMinTrimTime() : progressToTime;
    }

    /**
     * Lowers times above the clip's maximum trim time to that maximum.
     */
    private long clampToEndTime(final float n) {
        final long progressToTime = this.progressToTime(n);
        return (progressToTime > this.clip.getMaxTrimTime()) ? this.clip.getMaxTrimTime() : progressToTime;
    }

    /**
     * Percent of source length in microseconds: 25 of 10,000,000 gives 2,500,000.
     */
    private long percentToMicros(final int n) {
        return (long)(this.clip.getSourceLength() * (n / 100.0f));
    }

    /**
     * Truncates toward zero, so 2,499,999 of 10,000,000 gives 24.
     */
    private int microsToPercent(final long n) {
        return (int)(100.0f * n / this.clip.getSourceLength());
    }

    private float getEndProgress() {
        // Progress values are fractions of the source duration, not of the source length used by
        // the percent helpers.
        return this.clip.getEndTrim() * 1.0f / this.getDuration();
    }

    /**
     * Maps a slider percent of the source length onto a fraction of the source duration. With a
     * length of 10,000,000 and a duration of 20,000,000, 50 percent gives 0.25.
     */
    private float percentToProgress(final int n) {
        return this.clip.getSourceLength() * (n / 100.0f) / this.getDuration();
    }

    private float getStartProgress() {
        return this.clip.getStartTrim() * 1.0f / this.getDuration();
    }

    private float microsToSeconds(final float n) {
        // 1,500,000 µs gives 1.5 seconds.
        return n / (float) TimeUnit.SECONDS.toMicros(1L);
    }

    private long getDuration() {
        return this.clip.getSourceDuration();
    }

    private void updateTimeLabels() {
        final String[] formatTimeLabels = this.formatTimeLabels();
        this.view.setStartLabel(formatTimeLabels[0]);
        this.view.setEndLabel(formatTimeLabels[1]);
        this.view.setStartProgress(this.getStartProgress());
        this.view.setEndProgress(this.getEndProgress());
    }

    private void updateCurrentPosition(final float n) {
        this.updateTimeLabels();
        // Shows the time at the given trim fraction as the current time label.
        final long fractionToTime = this.fractionToTime(n);
        AppLog.error(TAG, StringDecoder.decode("", "") + n + StringDecoder.decode("", "") + fractionToTime);
        this.view.setCurrentTimeLabel(TimeUtils.formatTime(fractionToTime));
        this.view.setDuration(this.clip.getEffectiveDuration());
    }

    private boolean isNotReady() {
        // The poll loop checks this first and removes itself when it is true.
        return !this.view.isViewAlive() || this.player == null || this.clip == null;
    }

    // Applies the fade gain at the given position, only when it changed noticeably.
    private void updateVolume(final long n) {
        final float computeFadeGain = FadeCalculator.computeFadeGain(this.clip, this.clip.getEffectiveDuration(), n - this.getStartTime());
        // The 0.01 threshold avoids resending nearly equal volumes every 10 ms; a change from 0.5
        // to 0.505 is skipped.
        if (Math.abs(computeFadeGain - this.lastGain) > 0.01) {
            this.setPlayerVolume(this.clip.getVolume() * computeFadeGain);
            this.lastGain = computeFadeGain;
        }
    }

    private void setPlayerVolume(final float volume) {
        if (this.player != null) {
            this.player.setVolume(volume * 0.5f);
        }
    }

    private int readClipIndex(final Bundle bundle) {
        if (bundle != null) {
            // Gives -1 when the key is absent, the same value as for a missing bundle.
            return bundle.getInt(StringDecoder.decode("", ""), -1);
        }
        return -1;
    }

    /**
     * Returns a fresh VideoClip filled by copyFrom. The first call with a clip also clones it into
     * originalClip, the baseline needsSave compares against.
     */
    private VideoClip copyClip() {
        final VideoClip copyFrom = new VideoClip(null);
        copyFrom.copyFrom(this.clip);
        if (this.clip != null && this.originalClip == null) {
            try {
                this.originalClip = (VideoClip) this.clip.clone();
            } catch (CloneNotSupportedException ex) {
                // If cloning fails, originalClip stays null and the next call tries again.
                ex.printStackTrace();
            }
        }
        return copyFrom;
    }

    private String[] formatTimeLabels() {
        float microsToSeconds = 0.0f;
        float microsToSeconds2;
        // A trim of -1 means unset and is shown as 0 seconds.
        if (this.clip.getStartTrim() != -1L) {
            microsToSeconds2 = this.microsToSeconds(this.clip.getStartTrim());
        } else {
            microsToSeconds2 = microsToSeconds;
        }
        if (this.clip.getEndTrim() != -1L) {
            microsToSeconds = this.microsToSeconds(this.clip.getEndTrim());
        }
        return new String[] { String.format(StringDecoder.decode("", ""), microsToSeconds2), String.format(StringDecoder.decode("", ""), microsToSeconds) };
    }

    private void logState() {
        AppLog.error(TAG, StringDecoder.decode("", "") + this.clipIndex + StringDecoder.decode("", "") + this.clip);
    }

    private long getEndTime() {
        return this.clip.getTimeAtFraction(this.clip.getEndFraction());
    }

    private long getStartTime() {
        return this.clip.getTimeAtFraction(this.clip.getStartFraction());
    }

    public void setStartPercent(final int percent) {
        if (this.clip != null) {
            // Zero percent is stored as -1, the unset marker that formatTimeLabels shows as 0.
            this.clip.setStartTrim((percent == 0) ? -1L : this.percentToMicros(percent));
        }
    }

    public void setEndPercent(final int percent) {
        if (this.clip != null) {
            this.clip.setEndTrim((percent == 0) ? -1L : this.percentToMicros(percent));
        }
    }

    public void setSpeed(final float speedValue) {
        if (this.clip != null) {
            this.clip.setSpeed(speedValue);
        }
        // A speed change alters the effective duration, so the fade gain is recomputed at the
        // current position.
        final long startTime = this.getStartTime();
        this.setPlayerVolume(this.clip.getVolume() * FadeCalculator.computeFadeGain(this.clip, this.clip.getEffectiveDuration(), this.getCurrentPosition() - startTime));
    }

    @Override
    public void onResume() {
        super.onResume();
        ClipStateResetter.restoreAll(this.context);
        // The poll loop posted in onStart then finds no player and stops itself through
        // isNotReady.
        this.releasePlayer();
    }

    @Override
    public void onCompletion() {
        if (this.clip != null) {
            // Loops back to the trim start and keeps playing.
            this.seekPlayer(this.getStartTime());
        }
    }

    public void setPlaying(final boolean playing) {
        // Only pausing touches the player and the poll loop; passing true just sets the flag used
        // by getCurrentPosition.
        if (!playing) {
            if (this.player != null) {
                this.player.pause();
            }
            this.mainHandler.removeCallbacks(this.progressRunnable);
        }
        this.playing = playing;
    }

    @Override
    public String getLogTag() {
        return VideoTrimPresenter.TAG;
    }

    public void seekToProgress(final float progress, final int n2) {
        if (this.clip == null) {
            return;
        }
        // Clearing the flag lets getCurrentPosition raise positions before the trim start.
        this.playing = false;
        final long computeSeekTarget = this.computeSeekTarget(progress, n2);
        AppLog.info(VideoTrimPresenter.TAG, StringDecoder.decode("", "") + computeSeekTarget + StringDecoder.decode("", "") + this.clip.getStartFraction() + StringDecoder.decode("", "") + this.clip.getEndFraction());
        this.seekPlayer(computeSeekTarget);
        // Resumes polling 100 ms after the seek.
        this.mainHandler.postDelayed(this.progressRunnable, 100L);
        // Mode 2 leaves the sliders untouched; other modes resync them to the trim points.
        if (n2 != 2) {
            this.view.setStartSliderPercent(microsToPercent(this.clip.getStartTrim()));
            this.view.setEndSliderPercent(microsToPercent(this.clip.getEndTrim()));
        }
    }

    @Override
    public void onCreate(final Intent intent, final Bundle bundle, final Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
        this.initClip(bundle);
        this.initPlayer();
        this.updateViews();
    }

    @Override
    public void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Values restored here are kept by initClip, which only fills clipIndex and clip while
        // they are unset.
        this.clipIndex = bundle.getInt(StringDecoder.decode("", ""), -1);
        if (this.clip == null) {
            // The clip comes back from the string written by onSaveInstanceState via toString.
            this.clip = VideoClip.fromString(bundle.getString(StringDecoder.decode("", "")));
        }
        final String string = bundle.getString(StringDecoder.decode("", ""), "");
        // An empty string means no original clip was saved.
        if (!TextUtils.isEmpty(string)) {
            this.originalClip = VideoClip.fromString(string);
        }
        this.cancelled = bundle.getBoolean(StringDecoder.decode("", ""), false);
        this.applied = bundle.getBoolean(StringDecoder.decode("", ""), false);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Clip and original are written as strings so that VideoClip.fromString can rebuild them
        // on restore.
        if (this.clip != null) {
            final String json = this.clip.toString();
            bundle.putString(StringDecoder.decode("", ""), json);
        }
        if (this.originalClip != null) {
            final String json2 = this.originalClip.toString();
            bundle.putString(StringDecoder.decode("", ""), json2);
        }
        bundle.putInt(StringDecoder.decode("", ""), this.clipIndex);
        bundle.putBoolean(StringDecoder.decode("", ""), this.cancelled);
        bundle.putBoolean(StringDecoder.decode("", ""), this.applied);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll loop and pauses; onStart restarts both.
        this.mainHandler.removeCallbacks(this.progressRunnable);
        if (this.player != null) {
            this.player.pause();
        }
    }

    // Polls the player every 10 ms to update the position, the fade volume and the looping.
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isNotReady()) {
                mainHandler.removeCallbacks(progressRunnable);
                return;
            }
            // Reschedules itself before doing the work, so the loop continues until it is removed
            // or isNotReady is true.
            mainHandler.postDelayed(progressRunnable, 10L);
            final long currentPosition = getCurrentPosition();
            updateVolume(currentPosition);
            restartIfAtEnd(currentPosition);
            view.setCurrentPosition(currentPosition);
            // Seek progress is the position over the source duration, the same scale as
            // progressToMicros.
            view.setSeekProgress(currentPosition / (float)getDuration());
        }
    };

    /**
     * Fraction of the source duration: 0.25 of 20,000,000 gives 5,000,000.
     */
    public long progressToMicros(final float n) {
        return (long)(n * this.getDuration());
    }

    @Override
    public void onStart() {
        super.onStart();
        this.mainHandler.post(this.progressRunnable);
        if (this.player != null) {
            this.player.play();
        }
    }

    public long progressToPlayTime(final float n) {
        return this.progressToMicros(n);
    }

    public float getTrimEndValue() {
        return this.clip.getEndFraction();
    }

    public float getTrimStartValue() {
        return this.clip.getStartFraction();
    }

    public boolean applyChanges() {
        if (this.cancelled) {
            AppLog.error(VideoTrimPresenter.TAG, StringDecoder.decode("", ""));
            return false;
        }
        // Refuses when the original is at least 100,000 µs (0.1 s) but the trimmed result is
        // shorter. An original of 5,000,000 trimmed to 80,000 gives 80,000 / 100,000 = 0, so the
        // change is rejected and the 0.1 s minimum is shown.
        if (this.clip.getOriginalDuration() / 100000L >= 1L && this.clip.getEffectiveDuration() / 100000L < 1L) {
            AppToast.showTextDuration(this.context, this.context.getResources().getString(R.string.b5) + String.format(StringDecoder.decode("", ""), this.microsToSeconds(100000.0f)), 0);
            return false;
        }
        this.applied = true;
        AppLog.error(VideoTrimPresenter.TAG, StringDecoder.decode("", "") + this.clipIndex);
        // Publishes the edited clip, then restores clip states, releases the player and records
        // history if the clip differs from the snapshot.
        this.sessionManager.post(new ClipSelectedEvent(this.clipIndex, this.clip, true));
        ClipStateResetter.restoreAll(this.context);
        this.releasePlayer();
        this.saveIfChanged(false);
        return true;
    }

    /**
     * Preview only: updates the start label and progress from the slider percent without changing
     * the clip; setStartPercent commits.
     */
    public void onStartSliderChanged(final int n) {
        final float percentToMicros = this.percentToMicros(n);
        final float percentToProgress = this.percentToProgress(n);
        AppLog.info(VideoTrimPresenter.TAG, StringDecoder.decode("", "") + n + StringDecoder.decode("", "") + percentToMicros + StringDecoder.decode("", "") + percentToProgress);
        this.view.setStartLabel(String.format(StringDecoder.decode("", ""), this.microsToSeconds(percentToMicros)));
        this.view.setStartProgress(percentToProgress);
    }

    /**
     * Preview only, like onStartSliderChanged, but for the end label and progress.
     */
    public void onEndSliderChanged(final int n) {
        final float percentToMicros = this.percentToMicros(n);
        final float percentToProgress = this.percentToProgress(n);
        AppLog.info(VideoTrimPresenter.TAG, StringDecoder.decode("", "") + n + StringDecoder.decode("", "") + percentToMicros + StringDecoder.decode("", "") + percentToProgress);
        this.view.setEndLabel(String.format(StringDecoder.decode("", ""), this.microsToSeconds(percentToMicros)));
        this.view.setEndProgress(percentToProgress);
    }

    public void onStartTrimChanged(final float progressX100) {
        // Commits the clamped start trim, then shows the time at the end fraction as the current
        // label.
        this.clip.setTrimStartTime(this.clampToStartTime(progressX100));
        this.updateCurrentPosition(this.clip.getEndFraction());
    }

    public void onEndTrimChanged(final float progressX100) {
        // Commits the clamped end trim, then shows the time at the start fraction as the current
        // label.
        this.clip.setTrimEndTime(this.clampToEndTime(progressX100));
        this.updateCurrentPosition(this.clip.getStartFraction());
    }

    public void cancelEdit() {
        // Set first, so a later applyChanges call refuses.
        this.cancelled = true;
        if (this.applied) {
            AppLog.error(VideoTrimPresenter.TAG, StringDecoder.decode("", ""));
        }
        else {
            AppLog.error(VideoTrimPresenter.TAG, StringDecoder.decode("", "") + this.clipIndex);
            this.sessionManager.post(new CancelTrimEvent(this.clipIndex));
        }
    }

    /**
     * Key recorded by saveIfChanged in the history manager.
     */
    protected int getReportKey() {
        return AnalyticsEvent.VIDEO_TRIM;
    }

    // True when both clips have the same trim, speed, fade and volume.
    protected boolean isClipChanged(VideoClip video_clip, VideoClip video_clip2) {
        // Exact == on every field, so any float difference in speed or volume counts as different.
        return video_clip.getSpeedValue() == video_clip2.getSpeedValue() && video_clip.getMinTrimTime() == video_clip2.getMinTrimTime() && video_clip.getMaxTrimTime() == video_clip2.getMaxTrimTime() && video_clip.getStartTrim() == video_clip2.getStartTrim() && video_clip.getEndTrim() == video_clip2.getEndTrim() && video_clip.getFade() == video_clip2.getFade() && video_clip.getVolume() == video_clip2.getVolume();
    }

    protected boolean needsSave(boolean b) {
        // With b false, this is true when the working clip differs from the snapshot taken by
        // copyClip; applyChanges passes false.
        return !b && !this.isClipChanged(this.clip, this.originalClip);
    }

    protected void saveIfChanged(boolean b) {
        if (this.needsSave(b)) {
            // Records a history action under the trim report key.
            HistoryManager.getInstance(this.context).recordAction(this.getReportKey());
        }
    }
}

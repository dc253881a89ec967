/*
 * Presenter for the clip speed screen. It holds the chosen speed and the speed the current seek
 * position was measured at, and converts between slider positions and speeds through SpeedScale.
 * changeSpeed only updates labels; applyMaxSpeed and the lifecycle methods push the speed into the
 * clip manager and player, rescaling the playhead. Clips with a speed curve (hasCurrentClip) skip
 * constant-speed application, and instead re-seek after the player is rebuilt. Speed and lastSpeed
 * survive through the instance-state bundle.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.player.SpeedUtils;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.VideoTrackItem;

import app.editor.playback.AnalyticsEvent;
import app.util.AppLog;
import app.export.AppPrefs;
import app.export.EditorPrefs;
import app.report.CrashReporter;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.util2.AppUtils;
import app.util2.SpeedScale;
import app.mvp.view.MusicView;

public class VideoSpeedPresenter extends BasePresenter<MusicView> {
    private final String tag = StringDecoder.decode("", "");

    private final SpeedScale speedConverter;

    private final int MAX_SPEED_VALUE = 600;

    /**
     * Transition settings captured from the clip on a fresh start and copied back onto it by
     * applySpeed.
     */
    private AnimationParams clipSettings;
    private float speed = 1;
    private float maxSpeed;
    /**
     * Speed at which the current seek position was measured, used to rescale it.
     */
    private float lastSpeed = 1;
    private int lastPlayState;

    public VideoSpeedPresenter(MusicView view) {
        super(view);
        speedConverter = new SpeedScale(MAX_SPEED_VALUE);
        clipSettings = new AnimationParams();
    }

    /**
     * The upper limit grows with clip length: a duration of 5,000,000 gives 50.0 before
     * quantizing, and the result is capped at SpeedScale's maximum.
     */
    private float calcSpeedLimit(VideoClipItem item) {
        long duration = item.getEndTime() - item.getStartTime();
        float minVideoSpeed = duration * 1.0f / 100000.0F;
        float speedValue = SpeedScale.quantizeSpeed(minVideoSpeed, false);
        return Math.min(SpeedScale.getMaxSpeed(), speedValue);
    }

    private void updateViews(VideoClipItem item) {
        updateSpeedHint();
        updateSpeedView();
        view.setClipSpeed(item.getDuration(), SpeedUtils.calculateDuration(item.getDuration(), speed));
        view.setAudioEnabled(hasCurrentClip());
        view.setKeepPitchChecked(item.isKeepOriginPitch());
    }

    /**
     * Only a fresh start (null bundle) takes speed from the clip; a restored state keeps the
     * values from onRestoreInstanceState.
     */
    private void restoreSpeed(Bundle bundle, VideoClipItem clip) {
        if (bundle == null) {
            speed = clip.getPlaybackSpeed();
            lastSpeed = clip.getPlaybackSpeed();
            clipSettings.copyFrom(clip.getTransitionInfo());
        }
    }

    /**
     * Does nothing when the cache has no matching video. Otherwise it rebuilds the player with the
     * cached speed config, then either reapplies the constant speed or, for curve clips, re-seeks
     * to the current position.
     */
    private void replaceClip(VideoClipItem item) {
        VideoTrackItem cache = SmoothVideoCache.getInstance(context).getMatchingVideo(item);
        if (cache == null) {
            return;
        }
        item.setSpeedConfig(cache);
        player.pause();
        player.reset();
        player.updateClip(item, 0);
        if (!hasCurrentClip()) {
            applySpeed(speed, false);
        } else {
            long position = player.getCurrentPosition();
            player.seekTo(-1, position, true);
        }
    }

    /**
     * Acts only on a valid speed config, clears it and rebuilds the player in the same way as
     * replaceClip.
     */
    private void applyClipSpeed(VideoClipItem item) {
        if (!item.getSpeedConfig().isValid()) {
            return;
        }
        item.getSpeedConfig().clear();
        player.pause();
        player.reset();
        player.updateClip(item, 0);
        if (!hasCurrentClip()) {
            applySpeed(speed, false);
        } else {
            long position = player.getCurrentPosition();
            player.seekTo(-1, position, true);
        }
    }

    public float getMaxSpeed() {
        return speedConverter.speedToPosition(maxSpeed);
    }

    private void updateSpeedText() {
        float text = speed;
        // Speeds within 0.1 of the maximum show as the maximum, and speeds below the minimum show
        // as the minimum.
        if (Math.abs(SpeedScale.getMaxSpeed() - speed) <= 0.1F) {
            text = SpeedScale.getMaxSpeed();
        }
        if (SpeedScale.getMinSpeed() > speed) {
            text = SpeedScale.getMinSpeed();
        }
        view.setSpeedLabel(String.format(StringDecoder.decode("", ""), text));
    }

    private void updateSpeedView() {
        updateSpeedText();
        view.setSpeedProgress(speedConverter.speedToPosition(speed));
    }

    private void updateAudioState() {
        VideoClip2 clip = getCurrentClip();
        if (clip != null) {
            view.setSlowMotion(clip.isSlowMotion());
        }
    }

    /**
     * The seek position is rescaled by lastSpeed / speed: 4,000,000 measured at 1× becomes
     * 2,000,000 at 2×. lastSpeed is then updated, so the next call rescales from the new speed.
     */
    private void applySpeed(float speed, boolean fromStart) {
        VideoClipItem currentItem = getCurrentClip();
        if (currentItem != null) {
            long startPosition = computeSeekPosition();
            startPosition = (long) (startPosition * lastSpeed / speed);
            lastSpeed = speed;

            currentItem.getTransitionInfo().copyFrom(clipSettings);

            player.pause();
            applyClipProperty(currentItem, speed);

            // A finished player restarts from the beginning.
            if (fromStart && player.getPlayState() == 4) {
                startPosition = 0;
            }
            player.seekTo(0, startPosition, true);
        }
    }

    private void applyClipProperty(VideoClipItem currentItem, float speedValue) {
        mClipManager.setClipSpeed(currentItem, speedValue);

        VideoClipProperty property = currentItem.toVideoClipProperty();
        // Loads the clip into player slot 0 with track crossing and overlap turned off.
        property.noTrackCross = false;
        property.overlapDuration = 0;
        player.setClipProperty(0, property);
    }

    /**
     * True only for a current clip with speed points, not merely for one that exists.
     */
    public boolean hasCurrentClip() {
        return currentClip != null && currentClip.hasSpeedPoints();
    }

    public void applyKeepPitch() {
        player.pause();
        currentClip.setKeepOriginPitch(view.isKeepPitchChecked());
        VideoClipItem clip = currentClip;
        // Reapplies the clip's own playback speed so the pitch flag takes effect, then resumes
        // from the same seek position.
        applyClipProperty(clip, clip.getPlaybackSpeed());
        player.seekTo(-1, player.getSeekPosition(), true);
        player.start();
    }

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.VIDEO_SPEED;
    }

    /**
     * Clears the curve and pitch settings and the remember preference, rebuilds the player, then
     * applies 1× and refreshes every view.
     */
    public void resetSpeed() {
        if (currentClip == null) {
            return;
        }
        speed = 1.0f;
        currentClip.clearSpeedPoints();
        currentClip.setKeepOriginPitch(false);
        AppPrefs.setRemember(context, false);
        applyClipSpeed(currentClip);
        updateSpeedView();
        applySpeed(speed, false);
        updateAudioState();
        updateSpeedHint();
        view.setAudioEnabled(false);
        view.setKeepPitchChecked(currentClip.isKeepOriginPitch());
        view.setClipSpeed(currentClip.getDuration(),
                SpeedUtils.calculateDuration(currentClip.getDuration(), speed));
    }

    public void refreshClip() {
        player.pause();
        VideoClipItem currentItem = getCurrentClip();
        if (currentItem == null) {
            return;
        }
        applyClipSpeed(currentItem);
    }

    public void applyCurrentClip() {
        VideoClipItem currentItem = getCurrentClip();
        if (currentItem == null) {
            return;
        }
        // Uses the cached-video path when the tutorial flag is set, and clears the speed config
        // otherwise.
        if (AppPrefs.isTutorialShown(context)) {
            replaceClip(currentItem);
        } else {
            applyClipSpeed(currentItem);
        }
        updateSpeedHint();
    }

    public void applyMaxSpeed() {
        // A limit below the minimum speed shows a toast and changes nothing.
        if (maxSpeed < SpeedScale.getMinSpeed()) {
            AppUtils.showAppToast(context);
            return;
        }
        // A speed over the limit is clamped and reported before it is applied from the start.
        if (speed > maxSpeed) {
            speed = maxSpeed;
            updateSpeedView();
            updateSpeedHint();
            CrashReporter.report(context, StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        }
        applySpeed(speed, true);
        player.start();
        updateAudioState();
    }

    /**
     * Updates only the labels and the projected duration; the player is not touched until the
     * speed is applied.
     */
    public void changeSpeed(float position) {
        VideoClipItem item = getCurrentClip();
        if (item == null) {
            return;
        }
        speed = speedConverter.positionToSpeed(position);
        updateSpeedText();
        updateSpeedHint();
        view.setClipSpeed(item.getDuration(), SpeedUtils.calculateDuration(item.getDuration(), speed));
    }

    @Override
    public String getLogTag() {
        return tag;
    }

    public void updateSpeedHint() {
        VideoClipItem current = getCurrentClip();
        if (current == null) {
            return;
        }

        // The speed-up hint wins over the slow-down hint, which needs the tutorial flag as well.
        boolean speedUpHint = speed >= 10F;
        boolean slowDownHint = AppPrefs.isTutorialShown(context) && speed < 1F;

        String hintText = "";
        if (speedUpHint) {
            hintText = context.getString(R.string.t7);
        } else if (slowDownHint) {
            hintText = context.getString(R.string.t1);
        }

        view.setSpeedHint(hintText);
        view.setSpeedHintVisible(speedUpHint || slowDownHint);
    }

    @Override
    public void onResume() {
        super.onResume();
        long duration = mClipManager.getTotalDuration();
        view.setPlaybackPosition(duration);
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.onCreate(intent, arguments, savedInstanceState);
        VideoClipItem clip = getCurrentClip();
        if (clip == null) {
            AppLog.error(tag, StringDecoder.decode("", ""));
            return;
        }

        restoreSpeed(savedInstanceState, clip);
        maxSpeed = calcSpeedLimit(clip);
        // Curve clips keep their curve; only constant-speed clips get the speed applied here.
        if (!clip.hasSpeedPoints()) {
            applySpeed(speed, false);
        }
        player.stop();

        syncPlayerState();

        updateViews(clip);
        EditorPrefs.clearProject(context);
    }

    /**
     * Differences have to be below Float.MIN_VALUE, so only identical speed and playback speed
     * count as unchanged.
     */
    @Override
    protected boolean isClipUnchanged(VideoClip2 oldClip, VideoClip2 newClip) {
        return oldClip != null
                && newClip != null
                && Math.abs(oldClip.getSpeed() - newClip.getSpeed()) < Float.MIN_VALUE
                && Math.abs(oldClip.getPlaybackSpeed() - newClip.getPlaybackSpeed())
                        < Float.MIN_VALUE;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Both values default to 1 when absent from the bundle.
        lastSpeed = savedInstanceState.getFloat(StringDecoder.decode("", ""), 1);
        speed = savedInstanceState.getFloat(StringDecoder.decode("", ""), 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat(StringDecoder.decode("", ""), speed);
        outState.putFloat(StringDecoder.decode("", ""), lastSpeed);
    }

    @Override
    long computeSeekPosition() {
        // -1 marks an unset position. The code falls back to converting startTime at currentIndex
        // when those are set, and clamps the result to 0..timelineDuration, so 3,500,000 on a
        // 3,000,000 clip gives 3,000,000.
        long startSeekPos = currentPosition;
        if (startSeekPos == -1
                && startTime != -1 && currentIndex != -1 && currentClip != null) {
            startSeekPos = toClipTime(currentIndex, startTime);
        }

        return Math.min(currentClip != null ? currentClip.getTimelineDuration() : startSeekPos,
                Math.max(0, startSeekPos));
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Curve clips are left as they are; the others get the slider and the constant speed
        // re-applied on start.
        if (!currentClip.hasSpeedPoints()) {
            updateSpeedView();
            applySpeed(speed, false);
        }
    }

    @Override
    public void onStateChanged(int state, int arg1, int arg2, int arg3) {
        // Restarts playback when the previous callback reported state 3 and the player now reports
        // 4. lastPlayState stores the callback's state argument.
        if (lastPlayState == 3
                && player.getPlayState() == 4) {
            player.restartPlayback();
        }
        lastPlayState = state;
    }
}

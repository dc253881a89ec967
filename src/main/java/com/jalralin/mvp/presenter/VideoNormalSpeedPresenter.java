/*
 * Previews and applies a constant speed to one clip, using a player that holds only that clip at
 * index 0. newSpeed follows the slider and oldSpeed is the speed last pushed to the player;
 * applySpeed rescales the playhead by oldSpeed/newSpeed before updating oldSpeed. Slider moves
 * only change newSpeed and the labels, and onConfirmSpeed caps the value at a maximum taken from
 * the clip length, then applies it. A smooth-video sub-clip can be swapped in or cleared, after
 * which the speed is reapplied or the current position is re-seeked.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.analytics2.ToastUtils2;
import app.mvp.view2.VideoSpeedView;
import app.settings.AppPreferences;
import app.settings.ServicePreferences;
import app.util.Logger;
import app.util3.AppUtils;
import app.util3.SpeedProgressMapper;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.player.SpeedUtils;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import app.history.ResourceIds;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoNormalSpeedPresenter extends SingleClipEditPresenter<VideoSpeedView> {

    private final String TAG = "VideoNormalSpeedPresenter";
    private float newSpeed = 1.0f;
    private float oldSpeed = 1.0f;
    /**
     * Snapshot of the clip's transition info from entry; applySpeed copies it back into the clip
     * before every speed change.
     */
    private AnimationParams animationParams = new AnimationParams();
    private float maxSpeed;
    private int playerState;
    private final SpeedProgressMapper speedCurve;

    public VideoNormalSpeedPresenter(VideoSpeedView view) {
        super(view);
        // 600 is the slider's full-scale value passed to the mapper, which converts in both
        // directions between slider progress and speed.
        this.speedCurve = new SpeedProgressMapper(600.0f);
    }

    private float calcMaxSpeed(EditableClip clip) {
        // The clip length is divided by 100000; for example, end minus start of 3,000,000 gives
        // 30, which is rounded and then capped at the mapper's maximum speed.
        float maxSpeed = ((clip.getEndTime() - clip.getStartTime()) * 1.0f) / 100000.0f;
        return Math.min(SpeedProgressMapper.getMaxSpeed(), SpeedProgressMapper.roundSpeed(maxSpeed, false));
    }

    private void applyClipSpeed(EditableClip editableClip) {
        updateSpeedWarning();
        refreshSpeedUi();
        this.view.setSpeedValue(editableClip.getDuration(), SpeedUtils.calculateDuration(editableClip.getDuration(), this.newSpeed));
        this.view.setSpeedLocked(isSpeedLocked());
        this.view.setKeepPitch(editableClip.isKeepOriginPitch());
    }

    private void initSpeedFromClip(Bundle bundle, EditableClip editableClip) {
        // Only on a fresh entry; after recreation both speeds come from onRestoreInstanceState
        // instead.
        if (bundle == null) {
            this.newSpeed = editableClip.getSpeed();
            this.oldSpeed = editableClip.getSpeed();
            this.animationParams.copyFrom(editableClip.getTransitionInfo());
        }
    }

    private void reloadClipVideo(EditableClip editableClip) {
        // When no smooth version is found, the clip and the player are left unchanged.
        SmoothVideoInfo findSmoothVideo = SmoothVideoInfoLoader.getInstance(this.context).findSmoothVideo(editableClip);
        if (findSmoothVideo == null) {
            return;
        }
        editableClip.setSubClipInfo(findSmoothVideo);
        this.player.pause();
        this.player.clearVideoClips();
        this.player.addVideoClip(editableClip, 0);
        // A clip with speed points keeps its own curve, so only the current position is re-seeked;
        // otherwise the constant speed is applied again to the rebuilt player.
        if (!isSpeedLocked()) {
            applySpeed(this.newSpeed, false);
            return;
        }
        long currentPosition = this.player.getCurrentPosition();
        this.player.seekTo(-1, currentPosition, true);
    }

    private void resetClipMedia(EditableClip editableClip) {
        // Does nothing when no valid sub-clip is attached; otherwise it is cleared and the player
        // is rebuilt as in reloadClipVideo.
        if (!editableClip.getSubClipInfo().isValid()) {
            return;
        }
        editableClip.getSubClipInfo().clear();
        this.player.pause();
        this.player.clearVideoClips();
        this.player.addVideoClip(editableClip, 0);
        if (!isSpeedLocked()) {
            applySpeed(this.newSpeed, false);
            return;
        }
        long currentPosition = this.player.getCurrentPosition();
        this.player.seekTo(-1, currentPosition, true);
    }

    private void updateSpeedText() {
        float min = this.newSpeed;
        // Within 0.1 of the maximum the label snaps to the maximum, and below the minimum it shows
        // the minimum; for example, 1.5 is shown as "1.50".
        if (Math.abs(SpeedProgressMapper.getMaxSpeed() - this.newSpeed) <= 0.1f) {
            min = SpeedProgressMapper.getMaxSpeed();
        }
        if (SpeedProgressMapper.getMinSpeed() > this.newSpeed) {
            min = SpeedProgressMapper.getMinSpeed();
        }
        this.view.setSpeedLabel(String.format("%.2f", Float.valueOf(min)));
    }

    private void refreshSpeedUi() {
        updateSpeedText();
        this.view.setSeekBarProgress(this.speedCurve.speedToProgress(this.newSpeed));
    }

    private void updateClipDuration() {
        VideoClip clip = getClip();
        if (clip != null) {
            this.view.setSlowMotion(clip.isSlowMotion());
        }
    }

    private void applySpeed(float speed, boolean seekToZero) {
        EditableClip clip = getClip();
        if (clip == null) {
            return;
        }
        // The playhead is rescaled from the old speed to the new one: position 2,000,000 at speed
        // 1 becomes 1,000,000 at speed 2. oldSpeed must be updated only after this line.
        long seekUs = (long) ((computeTargetPosition() * this.oldSpeed) / speed);
        this.oldSpeed = speed;
        // 恢复值
        clip.getTransitionInfo().copyFrom(this.animationParams);
        this.player.pause();
        applySpeedToClip(clip, speed);
        // With seekToZero set and the player in state 4, playback restarts from 0; in every other
        // case it stays at the rescaled position on track 0.
        if (seekToZero && this.player.getState() == 4) {
            seekUs = 0L;
            this.player.seekTo(0, seekUs, true);
        } else {
            this.player.seekTo(0, seekUs, true);
        }
    }

    private void applySpeedToClip(EditableClip editableClip, float speed) {
        this.clipManager2.setClipSpeed(editableClip, speed);

        VideoClipProperty clipProperty = editableClip.toClipProperty();
        // The clip is sent without track crossing and with zero overlap, because the player holds
        // only this clip.
        clipProperty.noTrackCross = false;
        clipProperty.overlapDuration = 0;
        this.player.setClipProperty(0, clipProperty);
    }

    public float getMaxSpeedProgress() {
        return this.speedCurve.speedToProgress(this.maxSpeed);
    }

    public boolean isSpeedLocked() {
        VideoClip videoClip = getClip();
        return videoClip != null && videoClip.hasSpeedPoints();
    }

    public void resetSpeed() {
        this.player.pause();
        getClip().setKeepOriginPitch(this.view.isKeepPitchEnabled());
        // Pushes the clip's own stored speed again with the pitch setting taken from the view,
        // then resumes from the current position.
        applySpeedToClip(getClip(), getClip().getSpeed());
        this.player.seekTo(-1, this.player.getCurrentPosition(), true);
        this.player.start();
    }

    public void resetSpeedToNormal() {
        if (getClip() == null) {
            return;
        }
        this.newSpeed = 1.0f;
        // Speed points must be cleared before resetClipMedia, because isSpeedLocked would
        // otherwise skip applying the speed inside it.
        getClip().clearSpeedPoints();
        getClip().setKeepOriginPitch(false);
        AppPreferences.setSelectedSmoothVideo(this.context, false);
        resetClipMedia(getClip());
        refreshSpeedUi();
        applySpeed(this.newSpeed, false);
        updateClipDuration();
        updateSpeedWarning();
        this.view.setSpeedLocked(false);
        this.view.setKeepPitch(getClip().isKeepOriginPitch());
        this.view.setSpeedValue(getClip().getDuration(), SpeedUtils.calculateDuration(getClip().getDuration(), this.newSpeed));
    }

    public void setSpeedFromProgress(float progress) {
        VideoClip clip = getClip();
        if (clip == null) {
            return;
        }
        // Only the label, the warning and the duration preview change here; the player is not
        // touched until onConfirmSpeed.
        this.newSpeed = this.speedCurve.progressToSpeed(progress);
        updateSpeedText();
        updateSpeedWarning();
        this.view.setSpeedValue(clip.getDuration(), SpeedUtils.calculateDuration(clip.getDuration(), this.newSpeed));
    }

    public void previewSpeed() {
        this.player.pause();
        EditableClip clip = getClip();
        if (clip == null) {
            return;
        }
        resetClipMedia(clip);
    }

    public void onConfirmSpeed() {
        // When even the minimum speed exceeds the clip's limit, the speed cannot be applied, so a
        // toast is shown and nothing changes.
        if (this.maxSpeed < SpeedProgressMapper.getMinSpeed()) {
            AppUtils.showVideoTooShortToast(this.context);
            return;
        }
        float speed = this.newSpeed;
        float limit = this.maxSpeed;
        // A slider value above the limit is clamped to the limit, the UI is refreshed and a
        // notification is shown before the speed is applied.
        if (speed > limit) {
            this.newSpeed = limit;
            refreshSpeedUi();
            updateSpeedWarning();
            ToastUtils2.showNotification(this.context, "video_speed", "speed_to_below_1s");
        }
        applySpeed(this.newSpeed, true);
        this.player.start();
        updateClipDuration();
    }

    public void togglePreview() {
        EditableClip clip = getClip();
        if (clip == null) {
            return;
        }
        // The stored smooth-video choice decides whether the smooth sub-clip is loaded or cleared.
        if (AppPreferences.isSelectedSmoothVideo(this.context)) {
            reloadClipVideo(clip);
        } else {
            resetClipMedia(clip);
        }
        updateSpeedWarning();
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        long totalDuration = this.clipManager2.getTotalDuration();
        this.view.setDuration(totalDuration);
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.SPEED_TITLE_RES;
    }

    public void updateSpeedWarning() {
        if (getClip() == null) {
            return;
        }
        // The audio-loss tip, shown at 10 or faster, takes priority over the smooth-preview tip,
        // which needs smooth video selected and a speed below 1; the warning is visible when
        // either condition holds.
        boolean exceedsAudioLimit = this.newSpeed >= 10.0f;
        boolean needsSmoothPreview = AppPreferences.isSelectedSmoothVideo(this.context) && this.newSpeed < 1.0f;
        String tip = "";
        if (exceedsAudioLimit) {
            tip = this.context.getString(R.string.speed_exceeding_loss_audio_tip);
        } else if (needsSmoothPreview) {
            tip = this.context.getString(R.string.smooth_click_preview);
        }
        this.view.setWarningText(tip);
        this.view.setWarningVisible(exceedsAudioLimit || needsSmoothPreview);
    }

    @Override
    public String getPresenterTag() {
        return "VideoNormalSpeedPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.processCreate(intent, bundle, bundle2);
        EditableClip clip = getClip();
        if (clip == null) {
            Logger.error(TAG, "onPresenterCreated failed: currentClip == null");
            return;
        }
        initSpeedFromClip(bundle2, clip);
        this.maxSpeed = calcMaxSpeed(clip);
        // Clips with speed points keep their curve, so no constant speed is pushed to them.
        if (!clip.hasSpeedPoints()) {
            applySpeed(this.newSpeed, false);
        }
        this.player.stop();
        syncPlayerState();
        applyClipSpeed(clip);
        ServicePreferences.removeSaveParamInfo(this.context);
    }

    @Override
    protected boolean isSameClip(VideoClip videoClip, VideoClip videoClip2) {
        // Returns true only when both clips exist and their playback speed and speed differ by
        // less than Float.MIN_VALUE, which in practice means exactly equal.
        return (videoClip == null || videoClip2 == null || Math.abs(videoClip.getPlaybackSpeed() - videoClip2.getPlaybackSpeed()) >= Float.MIN_VALUE || Math.abs(videoClip.getSpeed() - videoClip2.getSpeed()) >= Float.MIN_VALUE) ? false : true;
    }

    @Override
    public boolean supportsRestore() {
        return false;
    }

    @Override
    public void processResume() {
        super.processResume();
        // When the screen comes back, the constant speed is pushed to the player again for clips
        // without speed points.
        if (this.currentClip != null && !this.currentClip.hasSpeedPoints()) {
            refreshSpeedUi();
            applySpeed(this.newSpeed, false);
        }
    }

    @Override
    public void onRangeChanged(int playerState, int start, int end, int duration) {
        // Restarts playback when the previous state was 3 and the player now reports 4; the new
        // state is stored afterwards for the next comparison. super is not called here.
        if (this.playerState == 3 && this.player.getState() == 4) {
            this.player.restartPlayback();
        }
        this.playerState = playerState;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        this.oldSpeed = savedInstanceState.getFloat("mOldSpeed", 1.0f);
        this.newSpeed = savedInstanceState.getFloat("mNewSpeed", 1.0f);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putFloat("mNewSpeed", this.newSpeed);
        bundle.putFloat("mOldSpeed", this.oldSpeed);
    }

    // 当前片段内的播放位置，限制在 0 与片段时长之间
    @Override
    long computeTargetPosition() {
        long positionUs = this.relativeUs;
        // Falls back to the restore position, converted to clip time, only when relativeUs is -1
        // and the restore position, clip index and clip are all set.
        if (positionUs == -1 && this.restorePosition != -1 && this.editedClipIndex != -1 && this.currentClip != null) {
            positionUs = toClipTime(this.editedClipIndex, this.restorePosition);
        }
        // Clamps to the range 0 to clip duration; for example, 6,000,000 with a duration of
        // 5,000,000 gives 5,000,000, and -200 gives 0. With no clip, the value passes through
        // unchanged.
        return Math.min(this.currentClip != null ? this.currentClip.getTimelineDuration() : positionUs, Math.max(0, positionUs));
    }
}

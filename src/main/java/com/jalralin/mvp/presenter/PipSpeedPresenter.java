/*
 * Presents the speed panel for a picture-in-picture clip: a slider value is mapped to a pending
 * speed, which is shown as a label, a hint and a preview duration before applySpeed pushes it into
 * the clip and player. The speed is capped by a limit derived from the clip's trimmed span. Every
 * apply first copies back the clip-info snapshot taken at creation. A smooth-video preference
 * decides whether reloadClipSpeed attaches substitute media found by SmoothVideoInfoLoader or
 * clears it. The mSpeedApplied flag lets one range callback of state 1 through after each
 * applySpeedChange.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.analytics2.ToastUtils2;
import app.history.ResourceIds;
import app.mvp.view2.TextStyleView;
import app.settings.AppPreferences;
import app.util.Logger;
import app.util3.AppUtils;
import app.util3.SpeedProgressMapper;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.player.SpeedUtils;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.SmoothVideoInfo;
import com.jalralin.instashot.videoengine.VideoClip;

import slideshow.videomaker.music.photoslideshow.R;

public class PipSpeedPresenter extends PipBaseVideoPresenter<TextStyleView> {

    private final String mTag = "PipNormalSpeedPresenter";

    /**
     * Converts between slider progress and speed in both directions.
     */
    private final SpeedProgressMapper speedCurve = new SpeedProgressMapper(600);
    /**
     * Pending speed chosen on the slider; it reaches the clip only when applySpeed runs.
     */
    private float mSpeed = 1.0f;
    /**
     * Speed the clip had when the panel opened; in this class it is only saved and restored with
     * the instance state.
     */
    private float mOldSpeed = 1.0f;
    /**
     * Upper speed limit for this clip from calcMaxSpeed; it stays 0 when processCreate found no
     * clip.
     */
    private float mMaxSpeed;
    /**
     * Set by applySpeedChange and cleared by onRangeChanged once it lets a state-1 callback
     * through.
     */
    private boolean mSpeedApplied = false;
    /**
     * Snapshot of the clip info taken at creation; applySpeed copies it back into the clip before
     * setting each new speed.
     */
    private AnimationParams mSpeedBackup = new AnimationParams();

    public PipSpeedPresenter(TextStyleView presenterView) {
        super(presenterView);
    }

    @Override
    public String getPresenterTag() {
        return mTag;
    }

    @Override
    public boolean supportsRestore() {
        return false;
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.PIP_SPEED_RESULT_CODE;
    }

    @Override
    public void processCreate(Intent intent, Bundle restoreData, Bundle savedInstanceState) {
        super.processCreate(intent, restoreData, savedInstanceState);

        PipItem clip = getEditingClip();
        if (clip == null) {
            Logger.error(mTag, "onPresenterCreated failed: clip == null");
            return;
        }
        // The speeds must be set before refreshSpeedUi formats them and computes the preview
        // duration.
        initSpeedFromClip(savedInstanceState, clip);
        mMaxSpeed = calcMaxSpeed(clip);
        refreshSpeedUi(clip);
    }

    private void refreshSpeedUi(PipItem clip) {
        updateSpeedHint();
        refreshSpeedView();
        // Shows the clip's current duration next to the duration it would have at mSpeed.
        view.showRange(clip.getClip().getDuration(),
                SpeedUtils.calculateDuration(clip.getClip().getDuration(), mSpeed));
        view.setBold(isCurrentClipSelected());
        view.setShadow(clip.isKeepOriginPitch());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mOldSpeed = savedInstanceState.getFloat("mOldSpeed", 1.0f);
        mSpeed = savedInstanceState.getFloat("mNewSpeed", 1.0f);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat("mNewSpeed", mSpeed);
        outState.putFloat("mOldSpeed", mOldSpeed);
    }

    @Override
    public void processResume() {
        super.processResume();
        refreshSpeedView();
    }

    @Override
    public void onRangeChanged(int state, int oldState, int port, int errorCode) {
        // State 1 is only passed on once a speed change has been applied
        if (state == 1 && !mSpeedApplied) {
            return;
        }
        if (state == 1) {
            // Clearing the flag means each applied change lets only one state-1 callback through.
            mSpeedApplied = false;
        }
        super.onRangeChanged(state, oldState, port, errorCode);
    }

    @Override
    public void onPositionChanged(long position) {
        // Negative positions are dropped without moving the seek position or the view.
        if (position < 0) {
            return;
        }
        setSeekPosition(position);
        view.updatePosition(position);
        view.refreshProgress();
    }

    private void initSpeedFromClip(Bundle savedInstance, PipItem clip) {
        // With saved state the speeds come from onRestoreInstanceState instead, and the snapshot
        // is not retaken here.
        if (savedInstance == null) {
            mSpeed = clip.getClip().getSpeed();
            mOldSpeed = clip.getClip().getSpeed();
            mSpeedBackup.copyFrom(clip.getClipInfo());
        }
    }

    private String formatSpeed(float speed) {
        // A speed within 0.1 of the mapper's maximum is shown as that maximum. A speed below the
        // minimum is shown as the minimum. Anything else is printed with two decimals, so 1.234
        // becomes 1.23, using the default locale's decimal separator.
        if (Math.abs(SpeedProgressMapper.getMaxSpeed() - speed) <= 0.1f) {
            speed = SpeedProgressMapper.getMaxSpeed();
        }
        // speed 保留2位小数
        if (SpeedProgressMapper.getMinSpeed() > speed) {
            speed = SpeedProgressMapper.getMinSpeed();
        }
        return String.format("%.2f", speed);
    }

    public float getSliderProgress() {
        // Returns the slider position of this clip's maximum speed, not of the current speed.
        return speedCurve.speedToProgress(mMaxSpeed);
    }

    private long getCurrentPlayPosition() {
        // Clamps the player position into the clip's source range. With source start 0 and end
        // 1000, a position of 1200 gives 999 and -5 gives 0.
        long positionUs = player.getCurrentPosition();
        return Math.max(editingClip.getSourceStart(),
                Math.min(positionUs, editingClip.getSourceEnd() - 1));
    }

    private float calcMaxSpeed(PipItem clip) {
        VideoClip videoClip = clip.getClip();
        // Divides the trimmed span by 100000, then the mapper rounds the result and it is capped
        // at the mapper's maximum. For example, a span of 250000 yields 2.5 before rounding.
        float calSpeed = (videoClip.getEndTime() - videoClip.getStartTime()) * 1.0f / 100000;
        return Math.min(SpeedProgressMapper.getMaxSpeed(), SpeedProgressMapper.roundSpeed(calSpeed, false));
    }

    public void replayPreview() {
        player.pause();
        // Copies the view's isBold state into the clip's keep-origin-pitch flag, reapplies the
        // clip's own speed, then seeks to the current position and pauses there.
        editingClip.getClip().setKeepOriginPitch(view.isBold());
        applySpeed(editingClip.getClip().getSpeed(), false);
        player.seekTo(-1, player.getCurrentPosition(), true);
        pauseAtCurrent();
    }

    public void resetSpeed() {
        player.pause();
        // The player is paused even when nothing is reset because the clip has no speed points.
        if (editingClip == null || !editingClip.hasSpeedPoints()) {
            return;
        }
        mSpeed = 1.0f;
        // Returns the clip to speed 1 with its flag cleared. It also turns off the smooth-video
        // preference, so restoreClipSpeed then drops any substitute media.
        editingClip.resetClip();
        editingClip.setSpeed(mSpeed);
        editingClip.setClipFlag(false);
        AppPreferences.setSelectedSmoothVideo(context, false);
        restoreClipSpeed(editingClip);
        refreshSpeedView();
        applySpeed(mSpeed, false);
        refreshSpeedAudio();
        updateSpeedHint();
        view.setBold(false);
        view.setShadow(editingClip.isKeepOriginPitch());
        view.showRange(editingClip.getClip().getDuration(),
                SpeedUtils.calculateDuration(editingClip.getClip().getDuration(), mSpeed));
    }

    public void onSpeedChanged(float progress) {
        final PipItem clip = getEditingClip();
        if (clip == null) {
            return;
        }
        // Only the pending value and the labels change here; the player keeps the old speed until
        // applySpeedChange.
        mSpeed = speedCurve.progressToSpeed(progress);
        updateSpeedLabel();
        updateSpeedHint();
        view.showRange(clip.getClip().getDuration(),
                SpeedUtils.calculateDuration(clip.getClip().getDuration(), mSpeed));
    }

    public void onSpeedCancel() {
        player.pause();
        PipItem pipClip = getEditingClip();
        if (pipClip == null) {
            return;
        }
        restoreClipSpeed(pipClip);
    }

    public void applySpeedChange() {
        // When the clip's limit is below the minimum speed, nothing is applied and a too-short
        // message is shown.
        if (mMaxSpeed < SpeedProgressMapper.getMinSpeed()) {
            AppUtils.showVideoTooShortToast(context);
            return;
        }
        // A pending speed above the limit is cut down to the limit, the slider and hint are
        // refreshed, and a notification is shown.
        if (mSpeed > mMaxSpeed) {
            mSpeed = mMaxSpeed;
            refreshSpeedView();
            updateSpeedHint();
            ToastUtils2.showNotification(context, "pip_speed", "speed_to_below_1s");
        }
        // preferStart is true, so a playback already in state 4 restarts from 0 instead of the old
        // position.
        applySpeed(mSpeed, true);
        refreshSpeedAudio();
        mSpeedApplied = true;
    }

    public void reloadClipSpeed() {
        PipItem clip = getEditingClip();
        if (clip == null) {
            return;
        }
        // The smooth-video preference chooses between attaching substitute media and clearing it.
        if (AppPreferences.isSelectedSmoothVideo(context)) {
            replaceClipMedia(clip);
        } else {
            restoreClipSpeed(clip);
        }
        updateSpeedHint();
    }

    private void replaceClipMedia(PipItem clip) {
        SmoothVideoInfo blend = SmoothVideoInfoLoader.getInstance(context).findSmoothVideo(clip.getClip());
        // Without a matching smooth video, the clip and player are left untouched.
        if (blend == null) {
            return;
        }
        clip.getClip().setSubClipInfo(blend);
        player.pause();
        player.updateClip(clip);
        player.addEffect(clip);
        // A clip without speed points gets mSpeed reapplied, which also seeks. A clip with speed
        // points only seeks to the current position to refresh the frame.
        if (!clip.hasSpeedPoints()) {
            applySpeed(mSpeed, false);
        } else {
            long position = player.getCurrentPosition();
            player.seekTo(-1, position, true);
        }
    }

    private void restoreClipSpeed(PipItem clip) {
        // There is nothing to undo when the clip carries no valid substitute media.
        if (!clip.getClip().getSubClipInfo().isValid()) {
            return;
        }
        clip.getClip().getSubClipInfo().clear();
        player.pause();
        player.updateClip(clip);
        player.addEffect(clip);
        if (!clip.hasSpeedPoints()) {
            applySpeed(mSpeed, false);
        } else {
            long position = player.getCurrentPosition();
            player.seekTo(-1, position, true);
        }
    }

    @Override
    protected boolean isClipEqual(PipItem oldClip, PipItem newClip) {
        // Float.MIN_VALUE is the smallest positive float, so this is true only when the two speeds
        // are exactly equal; a null clip on either side gives false.
        return oldClip != null && newClip != null && Math.abs(oldClip.getSpeed() - newClip.getSpeed()) < Float.MIN_VALUE;
    }

    public boolean isCurrentClipSelected() {
        return editingClip != null && editingClip.hasSpeedPoints();
    }

    public void updateSpeedHint() {
        PipItem clip = getEditingClip();
        if (clip == null) {
            return;
        }
        String fontName = "";
        boolean applyItalic = false;
        // A speed of 10.0 or more shows the audio-loss tip. Otherwise, with the smooth-video
        // preference on and a speed below 1, such as 0.5, the smooth-preview tip is shown. In
        // every other case there is no hint. Either tip turns italic on.
        boolean speedExceedingLimit = mSpeed >= 10.0f;
        boolean curveSpeedWithBlendedClip = AppPreferences.isSelectedSmoothVideo(context) && mSpeed < 1.f;
        if (speedExceedingLimit) {
            fontName = context.getString(R.string.speed_exceeding_loss_audio_tip);
            applyItalic = true;
        } else if (curveSpeedWithBlendedClip) {
            fontName = context.getString(R.string.smooth_click_preview);
            applyItalic = true;
        } else {
            fontName = "";
        }
        view.setFontName(fontName);
        view.setItalic(applyItalic);
    }

    /**
     * Keeps the label and the progress value for mSpeed in step; processResume, resetSpeed and
     * applySpeedChange rely on it.
     */
    private void refreshSpeedView() {
        updateSpeedLabel();
        view.setTextSize(speedCurve.speedToProgress(mSpeed));
    }

    private void updateSpeedLabel() {
        view.setText(formatSpeed(mSpeed));
    }

    private void refreshSpeedAudio() {
        PipItem clip = getEditingClip();
        if (clip == null) {
            return;
        }
        // The view element is shown only for slow-motion clips.
        boolean show = clip.getClip().isSlowMotion();
        view.setVisible(show);
    }

    private void applySpeed(float speed, boolean preferStart) {
        // The position is read before the clip changes, so the clamp uses the source range that
        // was in effect during playback.
        long position = getCurrentPlayPosition();
        // Restoring the snapshot first means each setSpeed starts from the clip info captured at
        // creation.
        editingClip.getClipInfo().copyFrom(mSpeedBackup);
        editingClip.setSpeed(speed);
        // The playback range ends at the clip's source end or at the total duration, whichever is
        // smaller.
        player.setTimeRange(editingClip.getSourceStart(),
                Math.min(clipManager2.getTotalDuration(), editingClip.getSourceEnd()));
        player.updateClip(editingClip);
        // Restart from the beginning when playback has already completed
        if (preferStart && player.getPlayState() == 4) {
            position = 0L;
        }
        player.seekTo(-1, position, true);
    }
}

/*
 * Edits a clip's constant speed through a slider, with mCurrentSpeed holding the value being
 * edited. changeSpeed converts a slider position with a SpeedScale of 600 and refreshes the label,
 * tip and duration without touching the clip. applySpeedUp caps the value at mMaxSpeed, which
 * onCreate derives from the clip's trimmed length, and writes it through playWithSpeed. It then
 * sets mSpeedPending so that the next player state 1 reaches the base class. Other paths apply or
 * clear a cached smooth speed config, turn a curve clip back to 1x, or write the view's speed data
 * and finish the edit.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.editor.playback.AnalyticsEvent;
import app.export.AppPrefs;
import view.VideoSpeedView;
import app.util.AppLog;
import app.util2.AppUtils;
import app.util2.SpeedScale;
import app.report.CrashReporter;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.player.SpeedUtils;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoTrackItem;
import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * 变速编辑
 */
public class VideoSpeedPresenter2 extends BaseClipPresenter2<VideoSpeedView> {

    /** 当前倍速 */
    private float mCurrentSpeed = 1.0f;

    /** 原始倍速 */
    private float mSavedSpeed = 1.0f;

    /** 倍速播放 */
    private boolean mSpeedPending = false; // 用于控制播放速度变化的标志位
    /** 倍速特效 */
    private AnimationParams mSpeedEffect = new AnimationParams(); // 用于存储倍速效果的参数
    /** 播放范围 */
    private final SpeedScale mSpeedRange = new SpeedScale(600.0F); // 播放范围的参数，基于600个单位的速度范围
    /** 最大值  */
    private float mMaxSpeed; // 最大速度
    /** 标记 */
    private final String TAG = StringDecoder.decode("", ""); // 日志标记，用于识别当前类

    public VideoSpeedPresenter2(VideoSpeedView view) {
        super(view);
    }

    @Override
    protected int getEditType() {
        return AnalyticsEvent.CLIP_SPEED;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    protected boolean isClipEquals(PipItem oldAttrs, PipItem newAttrs) {
        // Float.MIN_VALUE is the smallest positive float, so this is true only when both clips
        // exist and their speeds are exactly equal.
        return oldAttrs != null && newAttrs != null &&
                Math.abs(oldAttrs.getSpeed() - newAttrs.getSpeed()) < Float.MIN_VALUE;
    }

    @Override
    public void onStart() {
        super.onStart();

        updateSpeedUi();
    }

    @Override
    public boolean isApplied() {
        // Always false here, whatever has been edited.
        return false;
    }

    @Override
    public void onPlayerStateChanged(int state, int what, int arg1, int arg2) {
        // A state 1 report is dropped unless a speed change is pending. The first one after
        // applySpeedUp clears the flag and passes through, and all other states always pass.
        if (state == 1 && !mSpeedPending) {
            return;
        }
        if (state == 1) {
            mSpeedPending = false;
        }
        super.onPlayerStateChanged(state, what, arg1, arg2);
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState); // 调用父类的onCreate方法，进行基本初始化操作

        // 获取当前剪辑
        MediaClip clip = getCurrentItem();
        if (clip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            // Without a clip, mMaxSpeed stays 0 and no speed UI is set up.
            return;
        }
        // 用于恢复状态
        restoreSpeedState(savedInstanceState, clip);

        // 计算最大播放
        mMaxSpeed = calcMaxSpeed(clip);

        // 调整播放速度
        applySpeedToClip(clip); // 调用方法调整当前剪辑的速度
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前速度和原始速度
        outState.putFloat(StringDecoder.decode("", ""), mCurrentSpeed); // 保存当前的播放速度
        outState.putFloat(StringDecoder.decode("", ""), mSavedSpeed); // 保存原始播放速度
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState); // 调用父类的onRestoreInstanceState方法，恢复状态

        // 恢复保存的播放速度
        mSavedSpeed = savedInstanceState.getFloat(StringDecoder.decode("", ""), 1.0f); // 恢复原始播放速度，默认为1.0f

        // Both keys fall back to 1.0 when absent. With saved state this is the only source of the
        // speeds, since restoreSpeedState reads the clip only on a fresh start.
        mCurrentSpeed = savedInstanceState.getFloat(StringDecoder.decode("", ""), 1.0f); // 恢复当前播放速度，默认为1.0f
    }

    @Override
    public void onPositionChanged(long pos) {
        // 验证位置是否有效，确保播放位置在合法范围内
        if (pos < 0)
            return; // 如果位置小于0，返回，避免非法播放位置

        // 调用其他方法处理位置变更
        syncPosition(pos); // 调用方法处理时间或位置的变化
        // The view gets the position only after syncPosition has handled it; negative positions
        // reach neither.
        mView.updatePosition(pos); // 更新播放位置，通知UI更新时间或进度条
        mView.refreshState(); // 刷新界面状态
    }

    /*
     * 计算最大播放速度
     * */
    private float calcMaxSpeed(MediaClip clipInfo) {
        // 获取视频剪辑并计算剪辑的时长
        VideoClip2 clip = clipInfo.getVideoFile();
        // 计算剪辑的时长，采用固定精度来获取更精细的时间长度
        float duration = (clip.getEndTime() - clip.getStartTime()) * 1.0f / 100000.0f;

        // 计算最大速度并确保其不超过倍速范围
        return Math.min(
                SpeedScale.getMaxSpeed(), // 最大速度不超过设定的最大值
                SpeedScale.quantizeSpeed(duration, false)); // 根据时长量化速度
    }

    /*
     * 获取当前播放位置，并将其限制在有效范围内
     * */
    private long getClampedPosition() {
        // 获取当前播放位置
        long pos = mVideoPlayer.getCurrentPosition();
        // 获取当前剪辑的起始时间和结束时间
        long start = currentItem.getStartTime();
        // With start 0 and end 3000, a position of 5000 becomes 2999.
        long end = currentItem.getEndTime() - 1;
        // 返回位置限制在起始时间和结束时间之间
        return Math.max(start, Math.min(pos, end));
    }

    /*
     * 处理倍速变化时的播放逻辑
     * */
    private void playWithSpeed(float speed, boolean forcePlay) {
        // The position is clamped against the clip's range before the new speed changes it.
        long clampedPosition = getClampedPosition();

        // 应用倍速特效
        currentItem.getSpeedEffect().copyFrom(mSpeedEffect);
        // The speed effect captured at start is copied back before the speed is set.
        currentItem.setSpeed(speed);
        // 重新设置播放时间范围
        mVideoPlayer.setTimeRange(currentItem.getStartTime(), Math.min(mTimeline.getTotalDuration(), currentItem.getEndTime()));
        mVideoPlayer.updateClip(currentItem);

        // 根据需要调整播放位置
        long position = (forcePlay && mVideoPlayer.getState() == 4) ? 0 : clampedPosition; // 如果播放完成，跳回起点
        // When forcePlay is set and the player state is 4, playback restarts from 0; otherwise it
        // resumes at the clamped position.
        mVideoPlayer.seekTo(-1, position, true);
    }

    /*
    * 更新当前剪辑的慢动作状态
    * */
    private void updateCurrentClipSpeed() {
        // 获取当前剪辑并更新其慢动作状态
        PipItem currentClip = getCurrentItem();
        if (currentClip != null) {
            mView.setSlowMotion(currentClip.getClip().isSlowMotion());
        }
    }

    /*
    * 更新 UI 上的速度显示标签
    * */
    private void updateSpeedLabel() {
        // 格式化并设置当前速度到 UI 上
        mView.setSpeedText(formatSpeed(mCurrentSpeed));
    }

    /**
     * 格式化当前速度，并将其转换为UI上显示的格式。
     *
     * @param speed 当前速度
     * @return 格式化后的速度字符串
     */
    private String formatSpeed(float speed) {
        // 如果当前速度接近最大速度，则使用最大速度值
        if (Math.abs(SpeedScale.getMaxSpeed() - speed) <= 0.1f) {
            // A value within 0.1 of the maximum snaps to it, and a value below the minimum shows
            // the minimum.
            speed = SpeedScale.getMaxSpeed();
        }

        // 确保速度不低于最小速度
        if (SpeedScale.getMinSpeed() > speed) {
            speed = SpeedScale.getMinSpeed();
        }

        // 返回格式化后的速度字符串
        return String.format(StringDecoder.decode("", ""), speed);
    }

    /**
     * 更新速度进度UI。
     *
     * 根据当前播放的速度位置，更新进度条的速度位置显示。
     */
    private void updateSpeedUi() {
        // 1. 更新UI上的速度标签
        updateSpeedLabel();

        // 2. 将进度条位置更新为当前速度对应的位置
        mView.setSpeedProgress(mSpeedRange.speedToPosition(mCurrentSpeed));
    }

    /*
     * 当前剪辑是否使用曲线变速
     * */
    public boolean isCurveSpeed() {
        // False when there is no current item.
        return (currentItem != null) && currentItem.isCurveSpeed();
    }

    /*
     * 获取倍速进度条的进度
     * */
    public float getSpeedProgress() {
        // Converts mMaxSpeed to a slider position with the same 600-unit scale that changeSpeed
        // uses.
        return mSpeedRange.speedToPosition(mMaxSpeed);
    }

    /*
     * 初始化当前剪辑的变速界面
     * */
    private void applySpeedToClip(MediaClip currentClipInfo) {
        // 更新 UI，设置速度提示、更新速度 UI、设置变速标志，并更新当前剪辑的速度状态
        updateSpeedTip();
        updateSpeedUi();
        // 设置剪辑的时长
        mView.updateDuration(currentClipInfo.getVideoFile().getDuration(), SpeedUtils.calculateDuration(currentClipInfo.getVideoFile().getDuration(), mCurrentSpeed));
        mView.setCurveSpeed(isCurveSpeed());
        mView.setSpeedMode(currentClipInfo.getSpeedMode());
    }

    /*
     * 恢复当前剪辑的变速状态
     * */
    private void restoreSpeedState(Bundle savedInstanceState, MediaClip currentClipInfo) {
        // Only on a fresh start are both speeds and the speed effect taken from the clip; on
        // recreation onRestoreInstanceState supplies the speeds.
        if (savedInstanceState == null) {
            // 获取当前剪辑的速度信息
            mCurrentSpeed = currentClipInfo.getVideoFile().getSpeed();
            mSavedSpeed = currentClipInfo.getVideoFile().getSpeed();
            mSpeedEffect.copyFrom(currentClipInfo.getSpeedEffect());
        }
    }

    /*
     * 更新速度提示相关设置。
     * */
    public void updateSpeedTip() {
        // 1. 获取当前剪辑
        MediaClip mediaClip = getCurrentItem();
        if (mediaClip == null) {
            return;
        }

        // 2. 检查当前速度是否大于或等于10
        boolean tooFast = mCurrentSpeed >= 10.0f;

        // 3. 检查是否显示教程并且当前速度小于1
        boolean shouldShowTip = AppPrefs.isTutorialShown(mContext) && (mCurrentSpeed < 1.0f);

        // 4. 确定提示文本
        String tipText;
        // The fast warning wins: at 10.0 or more its text is shown even when the slow tip would
        // apply. With neither, the text is empty and the tip is hidden.
        if (tooFast) {
            tipText = mContext.getString(R.string.t7);
        } else if (shouldShowTip) {
            tipText = mContext.getString(R.string.t1);
        } else {
            tipText = ""; // 没有需要显示的提示
        }

        // 5. 设置UI提示文本和可见性
        mView.setTipText(tipText);
        mView.setTipVisible(tooFast || shouldShowTip); // 仅在太快或需要显示提示时显示UI
    }

    /**
     * 切换当前剪辑的速度
     * 如果启用了速度变化，重新播放剪辑；否则清除剪辑的速度
     */
    public void toggleSpeedClip() {
        // 1. 获取当前剪辑
        MediaClip clip = getCurrentItem();
        if (clip == null) {
            return;
        }

        // 2. 如果是教程阶段且已展示教程，应用速度特效
        if (AppPrefs.isTutorialShown(mContext)) {
            // With the preference on, a cached smooth config is applied if one exists; with it
            // off, any valid speed config is cleared.
            applyCachedSpeedEffect(clip);
        } else {
            // 3. 否则清除剪辑的速度
            clearClipSpeed(clip);
        }

        // 4. 更新速度提示
        updateSpeedTip();
    }

    /**
     * 更改当前剪辑的速度
     * @param progress 用户调整的进度条值（表示速度的变化）
     */
    public void changeSpeed(float progress) {
        // 1. 获取当前剪辑
        PipItem currentClipInfo = getCurrentItem();
        // changeSpeed only updates the edited value and the UI; the clip keeps its speed until
        // applySpeedUp.
        if (currentClipInfo == null) {
            return;
        }

        // 2. 更新当前剪辑的速度
        mCurrentSpeed = mSpeedRange.positionToSpeed(progress);

        // 3. 更新UI上的速度标签
        updateSpeedLabel();

        // 4. 更新速度提示
        updateSpeedTip();

        // 5. 更新时长显示
        mView.updateDuration(currentClipInfo.getClip().getDuration(), SpeedUtils.calculateDuration(currentClipInfo.getClip().getDuration(), mCurrentSpeed));
    }

    /**
     * 加速当前剪辑的速度，若速度过高则进行限制
     * 如果当前速度超过最大速度，则重置为最大速度
     */
    public void applySpeedUp() {
        // 1. 检查最大速度是否小于最小速度
        if (mMaxSpeed < SpeedScale.getMinSpeed()) {
            // If mMaxSpeed is below the minimum speed, a toast is shown and nothing is applied.
            AppUtils.showAppToast(mContext);
            return;
        }

        // 2. 如果当前速度超过最大速度，进行调整
        if (mCurrentSpeed > mMaxSpeed) {
            // A value over the cap is lowered to it and the slider and tip are redrawn: with
            // mMaxSpeed 8, a request of 12 is applied as 8.
            mCurrentSpeed = mMaxSpeed;
            updateSpeedUi(); // 更新进度条
            updateSpeedTip(); // 更新提示
            CrashReporter.logEvent(mContext, StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        }

        // 3. 调整播放以符合新的速度
        playWithSpeed(mCurrentSpeed, true); // 刷新播放器

        // 4. 更新当前剪辑的慢动作标志
        updateCurrentClipSpeed();

        // 5. 标记速度已更改
        mSpeedPending = true;
    }

    /**
     * 暂停播放并清除当前剪辑的速度配置。
     */
    public void pauseAndReplay() {
        // 1. 暂停当前播放
        mVideoPlayer.pause();

        // 2. 获取当前剪辑并确保其有效
        MediaClip currentClip = getCurrentItem();
        // Pausing happens before the null check, so the player stays paused even when there is no
        // clip.
        if (currentClip == null) {
            return;
        }

        clearClipSpeed(currentClip);
    }

    private void applyCachedSpeedEffect(MediaClip clip) {
        // 1. 从SmoothVideoCache获取缓存的速度效果
        VideoTrackItem videoTrackItem = SmoothVideoCache.getInstance(mContext).getMatchingVideo(clip.getVideoFile());

        // 2. 如果没有缓存的视频，直接返回
        if(videoTrackItem==null) {
            // No cached match leaves the clip and the player untouched.
            return;
        }

        // 3. 应用缓存的速度效果到当前剪辑
        clip.getVideoFile().setSpeedConfig(videoTrackItem);

        // 4. 暂停播放器并更新视频剪辑
        mVideoPlayer.pause();
        mVideoPlayer.updateVideoClip(clip);
        mVideoPlayer.addEffect(clip);

        // 5. 重新应用播放位置和速度效果
        if (!clip.isCurveSpeed()) {
            // Constant-speed clips are replayed at mCurrentSpeed; curve clips are only re-seeked
            // to the current position.
            playWithSpeed(mCurrentSpeed, false);
        } else {
            long currentPos = mVideoPlayer.getCurrentPosition();
            mVideoPlayer.seekTo(-1, currentPos, true);
        }
    }

    /**
     * 取消当前剪辑的曲线变速，恢复为 1 倍速。
     * 重置倍速、播放标志和UI显示。
     */
    public void restoreSpeedOnExit() {
        // 1. 暂停当前播放
        mVideoPlayer.pause();

        // 2. 获取当前剪辑，并检查其变速状态
        PipItem clip = currentItem;
        // Only curve clips are reset; otherwise the method stops after pausing.
        if (clip == null || !clip.isCurveSpeed()) {
            return;
        }

        // 3. 恢复原始速度
        mCurrentSpeed = 1.0f;
        // The curve is dropped and a flat 1.0 speed set before the speed config is cleared and
        // replayed.
        currentItem.resetCurve();
        currentItem.setSpeed(mCurrentSpeed);
        currentItem.setCurveEnabled(false);

        // 4. 重置教程已显示标志
        AppPrefs.setRemember(mContext, false);

        // 5. 清除剪辑的速度设置
        clearClipSpeed(currentItem);

        // 6. 更新UI和播放状态
        updateSpeedUi();

        // 7. 重新应用播放位置和速度效果（速度为1.0f）
        playWithSpeed(mCurrentSpeed, false);

        // 8. 更新当前剪辑的速度状态
        updateCurrentClipSpeed();

        // 9. 更新速度提示
        updateSpeedTip();

        // 10. 取消曲线变速状态
        mView.setCurveSpeed(false);

        // 11. 设置剪辑的速度值
        mView.setSpeedMode(currentItem.getSpeedMode());
        mView.updateDuration(currentItem.getVideoFile().getDuration(), SpeedUtils.calculateDuration(currentItem.getVideoFile().getDuration(), mCurrentSpeed));
    }


    /**
     * Does nothing when the speed config is invalid. Otherwise it clears the config and pushes the
     * clip to the player the same way applyCachedSpeedEffect does.
     */
    private void clearClipSpeed(MediaClip clip) {
        // 1. 如果当前剪辑没有速度设置，直接返回
        if(!clip.getVideoFile().getSpeedConfig().isValid()) {
            return;
        }

        // 2. 清除剪辑的速度配置
        clip.getVideoFile().getSpeedConfig().clear();

        // 3. 暂停播放器并更新视频剪辑
        mVideoPlayer.pause();
        mVideoPlayer.updateVideoClip(clip);
        mVideoPlayer.addEffect(clip);

        // 4. 重新应用播放位置和速度效果
        if (!clip.isCurveSpeed()) {
            playWithSpeed(mCurrentSpeed, false);
        } else {
            long currentPos = mVideoPlayer.getCurrentPosition();
            mVideoPlayer.seekTo(-1, currentPos, true);
        }
    }

    /**
     * Assumes currentItem is non-null. The view's speed data is written to the clip and replayed
     * at the clip's resulting speed. The player is then moved to its last position before
     * finishEdit ends the edit.
     */
    public void resumeSpeedPlayback() {
        // 1. 暂停当前播放
        mVideoPlayer.pause();

        // 2. 将界面上的速度数据写回当前剪辑
        currentItem.getVideoFile().setSpeedData(mView.getSpeedData());

        // 3. 根据剪辑的速度重新设置播放速度
        playWithSpeed(currentItem.getVideoFile().getSpeed(), false);

        // 4. 设置播放位置到最近的已保存位置
        mVideoPlayer.seekTo(-1, mVideoPlayer.getLastPosition(), true);

        // 5. 结束编辑
        finishEdit();
    }


}

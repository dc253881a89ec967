/*
 * Edits a clip's playback speed on top of BaseClipPresenter2. On creation it keeps a copy of the
 * clip as the baseline, restricts the player to the clip's time range and listens to player state
 * and clip manager changes; clip changes refresh playback until an apply has happened. apply()
 * pauses and opens the range to the whole timeline. It then writes any speed change back through
 * the clip manager (curve or constant), swaps in a cached smooth video when the slow-motion
 * preference applies, and seeks. If no cache exists, it opens a task dialog. The baseline survives
 * recreation as JSON in the instance state.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.editor.playback.AnalyticsEvent;
import app.export.AppPrefs;
import view.VideoPlayView;
import app.playback.StateListener;
import app.report.CrashReporter;
import app.util.AppLog;
import app.util.BundleBuilder;
import app.util.Range2;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.entity.SaveVideoData;
import com.jalralin.instashot.entity.SaveVideoFactory;
import com.jalralin.instashot.videoengine.ClipEquality;
import com.jalralin.instashot.videoengine.SpeedConfigUtils;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoTrackItem;
import strings.StringDecoder;

public class VideoPlayPresenter extends BaseClipPresenter2<VideoPlayView> {

    private static final String TAG = StringDecoder.decode("", "");// 日志标签
    /**
     * Baseline copy, made in initOriginalClip on a fresh start or rebuilt from JSON on restore.
     * applyChanges compares the edited clip against it to decide whether speed must be written
     * back.
     */
    private MediaClip mCurrentClip;
    /**
     * Set only in apply. After that, clip-manager changes, refreshIfNeeded and position updates no
     * longer touch the player or view, and isApplied can return true.
     */
    private boolean mIsSeeking = false;// 应用修改后置为 true，之后不再刷新播放器
    private final NoopListener mClipListener = new NoopListener() {
        @Override
        public void onItemChanged(TimelineItem clip) {
            super.onItemChanged(clip);
            if (!mIsSeeking) {
                refreshPlayer(true);
            }
        }
    };

    private StateListener mPlayerListener = new StateListener() {
        /**
         * 当媒体播放器的状态发生变化时调用。
         * @param state 播放器的当前状态
         */
        @Override
        public void onPlayerState(int state) {
            mView.updatePlayState(state);
        }
    };

    public VideoPlayPresenter(VideoPlayView view) {
        super(view);
        // 初始化缓存
        SmoothVideoCache.getInstance(mContext);
        mVideoPlayer.registerEventListener(mPlayerListener);
        mClipManager.addListener(mClipListener);
    }

    /*
     * 将修改应用到当前剪辑
     * */
    private void applyChanges(long position) {
        MediaClip clip = getCurrentItem();
        boolean smooth = false;
        VideoTrackItem trackItem = null;
        if (clip != null) {
            // Smooth handling needs both AppPrefs.isTutorialShown and a slow-motion video file.
            if (AppPrefs.isTutorialShown(mContext) && clip.getVideoFile().isSlowMotion()) {
                smooth = true;
            }
            // 倍速有变化时写回剪辑
            if (!ClipEquality.isSpeedEqual(mCurrentClip, clip)) {
                // Curve clips write their curve points and constant clips their single speed; only
                // the constant path logs an analytics event with a range label.
                if (clip.isCurveSpeed()) {
                    mClipManager.applyCurveSpeed(clip, clip.getCurvePoints(), true);
                } else {
                    mClipManager.applySpeed(clip, clip.getSpeed(), true);
                    CrashReporter.logEvent(mContext, StringDecoder.decode("", ""), getSpeedRangeLabel(clip.getSpeed()));
                }
            }
            if (smooth) {
                // A cached match gets its speed config copied onto the clip and pushed to the
                // player. With no match, trackItem stays null and a smooth task is started after
                // the seek.
                trackItem = SmoothVideoCache.getInstance(mContext).getMatchingVideo(clip.getVideoFile());
                if (trackItem != null) {
                    clip.getVideoFile().setSpeedConfig(trackItem);
                    mVideoPlayer.updateVideoClip(clip);
                    mVideoPlayer.addEffect(clip);
                }
            }
        }
        mVideoPlayer.updateClip(currentItem);
        seekToClip(position);
        // 没有可用的缓存时发起处理任务
        if (clip != null && smooth && trackItem == null) {
            startSmoothTask(clip, position);
        }
    }

    /*
     * 获取倍速所在区间的统计标签
     * */
    private String getSpeedRangeLabel(float speed) {
        // Speeds within 0.001 of 1.0, such as 1.0005, get the single-value label.
        if (Math.abs(speed - 1.0F) <= 0.001F) {
            return String.format(StringDecoder.decode("", ""), Float.valueOf(1.0F));
        }
        // Speeds in (1, 2] and [0.2, 1) get fixed labels. The rest fall into (2, 4], (4, 12] or
        // (12, 24], and anything else, including values below 0.2 or above 24, gets the 24 to 100
        // range. For example, 3.0 is labeled with bounds 2 and 4.
        if (speed > 1.0F && speed <= 2.0F) {
            return String.format(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        }
        if (speed >= 0.2F && speed < 1.0F) {
            return String.format(StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
        }
        Range2<Float> range;
        if (speed > 2.0F && speed <= 4.0F) {
            range = new Range2<>(2.0F, 4.0F);
        } else if (speed > 4.0F && speed <= 12.0F) {
            range = new Range2<>(4.0F, 12.0F);
        } else if (speed > 12.0F && speed <= 24.0F) {
            range = new Range2<>(12.0F, 24.0F);
        } else {
            range = new Range2<>(24.0F, 100.0F);
        }
        return String.format(StringDecoder.decode("", ""), range.getLower(), range.getUpper());
    }

    /*
     * 切换播放和暂停
     * */
    private boolean togglePlayback() {
        // Player state 3 pauses; any other state starts playback.
        if (mVideoPlayer.getState() == 3) {
            mVideoPlayer.pause();
        } else {
            mVideoPlayer.start();
        }
        // Always true, so togglePlay always refreshes the view.
        return true;
    }

    /*
     * 获取当前播放位置，并将其限制在当前剪辑范围内
     * */
    private long getClampedPosition() {
        long currentPosition = mVideoPlayer.getCurrentPosition();
        // The end bound is endTime - 1 so the position stays inside the clip: with start 1000 and
        // end 5000, 6000 becomes 4999 and 200 becomes 1000.
        return Math.max(currentItem.getStartTime(), Math.min(currentPosition, currentItem.getEndTime() - 1L));
    }

    private void prepareApply() {
        mVideoPlayer.pause();
        mEditState.setApplied(true);
        // The range is widened to the whole timeline before changes are applied, replacing the
        // clip-only range set in initPlayer.
        mVideoPlayer.setTimeRange(0L, Long.MAX_VALUE);
    }

    private void seekToClip(long position) {
        SeekInfo info = findSeekInfo(Math.max(currentItem.getStartTime(), Math.min(position, currentItem.getEndTime() - 1L)));
        // An index of -1 from findSeekInfo means no seek and no view update; otherwise the seek is
        // logged and both the player and the view move to it.
        if (info.index != -1) {
            AppLog.error(TAG,
                    StringDecoder.decode("", "") + info + StringDecoder.decode("", "")
                    + currentItem.getClipId() + StringDecoder.decode("", "") + mTimeline.getTotalDuration());
            mVideoPlayer.seekTo(info.index, info.position, true);
            mView.seekToPosition(info.index, info.position);
        }
    }

    private void initView(MediaClip clip) {
        int type = clip.isCurveSpeed() ? 1 : 0;
        updateSlowMotion();
        mView.setSpeedType(type);
    }

    /*
     * 保存剪辑修改前的副本
     * */
    private void initOriginalClip(Bundle savedInstanceState) {
        // Runs only on a fresh start; when saved state exists, the baseline comes from
        // onRestoreInstanceState instead. The remember flag is set from whether the clip's speed
        // config is valid.
        if (savedInstanceState == null && currentItem != null) {
            mCurrentClip = new MediaClip(mContext, currentItem);
            AppPrefs.setRemember(mContext, currentItem.getVideoFile().getSpeedConfig().isValid());
        }
    }

    private void initPlayer() {
        mVideoPlayer.pause();
        mVideoPlayer.setTimeRange(currentItem.getStartTime(), Math.min(mTimeline.getTotalDuration(), currentItem.getEndTime()));
        mEditState.reset();
    }

    private void startSmoothTask(MediaClip clip, long position) {
        // The task is built with the clip's index in the clip manager and the position
        // findSeekInfo returns. Its JSON goes both into the dialog bundle and into AppPrefs.
        SeekInfo info = findSeekInfo(Math.max(currentItem.getStartTime(), Math.min(position, currentItem.getEndTime() - 1L)));
        int index = mClipManager.indexOf(clip);
        SaveVideoData task = SaveVideoFactory.createVideoSmoothTask(mContext, clip, index, info.position);
        Bundle bundle = BundleBuilder.create().putString(StringDecoder.decode("", ""), task.toJson(mContext)).build();
        AppPrefs.enableFlag(mContext, StringDecoder.decode("", ""));
        AppPrefs.setClipTask(mContext, task.toJson(mContext));
        mView.showTaskDialog(bundle);
    }

    private void refreshPlayer(boolean seekToStart) {
        if (currentItem != null) {
            if (!mVideoPlayer.isPaused()) {
                mVideoPlayer.pause();
            }
            // The position is read and clamped before updateClip changes the clip.
            long position = getClampedPosition();
            mVideoPlayer.setTimeRange(currentItem.getStartTime(), Math.min(mTimeline.getTotalDuration(), currentItem.getEndTime()));
            mVideoPlayer.updateClip(currentItem);
            // 播放结束时回到起点
            if (seekToStart && mVideoPlayer.getState() == 4) {
                position = 0L;
            }
            mVideoPlayer.seekTo(-1, position, true);
        }
    }

    private void updateSlowMotion() {
        PipItem clip = getCurrentItem();
        if (clip != null) {
            mView.setSlowMotion(clip.getClip().isSlowMotion());
        }
    }

    @Override
    public void onPositionChanged(long position) {
        // Negative positions, and all positions after apply, are ignored.
        if (position >= 0L && !mIsSeeking) {
            mView.updatePosition(position);
        }
    }

    public void togglePlay() {
        if (togglePlayback()) {
            mView.refreshState();
        }
    }

    @Override
    protected int getEditType() {
        return AnalyticsEvent.CLIP_SPEED;
    }

    public void toggleSmooth() {
        if (getCurrentItem() == null) {
            return;
        }
        boolean enabled = AppPrefs.isTutorialShown(mContext);
        // Writes the opposite of what isTutorialShown returned, then refreshes the slow-motion
        // indicator.
        AppPrefs.setRemember(mContext, !enabled);
        updateSlowMotion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoPlayer.unregisterEventListener(mPlayerListener);
        mClipManager.removeListener(mClipListener);
    }

    public void refreshIfNeeded() {
        if (!mIsSeeking) {
            refreshPlayer(true);
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        MediaClip clip = getCurrentItem();
        if (clip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        initOriginalClip(savedInstanceState);
        initPlayer();
        initView(clip);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String json = savedInstanceState.getString(StringDecoder.decode("", ""));
        // Fills the baseline only when none exists; a parse failure is printed and leaves it null.
        if (mCurrentClip == null && !TextUtils.isEmpty(json)) {
            try {
                mCurrentClip = new MediaClip(mContext, mJson.fromJson(json, PipItem.class));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCurrentClip != null) {
            outState.putString(StringDecoder.decode("", ""), mJson.toJson(mCurrentClip));
        }
    }

    @Override
    public boolean isApplied() {
        // True only after apply has run and the base class agrees.
        return mIsSeeking && super.isApplied();
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshPlayer(false);
    }

    @Override
    public void onPlayerStateChanged(int state, int what, int arg1, int arg2) {
        super.onPlayerStateChanged(state, what, arg1, arg2);
        mView.onPlayerStateChanged(state, what, arg1, arg2);
    }

    @Override
    protected boolean isClipEquals(PipItem oldClip, PipItem newClip) {
        // Clips count as equal only when both exist and match in both speed and speed config.
        return oldClip != null && newClip != null && ClipEquality.isSpeedEqual(oldClip, newClip)
                && SpeedConfigUtils.isSame(oldClip.getClip().getSpeedConfig(), newClip.getClip().getSpeedConfig());
    }

    @Override
    public boolean apply() {
        // The position is read before prepareApply pauses and changes the time range, so
        // applyChanges seeks from where playback was.
        long currentPosition = mVideoPlayer.getCurrentPosition();
        prepareApply();
        // With no current item, the player is already paused and the edit marked applied, but
        // false is returned and nothing is written.
        if (currentItem == null) {
            return false;
        }
        // Set before applyChanges so that any onItemChanged callbacks raised while speed is
        // written skip refreshPlayer.
        mIsSeeking = true;
        applyChanges(currentPosition);
        updateEditState(false);
        mClipManager.refreshClip(currentItem);
        return true;
    }
}

/*
 * Plays a single video file, named in the bundle passed to processCreate, in a looping preview.
 * The player's state and position callbacks drive the play button, seek bar, time labels and
 * auto-hiding controls. Seeks go through seekTo, which hides the controls and posts a delayed
 * runnable that either shows them again or repeats the seek. While mSeeking is set, position
 * updates do not overwrite the bar. mPlayerState records, across pauses and saved state, whether
 * playback should restart when state 0 is reported. A DeleteRequest built for the same path is
 * created, fed progress values and released through the waveform methods.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.Logger;
import app.util.ThreadUtils;
import app.util.TimeUtils;
import app.util3.StoragePaths;

import com.jalralin.instashot.common.RectUtils;
import com.jalralin.instashot.common.EditableClip;

import app.storage.DeleteRequest;

import presenter.BasePresenter;

import slideshow.videomaker.music.photoslideshow.R;

import app.player.VideoAudioPlayer;

import app.mvp.view2.CanvasView;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailsPresenter extends BasePresenter<CanvasView>
        implements VideoPlayer.StateListener, VideoPlayer.PositionListener {

    private final String mTag = "VideoDetailsPresenter";

    /**
     * Set when loading finishes; the position and progress handlers do nothing while it is null.
     */
    private EditableClip mClip;
    private VideoAudioPlayer mPlayer;

    /**
     * Last reported or requested position. A restored value of -1 means no seek, since seekTo
     * ignores negative values.
     */
    private long mSeekPos = 0;
    /**
     * Player state captured before a pause or a drag, or -1 when there is none. A state-0 callback
     * starts playback when it is 3 or -1.
     */
    private int mPlayerState = -1;
    /**
     * True from beginSeeking or seekByProgress until restoreSeekPos.
     */
    private boolean mSeeking = false;
    private DeleteRequest mWaveformTask;

    private final SeekRunnable mSeekRunnable = new SeekRunnable();
    /**
     * Posted with a delay; when it runs, it shows the controls only if the player is paused.
     */
    private final Runnable mDelayedShowControls = new Runnable() {
        @Override
        public void run() {
            if (mPlayer.isPaused()) {
                view.setControlsVisible(true);
            }
        }
    };

    /**
     * Auto-hide for the controls. It nulls the field after running, and beginSeeking,
     * toggleControls and processDestroy null it too, so a null field means the auto-hide is no
     * longer pending.
     */
    private Runnable mHideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            view.setControlsVisible(false);
            view.setPlayBarVisible(false);
            view.setSeekEnabled(false);
            mHideControlsRunnable = null;
        }
    };

    public VideoDetailsPresenter(CanvasView clipsView) {
        super(clipsView);
    }

    @Override
    public String getPresenterTag() {
        return mTag;
    }

    @Override
    public void processCreate(Intent intent, Bundle result, Bundle savedInstanceState) {
        super.processCreate(intent, result, savedInstanceState);
        String videoPath = getVideoPath(result);
        // Looping playback rendered into the view's preview surface, reporting back through this
        // presenter's listeners.
        mPlayer = new VideoAudioPlayer();
        mPlayer.setLoop(true);
        mPlayer.setRenderEnabled(true);
        mPlayer.setTextureView(view.getPreviewSurface());
        mPlayer.setProgressListener(this);
        mPlayer.setStateListener(this);
        mPlayer.openPath(videoPath, mPlaybackListener);
        extractPathSuffix(result);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key yields -1, which seekTo treats as no seek and the state-0 handler treats
        // as start playback.
        mSeekPos = savedInstanceState.getLong("mSeekPos", -1);
        mPlayerState = savedInstanceState.getInt("mPlayerState", -1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPlayer != null) {
            // The player's live position is saved rather than mSeekPos; nothing is saved when no
            // player exists.
            long seekPos = mPlayer.getCurrentPosition();
            outState.putLong("mSeekPos", seekPos);
            outState.putInt("mPlayerState", mPlayerState);
        }
    }

    @Override
    public void processPause() {
        super.processPause();
        if (mPlayer != null) {
            mPlayerState = mPlayer.getState();
            // Only state 3, the one that gets the pause icon, is paused here. The captured state
            // later decides whether the state-0 handler restarts playback.
            if (mPlayerState == 3) {
                mPlayer.pause();
            }
        }
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Pending runnables are removed before the player is released, since each of them touches
        // the player or the view.
        ThreadUtils.removeCallbacks(mDelayedShowControls);
        ThreadUtils.removeCallbacks(mSeekRunnable);
        if (mHideControlsRunnable != null) {
            ThreadUtils.removeCallbacks(mHideControlsRunnable);
            mHideControlsRunnable = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    @Override
    public void onStateChanged(int state, int oldState, int port, int errorCode) {
        if (mPlayer == null) {
            return;
        }

        updatePlayButton(state);
        switch (state) {
            case 0: {
                view.setControlsVisible(true);
                // Jumps back to the last position with a delayed controls reveal; this does
                // nothing when mSeekPos is negative.
                seekTo(mSeekPos, true, true);
                // Playback restarts only if the recorded state was 3 or none was recorded, and the
                // auto-hide is posted 2000 ms after it starts.
                if (mPlayerState == 3 || mPlayerState == -1) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPlayer.startPlayback();
                            ThreadUtils.postDelayed(mHideControlsRunnable, 2000);
                        }
                    });
                }
                break;
            }
            case 1: {
                // Drops any pending seek retry and shows the controls 500 ms later if the player
                // is then paused.
                scheduleSeekUpdate();
                break;
            }
            case 2:
            case 3:
            case 4: {
                onPlayerStopped(oldState);
                break;
            }
        }
    }

    private void onPlayerStopped(int oldState) {
        ThreadUtils.removeCallbacks(mDelayedShowControls);
        view.setControlsVisible(false);
        if (!mSeeking) {
            // While seeking, the captured state is kept for restoreSeekPos and the state-0
            // handler. Otherwise it is cleared to -1, after refreshing the button when leaving
            // state 0 with state 2 recorded.
            if (oldState == 0 && mPlayerState == 2) {
                updatePlayButton(mPlayer.getState());
            }
            mPlayerState = -1;
        }
    }

    @Override
    public void onPositionChanged(long position) {
        if (mPlayer == null || mClip == null) {
            return;
        }
        mSeekPos = position;
        if (!mSeeking && !mPlayer.isPaused()) {
            // Percent of the source duration, computed in long arithmetic: position 2500000 of
            // 10000000 gives 25.
            view.setSeekProgress((int) (100 * position / mClip.getSourceDuration()));
            view.setCurrentTime(TimeUtils.formatMicrosAsTime(position));
        }
    }

    private void scheduleSeekUpdate() {
        ThreadUtils.removeCallbacks(mDelayedShowControls);
        ThreadUtils.removeCallbacks(mSeekRunnable);
        ThreadUtils.postDelayed(mDelayedShowControls, 500);
    }

    private void seekTo(long seekPos, boolean postDelayed, boolean useVideoProgress) {
        // Negative targets are ignored, which covers the -1 restore default.
        if (mPlayer == null || seekPos < 0) {
            return;
        }

        ThreadUtils.removeCallbacks(mDelayedShowControls);
        ThreadUtils.removeCallbacks(mSeekRunnable);
        view.setControlsVisible(false);
        view.setSeekEnabled(false);
        // With postDelayed false, mSeekRunnable seeks to the same target again 500 ms later with
        // the flag set, then shows the controls after another 400 ms. With postDelayed true, only
        // the controls reveal is posted.
        mPlayer.seek(0, seekPos, useVideoProgress);
        if (!postDelayed) {
            mSeekRunnable.setSeekTarget(seekPos);
        }
        ThreadUtils.postDelayed(postDelayed ? mDelayedShowControls : mSeekRunnable, 500);
    }

    private void updatePlayButton(int state) {
        switch (state) {
            case 3:
                view.setSeekEnabled(false);
                view.setControlsVisible(false);
                // The play bar is hidden here only once the auto-hide has run or been cancelled;
                // while the auto-hide is pending, it hides the bar itself.
                if (mHideControlsRunnable == null) {
                    view.setPlayBarVisible(false);
                }
                view.setPlayButtonIcon(R.drawable.btn_pause);
                break;
            case 2:
                // Seeking is enabled only when the player is not paused.
                view.setSeekEnabled(!mPlayer.isPaused());
                // fall through
            case 4:
                view.setPlayButtonIcon(R.drawable.btn_play);
                break;
        }
    }

    private final PlayerHelper.LoadListener mPlaybackListener =
            new EmptyPlaybackListener() {
                @Override
                public void onLoadStart() {
                    super.onLoadStart();
                    view.setSeekBarVisible(false);
                    view.setControlsVisible(true);
                }

                @Override
                public void onError(int reason) {
                    super.onError(reason);
                    view.showLoadingProgress(reason);
                }

                @Override
                public void onLoaded(EditableClip clip) {
                    super.onLoaded(clip);
                    // Stored before showClipInfo, so later position and seek calls have a source
                    // duration to work with.
                    mClip = clip;
                    showClipInfo(clip);
                }
            };

    private void showClipInfo(EditableClip clip) {
        // Fits the clip's display ratio into the container size and sizes the canvas to the
        // resulting rectangle.
        Rect rect = RectUtils.fitToRatio(view.getContainerSize(), clip.getDisplayRatio());
        view.setSeekBarVisible(true);
        view.setCanvasSize(rect.width(), rect.height());
        view.setCurrentTime(TimeUtils.formatMicrosAsTime(0));
        view.setDurationText(TimeUtils.formatMicrosAsTime(clip.getSourceDuration()));
    }

    public boolean isNeedRestore(Bundle bundle) {
        // True only for a non-null bundle whose flag is set; a missing key reads as false.
        return bundle != null && bundle.getBoolean("efUCM90");
    }

    public String getVideoPath(Bundle bundle) {
        return bundle != null ? bundle.getString("Key.Video.Preview.Path") : null;
    }

    public String extractPathSuffix(Bundle bundle) {
        String filePath = getVideoPath(bundle);
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // String.split uses the movies directory as a regular expression. A path made of that
        // directory followed by a.mp4 splits into an empty string and a.mp4, so a.mp4 is returned.
        // A path outside the directory gives one piece and null.
        String[] paths = filePath.split(StoragePaths.getMoviesDirWithSlash(context));
        if (paths.length == 2) {
            return paths[1];
        }
        return null;
    }

    public void beginSeeking() {
        if (mPlayer == null) {
            return;
        }
        mSeeking = true;
        // Cancelling and nulling the auto-hide stops it from hiding the controls during the drag.
        if (mHideControlsRunnable != null) {
            ThreadUtils.removeCallbacks(mHideControlsRunnable);
            mHideControlsRunnable = null;
        }
        // The state is captured so that dragging over a state-3 video pauses it, while a video in
        // any other state is left as it is.
        mPlayerState = mPlayer.getState();
        if (mPlayerState == 3) {
            mPlayer.pause();
        }
    }

    public void seekByProgress(float progress) {
        if (mClip == null) {
            return;
        }
        mSeeking = true;
        // Progress is a fraction of the source duration: 0.5 of 8000000 gives 4000000.
        mSeekPos = (long) (progress * mClip.getSourceDuration());
        seekTo(mSeekPos, false, false);
        view.setCurrentTime(TimeUtils.formatMicrosAsTime(mSeekPos));
    }

    private class SeekRunnable implements Runnable {
        long seekTarget = 0;

        void setSeekTarget(long target) {
            seekTarget = target;
        }

        @Override
        public void run() {
            // Does nothing once the player is gone. Otherwise it repeats the seek with the flag
            // set and schedules the controls reveal 400 ms later.
            if (mPlayer != null) {
                Logger.error(mTag, "forceSeekTo:" + seekTarget);
                mPlayer.seek(0, seekTarget, true);
                ThreadUtils.postDelayed(mDelayedShowControls, 400);
            }
        }
    }

    public boolean isSeeking() {
        return mSeeking;
    }

    public void setLoadingProgress(int progress) {
        if (mWaveformTask != null) {
            // Progress values are passed straight to the request's onActivityResult.
            mWaveformTask.onActivityResult(progress);
        }
    }

    public void reloadWaveform() {
        if (mWaveformTask != null) {
            // Requests delete access from the view's activity under the request code 52135.
            mWaveformTask.requestDeleteAccess(view.getActivity(), 52135);
        }
    }

    public void loadWaveform(Bundle savedInstanceState, DeleteRequest.DeleteCallback callback) {
        String filePath = getVideoPath(savedInstanceState);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        List<String> paths = new ArrayList<>();
        paths.add(filePath);

        // Holds a request for the single preview path and starts it with deleteFiles(true); an
        // empty path creates nothing.
        mWaveformTask = new DeleteRequest(paths, callback);
        mWaveformTask.deleteFiles(true);
    }

    public void releaseWaveform() {
        if (mWaveformTask != null) {
            mWaveformTask = null;
        }
    }

    public void pausePlayer() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void resumePlayer() {
        if (mPlayer != null) {
            mPlayer.startPlayback();
        }
    }

    public void togglePlayPause() {
        if (mPlayer == null) {
            return;
        }
        // Seeking is enabled when the player was not paused at the time of the call, before the
        // play state is flipped.
        if (!mPlayer.isPaused()) {
            view.setSeekEnabled(true);
        }
        // The playing-state check, not isPaused above, decides between pause and start.
        if (mPlayer.isPlayingState()) {
            mPlayer.pause();
        } else {
            mPlayer.startPlayback();
        }
    }

    public void toggleControls() {
        if (mPlayer == null) {
            return;
        }
        // While the auto-hide is pending, a call only forces the play bar and seeking on.
        // Otherwise it flips the play bar and sets seeking to match the bar's new visibility.
        if (mHideControlsRunnable != null) {
            if (!view.isSeekEnabled()) {
                view.setSeekEnabled(true);
            }
            if (!view.isPlayBarVisible()) {
                view.setPlayBarVisible(true);
            }
        } else {
            boolean visible = view.isPlayBarVisible();
            view.setPlayBarVisible(!visible);
            view.setSeekEnabled(!visible);
        }
        // Every call cancels the auto-hide for good, since the field is nulled.
        ThreadUtils.removeCallbacks(mHideControlsRunnable);
        mHideControlsRunnable = null;
    }

    public void restoreSeekPos() {
        // Ends the drag and seeks to the last target with the delayed controls reveal instead of
        // the retry.
        mSeeking = false;
        seekTo(mSeekPos, true, true);
        view.setCurrentTime(TimeUtils.formatMicrosAsTime(mSeekPos));
    }
}

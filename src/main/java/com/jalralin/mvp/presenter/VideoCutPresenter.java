/*
 * Trims a selected video before import. It reads a URI from the arguments, swaps in a transcoded
 * URI when one is known, finds the clip info, and plays the clip in its own VideoAudioPlayer on
 * the view's texture. A handle drag runs startCut, then applyCutProgress repeatedly, then stopCut;
 * a playhead drag runs startSeek, onCutProgress, then stopSeek. Progress values are fractions of
 * the range from getTrimStart to getTrimEnd. confirmCut hands the trimmed clip to
 * VideoSelectionHelper unless it is shorter than 100,000, and discardCut cancels the pre-cut. The
 * clip and the seek position are kept in the bundle, the clip as JSON.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.mvp.view2.VideoCutView;
import app.player.PlaybackStateListener;
import app.player.VideoAudioPlayer;
import app.util.Logger;
import app.util3.AppUtils;
import app.videoselection.VideoSelectionHelper;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.RectUtils;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.player.SpeedUtils;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import presenter.BasePresenter;

public class VideoCutPresenter extends BasePresenter<VideoCutView> {
    private Uri mTempClipUri;
    private EditableClip mMediaClip;
    private final VideoSelectionHelper mVideoClipManager;
    private VideoAudioPlayer mPlayer;
    /**
     * Last position the user dragged to, in the clip's source time line rather than relative to
     * its start.
     */
    private long mSeekPositionUs = 0L;
    /**
     * True between startCut or startSeek and the matching stop call.
     */
    private boolean mIsCutting = false;
    /**
     * Starts true and is cleared once the player reports state 2, 3 or 4; until then isBusy
     * returns true.
     */
    private boolean mCanSeek = true;

    public VideoCutPresenter(VideoCutView view) {
        super(view);
        mVideoClipManager = VideoSelectionHelper.getInstance();
    }

    @Override
    public String getPresenterTag() {
        return "VideoImportPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle saved) {
        super.processCreate(intent, args, saved);
        mTempClipUri = getUriFromBundle(args);
        Logger.error("VideoImportPresenter", "mTempClipUri=" + mTempClipUri);
        // The lookup is skipped when a clip is already set.
        if (mMediaClip == null) {
            mMediaClip = mVideoClipManager.findClipInfo(mTempClipUri);
        }
        initPlayer();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // getLong returns 0 when the key is absent.
        mSeekPositionUs = bundle.getLong("mCurrentSeekPositionUs");
        if (mMediaClip == null) {
            String json = bundle.getString("mTempCutClip");
            if (!TextUtils.isEmpty(json)) {
                try {
                    // Any parse failure is caught, so bad JSON leaves mMediaClip null.
                    mMediaClip = new EditableClip(new Gson().fromJson(json, VideoClip.class));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putLong("mCurrentSeekPositionUs", mSeekPositionUs);
        if (mMediaClip != null) {
            bundle.putString("mTempCutClip", new Gson().toJson(mMediaClip.toBaseClip()));
        }
    }

    @Override
    public void processPause() {
        super.processPause();
        mPlayer.pause();
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        mPlayer.release();
    }

    public boolean confirmCut() {
        if (mMediaClip != null && mMediaClip.getDuration() < 100000L) {
            AppUtils.showVideoTooShortToast(context);
            return false;
        }
        mVideoClipManager.applyPreCutInfo(mMediaClip);
        return true;
    }

    public boolean discardCut() {
        mPlayer.pause();
        mVideoClipManager.cancelPreCut(mMediaClip);
        return true;
    }

    public void applyCutProgress(float progress, boolean applyStart) {
        if (mMediaClip == null) {
            Logger.error("VideoImportPresenter", "cutProgress failed: mediaClip == null");
            return;
        }
        // Holds the media info start time, converted from seconds to microseconds by the two 1000
        // factors.
        long minDuration = (long) (mMediaClip.getMediaInfo().getStartTime() * 1000.0 * 1000.0);
        if (applyStart) {
            // The fraction is turned into a time within the trim range, then kept at least a
            // minimum length away from the other handle.
            long startTimeUs = TimeUtils.interpolate(
                    mMediaClip.getTrimStart(), mMediaClip.getTrimEnd(), progress);
            startTimeUs = adjustCutPosition(true, startTimeUs);
            mSeekPositionUs = startTimeUs;
            mMediaClip.setStartTime(startTimeUs);
        } else {
            long endTimeUs = TimeUtils.interpolate(
                    mMediaClip.getTrimStart(), mMediaClip.getTrimEnd(), progress);
            endTimeUs = adjustCutPosition(false, endTimeUs);
            mSeekPositionUs = endTimeUs;
            mMediaClip.setEndTime(endTimeUs);
        }
        // Both ends are set again so the clip's range reflects whichever one just changed.
        mMediaClip.setTimeRange(mMediaClip.getStartTime(), mMediaClip.getEndTime());

        mMediaClip.setStartProgress(0f);
        mMediaClip.setEndProgress(1f);

        refreshTimeline(mMediaClip);

        // The player is sought relative to the media start offset, while the view position is
        // measured from the clip's start time.
        long seekTimeUs = mSeekPositionUs - minDuration;
        updateSeekPosition(seekTimeUs - mMediaClip.getStartTime());
        mPlayer.seek(0, seekTimeUs, false);
        view.setLoading(false);
        view.setSeeking(false);
    }

    public boolean isBusy() {
        return mIsCutting || mCanSeek;
    }

    public boolean hasMediaClip() {
        return mMediaClip != null;
    }

    private void updateSeekPosition(long seekPositionUs) {
        // seekPositionUs is relative to the clip start. Example: trim start 0, start time
        // 2,000,000 and seek 500,000 give a displayed position of 2,500,000.
        view.setCurrentPosition(mMediaClip.getStartTime() + seekPositionUs - mMediaClip.getTrimStart());
        view.setProgressValue(timeToProgress(
                seekPositionUs + mMediaClip.getStartTime(), mMediaClip));
    }

    public void reloadPlayer() {
        mPlayer.replay();
    }

    private void initPlayer() {
        mPlayer = new VideoAudioPlayer();
        mPlayer.setPlaybackListener(mPlayerListener);
        mPlayer.setTextureView(view.getTextureView());
        mPlayer.setStateListener(mPlayerStateListener);
        mPlayer.setProgressListener(mProgressListener);
        mPlayer.openUri(mTempClipUri, mClipListener);
    }

    private final PlaybackStateListener mPlayerListener = new PlaybackStateListener() {
        @Override
        public void onPlaying(boolean playing) {
            view.setPlaying(playing);
        }

        @Override
        public void onPrepared(boolean prepared) {
            // The prepared flag is passed to setLoading unchanged.
            view.setLoading(prepared);
        }

        @Override
        public void onSeeking(boolean seeking) {
            view.setSeeking(seeking);
        }

        @Override
        public void onCompleted(boolean neverWillPlay) {
        }
    };

    private final VideoPlayer.StateListener mPlayerStateListener = new VideoPlayer.StateListener() {
        @Override
        public void onStateChanged(int state, int selectionBegin, int selectionEnd, int scrollOffset) {
            if (state == 3 || state == 2 || state == 4) {
                mCanSeek = false;
            }
        }
    };

    private final VideoPlayer.PositionListener mProgressListener = new VideoPlayer.PositionListener() {
        @Override
        public void onPositionChanged(long position) {
            // Updates only while playing, so positions from seeks during a drag do not override
            // the dragged value.
            if (mPlayer.isPlayingState() && mMediaClip != null) {
                updateSeekPosition(position);
            }
        }
    };

    private final PlayerHelper.LoadListener mClipListener = new EmptyPlaybackListener() {
        @Override
        public void onLoadStart() {
            super.onLoadStart();
            view.setLoading(true);
        }

        @Override
        public void onPrepared(EditableClip clip) {
            if (mMediaClip != null) {
                // The newly prepared clip takes the current trim range, so a restored trim is
                // kept.
                clip.setTimeRange(mMediaClip.getStartTime(), mMediaClip.getEndTime());
            }
            mainHandler.post(() -> refreshClip(clip));
            super.onPrepared(clip);
        }

        @Override
        public void onError(int error) {
            super.onError(error);
            view.showError(error, getStatusText(error));
        }

        @Override
        public void onLoaded(EditableClip clip) {
            mMediaClip = clip;
            applyClipToPlayer();
            // The preview is sized to a square of screen width minus 8 dp, fitted to the clip's
            // display ratio.
            Rect cutRect = getCutRect(AppUtils.dpToPx(context, 8.0f), clip.getDisplayRatio());
            view.setPreviewSize(cutRect.width(), cutRect.height());
        }

        private void refreshClip(EditableClip clip) {
            refreshTimeline(clip);
            view.showClip(clip);
        }
    };

    private void refreshTimeline(EditableClip clip) {
        if (clip == null) {
            return;
        }
        view.setStartProgress(timeToProgress(clip.getStartTime(), clip));
        view.setEndProgress(timeToProgress(clip.getEndTime(), clip));
        view.setProgressValue(timeToProgress(mSeekPositionUs, clip));
        view.setCurrentPosition(Math.max(mSeekPositionUs - clip.getTrimStart(), 0L));
        view.setDuration(Math.max(clip.getDuration(), 0L));
    }

    private float timeToProgress(long timeUs, EditableClip clip) {
        return TimeUtils.getProgress(
                timeUs, clip.getTrimStart(), clip.getTrimEnd());
    }

    private Rect getCutRect(int padding, float ratio) {
        int width = AppUtils.getScreenWidth(context);
        // Example: on a 1080 px screen with 24 px padding, the square is 1056 by 1056 before
        // fitting.
        Rect rect = new Rect(0, 0, width - padding, width - padding);
        return RectUtils.fitRect(rect, ratio);
    }

    private void applyClipToPlayer() {
        VideoClip clip = mMediaClip;
        if (clip != null) {
            // The seek is clamped so a saved position before the start time falls back to the
            // start.
            long seekUs = Math.max(mSeekPositionUs - mMediaClip.getStartTime(), 0L);
            updateSeekPosition(seekUs);
            mPlayer.setPlayRange(mMediaClip.getStartTime(), mMediaClip.getEndTime());
            mPlayer.seek(0, seekUs, true);
        }
    }

    private Uri getUriFromBundle(Bundle bundle) {
        Uri uri = null;
        if (bundle != null) {
            // Stays null when there are no arguments or the key is missing.
            uri = bundle.getParcelable("Key.Selected.Uri");
        }
        if (uri != null) {
            uri = PreTranscodingInfoLoader.sharedInstance.getTranscodedUri(uri);
        }
        return uri;
    }

    private long adjustCutPosition(boolean isStart, long timeUs) {
        // Minimum span in source time, scaled by speed. Example: at speed 2 it is 200,000, so a
        // rejected start with end 5,000,000 becomes 4,800,000.
        long minDuration = (long) (mMediaClip.getSpeed() * 100000);
        if (isStart) {
            long duration = mMediaClip.getEndTime() - timeUs;
            duration = SpeedUtils.calculateDuration(duration, mMediaClip.getSpeed());
            // When the span computed by calculateDuration falls below 100,000, the handle is moved
            // to exactly minDuration from the other end.
            if (duration < 100000) {
                timeUs = mMediaClip.getEndTime() - minDuration;
            }
        } else {
            long duration = timeUs - mMediaClip.getStartTime();
            duration = SpeedUtils.calculateDuration(duration, mMediaClip.getSpeed());
            if (duration < 100000) {
                timeUs = mMediaClip.getStartTime() + minDuration;
            }
        }
        return timeUs;
    }

    public void onCutProgress(float progress) {
        if (mMediaClip == null) {
            Logger.error("VideoImportPresenter", "cutProgress failed: mediaClip == null");
            return;
        }
        // Only the playhead moves here; the trim range is left alone.
        long seekUs = TimeUtils.interpolate(
                mMediaClip.getTrimStart(), mMediaClip.getTrimEnd(), progress);
        mSeekPositionUs = seekUs;
        mPlayer.seek(0, Math.max(seekUs - mMediaClip.getStartTime(), 0L), false);
        view.setLoading(false);
        view.setSeeking(false);
        view.setCurrentPosition(Math.max(mSeekPositionUs - mMediaClip.getTrimStart(), 0L));
    }

    public void startCut() {
        Logger.debug("VideoImportPresenter", "startCut");
        mIsCutting = true;
        mPlayer.pause();
        // While a handle is dragged, the play range is widened to the whole source so frames
        // outside the current trim can be shown.
        long start = (long) (mMediaClip.getMediaInfo().getStartTime() * 1000.0 * 1000.0);
        long end = start + mMediaClip.getSourceDuration();
        mPlayer.setPlayRange(start, end);
    }

    public void startSeek() {
        mIsCutting = true;
        Logger.debug("VideoImportPresenter", "startSeek");
        mPlayer.pause();
    }

    public void stopCut(boolean start) {
        if (mMediaClip == null) {
            Logger.error("VideoImportPresenter", "stopCut failed: mediaClip == null");
            return;
        }
        Logger.debug("VideoImportPresenter", "stopCut=" + start);
        mIsCutting = false;
        // Returns to the clip start after the start handle is released and to the clip end after
        // the end handle, after restoring the trimmed play range.
        long position = start ? 0L : mMediaClip.getDuration();
        updateSeekPosition(position);
        mPlayer.setPlayRange(mMediaClip.getStartTime(), mMediaClip.getEndTime());
        mPlayer.seek(0, position, true);
    }

    public void stopSeek() {
        mIsCutting = false;
        if (mMediaClip == null) {
            return;
        }
        // Ends a playhead drag with a seek to the last dragged position, relative to the start and
        // clamped at 0.
        mPlayer.seek(0, Math.max(mSeekPositionUs - mMediaClip.getStartTime(), 0L), true);
    }

    public void togglePlay() {
        if (mMediaClip == null) {
            return;
        }
        // Taps are ignored while the player is still preparing.
        if (mPlayer.isPreparing()) {
            return;
        }
        if (mPlayer.isPlayingState()) {
            mPlayer.pause();
        } else {
            mPlayer.startPlayback();
        }
    }
}

/*
 * Drives the trim screen for one clip. It loads the media URI from the screen's arguments into a
 * PreviewPlayer, turns the trim bar's progress values into clip start and end times and player
 * seeks, and mirrors positions back to the view. Player and import callbacks come in through the
 * four listeners built in the constructor, and the import callback adopts the clip and sizes the
 * preview. The clip, currentTime and the two flags are shared between the view-driven methods and
 * those callbacks. onCreate must run before any method that touches the player, because the player
 * is built there, and checkDuration or deleteClip hand the clip back to ClipQueueManager.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.instashot.common.RectUtils;
import com.jalralin.instashot.common.TimeUtils;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.player.SpeedUtils;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;

import clip.ClipQueueManager;
import app.util.AppLog;
import app.playback.PlaybackListener;
import playback.PreviewPlayer;
import app.presenter.BasePresenter;
import strings.StringDecoder;
import app.util2.AppUtils;
import app.util3.AppUtils;
import app.mvp.view.PreviewSurfaceView;

public class VideoTrimPresenter2 extends BasePresenter<PreviewSurfaceView> {
    /**
     * Tag returned by getLogTag and used for every AppLog call in this class.
     */
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * The clip being trimmed, set by import, by ClipQueueManager in onCreate or by state restore.
     * Several public methods return early while it is null.
     */
    private VideoClipItem clip;
    /**
     * Shared queue that supplies the clip in onCreate and takes it back in checkDuration and
     * deleteClip.
     */
    private final ClipQueueManager clipCreator;
    /**
     * Last trim-bar time in source time, between the clip's start and end values; it is saved and
     * restored with the instance state.
     */
    private long currentTime;
    /**
     * Set by the pause calls and cleared by playFromStart and resumeFromCurrent; only isSeeking
     * reads it.
     */
    private boolean isPaused;
    /**
     * Starts true and is cleared once the player reports state 2, 3 or 4; nothing in this class
     * sets it back.
     */
    private boolean isReady;
    private final PlaybackListener playerCallback;
    private PreviewPlayer player;
    private Uri mediaUri;
    private final VideoImportPresenter.ImportListener gestureListener;
    private final VideoPlayer.PositionListener positionListener;
    private final VideoPlayer.StateListener stateListener;

    /**
     * The listeners are built here so that initPlayerHelper can attach them to the player.
     */
    public VideoTrimPresenter2(PreviewSurfaceView view) {
        super(view);
        this.currentTime = 0;
        this.isPaused = false;
        this.isReady = true;
        // Mirrors the player's playing, seeking and paused flags straight onto the view.
        this.playerCallback = new PlaybackListener() {
            @Override
            public void onPlayingChanged(boolean isPlaying) {
                VideoTrimPresenter2.this.view.setPlaying(isPlaying);
            }

            @Override
            public void onSeekingChanged(boolean seeking) {
                VideoTrimPresenter2.this.view.setBusy(seeking);
            }

            @Override
            public void onPausedChanged(boolean paused) {
                VideoTrimPresenter2.this.view.setPaused(paused);
            }
        };
        this.stateListener = new VideoPlayer.StateListener() {
            @Override
            public void onStateChanged(int state, int previousState, int positionUs, int positionMs) {
                // Only these three states clear isReady, so isSeeking stays true until the player
                // first reaches one of them.
                if (state == 3 || state == 2 || state == 4) {
                    VideoTrimPresenter2.this.isReady = false;
                }
            }
        };
        this.positionListener = new VideoPlayer.PositionListener() {
            @Override
            public void onPositionChanged(long position) {
                // Position updates move the trim-bar marker only while the player reports ready
                // and a clip exists, because seekPreview reads the clip's times.
                if (VideoTrimPresenter2.this.player.isReady() && VideoTrimPresenter2.this.clip != null) {
                    VideoTrimPresenter2.this.seekPreview(position);
                }
            }
        };
        // Import callbacks: start shows the view as busy, errors show a status text, import adopts
        // the clip, and clip-ready refreshes the UI.
        this.gestureListener = new NoOpCallback() {
            private void updateClip(VideoClipItem item) {
                VideoTrimPresenter2.this.updateClipUi(item);
                VideoTrimPresenter2.this.view.showClip(item);
            }

            @Override
            public void onError(int status) {
                super.onError(status);
                VideoTrimPresenter2.this.view.setStatusText(status, VideoTrimPresenter2.this.getStatusText(status));
            }

            @Override
            public void onStart() {
                super.onStart();
                VideoTrimPresenter2.this.view.setBusy(true);
            }

            @Override
            public void onImport(VideoClipItem item) {
                VideoTrimPresenter2.this.clip = item;
                VideoTrimPresenter2.this.seekToClipStart();
                // Sizes the preview to a square of the screen width less 8 dp, reshaped by the
                // clip's aspect ratio.
                Rect rect = VideoTrimPresenter2.this.getCropRect(AppUtils.dpToPx(VideoTrimPresenter2.this.context, 8.0f), item.getAspectRatio());
                VideoTrimPresenter2.this.view.setPreviewSize(rect.width(), rect.height());
            }

            @Override
            public void onClipReady(VideoClipItem item) {
                // Carries the current clip's trim range onto the ready item, so a range set before
                // loading finished is kept.
                if (VideoTrimPresenter2.this.clip != null) {
                    item.setTimeRange(VideoTrimPresenter2.this.clip.getStartTime(), VideoTrimPresenter2.this.clip.getEndTime());
                }
                // The UI update is posted to the main handler, so it runs there rather than on the
                // callback's thread.
                VideoTrimPresenter2.this.mainHandler.post(() -> updateClip(item));
                super.onClipReady(item);
            }
        };
        this.clipCreator = ClipQueueManager.getInstance();
    }

    private float progressOf(long time, VideoClipItem item) {
        return TimeUtils.getProgress(time, item.getStartValue(), item.getEndValue());
    }

    /**
     * Example: a 1080-pixel screen with 24 pixels of padding gives a 1056 by 1056 square before
     * RectUtils.scaleRect applies the aspect ratio.
     */
    private Rect getCropRect(int padding, float aspectRatio) {
        int size = AppUtils.getScreenWidth(this.context) - padding;
        Rect rect = new Rect(0, 0, size, size);
        return RectUtils.scaleRect(rect, aspectRatio);
    }

    /**
     * Pushes the start, end and current marker positions, the offset from the clip's start value
     * floored at 0, and the non-negative timeline duration. A null item is ignored.
     */
    private void updateClipUi(VideoClipItem item) {
        if (item != null) {
            this.view.setStartProgress(progressOf(item.getStartTime(), item));
            this.view.setEndProgress(progressOf(item.getEndTime(), item));
            this.view.setProgress(progressOf(this.currentTime, item));
            this.view.setCurrentOffset(Math.max(this.currentTime - item.getStartValue(), 0));
            this.view.setDuration(Math.max(item.getTimelineDuration(), 0));
        }
    }

    /**
     * Updates the marker to currentTime's offset inside the trim range, floored at 0. It then
     * trims the player to the range and seeks there with the flag set to true.
     */
    private void seekToClipStart() {
        if (this.clip != null) {
            long offset = Math.max(this.currentTime - this.clip.getStartTime(), 0);
            seekPreview(offset);
            this.player.trimClip(this.clip.getStartTime(), this.clip.getEndTime());
            this.player.seekTo(0, offset, true);
        }
    }

    /**
     * The offset is relative to the trim start, and a clip is required. Example: a start time of
     * 2,000,000, a start value of 500,000 and an offset of 1,000,000 give a view offset of
     * 2,500,000, with progress taken at 3,000,000.
     */
    private void seekPreview(long offset) {
        this.view.setCurrentOffset((this.clip.getStartTime() + offset) - this.clip.getStartValue());
        this.view.setProgress(progressOf(offset + this.clip.getStartTime(), this.clip));
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    public void onProgressChanged(float progress, boolean changeStart) {
        if (this.clip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        // The media info's start time times 1,000,000. It is taken off currentTime before the
        // player seeks.
        long mediaDuration = (long) (this.clip.getMediaInfo().getStartTime() * 1000.0d * 1000.0d);
        // changeStart picks which handle moved: the start handle writes the start time and the
        // other handle writes the end time, each after adjustSeekTime keeps the minimum gap.
        if (changeStart) {
            this.currentTime = adjustSeekTime(true, TimeUtils.interpolate(this.clip.getStartValue(), this.clip.getEndValue(), progress));
            this.clip.setStartTime(this.currentTime);
        } else {
            this.currentTime = adjustSeekTime(false, TimeUtils.interpolate(this.clip.getStartValue(), this.clip.getEndValue(), progress));
            this.clip.setEndTime(this.currentTime);
        }
        // Re-applies the range, then resets the transition progress to 0 and the speed scale to 1
        // after the edit.
        this.clip.setTimeRange(this.clip.getStartTime(), this.clip.getEndTime());
        this.clip.setTransitionProgress(0.0f);
        this.clip.setSpeedScale(1.0f);
        updateClipUi(this.clip);
        // Example: a currentTime of 5,000,000 with a media start of 1,000,000 seeks the player to
        // 4,000,000, and the marker gets that value minus the trim start.
        long seekTime = this.currentTime - mediaDuration;
        seekPreview(seekTime - this.clip.getStartTime());
        this.player.seekTo(0, seekTime, false);
        this.view.setBusy(false);
        this.view.setPaused(false);
    }

    public boolean hasClip() {
        return this.clip != null;
    }

    // Keeps the start and end of the trim range at least 100000 apart at the clip's speed.
    private long adjustSeekTime(boolean isStart, long time) {
        // The gap scales with speed. Example: at speed 1.5 the gap is 150000, so a start handle
        // too close to an end of 1,000,000 is set to 850,000.
        long delta = (long) (this.clip.getSpeed() * 100000.0f);
        if (isStart) {
            if (SpeedUtils.calculateDuration(this.clip.getEndTime() - time, this.clip.getSpeed()) < 100000) {
                time = this.clip.getEndTime() - delta;
            }
        } else if (SpeedUtils.calculateDuration(time - this.clip.getStartTime(), this.clip.getSpeed()) < 100000) {
            time = this.clip.getStartTime() + delta;
        }
        return time;
    }

    public boolean isSeeking() {
        // True while either flag is set. Because isReady starts true, this holds from construction
        // until the player reports state 2, 3 or 4 with no pause call made.
        return this.isPaused || this.isReady;
    }

    private Uri getUriFromBundle(Bundle bundle) {
        Uri uri = null;
        if (bundle != null) {
            uri = (Uri) bundle.getParcelable(StringDecoder.decode("", ""));
        }
        // Maps a found URI through MediaPathCache to its transcoded URI. The result is null when
        // the bundle or its entry is missing.
        return uri != null ? MediaPathCache.INSTANCE.toTranscodedUri(uri) : uri;
    }

    public void resumePlay() {
        AppLog.debug(TAG, StringDecoder.decode("", ""));
        this.isPaused = true;
        this.player.pause();
        // Needs a non-null clip. After pausing, it trims the player to run from the media start
        // offset over the clip's extra duration instead of over the trim range.
        long trimStart = (long) (this.clip.getMediaInfo().getStartTime() * 1000.0d * 1000.0d);
        this.player.trimClip(trimStart, this.clip.getExtraDuration() + trimStart);
    }

    public void pausePlay() {
        this.isPaused = true;
        AppLog.debug(TAG, StringDecoder.decode("", ""));
        this.player.pause();
    }

    public void pausePlayer() {
        // Delegates straight to the player's replay().
        this.player.replay();
    }

    public void onSeekChanged(float progress) {
        if (this.clip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        // Seeks the player to currentTime's offset from the trim start, floored at 0. For example,
        // a currentTime of 2,000,000 before a start of 3,000,000 seeks to 0.
        this.currentTime = TimeUtils.interpolate(this.clip.getStartValue(), this.clip.getEndValue(), progress);
        this.player.seekTo(0, Math.max(this.currentTime - this.clip.getStartTime(), 0), false);
        this.view.setBusy(false);
        this.view.setPaused(false);
        this.view.setCurrentOffset(Math.max(this.currentTime - this.clip.getStartValue(), 0));
    }

    public void playFromStart(boolean fromStart) {
        if (this.clip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        AppLog.debug(TAG, StringDecoder.decode("", "") + fromStart);
        this.isPaused = false;
        // true plays from the trim start at offset 0; false seeks to the timeline duration, which
        // is the end of the range.
        long current = fromStart ? 0 : this.clip.getTimelineDuration();
        seekPreview(current);
        this.player.trimClip(this.clip.getStartTime(), this.clip.getEndTime());
        this.player.seekTo(0, current, true);
    }

    public void resumeFromCurrent() {
        this.isPaused = false;
        if (this.clip == null) {
            return;
        }
        // Resumes at currentTime's offset into the trim range, floored at 0. isPaused is cleared
        // even when there is no clip.
        this.player.seekTo(0, Math.max(this.currentTime - this.clip.getStartTime(), 0), true);
    }

    @Override
    public void onCreate(Intent intent, Bundle saveState, Bundle intentExtras) {
        super.onCreate(intent, saveState, intentExtras);
        // The URI is read from the second parameter, saveState. A clip that is already set is
        // kept.
        this.mediaUri = getUriFromBundle(saveState);
        AppLog.error(TAG, StringDecoder.decode("", "") + this.mediaUri);
        if (this.clip == null) {
            this.clip = this.clipCreator.getMediaClip(this.mediaUri);
        }
        // The player is built here and loading starts at once, so mediaUri must be set first.
        initPlayerHelper();
    }

    private void initPlayerHelper() {
        // All listeners and the texture view are attached before loadVideo, so callbacks from
        // loading reach them.
        this.player = new PreviewPlayer();
        this.player.setEventListener(this.playerCallback);
        this.player.attachTextureView(this.view.getTextureView());
        this.player.setStateListener(this.stateListener);
        this.player.setPositionListener(this.positionListener);
        this.player.loadVideo(this.mediaUri, this.gestureListener);
    }

    public void togglePlayback() {
        // Ignored without a clip or while the player seeks. Otherwise the player's isReady()
        // chooses pause over play.
        if (this.clip != null && !this.player.isSeeking()) {
            if (this.player.isReady()) {
                this.player.pause();
            } else {
                this.player.play();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Expects a non-null bundle. The clip is rebuilt from the JSON written by
        // onSaveInstanceState only when none exists, and a parse failure is printed and leaves the
        // clip null.
        this.currentTime = bundle.getLong(StringDecoder.decode("", ""));
        if (this.clip == null) {
            String clipInfo = bundle.getString(StringDecoder.decode("", ""));
            if (!TextUtils.isEmpty(clipInfo)) {
                try {
                    this.clip = new VideoClipItem(new Gson().fromJson(clipInfo, VideoClip2.class));
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(StringDecoder.decode("", ""), this.currentTime);
        VideoClipItem videoClipItem = this.clip;
        if (videoClipItem != null) {
            // Stores the clip's base item as Gson JSON, which onRestoreInstanceState parses back
            // as a VideoClip2.
            outState.putString(StringDecoder.decode("", ""), new Gson().toJson(videoClipItem.toBaseItem()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player after the base teardown, so onCreate must have built it.
        this.player.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.player.pause();
    }

    public boolean checkDuration() {
        VideoClipItem videoClipItem = this.clip;
        // A timeline duration under 100000 shows a toast and returns false without handing the
        // clip back. Otherwise the queue receives the clip and true is returned.
        if (videoClipItem != null && videoClipItem.getTimelineDuration() < 100000) {
            AppUtils.showAppToast(this.context);
            return false;
        }
        this.clipCreator.updateItemClip(this.clip);
        return true;
    }

    public boolean deleteClip() {
        // Pauses playback, passes the clip to the queue's fillItemClip and returns true.
        this.player.pause();
        this.clipCreator.fillItemClip(this.clip);
        return true;
    }
}

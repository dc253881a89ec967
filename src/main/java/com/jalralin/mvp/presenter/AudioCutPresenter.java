/*
 * Lets the user pick a fixed-length window of an audio clip and preview it in a VideoPlayer.
 * onCreate reads the window length and a Uri from the arguments, takes the matching clip from the
 * shared ClipQueueManager, then builds the player and loads the Uri. The load callbacks store the
 * imported clip, narrow its range to the window and size the preview. beginSeek, seekAndTrim and
 * seekTo each reshape the clip's time range or the player's trim around a start time. confirmClip
 * pushes the edited clip back to the manager, and the clip survives recreation as Gson JSON in the
 * saved state.
 */
package com.jalralin.mvp.presenter;

import strings.StringDecoder;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalralin.instashot.common.RectUtils;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;

import app.playback.PlaybackListener;
import app.playback.VideoPlayer;
import app.mvp.view.PreviewView;
import app.presenter.BasePresenter;
import app.util.AppLog;
import app.util2.AppUtils;
import clip.ClipQueueManager;

public class AudioCutPresenter extends BasePresenter<PreviewView> {
    /**
     * Used both for log calls and as the value returned by getLogTag.
     */
    private final String tag = StringDecoder.decode("", "");
    private VideoPlayer audioPlayer; //播放器
    private VideoClipItem audioClip;
    /**
     * Window length added to start times in seekTo, seekAndTrim and resetClipRange, so it shares
     * the clip's time unit.
     */
    private long duration;
    private Uri audioUri;
    /**
     * Set true by beginSeek and false by seekTo; isNotReady reports it together with readyToPlay.
     */
    private boolean userSeeking = false;
    /**
     * Starts true and is only ever cleared, by the state listener below.
     */
    private boolean readyToPlay = true;

    private final PlaybackListener controlListener = new PlaybackListener() {

        @Override
        public void onPlayingChanged(boolean playing) {

        }

        @Override
        public void onSeekingChanged(boolean seeking) {
            view.setBusy(seeking);
        }

        @Override
        public void onPausedChanged(boolean paused) {
            view.setPaused(paused);
        }
    };

    private final PlayerListeners.StateListener stateListener = new PlayerListeners.StateListener() {
        @Override
        public void onStateChanged(int state, int repeatCount, int loadingCount, int errorCount) {
            // States 2, 3 and 4 clear readyToPlay; no branch here sets it back to true.
            if (state == 3
                    || state == 2
                    || state == 4) {
                readyToPlay = false;
            }
        }
    };
    private final PlayerListeners.PositionListener progressListener = new PlayerListeners.PositionListener() {

        @Override
        public void onPositionChanged(long positionUs) {
            // While the player is seeking, the view is given 0 instead of the reported position.
            long pos = audioPlayer.isSeeking() ? 0L : positionUs;
            view.updateProgress(pos);
        }
    };

    /**
     * Supplies the clip in onCreate and receives it back in confirmClip and removeClip.
     */
    private final ClipQueueManager mediaManager = ClipQueueManager.getInstance(); //多媒体管理器

    private final ClipLoader.GestureListener editListener = new NoOpCallback() {

        @Override
        public void onError(int code) {
            view.showError(code, AudioCutPresenter.this.getErrorMessage(code));
        }

        @Override
        public void onStart() {
            super.onStart();
            view.setBusy(true);
        }

        @Override
        public void onClipReady(VideoClipItem clip) {
            // A clip already known from the manager or from saved state passes its start and end
            // to the freshly loaded clip, so an earlier selection is kept.
            if (audioClip != null) {
                clip.setTimeRange(audioClip.getStartTime(), audioClip.getEndTime());
            }
            // The view update is deferred through mainHandler instead of running inside this
            // callback.
            mainHandler.post(() -> restoreItem(clip));
        }

        private void restoreItem(VideoClipItem clip) {
            // The view gets a copy widened to the full min..max span, while the clip passed in
            // keeps the selected range.
            VideoClipItem item = clip.copyItem();
            item.setTimeRange(clip.getMinTime(), clip.getMaxTime());
            view.showClipItem(item, duration);
        }

        @Override
        public void onClipImported(VideoClipItem clip) {
            // The imported clip replaces any earlier one; resetClipRange then narrows it to the
            // window and rewinds the player.
            audioClip = clip;
            resetClipRange();
            Rect rect = getPreviewRect(AppUtils.dpToPx(context, 8.0F), clip.getAspectRatio());
            view.setPreviewEnabled(true);
            view.setPreviewSize(rect.width(), rect.height());
        }
    };

    public AudioCutPresenter(PreviewView view) {
        super(view);
    }

    /**
     * Trims only the player and leaves the clip's stored range untouched, unlike setClipRange,
     * which updates both.
     */
    private void clampPlayerRange(long start, long end) {
        start = Math.max(audioClip.getMinTime(), start);
        end = Math.min(audioClip.getMaxTime(), end);
        audioPlayer.trimClip(start, end);
    }

    /**
     * Both ends are clamped to the clip's limits, so a window reaching past getMaxTime ends up
     * shorter than duration.
     */
    private void setClipRange(long start, long end) {
        start = Math.max(audioClip.getMinTime(), start);

        end = Math.min(audioClip.getMaxTime(), end);

        audioClip.setTimeRange(start, end);
        audioPlayer.trimClip(start, end);
    }

    /**
     * Builds a square one padding narrower than the screen and fits the aspect ratio inside it;
     * for example a 1080 px screen with 24 px padding gives a 1056 square.
     */
    private Rect getPreviewRect(int padding, float aspectRatio) {
        int w = app.util3.AppUtils.getScreenWidth(context) - (padding);
        Rect frame = new Rect(0, 0, w, w);
        return RectUtils.fitRect(frame, aspectRatio);
    }

    private void resetClipRange() {
        // Example: start 2,000,000 and duration 100000 give the range 2,000,000..2,100,000, cut at
        // getMaxTime if that is lower.
        setClipRange(audioClip.getStartTime(), audioClip.getStartTime() + duration); //reset both start and end
        audioPlayer.seekTo(0, 0, true); //seek to start
    }

    /**
     * Falls back to 100000 when there are no arguments or the key is absent.
     */
    private long readDuration(Bundle args) {
        if (args != null) {
            return args.getLong(StringDecoder.decode("", ""), 100000L);
        }
        return 100000L;
    }

    /**
     * Returns null without arguments; otherwise the Uri is replaced by what MediaPathCache maps it
     * to, which VideoSavePresenter fills in after a precode.
     */
    private Uri readUri(Bundle args) {
        Uri uri = null;
        if (args != null) {
            Parcelable data = args.getParcelable(StringDecoder.decode("", ""));
            uri = (Uri) data;
        }

        if (uri != null) {
            uri = MediaPathCache.INSTANCE.toTranscodedUri(uri);
        }
        return uri;
    }

    /**
     * The listeners are attached before loadVideo, so callbacks from the load reach them.
     */
    private void initPlayer() {
        audioPlayer = new VideoPlayer();
        audioPlayer.setEventListener(controlListener);
        audioPlayer.attachTextureView(view.getTextureView());
        audioPlayer.setProgressListener(stateListener);
        audioPlayer.setCompletionListener(progressListener);
        audioPlayer.loadVideo(audioUri, editListener);
    }

    /**
     * No-op until a clip exists.
     */
    public void seekTo(long timeUs) {
        if (audioClip == null) {
            return;
        }

        AppLog.debug(tag, StringDecoder.decode("", "") + timeUs);

        userSeeking = false;
        // Example: timeUs 5,000,000 with duration 100000 and max 5,050,000 gives
        // 5,000,000..5,050,000; the player then seeks to 0, because the trimmed range starts at
        // the selection.
        setClipRange(timeUs, duration + timeUs); //update play range
        audioPlayer.seekTo(0, 0, true); //switch back to start
    }

    public void togglePlay() {
        if (audioClip == null) {
            return;
        }

        // Toggling is ignored while a seek is in progress.
        if (audioPlayer.isSeeking()) {
            return;
        }

        if (audioPlayer.isReady()) {
            audioPlayer.pause();
        } else {
            audioPlayer.play();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        audioPlayer.release();
    }

    @Override
    public String getLogTag() {
        return tag;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle state) {
        super.onCreate(intent, args, state);

        duration = readDuration(args);
        audioUri = readUri(args);
        AppLog.error(tag, StringDecoder.decode("", "") + audioUri);

        // The manager is only asked when no clip is set yet.
        if (audioClip == null) {
            audioClip = mediaManager.getMediaClipByUri(audioUri);
        }
        initPlayer();
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (audioClip == null) {
            // Reads the VideoClip2 JSON written by onSaveInstanceState; a parse failure is printed
            // and leaves audioClip null.
            String data = state.getString(StringDecoder.decode("", ""));
            if (!TextUtils.isEmpty(data)) {
                try {
                    audioClip = new VideoClipItem(new Gson().fromJson(data, VideoClip2.class));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (audioClip != null) {
            state.putString(StringDecoder.decode("", ""), new Gson()
                    .toJson(audioClip.toBaseItem()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        audioPlayer.pause();
    }

    /**
     * Pauses first, returns false when there is no clip, and otherwise hands the edited clip to
     * the manager.
     */
    public boolean confirmClip() {
        audioPlayer.pause();
        if (audioClip == null) {
            return false;
        }

        mediaManager.updateItemFromMedia(audioClip);
        return true;
    }

    /**
     * Pauses, then passes audioClip, which may be null, to fillItemClip; the result is true in
     * every case.
     */
    public boolean removeClip() {
        audioPlayer.pause();
        mediaManager.fillItemClip(audioClip);
        return true;
    }

    /**
     * Sets the clip's range to the clamped window but only seeks the player, without trimming it.
     * The player position is measured from the media offset: getSeconds 2.0 gives 2,000,000, so
     * startTime 2,500,000 seeks to 500,000, and any startTime below the offset seeks to 0.
     */
    public void seekAndTrim(long startTime) {
        if (audioClip == null) {
            return;
        }
        long minTime = (long) (audioClip.getMediaInfo().getSeconds() * 1E06);
        long start = Math.max(audioClip.getMinTime(), startTime);

        long end = Math.min(audioClip.getMaxTime(), startTime + duration);
        audioClip.setTimeRange(start, end);

        long playerStartTime = Math.max(0L, startTime - minTime);
        audioPlayer.seekTo(0, playerStartTime, false);

        view.setBusy(false);
        view.setPaused(false);
    }

    /**
     * True while a seek gesture is open or while readyToPlay is still set.
     */
    public boolean isNotReady() {
        return userSeeking || readyToPlay;
    }

    public boolean hasClip() {
        return audioClip != null;
    }

    /**
     * Needs audioClip to be set, since nothing here checks it (see hasClip).
     */
    public void beginSeek() {
        AppLog.debug(tag, StringDecoder.decode("", ""));

        userSeeking = true;
        audioPlayer.pause();

        // Trims the player to the whole span from the media offset to offset + clip duration,
        // clamped to min/max, so a seek can reach any point of the clip.
        long start = (long) (audioClip.getMediaInfo().getSeconds() * 1E06);
        long end = start + audioClip.getDuration();
        clampPlayerRange(start, end);
    }
}

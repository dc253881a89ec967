/*
 * Wraps one MediaPlayer for music playback and passes its events on to registered
 * PlaybackListeners. When the player reports prepared, listeners get the duration and a zero
 * position, and playback starts. A ProgressHandler then polls the position every 50 ms and pushes
 * it to onProgress until a pause, completion or release cancels the poll. Seeks take effect only
 * after the prepared flag is set. Reaching the end pauses the player and rewinds it to zero.
 * Errors show a single toast until a later successful play clears the flag.
 */
package app.util2;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.jalralin.instashot.InstashotApplication;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.gl.DebugLog;
import app.util3.ToastHelper;

import slideshow.videomaker.music.photoslideshow.R;

public class AudioPlayer implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener {
    /**
     * Created once in setupPlayer and reused for every track through reset; it is null after
     * release or if creation failed.
     */
    private MediaPlayer mPlayer;
    /**
     * Listeners are called in the order they were added, and duplicates are allowed, so a listener
     * added twice fires twice.
     */
    private ArrayList<PlaybackListener> mListeners;
    /**
     * Set to null by release, after which scheduleProgress and cancelProgress do nothing.
     */
    private ProgressHandler mProgressHandler;
    /**
     * True only from onPrepared until the next play or release; seekTo and updateProgress do
     * nothing while it is false.
     */
    private boolean mPrepared;
    /**
     * Keeps repeated failures from showing more than one toast; a successful start in play resets
     * it.
     */
    private boolean mErrorShown;

    public AudioPlayer() {
        setupPlayer();
        mListeners = new ArrayList<PlaybackListener>(1);
        // ProgressHandler uses the no-argument Handler constructor, so it binds to the Looper of
        // the thread that builds this player, and polling runs on that thread.
        mProgressHandler = new ProgressHandler(this);
    }

    private void setupPlayer() {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnSeekCompleteListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
            if (!mErrorShown) {
                ToastHelper.showStringRes(InstashotApplication.getAppContext(),
                    R.string.open_music_failed_hint);
                mErrorShown = true;
            }
        }
    }

    private void notifyProgress(int progress) {
        if (mListeners != null && !mListeners.isEmpty()) {
            for (PlaybackListener listener : mListeners) {
                listener.onProgress(progress);
            }
        }
    }

    private void scheduleProgress() {
        if (mProgressHandler != null) {
            // Removing the pending message before posting keeps at most one poll in the queue, so
            // repeated calls don't speed up polling.
            mProgressHandler.removeMessages(0);
            mProgressHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    private void cancelProgress() {
        if (mProgressHandler != null) {
            mProgressHandler.removeMessages(0);
        }
    }

    private void updateProgress() {
        if (!mPrepared || mPlayer == null) {
            return;
        }
        int progress = mPlayer.getCurrentPosition();
        // Negative positions are clamped to 0 so listeners never see a negative progress.
        if (progress < 0) {
            progress = 0;
        }

        // At or past the end, for example position 30000 of a 30000 ms track, the position is not
        // reported; the player is paused, which also cancels polling, and rewound to 0.
        if (progress >= getDuration()) {
            pause();
            seekTo(0);
        } else {
            notifyProgress(progress);
        }
    }

    public void addListener(PlaybackListener playbackListener) {
        if (playbackListener != null && mListeners != null) {
            mListeners.add(playbackListener);
        }
    }

    public int getDuration() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * Works synchronously: reset returns the player to idle so a new source can be set, then
     * prepare blocks the calling thread until the file is ready. Only IOException is caught, and
     * the prepared flag stays false until onPrepared runs.
     */
    public void play(String audioPath) {
        try {
            mPrepared = false;
            cancelProgress();
            mPlayer.reset();
            mPlayer.setDataSource(audioPath);
            mPlayer.prepare();
            mPlayer.start();
            mErrorShown = false;
        } catch (IOException e) {
            ToastHelper.showStringRes(InstashotApplication.getAppContext(),
                R.string.open_music_failed_hint);
            e.printStackTrace();
        }
    }

    public void pause() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            cancelProgress();
        }
    }

    /**
     * Starts playback and restarts polling without checking the current state first, unlike pause.
     */
    public void resume() {
        if (mPlayer != null) {
            mPlayer.start();
            scheduleProgress();
        }
    }

    /**
     * Polling is cancelled before the handler is dropped, so no queued poll runs afterwards. The
     * listener list is cleared and nulled only when it has entries; an empty list is kept.
     */
    public void release() {
        mPrepared = false;
        cancelProgress();
        mProgressHandler = null;
        if (mListeners != null && !mListeners.isEmpty()) {
            mListeners.clear();
            mListeners = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void removeListener(PlaybackListener playbackListener) {
        if (playbackListener != null && mListeners != null) {
            mListeners.remove(playbackListener);
        }
    }

    /**
     * Turns a 0 to 1 fraction into milliseconds; for example, 0.25 of a 200000 ms track seeks to
     * 50000.
     */
    public void seekToRatio(float ratio) {
        seekTo((int)(ratio * getDuration()));
    }

    public void seekTo(int duration) {
        DebugLog.logError("====== seek to : " + duration);
        // Seeks are dropped until onPrepared sets the flag.
        if (mPrepared && mPlayer != null) {
            mPlayer.seekTo(duration);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        DebugLog.logError("====== on Completion, isPrepared : " + mPrepared);
        // Polling stops at completion, and a prepared player is rewound to 0 so the next resume
        // starts from the beginning.
        if (mPlayer != null) {
            cancelProgress();
            if (mPrepared) {
                mPlayer.seekTo(0);
            }
        }
        if (mListeners != null && !mListeners.isEmpty()) {
            for (PlaybackListener listener : mListeners) {
                listener.onPlaybackCompleted();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DebugLog.logError("====== on error.");
        if (!mErrorShown) {
            ToastHelper.showStringRes(InstashotApplication.getAppContext(),
                R.string.open_music_failed_hint);
            mErrorShown = true;
        }
        // Returning false tells MediaPlayer the error was not handled, so it also calls
        // onCompletion.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mPlayer != null) {
            // The flag is set before listeners are told, so a seek made inside onPlaybackPrepared
            // takes effect. Position 0 is pushed before resume starts playback and polling.
            mPrepared = true;
            int duration = getDuration();
            if (mListeners != null && !mListeners.isEmpty()) {
                for (PlaybackListener listener : mListeners) {
                    listener.onPlaybackPrepared(duration);
                }
            }
            notifyProgress(0);
            resume();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mPlayer != null) {
            // After a seek, the pending poll is dropped and the new position is reported at once.
            // Polling resumes only if the player is still playing, so a seek while paused reports
            // one position and then stops.
            cancelProgress();
            updateProgress();
            if (mPlayer.isPlaying()) {
                scheduleProgress();
            }
        }
    }

    // Polls the playback position every 50 ms while the player is alive.
    private static class ProgressHandler extends Handler {
        /**
         * A weak reference keeps a queued message from holding the AudioPlayer in memory. Once the
         * player is collected or its MediaPlayer released, reposting stops.
         */
        private WeakReference<AudioPlayer> playerRef;

        ProgressHandler(AudioPlayer player) {
            playerRef = new WeakReference<AudioPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayer player = playerRef.get();
            if (player != null && player.mPlayer != null) {
                player.updateProgress();
                removeMessages(0);
                sendEmptyMessageDelayed(0, 50);
            }
        }
    }

    /**
     * Positions and durations are in milliseconds, as MediaPlayer reports them.
     */
    public interface PlaybackListener {
        void onProgress(int progress);
        void onPlaybackCompleted();
        void onPlaybackPrepared(int duration);
    }
}

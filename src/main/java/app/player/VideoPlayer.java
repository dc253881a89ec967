package app.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import java.io.IOException;

/**
 * Preview player of one audio clip for the music cut screen: it plays the clip's file through
 * MediaPlayer, seeks and reports positions in microseconds, and tells its state listener about
 * pause (2), play (3), completion (4) and errors (5).
 */
public class VideoPlayer {
    /** What load gives back when the file cannot be opened. */
    public static final int LOAD_FAILED = 10086;

    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_COMPLETED = 4;
    public static final int STATE_ERROR = 5;

    public interface StateListener {
        void onPlayerState(int state);
    }

    public interface PositionListener {
        /** The clip played to its end. */
        void onResetPosition();
    }

    private MediaPlayer mediaPlayer;
    private StateListener stateListener;
    private PositionListener positionListener;
    private boolean prepared;

    public void setCallback(StateListener listener) {
        stateListener = listener;
    }

    public void setListener(PositionListener listener) {
        positionListener = listener;
    }

    public void prepare() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mp -> {
            notifyState(STATE_COMPLETED);
            if (positionListener != null) {
                positionListener.onResetPosition();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            notifyState(STATE_ERROR);
            return true;
        });
    }

    /**
     * Opens the file and readies it at its start; playback begins on play().
     */
    public int load(String path, float speed, float volume) {
        if (mediaPlayer == null) {
            prepare();
        }
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            prepared = false;
            notifyState(STATE_ERROR);
            return LOAD_FAILED;
        }
        prepared = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && speed > 0) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            mediaPlayer.pause();
        }
        setVolume(volume);
        return 0;
    }

    public void play() {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            notifyState(STATE_PLAYING);
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            notifyState(STATE_PAUSED);
        }
    }

    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void seekTo(long timeUs) {
        if (prepared) {
            mediaPlayer.seekTo((int) (timeUs / 1000));
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() * 1000L : 0L;
    }

    /** Stops playback and frees the MediaPlayer; prepare() makes a new one. */
    public void stop() {
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void notifyState(int state) {
        if (stateListener != null) {
            stateListener.onPlayerState(state);
        }
    }
}

/*
 * Turns player state changes and seeks into listener events and status icons, with its timers on a
 * main-thread Handler. onStateChanged first pushes the state's icon to each StateListener, then
 * sets the PlaybackListener's flags for states 1 to 4. seekTo seeks at once and then schedules
 * either a forced repeat or a ready check. The ready check reports seeking only if the player is
 * playing by then.
 */
package app.playback;

import android.os.Handler;
import android.os.Looper;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

public class PlaybackController {
    private final String tag = StringDecoder.decode("", "");
    private final Handler handler;
    private final IconMapper iconMapper = new IconMapper();
    private final PlayerCallback player;
    private List<StateListener> callbacks;
    private PlaybackListener listener;
    private final SeekTask seekTask = new SeekTask();
    private final ReadyCheckTask readyCheckTask = new ReadyCheckTask();

    public PlaybackController(PlayerCallback player) {
        this.player = player;
        handler = new Handler(Looper.getMainLooper());
    }

    private void dispatchPaused(boolean pause) {
        PlaybackListener listener = this.listener;
        if (listener != null) listener.onPausedChanged(pause);
    }

    private void dispatchLoading(boolean loading) {
        PlaybackListener listener = this.listener;
        if (listener != null) listener.onLoadingChanged(loading);
    }

    private void dispatchPlaying(boolean playing) {
        PlaybackListener listener = this.listener;
        if (listener != null) listener.onPlayingChanged(playing);
    }

    private void dispatchSeeking(boolean seeking) {
        PlaybackListener listener = this.listener;
        if (listener != null) listener.onSeekingChanged(seeking);
    }

    private void dispatchStatusIcon(int state) {
        if (callbacks != null) {
            int iconRes = iconMapper.getIconRes(state);
            // Iterating from the end lets a listener remove itself during its callback without
            // disturbing the indexes still to be visited.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                callbacks.get(i).onPlayerState(iconRes);
            }
        }
    }

    private void resumePlayback() {
        AppLog.error(tag, StringDecoder.decode("", ""));
        // Both pending tasks are cancelled before a fresh ready check is posted 500 ms out, so
        // only one check is pending.
        handler.removeCallbacks(readyCheckTask);
        handler.removeCallbacks(seekTask);
        dispatchSeeking(false);
        dispatchPaused(false);
        handler.postDelayed(readyCheckTask, 500);
    }

    private void pausePlayback() {
        AppLog.error(tag, StringDecoder.decode("", ""));
        // Only the ready check is cancelled here; a pending delayed seek still runs.
        handler.removeCallbacks(readyCheckTask);
        dispatchSeeking(false);
    }

    public void addCallback(StateListener listener, int state) {
        if (callbacks == null) callbacks = new ArrayList<>();
        // A new listener that can play gets the icon for the given state at once, before any later
        // change.
        if (listener.canPlay()) listener.onPlayerState(iconMapper.getIconRes(state));
        callbacks.add(listener);
    }

    public void clearCallbacks() {
        if (callbacks != null) callbacks.clear();
    }

    public void onStateChanged(int state, long position) {
        dispatchStatusIcon(state);
        switch (state) {
            case 1:
                resumePlayback();
                break;

            case 2:
                pausePlayback();
                // States 2 and 4 differ only in the playing flag: state 2 reports it as position
                // != 0, so position 0 gives false, while state 4 always reports false.
                dispatchPaused(!player.isPlaying());
                dispatchPlaying(position != 0);
                dispatchLoading(true);
                break;

            case 3:
                pausePlayback();
                dispatchPaused(false);
                dispatchLoading(false);
                break;

            case 4:
                pausePlayback();
                dispatchPaused(!player.isPlaying());
                dispatchPlaying(false);
                dispatchLoading(true);
                break;
        }
    }

    public void removeCallback(StateListener listener) {
        if (callbacks != null) callbacks.remove(listener);
    }

    public void seekTo(int windowIndex, long positionMs, boolean forceSeek) {
        // Negative positions are ignored; 0 is a valid target.
        if (positionMs < 0) return;
        handler.removeCallbacks(readyCheckTask);
        handler.removeCallbacks(seekTask);
        dispatchSeeking(false);
        dispatchPaused(false);

        player.onSeek(windowIndex, positionMs, forceSeek);
        // An unforced seek is repeated as a forced one 500 ms later by SeekTask, whose ready check
        // follows 400 ms after that, 900 ms after the call. A forced seek goes straight to a ready
        // check at 500 ms.
        if (!forceSeek) {
            seekTask.setWindowIndex(windowIndex);
            seekTask.setPositionMs(positionMs);
            handler.postDelayed(seekTask, 500);
        } else {
            handler.postDelayed(readyCheckTask, 500);
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    private class ReadyCheckTask extends PlayerTask {
        @Override
        public void run() {
            // Ends without rescheduling when the player is not playing, so nothing is reported
            // until another seek or state change.
            if (!player.isPlaying()) return;
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            dispatchSeeking(true);
            dispatchPaused(false);
        }
    }

    private class SeekTask extends PlayerTask {
        /**
         * One instance serves all seeks: its fields hold the latest target, and seekTo cancels any
         * earlier pending run before posting.
         */
        private int windowIndex = -1;
        private long positionMs = 0;

        private void setWindowIndex(int windowIndex) {
            this.windowIndex = windowIndex;
        }

        private void setPositionMs(long positionMs) {
            this.positionMs = positionMs;
        }

        @Override
        public void run() {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "")
                    + windowIndex + StringDecoder.decode("", "") + positionMs);
            player.onSeek(windowIndex, positionMs, true);
            handler.postDelayed(readyCheckTask, 400);
        }
    }
}

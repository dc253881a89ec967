/*
 * Coordinates seek feedback for a player on the main looper. It maps player state codes to icons
 * for a list of PlayerControl listeners and forwards flags to one PlaybackStateListener. Delayed
 * handler tasks debounce seeking. seekTo seeks at once and, unless the seek was already closest,
 * schedules a closest seek at the same spot. Both paths end in SeekPendingTask, which reports the
 * seek indicator visible only if the player is still playing.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;

import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoSeeker {

    private final String tag = "VideoSeeker";

    private final PlayIconMapper progressMapper = new PlayIconMapper();

    private final Handler handler;

    private final HubCallback player;

    private PlaybackStateListener listener;
    /**
     * Each task is one reused instance, so removeCallbacks on it drops any earlier post of that
     * task before a new one is queued.
     */
    private final SeekPendingTask seekPendingTask = new SeekPendingTask();
    private final SeekClosestTask closestSeekTask = new SeekClosestTask();

    /**
     * Created on the first addListener call; while null, progress notifications are skipped.
     */
    private List<PlayerControl> seekListeners;

    public VideoSeeker(HubCallback player) {
        handler = new Handler(Looper.getMainLooper());
        this.player = player;
    }

    private void notifySeekEnabled(boolean enable) {
        if (listener != null) {
            listener.onPrepared(enable);
        }
    }

    private void notifySeekVisible(boolean visible) {
        if (listener != null) {
            listener.onPlaying(visible);
        }
    }

    private void notifyPaused(boolean isPaused) {
        if (listener != null) {
            listener.onSeeking(isPaused);
        }
    }

    private void notifyResumed(boolean isPaused) {
        if (listener != null) {
            listener.onCompleted(isPaused);
        }
    }

    private void notifyProgress(int state) {
        if (seekListeners != null) {
            state = progressMapper.iconFor(state);
            // Walking from the end means a listener that removes itself inside notifyStatus does
            // not make the loop skip another listener.
            for (int i = seekListeners.size() - 1; i >= 0; i--) {
                seekListeners.get(i).notifyStatus(state);
            }
        }
    }

    public void addListener(PlayerControl listener, int state) {
        if (seekListeners == null) {
            seekListeners = new ArrayList<>();
        }
        // Every listener is added, but only a ready one gets the current mapped state at once.
        if (listener.isReady()) {
            listener.notifyStatus(progressMapper.iconFor(state));
        }
        seekListeners.add(listener);
    }

    public void clearListeners() {
        if (seekListeners != null) {
            seekListeners.clear();
        }
    }

    public void onStateChanged(int state, long duration) {
        notifyProgress(state);
        // Codes other than 1 to 4 only update the icons.
        switch (state) {

            case 2:
                stopSeeking();
                notifyPaused(!player.isPlaying());
                // Seeking is enabled only for a non-zero duration; case 4 below always disables
                // it.
                notifySeekEnabled(duration != 0);
                notifyResumed(true);
                break;

            case 1:
                startSeeking();
                break;

            case 4:
                stopSeeking();
                notifyPaused(!player.isPlaying());
                notifySeekEnabled(false);
                notifyResumed(true);
                break;

            case 3:
                stopSeeking();
                notifyPaused(false);
                notifyResumed(false);
                break;
        }
    }

    private void startSeeking() {
        Logger.error("VideoSeeker", "startSeeking");
        handler.removeCallbacks(seekPendingTask);
        handler.removeCallbacks(closestSeekTask);
        notifySeekVisible(false);
        notifyPaused(false);
        // If no later seek or state change cancels it, SeekPendingTask runs after 500 ms.
        handler.postDelayed(seekPendingTask, 500);
    }

    private void stopSeeking() {
        Logger.error("VideoSeeker", "stopSeeking");
        handler.removeCallbacks(seekPendingTask);
        notifySeekVisible(false);
    }

    public void removeListener(PlayerControl listener) {
        if (seekListeners != null) {
            seekListeners.remove(listener);
        }
    }

    public void seekTo(int index, long position, boolean seekClosest) {
        // A negative position is ignored and leaves pending tasks untouched.
        if (position < 0) {
            return;
        }
        // Cancelling both tasks first means that with rapid calls only the latest seek's follow-up
        // survives.
        handler.removeCallbacks(seekPendingTask);
        handler.removeCallbacks(closestSeekTask);
        notifySeekVisible(false);
        notifyPaused(false);
        player.onSeek(index, position, seekClosest);
        // For example, seekTo(0, 3000, false) seeks at once, repeats as a closest seek to 3000
        // after 500 ms, and shows the indicator 400 ms later if the player is still playing.
        if (!seekClosest) {
            closestSeekTask.setIndex(index);
            closestSeekTask.setPosition(position);
            handler.postDelayed(closestSeekTask, 500);
        } else {
            handler.postDelayed(seekPendingTask, 500);
        }
    }

    public void setListener(PlaybackStateListener listener) {
        this.listener = listener;
    }

    private class SeekClosestTask extends RunnableTask {
        private int index = -1;
        private long position = 0;

        private void setIndex(int index) {
            this.index = index;
        }

        private void setPosition(long position) {
            this.position = position;
        }

        @Override
        public void run() {
            Logger.error("VideoSeeker", "execute SeekClosestTask: " + index + ", " + position);
            player.onSeek(index, position, true);
            // Re-queues the visibility check after the closest seek.
            handler.postDelayed(seekPendingTask, 400);
        }
    }

    private class SeekPendingTask extends RunnableTask {

        @Override
        public void run() {
            // If playback has stopped, the indicator stays hidden.
            if (!player.isPlaying()) {
                return;
            }
            Logger.error("VideoSeeker", "execute SeekPendingTask");
            notifySeekVisible(true);
            notifyPaused(false);
        }
    }
}

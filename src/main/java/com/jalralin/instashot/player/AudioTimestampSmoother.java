/*
 * Decides how often to query an AudioTrack for a hardware timestamp and whether the latest one can
 * be trusted. A state machine moves from no timestamp, to initializing once a timestamp newer than
 * the last reset appears, to stable once the frame position advances. A failed query while
 * initializing or stable resets it, and so does a successful query in the advancing state. Callers
 * drive it through update with their own clock, and the poll interval set with each state limits
 * how many of those calls reach the track. Before KitKat no poller exists, and the smoother stays
 * in the advancing state.
 */
package com.jalralin.instashot.player;

import android.annotation.TargetApi;
import android.media.AudioTimestamp;
import android.media.AudioTrack;

import app.util.DeviceCompat;

public final class AudioTimestampSmoother {

    private static final int STATE_NO_TIMESTAMP = 0;

    private static final int STATE_INITIALIZING = 1;

    private static final int STATE_TIMESTAMP = 2;

    private static final int STATE_TIMESTAMP_ADVANCING = 3;

    private static final int STATE_NO_TIMESTAMP_RECOVERING = 4;

    private final AudioTimestampSmoother.AudioTrackTimestamp timestampPoller;

    private int state;

    /**
     * Time of the last call that actually queried the track, in update's time units. It is
     * compared with thresholdUs to limit polling.
     */
    private long lastUpdateUs;

    /**
     * Extended frame position captured when the first usable timestamp arrived. Initializing
     * becomes stable only once the position moves past it. It is -1 after a reset.
     */
    private long lastFramePosition;

    private long thresholdUs;

    /**
     * Monotonic time in microseconds at the last reset. Timestamps older than this are ignored,
     * and 500,000 us past it without any timestamp moves the smoother to the advancing state.
     */
    private long startTimeUs;

    /**
     * Sets the poll interval for the new state: 5,000 us while waiting for or confirming a
     * timestamp, 500,000 us while suspended, and 10,000,000 us when stable or advancing. Entering
     * STATE_NO_TIMESTAMP also clears the poll time and frame position and restarts startTimeUs, so
     * the next update at a time of at least 5,000 queries the track.
     */
    private void setState(int state) {
        this.state = state;
        long thresholdUs = 10000000L;
        switch (state) {
            case STATE_NO_TIMESTAMP:
                thresholdUs = 5000L;
                lastUpdateUs = 0L;
                lastFramePosition = -1L;
                startTimeUs = System.nanoTime() / 1000L;
                break;
            case STATE_INITIALIZING:
                thresholdUs = 5000L;
                break;
            case STATE_TIMESTAMP:
            case STATE_TIMESTAMP_ADVANCING:
                break;
            case STATE_NO_TIMESTAMP_RECOVERING:
                thresholdUs = 500000L;
                break;
            default:
                throw new IllegalStateException();
        }

        this.thresholdUs = thresholdUs;
    }

    /**
     * AudioTrack timestamps need API 19, so older devices get no poller. They start in the
     * advancing state, where update always returns false.
     */
    public AudioTimestampSmoother(AudioTrack audioTrack) {
        if (DeviceCompat.isAtLeastKitKat()) {
            this.timestampPoller = new AudioTimestampSmoother.AudioTrackTimestamp(audioTrack);
            this.reset();
        } else {
            this.timestampPoller = null;
            this.setState(STATE_TIMESTAMP_ADVANCING);
        }
    }

    /**
     * Only a suspended smoother is reset; any other state keeps its progress.
     */
    public void resume() {
        if (this.state == STATE_NO_TIMESTAMP_RECOVERING) {
            this.reset();
        }
    }

    public long getFramePosition() {
        return this.timestampPoller != null ? this.timestampPoller.getExtendedFramePosition() : -1L;
    }

    public long getTimestampUs() {
        return this.timestampPoller != null ? this.timestampPoller.getTimestampUs() : -9223372036854775807L;
    }

    /**
     * True while a timestamp is being confirmed or is already stable.
     */
    public boolean isTimestampTracking() {
        return this.state == STATE_INITIALIZING || this.state == STATE_TIMESTAMP;
    }

    public boolean isStable() {
        return this.state == STATE_TIMESTAMP;
    }

    /**
     * Returns false without touching the track until thresholdUs has passed since the last poll.
     * In STATE_TIMESTAMP with a last poll at 1,000,000, a call at 5,000,000 returns false and a
     * call at 11,000,000 polls. Otherwise the result is whether the track gave a timestamp.
     */
    public boolean update(long currentTimeUs) {
        if (this.timestampPoller != null
                && currentTimeUs - this.lastUpdateUs >= this.thresholdUs) {
            this.lastUpdateUs = currentTimeUs;
            boolean updated = this.timestampPoller.updateTimestamp();

            switch (this.state) {
                case STATE_NO_TIMESTAMP:
                    if (updated) {
                        long timestampUs = this.timestampPoller.getTimestampUs();
                        // A timestamp from before the last reset is stale, so it is ignored: the
                        // call returns false and the state does not change.
                        if (timestampUs < this.startTimeUs) {
                            return false;
                        }

                        this.lastFramePosition = this.timestampPoller.getExtendedFramePosition();
                        this.setState(STATE_INITIALIZING);
                    } else if (currentTimeUs - this.startTimeUs > 500000L) {
                        this.setState(STATE_TIMESTAMP_ADVANCING);
                    }
                    break;
                case STATE_INITIALIZING:
                    if (updated) {
                        // Becomes stable only once the frame position has moved past the one seen
                        // on entry. An unchanged position keeps it waiting.
                        if (this.timestampPoller.getExtendedFramePosition() > this.lastFramePosition) {
                            this.setState(STATE_TIMESTAMP);
                        }
                    } else {
                        this.reset();
                    }
                    break;
                case STATE_TIMESTAMP:
                    if (!updated) {
                        this.reset();
                    }
                    break;
                // A timestamp arriving in the advancing state restarts tracking through reset.
                case STATE_TIMESTAMP_ADVANCING:
                    if (updated) {
                        this.reset();
                    }
                    break;
                case STATE_NO_TIMESTAMP_RECOVERING:
                    break;
                default:
                    throw new IllegalStateException();
            }

            return updated;
        } else {
            return false;
        }
    }

    /**
     * Switches to the 500,000 us poll interval. update still queries the track but never changes
     * state from here until resume resets it.
     */
    public void suspend() {
        this.setState(STATE_NO_TIMESTAMP_RECOVERING);
    }

    /**
     * Has no effect without a poller, so pre-KitKat instances stay in the advancing state.
     */
    public void reset() {
        if (this.timestampPoller != null) {
            this.setState(STATE_NO_TIMESTAMP);
        }
    }

    /**
     * Wraps AudioTrack.getTimestamp and keeps a frame position that keeps growing, even when the
     * reported position goes backwards.
     */
    @TargetApi(19)
    private static final class AudioTrackTimestamp {
        private final AudioTrack audioTrack;

        private final AudioTimestamp audioTimestamp;

        private long lastPosition;

        private long extendedFramePosition;

        private long wrapCount;

        public AudioTrackTimestamp(AudioTrack audioTrack) {
            this.audioTrack = audioTrack;
            this.audioTimestamp = new AudioTimestamp();
        }

        public long getExtendedFramePosition() {
            return this.extendedFramePosition;
        }

        /**
         * Converts the timestamp's monotonic nanoseconds to microseconds, on the same clock as
         * startTimeUs.
         */
        public long getTimestampUs() {
            return this.audioTimestamp.nanoTime / 1000L;
        }

        public boolean updateTimestamp() {
            boolean updated = this.audioTrack.getTimestamp(this.audioTimestamp);
            if (updated) {
                long position = this.audioTimestamp.framePosition;
                // The reported frame position is 32-bit; count wrap-arounds to extend it.
                if (this.lastPosition > position) {
                    ++this.wrapCount;
                }

                this.lastPosition = position;
                // Each wrap adds 2^32. After one wrap, a reported position of 100 becomes 100 +
                // 4,294,967,296 = 4,294,967,396.
                this.extendedFramePosition = position + (this.wrapCount << 32);
            }

            return updated;
        }
    }
}

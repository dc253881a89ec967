package com.jalralin.instashot.player;

import android.annotation.TargetApi;
import android.media.AudioTimestamp;
import android.media.AudioTrack;

import util.VersionUtils;

/**
 * Periodically polls {@link AudioTrack#getTimestamp(AudioTimestamp)} and tracks whether the
 * returned timestamps are available and advancing.
 */
public final class AudioTimestampTracker {

  /** Initial state. */
  private static final int STATE_INITIALIZING = 0;

  /** A timestamp has been read. */
  private static final int STATE_TIMESTAMP = 1;

  /** The timestamp frame position has advanced. */
  private static final int STATE_TIMESTAMP_ADVANCING = 2;

  /** No timestamp is available. */
  private static final int STATE_NO_TIMESTAMP = 3;

  /** Error state. */
  private static final int STATE_ERROR = 4;

  /**
   * Poll intervals are in microseconds: 5 ms while waiting, 10 s once stable or when unsupported,
   * and 0.5 s after an error.
   */
  private static final int FAST_POLL_INTERVAL = 5_000;

  private static final int SLOW_POLL_INTERVAL = 10_000_000;

  private static final int ERROR_POLL_INTERVAL = 500_000;

  private static final long TIME_UNSET = -9223372036854775807L;

  private final AudioTrackTimestamp audioTrackTimestamp;

  private int state;

  private long startTimeUs;

  private long intervalUs;

  private long lastUpdateUs;

  private long lastFramePosition;

  public AudioTimestampTracker(AudioTrack audioTrack) {
    // Below KitKat no timestamp API is used, and the tracker stays permanently in the no-timestamp
    // state.
    if (VersionUtils.hasKitKat()) {
      audioTrackTimestamp = new AudioTrackTimestamp(audioTrack);
      reset();
    } else {
      audioTrackTimestamp = null;
      setState(STATE_NO_TIMESTAMP);
    }
  }

  /** Starts over if the tracker is in the error state. */
  public void resetIfError() {
    if (state == STATE_ERROR) {
      reset();
    }
  }

  /** Returns the timestamp frame position, or -1 if timestamps are not supported. */
  public long getFramePosition() {
    return audioTrackTimestamp != null ? audioTrackTimestamp.getFramePosition() : -1;
  }

  /** Returns the system time of the timestamp in microseconds. */
  public long getTimestampTimeUs() {
    return audioTrackTimestamp != null ? audioTrackTimestamp.getTimeUs() : TIME_UNSET;
  }

  public boolean hasTimestamp() {
    return state == STATE_TIMESTAMP || state == STATE_TIMESTAMP_ADVANCING;
  }

  public boolean isTimestampAdvancing() {
    return state == STATE_TIMESTAMP_ADVANCING;
  }

  /**
   * Polls a new timestamp if the poll interval has elapsed.
   *
   * @param systemTimeUs The current system time in microseconds.
   * @return Whether a new timestamp was read.
   */
  public boolean pollTimestamp(long systemTimeUs) {
    // Throttles polling to the current state's interval. lastUpdateUs of 0 after reset makes the
    // first poll run at once.
    if (audioTrackTimestamp == null || systemTimeUs - lastUpdateUs < intervalUs) {
      return false;
    }
    lastUpdateUs = systemTimeUs;

    boolean updatedTimestamp = audioTrackTimestamp.updateTimestamp();
    switch (state) {
      case STATE_INITIALIZING:
        if (updatedTimestamp) {
          // Ignore timestamps taken before polling started.
          if (audioTrackTimestamp.getTimeUs() < startTimeUs) {
            return false;
          }
          lastFramePosition = audioTrackTimestamp.getFramePosition();
          setState(STATE_TIMESTAMP);
        } else if (systemTimeUs - startTimeUs > 500_000) {
          // No timestamp within 500 ms of starting.
          setState(STATE_NO_TIMESTAMP);
        }
        break;
      case STATE_TIMESTAMP:
        if (updatedTimestamp) {
          // Advancing is only declared once the frame position strictly grows past the first
          // reading.
          if (audioTrackTimestamp.getFramePosition() > lastFramePosition) {
            setState(STATE_TIMESTAMP_ADVANCING);
          }
        } else {
          // Losing the timestamp restarts detection from the initializing state.
          reset();
        }
        break;
      case STATE_TIMESTAMP_ADVANCING:
        if (!updatedTimestamp) {
          reset();
        }
        break;
      case STATE_NO_TIMESTAMP:
        if (updatedTimestamp) {
          // Timestamps became available; start over.
          reset();
        }
        break;
      // The error state stays put until resetIfError() or reset() is called.
      case STATE_ERROR:
        break;
      default:
        throw new IllegalStateException();
    }

    return updatedTimestamp;
  }

  public void setError() {
    setState(STATE_ERROR);
  }

  /**
   * Has no effect when unsupported, so the no-timestamp state is kept.
   */
  public void reset() {
    if (audioTrackTimestamp != null) {
      setState(STATE_INITIALIZING);
    }
  }

  private void setState(int state) {
    this.state = state;
    long intervalUs;
    switch (state) {
      case STATE_INITIALIZING:
        // Clearing lastUpdateUs makes the next pollTimestamp call read immediately.
        lastUpdateUs = 0;
        lastFramePosition = -1;
        startTimeUs = System.nanoTime() / 1000;
        intervalUs = FAST_POLL_INTERVAL;
        break;
      case STATE_TIMESTAMP:
        intervalUs = FAST_POLL_INTERVAL;
        break;
      case STATE_TIMESTAMP_ADVANCING:
        intervalUs = SLOW_POLL_INTERVAL;
        break;
      case STATE_NO_TIMESTAMP:
        intervalUs = SLOW_POLL_INTERVAL;
        break;
      case STATE_ERROR:
        intervalUs = ERROR_POLL_INTERVAL;
        break;
      default:
        throw new IllegalStateException();
    }
    this.intervalUs = intervalUs;
  }

  @TargetApi(19)
  private static final class AudioTrackTimestamp {
    private final AudioTimestamp audioTimestamp;
    private final AudioTrack audioTrack;

    private long lastRawFramePosition;
    private long wrapCount;
    private long fullFramePosition;

    public AudioTrackTimestamp(AudioTrack audioTrack) {
      this.audioTrack = audioTrack;
      audioTimestamp = new AudioTimestamp();
    }

    public long getFramePosition() {
      return fullFramePosition;
    }

    public long getTimeUs() {
      return audioTimestamp.nanoTime / 1000;
    }

    public boolean updateTimestamp() {
      boolean updated = audioTrack.getTimestamp(audioTimestamp);
      if (updated) {
        long rawFramePosition = audioTimestamp.framePosition;
        // The raw position is treated as a 32-bit counter; each backward step adds 2^32 to the
        // extended position.
        if (lastRawFramePosition > rawFramePosition) {
          // The value must have wrapped around.
          wrapCount++;
        }
        lastRawFramePosition = rawFramePosition;
        fullFramePosition = rawFramePosition + (wrapCount << 32);
      }
      return updated;
    }
  }
}

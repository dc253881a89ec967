/*
 * Holds a static helper that takes a playback-state listener and a playing flag.
 */
package app.player;

public final class PlaybackEvents {

    public static void dispatch(PlaybackStateListener listener, boolean playing) {
    }
}

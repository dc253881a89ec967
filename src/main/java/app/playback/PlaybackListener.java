/*
 * Receives playback flag changes; loading updates are optional, with an empty default.
 */
package app.playback;

public interface PlaybackListener {
    void onPlayingChanged(boolean state);

    void onSeekingChanged(boolean state);

    void onPausedChanged(boolean state);

    default void onLoadingChanged(boolean state) {

    }
}

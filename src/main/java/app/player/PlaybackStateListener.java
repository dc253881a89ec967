/*
 * Callback with four flag events: seeking, playing, prepared and completed.
 */
package app.player;

/**
 * 播放状态回调接口
 */
public interface PlaybackStateListener {
    void onSeeking(boolean seeking);

    void onPlaying(boolean playing);

    void onPrepared(boolean prepared);

    void onCompleted(boolean neverWillPlay);
}

/*
 * Lets a VideoSeeker send seeks back to its owner and ask whether playback is running.
 */
package app.player;

/**
 * seek请求与播放状态查询的回调
 */
public interface HubCallback {
    void onSeek(int renderId, long seekPos, boolean forceSeek);

    boolean isPlaying();
}

/*
 * A callback pair for reporting playing status and forwarding seek requests.
 */
package app.playback;

public interface PlayerCallback {
    boolean isPlaying();

    void onSeek(int mode, long position, boolean immediately);
}

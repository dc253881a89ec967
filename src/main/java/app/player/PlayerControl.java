/*
 * Exposes a readiness query and a sink for integer status codes.
 */
package app.player;

public interface PlayerControl {
    /**
     * 是否准备好
     */
    boolean isReady();

    /**
     * 监控播放状态
     */
    void notifyStatus(int status);
}

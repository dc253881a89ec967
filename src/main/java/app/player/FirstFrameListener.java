/*
 * Gets a call when FirstFrameDispatcher posts its first-frame notice.
 */
package app.player;

public interface FirstFrameListener {
    /**
     * 首帧渲染完成时触发
     */
    void onRenderedFirstFrame();
}

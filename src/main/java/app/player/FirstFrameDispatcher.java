/*
 * Posts one first-frame notice to the listeners on the handler's thread once a valid frame is
 * drawn. reset lets the next clip or surface notify again.
 */
package app.player;

import android.os.Handler;

import com.jalralin.instashot.player.FrameInfo;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 负责在首帧渲染完成后通知所有监听者
 */
class FirstFrameDispatcher {
    private final CopyOnWriteArraySet<FirstFrameListener> listeners;
    private final Handler handler;
    /**
     * Set by the first valid frame and cleared only by reset, so later frames post nothing until
     * reset runs.
     */
    private boolean frameQueued;

    FirstFrameDispatcher(Handler handler) {
        this.handler = handler;
        this.listeners = new CopyOnWriteArraySet<>();
    }

    private void notifyFirstFrame() {
        for (FirstFrameListener listener : listeners)
            listener.onRenderedFirstFrame();
    }

    void reset() {
        frameQueued = false;
    }

    void clearListeners() {
        if (listeners != null) listeners.clear();
    }

    void scheduleFirstFrame(FrameInfo rendered) {
        if (rendered != null && rendered.isValid() && !frameQueued) {
            frameQueued = true;
            if (handler != null)
                handler.post(() -> notifyFirstFrame());
        }
    }
}

/*
 * Turns a stream of rendered frames into one first-frame notification per reset. onFrameAvailable
 * latches on the first valid frame and posts the listener loop to the handler's thread.
 * resetFirstFrame re-arms the latch, which VideoPlayer does for a new clip or a new view.
 */
package app.playback;

import android.os.Handler;

import com.jalralin.instashot.player.FrameInfo;

import java.util.concurrent.CopyOnWriteArraySet;

class FirstFrameNotifier {
    private final CopyOnWriteArraySet<FirstFrameListener> listeners;
    /**
     * Set by the first valid frame after a reset; while it is set, later frames post nothing.
     */
    private boolean firstFramePending;
    private final Handler handler;

    FirstFrameNotifier(Handler handler) {
        this.handler = handler;
        this.listeners = new CopyOnWriteArraySet<>();
    }

    private void notifyFirstFrame() {
        for (FirstFrameListener listener : listeners) {
            listener.onRenderedFirstFrame();
        }
    }

    void resetFirstFrame() {
        firstFramePending = false;
    }

    void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    void onFrameAvailable(FrameInfo frameInfo) {
        if (frameInfo != null && frameInfo.isValid()) {
            if (!firstFramePending) {
                firstFramePending = true;
                // With a null handler the latch is still set, so that frame produces no
                // notification at all.
                if (handler != null) {
                    handler.post(() -> notifyFirstFrame());
                }
            }
        }
    }
}

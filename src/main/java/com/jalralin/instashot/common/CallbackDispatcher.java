/*
 * Keeps one listener list for frame changes and one for state changes, and forwards each
 * notification synchronously, on the calling thread, to every non-null listener in the matching
 * list.
 */
package com.jalralin.instashot.common;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// Notifies listeners
class CallbackDispatcher {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<MediaListenerManager.Listener> frameListeners = new ArrayList<>();
    private List<MediaListenerManager.StateListener> stateListeners = new ArrayList<>();

    /**
     * Null is ignored; a listener added twice is stored twice and so hears each event twice.
     */
    void addFrameListener(MediaListenerManager.Listener l) {
        if (l != null)
            frameListeners.add(l);
    }

    void addStateListener(MediaListenerManager.StateListener l) {
        if (l != null)
            stateListeners.add(l);
    }

    void clearListeners() {
        frameListeners.clear();
        stateListeners.clear();
    }


    void notifyFrame(MediaListenerManager source, int what, int updateFlag) {
        // Walks from the end, so the newest listener hears first, and a listener that removes
        // itself during the call does not make the loop skip the next one.
        for (int i = frameListeners.size() - 1; i >= 0; i--) {
            MediaListenerManager.Listener l = frameListeners.get(i);
            if (l != null)
                l.onMediaChanged(source, what, updateFlag);
        }
    }

    void notifyState(MediaListenerManager source, int oldState, int newState) {
        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            MediaListenerManager.StateListener l = stateListeners.get(i);
            if (l != null)
                l.onState(source, oldState, newState);
        }
    }

    void removeFrameListener(MediaListenerManager.Listener l) {
        // List.remove drops only the first match, so a listener added twice needs two removals.
        if (l != null)
            frameListeners.remove(l);
    }

    void removeStateListener(MediaListenerManager.StateListener l) {
        if (l != null)
            stateListeners.remove(l);
    }
}

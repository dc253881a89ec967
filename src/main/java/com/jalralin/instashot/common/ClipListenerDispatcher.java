/*
 * Keeps a list of clip listeners and fans each clip event out to them, with one notify method per
 * callback. It holds no clip state of its own, so callers pass the index and clip. Every loop
 * walks the list from the end, so the most recently added listener hears each event first.
 */
package com.jalralin.instashot.common;

import java.util.ArrayList;
import java.util.List;

class ClipListenerDispatcher {
    private final List<PipClipListener> listeners = new ArrayList<>();

    /**
     * Null is ignored, but duplicates are not checked, so a listener added twice is notified twice
     * per event.
     */
    void addListener(PipClipListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    void clearListeners() {
        listeners.clear();
    }

    void notifyClipsChanged(List<EditableClip> receiver) {
        // Iterating backwards by index lets a listener remove itself during its callback without
        // skipping the ones not yet called, since the removal only shifts entries already visited.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PipClipListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemsReplaced(receiver);
            }
        }
    }

    void notifyClipChanged(int index, EditableClip item, boolean shared) {
        // Change events reach listeners only when shared is true.
        if (!shared) {
            return;
        }
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PipClipListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemChanged(index, item);
            }
        }
    }

    void notifyReset() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PipClipListener listener = listeners.get(i);
            if (listener != null) {
                listener.onReset();
            }
        }
    }

    void notifyClipInserted(int index, EditableClip item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PipClipListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemInserted(index, item);
            }
        }
    }

    void notifyClipMoved(EditableClip clip, int fromPos, int toPos) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PipClipListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemMoved(clip, fromPos, toPos);
            }
        }
    }

    void notifyClipRemoved(int position, EditableClip item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PipClipListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemRemoved(position, item);
            }
        }
    }

    public void notifyClipSelected(int index, EditableClip item) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            PipClipListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemSelected(index, item);
            }
        }
    }

    /**
     * List.remove drops only the first matching entry, so a listener added twice stays registered
     * once.
     */
    void removeListener(PipClipListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }
}

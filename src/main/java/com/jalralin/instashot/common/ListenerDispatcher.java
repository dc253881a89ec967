/*
 * Keeps a list of ClipListener objects and forwards clip events to them, walking from the last one
 * added back to the first. Null listeners are never added, and a null remove is ignored. A
 * listener added twice is called twice, and removeListener drops one copy per call.
 */
package com.jalralin.instashot.common;

import java.util.ArrayList;
import java.util.List;

class ListenerDispatcher {
    private final List<ClipListener> listeners = new ArrayList<>();

    void addListener(ClipListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    void clearListeners() {
        listeners.clear();
    }

    void notifyItemsChanged(List<VideoClipItem> clips) {
        // Walking backwards means a listener that removes itself inside its callback does not
        // cause the next listener to be skipped.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ClipListener l = listeners.get(i);

            if (l != null) {
                l.onItemsReplaced(clips);
            }
        }
    }

    void notifyItemInserted(int index, VideoClipItem clip, boolean insertSilence) {
        if (insertSilence) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ClipListener l = listeners.get(i);

                if (l != null) {
                    l.onItemUpdated(index, clip);
                }
            }
        }
    }

    void notifyCleared() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ClipListener l = listeners.get(i);

            if (l != null) {
                l.onReset();
            }
        }
    }

    void notifyItemAdded(int index, VideoClipItem clip) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ClipListener l = listeners.get(i);

            if (l != null) {
                l.onItemAdded(index, clip);
            }
        }
    }

    void notifyItemMoved(VideoClipItem movedClip, int movedFrom, int movedTo) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ClipListener l = listeners.get(i);

            if (l != null) {
                l.onItemMoved(movedClip, movedFrom, movedTo);
            }
        }
    }

    void notifyItemRemoved(int selectedIndex, VideoClipItem selectedItem) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ClipListener l = listeners.get(i);

            if (l != null) {
                l.onItemReplaced(selectedIndex, selectedItem);
            }
        }
    }

    public void notifyItemUpdated(int index, VideoClipItem updatedClip) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ClipListener l = listeners.get(i);

            if (l != null) {
                l.onItemRemoved(index, updatedClip);
            }
        }
    }

    void removeListener(ClipListener l) {
        if (l != null) {
            // List.remove matches with equals and removes only the first match.
            listeners.remove(l);
        }
    }
}

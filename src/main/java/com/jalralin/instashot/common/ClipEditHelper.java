package com.jalralin.instashot.common;

import android.content.Context;

public class ClipEditHelper {
    /**
     * Clears the history while the session lock is held, then releases the lock.
     */
    public static void clearClips(Context context) {
        EditLock.Session.acquire();
        MediaClipManager.getInstance(context).getHistory().clear();
        EditLock.Session.release();
    }

    public static void addClip(Context context, EditableClip clip) {
        // The lock is acquired here and is not released in this method.
        EditLock.Session.acquire();
        MediaClipManager.getInstance(context).getHistory().add(clip);
    }
}

package com.jalralin.instashot.common;

import android.content.Context;

public class ClipEditHelper {
    /**
     * Takes the clip bounds while the lock is held, then releases the lock.
     */
    public static void clearClips(Context context) {
        TrackAdapter.Guard.begin();
        MediaClipManager.getInstance(context).getHistory().begin();
        TrackAdapter.Guard.end();
    }

    public static void addClip(Context context, EditableClip clip) {
        // The lock is acquired here and is not released in this method.
        TrackAdapter.Guard.begin();
        MediaClipManager.getInstance(context).getHistory().commitUpdate(clip);
    }
}

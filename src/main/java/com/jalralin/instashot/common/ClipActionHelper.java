/*
 * Wraps MediaClipManager history calls in TrackAdapter.Guard.begin; clearEdits ends the guard
 * again, while insertClipAt refreshes the clip at index, commits it, and leaves the guard begun.
 */
package com.jalralin.instashot.common;

import android.content.Context;

public class ClipActionHelper {
    public static void clearEdits(Context context) {
        TrackAdapter.Guard.begin();
        MediaClipManager.getInstance(context).getHistory().begin();
        TrackAdapter.Guard.end();
    }

    public static void insertClipAt(Context context, int index, EditableClip clip) {
        TrackAdapter.Guard.begin();
        MediaClipManager.getInstance(context).refreshClipAt(index);
        MediaClipManager.getInstance(context).getHistory().commitUpdate(clip);
    }
}

package com.jalralin.instashot.common;

import android.content.Context;

public class ClipActionHelper {
    public static void clearEdits(Context context) {
        EditLock.Session.acquire();
        MediaClipManager.getInstance(context).getHistory().clear();
        EditLock.Session.release();
    }

    /**
     * Refreshes the clip at the index before inserting into the history. The lock is not released
     * in this method.
     */
    public static void insertClipAt(Context context, int index, EditableClip clip) {
        EditLock.Session.acquire();
        MediaClipManager.getInstance(context).refreshClipAt(index);
        MediaClipManager.getInstance(context).getHistory().insert(clip);
    }
}

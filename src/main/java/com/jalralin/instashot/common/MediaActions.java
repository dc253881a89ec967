/*
 * Static helpers that open the TrackAdapter guard before calling TimelineManager's history;
 * clearAll closes the guard afterwards.
 */
package com.jalralin.instashot.common;

import android.content.Context;

public class MediaActions {
    public static void addClip(Context context, VideoClipItem clip) {
        TrackAdapter.Guard.begin();
        TimelineManager.getInstance(context).getHistory().recordUpdate(clip);
    }

    public static void clearAll(Context context) {
        TrackAdapter.Guard.begin();
        TimelineManager.getInstance(context).getHistory().begin();
        TrackAdapter.Guard.end();
    }
}

/*
 * Static shortcuts that wrap timeline history work in TrackAdapter.Guard: refresh recalculates one
 * clip and records it as an update, and reset opens a history step between a begin and an end.
 */
package com.jalralin.instashot.common;

import android.content.Context;

public class TrackHelper {


    public static void refresh(Context context, int index, VideoClipItem current) {
        TrackAdapter.Guard.begin();
        TimelineManager.getInstance(context).refreshClip(index);
        TimelineManager.getInstance(context).getHistory().recordUpdate(current);
    }

    public static void reset(Context context) {
        TrackAdapter.Guard.begin();
        TimelineManager.getInstance(context).getHistory().begin();
        TrackAdapter.Guard.end();
    }


}

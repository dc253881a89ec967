package com.jalralin.instashot.common;

import android.content.Context;

public class TrackHelper {


    public static void refresh(Context context, int index, VideoClipItem current) {
        TrackAdapter.Batch.begin();
        TimelineManager.getInstance(context).refreshClip(index);
        TimelineManager.getInstance(context).getHistory().recordSelect(current);
    }

    public static void reset(Context context) {
        TrackAdapter.Batch.begin();
        TimelineManager.getInstance(context).getHistory().begin();
        TrackAdapter.Batch.end();
    }


}

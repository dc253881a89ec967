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

    /**
     * One drag of a clip edge as one edit for TrackAdapter.Batch: prepare marks the first trim,
     * the live trims in between neither take the bounds again nor move the items, and the final
     * trim moves them.
     */
    public static class TrimSession {
        public static void prepare() {
            TrackAdapter.Batch.setFirst(true);
        }

        public static void begin(boolean isFinal) {
            TrackAdapter.Batch.setLast(isFinal);
        }

        public static void end(boolean isFinal) {
            if (isFinal) {
                TrackAdapter.Batch.reset();
            } else {
                TrackAdapter.Batch.setFirst(false);
            }
        }
    }
}

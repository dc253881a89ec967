/*
 * Connects the track base class to the ClipManager3 singleton: the track reads clips sorted by
 * timeline start, removes them through ClipManager3.remove, and uses one frame interval as the
 * shortest clip duration.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.track.TrackSizes;
import strings.StringDecoder;

import java.util.List;

class ClipTrackAdapter extends TrackAdapter {
    private final String tagName = StringDecoder.decode("", "");
    private final ClipManager3 clipManager;

    ClipTrackAdapter(Context context, TimelineManager timelineManager, ClipBoundaryPolicy policy) {
        super(context, timelineManager, policy);
        clipManager = ClipManager3.getInstance(context);
    }

    @Override
    long minDuration() {
        return TrackSizes.getFrameIntervalMicros();
    }

    /**
     * Returns a new sorted copy on each call, so the track cannot change the manager's list
     * through it.
     */
    @Override
    List<? extends com.jalralin.graphics.entity.ClipItem> getDataSource() {
        return clipManager.getSortedItems();
    }

    @Override
    void removeDataSource(com.jalralin.graphics.entity.ClipItem src) {
        clipManager.remove((ClipItem) src);
    }

    /**
     * Removes the clips one by one; each removal also reaches the manager's TrackManager.
     */
    @Override
    void removeDataSource(List<? extends com.jalralin.graphics.entity.ClipItem> src) {
        for (com.jalralin.graphics.entity.ClipItem clip : src) {
            clipManager.remove((ClipItem) clip);
        }
    }

    @Override
    String tag() {
        return tagName;
    }
}

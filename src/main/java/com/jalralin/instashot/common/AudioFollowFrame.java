/*
 * Adapts the clips of ClipManager to TrackAdapter so that History can move them after an edit of
 * the main clips. It supplies the sorted clip list as the items to follow, uses one frame interval
 * as the least room an item keeps inside its clip, and removes dropped items from ClipManager one
 * at a time.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.track.TrackSizes;
import strings.StringDecoder;

import java.util.List;

/**
 * Keeps the audio clips of ClipManager following the main clips (the audio track's adapter).
 */
class AudioFollowFrame extends TrackAdapter {
    private final String tagName = StringDecoder.decode("", "");
    private final ClipManager clipManager;

    AudioFollowFrame(Context context, TimelineManager timelineManager, ClipBoundaryPolicy policy) {
        super(context, timelineManager, policy);
        clipManager = ClipManager.getInstance(context);
    }

    @Override
    long minDuration() {
        // follow clamps a moved item's start to no later than its clip's end minus this one frame
        // interval.
        return TrackSizes.getFrameIntervalMicros();
    }

    @Override
    List<? extends com.jalralin.graphics.entity.ClipItem> getDataSource() {
        return clipManager.getSortedClips();
    }

    @Override
    void removeDataSource(com.jalralin.graphics.entity.ClipItem src) {
        // Each item passed here must be a CopiedClip, because it is cast before it is removed.
        clipManager.removeCopiedClip((CopiedClip) src);
    }

    @Override
    void removeDataSource(List<? extends com.jalralin.graphics.entity.ClipItem> src) {
        // Removes the items one at a time, in the order of the list follow gathered, which is
        // sorted clip order.
        for (com.jalralin.graphics.entity.ClipItem clip : src) {
            clipManager.removeCopiedClip((CopiedClip) clip);
        }
    }

    @Override
    String tag() {
        return tagName;
    }
}

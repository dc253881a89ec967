/*
 * Answers duration and insert queries for a timeline source by reading the per-context
 * TimelineManager on every call, so results always reflect the manager's current clips; subclasses
 * supply the rest of the source contract.
 */
package com.jalralin.track;

import android.content.Context;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.common.TimelineManager;

import graphics.timeline.TimelineLayoutUtils;

public abstract class MediaClipTimeProvider implements com.jalralin.graphicproc.utils.TimelineSource {

    private final TimelineManager mClipManager;

    protected MediaClipTimeProvider(Context context) {
        mClipManager = TimelineManager.getInstance(context);
    }

    @Override
    public long getTotalDuration() {
        return mClipManager.getTotalDuration();
    }

    @Override
    public long getTrackDuration(int trackIndex) {
        // A track's duration is reported as the manager's start offset for that track index, not
        // from a separate duration query.
        return mClipManager.getStartOffset(trackIndex);
    }

    @Override
    public boolean canInsert(TimelineItem item) {
        // Insertion is allowed exactly when the layout utility reports the item lying after the
        // manager's current total duration.
        return TimelineLayoutUtils.isItemAfterTime(item, mClipManager.getTotalDuration());
    }
}

/*
 * Answers ClipDataSource timing queries from the shared MediaClipManager instance; the class is
 * abstract so that subclasses complete it.
 */
package com.jalralin.track;

import android.content.Context;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.utils.ClipDataSource;
import com.jalralin.instashot.common.MediaClipManager;

import timeline.ItemWidthUtils;

public abstract class TrackDataSourceAdapter implements ClipDataSource {
    private final MediaClipManager clipManager;

    protected TrackDataSourceAdapter(Context context) {
        clipManager = MediaClipManager.getInstance(context);
    }

    @Override
    public long getStartTime(int pos) {
        // Reports the trimmed start time for position pos.
        return clipManager.getTrimmedStartTime(pos);
    }

    @Override
    public long getMaxDuration() {
        return clipManager.getTotalDuration();
    }

    @Override
    public boolean disallowsInsert(TimelineItem item) {
        // Refuses insertion when ItemWidthUtils finds the item outside the total duration of all
        // clips.
        return ItemWidthUtils.isOutsideDuration(item, clipManager.getTotalDuration());
    }
}

/*
 * Adapts the effect clips of EffectClipManager to the BaseFollowFrame hooks. The data source is
 * the manager's sorted clip list, the minimum duration is one track frame, and removals are
 * forwarded to the manager one clip at a time.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.videoengine.EffectClip;
import com.jalralin.track.TrackDimens;

import java.util.List;

class EffectFollowFrame extends BaseFollowFrame {
    private final String followFrameTag = "EffectFollowFrame";
    private final EffectClipManager effectManager;

    EffectFollowFrame(Context context, MediaClipManager mediaClipManager, ClipBoundaryPolicy conversionTimeProvider) {
        super(context, mediaClipManager, conversionTimeProvider);
        effectManager = EffectClipManager.getInstance(context);
    }

    @Override
    List<? extends TimelineItem> getDataSource() {
        return effectManager.getClipsSorted();
    }

    @Override
    String tag() {
        return followFrameTag;
    }

    @Override
    long minDuration() {
        return TrackDimens.getFrameDurationUs();
    }

    @Override
    void removeDataSource(TimelineItem out) {
        // The cast assumes every item from this data source is an EffectClip.
        effectManager.removeClip((EffectClip) out);
    }

    /**
     * Each item is cast to EffectClip, so a list holding any other TimelineItem type throws
     * ClassCastException partway through, after the earlier items were already removed.
     */
    @Override
    void removeDataSource(List<? extends TimelineItem> removeList) {
        for (TimelineItem item : removeList) {
            effectManager.removeClip((EffectClip) item);
        }
    }

}

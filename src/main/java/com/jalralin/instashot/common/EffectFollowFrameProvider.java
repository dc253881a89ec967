/*
 * Connects the effect clip singleton to FollowFrameProvider: clips are supplied in start-time
 * order, and deletions are forwarded to EffectClipManager.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.graphics.entity.BaseItem;
import com.jalralin.track.TrackConfig;

import java.util.List;

class EffectFollowFrameProvider extends FollowFrameProvider {
    private final EffectClipManager clipManager;

    private final String tagName = "EffectFollowFrame";

    EffectFollowFrameProvider(Context context, EditorManager mediaManager, PreferenceUtils preferenceUtils) {
        super(context, mediaManager, preferenceUtils);
        clipManager = EffectClipManager.getInstance(context);
    }

    @Override
    List<? extends BaseItem> getDataSource() {
        // Returns a new sorted snapshot on each call, so later removals do not alter a list
        // already handed out.
        return clipManager.getClipsSorted();
    }

    @Override
    void removeDataSource(BaseItem info) {
        // Items must be EffectClip; any other BaseItem subtype throws ClassCastException.
        clipManager.removeClip((EffectClip) info);
    }

    @Override
    void removeDataSource(List<? extends BaseItem> list) {
        // Removes one by one, each with the default select=true.
        for (BaseItem m : list) {
            clipManager.removeClip((EffectClip) m);
        }
    }

    @Override
    String tag() {
        return tagName;
    }

    @Override
    long minDuration() {
        return TrackConfig.minItemDuration();
    }
}

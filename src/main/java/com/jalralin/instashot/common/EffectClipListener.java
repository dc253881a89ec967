/*
 * Turns effect-track callbacks into HistoryManager undo steps: changes and moves record
 * EFFECT_EDIT and removals record EFFECT_DELETE. Refresh and selection callbacks record nothing.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.editor.playback.HistoryManager;
import app.graphics.gl.GraphicItemListener;
import app.history.ResourceIds;

import com.jalralin.graphics.entity.TimelineItem;

/**
 * Hears the effect track of the editor and records an undo step for each removal and change.
 */
public class EffectClipListener implements GraphicItemListener {
    private final HistoryManager history;

    public EffectClipListener(Context context) {
        history = HistoryManager.getInstance(context);
    }

    private void record(int actionType) {
        // Callbacks that arrive while HistoryManager is not recording are dropped, not queued for
        // later.
        if (history.isRecording()) {
            history.recordAction(actionType);
        }
    }

    @Override
    public void onItemChanged(TimelineItem timelineItem) {
        record(ResourceIds.EFFECT_EDIT);
    }

    @Override
    public void onItemMoved(TimelineItem timelineItem, int n, int n2, int n3, int n4) {
        // A move is recorded as the same edit step as a change, whatever the positions passed.
        record(ResourceIds.EFFECT_EDIT);
    }

    @Override
    public void onItemRefreshed(TimelineItem timelineItem) {
    }

    @Override
    public void onItemRemoved(TimelineItem timelineItem) {
        record(ResourceIds.EFFECT_DELETE);
    }

    @Override
    public void onItemSelected(TimelineItem timelineItem) {
    }

    @Override
    public void onRefresh() {
    }
}

/*
 * Records a HistoryManager undo step for each pip-track callback it overrides: PIP on add,
 * PIP_DELETE on removal, and PIP_EDIT on change or resize. It records only while history is
 * recording, and other callbacks keep NoopListener's behaviour.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.editor.playback.HistoryManager;
import app.history.ResourceIds;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.utils.NoopListener;

/**
 * Hears the picture-in-picture track of the editor and records an undo step for each add, removal and change.
 */
public class PipClipHistoryListener extends NoopListener {
    private final HistoryManager history;

    public PipClipHistoryListener(Context context) {
        history = HistoryManager.getInstance(context);
    }

    private void record(int actionType) {
        // Outside recording, callbacks leave no step behind.
        if (history.isRecording()) {
            history.recordAction(actionType);
        }
    }

    @Override
    public void onItemAdded(TimelineItem item) {
        record(ResourceIds.PIP);
    }

    @Override
    public void onItemRemoved(TimelineItem item) {
        record(ResourceIds.PIP_DELETE);
    }

    @Override
    public void onItemChanged(TimelineItem item) {
        record(ResourceIds.PIP_EDIT);
    }

    /**
     * A resize records the same edit step as a change, whatever the sizes passed.
     */
    @Override
    public void onItemSizeChanged(TimelineItem item, int oldWidth, int width, int oldHeight, int height) {
        record(ResourceIds.PIP_EDIT);
    }
}

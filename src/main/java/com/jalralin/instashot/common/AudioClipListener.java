/*
 * Turns audio timeline events into undo history: adds, removals, changes and resizes each record
 * an action type with the shared HistoryManager. Other listener events keep NoopListener's
 * behaviour.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.editor.playback.HistoryManager;
import app.history.ResourceIds;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.utils.NoopListener;

/**
 * Hears the audio track of the editor and records an undo step for each add, removal and change.
 */
public class AudioClipListener extends NoopListener {
    private final HistoryManager history;

    public AudioClipListener(Context context) {
        history = HistoryManager.getInstance(context);
    }

    /**
     * Events that arrive while the history is not recording leave no undo step.
     */
    private void record(int actionType) {
        if (history.isRecording()) {
            history.recordAction(actionType);
        }
    }

    @Override
    public void onItemAdded(TimelineItem item) {
        record(ResourceIds.ADD_AUDIO);
    }

    @Override
    public void onItemRemoved(TimelineItem item) {
        record(ResourceIds.AUDIO_DELETE);
    }

    @Override
    public void onItemChanged(TimelineItem item) {
        record(ResourceIds.AUDIO_EDIT);
    }

    /**
     * A resize is recorded as an audio edit, the same action type as onItemChanged.
     */
    @Override
    public void onItemSizeChanged(TimelineItem item, int oldWidth, int width, int oldHeight, int height) {
        record(ResourceIds.AUDIO_EDIT);
    }
}

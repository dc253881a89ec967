/*
 * Gives each overridden ClipChangeListener callback an empty body, so it can stand in where a
 * listener is required or be subclassed to override only the events of interest.
 */
package com.jalralin.graphicproc.utils;

import app.clip.ClipChangeListener;

import com.jalralin.graphics.entity.TimelineItem;

/**
 * 空实现
 *
 */
public class NoopListener implements ClipChangeListener {
    @Override
    public void onCleared() {

    }

    @Override
    public void onItemAdded(TimelineItem clipItem) {

    }

    @Override
    public void onItemRemoved(TimelineItem clipItem) {

    }

    @Override
    public void onItemChanged(TimelineItem clipItem){

    }

    @Override
    public void onItemSelected(TimelineItem clipItem) {

    }

    /**
     * Arguments arrive interleaved: old width, new width, old height, new height.
     */
    @Override
    public void onItemSizeChanged(TimelineItem clipItem, int oldWidth, int width, int oldHeight, int height) {

    }
}

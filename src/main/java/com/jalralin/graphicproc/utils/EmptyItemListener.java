/*
 * A GraphicItemListener whose six callbacks all do nothing, so it can be passed wherever a
 * listener is required when selection, refresh, removal, move and change events need no reaction.
 */
package com.jalralin.graphicproc.utils;

import com.jalralin.graphics.entity.TimelineItem;

import app.graphics.gl.GraphicItemListener;

public class EmptyItemListener implements GraphicItemListener {
    @Override
    public void onItemSelected(TimelineItem item) {

    }

    @Override
    public void onItemRefreshed(TimelineItem item) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onItemRemoved(TimelineItem item) {

    }

    @Override
    public void onItemMoved(TimelineItem item, int first, int second, int third, int fourth) {

    }

    @Override
    public void onItemChanged(TimelineItem item) {

    }
}

/*
 * Implements every ItemActionListener callback with an empty body, so a listener can extend it and
 * override only the callbacks it needs. Each callback is fired by one ItemListenerDispatcher
 * method.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.view.View;

public class NoOpItemListener implements ItemActionListener {

    /**
     * Fired by dispatchEnter.
     */
    @Override
    public void onItemClick(View v, GraphicItem item) {
    }

    @Override
    public void onItemTouchMove(View v, GraphicItem item, PointF pt) {
    }

    /**
     * Fired by dispatchDeselect.
     */
    @Override
    public void onItemTouchDown(View v, GraphicItem item) {

    }

    @Override
    public void onItemCopy(View v, GraphicItem item) {
    }

    @Override
    public void onItemSwap(View v, GraphicItem item1, GraphicItem item2) {

    }

    @Override
    public void onItemFlip(View v, GraphicItem item) {

    }

    /**
     * Fired by dispatchUnlock.
     */
    @Override
    public void onItemRotate(View v, GraphicItem item) {
    }

    /**
     * Fired by dispatchDoubleTap.
     */
    @Override
    public void onItemScale(View v, GraphicItem item) {

    }

    @Override
    public void onItemLock(View v, GraphicItem item) {
    }

    @Override
    public void onItemEdit(View v, GraphicItem item) {
    }

    @Override
    public void onClearSelection() {

    }

    /**
     * Fired by dispatchLongPress.
     */
    @Override
    public void onItemMove(View v, GraphicItem item) {

    }

    /**
     * Fired by dispatchRemove, which passes no view.
     */
    @Override
    public void onItemSelected(GraphicItem item) {

    }

    @Override
    public void onItemReplaced(GraphicItem item1, GraphicItem item2) {

    }

    @Override
    public void onItemUnlock(View v, GraphicItem item) {

    }

    @Override
    public void onItemMerged(View v, GraphicItem item1, GraphicItem item2) {

    }

    /**
     * Fired by dispatchTouchDown.
     */
    @Override
    public void onItemHide(View v, GraphicItem item) {

    }

    @Override
    public void onItemDrop(View v, GraphicItem item1, GraphicItem item2) {

    }

    @Override
    public void onItemDoubleClick(View v, GraphicItem item) {

    }

    /**
     * Fired by dispatchRotate.
     */
    @Override
    public void onItemRelease(View v, GraphicItem item) {

    }
}

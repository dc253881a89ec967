/*
 * Receives gesture and edit events on graphic items. Most methods get the View involved plus the
 * affected item, and drop, swap, merge and replace pass both items.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.view.View;

public interface ItemActionListener {
    void onItemClick(View view, GraphicItem graphicsItem);

    void onItemDoubleClick(View view, GraphicItem graphicsItem);

    void onItemEdit(View view, GraphicItem graphicsItem);

    /**
     * Passes no View, only the old and new items.
     */
    void onItemReplaced(GraphicItem graphicsItem, GraphicItem newItem);

    void onItemTouchDown(View view, GraphicItem graphicsItem);

    void onItemRelease(View view, GraphicItem graphicsItem);

    void onItemScale(View view, GraphicItem graphicsItem);

    void onItemRotate(View view, GraphicItem graphicsItem);

    void onItemFlip(View view, GraphicItem graphicsItem);

    void onItemMove(View view, GraphicItem graphicsItem);

    void onItemDrop(View view, GraphicItem oldItem, GraphicItem item);

    void onItemHide(View view, GraphicItem graphicsItem);

    void onItemCopy(View view, GraphicItem graphicsItem);

    void onItemLock(View view, GraphicItem graphicsItem);

    void onItemUnlock(View item, GraphicItem graphicsItem);

    /**
     * The third argument carries a PointF position.
     */
    void onItemTouchMove(View view, GraphicItem graphicsItem, PointF motionEvent);

    /**
     * Carries no item, only the fact that selection was cleared.
     */
    void onClearSelection();

    void onItemSelected(GraphicItem graphicsItem);

    void onItemSwap(View swapItem, GraphicItem gitem, GraphicItem nitem);

    void onItemMerged(View swapItem, GraphicItem gitem, GraphicItem nitem);
}

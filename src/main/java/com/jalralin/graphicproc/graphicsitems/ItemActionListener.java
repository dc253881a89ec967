package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.view.View;

public interface ItemActionListener {
    void onItemClick(View view, GalreRa2 graphicsItem);

    void onItemDoubleClick(View view, GalreRa2 galreRa2);

    void onItemEdit(View view, GalreRa2 galreRa2);

    void onItemReplaced(GalreRa2 graphicsItem, GalreRa2 newItem);

    void onItemTouchDown(View view, GalreRa2 graphicsItem);

    void onItemRelease(View view, GalreRa2 graphicsItem);

    void onItemScale(View view, GalreRa2 graphicsItem);

    void onItemRotate(View view, GalreRa2 graphicsItem);

    void onItemFlip(View view, GalreRa2 graphicsItem);

    void onItemMove(View view, GalreRa2 graphicsItem);

    void onItemDrop(View view, GalreRa2 oldItem, GalreRa2 item);

    void onItemHide(View view, GalreRa2 graphicsItem);

    void onItemCopy(View view, GalreRa2 graphicsItem);

    void onItemLock(View view, GalreRa2 graphicsItem);

    void onItemUnlock(View item, GalreRa2 graphicsItem);

    void onItemTouchMove(View view, GalreRa2 graphicsItem, PointF motionEvent);

    void onClearSelection();

    void onItemSelected(GalreRa2 graphicsItem);

    void onItemSwap(View swapItem, GalreRa2 gitem, GalreRa2 nitem);

    void onItemMerged(View swapItem, GalreRa2 gitem, GalreRa2 nitem);
}

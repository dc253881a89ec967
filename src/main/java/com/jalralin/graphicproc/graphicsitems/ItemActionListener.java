package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.view.View;

public interface ItemActionListener {
    void onItemClick(View view, GalreRa graphicsItem);

    void onItemDoubleClick(View view, GalreRa graphicsItem);

    void onItemEdit(View view, GalreRa graphicsItem);

    void onItemReplaced(GalreRa graphicsItem, GalreRa newItem);

    void onItemTouchDown(View view, GalreRa graphicsItem);

    void onItemRelease(View view, GalreRa graphicsItem);

    void onItemScale(View view, GalreRa graphicsItem);

    void onItemRotate(View view, GalreRa graphicsItem);

    void onItemFlip(View view, GalreRa graphicsItem);

    void onItemMove(View view, GalreRa graphicsItem);

    void onItemDrop(View view, GalreRa oldItem, GalreRa item);

    void onItemHide(View view, GalreRa graphicsItem);

    void onItemCopy(View view, GalreRa graphicsItem);

    void onItemLock(View view, GalreRa graphicsItem);

    void onItemUnlock(View item, GalreRa graphicsItem);

    void onItemTouchMove(View view, GalreRa graphicsItem, PointF motionEvent);

    void onClearSelection();

    void onItemSelected(GalreRa graphicsItem);

    void onItemSwap(View swapItem, GalreRa gitem, GalreRa nitem);

    void onItemMerged(View swapItem, GalreRa gitem, GalreRa nitem);
}

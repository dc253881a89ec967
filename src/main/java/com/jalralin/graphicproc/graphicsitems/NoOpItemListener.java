package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.view.View;

public class NoOpItemListener implements ItemActionListener {

    @Override
    public void onItemClick(View v, GalreRa2 item) {
    }

    @Override
    public void onItemTouchMove(View v, GalreRa2 item, PointF pt) {
    }

    @Override
    public void onItemTouchDown(View v, GalreRa2 item) {

    }

    @Override
    public void onItemCopy(View v, GalreRa2 item) {
    }

    @Override
    public void onItemSwap(View v, GalreRa2 item1, GalreRa2 item2) {

    }

    @Override
    public void onItemFlip(View v, GalreRa2 item) {

    }

    @Override
    public void onItemRotate(View v, GalreRa2 item) {
    }

    @Override
    public void onItemScale(View v, GalreRa2 item) {

    }

    @Override
    public void onItemLock(View v, GalreRa2 item) {
    }

    @Override
    public void onItemEdit(View v, GalreRa2 item) {
    }

    @Override
    public void onClearSelection() {

    }

    @Override
    public void onItemMove(View v, GalreRa2 item) {

    }

    @Override
    public void onItemSelected(GalreRa2 item) {

    }

    @Override
    public void onItemReplaced(GalreRa2 item1, GalreRa2 item2) {

    }

    @Override
    public void onItemUnlock(View v, GalreRa2 item) {

    }

    @Override
    public void onItemMerged(View v, GalreRa2 item1, GalreRa2 item2) {

    }

    @Override
    public void onItemHide(View v, GalreRa2 item) {

    }

    @Override
    public void onItemDrop(View v, GalreRa2 item1, GalreRa2 item2) {

    }

    @Override
    public void onItemDoubleClick(View v, GalreRa2 item) {

    }

    @Override
    public void onItemRelease(View v, GalreRa2 item) {

    }
}

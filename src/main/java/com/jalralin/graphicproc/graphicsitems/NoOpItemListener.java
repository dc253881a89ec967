package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;
import android.view.View;

public class NoOpItemListener implements ItemActionListener {

    @Override
    public void onItemClick(View v, GalreRa item) {
    }

    @Override
    public void onItemTouchMove(View v, GalreRa item, PointF pt) {
    }

    @Override
    public void onItemTouchDown(View v, GalreRa item) {

    }

    @Override
    public void onItemCopy(View v, GalreRa item) {
    }

    @Override
    public void onItemSwap(View v, GalreRa item1, GalreRa item2) {

    }

    @Override
    public void onItemFlip(View v, GalreRa item) {

    }

    @Override
    public void onItemRotate(View v, GalreRa item) {
    }

    @Override
    public void onItemScale(View v, GalreRa item) {

    }

    @Override
    public void onItemLock(View v, GalreRa item) {
    }

    @Override
    public void onItemEdit(View v, GalreRa item) {
    }

    @Override
    public void onClearSelection() {

    }

    @Override
    public void onItemMove(View v, GalreRa item) {

    }

    @Override
    public void onItemSelected(GalreRa item) {

    }

    @Override
    public void onItemReplaced(GalreRa item1, GalreRa item2) {

    }

    @Override
    public void onItemUnlock(View v, GalreRa item) {

    }

    @Override
    public void onItemMerged(View v, GalreRa item1, GalreRa item2) {

    }

    @Override
    public void onItemHide(View v, GalreRa item) {

    }

    @Override
    public void onItemDrop(View v, GalreRa item1, GalreRa item2) {

    }

    @Override
    public void onItemDoubleClick(View v, GalreRa item) {

    }

    @Override
    public void onItemRelease(View v, GalreRa item) {

    }
}

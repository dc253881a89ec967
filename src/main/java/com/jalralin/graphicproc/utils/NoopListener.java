package com.jalralin.graphicproc.utils;

import app.clip.ClipChangeListener;

import com.jalralin.graphics.entity.ClipItem;

/**
 * 空实现
 *
 */
public class NoopListener implements ClipChangeListener {
    @Override
    public void onCleared() {

    }

    @Override
    public void onItemAdded(ClipItem clipItem) {

    }

    @Override
    public void onItemRemoved(ClipItem clipItem) {

    }

    @Override
    public void onItemChanged(ClipItem clipItem){

    }

    @Override
    public void onItemSelected(ClipItem clipItem) {

    }

    @Override
    public void onItemSizeChanged(ClipItem clipItem, int oldWidth, int width, int oldHeight, int height) {

    }
}

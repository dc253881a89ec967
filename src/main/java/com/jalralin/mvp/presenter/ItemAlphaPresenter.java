/*
 * Acts as a per-frame step: for each FrameTimeInfo it sets the time of graphic items to the
 * frame's end, then asks the item view to redraw.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.ImageItem3;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.videoengine.PipItem;

import render.FrameTimeInfo;

import strings.StringDecoder;

public class ItemAlphaPresenter extends Mapper<FrameTimeInfo, Void> {
    private static final String TAG =  StringDecoder.decode("", "");
    private GraphicItemStore mItemManager;
    private TimelineManager mMediaManager;
    private ItemView mItemView;

    public ItemAlphaPresenter(Context context, ItemView view) {
        mItemManager = GraphicItemStore.getInstance(context);
        mMediaManager = TimelineManager.getInstance(context);
        mItemView = view;
    }

    @Override
    public Void map(FrameTimeInfo info) {
        for (GraphicItem item : mItemManager.getItems()) {
            // ImageItem3 and PipItem instances and any item flagged as animating are left at their
            // own time.
            if (!(item instanceof ImageItem3) && !(item instanceof PipItem) && !item.isAnimating()) {
                item.setTime(info.end);
            }
        }
        // The view may be null; postInvalidate only queues a redraw, so this step can run off the
        // UI thread.
        if (mItemView != null) {
            mItemView.postInvalidate();
        }
        return null;
    }
}

/*
 * Selects the touchable image items among the item manager's subtitle items that are showing at a
 * given time, and turns a frame's timing into new copies of them. map asks getItemsAt for the
 * items at the frame's end time and copies each match with copyFrom. Both methods reuse one list
 * each and clear it on every call, so a returned list is valid only until the next call of the
 * same method.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemManager;

import java.util.ArrayList;
import java.util.List;

import render.FrameTimeInfo;

/**
 * A class responsible for converting the FrameTimeInfo to a list of ImageItem at a given time.
 */
public class TimeItemsLoader extends Mapper<FrameTimeInfo, List<ImageItem4>> {
    private final List<ImageItem4> mResults = new ArrayList<>();
    private final List<ImageItem4> mCopies = new ArrayList<>();
    private Context mContext;
    private final ItemManager mItemManager;

    public TimeItemsLoader(Context context) {
        Context applicationContext = context;
        mContext = applicationContext;
        mItemManager = ItemManager.getInstance(applicationContext);
    }

    /**
     * An item counts when its active flag is set or when the time falls in the half-open range
     * from source start to source end; with start 1000 and end 2000, time 1999 matches and time
     * 2000 does not unless the item is active.
     */
    private boolean isActiveAt(ImageItem4 item, long time) {
        return item.isActive()
                || (time >= item.getSourceStart() && time < item.getSourceEnd());
    }

    /**
     * Map the FrameTimeInfo to a list of copies of the ImageItems active at the end time of the FrameTimeInfo.
     */
    @Override
    public List<ImageItem4> map(FrameTimeInfo value) {
        mCopies.clear();
        List<ImageItem4> frameItems = getItemsAt(value.end);
        if (frameItems != null && !frameItems.isEmpty()) {
            for (ImageItem4 item : frameItems) {
                // Each call creates new copy objects from the stored context, so copies are never
                // shared between calls.
                ImageItem4 copy = new ImageItem4(mContext);
                copy.copyFrom(item);
                mCopies.add(copy);
            }
        }
        return mCopies;
    }

    public List<ImageItem4> getItemsAt(long time) {
        mResults.clear();
        List<GraphicItem> subtitles = mItemManager.getSubtitleItems();
        for (GraphicItem item : subtitles) {
            if (item instanceof ImageItem4 && item.isTouchable()) {
                ImageItem4 itemI = (ImageItem4) item;
                if (isActiveAt(itemI, time)) {
                    mResults.add(itemI);
                }
            }
        }
        return mResults;
    }
}

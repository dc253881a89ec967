/*
 * Defines the base class for timeline delegates. Subclasses supply colours, drawables, text paint,
 * view holders, item binding, slider state and the data and boundary providers for timeline items.
 * The base class maps a pixel offset to the edges of the clip under it, using the shared
 * MediaClipManager and converting between offset and microseconds through CellItemHelper.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.utils.ClipGridProvider;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.ClipBoundaryPolicy;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.track.seekbar.CellItemHelper;

import app.graphics.gl.GraphicItemListener;
import slider.SliderState;

public abstract class BaseTimelineDelegate {
    /**
     * Package-private, so subclasses in this package can query clips directly; it is fetched once
     * through getInstance in the constructor.
     */
    MediaClipManager mMediaClipManager;

    public BaseTimelineDelegate(Context context) {
        mMediaClipManager = MediaClipManager.getInstance(context);
    }
    public abstract ClipBoundaryPolicy getConversionTimeProvider();

    public abstract void setOnListChangedCallback(GraphicItemListener listener);

    public abstract void removeOnListChangedCallback(GraphicItemListener listener);

    public abstract ClipGridProvider getDataSourceProvider();

    public abstract int getEllipticalColor(TimelineItem data);

    public abstract int getSelectedColor(TimelineItem data);

    public abstract int getDraggedColor(TimelineItem data);

    public abstract int getDisabledColor(TimelineItem data);

    public abstract void onBindClipItem(TimelineListener delegate, XBaseViewHolder holder, TimelineItem data);

    public abstract void onBindPlaceholderItem(XBaseViewHolder holder, TimelineItem data);

    public abstract Drawable getIconDrawable(RecyclerView.ViewHolder holder, TimelineItem data);

    public abstract Paint getTextPaint(RecyclerView.ViewHolder holder);

    public abstract Drawable getKeyFrameDrawable(RecyclerView.ViewHolder holder, TimelineItem item);

    public abstract SliderState getSliderState();

    public abstract XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract Drawable getBackgroundDrawable(RecyclerView.ViewHolder holder, TimelineItem item, boolean enabled);

    /**
     * Converts the offset to microseconds, finds the clip at that time and its index, then
     * converts that index's start time back to an offset. Any point inside a clip therefore maps
     * to the clip's left edge.
     */
    public float getClipStartOffset(float offset) {
        long currentTimeUs = CellItemHelper.offsetConvertTimestampUs(offset);
        EditableClip clip = mMediaClipManager.getClipAtTime(currentTimeUs);
        int clipIndex = mMediaClipManager.indexOfClip(clip);
        long startTime =  mMediaClipManager.getStartTime(clipIndex);
        return CellItemHelper.timestampUsConvertOffset(startTime);
    }

    /**
     * Does the same lookup as getClipStartOffset, but converts the index's untrimmed end time, so
     * the right edge comes from a different time getter than the left.
     */
    public float getClipEndOffset(float offset) {
        long currentTimeUs = CellItemHelper.offsetConvertTimestampUs(offset);
        EditableClip clip = mMediaClipManager.getClipAtTime(currentTimeUs);
        int clipIndex = mMediaClipManager.indexOfClip(clip);
        long endTime = mMediaClipManager.getUntrimmedEndTime(clipIndex);
        return CellItemHelper.timestampUsConvertOffset(endTime);
    }

    /**
     * Subclasses may override this; by default it returns the TrackDimens value, which is 1dp
     * converted to pixels.
     */
    public float getMinSliderSize() {
        return TrackDimens.getMinSliderSize();
    }

    /**
     * Does nothing by default and is left for subclasses to release what they hold.
     */
    public void release() {
    }
}

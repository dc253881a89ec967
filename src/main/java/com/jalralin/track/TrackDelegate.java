/*
 * Base for per-track behavior plugged into a timeline view. Subclasses supply the data source,
 * colors, drawables, slider styling and row binding. The base maps a pixel offset to the start or
 * end of the main-timeline clip beneath it through the shared TimelineManager. CellItemHelper
 * converts offset to microseconds and back, so both clip-offset methods make the trip offset,
 * time, clip, boundary time, offset.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.clip.ClipChangeListener;
import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.ClipBoundaryPolicy;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.track.seekbar.CellItemHelper;
import slider.SliderState;

public abstract class TrackDelegate {

    /**
     * Package-private so subclasses in this package can read the main timeline's total duration
     * for row widths.
     */
    TimelineManager mMediaClipManager;

    public TrackDelegate(Context context) {
        mMediaClipManager = TimelineManager.getInstance(context);
    }

    /**
     * Finds the clip covering the time at this offset and returns the offset of that clip's end;
     * e.g. an offset inside the second clip yields the pixel position where the second clip ends.
     */
    public float getClipEndOffset(float offset) {
        long currentUs = CellItemHelper.offsetConvertTimestampUs(offset);
        VideoClipItem clipItem = mMediaClipManager.getClipAt(currentUs);
        int index = mMediaClipManager.indexOfClip(clipItem);

        return CellItemHelper.timestampUsConvertOffset(mMediaClipManager.getEndTime(index));
    }

    /**
     * Same lookup as getClipEndOffset, but returns the offset of the covering clip's start time.
     */
    public float getClipStartOffset(float offset) {
        long currentUs = CellItemHelper.offsetConvertTimestampUs(offset);
        VideoClipItem clipItem = mMediaClipManager.getClipAt(currentUs);
        int index = mMediaClipManager.indexOfClip(clipItem);

        return CellItemHelper.timestampUsConvertOffset(mMediaClipManager.getStartTime(index));
    }

    public abstract Drawable getBackgroundDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item, boolean selected);

    public abstract ClipBoundaryPolicy getConversionTimeProvider();

    public abstract TrackManager getDataSourceProvider();

    public abstract int getDisabledColor(ClipItem item);

    public abstract int getDraggedColor(ClipItem item);

    public abstract int getEllipticalColor(ClipItem item);

    public abstract Drawable getIconDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item);

    public abstract Drawable getKeyFrameDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item);

    /**
     * Default minimum is the thin-line size from TrackSizes; the pip delegate overrides it with a
     * time-based value.
     */
    public float getMinSliderSize() {
        return TrackSizes.getThinLine();
    }

    public abstract int getSelectedColor(ClipItem item);

    public abstract SliderState getSliderState();

    public abstract Paint getTextPaint(RecyclerView.ViewHolder viewHolder);

    /**
     * Receives the timeline listener so implementations can check the dragged position when
     * choosing the row's alpha.
     */
    public abstract void onBindClipItem(TimelineListener timelineListener, XBaseViewHolder holder, ClipItem item);

    public abstract void onBindPlaceholderItem(XBaseViewHolder holder, ClipItem item);

    public abstract XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * No-op by default; the pip delegate overrides it to clear its cell cache.
     */
    public void release() {

    }

    public abstract void removeOnListChangedCallback(ClipChangeListener callback);

    public abstract void setOnListChangedCallback(ClipChangeListener callback);
}

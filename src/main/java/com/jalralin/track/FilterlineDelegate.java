/*
 * Drives the effect clip track row of the timeline from the ClipManager3 singleton's cache. Rows
 * are plain text cells on the hg background resource, with no waveform, key-frame, background or
 * icon drawables. Unlike the audio row, getSliderState builds a fresh, customised SliderState on
 * each call and keeps none, and release has nothing to free.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import app.clip.ClipChangeListener;
import slider.SliderState;
import app.track.view.TextIconRenderer;
import app.track.view.TrackLayoutUtils;
import app.util.DimensionUtils;

import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.ClipBoundaryPolicy;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.ItemClipTimeProvider;
import com.jalralin.instashot.videoengine.EffectClip;

import com.hjq.toast.R;

import graphics.timeline.TimelineLayoutUtils;

import strings.StringDecoder;

@Keep
public class FilterlineDelegate extends TrackDelegate {
    private final String TAG = StringDecoder.decode("", "");
    private Context mContext;

    private ClipManager3 mEffectClipManager;

    public FilterlineDelegate(Context context) {
        super(context);
        mContext = context;
        mEffectClipManager = ClipManager3.getInstance(context);
    }

    @Override
    public void setOnListChangedCallback(ClipChangeListener listener) {
        mEffectClipManager.resetWithListener(listener);
    }

    @Override
    public void removeOnListChangedCallback(ClipChangeListener listener) {
        mEffectClipManager.removeChangeListener(listener);
    }

    /**
     * Same rule as the audio row: the item at the dragged {layer, clip} pair gets alpha 0, all
     * others 1.
     */
    private float calculateItemAlpha(TimelineListener timelineListener, ClipItem item) {
        int[] poses = timelineListener.getDraggedPosition();
        int draggedLayerIndex = poses[0];
        int draggedClipIndex = poses[1];
        if (item != null && item.getLayerIndex() == draggedLayerIndex && item.getTrackIndex() == draggedClipIndex) {
            return 0.0f;
        }
        return 1.0f;
    }

    /**
     * TimelineLayoutUtils yields a whole-number width, widened to float here; onBindClipItem casts
     * it back to int.
     */
    private float calculateItemWidth(ClipItem item) {
        return TimelineLayoutUtils.getVisibleItemWidth(item, mMediaClipManager.getTotalDuration());
    }

    @Override
    public int getDraggedColor(ClipItem item) {
        // The alpha byte is masked off, e.g. 0x80FF0000 keeps 0xFF0000 for the format.
        return Color.parseColor(String.format(StringDecoder.decode("", ""),
                item.getColor2() & 0x00ffffff));
    }

    @Override
    public int getSelectedColor(ClipItem item) {
        return item.getColor2();
    }

    @Override
    public int getDisabledColor(ClipItem item) {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getEllipticalColor(ClipItem item) {
        return item.getColor2();
    }

    @Override
    public SliderState getSliderState() {
        // Starts from the default style and overrides it; each call returns a new object, so
        // changes to one returned state do not reach later ones.
        SliderState sliderState = TrackLayoutUtils.createDefaultStyle(mContext);
        sliderState.alpha = 0.5f;
        // Three-element arrays: 8dp, 0, 8dp for padding and 8dp, 0, 3dp for icon padding,
        // converted to pixels.
        sliderState.padding = new float[]{
                DimensionUtils.dp2px(mContext, 8),
                0,
                DimensionUtils.dp2px(mContext, 8)
        };
        sliderState.iconPadding = new float[]{
                DimensionUtils.dp2px(mContext, 8),
                0,
                DimensionUtils.dp2px(mContext, 3)
        };
        // Text is drawn through a TextIconRenderer at 12sp, with icon size and item height both
        // 32dp.
        sliderState.iconRenderer = new TextIconRenderer();
        sliderState.iconSize = DimensionUtils.dp2px(mContext, 32);
        sliderState.itemHeight = DimensionUtils.dp2px(mContext, 32);
        sliderState.textColor = Color.parseColor(StringDecoder.decode("", ""));
        sliderState.textSize = DimensionUtils.sp2px(mContext, 12);
        sliderState.fillColor = Color.parseColor(StringDecoder.decode("", ""));
        return sliderState;
    }

    @Override
    public TrackManager getDataSourceProvider() {
        return mEffectClipManager.getCache();
    }

    @Override
    public Drawable getKeyFrameDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item) {
        return null;
    }

    @Override
    public Drawable getBackgroundDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item, boolean selected) {
        // The background comes from resource hg set at bind, not from a drawable here.
        return null;
    }

    @Override
    public Drawable getIconDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item) {
        return null;
    }

    @Override
    public ClipBoundaryPolicy getConversionTimeProvider() {
        // Effect items use ItemClipTimeProvider, where the audio row uses
        // DefaultConversionTimeProvider.
        return new ItemClipTimeProvider();
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row inflates layout cg.
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(slideshow.videomaker.music.photoslideshow.R.layout.cg, parent, false));
    }

    @Override
    public void onBindClipItem(TimelineListener timelineListener, XBaseViewHolder xViewHolder, ClipItem item) {
        // The flag passed to setGone comes from isVisible, so it depends on whether the item is an
        // EffectClip with text.
        xViewHolder.setViewWidth(R.id.text, (int) calculateItemWidth(item))
                .setViewHeight(R.id.text, TimelineLayoutUtils.getTrackPadding())
                .setBackgroundRes(R.id.text, slideshow.videomaker.music.photoslideshow.R.drawable.hg)
                .setGone(R.id.text, isVisible(item))
                .setText(R.id.text, item.getTypeName())
                .setAlpha(R.id.text, calculateItemAlpha(timelineListener, item));
    }

    @Override
    public void onBindPlaceholderItem(XBaseViewHolder xViewHolder, ClipItem item) {
        // A placeholder takes its duration width and is transparent; its tag is set to 0 through
        // the two-argument setTag.
        xViewHolder.setViewWidth(R.id.text, TimelineLayoutUtils.getItemDurationWidth(item))
                .setViewHeight(R.id.text, TimelineLayoutUtils.getTrackPadding())
                .setBackgroundColor(R.id.text, Color.TRANSPARENT)
                .setTag(R.id.text, 0);
    }

    private boolean isVisible(ClipItem item) {
        // Any non-EffectClip item counts as not visible.
        return item instanceof EffectClip && !((EffectClip) item).isTextEmpty();
    }

    @Override
    public Paint getTextPaint(RecyclerView.ViewHolder viewHolder) {
    	if(viewHolder == null) {
            return null;
    	}
        // Null for a missing holder or text view, and a GONE view yields no paint either.
        View textView = viewHolder.itemView.findViewById(R.id.text);
        if (textView != null) {
            if (textView.getVisibility() != View.GONE) {
                return ((TextView) textView).getPaint();
            }
            return null;
        }
        return null;
    }

    /**
     * Left empty; unlike the audio row it clears no shared waveform cache or decoder listeners.
     */
    @Override
    public void release() {

    }
}

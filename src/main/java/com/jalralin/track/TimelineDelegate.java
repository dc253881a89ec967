/*
 * Drives the graphic-item track, taking rows from the item manager's timeline and binding each row
 * by type: text items show a label with the item's typeface, image items show one of two resource
 * icons, and other items load a thumbnail. The icon rectangle from calculateFitIconSize sizes the
 * bound ImageView. makeSureIconDrawable uses the same rectangle when it decodes the icon directly.
 * getIconDrawable and getTextPaint read back the views set up by onBindClipItem, so they depend on
 * the holder having been bound with this delegate's layout. Unlike the pip delegate, no
 * backgrounds are wrapped and no slider state is kept.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import app.clip.ClipChangeListener;
import com.jalralin.graphicproc.graphicsitems.GraphicItem2;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.ClipBoundaryPolicy;
import com.jalralin.instashot.common.ItemClipTimeProvider;
import com.jalralin.instashot.common.RectUtils;
import com.jalralin.track.layouts.KeyframeDrawable;
import com.hjq.toast.R;
import slider.SliderState;
import strings.StringDecoder;
import graphics.timeline.ItemIconLoader;
import graphics.timeline.TimelineLayoutUtils;
import app.track.view.TextIconRenderer;
import app.track.view.TrackLayoutUtils;
import app.util.ImageUtils;
import app.util.DensityUtils;
import app.util.ResourceUtils;

import java.io.InputStream;

@Keep
public class TimelineDelegate extends TrackDelegate {

    private final String TAG = StringDecoder.decode("", "");
    private Context mContext;
    private ItemManager mItemManager;

    /**
     * Horizontal pixels (16dp) subtracted from the item width before fitting the icon.
     */
    private float mIconTotalOffset;
    /**
     * Square request size (40dp) for thumbnails of items that are neither text nor image.
     */
    private int mThumbnailSize;
    /**
     * Height (32dp) of the box that icons are fitted into.
     */
    private int mTimelineHeight;

    public TimelineDelegate(Context context) {
        super(context);
        mContext = context;
        mItemManager = ItemManager.getInstance(mContext);

        mThumbnailSize = DensityUtils.dpToPx(mContext, 40.f);
        mTimelineHeight = DensityUtils.dpToPx(mContext, 32.f);
        mIconTotalOffset = DensityUtils.dpToPx(mContext, 16.f);
    }

    /**
     * Box width is itemWidth minus mIconTotalOffset, floored at 1; e.g. at density 3.0 the offset
     * is 48px, so a 40px item gives -8, raised to 1, and the box is 1 x 96. The icon's image size
     * is read from its URI on every call and fitted into that box.
     */
    private Rect calculateFitIconSize(ClipItem item, float itemWidth) {
        Rect layoutRect = new Rect(0, 0,
                Math.max(1, (int) (itemWidth - mIconTotalOffset)),
                mTimelineHeight);
        Uri iconUri = ItemIconLoader.getItemIconUri(mContext, item);
        return RectUtils.fitRect(layoutRect, ImageUtils.getUriImageSize(mContext, iconUri));
    }

    /**
     * Same rule as the pip delegate: 0 for the item at the dragged {layer, track}, otherwise 1.
     */
    private float calculateItemAlpha(TimelineListener v, ClipItem item) {
        int[] drag = v.getDraggedPosition();
        return item != null && item.getLayerIndex() == drag[0]
                && item.getTrackIndex() == drag[1] ? 0.0f : 1.0f;
    }

    /**
     * Float width from the layout utility against the main timeline's total duration; binding
     * truncates it to int.
     */
    private float calculateItemWidth(ClipItem item) {
        return TimelineLayoutUtils.getVisibleItemWidth(item, mMediaClipManager.getTotalDuration());
    }

    /**
     * Decodes the icon synchronously from its content URI into a BitmapDrawable bounded by the
     * fitted rectangle; the stream is closed by try-with-resources. A null item returns null, and
     * any throwable is printed instead of propagated, so a failure before assignment returns null.
     */
    private Drawable makeSureIconDrawable(ClipItem item) {
        if (item == null) {
            return null;
        }
        float itemWidth = calculateItemWidth(item);
        Rect iconRect = calculateFitIconSize(item, itemWidth);
        Drawable drawable = null;
        try {
            Uri iconUri = ItemIconLoader.getItemIconUri(mContext, item);
            try (InputStream is = mContext.getContentResolver().openInputStream(iconUri)) {
                drawable = new BitmapDrawable(mContext.getResources(), is);
                drawable.setBounds(iconRect);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return drawable;
    }

    @Override
    public Drawable getBackgroundDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item, boolean selected) {
        // Graphic rows provide no drawn background; their look comes from the per-type background
        // resource set during binding.
        return null;
    }

    @Override
    public ClipBoundaryPolicy getConversionTimeProvider() {
        return new ItemClipTimeProvider();
    }

    @Override
    public TrackManager getDataSourceProvider() {
        return mItemManager.getTimeline();
    }

    @Override
    public int getDisabledColor(ClipItem item) {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getDraggedColor(ClipItem item) {
        // The mask drops the item's alpha byte before formatting, e.g. 0x80FF0000 becomes
        // 0xFF0000, so only the RGB part of color2 reaches the decoded format string that is then
        // parsed.
        return Color.parseColor(String.format(StringDecoder.decode("", ""), item.getColor2() & 0xffffff));
    }

    @Override
    public int getEllipticalColor(ClipItem item) {
        // Elliptical and selected colors both use the item's color2 unchanged.
        return item.getColor2();
    }

    /**
     * Uses the drawable already on the bound icon view when it is a valid bitmap; otherwise
     * decodes one on the calling thread through makeSureIconDrawable.
     */
    @Override
    public Drawable getIconDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item) {
        if (viewHolder == null) {
            return null;
        }
        ImageView icon = viewHolder.itemView.findViewById(R.id.icon);
        // A missing or GONE icon view means no icon is reported, even if the item has one.
        if (icon == null || icon.getVisibility() == View.GONE) {
            return null;
        }
        Drawable drawable = icon.getDrawable();
        if (!ImageUtils.isBitmapDrawableValid(drawable)) {
            drawable = makeSureIconDrawable(item);
        }
        return drawable;
    }

    @Override
    public Drawable getKeyFrameDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item) {
        return (viewHolder == null || item == null) ? null : new KeyframeDrawable(mContext);
    }

    @Override
    public int getSelectedColor(ClipItem item) {
        return item.getColor2();
    }

    @Override
    public SliderState getSliderState() {
        // A new, independent state is returned on each call and not stored, so callers own it.
        SliderState state = TrackLayoutUtils.createDefaultStyle(mContext);

        state.anchorRatio = 0.5f;
        state.thumbPadding = new float[]{DensityUtils.dpToPx(mContext, 8f),
                0,
                DensityUtils.dpToPx(mContext, 8f)};
        state.trackPadding = new float[]{DensityUtils.dpToPx(mContext, 8f),
                0,
                DensityUtils.dpToPx(mContext, 3f)};
        state.renderer = new TextIconRenderer();
        state.sliderWidth = DensityUtils.dpToPx(mContext, 32f);
        state.sliderHeight = DensityUtils.dpToPx(mContext, 32f);
        state.color = Color.WHITE;
        state.textSize = DensityUtils.spToPx(mContext, 12);
        return state;
    }

    @Override
    public Paint getTextPaint(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            return null;
        }
        // Returns the text view's own Paint, so measurement uses the typeface and size applied
        // during binding; null without a holder or when the view is missing or GONE.
        TextView textUI = viewHolder.itemView.findViewById(R.id.text);
        if (textUI == null || textUI.getVisibility() == View.GONE) {
            return null;
        }
        return textUI.getPaint();
    }

    @Override
    public void onBindClipItem(TimelineListener v, XBaseViewHolder holder, ClipItem item) {
        // Shared sizing, label and drag alpha are applied first; each type branch then sets
        // background, icon size and the visibility of both icon and text, so a recycled row never
        // keeps another type's settings.
        float itemWidth = calculateItemWidth(item);
        holder.setViewWidth(R.id.layout, (int) itemWidth)
                .setViewHeight(R.id.layout, TimelineLayoutUtils.getTrackPadding())
                .setText(R.id.text, item.getTypeName())
                .setAlpha(R.id.layout, calculateItemAlpha(v, item));

        // Text items get no icon sizing or loading; only the label's typeface changes.
        if (item instanceof TextItem) {
            holder.setBackgroundRes(R.id.layout, slideshow.videomaker.music.photoslideshow.R.drawable.hf)
                    .setGone(R.id.icon, false)
                    .setGone(R.id.text, true)
                    .setTypeface(R.id.text, ((TextItem) item).getTypeface());
        } else if (item instanceof ImageItem4) {
            // Image items size the icon to the fitted rectangle and choose between two drawable
            // resources by isAdjustMode, loaded through a resource URI.
            Rect iconRect = calculateFitIconSize(item, itemWidth);
            holder.setBackgroundRes(R.id.layout, slideshow.videomaker.music.photoslideshow.R.drawable.hd)
                    .setViewWidth(R.id.icon, iconRect.width())
                    .setViewHeight(R.id.icon, iconRect.height())
                    .setGone(R.id.icon, true)
                    .setGone(R.id.text, false);
            holder.setImageUri(R.id.icon, ResourceUtils.buildResourceUri(mContext, ((ImageItem4) item).isAdjustMode()
                    ? slideshow.videomaker.music.photoslideshow.R.drawable.xo
                    : slideshow.videomaker.music.photoslideshow.R.drawable.zi));
        } else {
            // Items reaching this branch must be GraphicItem2, since the loader call casts to it;
            // the thumbnail is requested at mThumbnailSize square.
            Rect iconRect = calculateFitIconSize(item, itemWidth);
            holder.setBackgroundRes(R.id.layout, slideshow.videomaker.music.photoslideshow.R.drawable.he)
                    .setViewWidth(R.id.icon, iconRect.width())
                    .setViewHeight(R.id.icon, iconRect.height())
                    .setGone(R.id.icon, true)
                    .setGone(R.id.text, false);
            ItemIconLoader.loadItemIcon(mContext, holder.getView(R.id.icon), (GraphicItem2) item,
                    mThumbnailSize, mThumbnailSize);
        }
    }

    @Override
    public void onBindPlaceholderItem(XBaseViewHolder holder, ClipItem item) {
        // Placeholders take the duration-based width, a transparent background and a tag of 0 in
        // place of a bound item.
        holder.setViewWidth(R.id.layout, TimelineLayoutUtils.getItemDurationWidth(item))
                .setViewHeight(R.id.layout, TimelineLayoutUtils.getTrackPadding())
                .setBackgroundColor(R.id.layout, 0)
                .setTag(R.id.layout, 0)
                .setGone(R.id.text, false)
                .setGone(R.id.icon, false);
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(slideshow.videomaker.music.photoslideshow.R.layout.lw, parent, false));
    }

    /**
     * Holds no caches of its own, so nothing is released.
     */
    @Override
    public void release() {
    }

    @Override
    public void removeOnListChangedCallback(ClipChangeListener callback) {
        mItemManager.addTimelineListener(callback);
    }

    @Override
    public void setOnListChangedCallback(ClipChangeListener callback) {
        mItemManager.attachTimelineListener(callback);
    }
}

/*
 * Drives the picture-in-picture track rows: data comes from the pip manager's history, and each
 * clip row's view gets its background replaced by a ClipDrawableWrapper, a rounded outline, a
 * width from the main timeline's duration and an alpha that hides the dragged row. getSliderState
 * builds the SliderState and keeps it in mState, and every wrapper made afterwards receives that
 * object. It should therefore run before rows are bound or backgrounds requested, or those
 * wrappers receive a null state. Each bind releases the row's previous wrapper and arranges for
 * release again when the view detaches.
 */
package com.jalralin.track;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.clip.ClipChangeListener;
import cells.CellStyle;
import app.timeline3.TrackCellCache;
import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.ClipBoundaryPolicy;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.DefaultConversionTimeProvider;
import com.jalralin.track.layouts.KeyframeDrawable;
import com.jalralin.track.seekbar.CellItemHelper;
import app.util2.EmptyAttachListener;
import slider.SliderState;
import strings.StringDecoder;
import graphics.timeline.TimelineLayoutUtils;
import app.track.view.ClipDrawableWrapper;
import app.track.view.TextIconRenderer;
import app.track.view.TrackLayoutUtils;
import app.util.DensityUtils;

import slideshow.videomaker.music.photoslideshow.R;

@Keep
public class PiplineDelegate extends TrackDelegate {
    private static final String TAG = StringDecoder.decode("", "");
    private Context mContext;
    private PipClipManager mPipClipManager;
    /**
     * Null until getSliderState runs; each later call replaces it, but wrappers built earlier keep
     * the object they were given.
     */
    private SliderState mState;

    public PiplineDelegate(Context context) {
        super(context);
        mContext = context;
        mPipClipManager = PipClipManager.getInstance(context);
        // Initialised here, before any outline provider reads CellStyle.borderWidth.
        CellStyle.init(mContext);
    }

    /**
     * Alpha is 0 when the item's layer and track equal the listener's dragged position {layer,
     * track}, otherwise 1; e.g. drag {2, 0} and an item on layer 2, track 0 gives 0.0f, while a
     * null item always gives 1. The array needs at least two entries.
     */
    private float calculateItemAlpha(TimelineListener v, ClipItem item) {
        int[] drag = v.getDraggedPosition();
        return item != null && item.getLayerIndex() == drag[0]
                && item.getTrackIndex() == drag[1] ? 0.0f : 1.0f;
    }

    /**
     * Pixel width from the layout utility, given the item and the main timeline's total duration
     * read from mMediaClipManager.
     */
    private int calculateItemWidth(ClipItem item) {
        return TimelineLayoutUtils.getVisibleItemWidth(item, mMediaClipManager.getTotalDuration());
    }

    /**
     * Only a ClipDrawableWrapper background is released; any other background is left untouched.
     */
    private void removePipSeriesGraphsConsumer(View rootView) {
        Drawable sourceDrawable = rootView.getBackground();
        if (sourceDrawable instanceof ClipDrawableWrapper) {
            ((ClipDrawableWrapper) sourceDrawable).release();
        }
    }

    /**
     * Rebinding a recycled row first frees its old wrapper, then adds a detach listener that frees
     * whatever wrapper the view holds when it leaves the window and unregisters itself, and only
     * then installs the new wrapper.
     */
    private void resetPiplineDrawable(View itemView, final ClipItem item) {
        removePipSeriesGraphsConsumer(itemView);
        itemView.addOnAttachStateChangeListener(new EmptyAttachListener() {
            @Override
            public void onViewDetachedFromWindow(View view) {
                super.onViewDetachedFromWindow(view);
                removePipSeriesGraphsConsumer(view);
                itemView.removeOnAttachStateChangeListener(this);
            }
        });
        Drawable selectorDrawable = ContextCompat.getDrawable(mContext, R.drawable.g0);
        // tag key under which the bound item is stored on the view
        itemView.setTag(-715827882, item);
        // Zero elevation means the outline below is used for clipping without casting a shadow.
        itemView.setElevation(0);
        // Corner radius is CellStyle.borderWidth, and setClipToOutline makes the row's content
        // follow those rounded corners.
        itemView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), CellStyle.borderWidth);
            }
        });
        itemView.setClipToOutline(true);
        // Rows bound here are always given a wrapper built as selected, with the selector drawable
        // and the current mState.
        itemView.setBackground(new ClipDrawableWrapper(mContext, itemView,
                selectorDrawable, mState, item, true));
    }

    @Override
    public Drawable getBackgroundDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item, boolean selected) {
        // A null holder yields a wrapper with no target view; the selector drawable is supplied
        // only when selected, and a new wrapper is built on every call.
        View foregroundTarget = viewHolder != null ? viewHolder.itemView : null;
        Drawable selectorDrawable = selected
                ? ContextCompat.getDrawable(mContext, R.drawable.g0) : null;
        return new ClipDrawableWrapper(mContext, foregroundTarget, selectorDrawable,
                mState, item, selected);
    }

    @Override
    public ClipBoundaryPolicy getConversionTimeProvider() {
        // A fresh provider per call; no instance is cached.
        return new DefaultConversionTimeProvider();
    }

    @Override
    public TrackManager getDataSourceProvider() {
        return mPipClipManager.getHistory();
    }

    @Override
    public int getDisabledColor(ClipItem item) {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getDraggedColor(ClipItem item) {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getEllipticalColor(ClipItem item) {
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    /**
     * Pip rows draw no icon and supply no text paint.
     */
    @Override
    public Drawable getIconDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item) {
        return null;
    }

    @Override
    public Drawable getKeyFrameDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item) {
        // A new KeyframeDrawable per call, or null when either the holder or the item is null.
        return (viewHolder == null || item == null) ? null : new KeyframeDrawable(mContext);
    }

    @Override
    public float getMinSliderSize() {
        // Overrides the base thin-line minimum with the offset of 100000 microseconds, i.e. 0.1 s
        // converted through CellItemHelper.
        return CellItemHelper.timestampUsConvertOffset(100000L);
    }

    @Override
    public int getSelectedColor(ClipItem item) {
        return item.getColor2();
    }

    @Override
    public SliderState getSliderState() {
        // Builds a new default style on every call and stores it in mState before tuning it: 32dp
        // square white slider, 12sp text, and thumb and track paddings whose middle entries are 0.
        SliderState state = TrackLayoutUtils.createDefaultStyle(mContext);
        mState = state;

        mState.anchorRatio = 0.5f;
        mState.thumbPadding = new float[]{DensityUtils.dpToPx(mContext, 8f),
                0,
                DensityUtils.dpToPx(mContext, 8f)};
        mState.trackPadding = new float[]{DensityUtils.dpToPx(mContext, 8f),
                0,
                DensityUtils.dpToPx(mContext, 3f)};
        mState.renderer = new TextIconRenderer();
        mState.sliderWidth = DensityUtils.dpToPx(mContext, 32f);
        mState.sliderHeight = DensityUtils.dpToPx(mContext, 32f);
        mState.color = Color.WHITE;
        mState.textSize = DensityUtils.spToPx(mContext, 12);
        return mState;
    }

    @Override
    public Paint getTextPaint(RecyclerView.ViewHolder viewHolder) {
        return null;
    }

    @Override
    public void onBindClipItem(TimelineListener v, XBaseViewHolder holder, ClipItem item) {
        // The row's icon view serves as the whole clip body; its background is rebuilt before
        // width, height (the layout utility's track padding) and drag alpha are applied.
        View itemView = holder.getView(com.hjq.toast.R.id.icon);
        resetPiplineDrawable(itemView, item);
        holder.setViewWidth(com.hjq.toast.R.id.icon, calculateItemWidth(item))
                .setViewHeight(com.hjq.toast.R.id.icon, TimelineLayoutUtils.getTrackPadding())
                .setAlpha(com.hjq.toast.R.id.icon, calculateItemAlpha(v, item));
    }

    @Override
    public void onBindPlaceholderItem(XBaseViewHolder holder, ClipItem item) {
        // Placeholders size from item duration rather than visible width, get a transparent
        // background and carry the item under the same tag key as bound rows; no wrapper or
        // outline is installed.
        holder.setViewWidth(com.hjq.toast.R.id.icon, TimelineLayoutUtils.getItemDurationWidth(item))
                .setViewHeight(com.hjq.toast.R.id.icon, TimelineLayoutUtils.getTrackPadding())
                .setBackgroundColor(com.hjq.toast.R.id.icon, 0)
                .setTag(com.hjq.toast.R.id.icon, -715827882, item);
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so RecyclerView adds the view itself.
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.kr,
                parent, false));
    }

    @Override
    public void release() {
        // Clears the shared TrackCellCache singleton, which empties it for every user of that
        // cache, not only this delegate.
        TrackCellCache.INSTANCE.clear();
    }

    @Override
    public void removeOnListChangedCallback(ClipChangeListener callback) {
        mPipClipManager.removeAction(callback);
    }

    @Override
    public void setOnListChangedCallback(ClipChangeListener callback) {
        mPipClipManager.updateAll(callback);
    }
}

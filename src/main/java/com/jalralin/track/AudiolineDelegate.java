/*
 * Drives the audio track row of the timeline. Clip data comes from the ClipManager singleton's
 * cache; each clip row is a text view with a rounded, clipped WaveformDrawable background, its
 * type name, and a denoise icon when a VideoClip's noise reduction is open. getSliderState creates
 * and keeps the SliderState that waveform drawables and onBindClipItem read, so it has to run
 * before them. release clears the shared waveform cache and audio decoder listeners.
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
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.clip.ClipChangeListener;
import app.export.AudioDecoder;
import slider.SliderState;
import app.timeline3.CellStyle;
import app.timeline3.WaveformCache;
import app.track.view.DeNoiseDrawable;
import app.track.view.TrackLayoutUtils;
import app.track.view.WaveformDrawable;
import app.util.DimensionUtils;
import app.util2.EmptyAttachListener;

import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.ClipBoundaryPolicy;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.DefaultConversionTimeProvider;
import com.jalralin.instashot.player.NoiseReduceInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.seekbar.CellItemHelper;

import graphics.timeline.TimelineLayoutUtils;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

@Keep
public class AudiolineDelegate extends TrackDelegate {
    private final String TAG = StringDecoder.decode("", "");
    private Context mContext;
    /**
     * One drawable shared by every bound row; its bounds are reset on each bind.
     */
    private DeNoiseDrawable mDeNoiseDrawable;
    /**
     * Assigned only in getSliderState and null until that runs.
     */
    private SliderState mState;

    private ClipManager mAudioClipManager;

    /**
     * 4dp in pixels, passed to DeNoiseDrawable and used as row padding.
     */
    private int mDimensionDp4;

    public AudiolineDelegate(Context context) {
        super(context);
        mContext = context;
        mAudioClipManager = ClipManager.getInstance(context);
        mDimensionDp4 = DimensionUtils.dp2px(mContext, 4);
        // CellStyle must be initialised before its borderWidth is read as the corner radius of
        // each row's outline.
        CellStyle.init(context);
        mDeNoiseDrawable = new DeNoiseDrawable(ContextCompat.getDrawable(mContext, R.drawable.x8), mDimensionDp4);
    }

    @Override
    public void setOnListChangedCallback(ClipChangeListener listener) {
        mAudioClipManager.resetListeners(listener);
    }

    @Override
    public void removeOnListChangedCallback(ClipChangeListener listener) {
        mAudioClipManager.removeListener(listener);
    }

    /**
     * getDraggedPosition gives {layer, clip}; the matching item becomes fully transparent.
     * Example: dragged {1, 3} and an item with layer 1, track 3 gives 0, while any other or a null
     * item gives 1.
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
     * Width depends on the item and on the total duration of mMediaClipManager, which is inherited
     * from TrackDelegate.
     */
    private int calculateItemWidth(ClipItem item) {
        return TimelineLayoutUtils.getVisibleItemWidth(item, mMediaClipManager.getTotalDuration());
    }

    /**
     * Backgrounds of other types hold no consumer and are left alone.
     */
    private void removeWaveformConsumer(View view) {
        Drawable background = view.getBackground();
        if (background instanceof WaveformDrawable) {
            ((WaveformDrawable) background).removeConsumer();
        }
    }

    /**
     * A recycled view may still hold an older WaveformDrawable, so its consumer is dropped first;
     * the attach listener drops it again on detach and unregisters itself after that first detach.
     */
    private void resetWaveformDrawable(View view, ClipItem item) {
        removeWaveformConsumer(view);
        view.addOnAttachStateChangeListener(new EmptyAttachListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                super.onViewDetachedFromWindow(v);
                removeWaveformConsumer(v);
                view.removeOnAttachStateChangeListener(this);
            }
        });

        Drawable iconDrawable = ContextCompat.getDrawable(mContext, R.drawable.cs);
        view.setTag(R.id.af_, item);
        view.setElevation(0);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), CellStyle.borderWidth);
            }
        });
        view.setClipToOutline(true);
        // Drawn as selected with icon cs; it reads mState, which getSliderState must already have
        // set.
        view.setBackground(new WaveformDrawable(mContext, view, iconDrawable, mState, item, true));
    }

    @Override
    public int getDraggedColor(ClipItem item) {
        // Masking with 0x00ffffff drops the alpha byte before formatting, e.g. 0xFF336699 becomes
        // 0x336699, so only the RGB part reaches the decoded pattern.
        return Color.parseColor(String.format(StringDecoder.decode("", ""),
                item.getColor2() & 0x00ffffff));
    }

    @Override
    public int getSelectedColor(ClipItem item) {
        return item.getColor2();
    }

    @Override
    public int getDisabledColor(ClipItem item) {
        // Same fixed color for every item; the argument is unused.
        return Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public int getEllipticalColor(ClipItem item) {
        return item.getColor2();
    }

    @Override
    public SliderState getSliderState() {
        return mState = TrackLayoutUtils.createDefaultStyle(mContext);
    }

    @Override
    public TrackManager getDataSourceProvider() {
        return mAudioClipManager.getCache();
    }

    @Override
    public Drawable getKeyFrameDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item) {
        return null;
    }

    @Override
    public Drawable getBackgroundDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item, boolean selected) {
        // A null holder gives the drawable no view, and the cs icon is only loaded when selected.
        View waveformView = viewHolder != null ? viewHolder.itemView : null;
        Drawable selectedDrawable = selected ? ContextCompat.getDrawable(mContext, R.drawable.cs) : null;
        return new WaveformDrawable(mContext, waveformView, selectedDrawable, mState, item, selected);
    }

    @Override
    public Drawable getIconDrawable(RecyclerView.ViewHolder viewHolder, ClipItem item) {
        // Only a VideoClip with noise reduction open gets an icon, the same x8 resource as
        // mDeNoiseDrawable; every other item gets null.
        if (item instanceof VideoClip) {
            if (((VideoClip) item).getNoiseReduceInfo().isOpen()) {
                return ContextCompat.getDrawable(mContext, R.drawable.x8);
            }
        }
        return null;
    }

    @Override
    public float getMinSliderSize() {
        // 100000 µs is 0.1 s, so the minimum size equals the slider offset of a tenth of a second.
        return CellItemHelper.timestampUsConvertOffset(100000L);
    }

    @Override
    public ClipBoundaryPolicy getConversionTimeProvider() {
        return new DefaultConversionTimeProvider();
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row inflates layout aq without attaching it to the parent.
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.aq, parent, false));
    }

    @Override
    public void onBindClipItem(TimelineListener timelineListener, XBaseViewHolder xViewHolder, ClipItem item) {
        // Waveform
        View waveformView = xViewHolder.getView(com.hjq.toast.R.id.text);
        resetWaveformDrawable(waveformView, item);

        // Padding is 4dp at start, top and bottom and 0 at the end; the height comes from
        // TimelineLayoutUtils.getTrackPadding.
        xViewHolder.setViewWidth(com.hjq.toast.R.id.text, calculateItemWidth(item))
                .setViewHeight(com.hjq.toast.R.id.text, TimelineLayoutUtils.getTrackPadding())
                .setText(com.hjq.toast.R.id.text, item.getTypeName())
                .setPaddingRelative(com.hjq.toast.R.id.text, mDimensionDp4, mDimensionDp4,
                        0, mDimensionDp4)
                .setAlpha(com.hjq.toast.R.id.text, calculateItemAlpha(timelineListener, item));

        if (item instanceof VideoClip) {
            NoiseReduceInfo denoiseInfo = ((VideoClip) item).getNoiseReduceInfo();
            // The shared drawable is sized to a square of mState.iconSize pixels, truncated to
            // int, then placed in the first compound slot, or null when noise reduction is off.
            mDeNoiseDrawable.setBounds(0, 0, (int) mState.iconSize, (int) mState.iconSize);

            xViewHolder.setCompoundDrawables(com.hjq.toast.R.id.text,
                    denoiseInfo.isOpen() ? mDeNoiseDrawable : null,
                    null,
                    null,
                    null);
            xViewHolder.setCompoundDrawablePadding2(com.hjq.toast.R.id.text, (int) mState.iconPadding[0]);
        }
    }

    @Override
    public void onBindPlaceholderItem(XBaseViewHolder xViewHolder, ClipItem item) {
        // Placeholder rows take the width of their duration, become transparent and textless, and
        // have compound drawables cleared so a recycled clip row loses its denoise icon.
        xViewHolder.setViewWidth(com.hjq.toast.R.id.text, TimelineLayoutUtils.getItemDurationWidth(item))
                .setViewHeight(com.hjq.toast.R.id.text, TimelineLayoutUtils.getTrackPadding())
                .setBackgroundColor(com.hjq.toast.R.id.text, Color.TRANSPARENT)
                .setText(com.hjq.toast.R.id.text, "")
                .setTag(com.hjq.toast.R.id.text, R.id.af_, item);
        xViewHolder.setCompoundDrawables(com.hjq.toast.R.id.text, null, null, null, null);
    }

    @Override
    public Paint getTextPaint(RecyclerView.ViewHolder viewHolder) {
    	// Returns null for a missing holder, and also when the text view is absent or GONE, so
    	// callers must handle null.
    	if(viewHolder == null) {
            return null;
    	}
        View textView = viewHolder.itemView.findViewById(com.hjq.toast.R.id.text);
        if (textView != null && textView.getVisibility() != View.GONE) {
            return ((TextView) textView).getPaint();
        }
        return null;
    }

    @Override
    public void release() {
        // Both are shared singleton instances, so this clears their state beyond this delegate.
        WaveformCache.INSTANCE.clearAll();
        AudioDecoder.instance.clearListeners();
    }
}

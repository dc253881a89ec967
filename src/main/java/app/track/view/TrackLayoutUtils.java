/*
 * Static helpers for track layout. They map a rectangle given relative to a RecyclerView item into
 * the RecyclerView's parent space, build the default SliderState used to style track items, and
 * find the view holder under a point. getItemBoundsFor chains a TimelineDelegate's item rectangle
 * into the same mapping.
 */
package app.track.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.track.TrackSizes;
import com.jalralin.track.layouts.TimelineDelegate;

import geometry.IntSize;
import slider.SliderState;
import strings.StringDecoder;
import app.util.AppLog;
import app.util.DensityUtils;
import app.util.TypefaceLoader;

import slideshow.videomaker.music.photoslideshow.R;

public class TrackLayoutUtils {
    private static final String TAG = StringDecoder.decode("", "");

    public static RectF getItemBounds(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, Rect localRect) {
        // A null rectangle is treated as empty, so the result starts exactly at the item's
        // decorated start and is the item's own size.
        if (localRect == null) {
            localRect = new Rect();
            localRect.setEmpty();
        }

        // -1 is RecyclerView.NO_POSITION: a holder with no adapter position (for example one being
        // removed) has no bounds.
        if (viewHolder.getAdapterPosition() == -1) {
            return null;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        View itemView = viewHolder.itemView;
        if (itemView == null) {
            return null;
        }
        // The horizontal helper's decorated start includes any left item decoration, so markers
        // line up with the drawn edge.
        androidx.recyclerview.widget.OrientationHelper helper = androidx.recyclerview.widget.OrientationHelper.createHorizontalHelper(layoutManager);
        float itemWidth = itemView.getWidth();
        float itemHeight = itemView.getHeight();
        float start = helper.getDecoratedStart(itemView);
        // The x value adds the local offset, the item's decorated start and the RecyclerView's
        // left within its parent, e.g. 5 + 200 + 16 = 221; a 100-wide item then ends at 321. The y
        // value uses only the local top.
        float left = localRect.left + start + recyclerView.getLeft();
        float top = (float) localRect.top;
        return new RectF(left, top, left + itemWidth, top + itemHeight);

    }

    /**
     * Each call returns a new SliderState with sizes converted from dp or sp for this context and
     * drawables freshly loaded.
     */
    public static SliderState createDefaultStyle(Context mContext) {
        SliderState style = new SliderState();
        style.color = Color.parseColor(StringDecoder.decode("", ""));
        style.scale = 1.0F;
        float first = DensityUtils.dpToPx(mContext, 4.0F);
        float second = DensityUtils.dpToPx(mContext, 4.0F);
        float third = DensityUtils.dpToPx(mContext, 4.0F);
        // ItemLayoutStrategy reads indices 0 and 1 of these margins as x and y offsets.
        style.iconMargins = new float[]{first, second, third};
        first = DensityUtils.dpToPx(mContext, 4.0F);
        second = DensityUtils.dpToPx(mContext, 4.0F);
        // The third text margin is zero, unlike the icon's.
        third = 0.0F;
        style.textMargins = new float[]{first, second, third};
        style.cornerRadius = DensityUtils.dpToPx(mContext, 3.0F);
        style.padding = DensityUtils.dpToPx(mContext, 4.0F);
        style.iconSize = DensityUtils.dpToPx(mContext, 12.0F);
        style.minWidth = DensityUtils.dpToPx(mContext, 36.0F);
        style.lineWidth = TrackSizes.getThinLine();
        style.textColor = Color.parseColor(StringDecoder.decode("", ""));
        style.highlightColor = Color.parseColor(StringDecoder.decode("", ""));
        style.textSize = DensityUtils.spToPx(mContext, 10);
        style.typeface = TypefaceLoader.getTypeface(mContext, StringDecoder.decode("", ""));
        // This strategy turns the margins above into the icon matrix and the text origin.
        style.layoutStrategy = new ItemLayoutStrategy();
        // The handle size is built from 18dp and 27dp, converted to pixels.
        style.handleSize = new IntSize(DensityUtils.dpToPx(mContext, 18.0F), DensityUtils.dpToPx(mContext, 27.0F));
        style.startHandle = ContextCompat.getDrawable(mContext, R.drawable.oa);
        style.endHandle = ContextCompat.getDrawable(mContext, R.drawable.oc);
        style.icon = ContextCompat.getDrawable(mContext, R.drawable.xe);
        style.badge = ContextCompat.getDrawable(mContext, R.drawable.o_);
        // The outline uses a 1dp stroke with a 1dp margin and a 0.5dp inset.
        style.outline.strokeWidth = DensityUtils.dpToPx(mContext, 1.0F);
        style.outline.margin = DensityUtils.dpToPx(mContext, 1.0F);
        style.outline.inset = DensityUtils.dpToPx(mContext, 0.5F);
        // Four equal 1dp radii, one for each corner.
        style.outline.cornerRadii = new float[]{DensityUtils.dpToPx(mContext, 1.0F), DensityUtils.dpToPx(mContext, 1.0F),
                DensityUtils.dpToPx(mContext, 1.0F), DensityUtils.dpToPx(mContext, 1.0F)};
        return style;
    }

    /**
     * Returns null when the RecyclerView is null or no child lies under the point; x and y are in
     * the RecyclerView's own coordinates.
     */
    public static RecyclerView.ViewHolder findHolderAt(RecyclerView recyclerView, float x, float y) {
        RecyclerView.ViewHolder holder = null;
        View child = null;
        if (recyclerView != null) {
            child = recyclerView.findChildViewUnder(x, y);
        }

        if (child != null) {
            holder = recyclerView.getChildViewHolder(child);
        }

        return holder;
    }

    public static RectF getItemBoundsFor(TimelineDelegate timelineDelegate, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int startIndex, int endIndex) {
        // With no delegate, an error is logged and null is returned instead of guessing a
        // rectangle.
        if (timelineDelegate == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return null;
        } else {
            Rect rect = new Rect();
            // The delegate fills the rectangle for the index range, and getItemBounds then shifts
            // it by the item's position.
            timelineDelegate.calculateItemRect(rect, startIndex, endIndex);
            return getItemBounds(recyclerView, viewHolder, rect);
        }
    }

}

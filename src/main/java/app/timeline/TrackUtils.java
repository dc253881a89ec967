/*
 * Static helpers for timeline tracks built on RecyclerView. They locate an item's rectangle from
 * its view holder, find the holder under a point, and build the default SliderState style.
 * calculateLineItemRect asks a PanelAdapter for a sub-rectangle of an item and passes it to
 * calculateItemRect, which adds the item's position from the layout.
 */
package app.timeline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.geometry.Size2;
import slider.SliderState;
import app.util.DimensionUtils;
import app.util.FontCache;
import app.util.Logger;
import com.jalralin.track.TrackDimens;
import com.jalralin.track.layouts.PanelAdapter;

import slideshow.videomaker.music.photoslideshow.R;

public class TrackUtils {

    /**
     * Returns a rectangle the size of the item view. Its left edge is helper.g of the child plus
     * tempRect.left plus the RecyclerView's left, and its top is tempRect.top alone. It returns
     * null when the holder has no adapter position, the RecyclerView has no layout manager, or the
     * holder has no item view.
     */
    public static RectF calculateItemRect(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, Rect tempRect) {
        if (tempRect == null) {
            // A null tempRect is replaced by an empty one, so both added offsets become zero.
            tempRect = new Rect();
            tempRect.setEmpty();
        }
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return null;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return null;
        }
        final View child = viewHolder.itemView;
        if (child == null) {
            return null;
        }

        final OrientationHelper helper = OrientationHelper.a(layoutManager);
        final float width = child.getWidth();
        final float height = child.getHeight();
        final float itemLeft = helper.g(child);
        // The vertical position ignores the child's own top, so callers must supply it through
        // tempRect.top.
        float left = itemLeft + tempRect.left + recyclerView.getLeft();
        float top = tempRect.top;
        return new RectF(left, top, width + left, height + top);
    }

    /**
     * Builds a new style each call, with every dimension converted from dp, or sp for the text
     * size, for this context. TextLabelPainter is set as the align strategy, so labels follow its
     * icon and text placement rules.
     */
    public static SliderState createTrackStyle(Context context) {
        SliderState style = new SliderState();

        style.color = Color.parseColor("#9c72b9");
        style.alpha = 1.0f;

        // TextLabelPainter reads index 0 of each offset as x and index 1 as y.
        style.iconOffset = new float[]{
                DimensionUtils.dpToPx(context, 4.0f),
                DimensionUtils.dpToPx(context, 4.0f),
                DimensionUtils.dpToPx(context, 4.0f)
        };

        style.textOffset = new float[]{
                DimensionUtils.dpToPx(context, 4.0f),
                DimensionUtils.dpToPx(context, 4.0f),
                0
        };

        style.cornerRadius = DimensionUtils.dpToPx(context, 3.0f);

        style.padding = DimensionUtils.dpToPx(context, 4.0f);
        style.margin = DimensionUtils.dpToPx(context, 12.0f);
        style.minWidth = DimensionUtils.dpToPx(context, 36.0f);

        style.minSliderSize = TrackDimens.getMinSliderSize();

        style.textColor = Color.parseColor("#e9e9e9");
        style.secondaryColor = Color.parseColor("#272727");
        style.textSize = DimensionUtils.spToPx(context, 10);
        style.typeface = FontCache.getTypeface(context, "Roboto-Medium.ttf");
        style.alignStrategy = new TextLabelPainter();

        style.handleSize = new Size2(
                DimensionUtils.dpToPx(context, 18.0f),
                DimensionUtils.dpToPx(context, 27.0f));

        style.leftHandle = ContextCompat.getDrawable(context, R.drawable.handle_left);
        style.rightHandle = ContextCompat.getDrawable(context, R.drawable.handle_right);
        style.editIcon = ContextCompat.getDrawable(context, R.drawable.icon_edit_small);
        style.endHandle = ContextCompat.getDrawable(context, R.drawable.handle_end);

        style.outline.offsetX = DimensionUtils.dpToPx(context, 1.0f);
        style.outline.offsetY = DimensionUtils.dpToPx(context, 1.0f);
        style.outline.strokeWidth = DimensionUtils.dpToPx(context, 0.5f);
        style.outline.radii = new float[]{
                DimensionUtils.dpToPx(context, 1.0f),
                DimensionUtils.dpToPx(context, 1.0f),
                DimensionUtils.dpToPx(context, 1.0f),
                DimensionUtils.dpToPx(context, 1.0f)};

        return style;
    }

    /**
     * A null RecyclerView or an empty spot both return null, so callers need only one check.
     */
    public static RecyclerView.ViewHolder findViewHolderAt(RecyclerView rv, float x, float y) {
        View touchedChildView = rv != null ? rv.findChildViewUnder(x, y) : null;
        return touchedChildView != null ? rv.getChildViewHolder(touchedChildView) : null;
    }

    public static RectF calculateLineItemRect(PanelAdapter panelAdapter, RecyclerView recyclerView,
        RecyclerView.ViewHolder viewHolder, int itemIndex, int classify) {
        if (panelAdapter == null) {
            Logger.error("TrackUtils", "calculateLineItemRect failed, panelAdapter == null");
            return null;
        }

        Rect tempRect = new Rect();
        // computeItemRect fills tempRect for this item index and classify value. The result then
        // passes through calculateItemRect, which adds the item's position within the list.
        panelAdapter.computeItemRect(tempRect, itemIndex, classify);
        return calculateItemRect(recyclerView, viewHolder, tempRect);
    }
}

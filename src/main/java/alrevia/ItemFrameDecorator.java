/*
 * Draws alignment guides over an item view: two drawables laid across its middle, and stroke lines
 * along each edge that the current ItemFlags mark as attached. The constructor loads the drawables
 * and the paint, then registers for attach-state and layout changes. Layout changes store the
 * bounds and position the drawables. setEdgeConfig, which the attach listener also reaches, swaps
 * the flags and rebuilds the edge lines. draw only paints what those steps prepared, in view-local
 * coordinates.
 */
package alrevia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.geometry.LineSegment;
import app.prefs2.ResIds;
import app.util.DimensionUtils;
import com.jalralin.graphicproc.graphicsitems.ItemView;

import java.util.ArrayList;
import java.util.List;

public class ItemFrameDecorator {
    private final Drawable startHandle;
    private final Drawable endHandle;
    private final List<LineSegment> edgeLines;
    /**
     * Serves as the stroke width and, halved, as the inset that keeps each edge stroke inside the
     * bounds.
     */
    private final float lineWidth;
    private final Paint linePaint;
    private final Rect bounds;
    private final int handleSize;

    /**
     * Never null: setEdgeConfig substitutes a fresh ItemFlags for null.
     */
    private ItemFlags edgeConfig;
    /**
     * Remembered so that layout changes rebuild the lines with the visibility last passed to
     * setEdgeConfig.
     */
    private boolean edgesVisible;

    public ItemFrameDecorator(Context context, ItemView itemView) {
        startHandle = ContextCompat.getDrawable(context, ResIds.verticalGuide);
        endHandle = ContextCompat.getDrawable(context, ResIds.horizontalGuide);
        edgeLines = new ArrayList<>();
        // 3dp in pixels, for example 9px at density 3.
        lineWidth = DimensionUtils.dpToPixelsFloat(context, 3f);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#C45461"));
        linePaint.setStrokeWidth(lineWidth);
        // Thickness of the two centre guides, 4dp, which is about 12px at density 3.
        handleSize = DimensionUtils.dpToPixels(context, 4f);
        bounds = new Rect();
        edgeConfig = new ItemFlags();

        // Attach-state changes feed their flags and state into setEdgeConfig, then schedule a
        // redraw.
        itemView.setOnAttachStateChangedListener((v, isAttached) -> onAttachStateChanged(itemView, v, isAttached));
        itemView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    private void onAttachStateChanged(ItemView itemView, ItemFlags edgeConfig, boolean isAttached) {
        setEdgeConfig(edgeConfig, isAttached);
        // Redraws on the next animation frame so the new guides appear.
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(itemView);
    }

    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        layoutHandles(left, top, right, bottom);
        updateLines(edgesVisible);
    }

    private void updateLines(boolean vertical) {
        // Before the first layout the bounds are empty, so the lines are left unchanged until a
        // size is known.
        if (bounds.isEmpty()) {
            return;
        }

        // Cleared before the visibility check, so hiding the edges removes every old line.
        edgeLines.clear();
        if (!vertical) {
            return;
        }

        // With lineWidth 9 the offset is 4.5, so the left line sits at x=4.5 and its stroke covers
        // 0 to 9.
        final float offset = lineWidth / 2f;
        if (edgeConfig.leftAttached) {
            // Only the width and height of bounds are used, so lines are placed from the view's
            // own origin whatever its left and top are.
            edgeLines.add(new LineSegment(new PointF(offset, 0), new PointF(offset, bounds.height())));
        }
        if (edgeConfig.topAttached) {
            edgeLines.add(new LineSegment(new PointF(0f, offset), new PointF(bounds.width(), offset)));
        }
        if (edgeConfig.rightAttached) {
            edgeLines.add(new LineSegment(new PointF(bounds.width() - offset, 0), new PointF(bounds.width() - offset, bounds.height())));
        }
        if (edgeConfig.bottomAttached) {
            edgeLines.add(new LineSegment(new PointF(bounds.width(), bounds.height() - offset), new PointF(0f, bounds.height() - offset)));
        }
    }

    private void layoutHandles(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        final int width = right - left;
        final int height = bottom - top;

        // A vertical strip handleSize wide, centred horizontally and full height; with width 1000
        // and handleSize 12 it spans x 494 to 506.
        startHandle.setBounds((width - handleSize) / 2, 0, (width + handleSize) / 2, height);
        // A horizontal strip handleSize tall, centred vertically and full width.
        endHandle.setBounds(0, (height - handleSize) / 2, width, (height + handleSize) / 2);
    }

    public void draw(Canvas canvas) {
        // Centre guides are drawn before the edge lines, so the lines paint over them.
        if (edgeConfig.verticalCenterAttached) {
            startHandle.draw(canvas);
        }
        if (edgeConfig.horizontalCenterAttached) {
            endHandle.draw(canvas);
        }

        for (LineSegment line : edgeLines) {
            PointF start = line.getStart();
            PointF end = line.getEnd();
            canvas.drawLine(start.x, start.y, end.x, end.y, linePaint);
        }
    }

    public void setEdgeConfig(ItemFlags edgeConfig, boolean vertical) {
        this.edgeConfig = edgeConfig == null ? new ItemFlags() : edgeConfig;
        edgesVisible = vertical;
        updateLines(vertical);
    }
}

/*
 * Draws snapping guides over an item view: centered vertical and horizontal drawables, plus
 * stroked lines along whichever edges the ItemFlags mark as attached. It listens to the view's
 * attach-state changes, which replace the flags and the visibility, and to layout changes, which
 * update bounds and guide positions. Both paths rebuild borderLines, and draw strokes them. Lines
 * use view-local coordinates taken from the bounds' width and height.
 */
package app.graphic.edit;

import alrevia.ItemFlags;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.jalralin.graphicproc.graphicsitems.ItemView;

import app.prefs2.ResIds;

import app.geometry.LineSegment;

import app.util.DensityUtils;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class ItemBorderDrawer {

    private final Drawable verticalHandle;
    private final Drawable horizontalHandle;
    private final Paint borderPaint;
    private final float strokeWidth;
    /**
     * Rebuilt on each flag or layout change; left empty while the lines are hidden.
     */
    private final List<LineSegment> borderLines;
    /**
     * Thickness of the center guides in pixels, 4dp.
     */
    private final int handleSize;
    private final Rect bounds;
    private ItemFlags borderState;
    /**
     * Last visibility passed to setBorderState, so that a layout change rebuilds the lines with
     * the same visibility.
     */
    private boolean linesVisible;

    public ItemBorderDrawer(Context context, ItemView itemView) {

        this.verticalHandle = ContextCompat.getDrawable(context, ResIds.verticalGuide);
        this.horizontalHandle = ContextCompat.getDrawable(context, ResIds.horizontalGuide);
        this.borderLines = new ArrayList<LineSegment>();
        this.strokeWidth = DensityUtils.dpToPxFloat(context, 3.0f);
        // Flag 7 combines ANTI_ALIAS_FLAG, FILTER_BITMAP_FLAG and DITHER_FLAG.
        this.borderPaint = new Paint(7);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(Color.parseColor(StringDecoder.decode("", "")));
        this.borderPaint.setStrokeWidth(strokeWidth);
        this.handleSize = DensityUtils.dpToPx(context, 4.0f);
        this.bounds = new Rect();
        this.borderState = new ItemFlags();

        itemView.setOnAttachStateChangedListener((edt_view, b) -> onAttachChanged(itemView, edt_view, b));
        itemView.addOnLayoutChangeListener((edtView, i, i1, i2, i3, i4, i5, i6, i7) -> onLayoutChanged(edtView, i, i1, i2, i3, i4, i5, i6, i7));

    }

    private void onAttachChanged(ItemView itemView, ItemFlags edt_view, boolean b) {
        setBorderState(edt_view, b);
        ViewCompat.postInvalidateOnAnimation(itemView);
    }

    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        layoutHandles(left, top, right, bottom);
        updateBorderLines(linesVisible);
    }

    private void updateBorderLines(boolean show) {

        float offset;

        // Before the first layout the bounds are empty; returning before the clear leaves the list
        // as it was.
        if (bounds.isEmpty()) return;

        borderLines.clear();
        if (!show) return;

        // Lines are inset by half the stroke so the whole stroke stays inside the view. At density
        // 2, 3dp gives a 6px stroke and a 3px inset.
        offset = strokeWidth / 2.0f;

        if (borderState.leftAttached) {
            borderLines.add(new LineSegment(new PointF(offset, 0), new PointF(offset, bounds.height())));
        }
        if (borderState.topAttached) {
            borderLines.add(new LineSegment(new PointF(0, offset), new PointF(bounds.width(), offset)));
        }
        if (borderState.rightAttached) {
            borderLines.add(new LineSegment(new PointF(bounds.width() - offset, 0), new PointF(bounds.width() - offset, bounds.height())));
        }
        if (borderState.bottomAttached) {
            borderLines.add(new LineSegment(new PointF(bounds.width(), bounds.height() - offset), new PointF(0, bounds.height() - offset)));
        }
    }

    /**
     * Centers each guide across the view; with width 500 and handleSize 8, the vertical guide
     * spans x 246 to 254 over the full height.
     */
    private void layoutHandles(int left, int top, int right, int bottom) {

        int width;
        int height;

        bounds.set(left, top, right, bottom);

        width = right - left;
        height = bottom - top;

        verticalHandle.setBounds((width - handleSize) / 2, 0, (width + handleSize) / 2, height);
        horizontalHandle.setBounds(0, (height - handleSize) / 2, width, (height + handleSize) / 2);

    }

    public void draw(Canvas canvas) {
        PointF start;
        PointF end;
        // Center guides depend only on the flags, not on linesVisible.
        if (borderState.verticalCenterAttached) {
            verticalHandle.draw(canvas);
        }
        if (borderState.horizontalCenterAttached) {
            horizontalHandle.draw(canvas);
        }

        for (LineSegment segment : borderLines) {
            start = segment.getStart();
            end = segment.getEnd();
            canvas.drawLine(start.x, start.y, end.x, end.y, borderPaint);
        }

    }

    /**
     * A null state becomes empty flags, so draw and updateBorderLines never see null.
     */
    public void setBorderState(ItemFlags state, boolean itemViewManipulated) {

        this.borderState = state != null ? state : new ItemFlags();
        linesVisible = itemViewManipulated;
        updateBorderLines(itemViewManipulated);
    }
}

/*
 * Draws a circular color-picker loupe and samples the pixel under it. The handle's travel area is
 * a quadrilateral of corners in screen coordinates, kept in points, which updatePoints fills
 * either from an attached item's padded bounds mapped through its matrix or from the plain width,
 * height and offset. move steps the position but stops it where its path from the center crosses
 * an edge, then pickColor reads the bitmap pixel under the position, tints the ring with it and
 * informs both listeners. draw renders the ring, filled with the picked color or with a
 * placeholder image while the color is transparent.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.util.ImageUtils;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import app.geometry.LineSegment;
import app.geometry.PointAccumulator;

public class ColorPickerHandle {
    protected View view;

    /**
     * White outline with a black shadow, used for both ring borders and the crosshair ticks.
     */
    protected final Paint strokePaint;
    private final int radius;
    protected final int ringWidth;
    private final int tickOffset;
    private final int tickLength;

    protected Context context;

    protected BorderedGraphicItem item;
    protected float offsetX;
    protected float offsetY;

    protected PointF position;
    protected PointF center;

    protected int width;
    protected int height;

    /**
     * Corner coordinates as x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
     * followed by the center at indices 8 and 9.
     */
    protected float[] points = new float[10];
    protected boolean changed;

    protected final Paint colorPaint;

    protected ColorPickerListener listener;
    protected boolean visible = true;
    protected Bitmap bitmap;
    /**
     * Held weakly so the handle does not keep its listener reachable; notifyListener quietly does
     * nothing once it has been collected.
     */
    protected WeakReference<HandleListener> listenerRef;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    private final Bitmap emptyBitmap;

    public ColorPickerHandle(Context context) {
        this.context = context;

        radius = dpToPx(this.context, 39);
        ringWidth = dpToPx(this.context, 9);
        tickOffset = dpToPx(this.context, 2.1f);
        tickLength = dpToPx(this.context, 5);

        final float strokeShadow = dpToPx(this.context, 2);
        float strokeWidth = dpToPx(this.context, 1.2f);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setShadowLayer(strokeShadow, 0, 0, Color.BLACK);

        colorPaint = new Paint();
        colorPaint.setStyle(Paint.Style.STROKE);
        colorPaint.setStrokeWidth(ringWidth);
        colorPaint.setColor(Color.TRANSPARENT);
        colorPaint.setAntiAlias(true);

        emptyBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.bg_empty);
    }

    /**
     * Rounds to the nearest pixel: at density 2.0, 39dp gives 78.5, which truncates to 78, and
     * 1.2dp gives 2.9, which truncates to 2.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Rebuilds the corner array and recenters the handle, so any earlier position is discarded
     * each time this runs.
     */
    protected void updatePoints() {
        if (item != null) {
            RectF bounds = item.getPaddedBounds();
            float[] dst = new float[10];
            float left = bounds.left;
            float top = bounds.top;
            float right = bounds.right;
            float bottom = bounds.bottom;
            float centerX = bounds.centerX();
            float centerY = bounds.centerX();
            dst[0] = left;
            dst[1] = top;
            dst[2] = right;
            dst[3] = top;
            dst[4] = right;
            dst[5] = bottom;
            dst[6] = left;
            dst[7] = bottom;
            dst[8] = centerX;
            dst[9] = centerY;

            // Transforms the corners into the item's rotated or scaled placement before the offset
            // is added.
            item.getMatrix().mapPoints(points, dst);

            // Shifts only the eight corner values, since indices 8 and 9 are overwritten with the
            // computed center below.
            for (int i = 0; i < points.length - 2; i++) {
                if (i % 2 == 0) {
                    points[i] = points[i] + offsetX;
                } else {
                    points[i] = points[i] + offsetY;
                }
            }
        } else {
            points[0] = offsetX;
            points[1] = offsetY;
            points[2] = width + offsetX;
            points[3] = offsetY;
            points[4] = width + offsetX;
            points[5] = height + offsetY;
            points[6] = offsetX;
            points[7] = height + offsetY;
        }

        // The center comes from the four edges just built, so it must be computed after every
        // corner is in place.
        center = computeCenter();
        points[8] = center.x;
        points[9] = center.y;

        setPosition(center);
    }

    protected void onGraphicAttached() {
        throw new NullPointerException();
    }

    public void draw(Canvas canvas) {
        if (position == null) {
            return;
        }
        // The outer border sits at the full radius, and the inner border sits one ring width plus
        // one stroke width further in.
        canvas.drawCircle(position.x, position.y, radius, strokePaint);
        canvas.drawCircle(position.x, position.y,
                radius - ringWidth - strokePaint.getStrokeWidth(), strokePaint);

        // A transparent color means nothing has been picked, so a placeholder image is shown
        // inside the ring instead of an invisible stroke.
        if (colorPaint.getColor() == Color.TRANSPARENT) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);

            RectF rectF = new RectF();
            rectF.left = position.x - radius;
            rectF.right = position.x + radius;
            rectF.top = position.y - radius;
            rectF.bottom = position.y + radius;

            Path clipPath = new Path();
            // Clips to the annulus between the two borders, trimmed by half a stroke width on each
            // side, so the bitmap fills only the ring band.
            clipPath.addCircle(position.x, position.y, radius - (strokePaint.getStrokeWidth() / 2f), Path.Direction.CW);
            Path clipInnerPath = new Path();
            clipInnerPath.addCircle(position.x, position.y, radius - ringWidth - (strokePaint.getStrokeWidth() / 2f), Path.Direction.CW);
            clipPath.op(clipInnerPath, Path.Op.DIFFERENCE);
            canvas.save();
            canvas.clipPath(clipPath);
            canvas.drawBitmap(emptyBitmap, new Rect(0, 0, emptyBitmap.getWidth(), emptyBitmap.getHeight()), rectF, paint);
            canvas.restore();
        } else {
            // A stroke of width ringWidth centered on this radius fills the gap between the
            // borders; at density 2.0 the radius is 78 - 9 - 1 = 68, so the band spans 59 to 77
            // and lies inside the borders at 79 and 58.
            canvas.drawCircle(position.x, position.y,
                    radius - (ringWidth / 2f) - (strokePaint.getStrokeWidth() / 2), colorPaint);
        }

        // Draw crosshair ticks
        //  Left
        canvas.drawLine(position.x - tickOffset, position.y, position.x - tickOffset - tickLength, position.y, strokePaint);
        //  Right
        canvas.drawLine(position.x + tickOffset, position.y, position.x + tickOffset + tickLength, position.y, strokePaint);
        //  Bottom
        canvas.drawLine(position.x, position.y + tickOffset, position.x, position.y + tickOffset + tickLength, strokePaint);
        //  Top
        canvas.drawLine(position.x, position.y - tickOffset, position.x, position.y - tickOffset - tickLength, strokePaint);
    }

    /**
     * Returns the four edges of the travel area, in the order top, right, bottom, left, each
     * ending where the next one begins.
     */
    protected List<LineSegment> createSegments() {
        List<LineSegment> lineSegments = new ArrayList<>();
        LineSegment top = new LineSegment(new PointF(points[0], points[1]), new PointF(points[2], points[3]));
        LineSegment right = new LineSegment(new PointF(points[2], points[3]), new PointF(points[4], points[5]));
        LineSegment bottom = new LineSegment(new PointF(points[4], points[5]), new PointF(points[6], points[7]));
        LineSegment left = new LineSegment(new PointF(points[6], points[7]), new PointF(points[0], points[1]));
        lineSegments.add(top);
        lineSegments.add(right);
        lineSegments.add(bottom);
        lineSegments.add(left);
        return lineSegments;
    }

    protected PointF computeCenter() {
        PointAccumulator pointAccumulator = new PointAccumulator(Float.MAX_VALUE, Float.MAX_VALUE);
        List<LineSegment> lineSegments = createSegments();
        for (LineSegment lineSegment : lineSegments) {
            pointAccumulator.addVertex(lineSegment.getStart());
            pointAccumulator.addVertex(lineSegment.getEnd());
        }
        pointAccumulator.close();
        return pointAccumulator.getCenter();
    }

    public PointF getPosition() {
        return position;
    }

    public void notifyListener() {
        HandleListener handleListener = null;
        if (listenerRef != null) {
            handleListener = listenerRef.get();
        }
        if (handleListener != null) {
            handleListener.onHandleChanged(this);
        }
    }

    public boolean hasBitmap() {
        return ImageUtils.isBitmapValid(bitmap);
    }

    public void notifyPickFinished() {
        if (listener != null) {
            listener.onPickFinished();
        }
    }

    /**
     * Moves by a delta but keeps the handle inside the travel area by testing the straight path
     * from the center to the target against each edge.
     */
    public void move(float dx, float dy) {
        if (center == null || position == null || (dx == 0 && dy == 0)) {
            return;
        }

        PointF toPoint = new PointF((position.x + dx), (position.y + dy));
        List<LineSegment> edges = createSegments();
        PointF intersection = null;
        LineSegment lineSegment = new LineSegment(center, toPoint);
        // Takes the first edge, in top, right, bottom, left order, whose intersection with the
        // path is non-null, and lands the handle on that point.
        for (LineSegment segment : edges) {
            intersection = segment.segmentIntersection(lineSegment);
            if (intersection != null) {
                break;
            }
        }

        if (intersection != null) {
            setPosition(intersection);
        } else {
            setPosition(toPoint);
        }

        pickColor();
    }

    /**
     * Converts the screen position to bitmap coordinates by subtracting the offset, then clamps
     * them into the bitmap: with a width of 100, 130.7 becomes 99 and -3.2 becomes 0.
     */
    public void pickColor() {
        float uX = offsetX;
        float uY = offsetY;
        if (hasBitmap()) {
            int x = (int) Math.min(bitmap.getWidth() - 1, position.x - uX);
            x = (int) Math.max(0, x);
            int y = (int) Math.min(bitmap.getHeight() - 1, position.y - uY);
            y = (int) Math.max(0, y);

            int color = bitmap.getPixel(x, y);
            // A fully transparent pixel is reported as black, which also keeps draw from falling
            // back to the placeholder image.
            if (color == Color.TRANSPARENT) {
                color = Color.BLACK;
            }
            setColor(color);
            if (listener != null) {
                listener.onColorChanged(new int[]{color});
            }
        }
        // Runs even when there is no valid bitmap, so the handle listener still sees every move.
        notifyListener();
    }

    protected void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public interface ColorPickerListener {
        void onColorChanged(int[] selectedColor);

        void onPickFinished();
    }

    public interface HandleListener {
        void onHandleChanged(ColorPickerHandle colorPickerHandle);
    }

    public void setHandleListener(HandleListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public void setColorListener(ColorPickerListener colorListener) {
        this.listener = colorListener;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Notifies the handle listener at once so it can react to the new source image.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        notifyListener();
    }

    public void attach(BorderedGraphicItem item) {
        this.item = item;
        updatePoints();
        onGraphicAttached();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setColor(int color) {
        colorPaint.setColor(color);
    }

    public void setView(View view) {
        this.view = view;
    }

    public boolean isVisible() {
        return visible;
    }
}

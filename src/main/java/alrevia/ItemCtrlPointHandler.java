/*
 * Draws and drives the on-canvas controls of a MosaicItem: a draggable icon at the item's handle
 * position and, for resizable shapes, two round handles at the right and top edge centers. draw()
 * records the icon's bounds in hitRect. onDown() uses those bounds and the handle squares to set
 * one gesture flag. onMove() turns drag deltas into an offset change or a one-axis scale, and
 * onUp() clears the flags. The flags and lastScale live in this object, so one instance tracks a
 * single gesture at a time, and items of any other type are ignored.
 */
package alrevia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.core.view.ViewCompat;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.ItemListenerDispatcher;
import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;

import app.graphicsconfig.DrawableIds;
import app.util.DimensionUtils;
import app.util.GeometryUtil;
import app.util.ImageUtils;

public class ItemCtrlPointHandler {

    private final ItemView view;
    private final ItemListenerDispatcher actionHandler;
    private final android.content.Context context;

    private Paint paint;
    private final int handleRadius;
    private final Bitmap iconBitmap;

    /**
     * Bounds of the icon as last drawn. onDown and containsPoint test against it, so it is only as
     * current as the last draw call.
     */
    private RectF hitRect = new RectF();

    private final AttachHelper edgeLimiter;
    private GraphicItemStore itemManager;

    /**
     * At most one of these three flags is set per gesture. onDown chooses it and onUp clears all
     * three together.
     */
    private boolean isDragging = false;
    private boolean isStartHandleDrag = false;
    private boolean isEndHandleDrag = false;
    /**
     * Reference length from the previous scale step. It is zero right after onDown, which makes
     * the first move of a handle drag yield a factor of exactly 1.
     */
    private float lastScale;

    public ItemCtrlPointHandler(android.content.Context context, ItemView view, ItemListenerDispatcher actionHandler) {
        if (context == null) {
            throw new IllegalArgumentException("context may not be null");
        }
        this.context = context;
        this.handleRadius = DimensionUtils.dpToPx(context, 6.0f);
        this.view = view;
        this.actionHandler = actionHandler;
        this.itemManager = GraphicItemStore.getInstance(context);
        this.edgeLimiter = new AttachHelper(DimensionUtils.dpToPx(context, 5.0f), DimensionUtils.dpToPx(context, 8.0f));
        initPaint();
        // Decoded once. If it is null, draw() returns early, hitRect stays empty and icon drags
        // never start.
        iconBitmap = ImageUtils.decodeResource(context.getResources(), DrawableIds.dragHandleIcon);
    }

    private float computeScale(MosaicItem item, int pointType, float dragPointX, float dragPointY) {
        PointF[] points = getControlPoints(item);

        if (hasNullPoint(points)) {
            return 1.0f;
        }

        // pointType 1 (end handle) keeps points[0] and points[1] in order, while pointType 0
        // (start handle) swaps them, so startPoint and movePoint trade places.
        PointF[] orderPoints = orderPoints(points, pointType);
        PointF startPoint = orderPoints[0];
        PointF movePoint = orderPoints[1];
        PointF coreCtrlPoint = points[2];
        double angle = item.getRotation();
        // The drag is projected onto the rotated item's axis; the start handle uses an axis 90
        // degrees further on.
        if (pointType == 1) {
            angle = Math.toRadians(angle);
        } else {
            // 终点角度刚好垂直,需要加90度.
            angle = Math.toRadians(item.getRotation() + 90.0f);
        }
        // Rotates the drag vector by -angle and keeps its y part. With rotation 0 this is dragY
        // for the end handle and -dragX for the start handle.
        float orientedDragY = (float) (-Math.sin(angle) * dragPointX + Math.cos(angle) * dragPointY);
        float currentLength = GeometryUtil.distance(startPoint.x, startPoint.y, coreCtrlPoint.x, coreCtrlPoint.y);
        // newLength is movePoint's distance to points[2], multiplied by getRatioScale for the
        // start handle and divided by it for the end handle.
        float newLength = computeScaledDistance(item, pointType, coreCtrlPoint, movePoint);
        float moveDelta = newLength - Math.max(currentLength, 1.0f);

        // Inside the bound, the projected drag passes through edgeLimiter together with the length
        // difference. Out of bound, it is used unchanged.
        if (!isOutOfBound(orientedDragY, Math.max(currentLength, 1.0f), newLength)) {
            // 没达到边界, 边界做吸附
            orientedDragY = edgeLimiter.filterMove(orientedDragY, moveDelta);
        }

        float multiplier = 1.0f;
        // Example: with lastScale 100, orientedDragY -10 gives 1.1 and orientedDragY 10 gives 0.9.
        // A drag of 100 or more gives 0 or below, which applyScale rejects.
        if (lastScale != 0) {
            multiplier = (lastScale - orientedDragY) / lastScale;
        }
        // Stored for the next move, so each factor is relative to the length measured on the
        // previous step, floored at 1.
        lastScale = Math.max(currentLength, 1.0f);
        return multiplier;
    }

    /**
     * True when the drag points against what the lengths show: a negative drag with currentLength
     * >= newLength, or a positive drag with currentLength <= newLength.
     */
    private boolean isOutOfBound(float orientedDragY, float currentLength, float newLength) {
        return (orientedDragY < 0 && currentLength >= newLength)
                || (orientedDragY > 0 && currentLength <= newLength);
    }

    /**
     * Centers the icon on getHandlePosition and keeps its box in hitRect for later hit tests.
     */
    private void drawIconHandle(Canvas canvas, MosaicItem item) {
        hitRect.setEmpty();
        // 默认的位置
        float left = item.getHandlePosition()[0] - iconBitmap.getWidth() / 2f;
        float top = item.getHandlePosition()[1] - iconBitmap.getHeight() / 2f;

        canvas.drawBitmap(iconBitmap, left, top, null);
        hitRect.set(left, top, left + iconBitmap.getWidth(), top + iconBitmap.getHeight());
    }

    private void drawHandles(Canvas canvas, MosaicItem item) {
        // Non-resizable shapes get no handles drawn, and onDown also ignores handle hits on them.
        if (item.isShapeResizable()) {
            canvas.drawCircle(item.getRightEdgeCenter()[0], item.getRightEdgeCenter()[1], handleRadius, paint);
            canvas.drawCircle(item.getTopEdgeCenter()[0], item.getTopEdgeCenter()[1], handleRadius, paint);
        }

    }

    private float computeScaledDistance(MosaicItem item, int pointType, PointF fixPoint, PointF movePoint) {
        final float scaledDistance = GeometryUtil.distance(movePoint.x, movePoint.y, fixPoint.x, fixPoint.y)
                * (pointType == 0 ? item.getRatioScale() : (1.0f / item.getRatioScale()));
        return scaledDistance;
    }

    private PointF[] orderPoints(PointF[] points, int pointType) {
        PointF[] orderedPoints = new PointF[2];
        if (pointType == 1) {
            orderedPoints[0] = points[0];
            orderedPoints[1] = points[1];
        } else {
            orderedPoints[0] = points[1];
            orderedPoints[1] = points[0];
        }
        return orderedPoints;
    }

    private void applyStrength(float dragPointX, float dragPointY, GraphicItem item) {
        MosaicItem mosaicItem = (MosaicItem) item;
        double radiansAngle = Math.toRadians(mosaicItem.getRotation());
        // Only the drag component along the item's rotated y axis moves the offset. At rotation 0
        // that is dragY alone; at 90 degrees it is -dragX.
        float dragYProjected = (float) (-Math.sin(radiansAngle) * dragPointX + Math.cos(radiansAngle) * dragPointY);
        mosaicItem.adjustOffset(dragYProjected);
        // Listeners receive a touch-down dispatch on every move step, then a redraw is posted for
        // the next animation frame.
        actionHandler.dispatchTouchDown(view, item);
        ViewCompat.postInvalidateOnAnimation(view);
    }

    private void applyScale(GraphicItem item, float dragPointX, float dragPointY, int pointType) {
        MosaicItem mosaicItem = (MosaicItem) item;
        float scaleFactor = computeScale(mosaicItem, pointType, dragPointX, dragPointY);
        // A factor of exactly 1, as on the first move after onDown, or one of 0 or below leaves
        // the item untouched and sends no dispatch.
        if (scaleFactor > 0f && scaleFactor != 1.0f) {
            mosaicItem.scaleAxis(pointType, scaleFactor);
            actionHandler.dispatchSelect(view, item);
            ViewCompat.postInvalidateOnAnimation(view);
        }
    }

    private boolean hasNullPoint(PointF[] points) {
        if (points[0] == null || points[1] == null || points[2] == null) {
            return true;
        }
        return false;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void draw(Canvas canvas, GraphicItem graphicItem) {
        if (!(graphicItem instanceof MosaicItem)) {
            return;
        }

        // Without the icon, neither the icon nor the handles are drawn.
        if (iconBitmap == null) {
            return;
        }

        MosaicItem mosaicItem = (MosaicItem) graphicItem;

        drawIconHandle(canvas, mosaicItem);

        drawHandles(canvas, mosaicItem);

    }

    /**
     * Returns four slots with the last left null. [0] is the midpoint of the first two corners in
     * getCurrentPoints, [1] is the midpoint of the second and third, and [2] is the point at
     * indices 8 and 9.
     */
    public PointF[] getControlPoints(MosaicItem item) {
        PointF[] allPoints = new PointF[4];
        // 以控制点的中心点为起止点
        float[] point = item.getCurrentPoints();
        allPoints[0] = new PointF((point[0] + point[2]) / 2, (point[1] + point[3]) / 2);
        allPoints[1] = new PointF((point[2] + point[4]) / 2, (point[3] + point[5]) / 2);
        allPoints[2] = new PointF(point[8], point[9]);
        return allPoints;
    }

    /**
     * The flags are not tied to any item, so this is true for whichever MosaicItem is passed while
     * a gesture runs.
     */
    public boolean isActive(GraphicItem item) {
        return item instanceof MosaicItem
                && (isDragging
                || isStartHandleDrag || isEndHandleDrag);
    }

    public boolean containsPoint(float x, float y) {
        return hitRect.contains(x, y);
    }

    public boolean onDown(MotionEvent e, GraphicItem graphicItem) {
        if (!(graphicItem instanceof MosaicItem)) {
            return false;
        }
        MosaicItem mosaicItem = (MosaicItem) graphicItem;
        // Resetting here makes the first onMove of a new handle drag return a factor of 1.
        lastScale = 0.0f;
        // The end handle is tested before the start handle, which is tested before the icon. A
        // handle hit on a non-resizable item falls through to the icon test.
        if (isEndHandleHit(mosaicItem, e.getX(), e.getY())) {
            if (mosaicItem.isShapeResizable()) {
                this.isEndHandleDrag = true;
                return true;
            }
        }

        if (isStartHandleHit(mosaicItem, e.getX(), e.getY())) {
            if (mosaicItem.isShapeResizable()) {
                this.isStartHandleDrag = true;
                return true;
            }
        }

        // hitRect comes from the last draw, so the icon must have been drawn before it can be
        // grabbed.
        if (hitRect.contains(e.getX(), e.getY())) {
            this.isDragging = true;
            return true;
        }

        return false;
    }

    public boolean onMove(float dragDeltaX, float dragDeltaY, GraphicItem graphicItem) {
        if (!(graphicItem instanceof MosaicItem)) {
            return false;
        }

        MosaicItem mosaicItem = (MosaicItem) graphicItem;

        // An icon drag changes the offset; the end handle scales axis 1 and the start handle
        // scales axis 0.
        if (isDragging) {
            applyStrength(dragDeltaX, dragDeltaY, graphicItem);
            return true;
        }

        if (isEndHandleDrag) {
            applyScale(graphicItem, dragDeltaX, dragDeltaY, 1);
            return true;
        }
        if (isStartHandleDrag) {
            applyScale(graphicItem, dragDeltaX, dragDeltaY, 0);
            return true;
        }
        return false;
    }

    public boolean onUp(GraphicItem graphicItem) {
        if (!(graphicItem instanceof MosaicItem)) {
            return false;
        }
        if (isActive((MosaicItem) graphicItem)) {
            // Only handle drags send a deselect. All three flags are cleared in either case, so
            // the next onDown starts fresh.
            if (isStartHandleDrag || isEndHandleDrag) {
                actionHandler.dispatchDeselect(view, graphicItem);
            }
            this.isDragging = false;
            this.isStartHandleDrag = false;
            this.isEndHandleDrag = false;
            return true;
        }
        return false;
    }

    public boolean isStartHandleHit(MosaicItem item, float x, float y) {
        // The hit area is a square four handle radii wide. The start hit uses getTopEdgeCenter,
        // while the end hit uses getRightEdgeCenter.
        RectF startRect = new RectF(item.getTopEdgeCenter()[0] - handleRadius * 2,
                item.getTopEdgeCenter()[1] - handleRadius * 2,
                item.getTopEdgeCenter()[0] + handleRadius * 2,
                item.getTopEdgeCenter()[1] + handleRadius * 2);

        return startRect.contains(x, y);
    }

    /**
     * With the 6 dp handleRadius from the constructor, each hit square is 24 dp across, centered
     * on its edge point.
     */
    public boolean isEndHandleHit(MosaicItem item, float x, float y) {
        RectF endRect = new RectF(item.getRightEdgeCenter()[0] - handleRadius * 2,
                item.getRightEdgeCenter()[1] - handleRadius * 2,
                item.getRightEdgeCenter()[0] + handleRadius * 2,
                item.getRightEdgeCenter()[1] + handleRadius * 2);

        return endRect.contains(x, y);
    }
}

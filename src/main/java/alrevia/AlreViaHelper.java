/*
 * Lets the user reshape the four-sided crop viewports of a grid collage by dragging handles drawn
 * at the midpoints of the selected cell's edges. drawHandles paints each handle and stores its hit
 * rectangle and availability flag. onTouchDown must follow a draw, because it hit-tests those
 * stored rectangles to choose dragMode. onTouchMove turns the pointer into a 0–100 percentage
 * coordinate and passes it to one of four snap routines. On the first move these gather the
 * connected cells sharing the dragged edge into alignedItems, move their matching corners and hand
 * them to commitItemTransforms; onTouchUp then resets dragMode.
 */
package alrevia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;

import app.graphicsconfig.DrawableIds;
import app.graphicsconfig.GraphicsConfigStore;
import app.util.ImageUtils;
import app.util.Logger;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ItemConstants;
import com.jalralin.graphicproc.graphicsitems.MaskPathItem;
import com.jalralin.graphicproc.graphicsitems.TransformHolder;
import com.jalralin.graphicproc.utils.TemplateChecker;

import app.geometry.LineSegment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the state of one drag: the chosen edge, the view size and two mask values captured at
 * touch down, and the cell set cached on the first move. Instances come only from create, since
 * the constructor is private.
 */
public class AlreViaHelper {

    // Edge that is being dragged; MODE_NONE when no handle is held
    private static final int MODE_LEFT = 1;
    /**
     * The edge codes are distinct powers of two but are only ever compared with ==, never combined
     * as bit flags; MODE_NONE is the idle value that onTouchMove and onTouchUp test for.
     */
    private static final int MODE_RIGHT = 2;
    private static final int MODE_TOP = 4;
    private static final int MODE_BOTTOM = 8;
    private static final int MODE_NONE = 16;

    private Context context;
    /**
     * Obtained once in the constructor; every grid, selection and template lookup in this class
     * goes through this store.
     */
    private GraphicItemStore itemManager;
    /**
     * Both handle bitmaps are decoded from the same drawable id. Left and right handles use
     * horizontalHandleBitmap, top and bottom use verticalHandleBitmap, and a null in either one
     * stops all handle drawing through canAdjustItem.
     */
    private Bitmap horizontalHandleBitmap;
    private Bitmap verticalHandleBitmap;
    private float downX, downY;
    /**
     * Set only by checkDragHandle at touch down and reset by onTouchUp; adjustDraggedItem switches
     * on it to pick the edge and the snap routine.
     */
    private int dragMode = MODE_NONE;
    /**
     * Layout size of the grid, captured on each onTouchDown. onTouchMove uses it as the valid
     * pointer range and as the divisor that turns pixels into percentages, and
     * commitItemTransforms passes it to every rebuilt mask.
     */
    private int viewWidth, viewHeight;
    private long downTime;
    /**
     * Taken at ACTION_DOWN from the grid's getGap and getCellHeight, and handed unchanged to each
     * MaskPathItem that commitItemTransforms builds during the gesture.
     */
    private float scaleX, scaleY;
    /**
     * Rewritten on each move with whether the touch lies before or after the viewport edge being
     * dragged.
     */
    private int dragSide = MODE_NONE;
    /**
     * Cells that move together with the dragged edge. Cleared at touch down; the first snap call
     * that finds it empty fills it and then replaces the field with a new set, and later moves
     * reuse that set instead of searching again.
     */
    private HashSet<GridImageItem> alignedItems = new HashSet<>();

    /**
     * Read only by canAdjustItem, so turning it off stops handles from being drawn and stops their
     * flags and rectangles from being refreshed.
     */
    private boolean enabled = true;

    /**
     * Each has*Handle flag is rewritten on every drawHandles pass from that edge's range check,
     * and checkDragHandle only accepts a handle whose flag is true.
     */
    private boolean hasLeftHandle = false;
    private boolean hasTopHandle = false;

    private boolean hasRightHandle = false;

    private boolean hasBottomHandle = false;

    /**
     * Hit rectangles of the handles, stored as the untransformed bitmap box around each edge
     * midpoint in coordinates before the canvas scale; the rotation and inverse scale applied when
     * drawing are not reflected in them.
     */
    private RectF leftHandleRect = new RectF();
    private RectF topHandleRect = new RectF();
    private RectF rightHandleRect = new RectF();
    private RectF bottomHandleRect = new RectF();

    /**
     * Fails at once on a null context because the store lookup and both resource decodes need it.
     */
    private AlreViaHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context may not be null");
        }
        this.context = context;
        itemManager = GraphicItemStore.getInstance(context);
        horizontalHandleBitmap = ImageUtils.decodeResource(context.getResources(), DrawableIds.alreViaHandle);
        verticalHandleBitmap = ImageUtils.decodeResource(context.getResources(), DrawableIds.alreViaHandle);
    }

    /**
     * Each call returns a fresh helper with its own drag state; instances share only the store
     * they look up.
     */
    public static AlreViaHelper create(Context context) {
        return new AlreViaHelper(context);
    }

    /**
     * Draws nothing unless canAdjustItem passes for the current grid; in that case the handle
     * flags and rectangles keep the values from the last draw that did run.
     */
    public void drawHandles(Canvas canvas) {
        GridContainerItem containerItem = itemManager.getGridItem();
        if (canAdjustItem(containerItem)) {
            // The container's item scale goes to each draw call so handles move with the scaled
            // canvas while keeping their own size.
            float scale = containerItem.getItemScale();
            GridImageItem selectedItem = containerItem.getSelectedItem();
            drawLeftHandle(canvas, selectedItem, scale);
            drawTopHandle(canvas, selectedItem, scale);
            drawRightHandle(canvas, selectedItem, scale);
            drawBottomHandle(canvas, selectedItem, scale);
        }
    }

    /**
     * Starts a drag only for an ACTION_DOWN that lands on a handle drawn in the latest pass; it
     * returns false for grid index 0, for templates TemplateChecker rejects, and for any other
     * action.
     */
    public boolean onTouchDown(MotionEvent event) {
        int mainSelectedItemIndex = itemManager.getGridItemIndex();
        // Grid index 0 never allows dragging, so this returns before any drag state is touched.
        if (mainSelectedItemIndex == 0) {
            return false;
        }

        // Templates rejected by TemplateChecker are logged and refused here as well as in
        // canAdjustItem.
        int templateDrawableId = GraphicsConfigStore.getTemplateDrawableId(context, itemManager.getGridItemIndex());

        if (TemplateChecker.isUnsupportedTemplate(templateDrawableId)) {
            Logger.error("ItemAdjustDra", "The template is not supported adjust drag!");
            return false;
        }

        GraphicItem gridItem = itemManager.getGridItem();
        if (gridItem != null) {
            // The layout size is cached even for non-down events, because the bounds check and
            // percentage conversion in onTouchMove depend on it.
            viewWidth = gridItem.getLayoutWidth();
            viewHeight = gridItem.getLayoutHeight();
        }
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // Clearing the cache forces the first move of this gesture to search again for the
            // cells sharing the dragged edge.
            alignedItems.clear();
            downTime = System.currentTimeMillis();
            // These two values feed commitItemTransforms for the whole gesture, so they are fixed
            // at the moment the finger goes down.
            scaleX = itemManager.getGridItem().getGap();
            scaleY = itemManager.getGridItem().getCellHeight();
            // The return value tells the caller whether this helper took the down event.
            return checkDragHandle(event);

        }
        return false;
    }

    /**
     * Consumes moves only while a drag is active. The result of adjustDraggedItem does not change
     * the return value: the early return already ruled out MODE_NONE, so the final condition
     * always holds and true is returned.
     */
    public boolean onTouchMove(MotionEvent event) {
        float posX = event.getX();
        float posY = event.getY();

        int action = MotionEventCompat.getActionMasked(event);
        GridImageItem gridImageItem = itemManager.getGridItemInfo();
        // Without selected cell info or an active handle, the move is left for other handlers.
        if (gridImageItem == null || dragMode == MODE_NONE) {
            return false;
        }
        // A pointer on or beyond the layout border is consumed without moving anything: with
        // viewWidth 1080, a move at x 0 or x 1080 is swallowed, while x 1079 is processed.
        if (posX <= 0 || posX >= viewWidth || posY <= 0 || posY >= viewHeight) {
            return true;
        }

        // This static flag on GraphicItemUtils is raised before every adjustment and is not
        // lowered anywhere in this class.
        GraphicItemUtils.sEnabled = true;
        boolean canAdjust = false;
        // Only ACTION_MOVE adjusts the edge; other actions reaching this point are consumed
        // unchanged.
        if (action == MotionEvent.ACTION_MOVE) {
            if (dragMode != MODE_NONE){
                canAdjust = adjustDraggedItem(gridImageItem, event);
            }
        }

        if (!canAdjust || dragMode != MODE_NONE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends the drag on ACTION_UP only; any other action, ACTION_CANCEL included, leaves dragMode
     * as it is and returns false. alignedItems is not cleared here but at the next touch down.
     */
    public boolean onTouchUp(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_UP && dragMode != MODE_NONE) {
            dragMode = MODE_NONE;
            return true;
        }
        return false;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Allows handles only when the helper is enabled, both bitmaps exist, the given item is a grid
     * container, and the store's selected cell is a selected GridImageItem whose crop viewport has
     * exactly four path segments on a template TemplateChecker accepts.
     */
    private boolean canAdjustItem(GraphicItem item) {
        if (!enabled) {
            return false;
        }
        if (horizontalHandleBitmap == null || verticalHandleBitmap == null) {
            return false;
        }
        if (!GraphicItemUtils.isGridContainerItem(item)) {
            return false;
        }
        // The selection is read from the store, not from the passed item, which is checked only
        // for its type.
        GridImageItem selectedItem = itemManager.getGridItemInfo();

        if (GraphicItemUtils.isGridImageItem(selectedItem) && selectedItem.isSelected()) {
            int templateId = GraphicsConfigStore.getTemplateDrawableId(context, itemManager.getGridItemIndex());
            boolean isVerseTemplate = TemplateChecker.isUnsupportedTemplate(templateId);
            MaskPathItem cropViewport = selectedItem.getCropViewport();
            // Requiring exactly four segments limits adjusting to four-sided cells, matching the
            // four corners adjustDraggedItem reads by index.
            if (cropViewport != null && !isVerseTemplate && cropViewport.getPathSegments() != null && cropViewport.getPathSegments().size() == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets hasLeftHandle from the range check before drawing, and records leftHandleRect only when
     * an edge midpoint exists.
     */
    private void drawLeftHandle(Canvas canvas, GraphicItem item, float scale) {
        hasLeftHandle = ItemPointUtil.isLeftInRange(item);
        if (hasLeftHandle){
            LineSegment segment = ItemPointUtil.getLeftCenterPoint(item);
            if (segment == null || segment.getMidpoint() == null) {
                return;
            }
            Matrix matrix = new Matrix();
            PointF centerPoint = segment.getMidpoint();
            // getWidth() / 2 is integer division, so an odd width such as 45 shifts the bitmap by
            // 22 rather than 22.5.
            float centerX = centerPoint.x - horizontalHandleBitmap.getWidth() / 2;
            float centerY = centerPoint.y - horizontalHandleBitmap.getHeight() / 2;
            canvas.save();
            // Scaling the canvas about its center moves the handle along with the scaled grid
            // content; save and restore keep that scale out of later drawing.
            canvas.scale(scale, scale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            // Translating first centers the bitmap on the midpoint, so the following rotation by
            // the edge angle turns it in place about that same point.
            matrix.postTranslate(centerX, centerY);
            matrix.postRotate(segment.getAngle(), centerPoint.x, centerPoint.y);

            // The inverse scale about the midpoint cancels the canvas scale for the bitmap itself:
            // with scale 0.8 the bitmap is enlarged by 1.25 and appears at its native size, while
            // its position still follows the scaled canvas.
            float scaleReverse = 1f / scale;
            matrix.postScale(scaleReverse, scaleReverse, centerPoint.x, centerPoint.y);
            canvas.drawBitmap(horizontalHandleBitmap, matrix, null);
            canvas.restore();
            // The stored rectangle is the bitmap box before rotation and before the canvas scale,
            // and checkDragHandle tests it against the touch after ItemPointUtil.scalePoint.
            leftHandleRect.set(centerX, centerY, centerX + horizontalHandleBitmap.getWidth(), centerY + horizontalHandleBitmap.getHeight());
        }
    }

    /**
     * Same steps as the left handle, applied to the right edge segment and rightHandleRect.
     */
    private void drawRightHandle(Canvas canvas, GraphicItem item, float scale) {
        hasRightHandle = ItemPointUtil.isRightInRange(item);
        if (hasRightHandle){
            LineSegment segment = ItemPointUtil.getRightCenterPoint(item);
            if (segment == null || segment.getMidpoint() == null) {
                return;
            }
            Matrix matrix = new Matrix();
            PointF centerPoint = segment.getMidpoint();
            float centerX = centerPoint.x - horizontalHandleBitmap.getWidth() / 2;
            float centerY = centerPoint.y - horizontalHandleBitmap.getHeight() / 2;
            canvas.save();
            canvas.scale(scale, scale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            matrix.postTranslate(centerX, centerY);
            matrix.postRotate(segment.getAngle(), centerPoint.x, centerPoint.y);

            float scaleReverse = 1f / scale;
            matrix.postScale(scaleReverse, scaleReverse, centerPoint.x, centerPoint.y);
            canvas.drawBitmap(horizontalHandleBitmap, matrix, null);
            canvas.restore();
            rightHandleRect.set(centerX, centerY, centerX + horizontalHandleBitmap.getWidth(), centerY + horizontalHandleBitmap.getHeight());
        }
    }

    /**
     * Top and bottom handles use verticalHandleBitmap; otherwise the steps match the left handle.
     */
    private void drawTopHandle(Canvas canvas, GraphicItem item, float scale) {
        hasTopHandle = ItemPointUtil.isTopInRange(item);
        if (hasTopHandle){
            LineSegment segment = ItemPointUtil.getTopCenterPoint(item);
            if (segment == null || segment.getMidpoint() == null) {
                return;
            }
            Matrix matrix = new Matrix();
            PointF centerPoint = segment.getMidpoint();
            float centerX = centerPoint.x - verticalHandleBitmap.getWidth() / 2;
            float centerY = centerPoint.y - verticalHandleBitmap.getHeight() / 2;

            canvas.save();
            canvas.scale(scale, scale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            matrix.postTranslate(centerX, centerY);
            matrix.postRotate(segment.getAngle(), centerPoint.x, centerPoint.y);

            float scaleReverse = 1f / scale;
            matrix.postScale(scaleReverse, scaleReverse, centerPoint.x, centerPoint.y);
            canvas.drawBitmap(verticalHandleBitmap, matrix, null);
            canvas.restore();
            topHandleRect.set(centerX, centerY, centerX + verticalHandleBitmap.getWidth(), centerY + verticalHandleBitmap.getHeight());
        }
    }

    /**
     * Same steps as the top handle for the bottom edge, filling bottomHandleRect.
     */
    private void drawBottomHandle(Canvas canvas, GraphicItem item, float scale) {
        hasBottomHandle = ItemPointUtil.isBottomInRange(item);
        if (hasBottomHandle){
            LineSegment segment = ItemPointUtil.getBottomCenterPoint(item);
            if (segment == null || segment.getMidpoint() == null) {
                return;
            }
            Matrix matrix = new Matrix();
            PointF centerPoint = segment.getMidpoint();
            float centerX = centerPoint.x - verticalHandleBitmap.getWidth() / 2;
            float centerY = centerPoint.y - verticalHandleBitmap.getHeight() / 2;
            canvas.save();
            canvas.scale(scale, scale, canvas.getWidth() / 2f, canvas.getHeight() / 2f);

            matrix.postTranslate(centerX, centerY);
            matrix.postRotate(segment.getAngle(), centerPoint.x, centerPoint.y);

            float scaleReverse = 1f / scale;
            matrix.postScale(scaleReverse, scaleReverse, centerPoint.x, centerPoint.y);
            canvas.drawBitmap(verticalHandleBitmap, matrix, null);
            canvas.restore();
            bottomHandleRect.set(centerX, centerY, centerX + verticalHandleBitmap.getWidth(), centerY + verticalHandleBitmap.getHeight());
        }
    }

    /**
     * Picks the dragged edge by testing left, top, right and bottom in that order, so where two
     * handle rectangles overlap the earlier edge wins; a miss or a non-container grid resets
     * dragMode to MODE_NONE.
     */
    private boolean checkDragHandle(MotionEvent event) {
        GridContainerItem gridItem = itemManager.getGridItem();
        if (!GraphicItemUtils.isGridContainerItem(gridItem)) {
            dragMode = MODE_NONE;
            return false;
        }
        // The touch goes through ItemPointUtil.scalePoint with the layout size and item scale
        // before comparison, because the rectangles were recorded without the canvas scale
        // applied.
        float[] points = ItemPointUtil.scalePoint(gridItem.getLayoutWidth(), gridItem.getLayoutHeight(),
                gridItem.getItemScale(), event.getX(), event.getY());
        if (hasLeftHandle && leftHandleRect.contains(points[0], points[1])) {
            Logger.error("ItemAdjustDra", "drag left:" + MODE_LEFT);
            dragMode = MODE_LEFT;
            return true;
        }
        if (hasTopHandle && topHandleRect.contains(points[0], points[1])) {
            Logger.error("ItemAdjustDra", "drag top:" + MODE_TOP);
            dragMode = MODE_TOP;
            return true;
        }
        if (hasRightHandle && rightHandleRect.contains(points[0], points[1])) {
            Logger.error("ItemAdjustDra", "drag right:" + MODE_RIGHT);
            dragMode = MODE_RIGHT;
            return true;
        }
        if (hasBottomHandle && bottomHandleRect.contains(points[0], points[1])) {
            Logger.error("ItemAdjustDra", "drag bottom:" + MODE_BOTTOM);
            dragMode = MODE_BOTTOM;
            return true;
        }
        dragMode = MODE_NONE;
        return false;
    }

    /**
     * Turns the touch into the new position of the dragged edge and dispatches to a snap routine;
     * the returned flag comes from that routine and is true when a moved corner came within 12 of
     * its partner corner or past it.
     */
    private boolean adjustDraggedItem(GridImageItem item, MotionEvent event) {
        boolean canAdjust = false;
        MaskPathItem cropViewport = item.getCropViewport();
        RectF viewportRect = item.getViewportRect();
        // Corners are read by index as left-top, right-top, right-bottom, left-bottom, so the
        // four-segment check in canAdjustItem is a precondition for these get calls.
        List<PointF> originPoints = cropViewport.getOriginPoints();
        PointF leftTop = originPoints.get(0);
        PointF rightTop = originPoints.get(1);
        PointF rightBottom = originPoints.get(2);
        PointF leftBottom = originPoints.get(3);
        float scale = item.getScale2();
        float itemWidth = item.getViewWidth();
        float itemHeight = item.getViewHeight();

        switch (dragMode) {
            case MODE_LEFT: {
                // For left and right drags only the touch x matters: y is pinned to the viewport's
                // vertical center before ItemPointUtil.scalePoint, which is given the cell's view
                // size and getScale2.
                float[] scale2 = ItemPointUtil.scalePoint(itemWidth, itemHeight, scale, event.getX(), viewportRect.top + viewportRect.height() / 2f);
                float x = scale2[0];
                float y = scale2[1];
                // dragSide records whether the touch lies left of the viewport's left edge or not.
                if (x < viewportRect.left) {
                    dragSide = MODE_LEFT;
                } else {
                    dragSide = MODE_RIGHT;
                }
                float offsetX = leftBottom.x - leftTop.x;
                float offsetY = leftBottom.y - leftTop.y;
                // An edge with no change in x or in y takes the axis-aligned path. There x * 100 /
                // viewWidth turns the pointer into a percentage, e.g. x 270 with viewWidth 1080
                // gives 25, and the corners are compared with and overwritten by such values, so
                // they share that 0–100 scale.
                if (offsetX == 0f || offsetY == 0f) {
                    // axis-aligned edge
                    float offset2 = x * 100 / viewWidth;
                    canAdjust = snapToVerticalItems(leftTop, leftBottom, leftTop.x, offset2);
                } else {
                    // slanted edge
                    float slope = offsetY / offsetX;
                    // For a slanted edge, offset2 is the intercept, in percentages, of a line with
                    // the edge's slope through the touch: slope 2, x 25 and y 60 give 60 - 25 * 2
                    // = 10, so the new edge is y = 2x + 10, while intercept describes the current
                    // edge.
                    float offset2 = y * 100 / viewHeight - x * 100 / viewWidth * slope;
                    float intercept = leftTop.y - slope * leftTop.x;
                    canAdjust = snapDiagonalHorizontalDrag(leftTop, leftBottom, slope, intercept, offset2);
                }
                break;
            }
            case MODE_RIGHT: {
                // Same as the left case for the right edge, except dragSide is decided against the
                // viewport's right edge.
                float[] scale2 = ItemPointUtil.scalePoint(itemWidth, itemHeight, scale, event.getX(), viewportRect.top + viewportRect.height() / 2f);
                float x = scale2[0];
                float y = scale2[1];
                if (x < viewportRect.right) {
                    dragSide = MODE_LEFT;
                } else {
                    dragSide = MODE_RIGHT;
                }
                float offsetX = rightBottom.x - rightTop.x;
                float offsetY = rightBottom.y - rightTop.y;
                if (offsetX == 0f || offsetY == 0f) {
                    // axis-aligned edge
                    float offset2 = x * 100 / viewWidth;
                    canAdjust = snapToVerticalItems(rightTop, rightBottom, rightTop.x, offset2);
                } else {
                    // slanted edge
                    float slope = offsetY / offsetX;
                    float intercept = rightTop.y - slope * rightTop.x;
                    float offset2 = y * 100 / viewHeight - x * 100 / viewWidth * slope;
                    canAdjust = snapDiagonalHorizontalDrag(rightTop, rightBottom, slope, intercept, offset2);
                }
                break;
            }

            case MODE_TOP: {
                // Top and bottom drags pin x to the viewport's horizontal center and use only the
                // touch y, converted with y * 100 / viewHeight.
                float[] scale2 = ItemPointUtil.scalePoint(itemWidth, itemHeight, scale, viewportRect.left + viewportRect.width() / 2f , event.getY());
                float x = scale2[0];
                float y = scale2[1];
                // dragSide becomes MODE_BOTTOM when the touch is above the viewport top and
                // MODE_TOP otherwise.
                if (y < viewportRect.top) {
                    dragSide = MODE_BOTTOM;
                } else {
                    dragSide = MODE_TOP;
                }
                float offsetX = rightTop.x - leftTop.x;
                float offsetY = rightTop.y - leftTop.y;

                if (offsetX == 0f || offsetY == 0f) {
                    // axis-aligned edge
                    float offset2 = y * 100 / viewHeight;
                    // An axis-aligned top edge is matched by its y, and the percentage y becomes
                    // the new y of every matching corner.
                    canAdjust = snapToHorizontalItems(leftTop, rightTop, leftTop.y, offset2);
                } else {
                    // slanted edge
                    float slope = offsetY / offsetX;
                    float intercept = leftTop.y - slope * leftTop.x;
                    float offset2 = y * 100 / viewHeight - x * 100 / viewWidth * slope;
                    canAdjust = snapDiagonalVerticalDrag(leftTop, rightTop, slope, intercept, offset2);
                }
                break;
            }
            case MODE_BOTTOM: {
                float[] scale2 = ItemPointUtil.scalePoint(itemWidth, itemHeight, scale, viewportRect.left + viewportRect.width() / 2f, event.getY());
                float x = scale2[0];
                float y = scale2[1];
                if (y < viewportRect.bottom) {
                    dragSide = MODE_TOP;
                } else {
                    dragSide = MODE_BOTTOM;
                }
                // The bottom edge vector runs from right to left, but negating both components
                // leaves the slope unchanged.
                float offsetX = leftBottom.x - rightBottom.x;
                float offsetY = leftBottom.y - rightBottom.y;
                if (offsetX == 0f || offsetY == 0f) {
                    // axis-aligned edge
                    float offset2 = y * 100 / viewHeight;
                    canAdjust = snapToHorizontalItems(leftBottom, rightBottom, rightBottom.y, offset2);
                } else {
                    // slanted edge
                    float slope = offsetY / offsetX;
                    float intercept = rightBottom.y - slope * rightBottom.x;
                    float offset2 = y * 100 / viewHeight - x * 100 / viewWidth * slope;
                    canAdjust = snapDiagonalVerticalDrag(leftBottom, rightBottom, slope, intercept, offset2);
                }
                break;
            }
        }

        return canAdjust;
    }

    /**
     * Try to adjust the whole column line by hold drag vertical line
     */
    private boolean snapDiagonalHorizontalDrag(PointF leftTop, PointF rightTop, float slope, float intercept, float offset2) {
        // On the first move of a gesture, builds alignedItems for a slanted left or right edge;
        // later moves go straight to moving corners. A cell qualifies only when at least two of
        // its corners lie within 0.5 of y = slope * x + intercept, so it has a whole edge on the
        // line.
        if (alignedItems.size() == 0){
            List<GridImageItem> selectedItems = getSelectedItems();
            // yCountMap counts, per exact y value, how many corners of all cells lie on the line;
            // a count of 4 marks a point where four cells meet.
            HashMap<Float, Integer> yCountMap = new HashMap<>();
            for (GridImageItem selectedItem :
                    selectedItems) {
                MaskPathItem cropViewport = selectedItem.getCropViewport();
                List<PointF> points = cropViewport.getOriginPoints();
                int pointInLine = 0;
                for (PointF point :
                        points) {
                    float diff = Math.abs(point.y - (slope * point.x + intercept));
                    if (diff < 0.5f){
                        pointInLine ++;
                        // Adding on the second match, with the set ignoring repeats, keeps a cell
                        // from entering twice when three or four of its corners fall on the line.
                        if (pointInLine == 2){
                            alignedItems.add(selectedItem);
                        }
                    }
                }
            }
            for (GridImageItem selectedItem :
                    selectedItems) {
                MaskPathItem cropViewport = selectedItem.getCropViewport();
                List<PointF> points = cropViewport.getOriginPoints();
                for (PointF point :
                        points) {
                    float diff = Math.abs(point.y - (slope * point.x + intercept));
                    if (diff < 0.5f) {
                        if (yCountMap.containsKey(point.y)) {
                            int count = yCountMap.get(point.y) + 1;
                            yCountMap.put(point.y, count);
                        } else {
                            yCountMap.put(point.y, 1);
                        }
                    }
                }
            }
            // Grows the moving group outward from the two ends of the dragged edge: each pass
            // takes every candidate sharing a corner, within 0.5 on both axes, with a point found
            // so far, and adds all of its corners to the search points. Found cells leave the
            // candidate set, so later passes test only the rest.
            HashSet<GridImageItem> rightItems = new HashSet<>();
            HashSet<PointF> lookingForPoints = new HashSet<>();
            lookingForPoints.add(leftTop);
            lookingForPoints.add(rightTop);
            int lastTotalSize = alignedItems.size();
            int lastNeighbourSize;
            do {
                lastNeighbourSize = rightItems.size();
                for (GridImageItem alignedItem :
                        alignedItems) {
                    MaskPathItem cropViewport = alignedItem.getCropViewport();
                    List<PointF> points = cropViewport.getOriginPoints();
                    boolean isRightSide = false;
                    for (PointF point :
                            points) {
                        if (!isRightSide){
                            for (PointF lookingForPoint :
                                    lookingForPoints) {
                                if (Math.abs(point.x - lookingForPoint.x) < 0.5f 
                                        && Math.abs(point.y - lookingForPoint.y) < 0.5f) {
                                    isRightSide = true;
                                    rightItems.add(alignedItem);
                                    break;
                                }
                            }
                        }
                    }
                    if (isRightSide) {
                        for (PointF point :
                                points) {
                            lookingForPoints.add(point);
                        }
                    }
                }
                int nextNeighbourSize = rightItems.size();
                alignedItems.removeAll(rightItems);

                // Stops when every candidate was reached or a pass added nothing; a collinear cell
                // that shares no corner with the growing group is never reached.
                if (nextNeighbourSize == lastTotalSize || lastNeighbourSize == nextNeighbourSize) {
                    break;
                }

            } while (true);
            // Only the connected group remains; collinear cells not linked through shared corners
            // do not move in this gesture.
            alignedItems = rightItems;

            Iterator<Float> keyIterator = yCountMap.keySet().iterator();
            // Reorders the local references so leftTop is the end with the smaller y; the caller's
            // points are not changed.
            if (leftTop.y > rightTop.y){
                PointF temp = leftTop;
                leftTop = rightTop;
                rightTop = temp;
            }
            while (keyIterator.hasNext()) {
                float y = keyIterator.next();
                int count = yCountMap.get(y);
                // Pruning at four-way junctions: if the junction is at or above the edge's upper
                // end, cells with a corner at any smaller counted y are removed, and if it is at
                // or below the lower end, cells with a corner at any larger counted y are removed,
                // so the group stops at that junction.
                if (count == 4) {
                    Iterator<Float> iterator = yCountMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        float comparedY = iterator.next();
                        if (y <= leftTop.y && comparedY < y) {
                            Iterator<GridImageItem> alignedItemIterator = alignedItems.iterator();
                            HashSet<GridImageItem> deletedItems = new HashSet<>();
                            while (alignedItemIterator.hasNext()) {
                                GridImageItem tempItem = alignedItemIterator.next();
                                MaskPathItem cropViewport = tempItem.getCropViewport();
                                List<PointF> points1 = cropViewport.getOriginPoints();
                                for (PointF point :
                                        points1) {
                                    // Exact float equality is used here, unlike the 0.5 tolerance
                                    // elsewhere, so a corner merely near comparedY is kept.
                                    if (point.y == comparedY) {
                                        deletedItems.add(tempItem);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(deletedItems);
                        }
                        if (y >= rightTop.y && comparedY > y) {
                            Iterator<GridImageItem> alignedItemIterator = alignedItems.iterator();
                            HashSet<GridImageItem> deletedItems = new HashSet<>();
                            while (alignedItemIterator.hasNext()) {
                                GridImageItem tempItem = alignedItemIterator.next();
                                MaskPathItem cropViewport = tempItem.getCropViewport();
                                List<PointF> points1 = cropViewport.getOriginPoints();
                                for (PointF point :
                                        points1) {
                                    if (point.y == comparedY) {
                                        deletedItems.add(tempItem);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(deletedItems);
                        }
                    }

                }
            }
        }

        // For each cell, every corner on the current line slides along the cell's adjacent edge
        // onto the new line given by slope and offset2; corners 1 and 2 pair with each other, as
        // do 3 and 4.
        for (GridImageItem tempItem :
                alignedItems) {
            MaskPathItem cropViewport = tempItem.getCropViewport();
            List<PointF> points1 = cropViewport.copyOriginPoints();
            PointF point1 = points1.get(0);
            PointF point2 = points1.get(1);
            PointF point3 = points1.get(2);
            PointF point4 = points1.get(3);

            float diff1 = Math.abs(point1.y - (slope * point1.x + intercept));
            if (diff1 < 0.5f) {
                // A corner that would end within 12 of its partner, or past it, returns true at
                // once; commitItemTransforms is then skipped for this move, although cells handled
                // earlier in the loop already hold new edit points.
                if (snapAlongSlantX(point1, point2, slope, offset2)){
                    return true;
                }
            }

            float diff2 = Math.abs(point2.y - (slope * point2.x + intercept));
            if (diff2 < 0.5f) {
                if (snapAlongSlantX(point2, point1, slope, offset2)){
                    return true;
                }
            }

            float diff3 = Math.abs(point3.y - (slope * point3.x + intercept));
            if (diff3 < 0.5f) {
                if (snapAlongSlantX(point3, point4, slope, offset2)){
                    return true;
                }
            }

            float diff4 = Math.abs(point4.y - (slope * point4.x + intercept));
            if (diff4 < 0.5f) {
                if (snapAlongSlantX(point4, point3, slope, offset2)){
                    return true;
                }
            }
            // The changed corner list becomes the cell's edit points, while each move starts again
            // from copyOriginPoints.
            cropViewport.setEditPoints(points1);
        }
        // Rebuilds masks and transforms for the whole group only when no corner reached the limit.
        commitItemTransforms(alignedItems);

        return false;
    }

    /**
     * Try to adjust the whole column line by hold drag vertical line
     */
    private boolean snapToVerticalItems(PointF leftBottom, PointF rightBottom, float x, float offset2) {
        // Axis-aligned version for a vertical edge at x: a cell becomes a candidate if any one
        // corner lies within 0.5 of x, and xCountMap counts those corners per y value.
        if (alignedItems.size() == 0){
            List<GridImageItem> selectedItems = getSelectedItems();
            HashMap<Float, Integer> xCountMap = new HashMap<>();
            for (GridImageItem selectedItem :
                    selectedItems) {
                MaskPathItem cropViewport = selectedItem.getCropViewport();
                List<PointF> points = cropViewport.getOriginPoints();
                for (PointF point :
                        points) {
                    if (Math.abs(point.x - x) < 0.5f) {
                        alignedItems.add(selectedItem);
                        if (xCountMap.containsKey(point.y)) {
                            int count = xCountMap.get(point.y) + 1;
                            xCountMap.put(point.y, count);
                        } else {
                            xCountMap.put(point.y, 1);
                        }
                    }
                }
            }
            // Same connected-group search as in the slanted case, seeded with the two ends of the
            // dragged edge passed in as the first two arguments.
            HashSet<GridImageItem> rightItems = new HashSet<>();
            HashSet<PointF> lookingForPoints = new HashSet<>();
            lookingForPoints.add(leftBottom);
            lookingForPoints.add(rightBottom);
            int lastTotalSize = alignedItems.size();
            int lastNeighbourSize;
            do {
                lastNeighbourSize = rightItems.size();
                for (GridImageItem alignedItem :
                        alignedItems) {
                    MaskPathItem cropViewport = alignedItem.getCropViewport();
                    List<PointF> points = cropViewport.getOriginPoints();
                    boolean isRightSide = false;
                    for (PointF point :
                            points) {
                        if (!isRightSide){
                            for (PointF lookingForPoint :
                                    lookingForPoints) {
                                if (Math.abs(point.x - lookingForPoint.x) < 0.5f 
                                        && Math.abs(point.y - lookingForPoint.y) < 0.5f) {
                                    isRightSide = true;
                                    rightItems.add(alignedItem);
                                    break;
                                }
                            }
                        }
                    }
                    if (isRightSide) {
                        for (PointF point :
                                points) {
                            lookingForPoints.add(point);
                        }
                    }
                }
                int nextNeighbourSize = rightItems.size();
                alignedItems.removeAll(rightItems);

                if (nextNeighbourSize == lastTotalSize || lastNeighbourSize == nextNeighbourSize) {
                    break;
                }

            } while (true);
            alignedItems = rightItems;

            Iterator<Float> iterator = xCountMap.keySet().iterator();
            while (iterator.hasNext()) {
                float x2 = iterator.next();
                int count = xCountMap.get(x2);
                // Four-way junction pruning along the column bounds the group by the y values of
                // the first two arguments; corners match comparedXPoint within 0.5, and cells
                // whose crop viewport reports isValid() are skipped and never pruned.
                if (count == 4) {
                    Iterator<Float> xIterator = xCountMap.keySet().iterator();
                    while (xIterator.hasNext()) {
                        float comparedXPoint = xIterator.next();
                        if (x2 <= leftBottom.y && comparedXPoint < x2) {
                            Iterator<GridImageItem> alignedItemIterator = alignedItems.iterator();
                            HashSet<GridImageItem> deletedItems = new HashSet<>();
                            while (alignedItemIterator.hasNext()) {
                                GridImageItem tempItem = alignedItemIterator.next();
                                MaskPathItem cropViewport = tempItem.getCropViewport();
                                if (cropViewport.isValid()){
                                    continue;
                                }
                                List<PointF> points1 = cropViewport.getOriginPoints();
                                for (PointF point :
                                        points1) {
                                    if (Math.abs(point.y - comparedXPoint) < 0.5f) {
                                        deletedItems.add(tempItem);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(deletedItems);
                        }
                        if (x2 >= rightBottom.y && comparedXPoint > x2) {
                            Iterator<GridImageItem> alignedItemIterator = alignedItems.iterator();
                            HashSet<GridImageItem> deletedItems = new HashSet<>();
                            while (alignedItemIterator.hasNext()) {
                                GridImageItem tempItem = alignedItemIterator.next();
                                MaskPathItem cropViewport = tempItem.getCropViewport();
                                if (cropViewport.isValid()){
                                    continue;
                                }
                                List<PointF> points1 = cropViewport.getOriginPoints();
                                for (PointF point :
                                        points1) {
                                    if (Math.abs(point.y - comparedXPoint) < 0.5f) {
                                        deletedItems.add(tempItem);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(deletedItems);
                        }
                    }


                }
            }
        }

        // Corners at x move to x = offset2, pairing corner 1 with 2 and 3 with 4, so each one
        // slides along the cell's top or bottom edge.
        for (GridImageItem tempItem :
                alignedItems) {
            MaskPathItem cropViewport = tempItem.getCropViewport();
            List<PointF> points1 = cropViewport.copyOriginPoints();
            PointF point1 = points1.get(0);
            PointF point2 = points1.get(1);
            PointF point3 = points1.get(2);
            PointF point4 = points1.get(3);
           
            float diff = Math.abs(point1.x - x);
            if (diff < 0.5f) {
                if (snapPointToVerticalLine(point1, point2, offset2)){
                    return true;
                }
            }

            float diff2 = Math.abs(point2.x - x);
            if (diff2 < 0.5f) {
                if (snapPointToVerticalLine(point2, point1, offset2)){
                    return true;
                }
            }

            float diff3 = Math.abs(point3.x - x);
            if (diff3 < 0.5f) {
                if (snapPointToVerticalLine(point3, point4, offset2)){
                    return true;
                }
            }

            float diff4 = Math.abs(point4.x - x);
            if (diff4 < 0.5f) {
                if (snapPointToVerticalLine(point4, point3, offset2)){
                    return true;
                }
            }
            // Stores the adjusted list as the cell's edit points for commitItemTransforms to read.
            cropViewport.setEditPoints(points1);
        }
        commitItemTransforms(alignedItems);

        return false;
    }

    /**
     * Try to adjust the whole row line by hold drag horizontal line
     */
    private boolean snapToHorizontalItems(PointF leftBottom, PointF leftTop, float y, float offset2) {
        // Row counterpart of snapToVerticalItems: candidates have a corner within 0.5 of y, and
        // yCountMap counts those corners per x value.
        if (alignedItems.size() == 0){
            List<GridImageItem> selectedItems = getSelectedItems();
            HashMap<Float, Integer> yCountMap = new HashMap<>();
            for (GridImageItem selectedItem :
                    selectedItems) {
                MaskPathItem cropViewport = selectedItem.getCropViewport();
                List<PointF> points = cropViewport.getOriginPoints();
                for (PointF point :
                        points) {
                    if (Math.abs(point.y - y) < 0.5f) {
                        alignedItems.add(selectedItem);
                        if (yCountMap.containsKey(point.x)) {
                            int count = yCountMap.get(point.x) + 1;
                            yCountMap.put(point.x, count);
                        } else {
                            yCountMap.put(point.x, 1);
                        }
                    }
                }
            }
            // Connected-group search from the two ends of the dragged edge, as in the other snap
            // routines.
            HashSet<GridImageItem> rightItems = new HashSet<>();
            HashSet<PointF> lookingForPoints = new HashSet<>();
            lookingForPoints.add(leftBottom);
            lookingForPoints.add(leftTop);
            int lastTotalSize = alignedItems.size();
            int lastNeighbourSize;
            do {
                lastNeighbourSize = rightItems.size();
                for (GridImageItem alignedItem :
                        alignedItems) {
                    MaskPathItem cropViewport = alignedItem.getCropViewport();
                    List<PointF> points = cropViewport.getOriginPoints();
                    boolean isRightSide = false;
                    for (PointF point :
                            points) {
                        if (!isRightSide){
                            for (PointF lookingForPoint :
                                    lookingForPoints) {
                                if (Math.abs(point.x - lookingForPoint.x) < 0.5f 
                                        && Math.abs(point.y - lookingForPoint.y) < 0.5f) {
                                    isRightSide = true;
                                    rightItems.add(alignedItem);
                                    break;
                                }
                            }
                        }
                    }
                    if (isRightSide) {
                        for (PointF point :
                                points) {
                            lookingForPoints.add(point);
                        }
                    }
                }
                int nextNeighbourSize = rightItems.size();
                alignedItems.removeAll(rightItems);

                if (nextNeighbourSize == lastTotalSize || lastNeighbourSize == nextNeighbourSize) {
                    break;
                }

            } while (true);
            alignedItems = rightItems;
           
            Iterator<Float> iterator = yCountMap.keySet().iterator();
            while (iterator.hasNext()) {
                float yPoint = iterator.next();
                int count = yCountMap.get(yPoint);
                // Junction pruning along the row compares x values with the x of the first two
                // arguments; cells whose crop viewport reports isValid() are skipped.
                if (count == 4){
                    Iterator<Float> yIterator = yCountMap.keySet().iterator();
                    while (yIterator.hasNext()){
                        float comparedYPoint = yIterator.next();
                        if (yPoint <= leftBottom.x && comparedYPoint < yPoint){
                            Iterator<GridImageItem> alignedItemIterator = alignedItems.iterator();
                            HashSet<GridImageItem> deletedItems = new HashSet<>();
                            while (alignedItemIterator.hasNext()){
                                GridImageItem tempItem = alignedItemIterator.next();
                                MaskPathItem cropViewport = tempItem.getCropViewport();
                                if (cropViewport.isValid()){
                                    continue;
                                }
                                List<PointF> points1 = cropViewport.getOriginPoints();
                                for (PointF point :
                                        points1) {
                                    if (Math.abs(point.x - comparedYPoint) < 0.5f) {
                                        deletedItems.add(tempItem);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(deletedItems);
                        }

                        if (yPoint >= leftTop.x && comparedYPoint > yPoint){
                            Iterator<GridImageItem> alignedItemIterator = alignedItems.iterator();
                            HashSet<GridImageItem> deletedItems = new HashSet<>();
                            while (alignedItemIterator.hasNext()){
                                GridImageItem tempItem = alignedItemIterator.next();
                                MaskPathItem cropViewport = tempItem.getCropViewport();
                                if (cropViewport.isValid()){
                                    continue;
                                }
                                List<PointF> points1 = cropViewport.getOriginPoints();
                                for (PointF point :
                                        points1) {
                                    if (Math.abs(point.x - comparedYPoint) < 0.5f) {
                                        deletedItems.add(tempItem);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(deletedItems);
                        }
                    }
                   
                }
            }
        }
       
        // Corners at y move to y = offset2 and slide along the cell's left or right edge, pairing
        // corner 1 with 4 and 2 with 3.
        for (GridImageItem tempItem :
                alignedItems) {
            MaskPathItem cropViewport = tempItem.getCropViewport();
            List<PointF> points1 = cropViewport.copyOriginPoints();
            PointF point1 = points1.get(0);
            PointF point2 = points1.get(1);
            PointF point3 = points1.get(2);
            PointF point4 = points1.get(3);

            float diff = Math.abs(point1.y - y);
            if (diff < 0.5f) {
                if (snapPointToHorizontalLine(point1, point4, offset2)){
                    return true;
                }
            }

            float diff2 = Math.abs(point2.y - y);
            if (diff2 < 0.5f) {
                if (snapPointToHorizontalLine(point2, point3, offset2)){
                    return true;
                }
            }

            float diff3 = Math.abs(point3.y - y);
            if (diff3 < 0.5f) {
                if (snapPointToHorizontalLine(point3, point2, offset2)){
                    return true;
                }
            }

            float diff4 = Math.abs(point4.y - y);
            if (diff4 < 0.5f) {
                if (snapPointToHorizontalLine(point4, point1, offset2)){
                    return true;
                }
            }
            cropViewport.setEditPoints(points1);
        }
        commitItemTransforms(alignedItems);

        return false;
    }

    /**
     * Try to adjust the whole row line by hold drag horizontal line
     */
    private boolean snapDiagonalVerticalDrag(PointF leftTop, PointF rightTop, float slope, float intercept, float offset2) {
        // Slanted top or bottom edge: the candidate, counting, connected-group and junction steps
        // match snapDiagonalHorizontalDrag, including the pruning by y values.
        if (alignedItems.size() == 0){
            List<GridImageItem> selectedItems = getSelectedItems();
            HashMap<Float, Integer> yCountMap = new HashMap<>();
            for (GridImageItem selectedItem :
                    selectedItems) {
                MaskPathItem cropViewport = selectedItem.getCropViewport();
                List<PointF> points = cropViewport.getOriginPoints();
                int pointInLine = 0;
                for (PointF point :
                        points) {
                    float diff = Math.abs(point.y - (slope * point.x + intercept));
                    if (diff < 0.5f){
                        pointInLine ++;
                        if (pointInLine == 2){
                            alignedItems.add(selectedItem);
                        }
                    }
                }
            }
            for (GridImageItem selectedItem :
                    selectedItems) {
                MaskPathItem cropViewport = selectedItem.getCropViewport();
                List<PointF> points = cropViewport.getOriginPoints();
                for (PointF point :
                        points) {
                    float diff = Math.abs(point.y - (slope * point.x + intercept));
                    if (diff < 0.5f) {
                        if (yCountMap.containsKey(point.y)) {
                            int count = yCountMap.get(point.y) + 1;
                            yCountMap.put(point.y, count);
                        } else {
                            yCountMap.put(point.y, 1);
                        }

                    }
                }
            }
            HashSet<GridImageItem> rightItems = new HashSet<>();
            HashSet<PointF> lookingForPoints = new HashSet<>();
            lookingForPoints.add(leftTop);
            lookingForPoints.add(rightTop);
            int lastTotalSize = alignedItems.size();
            int lastNeighbourSize;
            do {
                lastNeighbourSize = rightItems.size();
                for (GridImageItem alignedItem :
                        alignedItems) {
                    MaskPathItem cropViewport = alignedItem.getCropViewport();
                    List<PointF> points = cropViewport.getOriginPoints();
                    boolean isRightSide = false;
                    for (PointF point :
                            points) {
                        if (!isRightSide){
                            for (PointF lookingForPoint :
                                    lookingForPoints) {
                                if (Math.abs(point.x - lookingForPoint.x) < 0.5f 
                                        && Math.abs(point.y - lookingForPoint.y) < 0.5f) {
                                    isRightSide = true;
                                    rightItems.add(alignedItem);
                                    break;
                                }
                            }
                        }
                    }
                    if (isRightSide) {
                        for (PointF point :
                                points) {
                            lookingForPoints.add(point);
                        }
                    }
                }
                int nextNeighbourSize = rightItems.size();
                alignedItems.removeAll(rightItems);

                if (nextNeighbourSize == lastTotalSize || lastNeighbourSize == nextNeighbourSize) {
                    break;
                }

            } while (true);
            alignedItems = rightItems;

            Iterator<Float> keyIterator = yCountMap.keySet().iterator();
            if (leftTop.y > rightTop.y){
                PointF temp = leftTop;
                leftTop = rightTop;
                rightTop = temp;
            }
            while (keyIterator.hasNext()) {
                float y = keyIterator.next();
                int count = yCountMap.get(y);
                if (count == 4) {
                    Iterator<Float> iterator = yCountMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        float comparedY = iterator.next();
                        if (y <= leftTop.y && comparedY < y) {
                            Iterator<GridImageItem> alignedItemIterator = alignedItems.iterator();
                            HashSet<GridImageItem> deletedItems = new HashSet<>();
                            while (alignedItemIterator.hasNext()) {
                                GridImageItem tempItem = alignedItemIterator.next();
                                MaskPathItem cropViewport = tempItem.getCropViewport();
                                List<PointF> points1 = cropViewport.getOriginPoints();
                                for (PointF point :
                                        points1) {
                                    if (point.y == comparedY) {
                                        deletedItems.add(tempItem);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(deletedItems);
                        }
                        if (y >= rightTop.y && comparedY > y) {
                            Iterator<GridImageItem> alignedItemIterator = alignedItems.iterator();
                            HashSet<GridImageItem> deletedItems = new HashSet<>();
                            while (alignedItemIterator.hasNext()) {
                                GridImageItem tempItem = alignedItemIterator.next();
                                MaskPathItem cropViewport = tempItem.getCropViewport();
                                List<PointF> points1 = cropViewport.getOriginPoints();
                                for (PointF point :
                                        points1) {
                                    if (point.y == comparedY) {
                                        deletedItems.add(tempItem);
                                        break;
                                    }
                                }
                            }
                            alignedItems.removeAll(deletedItems);
                        }
                    }

                }
            }
        }
        
        // Corners on the line are slid with snapAlongSlantY, pairing 1 with 4 and 2 with 3 so they
        // travel along the cell's left or right edge, and the limit of 12 is measured on y.
        for (GridImageItem tempItem :
                alignedItems) {
            MaskPathItem cropViewport = tempItem.getCropViewport();
            List<PointF> points1 = cropViewport.copyOriginPoints();
            PointF point1 = points1.get(0);
            PointF point2 = points1.get(1);
            PointF point3 = points1.get(2);
            PointF point4 = points1.get(3);

            float diff1 = Math.abs(point1.y - (slope * point1.x + intercept));
            if (diff1 < 0.5f) {
                if (snapAlongSlantY(point1, point4, slope, offset2)){
                    return true;
                }
            }

            float diff2 = Math.abs(point2.y - (slope * point2.x + intercept));
            if (diff2 < 0.5f) {
                if (snapAlongSlantY(point2, point3, slope, offset2)){
                    return true;
                }
            }

            float diff3 = Math.abs(point3.y - (slope * point3.x + intercept));
            if (diff3 < 0.5f) {
                if (snapAlongSlantY(point3, point2, slope, offset2)){
                    return true;
                }
            }

            float diff4 = Math.abs(point4.y - (slope * point4.x + intercept));
            if (diff4 < 0.5f) {
                if (snapAlongSlantY(point4, point1, slope, offset2)){
                    return true;
                }
            }
            cropViewport.setEditPoints(points1);
        }
        // Applies the group's new masks; reached only when no corner hit the limit.
        commitItemTransforms(alignedItems);
        return false;
    }

    /**
     * Try to snap given point at given horizontal line
     * @param point : given point which is on the given line
     * @param point4 : another point of the given line
     * @param offset2 : new y coordinate of the moved point
     * @return true if the point ends up closer than 12 to, or past, the other point
     */
    private boolean snapPointToHorizontalLine(PointF point, PointF point4, float offset2) {
        // Moves point onto y = offset2 along the line through point and point4. Example: point
        // (20, 30), point4 (20, 70), offset2 35; the edge is vertical, so only y changes to 35,
        // and the gap 70 - 35 = 35 gives false, while offset2 60 leaves 10 and gives true.
        float baseOffsetX = point4.x - point.x;
        float baseOffsetY = point4.y - point.y;
        // With baseOffsetX 0 this float division gives infinity or NaN instead of throwing; the
        // guard below keeps that value from being used.
        float baseSlope = baseOffsetY / baseOffsetX;
        float baseIntercept = point.y - baseSlope * point.x;
        point.y = offset2;
        if (baseOffsetX != 0 && baseOffsetY != 0){
            point.x = (offset2 - baseIntercept) / baseSlope;
        }
        // The gap is measured toward point4, so a point pushed past it gives a negative value and
        // also returns true.
        float offsetY = baseOffsetY > 0 ? point4.y - offset2 : offset2 - point4.y;
        if (offsetY < 12f) {
            return true;
        }
        return false;
    }

    /**
     * Try to snap given point at given vertical line.
     * @param point : Given point which is on the given line
     * @param point4 : The second point of the given line
     * @param offset2 : new x coordinate of the moved point
     * @return true if the point ends up closer than 12 to, or past, the other point
     */
    private boolean snapPointToVerticalLine(PointF point, PointF point4, float offset2) {
        // Moves point onto x = offset2 along its edge to point4. Example: point (25, 10), point4
        // (75, 10), offset2 30; the edge is horizontal, so y stays 10, and the gap 75 - 30 = 45
        // gives false, while offset2 70 leaves 5 and 80 gives -5, both true.
        float baseOffsetX = point4.x - point.x;
        float baseOffsetY = point4.y - point.y;
        float baseSlope = baseOffsetY / baseOffsetX;
        float baseIntercept = point.y - baseSlope * point.x;
        point.x = offset2;
        // On a slanted edge y follows the edge equation, so the corner stays on that edge.
        if (baseOffsetX != 0 && baseOffsetY != 0){
           point.y = baseSlope * offset2 + baseIntercept; 
        }
        float offsetX = baseOffsetX > 0 ? point4.x - offset2 : offset2 - point4.x;
        if (offsetX < 12f) {
            return true;
        }
        return false;
    }

    /**
     * Try to snap a given slant line point to relative line
     * @param point         Given point which is on the given line
     * @param point3        The second point of the given line
     * @param baseSlope     The slope of the line to snap to
     * @param baseIntercept The intercept of the line to snap to
     * @return true if the point ends up closer than 12 to, or past, the second point on x
     */
    private boolean snapAlongSlantX(PointF point, PointF point3, float baseSlope, float baseIntercept) {

        // Intersects the edge through point and point3 with y = baseSlope * x + baseIntercept and
        // moves point there. Example: point (10, 10), point3 (30, 20) and base line y = 2x give
        // edge slope 0.5 and intercept 5, so x = 5 / 1.5 ≈ 3.33 and y ≈ 6.67, and the x gap 30 -
        // 3.33 ≈ 26.7 gives false.
        float offsetX = point3.x - point.x;
        float offsetY = point3.y - point.y;

        // A vertical edge keeps x and takes y from the base line; a horizontal edge keeps y and
        // solves the base line for x.
        if (offsetX == 0){
            float x = point.x;
            float y = baseSlope * x + baseIntercept;
            point.y = y;
        } else if (offsetY == 0){
            float y = point.y;
            float x = (y- baseIntercept) / baseSlope;
            point.x = x;
        } else {
            float slope = offsetY / offsetX;
            float intercept = point.y - point.x * slope;

            // When both slopes are equal the denominator is zero and the float result is infinite
            // or NaN.
            float x = (intercept - baseIntercept) / (baseSlope - slope);
            float y = baseSlope * x + baseIntercept;
            point.x = x;
            point.y = y;
        }

        // offsetX is taken before the move, so its sign picks the direction toward point3, and a
        // point pushed past point3 gives a negative gap.
        float offset = offsetX > 0 ? point3.x - point.x : point.x - point3.x;
        if (offset < 12f) {
            return true;
        }
        return false;
    }

    /**
     * Try to snap a given slant line point to relative line
     * @param point         Given point which is on the given line
     * @param point3        The second point of the given line
     * @param baseSlope     The slope of the line to snap to
     * @param baseIntercept The intercept of the line to snap to
     * @return true if the point ends up closer than 12 to, or past, the second point on y
     */
    private boolean snapAlongSlantY(PointF point, PointF point3, float baseSlope, float baseIntercept) {

        // Same intersection as snapAlongSlantX; only the final distance is measured on y, which
        // suits corners sliding along left or right edges.
        float offsetX = point3.x - point.x;
        float offsetY = point3.y - point.y;

        if (offsetX == 0){
            float x = point.x;
            float y = baseSlope * x + baseIntercept;
            point.y = y;
        } else if (offsetY == 0){
            float y = point.y;
            float x = (y- baseIntercept) / baseSlope;
            point.x = x;
        } else {
            float slope = offsetY / offsetX;
            float intercept = point.y - point.x * slope;

            float x = (intercept - baseIntercept) / (baseSlope - slope);
            float y = baseSlope * x + baseIntercept;
            point.x = x;
            point.y = y;
        }

        // Example: offsetY positive, point3.y 50 and a moved point at y 42 give a gap of 8, under
        // 12, so true.
        float offset = offsetY > 0 ? point3.y - point.y : point.y - point3.y;
        if (offset < 12f) {
            return true;
        }
        return false;
    }

    /**
     * Returns every cell in the grid container's item list, not only selected ones, or null when
     * the store has no grid.
     */
    private List<GridImageItem> getSelectedItems(){
        GridContainerItem gridItem = itemManager.getGridItem();
        List<GridImageItem> itemList = null;
        if (gridItem != null) {
            itemList = gridItem.getItemList();
        }
        return itemList;
    }

    /**
     * For each aligned cell, rebuilds its mask from the edit points and records in a new
     * TransformHolder a zoom and a shift so the image keeps fitting the changed mask; all holders
     * are applied afterwards in one locked pass.
     */
    private void commitItemTransforms(HashSet<GridImageItem> alignedItems) {
        // The parameter shadows the field of the same name; the list copy fixes the order in which
        // holders are created.
        List<GridImageItem> list = new ArrayList<>(alignedItems);
        List<TransformHolder> holders = new ArrayList<>();

        for (GridImageItem mGridItem :
                list) {
            TransformHolder transformHolder = new TransformHolder();
            holders.add(transformHolder);
            MaskPathItem maskPathItem = mGridItem.getCropViewport();
            RectF pathBounds = maskPathItem.getPathBounds();
            float centerX = pathBounds.centerX();
            float centerY = pathBounds.centerY();
            // Fit scale for the current mask, taken before the new mask exists so the zoom ratio
            // can be formed.
            float oldScale = mGridItem.computeFitScaleFor(maskPathItem);


            // The new mask uses the view size and the two values captured at touch down.
            MaskPathItem newMaskPath = new MaskPathItem(maskPathItem.getEditPoints(), viewWidth, viewHeight, scaleX, scaleY);
            transformHolder.setMask(newMaskPath);

            RectF newPathBounds = newMaskPath.getPathBounds();
            float newCenterX = newPathBounds.centerX();
            float newCenterY = newPathBounds.centerY();

            float newScale = mGridItem.computeFitScaleFor(newMaskPath);
            // Zooms by the ratio of fit scales about the old center, then shifts by the center
            // change: old fit 1.2 and new 1.5 give a zoom of 1.25, and centers (40, 50) to (45,
            // 50) give a shift of (5, 0).
            mGridItem.zoomBy(newScale / oldScale, centerX, centerY, transformHolder.getTransform());
            mGridItem.translateBy(newCenterX - centerX, newCenterY - centerY, transformHolder.getTransform());
        }

        // Holders are matched to cells by index while iterating the set again, which lines up with
        // the list order only because the set is not changed between the two loops.
        int index = 0;
        // Applying every holder inside one synchronized block on ItemConstants.LOCK means code
        // synchronizing on that lock sees none or all of this batch.
        synchronized (ItemConstants.LOCK) {
            for (GridImageItem item :
                    alignedItems) {
                item.applyDisplayState(holders.get(index));
                index++;
            }
        }
    }

}

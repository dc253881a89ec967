/*
 * Geometry helpers for sticker grid items. They read the crop viewport of a GridImageItem to find
 * where its edges lie and which path segment sits at the middle of each side. Every item query
 * first checks GraphicItemUtils.isStickerItem and returns null or false for other items. The
 * centre-point getters take a side midpoint from the path bounds and pass it to findPointAt, which
 * scans the viewport's segments. scalePoint stands apart and maps a single point through a shared
 * Matrix.
 */
package alrevia;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import app.geometry.LineSegment;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.MaskPathItem;

import java.util.List;

class ItemPointUtil {
    /**
     * Reused by scalePoint and reset on each call, so it carries nothing from one call to the
     * next.
     */
    private static final Matrix scaleMatrix = new Matrix();

    static float[] scalePoint(float width, float height, float scale, float x, float y) {
        Matrix matrix = scaleMatrix;
        matrix.reset();
        // Scaling by 1/scale about the centre undoes a zoom about the centre; with width 200,
        // height 100 and scale 2, point (150, 50) maps to (125, 50).
        float invertedScale = 1 / scale;
        matrix.postScale(invertedScale, invertedScale, width / 2f, height / 2f);
        // The mapped point is returned in a new two-element array as x, y.
        float[] pointArray = new float[2];
        float[] source = new float[]{x, y};
        matrix.mapPoints(pointArray, source);
        return pointArray;
    }

    static boolean isBottomInRange(GraphicItem item) {
        RectF itemBounds = getItemBounds(item);
        if (itemBounds == null) {
            return false;
        }
        // The rounded edge must lie strictly between 0 and 100; 0.4 rounds to 0 and 99.6 rounds to
        // 100, so both fail, while 50.2 passes.
        float roundedBottom = Math.round(itemBounds.bottom);
        return roundedBottom > 0 && roundedBottom < 100;
    }

    static boolean isLeftInRange(GraphicItem item) {
        RectF itemBounds = getItemBounds(item);
        if (itemBounds == null) {
            return false;
        }
        float roundedLeft = Math.round(itemBounds.left);
        return roundedLeft > 0 && roundedLeft < 100;
    }

    static boolean isRightInRange(GraphicItem item) {
        RectF itemBounds = getItemBounds(item);
        if (itemBounds == null) {
            return false;
        }
        float roundedRight = Math.round(itemBounds.right);
        return roundedRight > 0 && roundedRight < 100;
    }

    static boolean isTopInRange(GraphicItem item) {
        RectF itemBounds = getItemBounds(item);
        if (itemBounds == null) {
            return false;
        }
        float roundedTop = Math.round(itemBounds.top);
        return roundedTop > 0 && roundedTop < 100;
    }

    private static RectF getItemRect(GraphicItem item) {
        if (!GraphicItemUtils.isStickerItem(item)) {
            return null;
        }
        // Uses the path bounds, while getItemBounds uses the viewport's getBounds.
        return ((GridImageItem) item).getCropViewport().getPathBounds();
    }

    private static List<LineSegment> getControlPoints(GraphicItem item) {
        if (!GraphicItemUtils.isStickerItem(item)) {
            return null;
        }
        MaskPathItem viewport = ((GridImageItem) item).getCropViewport();
        if (viewport == null) {
            return null;
        }
        List<LineSegment> segments = viewport.getPathSegments();
        // An empty segment list is turned into null, so callers test only for null.
        return (segments == null || segments.size() <= 0) ? null : segments;
    }

    static LineSegment getBottomCenterPoint(GraphicItem item) {
        RectF rect = getItemRect(item);
        if (rect == null) {
            return null;
        }
        float x = rect.centerX();
        float y = rect.bottom;
        // For path bounds (10, 20, 110, 80), the bottom midpoint searched for is (60, 80).
        return findPointAt(item, x, y);
    }

    static LineSegment getLeftCenterPoint(GraphicItem item) {
        RectF rect = getItemRect(item);
        if (rect == null) {
            return null;
        }
        float x = rect.left;
        float y = rect.centerY();
        return findPointAt(item, x, y);
    }

    /**
     * Returns the first segment in list order that matches, or null when none does.
     */
    private static LineSegment findPointAt(GraphicItem item, float x, float y) {
        List<LineSegment> segments = getControlPoints(item);
        if (segments != null && segments.size() > 0) {
            for (int i = 0; i < segments.size(); i++) {
                LineSegment segment = segments.get(i);
                PointF center = segment.getMidpoint();
                float cy = center.y, cx = center.x;
                float length = segment.getHeight();
                float width = segment.getWidth();
                // The tolerance is half the segment's extent plus one unit; a segment centred at
                // x=50 with width 40 accepts x from 29 to 71.
                boolean nearHorizontal = Math.abs(x - cx) <= width / 2f + 1;
                boolean nearVertical = Math.abs(y - cy) <= length / 2f + 1;
                // Segments without a usable slope only match their exact center
                if (Float.isNaN(segment.getSlope()) || segment.isVertical() || segment.getSlope() == 0f || !segment.hasLength()) {
                    // The point must be within one unit of the segment's midpoint on both axes.
                    if (Math.abs(x - cx) <= 1 && Math.abs(y - cy) <= 1) {
                        return segment;
                    }
                } else if (nearHorizontal && nearVertical) {
                    // Sloped segments match anywhere inside their padded extent.
                    return segment;
                }
            }
        }
        return null;
    }

    private static RectF getItemBounds(GraphicItem item) {
        if (!GraphicItemUtils.isStickerItem(item)) {
            return null;
        }
        MaskPathItem viewport = ((GridImageItem) item).getCropViewport();
        if (viewport == null) {
            return null;
        }
        return viewport.getBounds();
    }

    static LineSegment getRightCenterPoint(GraphicItem item) {
        RectF rect = getItemRect(item);
        if (rect == null) {
            return null;
        }
        float x = rect.right;
        float y = rect.centerY();
        return findPointAt(item, x, y);
    }

    static LineSegment getTopCenterPoint(GraphicItem item) {
        RectF rect = getItemRect(item);
        if (rect == null) {
            return null;
        }
        float x = rect.centerX();
        float y = rect.top;
        return findPointAt(item, x, y);
    }
}

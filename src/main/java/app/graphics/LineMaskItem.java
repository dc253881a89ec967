package app.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.util.BitmapCanvas;
import app.util.MatrixUtil;

import com.jalralin.instashot.videoengine.PipItem;

import app.geometry.LineSegment;

/**
 * Line mask: a horizontal line through the layout centre, stretched and transformed to screen,
 * then clipped to bounds.
 */
class LineMaskItem extends BaseMaskItem {

    // Rectangle for clipping operations
    private static final RectF clipRect = new RectF();
    // Last calculated aspect ratio, to detect changes
    private float lastAspect = -1F;
    // x1,y1,x2,y2 of the base line
    private final float[] baseLinePoints = new float[4];
    // Base line points after transformation
    private final float[] baseLineDst = new float[4];
    // Path for the base line
    private final Path baseLinePath = new Path();
    // Matrix for the base line transformation
    private final Matrix baseLineMatrix = new Matrix();

    LineMaskItem(Context context, PipItem clip, int type) {
        super(context, clip, type);
    }

    // Calculates scale for the line based on content size
    // Returns the maximum of diagonal-based scaling factors
    private float computeDiagonalScale() {
        // Example: content 300x400 has diagonal 500, so scales 1.67 and 1.25 give 1.67 * 2 = 3.33.
        float contentWidth = contentPoints[4] - contentPoints[0];
        float contentHeight = contentPoints[5] - contentPoints[1];
        float contentDiagonal = (float) Math.sqrt(contentWidth * contentWidth + contentHeight * contentHeight);
        float widthScale = contentDiagonal / contentWidth;
        float heightScale = contentDiagonal / contentHeight;
        return Math.max(widthScale, heightScale) * 2F;
    }

    // Builds line segments for the bounds rectangle
    // Returns an array of line segments representing the four edges
    private LineSegment[] buildCornerEdges() {
        float boundsWidth = bounds.width();
        float boundsHeight = bounds.height();
        return new LineSegment[]{
                new LineSegment(new PointF(0F, 0F), new PointF(boundsWidth, 0F)),
                new LineSegment(new PointF(boundsWidth, 0F), new PointF(boundsWidth, boundsHeight)),
                new LineSegment(new PointF(boundsWidth, boundsHeight), new PointF(0F, boundsHeight)),
                new LineSegment(new PointF(0F, boundsHeight), new PointF(0F, 0F))
        };
    }

    // Clips a base edge to the bounds rectangle
    // Updates outlinePath with the clipped line
    // edge: The line segment to clip
    private void clipEdge(LineSegment edge) {
        // With a non-zero edge, the path joins intersections with the bounds edges that fall
        // within bounds grown by ControlOffset; a degenerate edge uses the transformed base path.
        if (edge.hasLength()) {
            // Compute the clipped line by intersecting with the bounds
            outlinePath.reset();
            clipRect.set(bounds);
            clipRect.inset(-ControlOffset, -ControlOffset);
            LineSegment[] cornerEdges = buildCornerEdges();
            for (LineSegment cornerEdge : cornerEdges) {
                PointF intersection = cornerEdge.segmentIntersection(edge);
                if (intersection != null && clipRect.contains(intersection.x, intersection.y)) {
                    if (outlinePath.isEmpty()) {
                        outlinePath.moveTo(intersection.x, intersection.y);
                    } else {
                        outlinePath.lineTo(intersection.x, intersection.y);
                    }
                }
            }
        } else
            baseLinePath.transform(baseLineMatrix, outlinePath);
    }

    // Builds the base edge as a horizontal line through the clip center
    // and clips it to the bounds
    private void drawEdge() {
        // A zero layout height gives aspect -1 so the comparison below still works.
        float aspect = clip.getLayoutHeight() != 0 ? (float) clip.getLayoutWidth() / clip.getLayoutHeight() : -1F;
        // Regenerate the base path if aspect changed or path is empty
        if (baseLinePath.isEmpty() || Math.abs(aspect - lastAspect) > 0.001) {
            lastAspect = aspect;
            // Reset path with horizontal line at center height
            baseLinePoints[0] = 0; // x1 = left
            baseLinePoints[1] = clip.getLayoutHeight() / 2f; // y1 = center height
            baseLinePoints[2] = clip.getLayoutWidth();       // x2 = right
            baseLinePoints[3] = clip.getLayoutHeight() / 2f; // y2 = center height
            baseLinePath.reset();
            baseLinePath.moveTo(baseLinePoints[0], baseLinePoints[1]);
            baseLinePath.lineTo(baseLinePoints[2], baseLinePoints[3]);
        }
        // Apply matrix to transform line
        baseLineMatrix.mapPoints(baseLineDst, baseLinePoints);
        // Clip to bounds
        LineSegment baseEdge = new LineSegment(
                new PointF(baseLineDst[0], baseLineDst[1]),   // left
                new PointF(baseLineDst[2], baseLineDst[3])    // right
        );
        clipEdge(baseEdge);
    }

    // Updates the matrix for the line
    private void updateMatrixScale() {
        float[] scaleFactors = getScaledSizes();
        float diagonalScale = computeDiagonalScale();
        float yScale = diagonalScale / Math.min(scaleFactors[0], scaleFactors[1]);
        // X is stretched 20 times further than Y so the line runs past the view on both ends.
        float xScale = yScale * 20F;
        // Scale around the clip center
        baseLineMatrix.reset();
        // Dividing by the clip scale cancels that scale when displayMatrix is concatenated later.
        baseLineMatrix.postScale(xScale / (float) clip.getScale(), yScale / (float) clip.getScale(),
                clip.getLayoutWidth() / 2F, clip.getLayoutHeight() / 2F);
    }

    // Computes the bounds rectangle for the base line
    @Override
    void updateBounds() {
        clip.computeCornerPoints(contentPoints);
        // The bottom edge uses the centre y (index 9), so this quad covers only the top half of
        // the content.
        boundsF.set(contentPoints[0], contentPoints[1], contentPoints[4], contentPoints[9]);
        itemPoints[0] = boundsF.left;
        itemPoints[1] = boundsF.top;
        itemPoints[2] = boundsF.right;
        itemPoints[3] = itemPoints[1];
        itemPoints[4] = itemPoints[2];
        itemPoints[5] = boundsF.bottom;
        itemPoints[6] = itemPoints[0];
        itemPoints[7] = itemPoints[5];
        itemPoints[8] = contentPoints[8]; // Center X based on original content center
        itemPoints[9] = contentPoints[9]; // Center Y based on original content center
    }

    @Override
    void updateGlMatrix() {
        updateBounds();
        clip.computeCornerPoints(contentPoints);
        float maxDimension = Math.max(contentPoints[4] - contentPoints[0], contentPoints[5] - contentPoints[1]);
        float rotation = getScaledWidth();
        float[] scaleFactors = getScaledSizes();
        float[] offset = getCenterOffset();
        float baseScaleX = scaleFactors[0];
        float baseScaleY = scaleFactors[1];
        float scaleX = baseScaleX;
        float scaleY = baseScaleY;
        float translateX = offset[0] * 2F / maxDimension;
        float translateY = offset[1] * 2F / maxDimension;
        float aspect = clip.getAspectRatio();
        if (aspect <= 1F) {
            scaleX *= aspect;
        } else {
            scaleX /= aspect;
        }
        float diagonalScale = computeDiagonalScale();
        // Both axes are multiplied by the same diagonal factor, keeping the line longer than the
        // content whatever the rotation.
        float diagonalY = diagonalScale / Math.min(baseScaleX, baseScaleY);
        scaleX *= diagonalY;
        scaleY *= diagonalY;
        MatrixUtil.setIdentity(glMatrix);
        MatrixUtil.scale(glMatrix, scaleX, scaleY, 1F);
        MatrixUtil.rotate(glMatrix, rotation, 0F, 0F, -1F);
        MatrixUtil.translate(glMatrix, translateX, -translateY, 0F);
        synchronized (this) {
            System.arraycopy(glMatrix, 0, glMatrixCopy, 0, glMatrix.length);
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        updateDisplayMatrix();
        updateMatrixScale();
        // The base matrix must be rebuilt before appending displayMatrix, or the transforms would
        // pile up between frames.
        baseLineMatrix.postConcat(displayMatrix);
        fillPaint.setStrokeWidth(strokeWidth);
        drawEdge();
        canvas.drawPath(outlinePath, fillPaint);
    }

    @Override
    public float[] getControlPoints(float offset) {
        refreshPoints();
        float[] scaleFactors = getItemSizes();
        boundsF.set(itemPoints[0], itemPoints[1], itemPoints[4], itemPoints[5]);
        boundsF.inset(-offset / scaleFactors[0], -offset / scaleFactors[1]);
        float[] points = new float[10];
        points[0] = boundsF.left;
        points[1] = boundsF.top;
        points[2] = boundsF.right;
        points[3] = points[1];
        points[4] = points[2];
        points[5] = boundsF.bottom;
        points[6] = points[0];
        points[7] = points[5];
        points[8] = boundsF.centerX();
        // The centre y stays at the item's, not the inset rectangle's centre.
        points[9] = itemPoints[9];
        return points;
    }

    @Override
    public int getMaskType() {
        // A texture id of -1 means none yet; the bitmap is drawn and uploaded on first call, so
        // later calls return the stored id.
        if (textureHolder.getTextureId() == -1) {
            // lazy load
            int diameter = Math.max(clip.getLayoutWidth(), clip.getLayoutHeight());
            // The arc rectangle covers the lower half of a square whose side is the larger layout
            // dimension.
            RectF arcBounds = new RectF(0F, diameter / 2F, diameter, diameter);
            BitmapCanvas drawer = new BitmapCanvas(diameter, diameter);
            drawer.drawRect(arcBounds, drawer.paint);
            textureHolder.update(drawer.getBitmap());
            drawer.release();
        }
        return textureHolder.getTextureId();
    }
}

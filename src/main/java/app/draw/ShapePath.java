/*
 * Builds a stroke live from touch input. start records the anchor point. Each onMove either
 * extends a freehand or eraser line or rebuilds a rectangle, circle or arrow spanning the anchor
 * and the current point. snapshot copies the result into a standalone BrushPath. The object also
 * tracks which pointer owns the gesture and whether the touch has moved far enough, and reset
 * clears all of it for reuse.
 */
package app.draw;

import android.graphics.Path;

import app.ui3.DensityUtils;

public class ShapePath extends BrushPath{

    private static final float minMoveDistance = DensityUtils.dpToPx(2.0F);
    private boolean moved = false;
    private float maxDistance;
    private float startX;
    private float startY;
    /**
     * Integer.MIN_VALUE marks that no pointer is assigned; start and reset both restore it.
     */
    private int pointerId = Integer.MIN_VALUE;

    /**
     * Draws a thin triangle from the anchor to just behind the tip, then a head triangle at the
     * tip, sized from twice the stroke width. For example, a stroke of 6 gives base_size 12 and t
     * 8. The head corners then sit about 14.4 from the tip at ±33.7 degrees, and the shaft ends
     * about 7.6 from it at ±18.4 degrees. Zero movement skips this, avoiding a zero-length vector
     * in rotateOffset.
     */
    private void drawArrow(Path path, float x, float y) {
        float touchX = Math.abs(x - startX);
        float touchY = Math.abs(y - startY);
        if (touchX > 0 || touchY > 0) {
            path.reset();
            float base_size = getStrokeWidth() * 2;
            float t = base_size / 3 * 2;
            double degree = Math.atan(t / 2.0 / base_size);
            float lineStartX = (float) (x - rotateOffset(x - startX, y - startY, degree, true, Math.sqrt((double) base_size * base_size + t / 2.0 * t / 2.0) - 5)[0]);
            float lineStartY = (float) (y - rotateOffset(x - startX, y - startY, degree, true, Math.sqrt((double) base_size * base_size + t / 2.0 * t / 2.0) - 5)[1]);
            float line2StartX = (float) (x - rotateOffset(x - startX, y - startY, -degree, true, Math.sqrt((double) base_size * base_size + t / 2.0 * t / 2.0) - 5)[0]);
            float line2StartY = (float) (y - rotateOffset(x - startX, y - startY, -degree, true, Math.sqrt((double) base_size * base_size + t / 2.0 * t / 2.0) - 5)[1]);
            path.moveTo(startX, startY);
            path.lineTo(lineStartX, lineStartY);
            path.lineTo(line2StartX, line2StartY);
            path.close();
            degree = Math.atan((double) t / base_size);
            lineStartX = (float) (x - rotateOffset(x - startX, y - startY, degree, true, Math.sqrt((double) base_size * base_size + (double) t * t))[0]);
            lineStartY = (float) (y - rotateOffset(x - startX, y - startY, degree, true, Math.sqrt((double) base_size * base_size + (double) t * t))[1]);
            line2StartX = (float) (x - rotateOffset(x - startX, y - startY, -degree, true, Math.sqrt((double) base_size * base_size + (double) t * t))[0]);
            line2StartY = (float) (y - rotateOffset(x - startX, y - startY, -degree, true, Math.sqrt((double) base_size * base_size + (double) t * t))[1]);
            Path path2 = new Path();
            path2.reset();
            path2.moveTo(x, y);
            path2.lineTo(line2StartX, line2StartY);
            path2.lineTo(lineStartX, lineStartY);
            path2.close();
            path.addPath(path2);
        }
    }

    /**
     * Treats the anchor and current point as a diameter: from (0,0) to (6,8) this gives center
     * (3,4) and radius 5.
     */
    private void drawCircle(Path path, float x, float y) {
        float touchX = Math.abs(x - startX);
        float touchY = Math.abs(y - startY);
        if (touchX > 0 || touchY > 0) {
            float distance = (float) Math.sqrt(Math.abs(x - startX) * Math.abs(x - startX) + Math.abs(y - startY) * Math.abs(y - startY)) / 2;
            float centerX = (startX + x) / 2;
            float centerY = (startY + y) / 2;
            path.reset();
            path.moveTo(startX, startY);
            path.addCircle(centerX, centerY, distance, Path.Direction.CCW);
        }
    }

    /**
     * Min and max order the corners so dragging in any direction gives a valid rectangle; unlike
     * the other shapes, this also runs when the point has not moved.
     */
    private void drawRect(Path path, float x, float y) {
        path.reset();
        float left = Math.min(startX, x);
        float right = Math.max(startX, x);
        float top = Math.min(startY, y);
        float bottom = Math.max(startY, y);
        path.addRect(left, top, right, bottom, Path.Direction.CCW);
    }

    /**
     * Rotates (x, y) by radian with the standard rotation matrix and, when d is true, rescales the
     * result to length l. For example, (10,0) rotated by π/2 becomes about (0,10), or (0,5) with l
     * of 5.
     */
    public static double[] rotateOffset(float x, float y, double radian, boolean d, double l) {
        double[] result = new double[2];
        double x_ = x * Math.cos(radian) - y * Math.sin(radian);
        double y_ = x * Math.sin(radian) + y * Math.cos(radian);
        if (d) {
            double s = Math.sqrt(x_ * x_ + y_ * y_);
            x_ = x_ / s * l;
            y_ = y_ / s * l;
        }
        result[0] = x_;
        result[1] = y_;
        return result;
    }

    public ShapePath() {
        super();
    }

    public boolean isEmpty(){
        return path.isEmpty();
    }

    public boolean isPointer(int pointerId){
        return this.pointerId == pointerId;
    }

    public boolean isMoved() {
        return moved;
    }

    public void onMove(float x, float y) {
        switch (getStyle()) {
            case FREEHAND:
            case ERASER:
                path.lineTo(x, y);
                break;
            case RECT:
                drawRect(path, x, y);
                break;
            case ARROW:
                drawArrow(path, x, y);
                break;
            case CIRCLE:
                drawCircle(path, x, y);
                break;
            default:
                break;
        }
        // Once the largest horizontal or vertical offset from the anchor exceeds minMoveDistance,
        // moved stays true until reset; start alone does not clear it.
        if (!moved) {
            float currentDistance = Math.max(Math.max(Math.abs(x - startX), Math.abs(y - startY)), this.maxDistance);
            maxDistance = currentDistance;
            if (currentDistance > minMoveDistance) {
                moved = true;
            }
        }
    }

    public void reset(){
        path.reset();
        pointerId = Integer.MIN_VALUE;
        moved = false;
        maxDistance = 0;
    }

    /**
     * Must come before onMove, since the shapes are measured from startX and startY; it clears
     * pointerId, so setPointerId has to follow it.
     */
    public void start(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        this.startX = x;
        this.startY = y;
        this.pointerId = Integer.MIN_VALUE;
    }

    public void setPointerId(int pointerId) {
        this.pointerId = pointerId;
    }

    /**
     * Copies the path into a plain BrushPath, so this object can be reset and reused without
     * altering the copy.
     */
    public BrushPath snapshot(){
        return new BrushPath(new Path(path), getStyle(), getColor(), getStrokeWidth());
    }
}

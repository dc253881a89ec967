/*
 * Line segment between two PointF endpoints that caches its slope-intercept form and whether it is
 * vertical or horizontal. The endpoints are stored by reference. Changing a caller's PointF
 * therefore moves the segment without refreshing the cached slope or flags. Distance and
 * infinite-line intersection are delegated to LineUtils, while segmentIntersection works out
 * segment overlap itself. offsetParallel changes this segment in place.
 */
package app.geometry;

import android.graphics.PointF;

public class LineSegment {
    /**
     * Slope and intercept stay NaN for a vertical segment, because they are computed only when the
     * x difference is nonzero.
     */
    private float mSlope = Float.NaN;
    private float mYIntercept = Float.NaN;
    private boolean mVertical = false;
    private boolean mHorizontal = false;

    private PointF mStartPoint;
    private PointF mEndPoint;


    public LineSegment(PointF start, PointF end) {
        setPoints(start, end);
    }

    private void setPoints(PointF start, PointF end) {
        this.mStartPoint = start;
        this.mEndPoint = end;

        if (end.x - start.x != 0) {
            // Line as y = mSlope * x + mYIntercept
            mSlope = (end.y - start.y) / (end.x - start.x);
            // Example: start (1,2) and end (3,6) give slope 4/2 = 2 and intercept 2 − 2·1 = 0.
            mYIntercept = start.y - mSlope * start.x;
        }

        // Both flags are true for a zero-length segment.
        mVertical = end.x - start.x == 0;
        mHorizontal = end.y - start.y == 0;
    }

    public float getWidth() {
        return Math.abs(this.mEndPoint.x - this.mStartPoint.x);
    }

    public PointF getMidpoint() {
        return new PointF((mStartPoint.x + mEndPoint.x) / 2, (mStartPoint.y + mEndPoint.y) / 2);
    }

    public PointF getEnd() {
        return mEndPoint;
    }

    public float getHeight() {
        return Math.abs(this.mEndPoint.y - this.mStartPoint.y);
    }

    /**
     * Angle in degrees in (−180, 180]; for example, (0,0)→(0,5) gives 90 and (0,0)→(−1,0) gives
     * 180.
     */
    public float getAngle() {
        return (float) Math.toDegrees(Math.atan2(this.mEndPoint.y - this.mStartPoint.y, this.mEndPoint.x - this.mStartPoint.x));
    }

    public float getSlope() {
        return mSlope;
    }

    public PointF getStart() {
        return mStartPoint;
    }

    public double distanceToPoint(PointF p) {
        return LineUtils.pointToLineDistance(mStartPoint, mEndPoint, p);
    }

    /**
     * Intersects the infinite lines through both segments, so the point may lie outside either
     * segment; the result is null when both are vertical.
     */
    public PointF intersectLine(LineSegment other) {
        return LineUtils.intersectLines(LineSegment.this, other);
    }

    /**
     * When the range on an axis has zero extent, that axis passes without a check, so only the
     * other axis is compared.
     */
    private boolean isPointInBounds(float fromX, float fromY, float toX, float toY, float pointX, float pointY) {
        return (fromX == toX || Math.min(fromX, toX) <= pointX && pointX <= Math.max(fromX, toX))
                && (fromY == toY || Math.min(fromY, toY) <= pointY && pointY <= Math.max(fromY, toY));
    }

    /**
     * Keeps in minPoint the smallest point, by x and then by y, seen so far; returns true once any
     * point has been stored.
     */
    private boolean updateMinPoint(float[] minPoint, float pointX, float pointY,
                                   boolean hasMinPoint) {

        if (!hasMinPoint || pointX < minPoint[0]
                || pointX == minPoint[0] && pointY < minPoint[1]) {
            minPoint[0] = pointX;
            minPoint[1] = pointY;
            return true;
        }
        return hasMinPoint;
    }

    /**
     * Intersects the two segments as closed segments and returns null when they do not meet. For
     * overlapping collinear segments, it returns the smallest endpoint, by x and then y, that lies
     * within both.
     */
    public PointF segmentIntersection(LineSegment otherLine) {
        float x1 = otherLine.mStartPoint.x, y1 = otherLine.mStartPoint.y;
        float x2 = otherLine.mEndPoint.x, y2 = otherLine.mEndPoint.y;
        float x3 = mStartPoint.x, y3 = mStartPoint.y;
        float x4 = mEndPoint.x, y4 = mEndPoint.y;
        boolean found = false;
        float[] point = new float[2];

        float a1 = y4 - y3;
        float b1 = x2 - x1;
        float a2 = y2 - y1;
        float b2 = x4 - x3;

        // Exact float test that the direction vectors (b1, a2) and (b2, a1) have zero cross
        // product, meaning the segments are parallel.
        if (a1 * b1 == a2 * b2) {
            // The parallel segments are also collinear only if this segment's start lies on the
            // other segment's line.
            if (a2 * (x3 - x1) == (y3 - y1) * b1) {
                if (isPointInBounds(x1, y1, x2, y2, x3, y3)) {
                    found = updateMinPoint(point, x3, y3, found);
                }
                if (isPointInBounds(x1, y1, x2, y2, x4, y4)) {
                    found = updateMinPoint(point, x4, y4, found);
                }
                if (isPointInBounds(x3, y3, x4, y4, x1, y1)) {
                    found = updateMinPoint(point, x1, y1, found);
                }
                if (isPointInBounds(x3, y3, x4, y4, x2, y2)) {
                    found = updateMinPoint(point, x2, y2, found);
                }
            }
        } else {
            // ta is the parameter along the other segment and tb the parameter along this one.
            // Example: other (0,0)→(2,2) and this (0,2)→(2,0) give a1 = −2, b1 = 2, a2 = 2, b2 =
            // 2, so ta = −4/−8 = 0.5 and tb = 4/8 = 0.5.
            float ta = (x3 * a1 + y1 * b2 - b2 * y3 - a1 * x1) / (a1 * b1 - a2 * b2);
            double tb = (x1 * a2 + y3 * b1 - y1 * b1 - x3 * a2) / (a2 * b2 - a1 * b1);
            // Both parameters must fall in [0,1] for the point to lie on both segments; the
            // example yields (0 + 2·0.5, 0 + 2·0.5) = (1,1).
            if (0 <= ta && ta <= 1 && 0 <= tb && tb <= 1) {
                found = true;
                point[0] = x1 + b1 * ta;
                point[1] = y1 + a2 * ta;
            }
        }
        if (found) {
            return new PointF(point[0], point[1]);
        }

        return null;
    }

    public boolean isHorizontal() {
        return this.mHorizontal;
    }

    /**
     * Uses a tolerance of 0.001 per axis, unlike the exact comparisons behind isVertical and
     * isHorizontal.
     */
    public boolean hasLength() {
        return Math.abs(this.mStartPoint.x - this.mEndPoint.x) > 0.001 || Math.abs(this.mStartPoint.y - this.mEndPoint.y) > 0.001;
    }

    public boolean isVertical() {
        return this.mVertical;
    }

    /**
     * Takes the endpoints of the new segment from LineUtils.offsetLine and recomputes the slope
     * and flags; returns this, not a new segment.
     */
    public LineSegment offsetParallel(float distance, PointF targetPoint) {
        LineSegment offsetLine = LineUtils.offsetLine(this, distance, targetPoint);
        setPoints(offsetLine.getStart(), offsetLine.getEnd());
        return this;
    }

    @Override
    public String toString() {
        return String.format("%s-%s", mStartPoint, mEndPoint);
    }
}

/*
 * Static plane-geometry helpers that work on PointF values or raw floats, with LineSegment
 * overloads that only unpack the endpoints. Intersection and distance treat segments as infinite
 * lines, with separate branches for vertical lines. segmentsIntersect instead uses cross-product
 * side tests on the actual segments. offsetLine chains getAngleRadians and perpendicularPoint to
 * choose which side to shift toward, and returns a new segment without changing its input.
 */
package app.geometry;

import android.graphics.PointF;
import android.util.Log;

public class LineUtils {

    public static double getAngleRadians(LineSegment line) {
        return Math.atan2(line.getEnd().y - line.getStart().y, line.getEnd().x - line.getStart().x);
    }

    public static PointF intersectCoords(float fromX, float fromY, float toX, float toY, float fromX2, float fromY2, float toX2, float toY2) {
        // Two vertical lines are parallel or identical, so the method logs the case and returns
        // null.
        if (fromX - toX == 0 && fromX2 - toX2 == 0) {
            Log.e("LineUtils", "x1 - x2 == 0 && x3 - x4 == 0");
            return null;
        }

        if (fromX - toX == 0 && fromX2 - toX2 != 0) {
            // slope for second line
            float slope2 = (fromY2 - toY2) / (fromX2 - toX2);
            // (x1·y2 − x2·y1)/(x1 − x2) equals y1 − slope·x1. For example, (0,1)→(2,5) gives slope
            // 2 and intercept (0 − 2)/(−2) = 1.
            float yIntercept2 = (fromX2 * toY2 - toX2 * fromY2) / (fromX2 - toX2);

            return new PointF(fromX, slope2 * fromX + yIntercept2);
        }

        if (fromX - toX != 0 && fromX2 - toX2 == 0) {
            // slope for first line
            float slope1 = (fromY - toY) / (fromX - toX);
            float yIntercept1 = (fromX * toY - toX * fromY) / (fromX - toX);

            return new PointF(fromX2, slope1 * fromX2 + yIntercept1);
        }

        // Determinant form of the intersection of two lines
        float dx1 = fromX - toX;
        float dy1 = fromY - toY;
        float cross1 = fromX * toY - toX * fromY;
        float dy2 = fromY2 - toY2;
        float dx2 = fromX2 - toX2;
        float cross2 = fromX2 * toY2 - toX2 * fromY2;
        // For parallel non-vertical lines this denominator is zero, so the coordinates come out
        // infinite or NaN rather than null.
        float denominator = dx2 * dy1 - dx1 * dy2;

        // Example: (0,0)→(2,2) and (0,2)→(2,0) give dx1 = −2, dy1 = −2, cross1 = 0, dx2 = −2, dy2
        // = 2, cross2 = −4, and denominator 8, so the point is (8/8, 8/8) = (1,1).
        return new PointF((dx1 * cross2 - dx2 * cross1) / denominator, (dy1 * cross2 - cross1 * dy2) / denominator);
    }

    public static PointF intersect(PointF p1, PointF p2, PointF p3, PointF p4) {
        return intersectCoords(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y);
    }

    public static PointF intersectLines(LineSegment line1, LineSegment line2) {
        PointF p1 = line1.getStart(), p2 = line1.getEnd(), p3 = line2.getStart(), p4 = line2.getEnd();
        return intersect(p1, p2, p3, p4);
    }

    public static double pointToLineDistance(PointF A, PointF B, PointF P) {
        // A vertical line, including coincident A and B, uses the horizontal distance, and a
        // horizontal line uses the vertical distance; other lines use |m·x + b − y| / √(m² + 1).
        if (A.x - B.x == 0) {
            return Math.abs(P.x - A.x);
        }
        if (A.y - B.y == 0) {
            return Math.abs(P.y - A.y);
        }
        // slope
        float m = (A.y - B.y) / (A.x - B.x);
        // y-intercept
        float b = A.y - m * A.x;
        // distance formula
        return Math.abs(P.x * m + b - P.y) / Math.sqrt(m * m + 1);
    }

    public static PointF perpendicularPoint(PointF start, PointF end, PointF p) {
        // For a vertical line, the foot of the perpendicular has the line's x and p's y.
        if (start.x == end.x) {
            return new PointF(start.x, p.y);
        }

        // Slope of the provided line (y = m*x + b)
        float m = (start.y - end.y) / (start.x - end.x);
        // y-intercept
        float b = (start.y + end.y - m * (start.x + end.x)) / 2;

        // x-coordinate of the new point
        float xC = (p.x + m * p.y - b * m) / (m * m + 1);
        // b averages the intercepts computed from both endpoints, and xC is where the
        // perpendicular through p meets the line.
        float yC = m * xC + b;

        // Example: the line (0,0)→(2,2) gives m = 1 and b = 0, so for p = (2,0), xC = 2/2 = 1 and
        // the foot is (1,1).
        return new PointF(xC, yC);
    }

    public static Vector copyVector(Vector vector) {
        // Swaps start and end, so the result has dx and dy negated.
        return new Vector(vector.getEnd(), vector.getStart());
    }

    public static float crossProduct(Vector vectorA, Vector vectorB) {
        // z-component of the 2D cross product; for example, (1,0)×(0,1) = 1, and its sign gives
        // the turn direction.
        return vectorA.dx * vectorB.dy - vectorB.dx * vectorA.dy;
    }

    public static boolean segmentsIntersect(PointF s1, PointF e1, PointF s2, PointF e2) {
        // These four vectors run from each end of the first segment to each end of the second. The
        // first product is non-positive when s1 and e1 lie on opposite sides of, or on, the line
        // through s2 and e2.
        Vector segmentVector1 = new Vector(s1, s2);
        Vector segmentVector2 = new Vector(s1, e2);
        Vector segmentVector3 = new Vector(e1, s2);
        Vector segmentVector4 = new Vector(e1, e2);

        // The reversed copies run from s2 and e2 back to the first segment, so the second product
        // tests s2 and e2 against the line through s1 and e1. Touching, within 1E-9, counts as
        // crossing, and collinear segments always make both products zero.
        Vector segmentVector5 = copyVector(segmentVector1);
        Vector segmentVector6 = copyVector(segmentVector2);

        Vector segmentVector7 = copyVector(segmentVector3);
        Vector segmentVector8 = copyVector(segmentVector4);

        //Check crossProduct of other segment points - they should span the opposite sides of this line
        return crossProduct(segmentVector1, segmentVector2) * crossProduct(segmentVector3, segmentVector4) <= 1E-9F &&
                crossProduct(segmentVector5, segmentVector7) * crossProduct(segmentVector6, segmentVector8) <= 1E-9F;
    }

    public static boolean segmentsIntersectLines(LineSegment line1, LineSegment line2) {
        PointF s1 = line1.getStart();
        PointF e1 = line1.getEnd();
        PointF s2 = line2.getStart();
        PointF e2 = line2.getEnd();
        return segmentsIntersect(s1, e1, s2, e2);
    }

    /**
     * The shift distance is split into x and y parts from the line's angle. Each part is signed
     * toward targetPoint's side of the line, and both endpoints are moved by that shift.
     */
    public static LineSegment offsetLine(LineSegment inputLine, float offsetDistance, PointF targetPoint) {
        // Calculate the angle of the input line

        double angle = getAngleRadians(inputLine);

        // A horizontal line (angle 0) gives offsetX 0 and offsetY = |distance|, which is a pure
        // perpendicular shift.
        float offsetX = (float) Math.abs(offsetDistance * Math.sin(angle));
        float offsetY = (float) Math.abs(offsetDistance * Math.cos(angle));

        // Foot of the perpendicular from the target point to the line
        PointF perpendicularPoint = perpendicularPoint(inputLine.getStart(), inputLine.getEnd(), targetPoint);

        // Signs come from comparing targetPoint with its foot on the line. When targetPoint lies
        // on the line, neither test is true, so the shift goes toward +x and +y.
        if (targetPoint.x < perpendicularPoint.x) {
            offsetX = -offsetX;
        }

        if (targetPoint.y < perpendicularPoint.y) {
            offsetY = -offsetY;
        }

        // Calculate the coordinates of the new line segment
        PointF adjustedStart = new PointF();
        PointF adjustedEnd = new PointF();

        adjustedStart.x = inputLine.getStart().x + offsetX;
        adjustedStart.y = inputLine.getStart().y + offsetY;
        adjustedEnd.x = inputLine.getEnd().x + offsetX;
        adjustedEnd.y = inputLine.getEnd().y + offsetY;

        // Return the new line segment
        return new LineSegment(adjustedStart, adjustedEnd);
    }

}

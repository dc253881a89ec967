package app.geometry;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Path that also records vertices and sides; maxWidth and maxHeight give the area used for
 * boundary checks and the ray start.
 */
public class PointAccumulator extends Path {
    private List<LineSegment> sides = new ArrayList<>();
    private List<PointF> vertices = new ArrayList<>();
    private boolean closed = false;
    private float maxWidth, maxHeight;
    private PointF centroid = new PointF();
    public PointAccumulator(float _maxWidth, float _maxHeight){
        maxWidth = _maxWidth;
        maxHeight = _maxHeight;
    }
    /**
     * Only four axis-aligned sides with four vertices become a rounded rectangle of their bounding
     * box; otherwise the path is unchanged.
     */
    private void roundCorners(float radius){
        if(isQuadrilateral() && vertices.size() == 4){
            float left,top,right,bottom;
            left = right = vertices.get(0).x;
            top = bottom = vertices.get(0).y;
            for(PointF point:vertices){
                if(point.x < left) left = point.x;
                if(point.x > right) right = point.x;
                if(point.y < top) top = point.y;
                if(point.y > bottom) bottom = point.y;
            }
            RectF rect = new RectF(left,top,right,bottom);
            // Clears only the path; vertices and sides stay, and the repeated close() below adds
            // no side.
            reset();
            addRoundRect(rect,radius,radius,Direction.CW);
            close();
        }
    }
    private LineSegment createRayTo(PointF pointF){
        // Start far above and to the left of the bounds
        PointF start = new PointF(maxWidth > 0 ? -maxWidth * 3 : maxWidth, maxHeight > 0 ? 4 * -maxHeight : maxHeight);
        return new LineSegment(start,pointF);
    }

    private void ensureValid() {
        // close() throws here with fewer than three vertices.
        if (vertices.size() < 3) throw new RuntimeException("Polygon must have at least 3 points");
    }

    public void addVertex(PointF point) {
        // A vertex added after close() starts a new vertex list and side list.
        if(closed){
            vertices = new ArrayList<>();
            sides = new ArrayList<>();
            closed = false;
        }
        if (vertices.size() == 0) {
            moveTo(point.x, point.y);
        } else {
            lineTo(point.x,point.y);
        }
        vertices.add(point);
        // Each vertex after the first adds a side from the previous vertex; the closing side comes
        // from close().
        if(vertices.size() <= 1) return;
        LineSegment newLineSegment = new LineSegment(vertices.get(vertices.size() - 2),point);
        sides.add(newLineSegment);
    }


    /**
     * First vertex that is neither endpoint, compared by coordinates; null when there is none. For
     * a convex polygon it lies on the inner side of the line.
     */
    private PointF findOtherVertex(LineSegment line) {
        PointF lineStart = line.getStart();
        PointF lineEnd = line.getEnd();

        for (PointF point:vertices) {
            if(lineStart.equals(point) || lineEnd.equals(point)) continue;
            return point;
        }
        return null;
    }
    /**
     * True when the side's midpoint rounds to distance 0 from a line through an edge of the 0..w
     * by 0..h area, so it is within 0.5 of it. Sizes of zero or less log and give false.
     */
    private boolean touchesBoundary(LineSegment line){
        if(maxWidth <= 0 || maxHeight <= 0){
            Logger.error("Polygon","mMaxWidth <= 0 || mMaxHeight <= 0");
            return false;
        }
        int w = Math.round(maxWidth);
        int h = Math.round(maxHeight);
        LineSegment l1 = new LineSegment(new PointF(0,0),new PointF(w,0));
        LineSegment l2 = new LineSegment(new PointF(w,0),new PointF(w,h));
        LineSegment l3 = new LineSegment(new PointF(w,h),new PointF(0,h));
        LineSegment l4 = new LineSegment(new PointF(0,h),new PointF(0,0));
        PointF mp = line.getMidpoint();
        long d1 = Math.round(l1.distanceToPoint(mp));
        long d2 = Math.round(l2.distanceToPoint(mp));
        long d3 = Math.round(l3.distanceToPoint(mp));
        long d4 = Math.round(l4.distanceToPoint(mp));
        if(d1 == 0 || d2 == 0 || d3 == 0 || d4 == 0) return true;
        return false;
    }
    /**
     * Sides on the area's boundary move by the full offset and the others by half, towards the
     * polygon; new corners are where neighbouring sides meet.
     */
    public void buildPolygon(float offset,float radius) {
        // Loop through lines and offset them by offset value
        List<LineSegment> lines = this.sides;
        double off;
        for (LineSegment line : lines) {
            PointF otherPoint = findOtherVertex(line);
            off = touchesBoundary(line) ? offset  : offset/2;
            // Replaces the side's endpoints; the vertex list is untouched until it is cleared
            // below.
            line.offsetParallel((float)off,otherPoint);
        }
        List<PointF> intersections = new ArrayList<>();
        // Find all the points of intersections of lines around polygon and add them as vertices to new polygon
        for (int i = 0; i < sides.size(); i++) {
            LineSegment currentLine = sides.get(i);
            LineSegment nextLine = i < sides.size() - 1 ? sides.get(i + 1) : sides.get(0);
            // Extended lines are intersected, so offset sides still meet at a corner.
            PointF point = currentLine.intersectLine(nextLine);
            intersections.add(point);
        }
        // Clear this polygon and prep it for reuse
        reset();
        sides.clear();
        vertices.clear();
        closed = false;
        // Add the intersections to the new polygon then round corners from the polygon before returning it.
        for (PointF point:intersections) {
            addVertex(point);
        }
        // Adds the closing side and recomputes the centre before corners are rounded.
        close();
        roundCorners(radius);
    }
    @Override
    public void close() {
        // Safe to repeat; the closing side is added only once per vertex list.
        super.close();
        ensureValid();
        RectF rectF;
        if (!closed) {
            closed = true;
            LineSegment newLineSegment = new LineSegment(vertices.get(vertices.size() - 1), vertices.get(0));
            sides.add(newLineSegment);
        }
        rectF = new RectF();
        computeBounds(rectF,true);
        // Centre of the bounding box, e.g. (0,0,10,4) gives (5,2).
        centroid.set(rectF.centerX(),rectF.centerY());
    }

    /*
     Steps:
     1. Cast a ray from a point far above and to the left of the polygon to the point
     2. If the number of lines crossed by the ray is an even number,
        then the point is OUTSIDE of the polygon.
        Otherwise, the point is INSIDE the polygon region
    */
    public boolean contains(PointF pointF){
        LineSegment pointRay = createRayTo(pointF);
        int nCrossedLines = 0;
        for (LineSegment line:sides) {
            if(LineUtils.segmentsIntersectLines(pointRay,line))
                nCrossedLines ++;
        }
        // An odd number of crossings means inside; sides touching the ray also count.
        return nCrossedLines % 2 == 1;
    }
    public RectF getBounds(){
        RectF bounds = new RectF();
        computeBounds(bounds,true);
        return bounds;
    }
    public PointF getCenter(){
        // Same object each time, updated by close().
        return centroid;
    }
    public List<LineSegment> getSides(){
        // The live list; changes affect this polygon.
        return sides;
    }
    public boolean isQuadrilateral(){
        if(sides == null || sides.size() <= 0){
            Logger.error("Polygon","mSides == null || mSides.size() <=0");
            return false;
        }
        // Exactly four sides are required, all exactly vertical or horizontal.
        if(sides.size() <= 3 || sides.size() >= 5) return false;
        for (LineSegment line:sides) {
            if(!(line.isVertical() || line.isHorizontal())) return false;
        }
        return true;
    }

    @Override
    public void offset(float dx, float dy) {
        // Moves only the path; vertices, sides and centre are unchanged.
        super.offset(dx, dy);
    }

    @Override
    public void reset() {
        // Clears only the path; vertices and sides are kept.
        super.reset();
    }

}

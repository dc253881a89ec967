package geometry;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.geometry.LineSegment;
import app.geometry.LineUtils;
import app.util.AppLog;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class PolygonPath extends Path {
    private static final String TAG = StringDecoder.decode("", "");

    private PointF center = new PointF();
	private List<LineSegment> segments = new ArrayList<>();
	private List<PointF> points = new ArrayList<>();
	private boolean closed = false;
	private float width;
	private float height;
	
	public PolygonPath(float width, float height)
	{
		this.width = width;
		this.height = height;
	}

	public void addPoint(PointF point) {
		if(closed) {
			points = new ArrayList<PointF>();
			segments = new ArrayList<LineSegment>();
			closed = false;
		}
		if(points.size()==0)
			moveTo(point.x, point.y);
		else
			lineTo(point.x, point.y);
		points.add(point);
		if(points.size()>1)
			segments.add(new LineSegment(points.get(points.size()-2), point));
	}
	
	private void roundCorners(float radius) {
		if(isRectilinear() && points.size()==4) {
			float left = points.get(0).x;
			float right = points.get(0).x;
			float top = points.get(0).y;
			float bottom = points.get(0).y;

			for (PointF point : points) {
				if (point.x < left) left = point.x;
				if (point.x > right) right = point.x;
				if (point.y < top) top = point.y;
				if (point.y > bottom) bottom = point.y;
			}
			reset();
			addRoundRect(new RectF(left, top, right, bottom), radius, radius, Direction.CW);
			close();
		}
	}
	
	/**
	 * Offsets the segments and rebuilds the polygon from their intersections,
	 * then rounds the corners if it is a rectangle.
	 * @param offset Distance to offset, in pixels.
	 * @param radius Radius to round corners of rectangle, in pixels.
	 */
	public void rebuildWithRadius(float offset, float radius) {
		for(LineSegment segment : segments) {
			PointF otherPoint = findOtherPoint(segment);
			segment.offsetParallel(crossesBounds(segment) ? offset : offset/2.0f, otherPoint);
		}
		List<PointF> newPoints = new ArrayList<>();
		for(int i=0; i<segments.size(); i++) {
			LineSegment seg = segments.get(i);
			LineSegment nextSegment = i>=segments.size()-1 ? segments.get(0) : segments.get(i+1);
			newPoints.add(seg.intersectLine(nextSegment));
		}
		reset();
		segments.clear();
		points.clear();
		closed = false;
		for(PointF point : newPoints)
			addPoint(point);
		close();
		roundCorners(radius);
	}
	
	/**
	 * Creates a ray from far away to the given point, used for "point inside polygon" checks.
	 */
	private LineSegment makeRay(PointF point) {
		float x = width > 0.0f ? -width * 3 : width;
		float y = height > 0.0f ? -height * 4 : height;
		PointF rayPoint = new PointF(x, y);
		return new LineSegment(rayPoint, point);
	}
	
	/**
	 * Find a point on the polygon that is not one of the points defining this segment.
	 * Used to determine "inside" and "outside" for nudging segments.
	 */
	private PointF findOtherPoint(LineSegment segment) {
		PointF start = segment.getStart();
		PointF end = segment.getEnd();
		for(PointF point : points) {
			if(!start.equals(point) && !end.equals(point))
				return point;
		}
		return null;
	}
	
	/**
	 * Check if the midpoint of a segment lies on the bounds of the view; such segments are nudged
	 * a full value instead of the half used for other segments.
	 */
	private boolean crossesBounds(LineSegment segment) {
		if(width<=0 || height <=0) {
			AppLog.error(TAG, StringDecoder.decode("", ""));
			return false;
		}
		int w = Math.round(width);
		int h = Math.round(height);
		LineSegment top = new LineSegment(new PointF(0, 0), new PointF(w, 0));
		LineSegment right = new LineSegment(new PointF(w, 0), new PointF(w, h));
		LineSegment bottom = new LineSegment(new PointF(w, h), new PointF(0, h));
		LineSegment left = new LineSegment(new PointF(0, h), new PointF(0, 0));
		PointF midpoint = segment.getMidpoint();
		
		long distTop = Math.round(top.distanceToPoint(midpoint));
		long distRight = Math.round(right.distanceToPoint(midpoint));
		long distBottom = Math.round(bottom.distanceToPoint(midpoint));
		long distLeft = Math.round(left.distanceToPoint(midpoint));
		
		return distTop == 0 || distRight == 0 || distBottom == 0 || distLeft == 0;
	}
	
	/**
	 * Make sure we have enough point to make a valid polygon.
	 * @throws RuntimeException if we don't have enough points.
	 */
	private void requireMinPoints() {
		if(points.size() < 3)
			throw new RuntimeException(StringDecoder.decode("", ""));
	}
	
	public RectF getBounds() {
		RectF bounds = new RectF();
		computeBounds(bounds, true);
		return bounds;
	}
	
	/**
	 * Get the center of the polygon.
	 */
	public PointF getCenter() {
		return center;
	}
	
	/**
	 * Get a list of all segments of this path.
	 */
	public List<LineSegment> getSegments() {
		return segments;
	}
	
	public boolean isRectilinear() {
		if(segments == null || segments.size()<=0) {
			AppLog.error(TAG, StringDecoder.decode("", ""));
			return false;
		}
		if(segments.size()<=3 || segments.size()>=5)
			return false;
		for(LineSegment segment : segments) {
			if(!segment.isHorizontal() && !segment.isVertical())
				return false;
		}
		return true;
	}
	
	/**
	 * Test if a given point is inside this polygon.
	 */
	public boolean contains(PointF point) {
		LineSegment ray = makeRay(point);
		int crosses = 0;
		for(LineSegment segment : segments) {
			if(LineUtils.segmentsIntersectLines(ray, segment))
				crosses++;
		}
		return crosses % 2 == 1;
	}
	
	@Override
	public void close() {
		super.close();
		requireMinPoints();
		if(!closed) {
			closed = true;
			segments.add(new LineSegment(points.get(points.size()-1), points.get(0))); // close the shape
		}
		RectF bounds = new RectF();
		computeBounds(bounds, true);
		center.set(bounds.centerX(), bounds.centerY());
	}
	
	@Override
	public void offset(float dx, float dy) {
		super.offset(dx, dy);
	}
	
	@Override
	public void reset() {
		super.reset();
	}
}

package geometry;

import android.graphics.PointF;

/**
 * Container for a line segment.
 * 
 *
 */
public class Segment {
	private final PointF start = new PointF();
	private final PointF end = new PointF();
	public final float dx;
	public final float dy;

	/**
	 * Creates a new line segment using the given endpoints.
	 * 
	 * @param start
	 *            the start point of the line
	 * @param end
	 *            the end point of the line
	 */
	public Segment(PointF start, PointF end) {
		this.start.set(start);
		this.end.set(end);
		dx = end.x - start.x;
		dy = end.y - start.y;
	}

	/**
	 * Gets the end point of the line.
	 * 
	 * @return the end point of the line
	 */
	public PointF getEnd() {
		return end;
	}

	/**
	 * Gets the start point of the line.
	 * 
	 * @return the start point of the line
	 */
	public PointF getStart() {
		return start;
	}
}

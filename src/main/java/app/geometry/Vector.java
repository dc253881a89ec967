/*
 * Displacement between two points. The constructor copies both PointF arguments into its own
 * instances and fixes dx and dy as end minus start, so later changes to the arguments do not
 * affect it.
 */
package app.geometry;

import android.graphics.PointF;

public class Vector {
    private final PointF start = new PointF();
    private final PointF end = new PointF();
    public final float dx,dy;

    public Vector(PointF _start, PointF _end){
        start.set(_start);
        end.set(_end);
        dx = _end.x - _start.x;
        dy = _end.y - _start.y;
    }

    public PointF getEnd() {
        return end;
    }

    public PointF getStart() {
        return start;
    }

}

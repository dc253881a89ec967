/*
 * Plane geometry helpers on PointF and floats for angles, side-of-line tests, projections,
 * distances and a random integer.
 */
package app.util;

import android.graphics.PointF;

import java.util.Random;

public class GeometryUtil {
    public static float angleBetween(PointF center, PointF current) {
        float adjacent = center.x - current.x;
        float opposite = center.y - current.y;
        double hypotenuse = Math.sqrt(adjacent * adjacent + opposite * opposite);

        // Equal points give 0/0 = NaN, which passes the clamp and makes the result NaN; the clamp
        // only catches rounding just past ±1.
        double sin = adjacent / hypotenuse;
        if (sin > 1.0f) {
            sin = 1.0f;
        } else if (sin < -1.0f) {
            sin = -1.0f;
        }

        float angle = (float) (Math.asin(sin) * 180.0 / Math.PI);

        float realAngle = 0.0f;
        // With center at the origin, current (10,0) gives sin -1, angle -90 and 90 here; (0,-10)
        // gives 180; (-10,0) gives 270; (0,10) gives 360. Results therefore run from 0 to 360.
        if (adjacent >= 0 && opposite <= 0) {
            realAngle = 360 - angle;
        } else if (adjacent <= 0 && opposite <= 0) {
            realAngle = -angle;
        } else if ((adjacent <= 0 && opposite >= 0)
                || (adjacent >= 0 && opposite >= 0)) {
            realAngle = 180 + angle;
        }

        return realAngle;
    }

    public static boolean isLeftOf(PointF p1, PointF p2, PointF pt) {
        // Cross product of p1→p2 with p1→pt. For example, p1 (0,0), p2 (1,0), pt (0,1) gives 1,
        // which is true. Collinear points give 0, which is false, and NaN counts as true.
        double value = (p2.x - p1.x) * (pt.y - p1.y) - (p2.y - p1.y) * (pt.x - p1.x);
        if (value > 0 || Double.isNaN(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unnormalized projection of p1→pt onto p1→p2. It is positive when pt lies ahead of p1 along
     * that direction, zero when perpendicular, and negative when behind.
     */
    public static double dotProduct(PointF p1, PointF p2, PointF pt) {
        return (pt.x - p1.x) * (p2.x - p1.x) + (pt.y - p1.y) * (p2.y - p1.y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2, y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int randomInt(int min, int max) {
        Random r = new Random();
        // Returns a value from min inclusive to max exclusive. nextInt throws when max <= min, and
        // each call builds a new Random.
        return r.nextInt(max - min) + min;
    }

    public static float angleBetweenVectors(PointF pointOrigA,
                                            PointF pointAX,
                                            PointF pointOrigB,
                                            PointF pointBX) {
        PointF a = new PointF(pointAX.x - pointOrigA.x, pointAX.y - pointOrigA.y);
        PointF b = new PointF(pointBX.x - pointOrigB.x, pointBX.y- pointOrigB.y);

        // acos of the normalized dot product gives 0 to 180 degrees with no sign. A zero-length
        // vector, or rounding that pushes the ratio past 1, gives NaN.
        float angle = (float) Math.toDegrees(Math.acos((a.x * b.x + a.y * b.y) / (a.length() * b.length())));

        return angle;
    }

    public static boolean containsNaN(float[] arr) {
        for (float v : arr) {
            if (Float.isNaN(v)) {
                return true;
            }
        }
        return false;
    }
}

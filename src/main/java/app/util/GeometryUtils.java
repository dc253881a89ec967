/*
 * Plane geometry helpers over PointF and floats: a dot-product side test, angles in degrees,
 * distance, ratio reduction by greatest common divisor, a NaN scan and a bounded random integer.
 */
package app.util;

import android.graphics.PointF;

import java.util.Random;

public class GeometryUtils {
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        // Yields min to max-1: (3, 7) gives nextInt(4) plus 3, so 3..6; max must exceed min or
        // nextInt throws.
        return rand.nextInt((max - min)) + min;
    }

    public static boolean isOnLeft(final PointF lineStart, final PointF lineEnd, final PointF target) {
        double d = dotProduct(lineStart, lineEnd, target);
        // With start (0,0) and end (1,0), target (2,5) gives 2, true, and (-1,5) gives -1, false;
        // a zero product is false, NaN true.
        if (d > 0.0 || Double.isNaN(d)) {
            return true;
        } else {
            return false;
        }
    }

    public static float angleOf(PointF lineStart, PointF targetPoint) {
        float dx = lineStart.x - targetPoint.x;
        float dy = lineStart.y - targetPoint.y;
        // 计算改点与水平轴的方向
        double a = dx / Math.sqrt(dx * dx + dy * dy);
        // Clamping guards asin against rounding; coincident points give 0/0, a NaN the clamps pass
        // through.
        if (a > 1.0) {
            a = 1.0;
        } else if (a < -1.0) {
            a = -1.0;
        }
        // 转换为角度
        float angle = (float) (Math.asin(a) * 180.0d / Math.PI);
        // Boundary cases go to the first matching branch: dx -1, dy 0 gives angle -90 and the
        // second branch, 90; dx 1, dy 1 gives 45 and the last branch, 225.
        float result = 0.0f;
        // 象限
        if (dx >= 0 && dy <= 0) {
            result = 360.0f - angle;
        } else if (dx <= 0 && dy <= 0) {
            result = -angle;
        } else if (dx <= 0 && dy >= 0) {
            result = 180.0f + angle;
        } else if (dx >= 0 && dy >= 0) {
            result = 180.0f + angle;
        }
        return result;
    }

    public static float angleBetweenVectors(PointF lineStart1, PointF lineEnd1, PointF lineStart2, PointF lineEnd2) {
        PointF vector1 = new PointF(lineEnd1.x - lineStart1.x, lineEnd1.y - lineStart1.y);
        PointF vector2 = new PointF(lineEnd2.x - lineStart2.x, lineEnd2.y - lineStart2.y);
        float dotProduct = vector1.x * vector2.x + vector1.y * vector2.y;
        // (1,0) and (0,1) give dot 0 and acos of 90 degrees; a zero-length vector makes 0/0 and
        // NaN.
        double arccos = Math.acos(dotProduct / (vector1.length() * vector2.length()));
        return (float) Math.toDegrees(arccos);
    }

    // 点积
    public static double dotProduct(PointF lineStart, PointF lineEnd, PointF target) {
        return (target.x - lineStart.x) * (lineEnd.x - lineStart.x) + (target.y - lineStart.y) * (lineEnd.y - lineStart.y);
    }

    // 点距
    public static float distance(float x1, float y1, float x2, float y2) {
        float cx = x1 - x2;
        float cy = y1 - y2;
        return (float) Math.sqrt(cx * cx + cy * cy);
    }

    // 最大公约数
    private static int gcd(int a, int b) {
        if (b == 0) {
            return a;
        }
        return gcd(b, a % b);
    }

    // 最大公约数约简
    public static int[] simplifyRatio(int a, int b) {
        int c = gcd(a, b);
        // (1920, 1080) reduces by gcd 120 to {16, 9}; (0, 0) makes c zero and the division throws.
        return new int[]{a / c, b / c};
    }

    public static boolean containsNaN(float[] v) {
        for (float f : v) {
            if (Float.isNaN(f))
                return true;
        }
        return false;
    }
}

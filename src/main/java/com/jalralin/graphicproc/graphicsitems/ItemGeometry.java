/*
 * Vector helpers for item transforms: each float[] holds start x,y then end x,y, and later pairs
 * for further corners. They give the signed rotation angle between two vectors, length ratios for
 * one or two edges, and a point-in-quadrilateral test built on GeometryUtils side checks.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.graphics.PointF;

import app.util.GeometryUtils;

public class ItemGeometry {

    // 计算两个二维向量之间的旋转角度（返回 0~360°）
    public static float getAngleBetween(float[] v1, float[] v2) {
        PointF start1 = new PointF(v1[0], v1[1]);
        PointF end1 = new PointF(v1[2], v1[3]);
        PointF start2 = new PointF(v2[0], v2[1]);
        PointF end2 = new PointF(v2[2], v2[3]);

        float angle = GeometryUtils.angleBetweenVectors(start1, end1, start2, end2);
        // When the second vector points up on screen (negative y), the angle is mirrored, so 90
        // becomes 270 and the result covers the full circle.
        if (end2.y - start2.y < 0) {
            angle = (360 - angle) % 360;
        }
        return angle;
    }

    // 计算两个二维向量的长度比值（v2/v1）
    public static float getLengthRatio(float[] v1, float[] v2) {
        float len1 = GeometryUtils.distance(v1[0], v1[1], v1[2], v1[3]);
        float len2 = GeometryUtils.distance(v2[0], v2[1], v2[2], v2[3]);
        // A zero-length first vector makes this float division give Infinity or NaN.
        return len2 / len1;
    }

    // 计算两个二维向量的长度比值数组（各边v2/v1）
    public static float[] getLengthRatios(float[] v1, float[] v2) {
        float len1a = GeometryUtils.distance(v1[0], v1[1], v1[2], v1[3]);
        float len2a = GeometryUtils.distance(v2[0], v2[1], v2[2], v2[3]);
        float ratioA = len2a / len1a;

        // The second ratio compares the next edge, running from the second point to the third.
        float len1b = GeometryUtils.distance(v1[2], v1[3], v1[4], v1[5]);
        float len2b = GeometryUtils.distance(v2[2], v2[3], v2[4], v2[5]);
        float ratioB = len2b / len1b;

        return new float[]{ratioA, ratioB};
    }

    // 判断点是否在四边形内
    static boolean isPointInQuad(final float[] quad, float x, float y) {
        // A quad containing NaN reports every point as inside.
        if (GeometryUtils.containsNaN(quad)) return true;

        PointF a = new PointF(quad[0], quad[1]);
        PointF b = new PointF(quad[2], quad[3]);
        PointF c = new PointF(quad[4], quad[5]);
        PointF d = new PointF(quad[6], quad[7]);
        PointF p = new PointF(x, y);

        boolean s1 = GeometryUtils.isOnLeft(a, b, p);
        boolean s2 = GeometryUtils.isOnLeft(b, c, p);
        boolean s3 = GeometryUtils.isOnLeft(c, d, p);
        boolean s4 = GeometryUtils.isOnLeft(d, a, p);

        // Inside only when the point lies on the same side of all four edges, so the corners must
        // be in the winding order isOnLeft expects.
        return s1 && s2 && s3 && s4;
    }
}

/*
 * One point of a speed curve, held as a position and speed pair and serialized by Gson under CSN_1
 * and CSN_2. Static helpers convert point lists to and from a flat interleaved double array and
 * compare or inspect whole curves.
 */
package com.jalralin.instashot.player;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

public class CurvePoint {
    @com.google.gson.annotations.SerializedName("CSN_1")
    public double position;

    @com.google.gson.annotations.SerializedName("CSN_2")
    public double speed;

    public CurvePoint() {

    }

    public CurvePoint(double position, double speed) {
        this.position = position;
        this.speed = speed;
    }

    /**
     * Interleaves the points as position, speed pairs: [(0, 1), (1, 0.5)] gives {0, 1, 1, 0.5}. An
     * empty list gives an empty array.
     */
    public static double[] toDoubleArray(List<CurvePoint> pointList) {
        double[] doubles = new double[pointList.size() * 2];
        int index = 0;
        for (int i = 0; i < pointList.size(); i++) {
            doubles[index++] = pointList.get(i).position;
            doubles[index++] = pointList.get(i).speed;
        }
        return doubles;
    }

    public static List<CurvePoint> fromDoubleArray(double[] doubles) {
        if (doubles == null || doubles.length == 0 || doubles.length % 2 != 0) {
            return new ArrayList<>();
        }

        List<CurvePoint> pointList = new ArrayList<>();
        for (int i = 0; i < doubles.length; i += 2) {
            pointList.add(new CurvePoint(doubles[i], doubles[i + 1]));
        }
        return pointList;
    }

    /**
     * Uses List.equals, so points are matched in order with the tolerant equals below. A null
     * first list never counts as the same, even when the second is also null.
     */
    public static boolean isSameCurve(List<CurvePoint> val1, List<CurvePoint> val2) {
        return val1 != null && val1.equals(val2);
    }

    /**
     * True as soon as any point's speed is below 1. A null or empty curve gives false.
     */
    public static boolean containsSlowdown(List<CurvePoint> curvePoints) {
        if (curvePoints == null || curvePoints.isEmpty()) {
            return false;
        }

        for (CurvePoint p : curvePoints) {
            if (p.speed < 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Values within 0.001 of each other count as equal, so speeds 1.0 and 1.0005 match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CurvePoint point = (CurvePoint) o;
        return Math.abs(point.position - position) <= 1.0E-3f
                && Math.abs(point.speed - speed) <= 1.0E-3f;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("", "")
                + position
                + StringDecoder.decode("", "")
                + speed
                + "}";
    }

}

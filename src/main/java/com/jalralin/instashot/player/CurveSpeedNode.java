/*
 * Holds one point of a speed curve, a position ratio and a speed, stored by Gson under short keys,
 * and converts node lists to and from flat arrays of alternating ratio and speed values.
 */
package com.jalralin.instashot.player;

import java.util.ArrayList;
import java.util.List;

public class CurveSpeedNode {

    @com.google.gson.annotations.SerializedName("CSN_1")
    public double xRatio;

    @com.google.gson.annotations.SerializedName("CSN_2")
    public double speed;

    public CurveSpeedNode() {

    }

    public CurveSpeedNode(double xRatio, double speed) {
        this.xRatio = xRatio;
        this.speed = speed;
    }

    /**
     * Each node fills two consecutive slots, so two nodes give {x0, s0, x1, s1}.
     */
    public static double[] toArray(List<CurveSpeedNode> nodeList) {
        double[] array = new double[nodeList.size() * 2];
        int anchor = 0;
        for (int i = 0; i < nodeList.size(); i++) {
            array[anchor++] = nodeList.get(i).xRatio;
            array[anchor++] = nodeList.get(i).speed;
        }
        return array;
    }

    /**
     * False when a is null even if b is null; otherwise List.equals compares nodes pairwise with
     * the tolerant equals below.
     */
    public static boolean isSameNodes(List<CurveSpeedNode> a, List<CurveSpeedNode> b) {
        return a != null && a.equals(b);
    }

    /**
     * Null, empty or odd-length input gives an empty list instead of a partial one.
     */
    public static List<CurveSpeedNode> fromArray(double[] array) {
        if (array == null || array.length == 0 || array.length % 2 != 0) {
            return new ArrayList<>();
        }
        List<CurveSpeedNode> nodes = new ArrayList<>();
        for (int i = 0; i < array.length; i += 2) {
            nodes.add(new CurveSpeedNode(array[i], array[i + 1]));
        }
        return nodes;
    }

    public static boolean hasSlowSpeed(List<CurveSpeedNode> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return false;
        }
        for (CurveSpeedNode node : nodes) {
            // Any speed below 1 counts as slow.
            if (node.speed < 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CurveSpeedNode node = (CurveSpeedNode) o;
        // Both fields must match within 0.001, so speeds 1.0 and 1.0005 are equal but 1.0 and
        // 1.002 are not.
        return Math.abs(node.xRatio - this.xRatio) <= 0.001f
                && Math.abs(node.speed - this.speed) <= 0.001f;
    }

    @Override
    public String toString() {
        return "CurveSpeedNode{" +
                "xRatio=" + xRatio +
                ", speed=" + speed +
                '}';
    }
}

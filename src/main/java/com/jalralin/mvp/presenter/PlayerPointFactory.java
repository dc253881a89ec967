/*
 * Builds a flat speed curve: five nodes spread evenly from start to end, all with one speed.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.CurveSpeedNode;

import java.util.ArrayList;
import java.util.List;

public class PlayerPointFactory {
    public static List<com.jalralin.instashot.player.CurveSpeedNode> createPoints(float speed) {
        List<CurveSpeedNode> pointList = new ArrayList<>();
        // i runs 0, 2, 4, 6, 8, giving xRatio 0, 0.25, 0.5, 0.75 and 1; speed is clamped to
        // 0.2–10, so 12 becomes 10.
        for (int i = 0; i < 10; i += 2) {
            CurveSpeedNode point = new CurveSpeedNode();
            point.xRatio = i * 1.0f / 8;
            point.speed = Math.max(0.2f, Math.min(10.0f, speed));
            pointList.add(point);
        }
        return pointList;
    }
}

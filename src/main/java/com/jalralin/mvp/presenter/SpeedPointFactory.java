/*
 * Builds five curve points at positions 0, 0.25, 0.5, 0.75 and 1.0, each with the same speed
 * clamped to 0.2–10.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.CurvePoint;

import java.util.ArrayList;
import java.util.List;

public class SpeedPointFactory {
    public static List<CurvePoint> createSpeedPoints(float speed) {
        List<CurvePoint> result = new ArrayList<>();
        for (int i = 0; i < 10; i += 2) {
            CurvePoint pointItem = new CurvePoint();
            pointItem.position = i * 1.0f / 8;
            // Example: a speed of 12 becomes 10, and 0.1 becomes 0.2.
            pointItem.speed = Math.max(0.2f, Math.min(10f, speed));
            result.add(pointItem);
        }
        return result;
    }
}

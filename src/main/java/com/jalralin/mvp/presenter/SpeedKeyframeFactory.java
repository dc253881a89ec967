/*
 * Builds a constant-speed curve of evenly spaced points, all sharing the same speed clamped to the
 * range 0.2 to 10.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.CurvePoint;

import java.util.ArrayList;
import java.util.List;

public class SpeedKeyframeFactory {

    // Create speed keyframe
    public static List<CurvePoint> createKeyframes(float speed) {

        List<CurvePoint> result = new ArrayList<>();

        // Constant speed curve with evenly spaced points
        for (int index = 0; index < 10; index += 2) {
            CurvePoint curve = new CurvePoint();
            // The index runs 0, 2, 4, 6, 8, so the five positions are 0, 0.25, 0.5, 0.75 and 1.0.
            curve.position = (index * 1.0f / 8);
            curve.speed = Math.max(0.2f, Math.min(10f, speed));
            result.add(curve);
        }

        return result;
    }
}

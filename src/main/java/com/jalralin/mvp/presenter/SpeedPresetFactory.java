package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.CurvePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory for creating speed preset lists.
 */
public class SpeedPresetFactory {

    /**
     * Creates five speed points at positions 0, 0.25, 0.5, 0.75 and 1.0,
     * all set to the given speed clamped to the range [0.2, 10].
     */
    public static List<CurvePoint> createSpeedPresets(float speed) {
        List<CurvePoint> presets = new ArrayList<>();
        for (int i = 0; i < 5 * 2; i += 2) {
            CurvePoint util = new CurvePoint();
            util.position = i * 1.0f / 8;
            util.speed = Math.max(0.2f, Math.min(10.f, speed));
            presets.add(util);
        }
        return presets;
    }
}

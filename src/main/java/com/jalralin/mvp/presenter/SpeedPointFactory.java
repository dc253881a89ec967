package com.jalralin.mvp.presenter;

import com.jalralin.instashot.player.PlayerItem;

import java.util.ArrayList;
import java.util.List;

public class SpeedPointFactory {
    public static List<PlayerItem> createSpeedPoints(float speed) {
        List<PlayerItem> result = new ArrayList<>();
        for (int i = 0; i < 10; i += 2) {
            PlayerItem pointItem = new PlayerItem();
            pointItem.position = i * 1.0f / 8;
            pointItem.speed = Math.max(0.2f, Math.min(10f, speed));
            result.add(pointItem);
        }
        return result;
    }
}

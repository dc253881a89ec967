package com.jalralin.instashot.player;

import app.util.DecimalValue;

public class SpeedUtils {
    /**
     * The time a stretch of the source lasts when played at speed: duration / speed, in the unit
     * of duration.
     */
    public static long calculateDuration(long duration, double speed) {
        return new DecimalValue(duration).withSpeed(speed).toLong();
    }
}

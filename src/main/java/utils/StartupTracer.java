package utils;

import android.os.SystemClock;

import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures the stages of the start: begin(stage) marks when a stage starts, end(tag, stage) logs how long it took.
 */
public class StartupTracer {
    private static final Map<String, Long> startTimes = new HashMap<>();

    public static synchronized void begin(String stage) {
        startTimes.put(stage, SystemClock.elapsedRealtime());
    }

    public static synchronized void end(String tag, String stage) {
        Long start = startTimes.remove(stage);
        if (start != null) {
            Logger.info(tag, stage + " took " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}

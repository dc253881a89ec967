package logging;

import android.os.Bundle;

/** Receives analytics events, each with the origin that raised it. */
public interface AnalyticsLogger {
    void logEvent(String origin, String event, Bundle params);
}

/*
 * Adapts EventSink to AnalyticsLogger: each send call passes the event name and params unchanged
 * to logEvent under the fixed tag "clx".
 */
package app.analytics;

import android.os.Bundle;

import logging.AnalyticsLogger;

public class AnalyticsForwarder implements EventSink {

    private final AnalyticsLogger analytics;

    public AnalyticsForwarder(AnalyticsLogger analytics) {
        this.analytics = analytics;
    }

    @Override
    public void send(String event, Bundle params) {
        analytics.logEvent("clx", event, params);
    }
}

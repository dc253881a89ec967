/*
 * Receives analytics messages, takes out the name and params, and passes each event to one of two
 * targets assigned later through setters. An event whose target is still unset is dropped.
 */
package crashlytics;

import android.os.Bundle;

import connector.AnalyticsLogger;

import app.analytics.AnalyticsListener;

import java.util.Locale;

import logging.Logger;

/**
 * Routes analytics messages by origin: messages with the "clx" origin go to the Crashlytics
 * target, all others to the default target.
 */
class AnalyticsMessageRouter implements AnalyticsLogger.MessageListener {

  private AnalyticsListener defaultTarget;

  private AnalyticsListener crashlyticsTarget;

  private static void dispatch(
      AnalyticsListener listener, String name, Bundle params) {
    // A null target means the event is discarded without any error.
    if (listener == null) {
      return;
    }

    listener.onEvent(name, params);
  }

  private void routeEvent(String name, Bundle params) {
    AnalyticsListener listener;
    // A missing "_o" value sends the event to the default target.
    if ("clx".equals(params.getString("_o"))) {
      listener = crashlyticsTarget;
    } else {
      listener = defaultTarget;
    }

    dispatch(listener, name, params);
  }

  @Override
  public void onMessage(int id, Bundle message) {
    // Logging happens before the null check, so every message is logged, even a null one.
    Logger.getLogger()
        .verbose(
            String.format(
                Locale.US,
                "Analytics listener received message. ID: %d, Extras: %s",
                id,
                message));

    if (message == null) {
      return;
    }

    String name = message.getString("name");

    // A message without a name is ignored.
    if (name != null) {
      Bundle params = message.getBundle("params");

      if (params == null) {
        // A missing params bundle becomes an empty one, so routeEvent can read "_o" from it.
        params = new Bundle();
      }
      routeEvent(name, params);
    }
  }

  public void setDefaultTarget(AnalyticsListener analyticsListener) {
    this.defaultTarget = analyticsListener;
  }

  public void setCrashlyticsTarget(AnalyticsListener eventSink) {
    this.crashlyticsTarget = eventSink;
  }
}

package crashlytics;

import android.os.Bundle;

import breadcrumb.BreadcrumbListener;
import breadcrumb.StubSubscriptionHandler;
import breadcrumb.SubscriptionHandler;

import connector.AnalyticsLogger;

import app.analytics.AnalyticsForwarder;
import events.AnalyticsListenerRegistry;
import events.DefaultEventSink;
import app.analytics.EventSink;
import events.TimeoutEventSink;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import provider.DeferredValue;
import provider.ValueProvider;

/**
 * Hands out proxies for event logging and listener subscription. Until the analytics connector is
 * available, subscribers go to a stub handler and events to a default sink; once it arrives, the
 * remembered subscribers are moved to a real registry and events are forwarded with a timeout.
 */
public class AnalyticsConnectorRegistrar {

  private final DeferredValue<AnalyticsLogger> analyticsProvider;

  /** Listeners added while the stub handler is in use, replayed once analytics is available. */
  private final List<BreadcrumbListener> listeners;

  /** The current subscription handler: a stub until analytics is available, then the registry. */
  private volatile SubscriptionHandler connector;

  /** The current event sink: a default sink until analytics is available, then a timeout sink. */
  private volatile EventSink eventListener;

  /**
   * Starts with a stub handler and a default sink until analytics becomes available.
   */
  public AnalyticsConnectorRegistrar(DeferredValue<AnalyticsLogger> analyticsProvider) {
    this(analyticsProvider, new StubSubscriptionHandler(), new DefaultEventSink());
  }

  public AnalyticsConnectorRegistrar(
      DeferredValue<AnalyticsLogger> analyticsProvider,
      SubscriptionHandler connector,
      EventSink eventListener) {
    this.analyticsProvider = analyticsProvider;
    this.connector = connector;
    this.listeners = new ArrayList<>();
    this.eventListener = eventListener;

    // Registered last, so the callback finds listeners and both sinks already assigned whenever it
    // runs.
    registerAnalyticsListener();
  }

  /** Registers an analytics listener when the AnalyticsConnector is available. */
  private void registerAnalyticsListener() {
    analyticsProvider.whenAvailable(this::onAnalyticsAvailable);
  }

  /**
   * Passes an event on to the current event sink.
   *
   * @param name name of the event to send
   * @param params bundle of params to send
   */
  private void forwardEvent(String name, Bundle params) {
    // Either the default sink or the timeout sink, depending on whether analytics is available yet.
    eventListener.logEvent(name, params);
  }

  /**
   * Registers a listener with the current handler, remembering it while the stub is in use.
   *
   * @param listener the application listener to add
   */
  private void addSubscriber(BreadcrumbListener listener) {
    // Shares a lock with the switch in onAnalyticsAvailable. A listener added at the same time is
    // either remembered and replayed, or registered straight into the registry, and is not lost.
    synchronized (this) {
      // Listeners are remembered only while the stub is in use, because only they need replaying
      // later.
      if (connector instanceof StubSubscriptionHandler) {
        listeners.add(listener);
      }
      connector.register(listener);
    }
  }

  /**
   * Registers the message router with analytics and, on success, switches to the real listener
   * registry and the timeout event sink.
   *
   * @param deferredAnalytics provides the analytics connector once it is ready.
   */
  private void onAnalyticsAvailable(ValueProvider<AnalyticsLogger> deferredAnalytics) {
    Logger.getLogger().debug("AnalyticsConnector now available.");
    AnalyticsLogger connector = deferredAnalytics.get();

    AnalyticsForwarder analyticsForwarder = new AnalyticsForwarder(connector);
    AnalyticsMessageRouter analyticsMessageRouter = new AnalyticsMessageRouter();

    AnalyticsLogger.AnalyticsConnectorListener crashlyticsListener =
        registerCrashlyticsListener(connector, analyticsMessageRouter);

    // If listener has been successfully registered:
    if (crashlyticsListener != null) {
      Logger.getLogger().debug("Registered Firebase Analytics listener.");
      AnalyticsListenerRegistry listenerRegistry = new AnalyticsListenerRegistry();

      // Events forwarded from now on wait at most 500 ms.
      TimeoutEventSink timeoutEventSink =
          new TimeoutEventSink(
              analyticsForwarder,
              500,
              TimeUnit.MILLISECONDS);
      // Router targets are set inside the lock, before connector and eventListener are swapped, so
      // the new handlers are wired up before anyone can reach them.
      synchronized (this) {
        for (BreadcrumbListener listener : listeners) {
          listenerRegistry.register(listener);
        }

        analyticsMessageRouter.setDefaultTarget(listenerRegistry);
        analyticsMessageRouter.setCrashlyticsTarget(timeoutEventSink);

        this.connector = listenerRegistry;
        this.eventListener = timeoutEventSink;
      }
    } else {
      // On failure the stub handler and default sink stay in place.
      Logger.getLogger()
          .warn(
              "Could not register Firebase Analytics listener;"
                  + " a listener is already registered.");
    }
  }

  /**
   * Attempts to register the router with the "clx" origin, falling back to the "crash" origin.
   *
   * @param analyticsConnector The AnalyticsConnector from the Analytics component
   * @param receiver A listener that messages from Analytics will be sent to.
   * @return the registration handle, or null if neither origin could be registered
   */
  private static AnalyticsLogger.AnalyticsConnectorListener registerCrashlyticsListener(
      AnalyticsLogger analyticsConnector, AnalyticsMessageRouter receiver) {
    // The "clx" origin is tried first. The "crash" origin is only a fallback, and the method
    // returns null when both fail.
    AnalyticsLogger.AnalyticsConnectorListener listener =
        analyticsConnector.registerListener("clx", receiver);

    // If the listener was successfully registered, return it.
    if (listener != null) {
      return listener;
    }

    Logger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
    listener = analyticsConnector.registerListener("crash", receiver);

    if (listener != null) {
      Logger.getLogger()
          .warn(
              "A new version of the Google Analytics for Firebase SDK is now available. For improved "
                  + "performance and compatibility with Crashlytics, please update to the latest "
                  + "version.");
    }

    return listener;
  }

  /** Returns an event sink that forwards to the current sink. */
  public EventSink getEventListener() {
    // Each call goes through forwardEvent, so a sink handed out before analytics arrives still
    // reaches the timeout sink after the switch.
    return this::forwardEvent;
  }

  /** Returns a handler that adds subscribers through the current handler. */
  public SubscriptionHandler getSubscriptionHandler() {
    // Like getEventListener, this routes through addSubscriber, so it always uses the handler that
    // is current at call time.
    return this::addSubscriber;
  }
}

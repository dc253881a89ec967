/*
 * Lazily created singleton that forwards posting, registration and sticky-event removal to the
 * default EventBus; postEvent and post behave identically.
 */
package app.util2;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    private static EventBusHelper instance;

    private EventBusHelper() {}

    public static EventBusHelper getInstance() {
        if (instance == null) {
            instance = new EventBusHelper();
        }
        return instance;
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Checking isRegistered first avoids the exception EventBus throws when the same subscriber
     * registers twice.
     */
    public void registerIfAbsent(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * Only sticky events are removed; subscribers stay registered.
     */
    public void clearAll() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Calling this for a subscriber that was never registered does nothing.
     */
    public void unregisterIfPresent(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}

/*
 * Wraps the default greenrobot EventBus behind a lazily created singleton. It adds register and
 * unregister calls that check registration first. Every method acts on EventBus.getDefault(), so
 * this object holds no bus state of its own.
 */
package app.util3;

import org.greenrobot.eventbus.EventBus;

public class EventBusManager {
    private static EventBusManager instance;

    private EventBusManager() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static EventBusManager getInstance() {
        if (instance == null) {
            instance = new EventBusManager();
        }
        return instance;
    }

    /**
     * postEvent and post do the same thing.
     */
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
     * Checking isRegistered first avoids the exception EventBus throws when a subscriber is
     * registered twice.
     */
    public void registerIfAbsent(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * Drops every sticky event held by the default bus, not only those of one type.
     */
    public void clearStickyEvents() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Unlike unregister, does nothing for a subscriber that is not registered.
     */
    public void unregisterIfRegistered(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}

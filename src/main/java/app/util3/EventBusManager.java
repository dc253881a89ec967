package app.util3;

import ch.c_2;

public class EventBusManager {
    private static EventBusManager instance;

    private EventBusManager() {
    }

    /**
     * Lazy and unsynchronized; first calls from two threads may build two instances.
     */
    public static EventBusManager getInstance() {
        if (instance == null) {
            instance = new EventBusManager();
        }
        return instance;
    }

    public void register(Object subscriber) {
        c_2.c().l(subscriber);
    }

    public void unregister(Object subscriber) {
        c_2.c().o(subscriber);
    }

    public void registerIfAbsent(Object subscriber) {
        if (!c_2.c().j(subscriber)) {
            c_2.c().q(subscriber);
        }
    }

    public void clearStickyEvents() {
        c_2.c().r();
    }

    public void unregisterIfRegistered(Object subscriber) {
        if (c_2.c().j(subscriber)) {
            c_2.c().u(subscriber);
        }
    }
}

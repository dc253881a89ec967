package app.util2;

import bk.c_2;

public class EventBusHelper {

    private static EventBusHelper instance;

    private EventBusHelper() {}

    public static EventBusHelper getInstance() {
        if (instance == null) {
            instance = new EventBusHelper();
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

    public void clearAll() {
        c_2.c().r();
    }

    public void unregisterIfPresent(Object subscriber) {
        if (c_2.c().j(subscriber)) {
            c_2.c().u(subscriber);
        }
    }
}

/*
 * Forwards each event to the listener held in Defaults.DEFAULT, read anew per call, dropping it
 * when none is set.
 */
package app.util4;

import ads2.AdEvents;
import appcore.Defaults;

public class EventDispatcher {
    public static void dispatch(AdEvents.Event event) {
        Listener listener = Defaults.DEFAULT;
        if (listener == null) return;

        listener.onEvent(event);
    }

    public interface Listener {
        void onEvent(AdEvents.Event event);
    }
}

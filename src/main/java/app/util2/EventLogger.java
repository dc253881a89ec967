/*
 * Every recording method has an empty body, so calls have no effect and their arguments, including
 * null, are never inspected.
 */
package app.util2;

import java.util.HashMap;

public class EventLogger {

    private static final HashMap<String, Long> timestamps = new HashMap<>();

    // No-op.
    public static void recordScreen(String screen) {
    }

    // No-op.
    public static void recordEvent(String event, String screen) {
    }

    // No-op.
    public static void logPurchase(java.util.List<String> products, String orderId, String purchaseToken) {
    }
}

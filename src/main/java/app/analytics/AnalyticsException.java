/*
 * Checked exception for analytics failures, carrying a message and optionally an underlying cause.
 */
package app.analytics;

public class AnalyticsException extends Exception {
    public AnalyticsException(String message) {
        super(message);
    }

    public AnalyticsException(String message, Exception inner) {
        super(message, inner);
    }
}

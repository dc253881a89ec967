/*
 * Unchecked exception for event bus failures, carrying a message and optionally the underlying
 * cause.
 */
package app.bus;

/**
 * General error class in EventBus.
 */
@SuppressWarnings("serial")
public class EventBusException extends RuntimeException {

    public EventBusException(String detailMessage) {
        super(detailMessage);
    }

    public EventBusException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}

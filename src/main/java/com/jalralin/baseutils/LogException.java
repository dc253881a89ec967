package com.jalralin.baseutils;

/**
 * Base of the exceptions that are only logged (reported), never shown; the subclass name tells what happened.
 */
public class LogException extends Exception {
    public LogException() {
        super();
    }

    public LogException(String message) {
        super(message);
    }

    public LogException(String message, Throwable cause) {
        super(message, cause);
    }

    public LogException(Throwable cause) {
        super(cause);
    }
}

/*
 * Supplies the current time in milliseconds, letting callers swap its source.
 */
package app.clock;

public interface Clock {
    long currentTimeMillis();
}

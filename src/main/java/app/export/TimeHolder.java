/*
 * Holds one static timestamp shared across the process, which reads 0 until a caller assigns it.
 */
package app.export;

public class TimeHolder {
    public static long lastTimestamp;
}

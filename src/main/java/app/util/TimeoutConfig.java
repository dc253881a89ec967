/*
 * Keeps a lazily created single instance that holds fixed delays in milliseconds. Only the hide
 * delay, 250, can be read.
 */
package app.util;

public class TimeoutConfig {

    private static TimeoutConfig instance;

    private int showDelay = 750;
    private int hideDelay = 250;
    private int maxDelay = 1000;

    private TimeoutConfig() {
    }

    public static TimeoutConfig getInstance() {
        // The field is read once into a local, and that local is what gets returned.
        TimeoutConfig localInstance = instance;
        if (localInstance == null) {
            instance = localInstance = new TimeoutConfig();
        }
        return localInstance;
    }

    public int getHideDelay() {
        return hideDelay;
    }
}

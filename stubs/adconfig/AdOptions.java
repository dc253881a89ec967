// Stand-in for the ad SDK's options (ad service, not rebuilt): keeps the values the app sets.
package adconfig;

public class AdOptions {
    private long initialDelay;
    private long minShowTime;
    private long loadTimeout;
    private boolean preloadEnabled;
    private boolean enabled;

    public AdOptions setInitialDelay(long initialDelay) {
        this.initialDelay = initialDelay;
        return this;
    }

    public AdOptions setMinShowTime(long minShowTime) {
        this.minShowTime = minShowTime;
        return this;
    }

    public AdOptions setLoadTimeout(long loadTimeout) {
        this.loadTimeout = loadTimeout;
        return this;
    }

    public AdOptions setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
        return this;
    }

    public AdOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

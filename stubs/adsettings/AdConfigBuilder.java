// Stand-in for the ad SDK's settings builder (ad service, not rebuilt): keeps the values the app
// sets and hands the splash wait to RemoteConfig.
package adsettings;

public class AdConfigBuilder {
    int timeoutSeconds;
    int retryCount;
    long intervalMillis;
    boolean showOnLaunch;
    boolean preloadEnabled;

    public AdConfigBuilder timeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        RemoteConfig.getInstance().apply(this);
        return this;
    }

    public AdConfigBuilder retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public AdConfigBuilder intervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        return this;
    }

    public AdConfigBuilder showOnLaunch(boolean showOnLaunch) {
        this.showOnLaunch = showOnLaunch;
        return this;
    }

    public AdConfigBuilder preloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
        return this;
    }
}

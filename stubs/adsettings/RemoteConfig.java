// Stand-in for the ad SDK's remotely fetched settings (ad service, not rebuilt): no fetch is made,
// so the settings are those the app gives through AdConfigBuilder.
package adsettings;

public class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();
    private long delayMillis;

    public static RemoteConfig getInstance() {
        return instance;
    }

    void apply(AdConfigBuilder builder) {
        delayMillis = builder.timeoutSeconds * 1000L;
    }

    /** Whether this run brought the first fetched settings; the stand-in fetches none. */
    public boolean isFirstRun() {
        return false;
    }

    /** How long the splash waits for its ad. */
    public long getDelayMillis() {
        return delayMillis;
    }
}

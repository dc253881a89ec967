// Stand-in for the ad SDK's remote switches (ad service, not rebuilt): no fetch is made, so the
// ad ids built into the app are used and ads are not muted.
package remoteconfig;

public class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();

    public static RemoteConfig get() {
        return instance;
    }

    public boolean shouldUseRemoteIds() {
        return false;
    }

    public boolean shouldMuteAds() {
        return false;
    }
}

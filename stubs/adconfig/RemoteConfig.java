// Stand-in for the ad SDK's remotely fetched ad settings (ad service, not rebuilt): no fetch is
// made, so the local clock stands for the server time, no cooldown or block is set, rewarded ads
// stay on and the intervals and first delays are zero.
package adconfig;

public class RemoteConfig {
    private static final RemoteConfig instance = new RemoteConfig();

    public static RemoteConfig getInstance() {
        return instance;
    }

    /** Asks for fresh settings; there is no server here, so the values above stay as they are. */
    public void fetch() {
    }

    public long getServerTimeMillis() {
        return System.currentTimeMillis();
    }

    public boolean isRewardedEnabled() {
        return true;
    }

    public long getCooldownEndMillis() {
        return 0L;
    }

    public long getRewardedIntervalMillis() {
        return 0L;
    }

    public long getInterstitialIntervalMillis() {
        return 0L;
    }

    public long getDelayMinutes(boolean rewarded) {
        return 0L;
    }

    public boolean isBlocked() {
        return false;
    }
}

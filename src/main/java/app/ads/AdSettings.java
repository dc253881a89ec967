package app.ads;

import app.ads2.AdUnitConfig;
import adconfig.RemoteConfig;

public class AdSettings {

    final String placementKey;
    final boolean rewarded;
    final AdUnitConfig typeConfig;
    final String placementName;
    final boolean rewardedMode;

    AdSettings(boolean rewarded) {
        this.placementKey = rewarded ? "qSjCF0FO" : "25reNUGF";
        this.rewarded = rewarded;
        this.typeConfig = rewarded ? AdController.defaultType : AdController.activeType;
        this.placementName = rewarded ? "SPL" : "IS";
        this.rewardedMode = rewarded;
    }

    protected long getIntervalMillis() {
        return rewardedMode
                ? RemoteConfig.getInstance().getRewardedIntervalMillis()
                : RemoteConfig.getInstance().getInterstitialIntervalMillis();
    }

    protected long getDelayMinutes() {
        return RemoteConfig.getInstance().getDelayMinutes(rewardedMode);
    }
}

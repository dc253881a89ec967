/*
 * Runs one ad placement per kind, interstitial or rewarded, each a lazily built singleton with its
 * own AdSettings. obtainSlot keeps the current AdSlot2 while it is live and unexpired, or else
 * starts loading a new one, and tryShow presents it once the cooldown has passed. Each ad start is
 * stamped into AdPreferences, and the cooldown ends at that stamp plus the remote interval.
 */
package app.ads;

import android.app.Activity;

import app.ads2.AdUnitConfig;
import adconfig.AdPreferences;
import adconfig.RemoteConfig;
import adsdk.AdConfig;

public class AdController extends AdSource {

    public static AdUnitConfig activeType;
    /**
     * The chained assignment sets both fields to EMPTY; AdSettings copies one of them when a
     * controller is first built.
     */
    public static AdUnitConfig defaultType = AdController.activeType = AdUnitConfig.EMPTY;
    private static AdController interstitialInstance;
    private static AdController rewardedInstance;
    private final AdSettings config;
    private AdCallback pendingCallback;
    private AdCallback preShowCallback;

    AdController(AdSettings config) {
        this.config = config;
    }


    /**
     * An expired slot is finished, which clears currentAd, and false is returned without starting
     * a new load.
     */
    public boolean tryShow(Activity activity) {
        if (!isCooldownElapsed()) {
            return false;
        }

        AdSlot2 ready = currentAd;
        if (ready != null) {
            if (!ready.isExpired()) {
                return ready.tryShow(activity);
            }
            ready.markFinished();
        }

        return false;
    }

    public boolean requestIfDue() {
        if (canShowNow()) {
            obtainSlot(null);
            return true;
        }
        return false;
    }

    private boolean canShowNow() {
        return isCooldownElapsed();
    }

    public static AdController getInstance() {
        if (interstitialInstance == null) {
            interstitialInstance = new AdController(new AdSettings(false));
        }
        return interstitialInstance;
    }

    public static AdController getRewardedInstance() {
        if (rewardedInstance == null) {
            rewardedInstance = new AdController(new AdSettings(true));
        }
        return rewardedInstance;
    }

    @Override
    public String getPlacementName() {
        return config.placementName;
    }

    /**
     * preShowCallback runs on every ad end and stays set, while pendingCallback runs once and is
     * then cleared.
     */
    @Override
    public void notifyAdEnded(AdSlot2 ad) {
        super.notifyAdEnded(ad);

        if (preShowCallback != null) {
            preShowCallback.onComplete();
        }

        if (pendingCallback != null) {
            pendingCallback.onComplete();
            pendingCallback = null;
        }
    }

    @Override
    public void notifyAdClicked(AdSlot2 ad) {
        super.notifyAdClicked(ad);
    }

    @Override
    public void notifyAdStarted(AdSlot2 ad) {
        super.notifyAdStarted(ad);
        // This stamp starts the cooldown that isCooldownElapsed checks.
        AdPreferences.putLong(config.placementKey, System.currentTimeMillis());
    }

    public boolean isCooldownElapsed() {
        if (AdConfig.isDisabled()) {
            return false;
        }
        return System.currentTimeMillis() >= getNextAllowedTime();
    }

    public long getLastShownMillis() {
        return AdPreferences.getLong(config.placementKey, 0L);
    }

    /**
     * Never-shown example with a delay of 2 minutes and an interval of 60000 ms: server time +
     * 120000 - 60000, so the first ad is allowed one minute after that server time. With no stored
     * stamp and no delay, the result is just the interval, a tiny epoch value that has already
     * passed.
     */
    public long getNextAllowedTime() {
        long last = getLastShownMillis();

        if (last == 0L) {
            long delay = config.getDelayMinutes();
            if (delay > 0L) {
                return RemoteConfig.getInstance().getServerTimeMillis() + delay * 60L * 1000L - getIntervalMillis();
            }
        }

        return last + getIntervalMillis();
    }

    public AdSlot2 obtainSlot(AdSlot2.AdShowCallback callback) {
        AdSlot2 current = currentAd;

        if (current != null && !current.isFinished()) {
            if (!current.isExpired()) {
                current.setShowCallback(callback);
                return current;
            }
            current.markFinished();
        }

        // For interstitials this is always true; AdSlot2 receives it as requireConsent, so loading
        // waits for AdConfig to be ready.
        boolean allowed = !config.rewarded || RemoteConfig.getInstance().isRewardedEnabled();
        AdSlot2 slot = new AdSlot2(this, config.typeConfig, allowed);
        slot.setShowCallback(callback);
        slot.requestAd();
        currentAd = slot;
        return slot;
    }

    private long getIntervalMillis() {
        return config.getIntervalMillis();
    }
}

/*
 * Decides when a splash or full interstitial may be shown from a saved last-show timestamp plus a
 * configured spacing window, and keeps one AdLoader at a time. markLoaded saves the show time
 * under prefKey; getExpiryTime adds the window to it, and isReady, isNearExpiry and show compare
 * the current time against that. loadAd reuses a live, unexpired loader or builds a new one from
 * the matching static size, and tryLoad preloads shortly before showing is allowed. getInstance
 * only ever creates the full (non-splash) provider.
 */
package ads;

import android.app.Activity;

import app.adconfig.AdConfig;
import app.adconfig.PrefsHelper;
import appcore.CoreManager;

public class InterstitialAdProvider extends AdProvider {
    /**
     * loadAd reads these when it is called, so changing a size affects only loaders created
     * afterwards.
     */
    public static ads3.AdSize splashSize = ads3.AdSize.EMPTY;
    public static ads3.AdSize fullSize = ads3.AdSize.EMPTY;
    private static InterstitialAdProvider instance;
    private final String prefKey;
    private final boolean splash;
    private AdDismissCallback fullHandle;
    private AdDismissCallback splashHandle;

    InterstitialAdProvider(boolean splash) {
        this.splash = splash;
        // A separate preference key per kind gives splash and full ads independent last-show
        // times.
        prefKey = splash ? "QUQA7jhq" : "kZYyeQdS";
    }

    /**
     * True when the expiry time is 15 seconds or less away, including when it has already passed.
     */
    private boolean isNearExpiry() {
        if (CoreManager.isReady()) {
            return false;
        }
        return getExpiryTime() - System.currentTimeMillis() <= 15 * 1000;
    }

    private long getWindowMillis() {
        return splash ? AdConfig.getInstance().getSplashAdTimeSpace()
                : AdConfig.getInstance().getFullAdTimeSpace();
    }

    public static InterstitialAdProvider getInstance() {
        if (instance == null) {
            instance = new InterstitialAdProvider(false);
        }
        return instance;
    }

    @Override
    public String getName() {
        return splash ? "SplashAd" : "FullAd";
    }

    @Override
    public void onAdFailed(AdLoader ad) {
    }

    /**
     * Dismissal also triggers the handles; fullHandle is cleared after use so it fires once, while
     * splashHandle is kept.
     */
    @Override
    public void markUnloaded() {
        super.markUnloaded();
        if (splashHandle != null) {
            splashHandle.onDismissed();
        }
        if (fullHandle != null) {
            fullHandle.onDismissed();
            fullHandle = null;
        }
    }

    @Override
    public void markLoaded() {
        super.markLoaded();
        PrefsHelper.putLong2(prefKey, System.currentTimeMillis());
    }

    public boolean isReady() {
        if (CoreManager.isReady()) {
            return false;
        }
        long now = System.currentTimeMillis();
        return now >= getExpiryTime();
    }

    public long getSavedTimestamp() {
        return PrefsHelper.getLong2(prefKey, 0L);
    }

    /**
     * Example with no saved show, a 10-minute no-ad time, a 60,000 ms window and first open T:
     * saved becomes T + 600,000 - 60,000 and the result is T + 600,000. With no saved show and no
     * positive no-ad time, the result is just the window, already in the past, so ads are ready at
     * once.
     */
    public long getExpiryTime() {
        long saved = getSavedTimestamp();
        if (saved == 0) {
            // Before the first show, count from the first app open plus the configured no-ad period
            long minutes = AdConfig.getInstance().getNoAdTime(splash);
            if (minutes > 0) {
                long noAdMs = minutes * 60 * 1000;
                saved = AdConfig.getInstance().getFirstOpenTime() + noAdMs
                        - getWindowMillis();
            }
        }
        return saved + getWindowMillis();
    }

    /**
     * A live loader that has not expired just gets the new listener and is returned; an expired
     * one is destroyed before a replacement is built, loaded and stored in currentAd.
     */
    public AdLoader loadAd(AdLoader.AdListener listener) {
        if (currentAd != null && !currentAd.isFinished()) {
            if (!currentAd.isExpired()) {
                currentAd.setListener(listener);
                return currentAd;
            }
            currentAd.destroy();
        }
        if (!splash) {
            CoreManager.initAsync(CoreManager.getContext());
        }
        ads3.AdSize size = splash ? splashSize : fullSize;
        AdLoader ad = new AdLoader(this, size);
        ad.setListener(listener);
        ad.load();
        currentAd = ad;
        return ad;
    }

    public boolean tryLoad() {
        if (!isNearExpiry()) {
            return false;
        }
        loadAd(null);
        return true;
    }

    /**
     * Passes the spacing check first; an expired loader is destroyed and false is returned, so a
     * later loadAd is needed before anything can show.
     */
    public boolean show(Activity activity) {
        if (!isReady()) {
            return false;
        }
        if (currentAd != null) {
            if (!currentAd.isExpired()) {
                return currentAd.show(activity);
            }
            currentAd.destroy();
        }
        return false;
    }
}

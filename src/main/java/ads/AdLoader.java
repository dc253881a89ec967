/*
 * Loads one interstitial ad by trying the ad unit ids in its queue in turn, then shows it at most
 * once and reports each stage to an optional listener and to the owning AdProvider. load posts a
 * two-minute timeout and calls loadNext, which polls the queue; every failed load records its
 * error code and moves on, and an exhausted queue ends in fail with the last recorded code. A
 * successful load cancels the timeout, stamps loadedTime and attaches full-screen callbacks that
 * tell the provider when the ad is shown and dismissed. destroy ends the loader for good: finished
 * stops further requests, the listener is dropped and the provider releases it.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Queue;

import app.adconfig.AdConfig;
import app.adconfig.ConsentChecker;
import app.consent.ConsentState;
import app.util4.Initializer;
import appcore.CoreManager;

public class AdLoader {
    /**
     * Set only by onAdLoaded and cleared by requestAd and destroy; isLoaded and show depend on it
     * being non-null.
     */
    private InterstitialAd interstitial;
    private final AdProvider provider;
    /**
     * Drained by poll as attempts are made, so every id is tried at most once per loader.
     */
    private final Queue<String> adUnitIds;
    private final String providerName;
    /**
     * Zero until a load succeeds; onTimeout and isExpired both read zero as "nothing loaded yet".
     */
    private long loadedTime;
    private AdListener listener;
    private Runnable timeoutTask;
    private AdDismissCallback fullScreenCallback;
    /**
     * Set by destroy; requestAd and onTimeout return early once it is true, and providers use
     * isFinished to decide whether to reuse this loader.
     */
    private boolean finished;
    /**
     * Reported as-is when the queue yields no usable id at all, for example an empty queue gives
     * fail(-1000).
     */
    private int errorCode = -1000;
    private int attemptIndex = -1;
    /**
     * Set after the first successful show so later show calls return false.
     */
    private boolean shown;

    AdLoader(AdProvider provider, Queue<String> adUnitIds) {
        this.provider = provider;
        this.adUnitIds = adUnitIds;
        providerName = provider.getName();
    }

    AdLoader(AdProvider provider, ads3.AdSize adSize) {
        this(provider, adSize.getQueue());
    }

    private void clearInterstitial() {
        if (interstitial != null) {
            interstitial = null;
        }
    }

    /**
     * Runs from the posted timeoutTask; fails with 10086 only when no ad has loaded and the loader
     * has not already finished.
     */
    private void onTimeout() {
        if (finished) {
            return;
        }
        if (loadedTime == 0) {
            fail(10086);
        }
    }

    /**
     * Drops any earlier ad, then returns without loading when there is no context or the loader is
     * finished; both the SDK failure callback and a thrown exception lead to loadNext, so one bad
     * id never stops the chain.
     */
    private void requestAd(String adUnitId) {
        Context context = CoreManager.getContext();
        if (interstitial != null) {
            clearInterstitial();
        }
        if (context == null || finished) {
            return;
        }
        try {
            AdRequest.Builder builder = new AdRequest.Builder();
            // Ask for non-personalized ads when the user declined consent
            if (ConsentChecker.getConsentState(context) == ConsentState.EXPLICIT_NO) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            InterstitialAd.load(context, adUnitId, builder.build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    clearInterstitial();
                    // Kept so that if this was the last id, fail reports the SDK's code rather
                    // than the initial -1000.
                    errorCode = error.getCode();
                    loadNext();
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    super.onAdLoaded(ad);
                    AdLoader.this.onAdLoaded(ad);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // 10087 marks an exception thrown while building or starting the request, as opposed
            // to an SDK load error.
            errorCode = 10087;
            loadNext();
        }
    }

    /**
     * Example: queue ["", "a"] polls "", skips it as empty, recurses and requests "a"; if "a"
     * fails, the next poll returns null and fail reports that failure's code.
     */
    private void loadNext() {
        attemptIndex++;
        String nextId = adUnitIds.poll();
        if (nextId == null) {
            fail(errorCode);
        } else if (!TextUtils.isEmpty(nextId)) {
            requestAd(nextId);
        } else {
            loadNext();
        }
    }

    /**
     * The provider is told before destroy, so its currentAd still equals this loader when
     * onAdFailed compares it; destroy then clears that reference through releaseAd.
     */
    private void fail(int errorCode) {
        CoreManager.getInstance().removeCallback(timeoutTask);
        if (listener != null) {
            listener.onAdRequestFailed(errorCode);
        }
        if (provider != null) {
            provider.onAdFailed(this);
        }
        destroy();
    }

    /**
     * Stopping the timeout first keeps onTimeout from failing a loader that already has an ad;
     * loadedTime also starts the 30-minute expiry clock.
     */
    private void onAdLoaded(InterstitialAd ad) {
        CoreManager.getInstance().removeCallback(timeoutTask);
        loadedTime = System.currentTimeMillis();
        interstitial = ad;
        if (listener != null) {
            listener.onAdLoaded();
        }
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Pairs with the onStop call in onAdShowedFullScreenContent.
                CoreManager.getInstance().onStart();
                super.onAdDismissedFullScreenContent();
                if (listener != null) {
                    listener.onAdDismissed();
                }
                if (fullScreenCallback != null) {
                    fullScreenCallback.onDismissed();
                }
                // destroy runs before markUnloaded so releaseAd has already cleared the provider's
                // currentAd, letting a provider that starts a new load there create a fresh
                // loader.
                destroy();
                if (provider != null) {
                    provider.markUnloaded();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                super.onAdFailedToShowFullScreenContent(error);
                if (listener != null) {
                    listener.onAdShown();
                    listener.onAdDismissed();
                }
                if (fullScreenCallback != null) {
                    fullScreenCallback.onDismissed();
                }
                destroy();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                CoreManager.getInstance().onStop();
                super.onAdShowedFullScreenContent();
                if (provider != null) {
                    // Providers record the time here, so their spacing between ads counts from
                    // when an ad is shown, not from when it loaded.
                    provider.markLoaded();
                }
                if (listener != null) {
                    listener.onAdShown();
                }
            }
        });
    }

    /**
     * Calls releaseAd, which clears the provider's currentAd only if it still points at this
     * loader.
     */
    public void destroy() {
        finished = true;
        listener = null;
        clearInterstitial();
        if (provider != null) {
            provider.releaseAd(this);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Expires 30 minutes (1,800,000 ms) after loading; a loader that never loaded is never
     * expired.
     */
    public boolean isExpired() {
        return loadedTime > 0
                && System.currentTimeMillis() - loadedTime > 30 * 60 * 1000;
    }

    public boolean isLoaded() {
        return interstitial != null;
    }

    /**
     * Returns without loading when CoreManager.isReady() is true. The Runnable is created once and
     * reused, so removeCallback in fail and onAdLoaded cancels the same object that was posted
     * with the 120,000 ms delay.
     */
    public void load() {
        if (CoreManager.isReady()) {
            return;
        }
        if (timeoutTask == null) {
            final AdLoader self = this;
            timeoutTask = () -> self.onTimeout();
        }
        CoreManager.getInstance().postCallback(timeoutTask, 2 * 60 * 1000);
        loadNext();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Checks run in order: activity and core state, the background rule (only enforced when
     * AdConfig asks to avoid background), then loaded and not yet shown; true means the ad was
     * handed to the SDK.
     */
    public boolean show(Activity activity) {
        if (activity == null || CoreManager.isReady()) {
            return false;
        }
        if (!Initializer.isActive() && AdConfig.getInstance().isAvoidBackground()) {
            return false;
        }
        if (!isLoaded() || shown) {
            return false;
        }
        interstitial.show(activity);
        shown = true;
        return true;
    }

    /**
     * Callbacks for one loader; onAdShown and onAdDismissed may also arrive together when showing
     * fails.
     */
    public interface AdListener {
        void onAdLoaded();

        void onAdRequestFailed(int error);

        void onAdShown();

        void onAdDismissed();
    }
}

/*
 * Holds one ad request: it drains a queue of unit ids in order until one loads or the queue runs
 * out, then keeps the loaded ad until tryShow presents it. Ids prefixed "ios|" go through
 * LoadableAd and the rest load as Google interstitials. A 120-second timer ends the slot if
 * nothing loads, and a loaded ad expires 30 minutes later. Events go to the owning AdSource, and
 * markFinished detaches the slot from it.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.ads2.AdUnitConfig;
import adtracking.AdAnalytics;
import adtracking.AdErrorHandler;
import adtracking.AdRequestConfigurator;
import adtracking.ConnectionHelper;
import adtracking.ConsentChecker;
import adconfig.RemoteConfig;
import adsdk.AdConfig;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Queue;

public class AdSlot2 {

    /**
     * Held as passed in and consumed by polling, one id per attempt.
     */
    private final Queue<String> unitQueue;

    private final boolean requireConsent;

    private final String placement;

    private final String placementName;

    /**
     * Last failure code, handed to finish when the queue runs dry; it stays -100 if no failure was
     * recorded.
     */
    private int errorCode = -100;


    /**
     * Incremented before each poll, so the first unit tried is attempt 0, and skipped empty ids
     * still count.
     */
    private int attemptIndex = -1;

    private String currentUnit;

    private AdCallback completionCallback;

    private LoadableAd loadableAd;

    /**
     * Zero until an ad loads; the load timeout and isExpired both test it.
     */
    private long loadedAtMillis;

    private Runnable timeoutRunnable;

    private InterstitialAd interstitial;

    private boolean shown;

    private boolean finished;

    private final AdSource owner;

    AdSlot2(AdSource owner, Queue<String> unitQueue, String placement, boolean requireConsent) {
        this.placement = placement;
        this.owner = owner;
        this.unitQueue = unitQueue;
        this.placementName = owner.getPlacementName();
        this.requireConsent = requireConsent;


    }

    AdSlot2(AdSource owner, AdUnitConfig config, boolean requireConsent) {
        this(owner, config.getIdQueue(), config.getKey(), requireConsent);
    }

    /**
     * Runs from the 120-second timer set in requestAd and ends the slot only if it is still open
     * and nothing has loaded.
     */
    private void onLoadTimeout() {
        if (!finished && loadedAtMillis == 0L) {
            finish(2455);
        }
    }

    private void dispatchUnit(String unitId) {
        // Units prefixed with "ios|" are served through LoadableAd
        if (unitId.startsWith("ios|")) {
            String loadableId = unitId.substring(4);
            showLoadable(new LoadableAd(loadableId, placement));
        } else {
            loadDelayed(unitId);
        }
    }

    /**
     * When consent is required and the SDK isn't ready yet, the load is deferred to
     * AdConfig.whenReady instead of being dropped.
     */
    private void loadDelayed(String unitId) {
        if (requireConsent && !AdConfig.isReady()) {
            AdSlot2 slot = this;
            AdConfig.whenReady(() -> slot.loadAdUnit(unitId));
        } else {
            loadAdUnit(unitId);
        }
    }

    private void loadAdUnit(String unitId) {
        // Being offline counts as a failed unit: code 3412 is logged and recorded, and the next id
        // is tried.
        if (ConnectionHelper.isOffline()) {
            AdAnalytics.getInstance().logLoadResult(placement, currentUnit, 3412);
            errorCode = 3412;
            loadNextUnit();
            return;
        }

        Context context = AdConfig.getContext();
        if (interstitial != null) {
            releaseInterstitial();
        }

        // With no context or a finished slot, nothing is requested and no next unit is tried; an
        // unfinished slot is then ended by the load timeout.
        if (context != null && !finished) {
            try {
                AdRequest.Builder builder =
                        new AdRequest.Builder();

                AdRequestConfigurator.configure(builder);

                InterstitialAd.load(context, unitId, builder.build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError result) {
                        super.onAdFailedToLoad(result);
                        AdAnalytics.getInstance().logLoadResult(placement, currentUnit, result.getCode());
                        releaseInterstitial();
                        errorCode = result.getCode();
                        loadNextUnit();
                    }

                    // The loaded ad is stored by showInterstitial, which also stops the load
                    // timeout; it is not displayed here.
                    @Override
                    public void onAdLoaded(InterstitialAd failed) {
                        AdErrorHandler.handle(failed);
                        AdAnalytics.getInstance().logLoadFailed(placement, currentUnit);
                        super.onAdLoaded(failed);
                        showInterstitial(failed);
                    }
                });
                AdAnalytics.getInstance().logLoadStarted(placement, currentUnit);

            } catch (Exception e) {
                // A synchronous failure while building or starting the request is recorded as
                // 2456, and the next id is tried.
                e.printStackTrace();
                errorCode = 2456;
                loadNextUnit();
            }
        }
    }


    /**
     * Trace with the queue ["", "a"]: the empty id moves attemptIndex to 0 and recurses, then "a"
     * is dispatched as attempt 1. An exhausted queue returns null and ends the slot with
     * errorCode.
     */
    private void loadNextUnit() {
        attemptIndex += 1;
        String next = unitQueue.poll();
        this.currentUnit = next;
        if (next == null) {
            finish(errorCode);
        } else if (!TextUtils.isEmpty(next)) {
            dispatchUnit(next);
        } else {
            loadNextUnit();
        }
    }

    private void showLoadable(LoadableAd loadable) {
        // A different earlier LoadableAd is released; loadableAd itself is assigned only once the
        // new one reports loaded.
        if (loadableAd != null && loadableAd != loadable) {
            releaseLoadable();
        }

        loadable.loadWithListener(new LoadableAd.LoadableAdListener() {
            @Override
            public void onAdShown(LoadableAd ad) {

                AdConfig.getScheduler().markShown();

                if (owner != null) {
                    owner.notifyAdStarted(AdSlot2.this);
                }
            }

            // Close runs the completion callback, then markFinished clears the owner's current
            // slot before the owner hears of the end.
            @Override
            public void onAdClosed(LoadableAd ad) {

                AdConfig.getScheduler().markClosed();
                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
                markFinished();
                if (owner != null) {
                    owner.notifyAdEnded(AdSlot2.this);
                }
            }

            @Override
            public void onAdFailed(LoadableAd ad) {

                releaseLoadable();
                errorCode = 2458;
                loadNextUnit();

            }

            @Override
            public void onAdLoaded(LoadableAd ad) {

                AdConfig.getScheduler().cancel(timeoutRunnable);
                loadedAtMillis = System.currentTimeMillis();
                loadableAd = ad;
                if (owner != null) {
                    owner.notifyAdFailed(AdSlot2.this);
                }
            }
        });
    }


    /**
     * Cancels the pending timeout, notifies the owner through notifyAdClicked and closes the slot.
     */
    private void finish(int error) {
        AdConfig.getScheduler().cancel(timeoutRunnable);
        if (owner != null) {
            owner.notifyAdClicked(this);
        }
        markFinished();
    }

    /**
     * Stores the loaded interstitial and reports it to the owner without showing it; tryShow does
     * the presenting. The display callbacks are wired here, so they fire whenever it is later
     * shown.
     */
    private void showInterstitial(InterstitialAd interstitial) {
        AdConfig.getScheduler().cancel(timeoutRunnable);
        this.loadedAtMillis = System.currentTimeMillis();
        this.interstitial = interstitial;
        if (owner != null) {
            owner.notifyAdFailed(this);
        }
        interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AdAnalytics.getInstance().logShown(placement, currentUnit);
                ConnectionHelper.resetState();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AdConfig.getScheduler().markClosed();
                super.onAdDismissedFullScreenContent();

                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
                markFinished();
                if (owner != null) {
                    owner.notifyAdEnded(AdSlot2.this);
                }
            }

            // The owner receives a start and then an end, so AdController stamps the cooldown even
            // though nothing was shown.
            @Override
            public void onAdFailedToShowFullScreenContent(AdError info) {
                super.onAdFailedToShowFullScreenContent(info);
                if (owner != null) {
                    owner.notifyAdStarted(AdSlot2.this);
                    owner.notifyAdEnded(AdSlot2.this);
                }
                if (completionCallback != null) {
                    completionCallback.onComplete();
                }
                markFinished();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdAnalytics.getInstance().logClicked(placement, currentUnit);
            }

            @Override
            public void onAdShowedFullScreenContent() {

                AdConfig.getScheduler().markShown();

                super.onAdShowedFullScreenContent();
                if (owner != null) {
                    owner.notifyAdStarted(AdSlot2.this);
                }
            }
        });
    }

    public void setShowCallback(AdShowCallback callback) {

    }

    /**
     * Runs once the ad is dismissed, closed or fails to show.
     */
    public void setCompletionCallback(AdCallback callback) {
        this.completionCallback = callback;
    }

    /**
     * Shows only with an activity, the SDK enabled, consent or an unblocked remote config, a
     * loaded ad and no earlier show. A held interstitial takes precedence, and shown is set right
     * after the show call, so a second call returns false.
     */
    public boolean tryShow(Activity activity) {
        if (activity != null && !AdConfig.isDisabled()) {
            if ((ConsentChecker.hasConsent() || !RemoteConfig.getInstance().isBlocked()) && isReady() && !shown) {

                if (interstitial != null) {
                    interstitial.show(activity);
                } else if (loadableAd != null) {
                    loadableAd.showAd(activity);
                }

                shown = true;
                return true;
            }

            return false;
        }
        return false;
    }

    /**
     * Can run more than once; clearAd only clears the owner's slot if that slot is still this one.
     */
    public void markFinished() {
        finished = true;
        releaseInterstitial();
        releaseLoadable();
        if (owner != null) {
            owner.clearAd(this);
        }
    }

    private void releaseInterstitial() {
        if (interstitial != null) {
            interstitial = null;
        }
    }

    private void releaseLoadable() {
        if (loadableAd != null) {
            loadableAd.release();
            loadableAd = null;
        }
    }

    public int getAttemptIndex() {
        return attemptIndex;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 1800000 ms is 30 minutes after load; a slot that hasn't loaded never expires.
     */
    public boolean isExpired() {
        return loadedAtMillis > 0L && System.currentTimeMillis() - loadedAtMillis > 1800000L;
    }

    /**
     * True as soon as an interstitial is held after loading, not only after it has been displayed.
     */
    public boolean hasPresented() {
        return interstitial != null;
    }

    public boolean isLoadableReady() {
        return !hasPresented() && loadableAd != null && loadableAd.isReady();
    }

    /**
     * && binds tighter than ||: an interstitial alone is enough; otherwise a held LoadableAd must
     * report ready.
     */
    public boolean isReady() {
        return interstitial != null || loadableAd != null && loadableAd.isReady();
    }

    /**
     * Used while the remote cooldown is active: the slot closes one second after the request with
     * code -100.
     */
    private void onInitialTimeout() {
        finish(-100);
    }

    /**
     * When ads are disabled, nothing is scheduled and the slot stays open but unloaded.
     */
    public void requestAd() {
        if (AdConfig.isDisabled()) {
            return;
        }

        if (AdCooldown.isCooldownActive()) {
            AdConfig.getScheduler().schedule(() -> onInitialTimeout(), 1000L);
            return;
        }

        if (timeoutRunnable == null) {
            timeoutRunnable = () -> onLoadTimeout();
        }

        AdConfig.getScheduler().schedule(timeoutRunnable, 120000L);
        loadNextUnit();
    }

    public interface AdShowCallback {

    }
}

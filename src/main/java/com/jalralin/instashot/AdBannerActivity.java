/*
 * Shows a banner ad in the activity's banner_ad_layout container unless ProStatus reports a pro
 * user. The container is looked up once, when setContentView(int) inflates the layout. Each
 * onResume releases any previous ad and requests a fresh one with a new listener. The ad is
 * released in onStop when the activity is finishing, otherwise in onDestroy.
 */
package com.jalralin.instashot;

import android.view.View;
import android.view.ViewGroup;

import ads.AdConfig;
import ads.BannerAd;
import ads.BannerAdListener;
import ads.BannerAdManager;

import app.ads.config.AdPresets;

import billing.ProStatus;

import java.lang.ref.WeakReference;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class AdBannerActivity extends BaseActivity {

    /**
     * Stays null if the layout has no banner_ad_layout, and then loadAd and hideAdContainer do
     * nothing.
     */
    private ViewGroup adContainer;
    /**
     * Replaced together with adListener in loadAd, and both are handed to release, so release
     * always gets the listener used for that load.
     */
    private BannerAd adHolder;
    private ActivityAdListener adListener;

    /**
     * Used while a load is still pending; GONE collapses the container, where the fragment variant
     * keeps the space with INVISIBLE.
     */
    private final int hiddenVisibility = View.GONE;

    private boolean shouldHideAds() {
        return ProStatus.isPro();
    }

    private void findAdContainer() {
        // Only the first call looks the view up; later setContentView calls keep the first
        // container.
        if (adContainer == null) {
            adContainer = findViewById(R.id.banner_ad_layout);
            if (shouldHideAds()) {
                hideAdContainer();
            }
        }
    }

    private void loadAd() {
        if (adContainer == null || shouldHideAds()) {
            return;
        }

        // Releasing the old ad first detaches its listener, so only the newest request can report
        // back to this activity.
        if (adHolder != null) {
            adHolder.release(adContainer, adListener);
        }
        adListener = new ActivityAdListener(this);
        adHolder = BannerAdManager.get(getAdConfig()).load(adListener);
        // An ad that is already loaded is shown at once; otherwise the container stays hidden
        // until the listener's onAdLoaded makes it visible.
        if (adHolder.isLoaded()) {
            attachAdView();
        }
        adContainer.setVisibility(adHolder.isLoaded() ? View.VISIBLE : hiddenVisibility);
    }

    private void attachAdView() {
        // Skips showIn when the ad view already sits in this container, as when the same loaded ad
        // comes back on a later resume.
        if (adContainer == adHolder.getParentView()) {
            return;
        }
        adHolder.showIn(adContainer);
    }

    protected AdConfig getAdConfig() {
        return AdPresets.primaryPreset;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The container can only be found after super inflates the layout; the other
        // setContentView overloads are not overridden, so only layout-ID callers get a banner.
        super.setContentView(layoutResID);
        findAdContainer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ProStatus is checked again on every resume, so a change since the last resume hides the
        // banner.
        if (shouldHideAds()) {
            hideAdContainer();
        } else {
            loadAd();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped activity that is not finishing keeps its ad; onDestroy releases it if this
        // branch did not.
        if (isFinishing() && adHolder != null) {
            adHolder.release(adContainer, adListener);
            adHolder = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHolder != null) {
            adHolder.release(adContainer, adListener);
            adHolder = null;
        }
    }

    /**
     * Always uses GONE, whatever hiddenVisibility holds.
     */
    protected void hideAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    private static class ActivityAdListener implements BannerAdListener {

        /**
         * Weak so that a pending load holding this listener does not keep the activity reachable.
         */
        private final WeakReference<AdBannerActivity> activityRef;

        private ActivityAdListener(AdBannerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdFailed(BannerAd adHolder, int errorCode) {
        }

        @Override
        public void onAdLoaded(BannerAd adHolder) {
            AdBannerActivity activity = activityRef.get();
            // Ignores callbacks that arrive after the activity is collected or has begun
            // finishing.
            if (activity != null && !activity.isFinishing() && activity.adContainer != null) {
                activity.adContainer.setVisibility(View.VISIBLE);
                activity.attachAdView();
            }
        }

        @Override
        public void onAdClicked(BannerAd adHolder) {
        }
    }

}

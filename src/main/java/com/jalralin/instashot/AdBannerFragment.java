/*
 * Shows a banner ad in the fragment's banner_ad_layout container unless ProStatus reports a pro
 * user or a subclass turns ads off through isAdDisabled. The container is found in onViewCreated.
 * Each Fa call either hides it or releases the previous ad and requests a new one. ra releases the
 * current ad.
 */
package com.jalralin.instashot;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ads.AdConfig;
import ads.BannerAd;
import ads.BannerAdListener;
import ads.BannerAdManager;

import app.ads.config.AdPresets;

import billing.ProStatus;

import java.lang.ref.WeakReference;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class AdBannerFragment extends Fragment {

    private ViewGroup adContainer;
    private BannerAd adHolder;
    private FragmentAdListener adListener;

    /**
     * A pending load leaves the container INVISIBLE, so the layout keeps the banner's space
     * instead of collapsing.
     */
    private final int hiddenVisibility = View.INVISIBLE;

    private boolean shouldHideAds() {
        return ProStatus.isPro();
    }

    private void findAdContainer(View rootView) {
        // When a subclass disables ads the container stays null, which makes loadAd and
        // hideAdContainer no-ops.
        if (isAdDisabled()) {
            return;
        }
        if (adContainer == null) {
            adContainer = rootView.findViewById(R.id.banner_ad_layout);
            if (shouldHideAds()) {
                hideAdContainer();
            }
        }
    }

    private void loadAd() {
        if (adContainer == null || shouldHideAds()) {
            return;
        }

        // Releasing first detaches the old listener, so only the newest request can update this
        // fragment.
        if (adHolder != null) {
            adHolder.release(adContainer, adListener);
        }
        adListener = new FragmentAdListener(this);
        adHolder = BannerAdManager.get(getAdConfig()).load(adListener);
        if (adHolder.isLoaded()) {
            attachAdView();
        }
        // Visible right away only when the manager returns an ad that has already loaded;
        // otherwise onAdLoaded makes it visible later.
        adContainer.setVisibility(adHolder.isLoaded() ? View.VISIBLE : hiddenVisibility);
    }

    private void attachAdView() {
        if (adContainer == adHolder.getParentView()) {
            return;
        }
        adHolder.showIn(adContainer);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        findAdContainer(rootView);
    }

    protected boolean isAdDisabled() {
        return false;
    }

    protected AdConfig getAdConfig() {
        return AdPresets.primaryPreset;
    }

    @Override
    public void Fa() {
        super.Fa();
        if (shouldHideAds()) {
            hideAdContainer();
        } else {
            loadAd();
        }
    }

    @Override
    public void ra() {
        // Clearing adHolder makes the next loadAd skip its release step.
        super.ra();
        if (adHolder != null) {
            adHolder.release(adContainer, adListener);
            adHolder = null;
        }
    }

    protected void hideAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    private static class FragmentAdListener implements BannerAdListener {

        /**
         * Weak so that a pending load does not keep the fragment reachable.
         */
        private final WeakReference<AdBannerFragment> fragmentRef;

        private FragmentAdListener(AdBannerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onAdFailed(BannerAd adHolder, int errorCode) {
        }

        @Override
        public void onAdLoaded(BannerAd adHolder) {
            AdBannerFragment fragment = fragmentRef.get();
            // Unlike the activity listener, this checks only for a collected fragment and a
            // missing container.
            if (fragment != null && fragment.adContainer != null) {
                fragment.adContainer.setVisibility(View.VISIBLE);
                fragment.attachAdView();
            }
        }

        @Override
        public void onAdClicked(BannerAd adHolder) {
        }
    }

}

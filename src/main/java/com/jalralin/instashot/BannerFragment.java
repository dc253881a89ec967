/*
 * Fragment counterpart of the banner activity. onViewCreated looks up banner_layout unless
 * shouldSkipBanner returns true. Each onResume either hides the container or obtains a pooled
 * banner through a weakly held listener. onDestroyView releases the banner and clears the
 * container, so a recreated view finds its own container. While no ad is loaded, the container is
 * INVISIBLE rather than GONE.
 */
package com.jalralin.instashot;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import adconfig.AdConfig;
import adunits.AdUnits;
import bannerads.BannerAd;
import bannerads.BannerAdListener;
import bannerads.BannerAdPool;
import bannerads.BannerUnit;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class BannerFragment extends Fragment {

    private ViewGroup bannerContainer;
    private BannerAd bannerHelper;
    private FragmentBannerListener bannerListener;
    private final int hiddenVisibility = 4;

    private void initContainer(View view) {
        // A subclass that returns true leaves bannerContainer null, which turns off every later
        // banner step.
        if (shouldSkipBanner()) {
            return;
        }
        if (bannerContainer == null) {
            ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.banner_layout);
            bannerContainer = viewGroup;
            if (isAdFree()) {
                hideContainer();
            }
        }
    }

    private boolean isAdFree() {
        return AdConfig.isAdFree();
    }

    private void showBanner() {
        if (bannerContainer != null && !isAdFree()) {
            BannerAd previous = bannerHelper;
            if (previous != null) {
                previous.release(bannerContainer, bannerListener);
            }
            bannerHelper = BannerAdPool.forUnit(getAdPlacement()).obtain(bannerListener = new FragmentBannerListener(this));
            if (bannerHelper.isLoaded()) {
                attachBanner();
            }
            // INVISIBLE keeps the slot's layout space while the ad loads, whereas BannerActivity
            // uses GONE.
            bannerContainer.setVisibility(bannerHelper.isLoaded() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void attachBanner() {
        if (bannerContainer != bannerHelper.getContainer()) {
            bannerHelper.attachTo(bannerContainer);
        }
    }

    protected boolean shouldSkipBanner() {
        return false;
    }

    protected BannerUnit getAdPlacement() {
        return AdUnits.BANNER;
    }

    /**
     * Ad-free hiding uses GONE, so the slot takes no space at all.
     */
    protected void hideContainer() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        if (isAdFree()) {
            hideContainer();
        } else {
            showBanner();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initContainer(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        BannerAd helper = this.bannerHelper;
        if (helper != null) {
            helper.release(bannerContainer, bannerListener);
            this.bannerHelper = null;
        }
        // Cleared because the view is gone. A later onViewCreated sees null and looks up the new
        // view's container.
        this.bannerContainer = null;
    }

    private static class FragmentBannerListener implements BannerAdListener {
        private final WeakReference<BannerFragment> fragmentRef;

        private FragmentBannerListener(BannerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onAdFailed(BannerAd bannerWrapper, int code) {
        }

        @Override
        public void onAdLoaded(BannerAd bannerWrapper) {
            BannerFragment fragment = fragmentRef.get();
            // There is no finishing check here. The container set to null in onDestroyView is what
            // stops a late load from touching a destroyed view.
            if (fragment != null && fragment.bannerContainer != null) {
                fragment.bannerContainer.setVisibility(View.VISIBLE);
                fragment.attachBanner();
            }
        }

        @Override
        public void onAdClicked(BannerAd bannerWrapper) {
        }
    }
}

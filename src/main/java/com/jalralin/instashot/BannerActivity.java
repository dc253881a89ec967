/*
 * Base activity that shows a pooled banner ad in the layout's banner_layout view unless the app is
 * ad-free. setContentView looks the container up once. Each onResume then either hides the
 * container or swaps in a banner from BannerAdPool for getAdPlacement, releasing the previous one
 * first. The banner's listener holds the activity weakly and attaches the ad if it finishes
 * loading later. The banner is released in onStop when finishing and again in onDestroy.
 * removeBanner also hides and forgets the container.
 */
package com.jalralin.instashot;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import adconfig.AdConfig;
import adunits.AdUnits;
import bannerads.BannerAd;
import bannerads.BannerAdListener;
import bannerads.BannerAdPool;
import bannerads.BannerUnit;

import slideshow.videomaker.music.photoslideshow.R;

public abstract class BannerActivity extends BaseActivity {
    private ViewGroup bannerContainer;
    private BannerAd bannerHelper;
    private ActivityBannerListener bannerListener;
    private final int hiddenVisibility = 8;

    private boolean isAdFree() {
        return AdConfig.isAdFree();
    }

    private void initContainer() {
        // The container is cached, so the lookup runs once. A layout without banner_layout leaves
        // the field null, and every later banner step is then skipped.
        if (bannerContainer == null) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.banner_layout);
            bannerContainer = viewGroup;
            if (isAdFree()) {
                hideContainer();
            }
        }
    }

    private void showBanner() {
        if (bannerContainer != null && !isAdFree()) {
            BannerAd previous = bannerHelper;
            if (previous != null) {
                // The old banner is released with the listener it was obtained with, because the
                // next line replaces bannerListener.
                previous.release(bannerContainer, bannerListener);
            }
            bannerHelper = BannerAdPool.forUnit(getAdPlacement()).obtain(bannerListener = new ActivityBannerListener(this));
            if (bannerHelper.isLoaded()) {
                attachBanner();
            }
            // The container is shown only if the banner already holds an ad. Otherwise it stays
            // GONE until onAdLoaded makes it visible.
            bannerContainer.setVisibility(bannerHelper.isLoaded() ? View.VISIBLE : View.GONE);
        }
    }

    private void attachBanner() {
        // Skips attaching when the banner already sits in this container, so a reused banner is
        // not attached a second time.
        if (bannerContainer != bannerHelper.getContainer()) {
            bannerHelper.attachTo(bannerContainer);
        }
    }

    protected void removeBanner() {
        BannerAd helper = this.bannerHelper;
        if (helper != null) {
            helper.release(bannerContainer, bannerListener);
            this.bannerHelper = null;
        }
        ViewGroup viewGroup = bannerContainer;
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
            this.bannerContainer = null;
        }
    }

    protected BannerUnit getAdPlacement() {
        return AdUnits.BANNER;
    }

    public void hideContainer() {
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        BannerAd helper = this.bannerHelper;

        if (helper != null) {
            helper.release(bannerContainer, bannerListener);
            this.bannerHelper = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAdFree()) {
            hideContainer();
        } else {
            showBanner();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When finishing, the pooled banner is released here, before onDestroy. onDestroy then
        // finds bannerHelper null and does nothing.
        if (isFinishing()) {

            BannerAd helper = this.bannerHelper;

            if (helper != null) {
                helper.release(bannerContainer, bannerListener);
                this.bannerHelper = null;
            }
        }
    }

    @Override
    public void setContentView(int layoutId) {
        super.setContentView(layoutId);
        initContainer();
    }

    private static class ActivityBannerListener implements BannerAdListener {
        /**
         * Weak, so anything holding this listener does not keep the activity alive. A collected or
         * finishing activity simply ignores load events.
         */
        private final WeakReference<BannerActivity> activityRef;

        private ActivityBannerListener(BannerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdFailed(BannerAd bannerWrapper, int code) {
        }

        @Override
        public void onAdLoaded(BannerAd bannerWrapper) {
            BannerActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && activity.bannerContainer != null) {
                activity.bannerContainer.setVisibility(View.VISIBLE);
                activity.attachBanner();
            }
        }

        @Override
        public void onAdClicked(BannerAd bannerWrapper) {
        }
    }
}

/*
 * Drives native ad loads for one slot and relays their results to a single AdCallback. load
 * creates a new NativeAdLoader, passing itself as listener and its own release as the click
 * callback, then starts it. onAdLoaded keeps the view, fixes the icon's visibility and forwards
 * the view. reset drops the callback and the loader, optionally releasing the view through
 * ViewReleaser. isReady needs both a view and a completed load.
 */
package app.ads2;

import android.view.View;
import android.widget.ImageView;

import adlayout.NativeAdViewIds;
import adsdk.AdConfig;
import adsupport.ViewReleaser;

public class NativeAdController implements AdCallback {
    private final AdUnitConfig adConfig;
    private final boolean useMediaView;
    private final int layoutRes;
    private final int adChoicesPlacement;
    private boolean loaded;
    private View view;
    private AdCallback callback;
    private NativeAdLoader loader;

    public NativeAdController(AdUnitConfig config, boolean useMediaView, int layoutRes) {
        // Uses 1 as the AdChoices placement.
        this(config, useMediaView, layoutRes, 1);
    }

    public NativeAdController(AdUnitConfig adConfig,
                              boolean useMediaView,
                              int layoutRes,
                              int adChoicesPlacement) {
        this.adConfig = adConfig;
        this.useMediaView = useMediaView;
        this.layoutRes = layoutRes;
        this.adChoicesPlacement = adChoicesPlacement;
    }

    @Override
    public void onAdLoaded(View view) {
        loaded = true;
        this.view = view;

        // An icon image with neither a drawable nor a background is hidden, and one left hidden by
        // an earlier ad is shown again.
        final View iconView = view.findViewById(NativeAdViewIds.icon);
        if (iconView instanceof ImageView) {
            ImageView imageView = (ImageView) iconView;
            if (imageView.getDrawable() == null
                    && imageView.getBackground() == null) {
                imageView.setVisibility(View.GONE);
            } else if (imageView.getVisibility() == View.GONE) {
                imageView.setVisibility(View.VISIBLE);
            }
        }

        if (callback != null) callback.onAdLoaded(view);
    }

    @Override
    public void onAdFailed(int errorCode) {
        if (callback != null) callback.onAdFailed(errorCode);
    }

    @Override
    public void onAdClicked() {
        if (callback != null) callback.onAdClicked();
    }

    public void release() {
        reset(true);
    }

    public void reset(boolean releaseViews) {
        // Clearing the callback first means results arriving after a reset are no longer
        // forwarded.
        callback = null;
        // With false, as AdHolder.releaseAll passes, the last view is kept and getView still
        // returns it.
        if (releaseViews) ViewReleaser.release(view);

        if (this.loader != null) {
            this.loader.release();
            this.loader = null;
        }
        this.loaded = false;
    }

    public View getView() {
        return view;
    }

    public boolean isReady() {
        return view != null && loaded;
    }

    public void load() {
        loaded = false;
        loader = new NativeAdLoader(
                this.adConfig,
                AdConfig.getContext(),
                layoutRes,
                adChoicesPlacement,
                useMediaView,
                this,
                this::release
        );
        loader.start();
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }
}

/*
 * Wraps an AdSession for one unit and placement, acting as its load and event listener and
 * forwarding loaded, closed and failed events to a single LoadableAdListener. After release the
 * session reference is null, so isReady is false and load and show do nothing.
 */
package app.ads;

import android.app.Activity;

import adsession.AdEventListener;
import adsession.AdLoadListener;
import adsession.AdSession;

class LoadableAd implements AdLoadListener, AdEventListener {

    private LoadableAdListener source;
    private final String adUnitId;


    private AdSession loader;
    private final String placementId;

    public LoadableAd(String unitId,  String placementId) {
        this.placementId = placementId;
        adUnitId = unitId;
        loader = new AdSession();
    }

    @Override
    public void onAdLoaded() {
        if (source != null) {
            source.onAdLoaded(this);
        }
    }

    @Override
    public void onAdClosed() {
        if (source != null) {
            source.onAdClosed(this);
        }
    }

    @Override
    public void onAdFailed() {
        if (source != null) {
            source.onAdFailed(this);
        }
    }

    /**
     * Also drops the listener, so callbacks arriving after release are ignored.
     */
    public void release() {
        if (loader != null) {
            loader.release();
        }
        loader = null;
        source = null;
    }

    public boolean isReady() {
        return loader != null && loader.isReady();
    }

    public void loadWithListener(LoadableAdListener listener) {
        if (loader != null) {
            source = listener;
            loader.load(adUnitId, this, placementId);
        }
    }

    /**
     * onAdShown fires before the session's show call, so the listener sees the start first;
     * nothing happens unless the session is ready.
     */
    public void showAd(Activity activity) {
        if (loader != null && loader.isReady()) {
            if (source != null) {
                source.onAdShown(this);
            }
            loader.show(activity, this);
        }
    }

    public interface LoadableAdListener {

        void onAdShown(LoadableAd ad);

        void onAdLoaded(LoadableAd ad);

        void onAdFailed(LoadableAd ad);

        void onAdClosed(LoadableAd ad);
    }
}

/*
 * Creates a fresh AdRequestLoader for each load, passing nativeAdvMode as the request's image
 * size, and relays its results to a single listener. Before a loaded view is forwarded, its icon
 * is hidden when it has no image and shown again otherwise.
 */
package ads3;

import android.view.View;
import android.widget.ImageView;

import app.util4.ViewUtils;
import appcore.CoreManager;
import appcore.NativeIds;

/**
 * Runs an AdRequestLoader and forwards the resulting ad view and events to a listener.
 */
class AdViewLoader implements ads3.AdListener {
    private final int nativeAdvMode;
    private final AdSize config;
    private final int layoutId;
    private final boolean useMediaView;
    private AdListener listener;
    private View adView;
    private AdRequestLoader request;
    private boolean loaded;

    AdViewLoader(AdSize config, boolean useMediaView, int layoutId, int nativeAdvMode) {
        this.config = config;
        this.useMediaView = useMediaView;
        this.layoutId = layoutId;
        this.nativeAdvMode = nativeAdvMode;
    }

    @Override
    public void onAdFailed(int errorCode) {
        if (listener != null) {
            listener.onAdFailed(errorCode);
        }
    }

    /**
     * Clearing the listener first stops later events from being forwarded, and the request's
     * release makes any pending result be ignored. Pass true to also detach the ad view from its
     * parent.
     */
    public void release(boolean destroyView) {
        this.listener = null;
        if (destroyView) {
            ViewUtils.removeFromParent(adView);
        }
        if (request != null) {
            request.release();
            request = null;
        }
        loaded = false;
    }

    /**
     * Any previous request is released before the new one starts, so only the newest request can
     * deliver a view.
     */
    public void load() {
        loaded = false;
        if (request != null) {
            request.release();
        }
        request = new AdRequestLoader(config, CoreManager.getContext(), layoutId, nativeAdvMode, useMediaView, this);
        request.load();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(View adView) {
        loaded = true;
        this.adView = adView;
        View icon = adView.findViewById(NativeIds.icon);
        if (icon instanceof ImageView) {
            ImageView image = (ImageView) icon;
            // An ImageView with neither a drawable nor a background would show as blank space, so
            // it is hidden; a previously hidden one is made visible again.
            if (image.getDrawable() == null && image.getBackground() == null) {
                icon.setVisibility(View.GONE);
            } else if (image.getVisibility() == View.GONE) {
                image.setVisibility(View.VISIBLE);
            }
        }
        if (listener != null) {
            listener.onAdLoaded(adView);
        }
    }

    @Override
    public void onAdClicked() {
        if (this.listener != null) {
            this.listener.onAdClicked();
        }
    }
}

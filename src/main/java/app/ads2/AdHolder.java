/*
 * Wraps one NativeAdController, acting as its callback, and maps its results onto the Ad lifecycle
 * for an AdPool owner. loadedAt encodes the state: 0 before any load, the load time in
 * milliseconds after success, and -1 once destroyed, invalidated or failed. A successful load
 * keeps the wrapped view and reports onAdLoaded to the listener set by the pool. A failure or a
 * null view reports onAdRemoved instead. destroy also clears the owner's current slot when this ad
 * occupies it.
 */
package app.ads2;

import android.view.View;

public class AdHolder<T extends AdHolder> implements Ad, AdCallback {
    protected AdPool owner;
    private NativeAdController loader;
    private AdCacheListener<T> listener;
    private long loadedAt = 0L;
    private boolean clicked;

    private View adView = null;

    public AdHolder(AdPool owner,
                    boolean useMediaView, int layout,
                    int adChoicesPlacement) {
        this.owner = owner;
        this.loader = new NativeAdController(
                owner.getConfig(),
                useMediaView,
                layout,
                adChoicesPlacement
        );
        this.loader.setCallback(this);
    }

    private boolean isInvalidated() {
        return loadedAt == -1;
    }

    @Override
    public boolean isLoaded() {
        return loadedAt > 0 && loader != null;
    }

    @Override
    public boolean destroy() {
        markInvalid();
        owner.release(this);
        listener = null;
        this.loadedAt = -1;
        return false;
    }

    @Override
    public void load() {
        this.loader.load();
    }

    /**
     * Beyond destroy, resets the controller without releasing its views and drops the controller
     * reference.
     */
    public void releaseAll() {
        destroy();
        final NativeAdController loader = this.loader;
        if (loader != null) {
            loader.reset(false);
            this.loader = null;
        }
    }

    @Override
    public boolean isExpired() {
        // Expired when invalidated or loaded more than 30 * 60 * 1000 = 1800000 ms ago; an ad with
        // loadedAt still 0 never expires.
        return isInvalidated() || (loadedAt > 0 && (System.currentTimeMillis() - loadedAt) > 30 * 60 * 1000);
    }

    public View getView() {
        return adView;
    }

    void setListener(AdCacheListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Call when cannot reuse this ad.
     */
    protected void markInvalid() {
        this.loadedAt = -1;
    }

    protected View wrapView(View view) {
        return view;
    }

    @Override
    public void onAdClicked() {
        clicked = true;
    }

    @Override
    public void onAdLoaded(final View view) {
        if (view == null) {
            onAdFailed(-1025);
            return;
        }
        adView = wrapView(view);
        loadedAt = System.currentTimeMillis();
        if (this.listener != null) {
            this.listener.onAdLoaded((T) this);
        }
    }

    @Override
    public void onAdFailed(int errorCode) {
        if (this.listener != null) {
            this.listener.onAdRemoved((T) this);
        }
        this.loadedAt = -1;
    }
}

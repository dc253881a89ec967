/*
 * Wraps one AdViewLoader load as a cacheable ad and reports success to the callback set by its
 * pool. loadedAt encodes the state: 0 before any result, -1 after failure or destruction,
 * otherwise the load time in milliseconds.
 */
package ads3;

import android.view.View;

public class CachedAd<T extends CachedAd> implements ads3.Ad, ads3.AdListener {
    protected AdPool pool;
    private AdCallback<T> callback;
    private boolean clicked;
    private long loadedAt = 0;
    private View view = null;
    private AdViewLoader loader;

    public CachedAd(AdPool pool, boolean useNativeView, int bannerViewId, int nativeAdvMode) {
        this.pool = pool;
        this.loader = new AdViewLoader(pool.getConfig(), useNativeView, bannerViewId, nativeAdvMode);
        loader.setListener(this);
    }

    private boolean isDestroyed() {
        return loadedAt == -1;
    }

    @Override
    public void onAdFailed(int error) {
        loadedAt = -1;
    }

    @Override
    public boolean isExpired() {
        // Expires 1800000 ms (30 minutes) after loading. A failed or destroyed ad counts as
        // expired, so the cache discards it on its next check.
        return isDestroyed() || loadedAt > 0 && System.currentTimeMillis() - loadedAt > 1800000;
    }

    @Override
    public boolean isLoaded() {
        // release nulls the loader and destroy sets loadedAt to -1, so a released ad is never
        // reported as loaded.
        return loadedAt > 0 && loader != null;
    }

    @Override
    public void load() {
        loader.load();
    }

    @Override
    public boolean destroy() {
        invalidate();
        // releaseAd clears the pool's current ad only if it is this one.
        pool.releaseAd(this);
        callback = null;
        loadedAt = -1;
        return false;
    }

    @Override
    public void onAdLoaded(View loadedAdv) {
        if (loadedAdv == null) {
            onAdFailed(-1025);
            return;
        }
        this.view = wrapView(loadedAdv);
        loadedAt = System.currentTimeMillis();
        if (callback != null) {
            // The unchecked cast assumes T is the concrete subclass of this ad.
            callback.onAdLoaded((T) this);
        }
    }

    public void release() {
        destroy();
        if (loader != null) {
            loader.release(false);
            loader = null;
        }
    }

    public View getView() {
        return view;
    }

    public boolean isClicked() {
        return clicked;
    }

    @Override
    public void onAdClicked() {
        clicked = true;
    }

    void setCallback(AdCallback<T> callback) {
        this.callback = callback;
    }

    protected void invalidate() {
        loadedAt = -1;
    }

    protected View wrapView(View generatedAdv) {
        return generatedAdv;
    }
}

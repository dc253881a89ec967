/*
 * Extends the single-ad cache with listeners: each loaded ad is handed to every registered
 * callback. The previously latest ad is released when a newer one arrives.
 */
package ads3;

import java.util.LinkedList;

/**
 * Keeps the most recently loaded ad in latestAd in addition to the cache's current ad.
 */
public abstract class AdPool<T extends CachedAd> extends AdCache<T> {
    protected LinkedList<AdCallback<T>> callbacks = new LinkedList<>();
    private AdSize config;
    private T latestAd;

    protected AdPool(AdSize config) {
        this.config = config;
    }

    public void addCallback(AdCallback<T> callback) {
        callbacks.add(callback);
    }

    protected abstract T newAdInstance();

    /**
     * The callback passed in by refresh is the pool itself, so a loaded ad reaches onAdLoaded
     * below.
     */
    @Override
    protected final T createAd(AdCallback<T> callback) {
        T inst = newAdInstance();
        inst.setCallback(callback);
        return inst;
    }

    public AdSize getConfig() {
        return config;
    }

    @Override
    public void onAdLoaded(T ad) {
        super.onAdLoaded(ad);
        // Only the newest loaded ad stays in latestAd; the one it replaces is released here before
        // listeners hear of the new one.
        if (latestAd != null) {
            latestAd.release();
        }
        latestAd = ad;
        for (AdCallback<T> callback : callbacks) {
            callback.onAdLoaded(ad);
        }
    }

    public void removeCallback(AdCallback<T> callback) {
        callbacks.remove(callback);
    }
}

/*
 * Extends the single-ad cache with a second slot, cachedAd, which keeps the most recently loaded
 * ad. Each load result fully releases the previous cached ad and takes its place. It then notifies
 * every registered AdReadyListener and the optional outer listener, which also receives removals.
 * Ads are built through newAd and bound to the listener the cache supplies.
 */
package app.ads2;

import java.util.LinkedList;

/**
 * Manages a pool of cached ads.
 *
 * @param <T> ad type
 */
public abstract class AdPool<T extends AdHolder> extends AdCache<T> {
    protected LinkedList<AdReadyListener<T>> listeners = new LinkedList<>();

    private AdUnitConfig config;
    private T cachedAd;
    private AdCacheListener<T> listener;

    protected AdPool(AdUnitConfig config) {
        this.config = config;
    }

    protected abstract T newAd();

    @Override
    protected final T createAd(AdCacheListener<T> listener) {
        final T ad = newAd();
        ad.setListener(listener);
        return ad;
    }

    @Override
    public boolean hasAd() {
        // True with only a cached ad, even one that has since expired; getCachedAd is where expiry
        // is checked.
        return super.hasAd() || cachedAd != null;
    }

    public AdUnitConfig getConfig() {
        return config;
    }

    public T getCachedAd() {
        if (cachedAd != null && cachedAd.isExpired()) {
            cachedAd.releaseAll();
            cachedAd = null;
        }
        return cachedAd;
    }

    @Override
    public void onAdRemoved(T ad) {
        super.onAdRemoved(ad);
        if (listener != null) listener.onAdRemoved(ad);
    }

    @Override
    public void onAdLoaded(T ad) {
        super.onAdLoaded(ad);
        if (cachedAd != null) {
            cachedAd.releaseAll();
            cachedAd = null;
        }
        this.cachedAd = ad;
        for (AdReadyListener<T> listener : listeners) {
            listener.onAdReady(ad);
        }
        if (listener != null) listener.onAdLoaded(ad);
    }


    public void unregister(T ad) {
        if (current == ad) current = null;
    }

    public void setListener(AdCacheListener<T> listener) {
        this.listener = listener;
    }

}

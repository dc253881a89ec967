/*
 * Callbacks an ad cache receives when its ad loads or is removed.
 */
package app.ads2;

public interface AdCacheListener<T extends Ad> {
    void onAdLoaded(T ad);

    void onAdRemoved(T ad);
}

/*
 * Notified with an ad as soon as the pool has it loaded.
 */
package app.ads2;

public interface AdReadyListener<T extends Ad> {
    void onAdReady(T ad);
}

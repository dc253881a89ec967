/*
 * Receives the ad once its load has succeeded.
 */
package ads3;

public interface AdCallback<T extends Ad> {
    void onAdLoaded(T ad);
}

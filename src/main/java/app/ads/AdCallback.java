/*
 * Callback run once an ad has finished, whether dismissed, closed or failed to show.
 */
package app.ads;

public interface AdCallback {

    void onComplete();
}

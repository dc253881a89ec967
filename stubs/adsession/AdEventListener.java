// Stand-in for a second ad network's show callback (ad service, not rebuilt).
package adsession;

public interface AdEventListener {
    void onAdClosed();
}

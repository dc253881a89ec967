// Stand-in for a second ad network's load callback (ad service, not rebuilt).
package adsession;

public interface AdLoadListener {
    void onAdLoaded();

    void onAdFailed();
}

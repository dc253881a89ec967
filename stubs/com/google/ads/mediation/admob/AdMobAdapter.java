// Stand-in for the AdMob mediation adapter class (ad service, not rebuilt): only its class is
// used, as the key of the network extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}

// Stand-in for the ad SDK's consent check (ad service, not rebuilt): reads the answer the app
// saved through app.adconfig.ConsentChecker.
package adtracking;

import android.content.Context;

import adsdk.AdConfig;
import app.consent.ConsentState;

public class ConsentChecker {
    public static boolean hasConsent() {
        Context context = AdConfig.getContext();
        return context != null
                && app.adconfig.ConsentChecker.getConsentState(context) == ConsentState.EXPLICIT_YES;
    }
}

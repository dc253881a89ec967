// Stand-in for the ad SDK's request setup (ad service, not rebuilt): asks for non-personalized
// ads when the user declined consent.
package adtracking;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import adsdk.AdConfig;
import app.consent.ConsentState;

public class AdRequestConfigurator {
    public static void configure(AdRequest.Builder builder) {
        Context context = AdConfig.getContext();
        if (context != null
                && app.adconfig.ConsentChecker.getConsentState(context) == ConsentState.EXPLICIT_NO) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
    }
}

// Stand-in for Google Mobile Ads' InitializationStatus (ad service, not rebuilt): lists the
// state of each ad network adapter; this build has none.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    public Map<String, Object> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}

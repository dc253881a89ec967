// Stand-in for Firebase Remote Config's fetch handler (analytics back end, not rebuilt): only the
// default minimum interval between fetches, which the app's fetch settings start from.
package com.google.firebase.remoteconfig.internal;

import java.util.concurrent.TimeUnit;

public class ConfigFetchHandler {
    public static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = TimeUnit.HOURS.toSeconds(12);
}

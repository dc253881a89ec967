// Stand-in for Firebase Remote Config's fetch info (analytics back end, not rebuilt).
package com.google.firebase.remoteconfig;

/**
 * Unlike Firebase, where this type is an interface that also returns the config settings, this
 * stub is a class that holds a fixed fetch time and status.
 */
public class FirebaseRemoteConfigInfo {
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final long NO_FETCH_YET_TIME_MILLIS = -1;

    private final long fetchTimeMillis;
    private final int lastFetchStatus;

    FirebaseRemoteConfigInfo(long fetchTimeMillis, int lastFetchStatus) {
        this.fetchTimeMillis = fetchTimeMillis;
        this.lastFetchStatus = lastFetchStatus;
    }

    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }

    public int getLastFetchStatus() {
        return lastFetchStatus;
    }
}

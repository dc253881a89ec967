// Stand-in for Firebase Remote Config (analytics back end, not rebuilt): no fetch is made, so the
// info says no fetch yet, fetchAndActivate finishes unsuccessfully and every key answers the
// static default (false, 0, empty string).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import app.remoteconfig.FetchSettings;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private FetchSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FetchSettings settings) {
        this.settings = settings;
        return new Task<>(null, true);
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>(false, false);
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(FirebaseRemoteConfigInfo.NO_FETCH_YET_TIME_MILLIS,
                FirebaseRemoteConfigInfo.LAST_FETCH_STATUS_NO_FETCH_YET);
    }

    public boolean getBoolean(String key) {
        return false;
    }

    public long getLong(String key) {
        return 0;
    }

    public String getString(String key) {
        return "";
    }
}

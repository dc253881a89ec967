// Stand-in for Firebase Analytics (analytics back end, not rebuilt): writes each event, with the
// default parameters added, and each user property to the log instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private final Bundle defaultParameters = new Bundle();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setDefaultEventParameters(Bundle parameters) {
        defaultParameters.clear();
        if (parameters != null) {
            defaultParameters.putAll(parameters);
        }
    }

    public void logEvent(String name, Bundle params) {
        Bundle event = new Bundle(defaultParameters);
        if (params != null) {
            event.putAll(params);
        }
        Log.d(TAG, "logEvent " + name + " " + event);
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "setUserProperty " + name + "=" + value);
    }
}

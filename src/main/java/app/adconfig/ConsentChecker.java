/*
 * Stores the user's ad consent answer in a private preferences file, reached through the
 * application context, as the enum constant's name, and reads it back as a ConsentState.
 */
package app.adconfig;

import android.content.Context;
import android.content.SharedPreferences;

import app.consent.ConsentState;

/**
 * Saves and reads the user's ad consent answer in the app's private preferences.
 */
public class ConsentChecker {

    private static final String PREFS = "consent";
    private static final String KEY_STATE = "ConsentState";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing entry, or a stored name that matches no constant, gives UNKNOWN instead of
     * throwing.
     */
    public static ConsentState getConsentState(Context context) {
        String name = getPreferences(context).getString(KEY_STATE, ConsentState.UNKNOWN.name());
        try {
            return ConsentState.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ConsentState.UNKNOWN;
        }
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences hold the new value at
     * once, so a read right after this sees it.
     */
    public static void saveConsentState(Context context, ConsentState state) {
        getPreferences(context).edit().putString(KEY_STATE, state.name()).apply();
    }
}

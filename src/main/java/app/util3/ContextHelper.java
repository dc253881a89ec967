/*
 * Supplies an application-level context, and a copy of it wrapped in the locale picked by the
 * app's stored language preference.
 */
package app.util3;

import android.content.Context;

import com.jalralin.instashot.LocaleWrapper;

import app.settings.AppPreferences;

public class ContextHelper {

    /**
     * Falls back to the passed context itself when getApplicationContext returns null.
     */
    public static Context getAppContext(final Context context) {
        return context.getApplicationContext() != null ?
                context.getApplicationContext() : context;
    }

    /**
     * Reads the stored language index and turns it into a locale through
     * AppUtils.getLocaleByIndex, then hands the context and locale to LocaleWrapper.wrap.
     */
    public static Context getLocalizedContext(final Context context) {
        Context appContext = getAppContext(context);
        return LocaleWrapper.wrap(appContext,
                AppUtils.getLocaleByIndex(appContext, AppPreferences.getLanguage(appContext)));
    }
}

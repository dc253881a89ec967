/*
 * Resolves an application-level context and wraps it with the locale picked by the index stored in
 * app preferences, so resources load in the selected language.
 */
package app.util2;

import android.content.Context;

import com.jalralin.instashot.LocaleWrapper;

import app.export.AppPrefs;

public class ContextUtils {
    public static Context getAppContext(Context context) {
        // Falls back to the given context when getApplicationContext returns null, so a non-null
        // input never yields null.
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context wrapWithLocale(Context context) {
        Context applicationContext = getAppContext(context);
        return LocaleWrapper.wrap(applicationContext, AppUtils.getLocaleByIndex(applicationContext, AppPrefs.getSelectedIndex(applicationContext)));
    }
}

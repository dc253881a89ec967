/*
 * Resets two boolean settings to false through PrefsFacade's two separate boolean store methods.
 */
package app.prefs2;

import android.content.Context;

public class PrefsDefaults {
    public static void applyDefaults(Context ctx) {
        PrefsFacade.storeBoolean(ctx, false);
        PrefsFacade.storeBooleanAlt(ctx, false);
    }
}

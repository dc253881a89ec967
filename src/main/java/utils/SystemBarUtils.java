/*
 * Decides with the platform's own flag when one exists and otherwise guesses from the hardware
 * keys.
 */
package utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Whether the device shows an on-screen navigation bar.
 */
public class SystemBarUtils {
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        // The flag is looked up by name at runtime, and getIdentifier returns 0 when the platform
        // has none.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        // Without the flag, the device is taken to show an on-screen bar only when it has neither
        // a hardware menu key nor a back key.
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}

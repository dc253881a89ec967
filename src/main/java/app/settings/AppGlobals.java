/*
 * Process-wide mutable state: the top activity, the screen rectangle, an init flag and last-shown
 * times keyed by string.
 */
package app.settings;

import android.app.Activity;
import android.graphics.Rect;

import java.util.HashMap;

public class AppGlobals {

    public static Activity topActivity;
    public static Rect screenRect = new Rect();
    public static boolean isInitialized = false;
    public static HashMap<String, Long> lastShownTimes = new HashMap<>();
}

/*
 * Sets the window's cutout mode and system UI flags so content lays out beneath the status and
 * navigation bars.
 */
package layout;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lays a full-screen activity out over the whole display, the cutout area included.
 */
public class LayoutInitializer {

    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        // The cutout mode setting exists only from API 28; older devices get just the layout
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
        // Replaces the whole flag set, clearing flags set on the decor view before. LAYOUT_STABLE
        // keeps insets steady as bars show and hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}

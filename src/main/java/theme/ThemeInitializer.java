package theme;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Gives a full-screen activity (the splash) a window without the status bar.
 */
public class ThemeInitializer {

    public static void apply(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

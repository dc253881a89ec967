package languagehook;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * Gives the screen a white status bar with dark icons.
 */
public class ActivityHook {

    public static void attach(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.WHITE);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}

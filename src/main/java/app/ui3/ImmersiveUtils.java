/*
 * Hides a window's navigation bar and registers a listener. Each time the system UI visibility
 * changes, the listener sets the hide-navigation, layout-fullscreen and sticky-immersive flags
 * again.
 */
package app.ui3;

import android.view.View;
import android.view.Window;

public class ImmersiveUtils
{
    public static void enableImmersiveMode(Window window)
    {
        if (window==null)
        {
            return;
        }

        // Any Throwable from the decor view is printed and ignored, leaving the window unchanged.
        try
        {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> reapplyImmersiveFlags(window, visibility));
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    // Hides the navigation bar again whenever the system UI visibility changes
    private static void reapplyImmersiveFlags(Window window, int visibility)
    {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

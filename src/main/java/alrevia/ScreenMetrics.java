package alrevia;

import android.content.Context;

/**
 * Display values of the screen the context belongs to.
 */
final class ScreenMetrics {

    static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private ScreenMetrics() {
    }
}

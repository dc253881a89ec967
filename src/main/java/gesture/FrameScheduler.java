package gesture;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Posts a runnable to the next animation frame of a view.
 */
public class FrameScheduler {
    public static void postFrame(View view, Runnable runnable) {
        ViewCompat.postOnAnimation(view, runnable);
    }
}

package delegate;

import android.content.Context;

/**
 * Shows a running export to the user while no screen is bound: a foreground notification with its
 * progress, then the result.
 */
public interface LifecycleListener {

    void stopForeground();

    void startForeground();

    void updateProgress(Context context, int percentage);

    void showFinish(Context context, boolean isFinished);
}

/*
 * Gives every LifecycleListener callback an empty body, so an export can pass it wherever a
 * listener is needed and nothing happens on start, stop, progress or finish.
 */
package notification;

import android.content.Context;

import delegate.LifecycleListener;

/**
 * The listener for exports that show no notification.
 */
public class NoOpLifecycleListener implements LifecycleListener {

    @Override
    public void stopForeground() {
    }

    @Override
    public void startForeground() {
    }

    @Override
    public void updateProgress(Context context, int percentage) {
    }

    @Override
    public void showFinish(Context context, boolean isFinished) {
    }
}

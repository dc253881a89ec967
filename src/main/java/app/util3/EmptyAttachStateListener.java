package app.util3;

import android.view.View;

/**
 * No-op listener so callers can override only the callback they need.
 */
public class EmptyAttachStateListener implements View.OnAttachStateChangeListener {
    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }
}

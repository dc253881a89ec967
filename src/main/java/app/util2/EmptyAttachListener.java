/*
 * Implements View.OnAttachStateChangeListener with both callbacks empty, so a caller can override
 * just one.
 */
package app.util2;

import android.view.View;

public class EmptyAttachListener implements View.OnAttachStateChangeListener {
    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}

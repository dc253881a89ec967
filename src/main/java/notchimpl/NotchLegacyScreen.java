/*
 * Adapts notchimpl.OverlayRenderer, the feature-flag notch detector (not the GL renderer of the
 * same name), to the NotchScreen interface. It delegates each call and turns the rects callback
 * into onRects.
 */
package notchimpl;

import android.app.Activity;

import app.notch.NotchScreen;

/**
 * The fifth maker's notch screen; the detection is OverlayRenderer's.
 */
public class NotchLegacyScreen implements NotchScreen {
    private final OverlayRenderer impl = new OverlayRenderer();

    @Override
    public boolean hasNotch(Activity activity) {
        return impl.hasNotch(activity);
    }

    @Override
    public void getNotchRects(Activity activity, NotchScreen.NotchRectsCallback callback) {
        impl.getNotchRects(activity, callback::onRects);
    }

    @Override
    public void release(Activity activity) {
        impl.release(activity);
    }
}

/*
 * Adapts NotchImplC to the NotchScreen interface by delegating each call and turning the rects
 * callback into onRects. That detector checks a system feature, and its release does nothing.
 */
package notchimpl;

import android.app.Activity;

import app.notch.NotchScreen;

/**
 * The fourth maker's notch screen; the detection is NotchImplC's.
 */
public class NotchVendorScreen implements NotchScreen {
    private final NotchImplC impl = new NotchImplC();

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

/*
 * Adapts NotchImplD to the NotchScreen interface by delegating each call and turning the rects
 * callback into onRects. That detector reads a system property and the platform's dimens.
 */
package notchimpl;

import android.app.Activity;

import app.notch.NotchScreen;

/**
 * The second maker's notch screen; the detection is NotchImplD's.
 */
public class NotchVendorScreenB implements NotchScreen {
    private final NotchImplD impl = new NotchImplD();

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

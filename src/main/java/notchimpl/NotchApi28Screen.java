/*
 * Adapts Api28NotchImpl to the NotchScreen interface by passing each call through and turning the
 * rects callback into onRects with a method reference. release cancels a cutout read that is still
 * pending.
 */
package notchimpl;

import android.app.Activity;

import app.notch.NotchScreen;

/**
 * The platform (API 28 and up) notch screen; the detection is Api28NotchImpl's.
 */
public class NotchApi28Screen implements NotchScreen {
    private final Api28NotchImpl impl = new Api28NotchImpl();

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

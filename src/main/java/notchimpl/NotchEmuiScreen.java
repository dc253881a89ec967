/*
 * Adapts NotchImplB to the NotchScreen interface by delegating each call and turning the rects
 * callback into onRects. That detector answers synchronously, and its release does nothing.
 */
package notchimpl;

import android.app.Activity;

import app.notch.NotchScreen;

/**
 * The first maker's notch screen; the detection is NotchImplB's.
 */
public class NotchEmuiScreen implements NotchScreen {
    private final NotchImplB impl = new NotchImplB();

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

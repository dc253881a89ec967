package notchimpl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

import notch.NotchSupport;

/**
 * Notch of the platform's display cutout (API 28 and up). The cutout is known once the window is
 * attached, so the rects are read on the decor view's next frame.
 */
@TargetApi(28)
public class Api28NotchImpl implements NotchSupport {
    private Runnable pending;

    private static DisplayCutout getCutout(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    /**
     * Whether there is a cutout is only known once the window is attached, so the answer is left
     * to the rects: an empty list means none.
     */
    @Override
    public boolean hasNotch(Activity activity) {
        return true;
    }

    @Override
    public void getNotchRects(Activity activity, NotchSupport.RectsCallback callback) {
        View decorView = activity.getWindow().getDecorView();
        pending = () -> {
            pending = null;
            DisplayCutout cutout = getCutout(activity);
            List<Rect> rects = cutout == null ? new ArrayList<>() : cutout.getBoundingRects();
            callback.onRectsReady(rects);
        };
        decorView.post(pending);
    }

    @Override
    public void release(Activity activity) {
        if (pending != null) {
            activity.getWindow().getDecorView().removeCallbacks(pending);
            pending = null;
        }
    }
}

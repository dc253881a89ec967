package notchimpl;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import app.screen.ScreenUtils;
import notch.NotchSupport;

/**
 * Notch of the fourth maker's devices below API 28: a system feature flags it; it takes the
 * status bar's height across the middle of the top edge.
 */
public class NotchImplC implements NotchSupport {

    @Override
    public boolean hasNotch(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public void getNotchRects(Activity activity, NotchSupport.RectsCallback callback) {
        List<Rect> rects = new ArrayList<>();
        int height = ScreenUtils.getStatusBarHeight(activity);
        rects.add(ScreenUtils.getCenteredRect(activity, ScreenUtils.getScreenWidth(activity) / 3, height));
        callback.onRectsReady(rects);
    }

    @Override
    public void release(Activity activity) {
    }
}

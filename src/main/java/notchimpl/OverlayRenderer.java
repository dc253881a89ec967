package notchimpl;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import app.screen.ScreenUtils;
import notch.NotchSupport;

/**
 * Notch of the fifth maker's devices below API 28: the maker's feature class flags it; it takes
 * the status bar's height across the middle of the top edge.
 */
public class OverlayRenderer implements NotchSupport {
    private static final int NOTCH_FEATURE = 0x00000020;

    @Override
    public boolean hasNotch(Activity activity) {
        try {
            Class<?> feature = activity.getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(null, NOTCH_FEATURE);
        } catch (Throwable e) {
            return false;
        }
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

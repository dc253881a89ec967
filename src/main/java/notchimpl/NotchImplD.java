/*
 * Detects a notch from a system property that must read exactly "1", and takes the notch size from
 * the platform's notch width and height dimens, centred by ScreenUtils. The callback runs
 * synchronously and gets an empty list when either dimen is missing or zero.
 */
package notchimpl;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import app.screen.RomDetector;
import app.screen.ScreenUtils;
import notch.NotchSupport;

/**
 * Notch of the second maker's devices below API 28: a system property flags it and the
 * platform's dimens give its size.
 */
public class NotchImplD implements NotchSupport {

    private static int getDimen(Activity activity, String name) {
        Resources res = activity.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so a missing dimen reads as 0 and nothing
        // is thrown.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    @Override
    public boolean hasNotch(Activity activity) {
        return "1".equals(RomDetector.readSystemProperty("ro.miui.notch"));
    }

    @Override
    public void getNotchRects(Activity activity, NotchSupport.RectsCallback callback) {
        List<Rect> rects = new ArrayList<>();
        int width = getDimen(activity, "notch_width");
        int height = getDimen(activity, "notch_height");
        if (width > 0 && height > 0) {
            rects.add(ScreenUtils.getCenteredRect(activity, width, height));
        }
        callback.onRectsReady(rects);
    }

    @Override
    public void release(Activity activity) {
    }
}

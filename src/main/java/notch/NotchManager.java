/*
 * Singleton that reports a NotchInfo to a listener, choosing the NotchSupport implementation once
 * at class load. queryNotch answers landscape with an empty info and otherwise prefers cached
 * data. Only when nothing is cached does it ask the implementation, whose answer may arrive later
 * through a callback and is then saved.
 */
package notch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import app.screen.RomDetector;
import app.screen.ScreenUtils;
import java.util.List;

public class NotchManager {
    private static final NotchManager instance = new NotchManager();
    private final NotchSupport impl;

    private NotchManager() {
        impl = NotchSupport.create();
    }

    public static NotchManager getInstance() {
        return instance;
    }

    private NotchSupport.NotchInfo adjustGoneNotch(Context context, NotchSupport.NotchInfo info) {
        if (info != null && info.hasNotch) {
            // On matching ROMs the blacked-out area becomes the status bar height when forced
            // black, otherwise 0; the info object is changed in place.
            if (RomDetector.matches(RomDetector.getSystemProperty(), RomDetector.getBuildProperty(), "")) {
                info.goneNotch = ScreenUtils.isForceBlack(context) ? ScreenUtils.getStatusBarHeight(context) : 0;
            }
        }
        return info;
    }

    public void queryNotch(Activity activity, NotchSupport.NotchInfoListener listener) {
        NotchSupport.NotchInfo info = new NotchSupport.NotchInfo();
        // 横屏不处理刘海
        if (!ScreenUtils.isPortrait(activity)) {
            listener.onNotchInfo(info);
            return;
        }
        NotchSupport.NotchInfo cached = NotchCache.readCached(activity);
        if (cached != null) {
            listener.onNotchInfo(adjustGoneNotch(activity, cached));
            return;
        }
        // impl is null on devices without a matching implementation, which falls to the else
        // branch and reports no notch.
        if (null != impl && impl.hasNotch(activity)) {
            impl.getNotchRects(activity, new NotchSupport.RectsCallback() {
                @Override
                public void onRectsReady(List<Rect> rects) {
                    if (rects != null && rects.size() > 0) {
                        info.hasNotch = true;
                        info.notchRects = rects;
                    }
                    // adjustGoneNotch mutates info before saving, so the stored copy already
                    // carries goneNotch.
                    listener.onNotchInfo(adjustGoneNotch(activity, info));
                    NotchCache.saveNotchInfo(activity, info);
                }
            });
        } else {
            listener.onNotchInfo(info);
            NotchCache.saveNotchInfo(activity, info);
        }
    }

    public void release(Activity activity) {
        if (impl != null) {
            impl.release(activity);
        }
    }
}

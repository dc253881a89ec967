/*
 * Contract for device-specific notch detection, with the NotchInfo result type. create picks the
 * API 28 implementation on Android P and later, and otherwise one chosen by RomDetector, which may
 * be none. Notch rectangles are delivered through RectsCallback, possibly later. NotchInfo is
 * serialized with Gson under the keys set by its annotations.
 */
package notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;

import app.screen.RomDetector;
import com.google.gson.Gson;
import java.util.List;
import notchimpl.Api28NotchImpl;
import notchimpl.NotchImplB;
import notchimpl.NotchImplC;
import notchimpl.NotchImplD;
import notchimpl.OverlayRenderer;

public interface NotchSupport {
    interface RectsCallback {
        void onRectsReady(List<Rect> rects);
    }

    interface NotchInfoListener {
        void onNotchInfo(NotchInfo info);
    }
    class NotchInfo {
        @com.google.gson.annotations.SerializedName("hasNotch")
        public boolean hasNotch;

        /**
         * Stored JSON keys come from these annotations, so renaming a field keeps stored data
         * readable but changing a key does not.
         */
        @com.google.gson.annotations.SerializedName("notchRects")
        public List<Rect> notchRects;

        /**
         * 状态栏变黑刘海下方一块变黑，即gone状态
         */
        @com.google.gson.annotations.SerializedName("gone_notch")
        public int goneNotch;

        public int getNotchHeight() {
            // With no rects the result is 0 even when goneNotch is set.
            if (notchRects == null) return 0;
            int maxHeight = 0;
            for (Rect r : notchRects) {
                int h = r.height();
                maxHeight = Math.max(maxHeight,h);
            }
            // The tallest rect or goneNotch, whichever is larger, e.g. rect heights 80 and 30 with
            // goneNotch 66 give 80.
            maxHeight = Math.max(maxHeight, goneNotch);
            return maxHeight;
        }

        @Override
        public String toString() {
            // Falls back to Object.toString when Gson fails.
            String info = super.toString();
            try {
                Gson gson = new Gson();
                info = gson.toJson(this, new com.google.gson.reflect.TypeToken<NotchInfo>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }
    }

    boolean hasNotch(Activity activity);

    void getNotchRects(Activity activity, NotchSupport.RectsCallback callback);

    void release(Activity activity);


    static NotchSupport create() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android api28以上支持刘海屏官方标准方案
            return new Api28NotchImpl();
        } else {
            return createForDevice();
        }
    }

    /**
     * android api 28以下特定设备的刘海屏方案
     */
    static NotchSupport createForDevice() {
        // Checks run in order and the first match wins; the third type and an unmatched ROM both
        // return null.
        NotchSupport instance = null;
        if (RomDetector.isTypeOne()) {
            instance = new NotchImplB();
        } else if (RomDetector.isTypeTwo()) {
            instance = new NotchImplD();
        } else if (RomDetector.isTypeThree()) {
            // no implementation, stays null
        } else if (RomDetector.isTypeFour()) {
            instance = new NotchImplC();
        } else if (RomDetector.isTypeFive()) {
            instance = new OverlayRenderer();
        }
        return instance;
    }
}

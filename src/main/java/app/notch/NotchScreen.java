/*
 * Declares the contract each notch implementation fulfils and the NotchInfo record shared by
 * detection, storage and padding. Rects arrive through NotchRectsCallback and finished results
 * through NotchInfoCallback. NotchInfo is stored as JSON by Gson, so its serialized names form the
 * stored format.
 */
package app.notch;

import android.app.Activity;
import android.graphics.Rect;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Interface for devices with screen notch/cutout
 */
public interface NotchScreen {
    boolean hasNotch(Activity activity);

    void getNotchRects(Activity activity, NotchRectsCallback callback);

    void release(Activity activity);

    /**
     * Storage class for notch information
     */
    public class NotchInfo {
        /**
         * Changing these keys makes previously stored records load with default field values.
         */
        @SerializedName("hasNotch")
        public boolean hasNotch;

        @SerializedName("notchRects")
        public List<Rect> notchRects;

        @SerializedName("gone_notch")
        public int goneNotchHeight;

        /**
         * Takes the largest of the rect heights and goneNotchHeight, e.g. rect heights 80 and 60
         * with goneNotchHeight 96 give 96; with notchRects null the result is 0 whatever
         * goneNotchHeight holds.
         */
        public int getNotchHeight() {
            int height = 0;
            if (notchRects != null) {
                for (Rect rect : notchRects) {
                    height = Math.max(height, rect.height());
                }

                height = Math.max(height, goneNotchHeight);
            }

            return height;
        }

        @Override
        public String toString() {
            // Produces JSON, falling back to Object.toString if serialization throws.
            try {
                Gson gson = new Gson();
                TypeToken<NotchInfo> typeToken = new TypeToken<NotchInfo>() {
                };
                return gson.toJson(this, typeToken.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return super.toString();
        }
    }

    interface NotchInfoCallback {
        void onNotchInfo(NotchScreen.NotchInfo info);
    }

    interface NotchRectsCallback {
        void onRects(List<Rect> rects);
    }
}

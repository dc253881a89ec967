/*
 * Lottie image asset manager that, after normal construction, writes the given image map and an
 * Android Context into two private fields of its superclass, found by reflection. It then sets the
 * delegate again. Failed lookups or writes are printed and leave those fields as the superclass
 * set them.
 */
package app.lottie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.manager.ImageAssetManager;

import java.lang.reflect.Field;
import java.util.Map;

import strings.StringDecoder;

public class ReflectiveImageAssetManager extends ImageAssetManager {
    private Field assetMapField;
    private Field contextHolderField;
    private Context contextField;

    @SuppressLint({"RestrictedApi"})
    public ReflectiveImageAssetManager(Context context, Drawable.Callback callback, String str, ImageAssetDelegate delegate, Map<String, LottieImageAsset> map) {
        super(callback, str, delegate, map);
        // Look up private fields of the superclass so the asset map and context can be injected.
        try {
            this.contextField = context;
            // Fields are looked up on the direct superclass of the runtime class. If the first
            // lookup fails, the second is never attempted, both fields stay null and both writes
            // below are skipped.
            this.assetMapField = getClass().getSuperclass().getDeclaredField(StringDecoder.decode("", ""));
            this.assetMapField.setAccessible(true);
            this.contextHolderField = getClass().getSuperclass().getDeclaredField(StringDecoder.decode("", ""));
            this.contextHolderField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        Field field = this.assetMapField;
        if (field != null) {
            try {
                field.set(this, map);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        Field field2 = this.contextHolderField;
        if (field2 != null) {
            try {
                field2.set(this, this.contextField);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Passes the delegate through the public setter after the reflective writes, in addition
        // to the constructor.
        setDelegate(delegate);
    }
}

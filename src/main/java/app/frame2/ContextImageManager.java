/*
 * An image asset manager for Lottie that, after normal construction, uses reflection to overwrite
 * the superclass's private "imageAssets" and "context" fields with the given map and Context. It
 * then sets the delegate. Failed lookups or writes print a stack trace and leave the superclass's
 * own values in place.
 */
package app.frame2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.manager.ImageAssetManager;

import java.lang.reflect.Field;
import java.util.Map;

public class ContextImageManager extends ImageAssetManager {

    private Context context;
    private Field imageAssetsField;
    private Field contextField;

    @SuppressLint("RestrictedApi")
    public ContextImageManager(Context context, Drawable.Callback callback, String imagesFolder, ImageAssetDelegate delegate, Map<String, LottieImageAsset> imageAssets) {
        super(callback, imagesFolder, delegate, imageAssets);

        // Replace the superclass's private image map and context fields via reflection
        try {
            this.context = context;
            // Both lookups share one try block, so if "imageAssets" is missing the "context"
            // lookup never runs and contextField stays null.
            imageAssetsField = this.getClass().getSuperclass().getDeclaredField("imageAssets");
            imageAssetsField.setAccessible(true);
            contextField = this.getClass().getSuperclass().getDeclaredField("context");
            contextField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Each field is written only if its lookup succeeded. The two writes are independent, so
        // one can fail while the other still takes effect.
        if (imageAssetsField != null) {
            try {
                imageAssetsField.set(this, imageAssets);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (contextField != null) {
            try {
                contextField.set(this, this.context);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        setDelegate(delegate);
    }


}

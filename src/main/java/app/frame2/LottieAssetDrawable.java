/*
 * Makes a LottieDrawable load its image and font assets through a ContextImageManager and a
 * ContextFontManager built on a supplied Context. The constructor looks up private LottieDrawable
 * fields by reflection once. The two private getters then read the superclass's current manager
 * from those fields. If none is usable, they build a replacement and write it back, so the
 * superclass and later calls share it. getImageAsset and getTypeface send each lookup through
 * these getters. Reflection errors are printed and swallowed, which leaves the affected field
 * handles null.
 */
package app.frame2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import app.util.ReflectUtils;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.manager.FontAssetManager;
import com.airbnb.lottie.manager.ImageAssetManager;
import com.airbnb.lottie.model.Font;
import com.airbnb.lottie.utils.LottieValueAnimator;

import java.lang.reflect.Field;

public class LottieAssetDrawable extends LottieDrawable {
    public LottieAssetDrawable(Context context) {
        // Field handles are assigned in order, so a failure partway leaves every later handle
        // null; the getters check for null before each use.
        try {
            this.context = context;
            Class clazz = LottieDrawable.class;
            animatorField = ReflectUtils.getField(clazz, "animator");
            imageAssetManagerField = ReflectUtils.getField(clazz, "imageAssetManager");
            imageAssetsFolderField = ReflectUtils.getField(clazz, "imageAssetsFolder");
            imageAssetDelegateField = ReflectUtils.getField(clazz, "imageAssetDelegate");
            compositionField = ReflectUtils.getField(clazz, "composition");
            fontAssetManagerField = ReflectUtils.getField(clazz, "fontAssetManager");
            fontAssetDelegateField = ReflectUtils.getField(clazz, "fontAssetDelegate");
            Class c = LottieValueAnimator.class;
            Field frame = ReflectUtils.getField(c, "frame");
            // Writes -1 into the private frame field of the animator that the superclass
            // constructor already created.
            frame.set(animatorField.get(this), -1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the context handed to every manager built here; an existing image manager whose
     * context differs from it is replaced.
     */
    private Context context;
    private Field animatorField;
    private Field compositionField;
    private Field fontAssetDelegateField;
    private Field fontAssetManagerField;
    private Field imageAssetDelegateField;
    private Field imageAssetManagerField;
    private Field imageAssetsFolderField;

    /**
     * Returns null when no callback is attached, because the manager is built with getCallback().
     * Otherwise it reuses the superclass's stored manager, or creates a ContextFontManager with
     * the current font delegate and stores it back. On an exception it returns whatever was read
     * before the failure, which may be null.
     */
    private FontAssetManager getFontAssetManager() {
        if (this.getCallback() == null) {
            return null;
        }
        FontAssetManager fontAssetManager = null;
        try {
            if (fontAssetManagerField == null || fontAssetDelegateField == null) {
                return null;
            }
            fontAssetManager = (FontAssetManager) fontAssetManagerField.get(this);
            if (fontAssetManager == null) {
                com.airbnb.lottie.FontAssetDelegate i = (com.airbnb.lottie.FontAssetDelegate) fontAssetDelegateField.get(this);
                fontAssetManager = new ContextFontManager(context, getCallback(), i);
                fontAssetManagerField.set(this, fontAssetManager);
                return fontAssetManager;
            } else {
                return fontAssetManager;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return fontAssetManager;
        }
    }

    @SuppressLint("RestrictedApi")
    private ImageAssetManager getImageAssetManager() {
        if (this.getCallback() == null) {
            return null;
        }
        ImageAssetManager imageAssetManager = null;
        try {
            if (imageAssetManagerField != null) {
                imageAssetManager = (ImageAssetManager) imageAssetManagerField.get(this);
                if (imageAssetManager != null) {
                    // A manager built for another context is dropped here and rebuilt below.
                    if (!imageAssetManager.hasSameContext(context)) {
                        imageAssetManager = null;
                    }
                }
            }
            // Building needs all three remaining handles; if any is null, null is returned.
            if (imageAssetManager == null) {
                if (imageAssetsFolderField != null) {
                    if (imageAssetDelegateField != null) {
                        if (compositionField != null) {
                            // A null composition makes getImages throw, and the catch then returns
                            // null.
                            LottieComposition composition = (LottieComposition) compositionField.get(this);
                            String imageAssetsFolder = (String) imageAssetsFolderField.get(this);
                            ImageAssetDelegate imageAssetDelegate = (ImageAssetDelegate) imageAssetDelegateField.get(this);
                            imageAssetManager = new ContextImageManager(context, getCallback(), imageAssetsFolder, imageAssetDelegate, composition.getImages());
                            // Storing the new manager in the superclass field lets the context
                            // check above reuse it on the next call.
                            imageAssetManagerField.set(this, imageAssetManager);
                        }
                    }
                }
            }
            return imageAssetManager;
        } catch (Throwable t) {
            t.printStackTrace();
            return imageAssetManager;
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public Bitmap getImageAsset(String id) {
        // Returns null instead of a bitmap when no manager can be obtained, for instance before a
        // callback is attached.
        com.airbnb.lottie.manager.ImageAssetManager manager = getImageAssetManager();
        if (manager != null) {
            return manager.bitmapForId(id);
        }
        return null;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public Typeface getTypeface(Font font) {
        // As with images, a missing callback or manager yields a null typeface.
        FontAssetManager manager = getFontAssetManager();
        if (manager != null) {
            return manager.getTypeface(font);
        }
        return null;
    }
}

/*
 * LottieDrawable whose image and font lookups go through managers stored in private LottieDrawable
 * fields, which it reads and writes by reflection. The constructor resolves those fields once.
 * getImageAsset and getTypeface then fetch the cached manager, create and store one when it is
 * missing, and delegate to it. The image manager is rebuilt as a ReflectiveImageAssetManager when
 * the cached one reports a different context. Both paths return null while the drawable has no
 * callback or when a needed field could not be resolved.
 */
package app.lottie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.manager.FontAssetManager;
import com.airbnb.lottie.manager.ImageAssetManager;
import com.airbnb.lottie.utils.LottieValueAnimator;

import app.util.ReflectionUtils;
import strings.StringDecoder;

public class ReflectiveLottieDrawable extends LottieDrawable {
    private Field animatorValueField;
    private Context context;
    private Field compositionField;
    private Field fontConfigField;
    private Field fontManagerField;
    private Field imageFolderField;
    private Field imageManagerField;
    private Field lottieConfigField;

    public ReflectiveLottieDrawable(Context context) {
        // Resolve private LottieDrawable fields and set a field of its animator to -1.
        try {
            this.context = context;
            this.animatorValueField = ReflectionUtils.findField(LottieDrawable.class, StringDecoder.decode("", ""));
            this.imageManagerField = ReflectionUtils.findField(LottieDrawable.class, StringDecoder.decode("", ""));
            this.imageFolderField = ReflectionUtils.findField(LottieDrawable.class, StringDecoder.decode("", ""));
            this.compositionField = ReflectionUtils.findField(LottieDrawable.class, StringDecoder.decode("", ""));
            this.lottieConfigField = ReflectionUtils.findField(LottieDrawable.class, StringDecoder.decode("", ""));
            this.fontManagerField = ReflectionUtils.findField(LottieDrawable.class, StringDecoder.decode("", ""));
            this.fontConfigField = ReflectionUtils.findField(LottieDrawable.class, StringDecoder.decode("", ""));
            // One catch wraps every lookup, so the first failure leaves that field and all later
            // ones null; the accessors below check for this.
            ReflectionUtils.findField(LottieValueAnimator.class, StringDecoder.decode("", "")).set(this.animatorValueField.get(this), -1);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Returns the font manager cached in the drawable's field. If none is cached, it creates one
     * from the font-config field and this drawable's callback, then stores it. Returns null when
     * there is no callback or either field is unresolved.
     */
    private FontAssetManager getFontAssetManager() {
        FontAssetManager fontAssetManager = null;
        if (getCallback() == null) {
            return null;
        }
        try {
            if (this.fontManagerField != null && this.fontConfigField != null) {
                fontAssetManager = (FontAssetManager) this.fontManagerField.get(this);
                if (fontAssetManager == null) {
                    fontAssetManager = new OesTextureRenderer(this.context, getCallback(), (com.airbnb.lottie.a_2) this.fontConfigField.get(this));
                    // If this write fails, the new manager is still returned but not cached, so
                    // the next call builds another.
                    this.fontManagerField.set(this, fontAssetManager);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return fontAssetManager;
    }

    @SuppressLint({"RestrictedApi"})
    private ImageAssetManager getImageAssetManager() {
        if (getCallback() == null) {
            return null;
        }
        ImageAssetManager manager = null;
        if (this.imageManagerField != null) {
            ImageAssetManager current;
            try {
                current = (ImageAssetManager) this.imageManagerField.get(this);
            } catch (Throwable th) {
                th.printStackTrace();
                return null;
            }
            if (current != null) {
                boolean sameContext;
                try {
                    sameContext = current.hasSameContext(this.context);
                } catch (Throwable th) {
                    th.printStackTrace();
                    return current;
                }
                // Reuse the current manager only if it was created for the same context.
                if (sameContext) {
                    manager = current;
                }
            }
        }
        try {
            if (manager == null && this.imageFolderField != null && this.compositionField != null && this.lottieConfigField != null) {
                // The field resolved into lottieConfigField is read as the composition; its image
                // map seeds the new manager.
                LottieComposition composition = (LottieComposition) this.lottieConfigField.get(this);
                manager = new ReflectiveImageAssetManager(this.context, getCallback(), (String) this.imageFolderField.get(this), (ImageAssetDelegate) this.compositionField.get(this), composition.getImages());
                this.imageManagerField.set(this, manager);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return manager;
    }

    @SuppressLint({"RestrictedApi"})
    @Override
    public Bitmap getImageAsset(String str) {
        // Returns null when no manager is available, for example before a callback is set.
        ImageAssetManager imageAssetManager = getImageAssetManager();
        if (imageAssetManager != null) {
            return imageAssetManager.bitmapForId(str);
        }
        return null;
    }

    @SuppressLint({"RestrictedApi"})
    @Override
    public Typeface getTypeface(String str, String str2) {
        // Same pattern for fonts: returns null when no font manager can be obtained.
        FontAssetManager fontAssetManager = getFontAssetManager();
        if (fontAssetManager != null) {
            return fontAssetManager.getTypeface(str, str2);
        }
        return null;
    }
}

/*
 * A Lottie font asset manager that, after the normal superclass constructor runs, uses reflection
 * to write the given Context into the superclass's private field named "context". If the field
 * can't be found or set, the stack trace is printed and construction continues with whatever value
 * the superclass holds.
 */
package app.frame2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.manager.FontAssetManager;

import java.lang.reflect.Field;

public class ContextFontManager extends FontAssetManager {
    private Context context;
    private Field contextField;

    /**
     * Suppresses the lint warning for extending a library class marked as restricted API.
     */
    @SuppressLint("RestrictedApi")
    public ContextFontManager(Context context, Drawable.Callback callback, FontAssetDelegate delegate) {
        super(callback, delegate);
        // Replace the superclass's private context field with the given context via reflection
        try {
            this.context = context;
            contextField = this.getClass().getSuperclass().getDeclaredField("context");
            contextField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // contextField is still null when the lookup threw, so the write is skipped.
        if (contextField != null) {
            try {
                contextField.set(this, this.context);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}

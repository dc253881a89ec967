/*
 * Loads a drawable resource by trying AppCompatResources first and falling back to ResourcesCompat
 * on the platform Resources. Both public overloads go through loadDrawableInternal. The first uses
 * one context for both roles and takes an optional theme. The second passes no theme and uses a
 * separate context to resolve the resource. A process-wide flag records that the AppCompat classes
 * are missing, so later calls go straight to the platform path.
 */
package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;

/**
 * Resolves drawable ids with a theme context, preferring AppCompat loading when available.
 */
public final class DrawableLoader {

    /**
     * Cleared once a NoClassDefFoundError shows AppCompat is not available, and never set back;
     * volatile so other threads see the change.
     */
    private static volatile boolean useAppCompat = true;

    public static Drawable loadDrawable(Context context, int drawableId, Resources.Theme theme) {
        return loadDrawableInternal(context, context, drawableId, theme);
    }

    public static Drawable loadDrawable(Context ctx, Context resources, int resourceId) {
        return loadDrawableInternal(ctx, resources, resourceId, null);
    }

    private static Drawable loadDrawableInternal(Context ctx, Context resources, int resId, Resources.Theme theme) {
        try {
            if (useAppCompat) {
                return loadFromAppCompat(resources, resId, theme);
            }
        } catch (NoClassDefFoundError ex) {
            useAppCompat = false;
        } catch (IllegalStateException ex) {
            // An IllegalStateException is rethrown when the resources context belongs to the
            // caller's own package. For another package's context, the drawable is fetched through
            // ContextCompat instead, without the theme.
            if (ctx.getPackageName().equals(resources.getPackageName())) {
                throw ex;
            }
            return androidx.core.content.ContextCompat.getDrawable(resources, resId);
        } catch (Resources.NotFoundException ignored) {
            // Fall back to platform loading below
        }
        // Reached when AppCompat is disabled, throws NotFoundException or NoClassDefFoundError;
        // with no explicit theme, the resources context's own theme is used.
        return loadFromResources(resources, resId, theme == null ? resources.getTheme() : theme);
    }

    private static Drawable loadFromResources(Context resources, int resId, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources.getResources(), resId, theme);
    }

    private static Drawable loadFromAppCompat(Context resources, int resId, Resources.Theme theme) {
        // Wrapping the context in a ContextThemeWrapper makes AppCompat resolve theme attributes
        // against the given theme; with a null theme the context is used as is.
        final Context resourcesContext = theme != null ? new ContextThemeWrapper(resources, theme) : resources;
        return AppCompatResources.getDrawable(resourcesContext, resId);
    }
}

package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

/**
 * Legacy module interface that lets the app customize Glide's options and register
 * its own components.
 */
@Deprecated
public interface LegacyGlideModule {
    /**
     * Override this method to customize Glide's default options.
     */
    void applyOptions(Context context, GlideBuilder builder);

    /**
     * Override this method to supply your own Glide implementations for any Glide components or to
     * replace Glide's default implementations.
     */
    void registerComponents(Context context, Glide glide, Registry registry);
}

package app.glide;

import android.content.Context;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.i_2;

/**
 * Legacy module interface that lets the app customize Glide's options and register
 * its own components.
 */
@Deprecated
public interface LegacyGlideModule {
    /**
     * Override this method to customize Glide's default options.
     */
    void applyOptions(Context context, d_2 builder);

    /**
     * Override this method to supply your own Glide implementations for any Glide components or to
     * replace Glide's default implementations.
     */
    void registerComponents(Context context, c_2 glide, i_2 registry);
}

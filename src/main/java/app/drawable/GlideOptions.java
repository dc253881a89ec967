package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

import app.transition.TransitionFactory;

/**
 * Convenience {@link TransitionOptions} helpers for Glide drawable loads.
 */
public final class GlideOptions extends TransitionOptions<GlideOptions, Drawable> {

    /**
     * Each factory starts from a new instance, so options built for one load are not shared with
     * another.
     */
    public static GlideOptions withDefaultTransition() {
        return new GlideOptions().useDefaultTransition();
    }

    public static GlideOptions withTransition(TransitionFactory transitionFactory) {
        return new GlideOptions().applyTransition(transitionFactory);
    }

    public GlideOptions useDefaultTransition() {
        return transitionFromBuilder(new TransitionFactory.Builder());
    }

    public GlideOptions transitionFromBuilder(TransitionFactory.Builder builder) {
        return applyTransition(builder.build());
    }

    /**
     * Every helper ends here; Glide's transition() returns this instance, so calls can be chained.
     */
    public GlideOptions applyTransition(TransitionFactory transitionFactory) {
        return transition(transitionFactory);
    }
}

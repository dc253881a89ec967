/*
 * Transition options for Glide drawable requests, built on DrawableCrossFadeFactory. Both static
 * factories start from a fresh instance. Every configuration path ends in applyTransition, which
 * passes the factory to the inherited transition call. The default transition comes from an
 * unconfigured DrawableCrossFadeFactory.Builder.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

/**
 * Convenience {@link TransitionOptions} helpers for Glide drawable loads.
 */
public final class GlideOptions extends TransitionOptions<GlideOptions, Drawable> {

    public static GlideOptions withDefaultTransition() {
        return new GlideOptions().useDefaultTransition();
    }

    public static GlideOptions withTransition(DrawableCrossFadeFactory transitionFactory) {
        return new GlideOptions().applyTransition(transitionFactory);
    }

    public GlideOptions useDefaultTransition() {
        return transitionFromBuilder(new DrawableCrossFadeFactory.Builder());
    }

    public GlideOptions transitionFromBuilder(DrawableCrossFadeFactory.Builder builder) {
        return applyTransition(builder.build());
    }

    public GlideOptions applyTransition(DrawableCrossFadeFactory transitionFactory) {
        // Returns what the inherited transition returns, so calls can be chained.
        return transition(transitionFactory);
    }
}

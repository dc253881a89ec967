/*
 * Exposes the trim image view id as a constant outside the R class.
 */
package app.res.ids;

import androidx.annotation.IdRes;

import slideshow.videomaker.music.photoslideshow.R;

public final class ViewIds {

    public static final @IdRes int trimImageViewId = R.id.trimImageView;

}

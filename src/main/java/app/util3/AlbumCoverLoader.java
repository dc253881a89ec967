/*
 * Loads an album image into an ImageView with Glide as a square, center-cropped thumbnail and
 * shows a shared album placeholder until the image arrives. One lazily created instance holds the
 * placeholder drawable and the pixel size. A static helper trims the extension from a path string.
 */
package app.util3;

import app.util3.AppUtils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralin.instashot.GlideRequestsProvider;
import com.jalralin.instashot.InstashotApplication;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class AlbumCoverLoader {

    private static AlbumCoverLoader instance;
    private BitmapDrawable placeholder;
    /**
     * Computed once, when the instance is built, from the application context, so that context
     * must exist by the first getInstance call; height reuses this value, so the target is always
     * square.
     */
    private final int thumbWidth = AppUtils.dpToPx(InstashotApplication.getAppContext(), 40f);
    private final int thumbHeight = thumbWidth;

    private AlbumCoverLoader() {
        try {
            // If the drawable cannot be loaded or cast to BitmapDrawable, the error is printed and
            // placeholder stays null.
            placeholder = (BitmapDrawable) InstashotApplication.getAppContext().getResources().getDrawable(R.drawable.img_album);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String stripExtension(String url) {
        String filename = url;
        if (!TextUtils.isEmpty(filename)) {
            int dotPos = filename.lastIndexOf('.');
            // Cuts at the last dot only, so "clip.v2.mp4" becomes "clip.v2"; a name with no dot,
            // an empty string or null comes back unchanged.
            if (dotPos > -1 && dotPos < filename.length())
                filename = filename.substring(0, dotPos);
        }
        return filename;
    }

    /**
     * The instance is created on the first call and reused by every later call.
     */
    public static AlbumCoverLoader getInstance() {
        if (instance == null) {
            instance = new AlbumCoverLoader();
        }
        return instance;
    }

    @SuppressWarnings("All")
    public void loadAlbumCover(Context context, Object object, ImageView imageView) {

        // CENTER_OUTSIDE decodes the image so it still covers the whole override box, and
        // centerCrop then trims it to the exact thumbnail size.
        GlideRequestsProvider.getGlideRequests(context)
                .loadObject(object)
                .centerCrop()
                .dontAnimate()
                .placeholder(placeholder)
                .override(thumbWidth, thumbHeight)
                .downsample(DownsampleStrategy.CENTER_OUTSIDE)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }
}

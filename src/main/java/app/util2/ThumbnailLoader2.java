/*
 * Loads square thumbnails into ImageViews with Glide through a lazily created singleton. It uses a
 * 40 dp target size and a shared placeholder drawable read once in the constructor. stripExtension
 * is an independent string helper.
 */
package app.util2;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.jalralin.instashot.GlideProvider;
import com.jalralin.instashot.InstashotApplication;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class ThumbnailLoader2
{
    private static final String TAG = StringDecoder.decode("", "");
    
    private static ThumbnailLoader2 instance = null;

    private final int thumbSize, thumbHeight;

    private BitmapDrawable placeholder;

    private ThumbnailLoader2() {
        // Width and height are equal, so thumbnails are square, and the size is fixed when the
        // singleton is built.
        thumbSize = AppUtils.dpToPx(InstashotApplication.getAppContext(), 40f) ;
        thumbHeight = thumbSize;
        
        // If the drawable cannot be loaded or is not a BitmapDrawable, the error is printed and
        // placeholder stays null.
        try {
            placeholder = (BitmapDrawable) InstashotApplication.getAppContext().getResources().getDrawable(R.drawable.a7i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts at the last dot: "clip.final.mp4" gives "clip.final" and ".nomedia" gives "". Null, an
     * empty string or a name without a dot is returned unchanged.
     */
    public static String stripExtension(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            int i = filename.lastIndexOf('.');

            if (i > -1 && i < filename.length()) {
                return filename.substring(0, i);
            }
        }
        return filename;
    }

    public static ThumbnailLoader2 getInstance()
   {
      if (instance == null) {
            instance = new ThumbnailLoader2();
        }

        return instance;


   }

   /**
     * Load item thumbnail
     */
    public void loadThumbnail(Context context, Object data, ImageView view) {
      // CENTER_OUTSIDE decodes the image at least at the target size on both axes, and centerCrop
      // then trims the overflow to fill the square.
      GlideProvider.getContextRequestManager(context)
            .loadObject(data)
            .centerCrop().dontAnimate()
            .placeholder(placeholder)
            .override(thumbSize,
                  thumbHeight)
            .downsample(DownsampleStrategy.CENTER_OUTSIDE)
            .transition(new DrawableTransitionOptions().crossFade())
            .into(view);
   }
}

/*
 * Loads a Lottie JSON file into a Lottie drawable that is set up to draw off-screen. Its image
 * assets are resolved from a configured folder on disk. The drawable's bounds are scaled so its
 * width matches the smaller side of the configured size. A bitmap of the configured size is
 * allocated up front. A missing or unreadable JSON file is printed and leaves the drawable without
 * a composition.
 */
package app.frame2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.util.ImageUtils;
import app.util.PathUtils;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;

import java.io.File;
import java.io.FileInputStream;

import app.geometry.Size2;

public class LottieDecoder {

    private final Context context;
    private LottieDrawable drawable;
    private final LottieConfig config;
    private final String tag = "LottieDecoder";
    /**
     * A no-op callback, because the drawable is not attached to any view that would need
     * invalidation or scheduling.
     */
    private final Drawable.Callback callback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {

        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {

        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {

        }
    };
    private Bitmap bitmap;
    private Canvas canvas;

    /**
     * The target size (must be non-null), the folder holding image assets, and the path of the
     * JSON file.
     */
    public static class LottieConfig{
        public Size2 size;
        public String folder;
        public String path;
    }

    public LottieDecoder(Context context, LottieConfig config){
        this.context = context;
        this.config = config;
        bitmap = createBitmap();
        setupLottie();
    }

    private Bitmap createBitmap() {
        int w = config.size.getWidth(), h = config.size.getHeight();
        try {
            return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable e){
            e.printStackTrace();
            return null;
        }
    }

    private void setupLottie(){
        drawable = new LottieAssetDrawable(context);
        drawable.setCallback(callback);
        // Each image asset is loaded from the folder path, a separator and the asset's file name,
        // and decoded with default options.
        drawable.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                Uri uri = PathUtils.toUri(config.folder+ File.separator+(asset.getFileName()));
                return ImageUtils.decodeUri(context, uri, new BitmapFactory.Options());
            }
        });
        drawable.setImagesAssetsFolder(config.folder);

        try {
            FileInputStream inputStream = new FileInputStream(config.path);

            // Parses synchronously on the calling thread. On a parse failure the result value is
            // null and no composition is set.
            LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonInputStreamSync(inputStream, config.path);
            if (result.getValue()!=null){
                float scale = 1f;
                // The bounds are scaled so the drawable's width equals the smaller side of the
                // target. For a 1080×1920 target and an intrinsic width of 540, the scale is 1080
                // / 540 = 2, and the height doubles with it.
                float widthCenterScale = Math.min(config.size.getWidth(), config.size.getHeight());
                drawable.setComposition(result.getValue());
                scale = widthCenterScale/drawable.getIntrinsicWidth();
                drawable.setBounds(0, 0, Math.round(drawable.getIntrinsicWidth() * scale), Math.round(drawable.getIntrinsicHeight() * scale));
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the composition's frame rate, not a time span, or 0 when no composition was loaded.
     */
    public float getDuration(){
        return (drawable!=null && drawable.getComposition()!=null) ? drawable.getComposition().getFrameRate()  : 0f;
    }

    /**
     * The drawable's max frame, truncated to an int.
     */
    public int getFrameCount(){
        return (int)drawable.getMaxFrame();
    }

    public void release(){
        // Detaches the bitmap from the canvas when a canvas exists.
        if (canvas!=null) canvas.setBitmap(null);
    }
}

/*
 * Finds a thumbnail source for timeline items. getItemIconUri returns the sticker's image URI, a
 * file URI built from an image item's source path, or one of two drawable resource URIs chosen by
 * adjust mode. It returns null for any other type. loadItemIcon draws GIF items from a bitmap
 * decoded on the calling thread, and loads image items through Glide at 500 by 500 with the
 * transformed result cached on disk.
 */
package graphics.timeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;

import app.graphic.edit.BitmapDecoder;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.ResourceUtils;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ItemIconLoader {
    public static Uri getItemIconUri(Context context, TimelineItem clipItem) {
        // The order of the instanceof checks decides the result for an item that matches more than
        // one type.
        if (clipItem instanceof StickerItem) {
            return ((StickerItem) clipItem).getImageUri();
        }
        if (clipItem instanceof ImageItem) {
            return FileUtils.pathToUri(((ImageItem) clipItem).getSourcePath());
        }
        if (clipItem instanceof ImageItem4) {
            return ResourceUtils.buildResourceUri(context, ((ImageItem4) clipItem).isAdjustMode() ? R.drawable.xo : R.drawable.zi);
        }
        return null;
    }

    public static void loadItemIcon(Context context, ImageView imageView, GraphicItem graphicItem, int width, int height) {
        // GIF items are cast to StickerItem, so a GIF of any other class throws here; an invalid
        // decoded bitmap leaves the view unchanged.
        if (ItemTypes.isGif(graphicItem)) {
            Bitmap bitmap = BitmapDecoder.decode(context, ((StickerItem) graphicItem).getImageUri());
            if (BitmapUtils.isValid(bitmap)) {
                imageView.setImageBitmap(bitmap);
                return;
            }
            return;
        }
        // Items that are neither GIFs nor ImageItem leave the image view untouched.
        if (graphicItem instanceof ImageItem) {
            ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(FileUtils.pathToUri(((ImageItem) graphicItem).getSourcePath())).diskCacheStrategy(DiskCacheStrategy.RESOURCE)).override(500, 500)).into(imageView);
        }
    }
}

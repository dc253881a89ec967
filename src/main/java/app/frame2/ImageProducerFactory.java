package app.frame2;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

/**
 * Chooses producers for file-backed items: Lottie first, then a single GIF file, else an image
 * list.
 */
public class ImageProducerFactory extends ProducerFactory {
    @Override
    public FrameProducer<?> createProducer(Context context, ImageItem item) {
        // Items with no path list get no producer, and callers must handle null.
        if (item.getPathList() == null) {
            return null;
        } else if (item.isLottie()) {
            return new LottieProducer(context, item);
        } else if (item.isGif()) {
            return new GifFileProducer(context, item);
        } else return new ImageListProducer(context, item);
    }
}

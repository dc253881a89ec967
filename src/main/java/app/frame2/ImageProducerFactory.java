/*
 * Picks the frame source for an image item. No path list gives null, a video source gives Lottie,
 * an animated source gives the file-based GIF producer, and any other item gives the cached
 * still-image list producer.
 */
package app.frame2;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

public class ImageProducerFactory extends ProducerFactory {
    @Override
    public FrameProducer<?> createProducer(Context context, ImageItem item) {
        // The checks run in order, so an item flagged both as video and as animated gets the
        // Lottie producer.
        if (item.getImagePaths() == null) {
            return null;
        } else if (item.hasVideoSource()) {
            return new LottieProducer(context, item);
        } else if (item.hasAnimatedSource()) {
            return new GifFileProducer(context, item);
        } else return new ImageListProducer(context, item);
    }
}

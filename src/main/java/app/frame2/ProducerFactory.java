/*
 * Default frame source choice for an image item. No path list gives null, a video source gives the
 * Lottie producer, an animated source gives the lighter GIF list producer, and anything else gives
 * the path-list animation producer.
 */
package app.frame2;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

public class ProducerFactory {
    public FrameProducer<?> createProducer(Context context, ImageItem item) {
        // The checks run in order, so the video flag takes priority over the animated flag.
        if (item.getImagePaths() == null) {
            return null;
        } else if (item.hasVideoSource()) {
            return new LottieProducer(context, item);
        } else if (item.hasAnimatedSource()) {
            return new GifListProducer(context, item);
        } else return new AnimationProducer(context, item);
    }

}

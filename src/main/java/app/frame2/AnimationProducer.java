/*
 * Reports timing and size for an image item whose frames are its list of image paths, played at
 * the item's frame rate. Total duration is frame count times the per-frame time, and frame size is
 * the item's width and height cut to ints.
 */
package app.frame2;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

import cache.ImageCache;
import app.geometry.Size2;

public class AnimationProducer extends FrameProducer<ImageItem> {
    private final String producerName = "AnimationFrameProducer";

    private final ImageCache frameCache;

    public AnimationProducer(Context context, ImageItem item ) {
        super(context, item);
        frameCache = ImageCache.getInstance(context);
    }

    /**
     * One second in microseconds divided by the frame rate: at 25 fps this is 1000000 / 25 = 40000
     * µs per frame.
     */
    private long getFrameDurationMicros() {
        return (long) ((1000f * 1000f) / item.getFrameRate());
    }

    public int getFrameCount() {
        return item.getImagePathCount();
    }

    @Override
    public long getDurationUs() {
        // The int count is widened to long before multiplying, so 10 frames at 25 fps give 10 ×
        // 40000 = 400000 µs.
        return getFrameCount() * getFrameDurationMicros();
    }

    @Override
    public Size2 getFrameSize() {
        return new Size2((int) item.getWidth2(), (int) item.getHeight2());
    }

    @Override
    public void releaseResources() {

    }
}

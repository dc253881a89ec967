/*
 * Frame source for an item flagged as a video source and backed by a Lottie animation. Among the
 * item's paths it finds the JSON file and the asset folder. It sizes output from the item's source
 * file and builds a LottieDecoder, then writes the decoder's frame rate back into the item.
 * Duration is frame count times the per-frame time.
 */
package app.frame2;

import android.content.Context;

import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.ImageUtils;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

import java.util.List;

import app.geometry.Size2;

public class LottieProducer extends FrameProducer<ImageItem>{
    private final String producerName="LottieFrameProducer";
    private final LottieDecoder decoder;
    private final Size2 size;

    public LottieProducer(Context context, ImageItem item){
        super(context, item);
        List<String> inputs = item.getImagePaths();
        // This size is both the decoder's target and the reported frame size, and it must be
        // non-null for the decoder's bitmap allocation.
        size= ImageUtils.getFileImageSize(context, item.getSourcePath());
        LottieDecoder.LottieConfig config = new LottieDecoder.LottieConfig();
        // The first path ending in ".json". When there is none the path is empty, so the decoder's
        // file open fails and it has no composition.
        config.path = findJsonPath(inputs);
        // The first path that does not end in ".json" and exists on disk, or an empty string when
        // there is none.
        config.folder = findAssetPath(inputs);
        config.size = size;
        decoder = new LottieDecoder(context, config);
        // Overwrites the item's frame rate with the composition's rate, which is 0 when loading
        // failed.
        item.setFrameRate(decoder.getDuration());
    }

    private String findJsonPath(List<String> inputs) {
        if (inputs!=null && !inputs.isEmpty()){
             for (String path: inputs){
                 if (path.endsWith(".json")) return path;
             }
        }
        return "";
    }

    private String findAssetPath(List<String> inputs) {
        if (inputs!=null && !inputs.isEmpty()){
            for (String path: inputs){
                if (!path.endsWith(".json") && FileUtils2.fileExists(path)) return path;
            }
        }
        return "";
    }

    private long getFrameDurationMicros() {
        // At 30 fps this is (long)(1000000 / 30) = 33333 µs.
        return (long) ((1000f * 1000f) / decoder.getDuration());
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    @Override
    public long getDurationUs() {
        // 90 frames at 30 fps give 90 × 33333 = 2999970 µs.
        return getFrameCount() * getFrameDurationMicros();
    }

    @Override
    public Size2 getFrameSize() {
        return size;
    }

    @Override
    public void releaseResources() {
        decoder.release();
    }
}

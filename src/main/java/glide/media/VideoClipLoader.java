/*
 * Glide model loader that passes a VideoClip2 through unchanged. buildLoadData pairs a cache key
 * made from the clip's media path and start time with a fetcher that returns the same clip object
 * at once. The loader and its factory are shared singletons with no state. handles takes clips
 * that are neither image media nor flipped horizontally, and MediaStoreLoaders.VideoStreamLoader
 * takes the rest.
 */
package glide.media;

import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import com.jalralin.instashot.videoengine.VideoClip2;

import strings.StringDecoder;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.security.MessageDigest;

public class VideoClipLoader implements ModelLoader<VideoClip2, VideoClip2> {

    /**
     * Stateless, so one instance serves every request.
     */
    private static final VideoClipLoader INSTANCE = new VideoClipLoader();

    private VideoClipLoader() {
    }

    public static VideoClipLoader getInstance() {
        return INSTANCE;
    }

    @Override
    public ModelLoader.LoadData<VideoClip2> buildLoadData(VideoClip2 data, int width, int height, com.bumptech.glide.load.Options options) {
        // No I/O happens here, and width, height and options are not used.
        return new ModelLoader.LoadData<>(new VideoClipKey(data), new VideoClipDataFetcher(data));
    }

    @Override
    public boolean handles(VideoClip2 videoClip) {
        return !videoClip.isImageMedia() && !videoClip.isFlipHorizontal();
    }

    /**
     * The default factory for {@link VideoClipLoader}s.
     */
    public static class VideoClipLoaderFactory implements ModelLoaderFactory<VideoClip2, VideoClip2> {

        private static final VideoClipLoaderFactory INSTANCE = new VideoClipLoaderFactory();

        private VideoClipLoaderFactory() {
        }

        public static VideoClipLoaderFactory getInstance() {
            return INSTANCE;
        }

        @Override
        public ModelLoader<VideoClip2, VideoClip2> build(MultiModelLoaderFactory multiFactory) {
            // Ignores the registry and returns the shared loader.
            return VideoClipLoader.getInstance();
        }

        @Override
        public void teardown() {
        }
    }

    private static class VideoClipDataFetcher implements DataFetcher<VideoClip2> {

        private final VideoClip2 videoClip;

        VideoClipDataFetcher(VideoClip2 videoClip) {
            this.videoClip = videoClip;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super VideoClip2> callback) {
            // Delivers the clip at once on the calling thread, with no loading step.
            callback.onDataReady(videoClip);
        }

        @Override
        public void cleanup() {
            // Our data source is constant, so there is no cleanup to do.
        }

        @Override
        public void cancel() {
            // Our data source is constant so there is nothing to cancel. Cancellation will have no effect.
        }

        @Override
        public Class<VideoClip2> getDataClass() {
            // The runtime class, which may be a subclass of VideoClip2.
            return (Class<VideoClip2>) videoClip.getClass();
        }

        @Override
        public com.bumptech.glide.load.DataSource getDataSource() {
            // Reports the data as local to the device, which Glide's caching decisions read.
            return com.bumptech.glide.load.DataSource.LOCAL;
        }
    }

    /**
     * Two clips match when their media paths and start times match, whatever else differs.
     */
    private static final class VideoClipKey implements com.bumptech.glide.load.Key {

        private final VideoClip2 videoClip;

        private VideoClipKey(VideoClip2 videoClip) {
            this.videoClip = videoClip;
        }

        private static boolean isVideoClipValid(VideoClip2 videoClip) {
            return null != videoClip && null != videoClip.getMediaInfo() && null != videoClip.getMediaInfo().getPath();
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // An invalid clip adds nothing to the digest.
            if (!isVideoClipValid(this.videoClip)) return;
            // For path /a.mp4 and start 1000, the digest gets the path, a fixed separator, then
            // "1000", encoded in Key.CHARSET.
            messageDigest.update((this.videoClip.getMediaInfo().getPath() + StringDecoder.decode("", "") + this.videoClip.getStartTime()).getBytes(com.bumptech.glide.load.Key.CHARSET));
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (other == null || VideoClipKey.class != other.getClass()) return false;
            // Invalid keys equal only themselves, through the identity check above.
            if (!isVideoClipValid(this.videoClip)) return false;
            VideoClipKey anotherKey = (VideoClipKey) other;
            if (!isVideoClipValid(anotherKey.videoClip)) return false;
            return TextUtils.equals(this.videoClip.getMediaInfo().getPath(), anotherKey.videoClip.getMediaInfo().getPath())
                    && this.videoClip.getStartTime() == anotherKey.videoClip.getStartTime();
        }

        @Override
        public int hashCode() {
            // Invalid keys fall back to the identity hash, matching equals.
            if (!isVideoClipValid(this.videoClip)) return super.hashCode();
            int result = this.videoClip.getMediaInfo().getPath().hashCode();
            // Folds the long start time into 32 bits by XOR of its high and low halves: a start of
            // 2^32 + 5 gives 1 ^ 5 = 4.
            result = result * 31 + (int) (this.videoClip.getStartTime() ^ (this.videoClip.getStartTime() >>> 32));
            return result;
        }
    }
}

/*
 * Wraps one inner FrameSource, either a VideoFrameExtractor or an FfmpegThumbnailSource, and
 * switches once from the extractor to the FfmpegThumbnailSource when opening fails or a returned
 * bitmap is not valid. Both kinds share one FfmpegThumbnailUtil opened on the same path, whose
 * clip range also sets the extractor's offsets. open also starts a ClipLoader on
 * LoadTask.executor, configured with that range and the KeyFrameCache listener. release stops the
 * player at once and queues the rest of the teardown on the executor.
 */
package app.render;

import android.graphics.Bitmap;

import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

import app.clip.ClipLoader;
import app.clip.ClipLoaderTask;
import app.clip.KeyFrameSource;
import app.image.loader.LoadTask;
import app.imageloader2.ImageRequest;
import app.thumbnail.cache.ImageRequestUtils;
import app.thumbnail.cache.KeyFrameCache;
import app.util.BitmapUtils;

import strings.StringDecoder;

public class ThumbnailLoader implements FrameSource {
    private final Object lock = new Object();
    private KeyFrameCache listener;
    private FrameSource source;
    private boolean fallbackActive;
    private FfmpegThumbnailUtil thumbnailUtil;
    private String path;
    private int clipWidth;
    private int clipHeight;
    private ClipLoader player;
    private ImageRequest request;

    public ThumbnailLoader(boolean fallbackActive, KeyFrameCache listener) {
        selectSource(fallbackActive);
        this.listener = listener;
    }

    private String cacheKey() {
        return path + StringDecoder.decode("", "");
    }

    private void selectSource(boolean fallbackActive) {
        // Moving to the fallback releases a non-Ffmpeg source. Moving away from it keeps the
        // existing source, so an FfmpegThumbnailSource is never swapped back for an extractor.
        if (source != null && !(source instanceof FfmpegThumbnailSource) && fallbackActive) {
            source.release();
            source = null;
        }
        if (source == null) {
            source = fallbackActive
                    ? new FfmpegThumbnailSource()
                    : new VideoFrameExtractor();
        }
        this.fallbackActive = fallbackActive;
    }

    private void initUtil(String path, int w, int h) {
        synchronized (lock) {
            // The lock ensures the util is created and opened once per loader, even when open runs
            // again after a fallback.
            if (thumbnailUtil == null) {
                thumbnailUtil = new FfmpegThumbnailUtil();
                thumbnailUtil.open(path, w, h, false);
            }
        }
    }

    private void scheduleClipRange() {
        if (thumbnailUtil != null && player == null) {
            final long[] clipRange = thumbnailUtil.native_GetClipRange();
            // player is assigned before the task is queued, so later calls see it as non-null and
            // schedule nothing more.
            player = new ClipLoaderTask();
            LoadTask.executor.execute(cacheKey(), () -> applyClipRange(clipRange));
        }
    }

    private void applyClipRange(long[] clipRange) {
        // Runs on the executor. If ClipLoaderTask cannot open the path, a KeyFrameSource is tried
        // at the same size, and only a player that opened receives the listener and the offsets.
        boolean opened = player.open(path, clipWidth, clipHeight);
        if (!opened) {
            player = new KeyFrameSource();
            opened = player.open(path, clipWidth, clipHeight);
        }
        if (opened) {
            player.setListener(listener);
            player.setOffsets(clipRange[0], clipRange[1]);
        }
    }

    private void stopPlayer() {
        if (player == null) return;
        player.release();
        player = null;
    }

    private void releaseUtil() {
        if (source != null) {
            source.release();
            source = null;
        }
        synchronized (lock) {
            if (thumbnailUtil != null) {
                FfmpegThumbnailUtil.release(thumbnailUtil);
                thumbnailUtil = null;
            }
        }
    }

    @Override
    public boolean open(String path, int clipWidth, int clipHeight) {
        this.path = path;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;

        initUtil(path, clipWidth, clipHeight);

        if (source instanceof FfmpegThumbnailSource) {
            ((FfmpegThumbnailSource) source).setThumbnailUtil(thumbnailUtil);
        }

        long[] clipRange = thumbnailUtil.native_GetClipRange();
        if (source instanceof VideoFrameExtractor) {
            ((VideoFrameExtractor) source).setOffsets(clipRange[0], clipRange[1]);
            ((VideoFrameExtractor) source).setKeyFrames(listener);
        }
        scheduleClipRange();

        boolean opened = source.open(path, clipWidth, clipHeight);
        if (!opened && !fallbackActive) {
            selectSource(true);
            // selectSource(true) has already set fallbackActive, so this nested call cannot reach
            // this branch again. initUtil and scheduleClipRange do nothing the second time
            // through.
            opened = open(this.path, this.clipWidth, this.clipHeight);
        }
        return opened;
    }

    @Override
    public Bitmap frameAt(long timeUs, boolean thumbnail) {
        if (source == null) return null;
        Bitmap bitmap = source.frameAt(timeUs, thumbnail);
        // Only the first invalid bitmap from the extractor triggers the switch. Once
        // fallbackActive is true, results are returned as they are, null included.
        if (!fallbackActive && !BitmapUtils.isValid(bitmap)) {
            selectSource(true);
            if (!open(path, clipWidth, clipHeight))
                return null;
            bitmap = source.frameAt(timeUs, thumbnail);
        }
        return bitmap;
    }

    @Override
    public Bitmap frameFor(ImageRequest request) {
        this.request = request;
        return frameAt(request.getTimestamp(), request.isDisplay());
    }

    public boolean usesFfmpegSource() {
        // ThumbnailCache uses this to put the loader in its secondary cache when the current
        // source is an extractor.
        return source instanceof VideoFrameExtractor;
    }

    @Override
    public void release() {
        if (player != null)
            player.stop();
        // stop runs on the calling thread. stopPlayer and releaseUtil are queued, keyed by
        // cacheKey() and by the request's key prefix, or by the path when frameFor was never
        // called.
        LoadTask.executor.execute(cacheKey(), this::stopPlayer);
        LoadTask.executor.execute(request == null ? path : ImageRequestUtils.getKeyPrefix(request), this::releaseUtil);
    }
}

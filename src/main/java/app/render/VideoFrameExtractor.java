/*
 * Decodes still bitmaps from a video file using MediaExtractor and a MediaCodec decoder that
 * renders onto a TextureRenderer surface. open must succeed first: it selects the video track,
 * picks a power-of-two downscale for the requested size and starts the codec. Each frameAt call
 * builds a FrameRange from the requested time and the optional key-frame table, then runs
 * decodeFrames to seek, feed samples and read rendered frames into a time-keyed map. It returns
 * one bitmap and, for non-exact requests, stores the rest in a BitmapCache. release and the decode
 * loop coordinate through currentRange and the cancelled flag, so freeing is deferred while a
 * decode runs.
 */
package app.render;

import android.graphics.Bitmap;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import cache.BitmapCache;
import app.image.loader.LoadTask;
import app.imageloader2.ImageRequest;
import app.thumbnail.cache.ImageRequestUtils;
import app.thumbnail.cache.KeyFrameCache;
import app.thumbnail.cache.TimeUtils;
import app.track.view.LogUtils;
import app.util.BitmapUtils;
import strings.StringDecoder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VideoFrameExtractor implements FrameSource {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * The decoder and extractor exist only between a successful open and releaseResources;
     * decodeFrames returns null while either is null.
     */
    private MediaCodec codec = null;
    private MediaExtractor extractor = null;
    private int width;
    private int height;
    private long offsetUs;
    private long clipEndUs;
    /**
     * Owns the Surface the codec renders into; decodeFrames reads each rendered frame back from it
     * as a bitmap.
     */
    private TextureRenderer frameRenderer;
    /**
     * Set by release while a decode is running; isCancelled then stops the loop and endDecode
     * performs the deferred release.
     */
    private boolean cancelled = false;
    private BitmapCache imageCache;
    private String path;
    /**
     * Set by frameFor and kept for later frameAt calls; its load task lets isCancelled stop
     * non-exact decodes.
     */
    private ImageRequest request;
    private final Map<Long, ImageRequest> frameMap = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Container duration read in open, or -1 when the format lacks it; computeRange extends ranges
     * with it only when positive.
     */
    private long durationUs = -1;
    private ImageReader imageReader;
    private KeyFrameCache keyFrames;
    /**
     * Non-null only while decodeFrames runs; release and endDecode read and clear it under the
     * instance lock.
     */
    private FrameRange currentRange;

    public VideoFrameExtractor() {

    }

    /**
     * Runs one seek-and-decode pass over the range and returns bitmaps keyed by segment-floored
     * presentation time in ascending order, or null before open. Each iteration feeds at most one
     * sample and polls one output buffer, each call waiting up to 10,000 us.
     */
    private Map<Long, Bitmap> decodeFrames(FrameRange range) {
        if (range == null || VideoFrameExtractor.this.codec == null || VideoFrameExtractor.this.extractor == null) {
            return null;
        }
        // Moves the range into the decoder's timeline by subtracting offsetUs and clamping both
        // ends at zero; the caller's FrameRange object is changed in place.
        range.startUs -= offsetUs;
        range.startUs = Math.max(0, range.startUs);
        range.endUs -= offsetUs;
        range.endUs = Math.max(0, range.endUs);

        LogUtils.logDebug(TAG, StringDecoder.decode("", "") + range.startUs +
                StringDecoder.decode("", "") + range.endUs +
                StringDecoder.decode("", "") + range.exact +
                StringDecoder.decode("", "") + range.keyframeOnly);

        Map<Long, Bitmap> imageList = new TreeMap<>();
        ByteBuffer[] inputBuffers = VideoFrameExtractor.this.codec.getInputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean isInputEOS = false;
        boolean isOutputEOS = false;
        // consecutive output polls that timed out
        int frameIndex = 0;
        int outputFrames = 0;
        int renderedFrames = 0;
        int offsetsChecked = 0;
        long firstFrameUs = -1;
        long startTime = System.currentTimeMillis();
        // Seeking to the sync sample at or before startUs lets the decoder rebuild the frames that
        // follow; setting currentRange marks a decode in progress for release.
        VideoFrameExtractor.this.extractor.seekTo(range.startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        currentRange = range;

        while (!isOutputEOS && !isCancelled(range)) {
            if (!isInputEOS) {
                int inputBufferIndex = VideoFrameExtractor.this.codec.dequeueInputBuffer(10000);
                if (inputBufferIndex >= 0) {
                    final ByteBuffer buffer = inputBuffers[inputBufferIndex];
                    long time = VideoFrameExtractor.this.extractor.getSampleTime();
                    // For key-frame-only ranges, samples before the start are skipped until a sync
                    // sample lies within 330,000 us of startUs.
                    if (time < range.startUs && range.keyframeOnly) {
                        skipTo(range, range.startUs);
                    }


                    // A negative size means the extractor has no more samples, which ends input
                    // with an end-of-stream buffer below.
                    int sampleSize = VideoFrameExtractor.this.extractor.readSampleData(buffer, 0);
                    if (sampleSize >= 0) {
                        // an exact request may already have its first frame cached
                        if (firstFrameUs<0 && range.exact) {
                            // firstFrameUs is set only for exact ranges and stays -1 otherwise. A
                            // valid cached bitmap for that first sample ends the loop at once
                            // without decoding.
                            firstFrameUs = VideoFrameExtractor.this.extractor.getSampleTime();
                            if (!range.keyframeOnly) {
                                final Bitmap bitmap = loadFromCache(range, firstFrameUs);
                                if (BitmapUtils.isValid(bitmap)) {
                                    imageList.put(firstFrameUs, bitmap);
                                    break;
                                }
                            }
                        }

                        try {
                            // If queueing throws, the extractor is not advanced and the sample is
                            // not counted.
                            VideoFrameExtractor.this.codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, VideoFrameExtractor.this.extractor.getSampleTime(), 0);
                            VideoFrameExtractor.this.extractor.advance();
                            offsetsChecked++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        VideoFrameExtractor.this.codec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        isInputEOS = true;
                    }
                }
            }

            if (isOutputEOS) {
                continue;
            }

            int outputBufferIndex = VideoFrameExtractor.this.codec.dequeueOutputBuffer(bufferInfo, 10000);

            // Only timeouts count toward the give-up limit; buffer-change and format-change
            // notices neither count nor reset it.
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                frameIndex++;
                LogUtils.logDebug(TAG, StringDecoder.decode("", ""));
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                LogUtils.logDebug(TAG, StringDecoder.decode("", ""));
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                LogUtils.logDebug(TAG, StringDecoder.decode("", ""));
            } else if (outputBufferIndex < 0) {
                LogUtils.logDebug(TAG, StringDecoder.decode("", "") + outputBufferIndex);
            } else {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    LogUtils.logDebug(TAG, StringDecoder.decode("", ""));
                    isOutputEOS = true;
                }
                outputFrames++;
                // Empty buffers, such as a bare end-of-stream marker, are released without
                // rendering and so never reach the renderer.
                boolean doRender = (bufferInfo.size != 0);
                long presentationTime = bufferInfo.presentationTimeUs;
                LogUtils.logDebug(TAG, StringDecoder.decode("", "") + presentationTime + StringDecoder.decode("", "") + firstFrameUs);

                // Releasing with render set draws the frame onto the renderer's surface, which
                // awaitFrame and getFrame below read back.
                VideoFrameExtractor.this.codec.releaseOutputBuffer(outputBufferIndex, doRender);

                // Distance from the first queued sample, shadowing the offsetUs field; it matters
                // only for exact ranges, because firstFrameUs is -1 otherwise.
                long offsetUs = presentationTime - firstFrameUs;

                // exact requests take a frame near the first sample, others any frame inside the range
                boolean matchStart = range.exact && Math.abs(offsetUs) < 330000;
                boolean inSegment = range.exact == false && presentationTime >= range.startUs && presentationTime < range.endUs;

                // With the first sample at 2,000,000 and an output at 2,250,000, the offset of
                // 250,000 is under 330,000, so an exact range keeps that frame. Non-exact frames
                // need startUs <= time < endUs.
                if (doRender && (matchStart || inSegment)) {



                    Bitmap bitmap = null;
                    // Frames are grouped by TimeUtils.floorToSegment, so only the first rendered
                    // frame in each segment is kept and later ones in that segment are skipped.
                    long timeKey = TimeUtils.floorToSegment(presentationTime);

                        if (!imageList.containsKey(timeKey)) {
                            if (doRender) {
                                try {
                                    VideoFrameExtractor.this.frameRenderer.awaitFrame();
                                    bitmap = VideoFrameExtractor.this.frameRenderer.getFrame(VideoFrameExtractor.this.path, presentationTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.logInfo(TAG, StringDecoder.decode("", ""));
                                }
                            }

                            // The key is stored even when rendering failed and bitmap is null, so
                            // that segment is not rendered again in this pass.
                            imageList.put(timeKey, bitmap);
                            renderedFrames++;

                            // Only exact, non-key-frame ranges are written here, keyed by the path
                            // plus the exact presentation time, the same key form loadFromCache
                            // reads.
                            cacheFrame(range, bufferInfo, bitmap);
                            if (!BitmapUtils.isValid(bitmap))
                                LogUtils.logInfo(TAG,StringDecoder.decode("", ""));
                        }
                }


                // Stops once a frame passes endUs or the range is cancelled. Exact ranges also
                // stop once one frame is kept or more than 30 * 66000 = 1,980,000 us have passed
                // since the first sample.
                if (isCancelled(range) || (range.exact && (imageList.size() > 0 || offsetUs > 30 * 66000)) || presentationTime > range.endUs) {
                    break;
                }
                // Any real output buffer resets the timeout count.
                frameIndex = 0;
            }

            // Eleven consecutive output timeouts end the pass even without end of stream.
            if (frameIndex > 10) {
                break;
            }

        }

        // Flushing drops queued input and pending output, so the next pass can seek and start
        // fresh on the same running codec.
        VideoFrameExtractor.this.codec.flush();



        // Runs after every loop exit, clearing currentRange and performing any release that was
        // deferred while this pass ran.
        endDecode();

        LogUtils.logDebug(TAG, StringDecoder.decode("", "") + offsetsChecked + StringDecoder.decode("", "") + outputFrames +
                StringDecoder.decode("", "") + renderedFrames + StringDecoder.decode("", "") + (range.endUs - range.startUs) +
                StringDecoder.decode("", "") + (System.currentTimeMillis() - startTime) + StringDecoder.decode("", "") + range.keyframeOnly);


        return imageList;

    }

    /**
     * Shares the instance lock with release, so a release either sees the decode running and
     * defers, or happens here once the decode ends.
     */
    private synchronized void endDecode() {
        currentRange = null;
        if (cancelled)
            releaseResources();
    }

    /**
     * Get frame that matches a time stamp from an existing image list
     * from a previous decode operation
     */
    private Bitmap pickFrame(Map<Long, Bitmap> list, long ms) {
        if (list == null) return null;
        // Floors the requested time the same way decodeFrames keyed its map and scans for an equal
        // key; no match gives null.
        long timeKey = TimeUtils.floorToSegment(ms);


        for (Long key : list.keySet()) {
            if (key == timeKey) {
                return list.get(key);
            }
        }

        return null;
    }

    /**
     * Builds a window of 10,000,000 us starting at ms, clamped at zero. For ms = 2,000,000 without
     * key frames, that gives [2,000,000, 12,000,000]; a negative ms such as -12,000,000 gives [0,
     * 0], which isValid rejects.
     */
    private FrameRange computeRange(long ms, boolean exact) {
        long startTime = Math.max(0, ms);
        long endTime = Math.max(0, ms + 10000000L);
        boolean keyframeOnly = false;

        // With key-frame data, the start snaps back to the preceding key frame and the range
        // becomes key-frame-only. The end snaps to the key frame before it, or, when that key
        // frame is not past the first one after the start, is stretched to that one and capped by
        // the duration.
        if (keyFrames != null) {
            Long keyFrameBefore = keyFrames.findKeyFrameBefore(startTime);
            if (keyFrameBefore != null) {
                startTime = keyFrameBefore;
                keyframeOnly = true;
            }
            Long endKeyFrame = keyFrames.findKeyFrameBefore(endTime);
            Long startKeyFrame = keyFrames.findKeyFrameAfter(startTime);
            if (endKeyFrame != null && startKeyFrame != null) {
                if (endKeyFrame <= startKeyFrame) {
                    // extend the segment up to the next key frame, within the duration
                    if (durationUs > 0)
                        endTime = Math.min(durationUs, Math.max(endTime, startKeyFrame));
                } else
                    endTime = endKeyFrame;
            } else if (endKeyFrame != null) {
                endTime = endKeyFrame;
            }
        }
        return new FrameRange(startTime, endTime, ms, exact, keyframeOnly);
    }

    /**
     * Key-frame-only keys use the key frame found before the time, falling back to the time
     * itself; all others use the segment-time form.
     */
    private String keyFor(boolean keyframeOnly, long time) {
        if (keyframeOnly)
            return keyForTime(time);
        else {
            return ImageRequestUtils.appendSegmentTime(path, time);
        }
    }

    /**
     * Only exact, non-key-frame ranges consult the cache; any other range returns null.
     */
    private Bitmap loadFromCache(FrameRange range, long time) {
        if (range.exact && !range.keyframeOnly) {
            String key = ImageRequestUtils.appendTime(path, time);
            return imageCache.get(key);
        }
        return null;
    }

    private String keyForTime(long time) {
        Long keyTime = keyFrames.findKeyFrameBefore(time);
        if (keyTime == null) {
            return ImageRequestUtils.appendTime(path, time);
        } else {
            return ImageRequestUtils.appendTime(path, keyTime);

        }
    }

    /**
     * Turns the power-of-two sample size into its exponent for TextureRenderer, so 4 gives 2; the
     * caller's int cast truncates.
     */
    private double logBase(double x, double base) {
        return Math.log(x) / Math.log(base);
    }

    /**
     * Releases the renderer, codec, extractor and image reader in that order. Each step catches
     * its own failures and nulls its field, so a repeated call finds nothing left to free.
     */
    private void releaseResources() {

        releaseRenderer();
        currentRange = null;
        try {
            if (codec != null) {
                try {
                    // Failures in flush and stop are swallowed so that release still runs.
                    codec.flush();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                try {
                    codec.stop();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                codec.release();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            codec = null;
        }
        try {
            if (extractor != null)
                extractor.release();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            extractor = null;
        }
        try {
            if(imageReader!=null)
                imageReader.close();
        }catch (Throwable e){
            e.printStackTrace();
        }finally {
            imageReader = null;

        }
    }

    private void releaseRenderer() {
        try {
            if (frameRenderer != null) {
                frameRenderer.releaseResources();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            frameRenderer = null;
        }
    }

    /**
     * Stores every decoded frame under its segment-time key; does nothing without a map or a
     * cache.
     */
    private void cacheFrames(Map<Long, Bitmap> imageList) {

        if (imageList != null && imageCache != null) {
            for (Map.Entry<Long, Bitmap> entry : imageList.entrySet()) {
                String key = keyFor(false, entry.getKey());
                imageCache.put(key, entry.getValue());
            }
        }
    }

    private void cacheFrame(FrameRange range, MediaCodec.BufferInfo bufferInfo, Bitmap bitmap) {
        if (range.exact && !range.keyframeOnly) {
            String key = ImageRequestUtils.appendTime(path, bufferInfo.presentationTimeUs);
            imageCache.put(key, bitmap);
        }
    }

    /**
     * Static, so shared by all instances: a path whose open threw is refused by every later open
     * in the process.
     */
    private static final List<String> failedPaths = new ArrayList<>();


    /**
     * Returns the index of the first track whose format string starts with the decoded prefix, or
     * -1 when there is no extractor or no match.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        if (extractor == null) return -1;

        final int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; ++i) {
            final MediaFormat format = extractor.getTrackFormat(i);
            final String mime = format.getString(StringDecoder.decode("", ""));
            if (mime.startsWith(StringDecoder.decode("", ""))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A release request stops every range. Otherwise only non-exact ranges with a request stop,
     * when its load task is cancelled or done.
     */
    private boolean isCancelled(FrameRange range) {
        if (cancelled)
            return true;

        if (request != null && range.exact == false) {
            LoadTask task = request.getRequest();
            boolean cancelled = (task != null) && (task.isCancelled() || task.isDone());
            if (cancelled) {
                LogUtils.logDebug(TAG, StringDecoder.decode("", "") + request);
            }
            return cancelled;
        }

        return false;
    }

    /**
     * Advances until a sync sample lies within 330,000 us of ms. It also stops on cancel, at the
     * end of the samples, or after advancing past a sample beyond endUs.
     */
    private void skipTo(FrameRange range, long ms){
        boolean inTolerance = false;
        while (!cancelled && !inTolerance) {
            int flags = extractor.getSampleFlags();
            inTolerance = flags == MediaExtractor.SAMPLE_FLAG_SYNC;
            long time = extractor.getSampleTime();
            long offset = Math.abs(time - ms);
            inTolerance = inTolerance && (offset >=0 && offset <= 330000);
            if (!inTolerance) {
                if (!extractor.advance()) {
                    break;
                }
                if (time > range.endUs)
                    break;
            }
        }
    }

    @Override
    public boolean open(String path, int width, int height) {
        // Paths whose open failed before are refused at once.
        if (failedPaths.contains(path)) return false;
        this.path = path;
        this.width = width;
        this.height = height;
        this.imageCache = new BitmapCache();
        extractor = new MediaExtractor();
        try {
            this.extractor.setDataSource(path);

            final int videoTrackIndex = findVideoTrack(this.extractor);
            if (videoTrackIndex < 0) {
                return false;
            }

            final MediaFormat format = this.extractor.getTrackFormat(videoTrackIndex);
            if (format == null) {
                return false;
            }

            this.extractor.selectTrack(videoTrackIndex);

            final String mime = format.getString(StringDecoder.decode("", ""));
            int video_width = format.getInteger(StringDecoder.decode("", ""));
            int video_height = format.getInteger(StringDecoder.decode("", ""));

            if (format.containsKey(StringDecoder.decode("", "")))
                durationUs = format.getLong(StringDecoder.decode("", ""));

            int rotationdegree = 0;
            if(format.containsKey(StringDecoder.decode("", "")))
                try {
                    rotationdegree = format.getInteger(StringDecoder.decode("", ""));
                }catch (Throwable e ){
                    e.printStackTrace();
                }

            // Any rotation that is not a multiple of 180 swaps width and height, so sizing uses
            // the displayed orientation.
            if(rotationdegree % 180 != 0){
                int temp = video_width;
                video_width = video_height;
                video_height = temp;
            }

            // The sample size is a power of two; the renderer receives its log2 along with the
            // rotation.
            int sampleSize = calculateSampleSize(video_width, video_height, width, height);

            this.frameRenderer = new TextureRenderer(video_width, video_height, (int) logBase(sampleSize, 2), rotationdegree);
            Surface surface = this.frameRenderer.getSurface();

            // The decoder renders into the renderer's surface rather than into byte buffers, which
            // is why decodeFrames reads bitmaps from frameRenderer.
            this.codec = MediaCodec.createDecoderByType(mime);
            this.codec.configure(format, surface, null, 0);

            this.codec.start();
            return true;
        } catch (Throwable e) {
            // Any failure frees what was built and records the path in failedPaths; the early
            // false returns above leave the extractor for a later release.
            e.printStackTrace();
            releaseResources();
            failedPaths.add(path);
        }
        return false;
    }


    @Override
    public Bitmap frameAt(long ms, boolean exact) {
        // Returns null for an invalid range or for a failed or empty decode. Exact requests return
        // the lowest-time frame of the sorted map; all others cache every frame and return the one
        // in the segment of ms shifted by offsetUs.
        FrameRange range = computeRange(ms, exact);

        if (range.isValid()) {
            Map<Long, Bitmap> list = null;
            try {
                list = decodeFrames(range);
            } catch (Throwable e) {
                e.printStackTrace();
                // A throw skips the endDecode call inside decodeFrames, so it runs here to clear
                // currentRange and finish any deferred release.
                endDecode();
            }

            if (list != null && !list.isEmpty()) {
                if (exact) {
                    return new ArrayList<>(list.values()).get(0);
                }
                cacheFrames(list);
                return pickFrame(list, Math.max(0, ms - offsetUs));
            }
        }

        return null;
    }

    @Override
    public Bitmap frameFor(ImageRequest request) {
        // isDisplay selects exact mode.
        this.request = request;
        return frameAt(request.getTimestamp(), request.isDisplay());
    }


    /**
     * Doubles each axis factor until the source side divided by it is no more than twice the
     * target side, then returns the smaller factor. For 1920x1080 toward 480x100, the limits of
     * 960x200 give 2 for width and 8 for height, so the result is 2.
     */
    public int calculateSampleSize(int max_width, int max_height, int min_width, int min_height) {
        int limit_width = min_width * 2;
        int limit_height = min_height * 2;

        int sample_width = 1;
        int sample_height = 1;

        int width = max_width;

        while (width > limit_width) {
            sample_width *= 2;
            width = max_width / sample_width;
        }

        int height = max_height;

        while (height > limit_height) {
            sample_height *= 2;
            height = max_height / sample_height;
        }

        return Math.min(sample_width, sample_height);
    }

    /**
     * offsetUs is subtracted from requested times before decoding and picking.
     */
    public void setOffsets(long offsetUs, long clipEndUs) {
        this.offsetUs = offsetUs;
        this.clipEndUs = clipEndUs;
    }

    public void setKeyFrames(KeyFrameCache cache) {
        this.keyFrames = cache;
    }

    @Override
    public synchronized void release() {
        if (currentRange != null) {
            cancelled = true;
        } else {
            releaseResources();
        }
    }


    /**
     * Time window for one decode pass in microseconds; decodeFrames shifts startUs and endUs in
     * place.
     */
    public static class FrameRange {
        private long startUs;
        private long endUs;
        private long targetUs;
        private boolean keyframeOnly;
        private final boolean exact;

        public FrameRange(long startUs, long endUs, long target, boolean exact, boolean keyframeOnly) {
            this.startUs = startUs;
            this.endUs = endUs;
            this.targetUs = target;
            this.keyframeOnly = keyframeOnly;
            this.exact = exact;
        }

        /**
         * Both ends must be non-negative and the start strictly before the end, so an empty window
         * such as [0, 0] is invalid.
         */
        public boolean isValid() {
            return startUs >= 0 && endUs >= 0 && startUs < endUs;
        }
    }
}

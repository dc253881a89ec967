/*
 * Extracts bitmaps from a video file by feeding MediaExtractor samples to a MediaCodec decoder
 * whose output surface belongs to a TextureRenderer, then reading each rendered frame back.
 * prepare must succeed before getFrameAt or getFrameByTask; both build a FrameRequest, which
 * retrieveFrames shifts by startOffset, seeks to and decodes into a sorted map. Range results go
 * into the BitmapCache under time keys, while key-frame requests read and write closest-frame
 * keys. currentRequest and cancelled, guarded by the synchronized release and endPass, let a
 * release that arrives mid-pass wait until the pass ends.
 */
package media.frame;

import android.graphics.Bitmap;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import app.timeline.DebugLog;
import app.util.ImageUtils;

import cache.BitmapCache;

import app.cache.FrameKeys;
import app.render.TextureRenderer;
import app.cache.KeyFrameIndex;
import app.cache.TimeKeys;

import imageload.RetrieveParams;

import retriever.RetrieverTask;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Decodes frames with a hardware MediaCodec rendering into a TextureRenderer. One decode pass runs
 * at a time per instance; release() during a pass only sets a flag, and the pass frees resources
 * when it ends.
 */
public class HwFrameRetriever implements FrameRetriever {
    /**
     * Shared by every instance: a path whose prepare threw is recorded here and later prepare
     * calls for it return false at once; a path rejected for lacking a video track is not added.
     */
    private final static List<String> failedPaths = new ArrayList<>();

    /**
     * Optional; when null, buildRequest keeps the raw time window instead of snapping to key
     * frames.
     */
    private KeyFrameIndex keyFrameIndex;
    private String path;
    private int width;
    private int height;
    /**
     * Non-null only while retrieveFrames runs; release reads it to choose between freeing now and
     * deferring.
     */
    private FrameRequest currentRequest;
    /**
     * Subtracted from request begin and end in retrieveFrames and from the lookup time in
     * getFrameAt, so decoding works on times relative to this offset.
     */
    private long startOffset;
    private long endOffset;
    private TextureRenderer decodeSurface;
    private MediaCodec codec = null;
    private MediaExtractor extractor = null;
    /**
     * Set by release during a pass; isCancelled and skipToTime stop on it, and endPass then frees
     * resources. It is never reset.
     */
    private boolean cancelled = false;
    private ImageReader imageReader;
    private BitmapCache bitmapCache;
    /**
     * Holds the caller's params only for the duration of getFrameByTask so isCancelled can poll
     * the owning task.
     */
    private RetrieveParams task;
    private final Map<Long, RetrieveParams> pendingTasks = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays -1 when the track format has no duration; buildRequest clamps against it only when
     * positive.
     */
    private long durationUs = -1;

    @Override
    public boolean prepare(String path, int frameWidth, int frameHeight) {
        if (failedPaths.contains(path)) {
            return false;
        }
        this.path = path;
        this.width = frameWidth;
        this.height = frameHeight;
        bitmapCache = new BitmapCache();
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int trackIndex = findVideoTrack(extractor);
            if (trackIndex < 0) {
                return false;
            }

            MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);
            if (mediaFormat == null) {
                return false;
            }

            // The track must be selected before seekTo and readSampleData return samples from it.
            extractor.selectTrack(trackIndex);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            int videoWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            int videoHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                durationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
            }
            int rotation = 0;
            if (mediaFormat.containsKey("rotation-degrees")) {
                try {
                    rotation = mediaFormat.getInteger("rotation-degrees");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // For 90 or 270 degree rotation the three XORs swap width and height, so 1920x1080
            // becomes 1080x1920 before sizing.
            if (rotation % 180 != 0) {
                videoWidth ^= videoHeight;
                videoHeight ^= videoWidth;
                videoWidth ^= videoHeight;
            }

            // The sample size becomes a mipmap level: a sample size of 4 gives level 2.
            int sampleSize = calculateSampleSize(videoWidth, videoHeight, frameWidth, frameHeight);
            int mipmapLevel = (int) logBase(sampleSize, 2);
            decodeSurface = new TextureRenderer(videoWidth, videoHeight, mipmapLevel, rotation);
            Surface surface = decodeSurface.getSurface();
            // The decoder is configured with the renderer's surface before start, so decoded
            // output goes to that texture rather than to byte buffers.
            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(mediaFormat, surface, null, 0);
            codec.start();

            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            releaseResources();
            failedPaths.add(this.path);
        }
        return false;
    }

    @Override
    public Bitmap getFrameAt(long milliseconds, boolean keyFrame) {
        // Without a key-frame index, a request at 5000 gives begin 5000 and end 10005000, which is
        // valid.
        FrameRequest request = buildRequest(milliseconds, keyFrame);
        if (!request.isValid()) {
            return null;
        }
        Map<Long, Bitmap> bitmaps = null;
        // A throw inside retrieveFrames skips its own endPass, so it is called here to clear
        // currentRequest and run any deferred release.
        try {
            bitmaps = retrieveFrames(request);
        } catch (Throwable t) {
            t.printStackTrace();
            endPass();
        }
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        } else {
            // The map is a TreeMap, so the first value is the earliest frame; a cache hit in
            // retrieveFrames leaves only that one entry.
            if (keyFrame) {
                // 按关键帧索引处理
                return new ArrayList<>(bitmaps.values()).get(0);
            } else {
                // 处理单帧缓存
                saveToCache(bitmaps);
                // Every decoded frame is cached by time key first; then the frame at the requested
                // time, shifted by startOffset like the request, is looked up by its floored key,
                // giving null when that exact slot is absent.
                return findBitmap(bitmaps, Math.max(0, milliseconds - startOffset));
            }
        }
    }

    @Override
    public Bitmap getFrameByTask(RetrieveParams retrieveParams) {
        // The task is kept only during this call, and cleared in finally even on a throw, so
        // isCancelled can stop the decode loop; its use-cache flag is passed as the key-frame
        // flag.
        task = retrieveParams;
        try {
            return getFrameAt(retrieveParams.getTimestamp(), retrieveParams.isUseCache());
        } finally {
            task = null;
        }
    }

    /**
     * Decodes from the sync frame at or before beginTime until endTime, EOS, cancellation, or more
     * than ten consecutive empty output polls. Returns a TreeMap keyed by TimeKeys.floorToFrame for range
     * requests and by raw sample time when a cached key frame is returned.
     */
    private Map<Long, Bitmap> retrieveFrames(FrameRequest request) {
        // Returns null when prepare did not complete or resources were already freed.
        if (request == null || codec == null || extractor == null) {
            return null;
        }
        // Times become offset-relative and are clamped at zero, e.g. begin 2000000 with
        // startOffset 500000 becomes 1500000; this mutates the request itself.
        request.beginTime -= startOffset;
        request.beginTime = Math.max(0, request.beginTime);
        request.endTime -= startOffset;
        request.endTime = Math.max(0, request.endTime);
        DebugLog.logDebug("HWFrameRetriever", "retrieveFrame start , beginTime = " + request.beginTime + ", endTime = " + request.endTime + ", keyFrame = " + request.keyFrame + ", fromKeyMgr = " + request.fromKeyManager);
        Map<Long, Bitmap> frames = new TreeMap<>();
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        MediaCodec.BufferInfo bufInfo = new MediaCodec.BufferInfo();
        long t1 = System.currentTimeMillis();
        // Decoding has to start from a sync sample, so the seek lands on the one at or before
        // begin.
        extractor.seekTo(request.beginTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        boolean inputDone = false;
        boolean outputDone = false;
        // From here a release() call defers instead of freeing the codec mid-pass.
        currentRequest = request;

        int inputCount = 0;
        int outputCount = 0;
        int trialTimes = 0;
        int saveCount = 0;
        // Anchor: the first sample time fed for a key-frame request; it stays -1 for range
        // requests.
        long renderKeyFrameTimeUs = -1;

        while (!outputDone && !isCancelled(request)) {
            if (!inputDone) {
                // Input and output are polled in the same loop, each with a 10000 microsecond
                // timeout.
                int inputBufIndex = codec.dequeueInputBuffer(10000);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                    // 跳到指定时间
                    if (extractor.getSampleTime() < request.beginTime && request.fromKeyManager) {
                        // With an index-snapped begin, skipToTime advances until a sync sample
                        // close to begin, so earlier samples are not decoded.
                        skipToTime(request, request.beginTime);
                    }
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    // A negative size means no samples remain; an empty buffer flagged
                    // end-of-stream lets the decoder drain its last frames.
                    if (chunkSize < 0) {
                        codec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // For key-frame requests the first fed sample becomes the anchor; outside
                        // index mode a cached bitmap under its closest key ends the pass before
                        // anything is decoded.
                        if (renderKeyFrameTimeUs < 0 && request.keyFrame) {
                            renderKeyFrameTimeUs = extractor.getSampleTime();
                            if (!request.fromKeyManager) {
                                Bitmap bitmap = loadKeyBitmap(request, renderKeyFrameTimeUs);
                                if (ImageUtils.isBitmapValid(bitmap)) {
                                    frames.put(renderKeyFrameTimeUs, bitmap);
                                    break;
                                }
                            }
                        }
                        // A failed queue is only logged; the extractor is not advanced, so the
                        // same sample is read again on a later buffer.
                        try {
                            codec.queueInputBuffer(inputBufIndex, 0, chunkSize, extractor.getSampleTime(), 0);
                            extractor.advance();
                            inputCount++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (!outputDone) {
                // Negative statuses are only logged; only try-again counts toward the empty-poll
                // limit.
                int decoderStatus = codec.dequeueOutputBuffer(bufInfo, 10000);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    trialTimes++;
                    DebugLog.logDebug("HWFrameRetriever", "INFO_TRY_AGAIN_LATER");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    DebugLog.logDebug("HWFrameRetriever", "INFO_OUTPUT_BUFFERS_CHANGED");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    DebugLog.logDebug("HWFrameRetriever", "INFO_OUTPUT_FORMAT_CHANGED");
                } else if (decoderStatus < 0) {
                    DebugLog.logDebug("HWFrameRetriever", "decoderStatus = " + decoderStatus);
                } else {
                    if ((bufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        DebugLog.logDebug("HWFrameRetriever", "decoder output EOS");
                        outputDone = true;
                    }
                    outputCount++;
                    // control whether we need to store decoded bitmap
                    boolean doRender = (bufInfo.size != 0);
                    long presentationTimeUs = bufInfo.presentationTimeUs;
                    DebugLog.logDebug("HWFrameRetriever", "presentationTimeUs = " + presentationTimeUs + ", renderKeyFrameTimeUs = " + renderKeyFrameTimeUs);
                    // Releasing with render true pushes the frame to the renderer's surface;
                    // awaitFrame below waits for it before reading.
                    codec.releaseOutputBuffer(decoderStatus, doRender);

                    // Distance from the anchor; for range requests the anchor is -1 and this value
                    // feeds only the key-frame checks.
                    long timeoutUs = presentationTimeUs - renderKeyFrameTimeUs;
                    if (doRender) {
                        // A key-frame request keeps output within 330000 of the anchor; a range
                        // request keeps output in [begin, end), e.g. begin 1500000, end 3000000
                        // keeps 1500000 but not 3000000.
                        boolean isKeyJustRendered = request.keyFrame && Math.abs(timeoutUs) < 330000;
                        boolean renderNextIFrame = !request.keyFrame && presentationTimeUs >= request.beginTime && presentationTimeUs < request.endTime;
                        if (isKeyJustRendered || renderNextIFrame) {
                            // Frames are keyed by floored frame time, so of two outputs in one
                            // slot only the first is kept.
                            long key = TimeKeys.floorToFrame(presentationTimeUs);
                            if (!frames.containsKey(key)) {
                                Bitmap bitmap = null;
                                try {
                                    decodeSurface.awaitFrame();
                                    bitmap = decodeSurface.getFrame(path, presentationTimeUs);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DebugLog.logWarning("HWFrameRetriever", "isBitmapValid ");
                                }
                                // The key is stored even if the grab failed and the bitmap is
                                // null, so that slot is not grabbed again.
                                frames.put(key, bitmap);
                                saveCount++;
                                // 是关键帧，而且不是从关键帧缓存管理逻辑调用，说明只需要当前帧对应的bitmap
                                saveBitmap(request, bufInfo, bitmap);
                                if (!ImageUtils.isBitmapValid(bitmap)) {
                                    DebugLog.logWarning("HWFrameRetriever", "isBitmapValid ");
                                }
                            }
                        }
                    }
                    if (isCancelled(request)) {
                        break;
                    }

                    // A key-frame pass ends on its first stored frame, or once output runs more
                    // than 1980000 past the anchor without one.
                    if (request.keyFrame && (frames.size() > 0 || timeoutUs > 1980000)) {
                        break;
                    }
                    // Output past endTime ends a range pass; the flush after the loop discards
                    // frames still queued.
                    if (presentationTimeUs > request.endTime) {
                        break;
                    }
                    // Any real output buffer resets the empty-poll count, so only more than ten
                    // consecutive try-agains end the pass.
                    trialTimes = 0;
                }
                if (trialTimes > 10) {
                    break;
                }
            }
        }

        // Flushing drops queued input and output so the next pass can seek and decode from a clean
        // state; endPass then clears currentRequest and runs a deferred release.
        codec.flush();
        endPass();
        long t2 = System.currentTimeMillis();
        DebugLog.logDebug("HWFrameRetriever", "retrieveFrame end , inputCount = " + inputCount + ", outputCount = " + outputCount + ", saveCount = " + saveCount + ", sectionDuration = " + (request.endTime - request.beginTime) + ", duration = " + (t2 - t1) + ", fromKeyMgr = " + request.fromKeyManager);
        return frames;
    }

    /**
     * Synchronized with release, so a release during a pass is either deferred through cancelled
     * or carried out here.
     */
    private synchronized void endPass() {
        currentRequest = null;
        if (cancelled) {
            releaseResources();
        }
    }

    /**
     * Returns the frame whose key equals the floored target, or null; there is no nearest-match
     * fallback.
     */
    private Bitmap findBitmap(Map<Long, Bitmap> frames, long targetUs) {
        if (frames == null) {
            return null;
        }
        long key = TimeKeys.floorToFrame(targetUs);
        for (Long time : frames.keySet()) {
            if (time == key) {
                return frames.get(time);
            }
        }
        return null;
    }

    /**
     * Without an index the window runs from the given time to 10000000 after it. With an index,
     * begin snaps to the key frame at or before the time, and end becomes the key frame at or
     * before the window end unless that is not past the key frame after begin, in which case end
     * is stretched to at least that next key frame and capped at the duration when known.
     */
    private FrameRequest buildRequest(long milliseconds, boolean keyFrame) {

        // 1. 取最近关键帧的起始时间, 作为开始时间
        long begin = Math.max(0, milliseconds);
        long end = Math.max(0, (milliseconds + 10000000L));
        boolean fromKeyManager = false;

        if (keyFrameIndex != null) {
            Long nearestKeyFrameTimeUs = keyFrameIndex.findFloorKeyFrame(begin);
            if (nearestKeyFrameTimeUs != null) {
                begin = nearestKeyFrameTimeUs;
                fromKeyManager = true;
            }
            // key end frame
            Long endTime = keyFrameIndex.findFloorKeyFrame(end);
            Long nextKeyTimeUs = keyFrameIndex.findCeilKeyFrame(begin);
            // If either lookup fails, end uses the floor key of the window end when found,
            // otherwise the raw window end.
            if (endTime == null || nextKeyTimeUs == null) {
                end = (endTime != null) ? endTime : end;
            } else if (endTime <= nextKeyTimeUs) {
                // Example: duration 8000000, window end 10005000, next key 6000000 and floor key
                // at most 6000000 give end = min(8000000, 10005000) = 8000000.
                end = (durationUs > 0) ? Math.min(durationUs, Math.max(end, nextKeyTimeUs)) : end;
            } else {
                // general end frame
                end = endTime;
            }
        }

        // Validity is checked on these unshifted values; retrieveFrames shifts begin and end
        // later.
        return new FrameRequest(begin, end, milliseconds, keyFrame, fromKeyManager);
    }

    /**
     * Range frames are cached under time keys; key-frame lookups use closest-frame keys instead.
     */
    private String buildKey(boolean keyFrame, long milliseconds) {
        String key = "";
        if (keyFrame) {
            key = keyFromKeyFrame(milliseconds);
        } else {
            key = FrameKeys.buildTimeKey(path, milliseconds);
        }
        return key;
    }

    /**
     * Returns null in index mode or for range requests; otherwise it looks up the bitmap
     * saveBitmap stored for this sample time.
     */
    private Bitmap loadKeyBitmap(FrameRequest request, long frameTimeUs) {
        if (!request.keyFrame || request.fromKeyManager) {
            return null;
        }
        String key = FrameKeys.buildClosestKey(path, frameTimeUs);
        return bitmapCache.get(key);
    }

    /**
     * Dereferences keyFrameIndex, so it must be set; falls back to the given time when no key
     * frame lies at or before it.
     */
    private String keyFromKeyFrame(long milliseconds) {
        Long keyFrameTimeUs = keyFrameIndex.findFloorKeyFrame(milliseconds);
        if (keyFrameTimeUs == null) {
            return FrameKeys.buildClosestKey(path, milliseconds);
        } else {
            return FrameKeys.buildClosestKey(path, keyFrameTimeUs);
        }
    }

    /**
     * Doubles each factor until that source side is at most twice the target, then takes the
     * smaller, less reducing factor. Example: 1920x1080 to 320x180 gives limits 640x360; width
     * steps 2, 4 (480) and height 2, 4 (270), so 4.
     */
    public int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int inSampleSizeW = 1;
        int inSampleSizeH = 1;

        int w = dstWidth * 2;
        int h = dstHeight * 2;

        int scaledWidth = srcWidth;
        while (scaledWidth > w) {
            inSampleSizeW *= 2;
            scaledWidth = srcWidth / inSampleSizeW;
        }

        int scaledHeight = srcHeight;
        while (scaledHeight > h) {
            inSampleSizeH *= 2;
            scaledHeight = srcHeight / inSampleSizeH;
        }
        return Math.min(inSampleSizeW, inSampleSizeH);
    }

    private double logBase(double n, double base) {
        return Math.log(n) / Math.log(base);
    }

    /**
     * startOffset shifts every later request, so set it before fetching frames in that range.
     */
    public void setOffsets(long beginTimeUs, long endTimeUs) {
        this.startOffset = beginTimeUs;
        this.endOffset = endTimeUs;
    }

    /**
     * Setting an index switches buildRequest to key-frame-snapped windows and turns on skipToTime
     * in the decode loop.
     */
    public void setKeyFrameIndex(KeyFrameIndex keyFrameIndex) {
        this.keyFrameIndex = keyFrameIndex;
    }

    @Override
    public synchronized void release() {
        if (currentRequest != null) {
            cancelled = true;
        } else {
            releaseResources();
        }
    }

    /**
     * Frees the render surface first, then codec, extractor and reader, nulling each field in a
     * finally so a repeated call does nothing.
     */
    private void releaseResources() {
        releaseDecoderSurface();
        currentRequest = null;
        try {
            if (codec != null) {
                // Each step is attempted in its own try, so one failure does not leak the rest,
                // and the field is nulled regardless.
                try {
                    codec.flush();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    codec.stop();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                codec.release();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            codec = null;
        }
        try {
            if (extractor != null) {
                extractor.release();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            extractor = null;
        }
        try {
            if (imageReader != null) {
                imageReader.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            imageReader = null;
        }
    }

    private void releaseDecoderSurface() {
        try {
            if (decodeSurface != null) {
                decodeSurface.releaseResources();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            decodeSurface = null;
        }
    }

    /**
     * Each entry is put under a time key built from its map key, including null bitmaps from
     * failed grabs.
     */
    private void saveToCache(Map<Long, Bitmap> frames) {
        if (frames == null || bitmapCache == null) {
            return;
        }
        for (Map.Entry<Long, Bitmap> entry : frames.entrySet()) {
            String key = buildKey(false, entry.getKey());
            bitmapCache.put(key, entry.getValue());
        }
    }

    private void saveBitmap(FrameRequest request, MediaCodec.BufferInfo bufInfo, Bitmap bitmap) {
        // 是关键帧，而且不是从关键帧缓存管理逻辑调用，说明只需要当前帧对应的bitmap
        if (!request.keyFrame || request.fromKeyManager) {
            return;
        }
        String key = FrameKeys.buildClosestKey(path, bufInfo.presentationTimeUs);
        bitmapCache.put(key, bitmap);
    }

    /**
     * Returns the first track whose MIME type starts with video/, or -1.
     */
    private int findVideoTrack(MediaExtractor extractor) {
        if (extractor == null) {
            return -1;
        }
        int count = extractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        // if we got here, there is no video track
        return -1;
    }

    /**
     * The instance flag stops any pass; task state stops only range passes, which end when the
     * task is cancelled or already done.
     */
    private boolean isCancelled(FrameRequest request) {
        if (cancelled) {
            return true;
        }

        if (task == null || request.keyFrame) {
            return false;
        }
        RetrieverTask retrieverTask = task.getTask();
        boolean cancelled = retrieverTask == null ? false : ((retrieverTask.isCancelled() || retrieverTask.isDone()));
        if (cancelled) {
            DebugLog.logDebug("HWFrameRetriever", "cancel task " + task);
        }
        return cancelled;
    }

    /**
     * Advances the extractor until a sync sample within 330000 of the target, the end of samples,
     * or a sample past endTime; a deferred release also stops it.
     */
    private void skipToTime(FrameRequest request, long targetTime) {
        while (!cancelled) {
            boolean isSyncFrame = (extractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC);
            long diff = 0;
            long curTime = extractor.getSampleTime();
            diff = Math.abs(curTime - targetTime);
            if ((isSyncFrame && diff >= 0 && diff <= 330000) || !extractor.advance() || curTime > request.endTime){
                // Consume more packets if there is still time difference
                // between I-frame and target frame time
                break;
            }
        }
    }

    /**
     * Holds a mutable begin and end window that retrieveFrames shifts; keyFrame selects
     * single-frame mode and fromKeyManager marks an index-snapped begin.
     */
    public static class FrameRequest {

        private long beginTime;
        private long endTime;
        private long requestTime;
        private boolean fromKeyManager;
        private final boolean keyFrame;

        public FrameRequest(long beginTime, long endTime, long requestTime, boolean keyFrame, boolean fromKeyManager) {
            this.beginTime = beginTime;
            this.endTime = endTime;
            this.requestTime = requestTime;
            this.fromKeyManager = fromKeyManager;
            this.keyFrame = keyFrame;
        }

        /**
         * Requires 0 <= begin < end, so an empty window is rejected before any decoding.
         */
        public boolean isValid() {
            return beginTime >= 0 && endTime >= 0 && beginTime < endTime;
        }
    }
}

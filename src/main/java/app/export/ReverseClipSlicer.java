/*
 * Splits one video clip into backward-running windows and sizes the frame cache for them.
 * initialize opens the thumbnail utility on the clip's file, scans key frames for the final 60
 * seconds synchronously and the rest on a new thread, then derives the slice count and a time
 * buffer. Each getClipProperty call returns the window ending just before the previous one began,
 * with its start pulled toward a nearby key frame.
 */
package app.export;

import android.content.Context;

import app.gl.FrameBufferCache;
import app.gl.TextureFrameBuffer;
import app.settings.VideoServicePreferences;
import app.util.Logger;
import app.util.MemoryUtils;

import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReverseClipSlicer {

    private int width, height;
    private int bufferUs;
    private VideoClip clip;
    private Context context;
    private int sliceCount;
    private FfmpegThumbnailUtil thumbnailUtil = new FfmpegThumbnailUtil();
    private final Map<Long, Long> keyFrames = Collections.synchronizedMap(new TreeMap<>());
    private volatile boolean cancelled = false;
    private long requestCount = 0;
    private long hitCount = 0;

    /**
     * 计算切片数
     */
    private int computeSliceCount() {
        int lastMaxFrameCount = VideoServicePreferences.getReverseMaxFrameCount(context);
        // A quarter of total RAM in bytes: 4096 MB gives 1,073,741,824, and a 1920x1080 frame of
        // 8,294,400 bytes gives about 129, clamped to 45.
        long totalBytes = MemoryUtils.getTotalRamMb(context) / 4 * 1024 * 1024;
        long frameBytes = height * width * 4;
        float totalMemory = totalBytes;
        float frameMemory = frameBytes;
        int computedCount = (int) (totalMemory * 1.0f / frameMemory);
        int count = Math.max(15, Math.min(45, computedCount));
        // A stored count from an earlier run wins, lowered by 10 each time; when the stored value
        // is negative the memory-based count is used. Either way the result is clamped to 15..45
        // and stored for the next run.
        int maxFrameCount = Math.max(15, Math.min(45, lastMaxFrameCount >= 0 ? lastMaxFrameCount - 10 : count));
        VideoServicePreferences.setReverseMaxFrameCount(context, maxFrameCount);
        Logger.info("ReverseClipSlice", "totalMemory = " + (totalMemory * (1.0f / frameMemory)) + ", lastMaxFrameCount = " + lastMaxFrameCount + " , count = " + maxFrameCount);
        return maxFrameCount;
    }

    public int getSliceCount() {
        return sliceCount;
    }

    private long findKeyFrameBefore(long frameTimeUs) {
        List<Long> times = new ArrayList<>(keyFrames.values());
        if (times.isEmpty()) return -1;
        if (times.size() == 1) return times.get(0);
        // Walks from the latest key frame downward and returns the first one at or before the
        // time, or -1 when none is.
        for (int index = times.size() - 1; index >= 0; index--) {
            long timeUs = times.get(index);
            if (frameTimeUs >= timeUs) return timeUs;
        }
        return -1;
    }

    private void startKeyFrameScan() {
        long recentEndUs = clip.getEndTime();
        // Only the clip's final 60 seconds, where the first windows lie, is scanned before
        // returning; the remainder is scanned on a new thread.
        long recentStartUs = Math.max(clip.getEndTime() - 60_000_000L, clip.getStartTime());
        long startTime = System.currentTimeMillis();
        scanKeyFrames(recentStartUs, recentEndUs);
        new Thread(() -> scanAll(60_000_000L, startTime)).start();
    }

    private void scanKeyFrames(long startUs, long endUs) {
        long segmentEndUs = endUs;
        // Scans backward in 60-second segments, each clamped to the clip start; endUs 150 s and
        // startUs 0 give segments 90–150, 30–90 and 0–30.
        while (segmentEndUs >= startUs) {
            if (cancelled) {
                releaseThumbnails();
                return;
            }
            long segmentStartUs = Math.max(clip.getStartTime(), segmentEndUs - 60_000_000L);
            long[] timeUs = thumbnailUtil.native_GetKeyFrameTimeUs(segmentStartUs, segmentEndUs);
            if (timeUs != null && timeUs.length > 0) {
                for (long frameTimeUs : timeUs) {
                    keyFrames.put(frameTimeUs, frameTimeUs);
                }
            }
            segmentEndUs -= 60_000_000L;
        }
    }

    private long resolveFrameTime(long frameTimeUs) {
        long keyFrameUs = findKeyFrameBefore(frameTimeUs);
        long diffUs = frameTimeUs - keyFrameUs;
        long adjustedUs = keyFrameUs;
        // A key frame further back than bufferUs is replaced by frameTimeUs - bufferUs; with 45
        // slices bufferUs is 1,485,000, and with no key frame (-1) the difference is always large.
        // A key frame within 99,000 µs and after the clip start also moves the start back by
        // bufferUs, keeping the window from being nearly empty.
        if (diffUs > bufferUs) {
            adjustedUs = frameTimeUs - bufferUs;
        } else if (diffUs <= 99_000 && keyFrameUs > clip.getStartTime()) {
            adjustedUs = Math.max(clip.getStartTime(), frameTimeUs - bufferUs);
        }
        if (adjustedUs < clip.getStartTime()) {
            adjustedUs = clip.getStartTime();
        }
        requestCount++;
        if (keyFrameUs == adjustedUs) {
            hitCount++;
        }
        return adjustedUs;
    }

    private void scanAll(long recentWindowUs, long startTime) {
        long endUs = Math.max(clip.getEndTime() - recentWindowUs - 1L, clip.getStartTime());
        scanKeyFrames(clip.getStartTime(), endUs);
        releaseThumbnails();
        Logger.error("ReverseClipSlice", "getKeyFrameTimeUs total duration = " + (System.currentTimeMillis() - startTime));
    }

    public VideoClipProperty getClipProperty(long previousStartTimeUs) {
        VideoClipProperty property = new VideoClipProperty();
        long endUs;
        // -1 requests the first window, ending at the clip end; later calls pass the previous
        // window's start, and null is returned once that has reached the clip start.
        if (previousStartTimeUs == -1) {
            endUs = clip.getEndTime();
        } else {
            if (previousStartTimeUs <= clip.getStartTime()) {
                return null;
            }
            endUs = previousStartTimeUs - 1L;
        }
        property.endTime = endUs;
        property.startTime = resolveFrameTime(endUs);
        return property;
    }

    private void prepareDecoders() {
        long totalBytes = MemoryUtils.getTotalRamMb(context) / 4 * 1024;
        FrameBufferCache.getInstance(context).setMaxSize(totalBytes);
        List<TextureFrameBuffer> buffers = new ArrayList<>();
        for (int i = 0; i < sliceCount; i++) {
            buffers.add(FrameBufferCache.getInstance(context).get2(width, height));
        }
        for (TextureFrameBuffer buffer : buffers) buffer.recycle();
    }

    public void initialize(Context context, int width, int height, VideoClip clip) {
        this.context = context;
        this.clip = clip;
        this.width = width;
        this.height = height;
        thumbnailUtil.init(clip.getMediaInfo().getFilePath(), width, height, true);
        // Order matters: the scan needs the utility initialized, prepareDecoders reads sliceCount,
        // and bufferUs is sliceCount frames of 33,000 µs each.
        startKeyFrameScan();
        sliceCount = computeSliceCount();
        prepareDecoders();
        bufferUs = sliceCount * 33_000;
    }

    private void releaseThumbnails() {
        FfmpegThumbnailUtil.release(thumbnailUtil);
        thumbnailUtil = null;
    }

    public void cancel() {
        cancelled = true;
    }
}

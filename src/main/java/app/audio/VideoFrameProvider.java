/*
 * Plans decode windows that step from a clip's end toward its start. start opens the ffmpeg
 * helper, collects key-frame times for the last 60 s at once and for the rest on a background
 * thread, sizes a frame cache from RAM and a stored capacity, requests that many buffers up front,
 * and sets the window length to cacheSize × 33,000 µs. getClipProperty then hands out each window,
 * ending 1 µs before the previous one began and starting on a key frame when one is near enough.
 * stop raises a flag the key-frame loop checks.
 */
package app.audio;

import android.content.Context;

import app.export.PlaybackPrefs;
import app.image.FrameBuffer;
import app.image.LruTextureCache;
import app.util.AppLog;
import app.util.MemoryUtils;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;
import com.jalralin.instashot.videoengine.VideoClip2;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VideoFrameProvider {
    private static final String TAG = StringDecoder.decode("", "");
    private FfmpegThumbnailUtil thumbnailUtil = new FfmpegThumbnailUtil();
    private int cacheSize, height, width;
    private Context context;
    private final Map<Long, Long> keyFrames = Collections.synchronizedMap(new TreeMap<>());
    private int windowUs;
    private VideoClip2 clip;
    private long lastRequestUs = 0L;//请求次数
    private long hitCount = 0L;//命中次数
    private volatile boolean stopped = false;

    /**
     * 根据内存情况
     */
    private int computeCacheSize() {
        // A stored capacity, when non-negative, wins after subtracting 10; otherwise the count of
        // RGBA frames that fit in a quarter of RAM is used; both are clamped to 15..45. Example:
        // 4096 MB RAM and 1920×1080 frames give about 129, clamped to 45. Because the result is
        // written back, later calls lower a stored 45 to 35, 25, then 15, where it stays.
        int recordCount = PlaybackPrefs.getCapacity(context);
        // Integer division runs first: 4095 MB becomes 1023 MB before conversion to bytes.
        long maxSize = MemoryUtils.getTotalRamMb(context) / 4L * 1024L * 1024L;
        long frameSize = height * width * 4;
        float maxSizeF = maxSize;
        float frameSizeF = frameSize;
        int maxCount = Math.max(15, Math.min(45, (int) (maxSizeF * 1.0F / frameSizeF)));
        int cacheSize = Math.max(15, Math.min(45, recordCount >= 0 ? recordCount - 10 : maxCount));
        PlaybackPrefs.setCapacity(context, cacheSize);
        AppLog.info(TAG,
                StringDecoder.decode("", "") + maxSizeF * (1.0F / frameSizeF)
                        + StringDecoder.decode("", "") + recordCount + StringDecoder.decode("", "")
                        + cacheSize);
        return cacheSize;
    }

    /**
     * 获取key frame
     */
    private long findKeyFrameBefore(long timeUs) {
        // Map keys equal values and TreeMap keeps them ascending, so scanning from the end returns
        // the largest key frame at or before timeUs. Returns -1 when there are none or none is
        // early enough; a lone key frame is returned even if it lies after timeUs.
        List<Long> keyFrameList = new ArrayList<>(keyFrames.values());
        if (keyFrameList.isEmpty()) {
            return -1;
        }
        if (keyFrameList.size() == 1) {
            return keyFrameList.get(0);
        }
        for (int i = keyFrameList.size() - 1; i >= 0; i--) {
            long keyFrame = keyFrameList.get(i);
            if (timeUs < keyFrame) {
                continue;
            }
            return keyFrame;
        }
        return -1;
    }

    /**
     * 最多预取60秒
     */
    private void prefetchKeyFrames() {
        // The last 60 s are scanned on the calling thread; the thread then covers clip start up to
        // end − 60 s − 1. t is the start time in ms, used only for the log.
        long endTime = clip.getEndTime();
        long start = Math.max(clip.getEndTime() - 60 * 1000000L, clip.getStartTime());
        long t = System.currentTimeMillis();
        collectKeyFrames(start, endTime);
        new Thread(() -> prefetchAsync(60 * 1000000L,
                t
        )).start();
    }

    /**
     * Walks backward in 60 s chunks [max(clip start, end − 60 s), end]. The loop also runs when
     * endTime equals start, so clip 0–150 s with start 90 s reads 90–150 s and then 30–90 s.
     * Duplicate times collapse in the map. On stop it releases the helper and exits.
     */
    private void collectKeyFrames(long start, long endTime) {
        while (endTime >= start) {
            if (stopped) {
                releaseThumbnailUtil();
                break;
            }
            long clipStart = clip.getStartTime();
            long endUs = endTime - 60 * 1000000L;
            long from = Math.max(clipStart, endUs);
            long[] frames = thumbnailUtil.
                    native_GetKeyFrameTimeUs(
                            from,
                            endTime);
            if (frames != null && frames.length > 0) {
                for (long i : frames) {
                    keyFrames.put(i, i);
                }
            }
            endTime = endUs;
        }
    }

    /**
     * Example with windowUs 990,000 and timeUs 10,000,000: key frame 9,000,000 gives a gap above
     * the window, so the start is 9,010,000; key frame 9,500,000 gives a gap between 99 ms and the
     * window, so the start is 9,500,000; key frame 9,950,000 after clip start gives max(start,
     * 9,010,000). A missing key frame (−1) always takes the first branch. The result is never
     * below clip start.
     */
    private long resolveFrameTime(long timeUs) {
        long keyframe = findKeyFrameBefore(timeUs);
        long ret;
        if (timeUs - keyframe > windowUs) {
            ret = timeUs - windowUs;
        } else {
            if (timeUs - keyframe > 99000L) {
                ret = keyframe;
            } else {
                if (keyframe > clip.getStartTime()) {
                    ret = Math.max(clip.getStartTime(), timeUs - windowUs);
                } else {
                    ret = keyframe;
                }
            }
        }
        //有效范围控制
        if (ret < clip.getStartTime()) {
            ret = clip.getStartTime();
        }
        // Counts requests, and hits where the window starts exactly on the key frame.
        lastRequestUs++;
        if (keyframe == ret) {
            hitCount++;
        }
        return ret;
    }

    /**
     * 异步预取剩余部分
     */
    private void prefetchAsync(long after, long t) {
        // Covers clip start up to end − after − 1, clamped to clip start, then releases the helper
        // and logs the elapsed milliseconds.
        long end = clip.getEndTime() - after - 1L;
        end = Math.max(end, clip.getStartTime());
        collectKeyFrames(clip.getStartTime(), end);
        releaseThumbnailUtil();
        AppLog.error(TAG, StringDecoder.decode("", "") + (System.currentTimeMillis() - t));
    }

    /**
     * 初始化缓存
     */
    private void initCache() {
        // Sets the texture cache limit to a quarter of total RAM in MB times 1024, then requests
        // cacheSize buffers before releasing any, so that many are requested at the same time.
        long maxSize = MemoryUtils.getTotalRamMb(context) / 4;
        maxSize *= 1024L;
        LruTextureCache.getInstance(context).setMaxSize(maxSize);
        //预先分配texture
        List<FrameBuffer> frameBufferList = new ArrayList<>();
        for (int i = 0; i < cacheSize; i++) {
            frameBufferList.add(LruTextureCache.getInstance(context).get2(width, height));
        }
        for (FrameBuffer frameBuffer : frameBufferList) {
            frameBuffer.release();
        }
    }

    private void releaseThumbnailUtil() {
        FfmpegThumbnailUtil.releaseInstance(thumbnailUtil);
        thumbnailUtil = null;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    /**
     * −1 asks for the first window, which ends at clip end; otherwise the window ends 1 µs before
     * the given start. Returns null once that start has reached clip start, which ends the walk.
     */
    public VideoClipProperty getClipProperty(long startTime) {
        VideoClipProperty property = new VideoClipProperty();
        long endTimeUs;
        if (startTime == -1) {
            endTimeUs = clip.getEndTime();
        } else {
            if (startTime <= clip.getStartTime())
                return null;
            endTimeUs = startTime - 1;
        }
        property.endTime = endTimeUs;
        property.startTime = resolveFrameTime(endTimeUs);
        return property;
    }

    public void start(Context context, int width, int height, VideoClip2 clip) {
        this.context = context;
        this.clip = clip;
        this.width = width;
        this.height = height;
        thumbnailUtil.open(clip.getMediaInfo().getPath(),
                width, height, true);
        prefetchKeyFrames();
        //根据可用内存更新缓存区的数目
        this.cacheSize = computeCacheSize();
        //初始化缓存
        initCache();
        // Example: cacheSize 30 gives 990,000 µs, 33,000 µs per cached frame.
        windowUs = cacheSize * 33000;
    }

    public void stop() {
        this.stopped = true;
    }
}

/*
 * Produces audio waveform bytes for a time range of a media file, taking them from memory, from
 * one-minute chunk files on disk, or from the native generator. getWaveform returns an exact
 * cached entry at once, or queues a load on one background thread and returns null. A load first
 * slices any cached entry whose range covers the request, and otherwise joins per-minute pieces
 * that are read from disk or generated and saved. Results go into an LRU cache under
 * "path|start|end" and reach listeners on the main thread. cancelLoading flags a running key so
 * its load stops.
 */
package app.settings;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.videoengine.VideoEditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.util.IoUtils;
import app.util.Md5Util;
import app.util3.AppUtils;
import app.util3.FileUtils;

/**
 * 异步加载波形数据
 */
public enum AudioWaveformDataLoader {
    INSTANCE;

    /**
     * Three hours in microseconds is 10,800,000,000; getWaveform returns null without loading for
     * spans of this length or more.
     */
    private static final long LONG_DURATION_THRESHOLD = TimeUnit.HOURS.toMicros(3L);

    /**
     * Results are handed to listeners on the main thread through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a key to false while its load runs and to true once cancelLoading has marked it; a key
     * is absent when no load is active. The wrapper makes each single call atomic, and
     * cancelLoading also locks the map for its check-then-put.
     */
    private final Map<String, Boolean> loadingFlags = Collections.synchronizedMap(new HashMap<>());
    /**
     * This is the LruCache's own backing map, read by reflection in getWaveform, which allows
     * lookups and full scans without going through LruCache.get. Access it only under lock.
     */
    private LinkedHashMap<String, byte[]> cacheMap;
    /**
     * The limit counts bytes through WaveformCache.sizeOf: 1024*1024*10 = 10,485,760 bytes of
     * waveform data, with least recently used entries evicted beyond that.
     */
    private final LruCache<String, byte[]> lruCache = new WaveformCache(1024 * 1024 * 10);  // 波形数据内存缓存池
    /**
     * A single monitor guards lruCache and cacheMap together, so a scan of cacheMap never overlaps
     * a put or remove.
     */
    private final byte[] lock = new byte[0];
    /**
     * This is a plain list with no synchronization.
     */
    private final List<androidx.core.util.Consumer<WaveformInfo>> listeners = new ArrayList<>();
    /**
     * There is one worker thread, so loads run one at a time in the order they were submitted.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Byte offsets [start, end) within a waveform array or chunk file.
     */
    private static class ByteRange {

        public long start;
        public long end;
    }

    /**
     * One time slice of newly generated data: its time range, the matching byte offsets inside
     * that data and the file it is written to.
     */
    private static class WaveformChunk {

        public long start;
        public long end;
        public int byteStart;
        public int byteEnd;
        public String path;  // 每块波形数据存储路径
    }

    /**
     * start and end are the time range the data source covers, and requestStart and requestEnd are
     * the part wanted from it. path is a chunk file path in createChunkRequests but the media path
     * in createRequest, where key names the memory cache entry.
     */
    private static class WaveformRequest {
        public String path;
        public long start;
        public long end;
        public String key;
        public long requestStart;
        public long requestEnd;
    }

    private static class WaveformResult {
        public byte[] data;
        public boolean loaded;
    }

    static class WaveformCache extends LruCache<String, byte[]> {
        WaveformCache(int maxSize) {
            super(maxSize);
        }

        /**
         * An entry's size is its byte length, which makes maxSize a byte budget; null counts as
         * zero.
         */
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value == null ? 0 : value.length;
        }
    }

    /**
     * For example, 0 and 60000000 give "0-60000000.waveform".
     */
    private String chunkFileName(long start, long end) {
        // 缓存分片文件名
        return start + "-" + end + ".waveform";
    }

    /**
     * Chunks are stored under cacheDir/<md5 of media path>/<start>-<end>.waveform, so each media
     * file gets its own folder; FileUtils.createDirectory runs on every call.
     */
    private String chunkFilePath(String filepath, long start, long end) {
        // 缓存分片文件路径
        String md5 = Md5Util.md5(filepath);
        String chunkName = chunkFileName(start, end);
        String cacheDir = AppUtils.getCacheDir(InstashotApplication.getAppContext());
        String dir = cacheDir + File.separator + md5;
        FileUtils.createDirectory(dir);
        return dir + File.separator + chunkName;
    }

    /**
     * Maps a time subrange onto bytes in proportion to the cached range. For example, size 400,
     * cache 0..60,000,000 and request 15,000,000..45,000,000 give bytes 100..300. Returns null
     * when the size is not positive or the range comes out inverted.
     */
    private ByteRange computeByteRange(long originalSize, long cacheStart, long cacheEnd, long requestStart, long requestEnd) {
        if (originalSize <= 0) {
            return null;
        }
        // Identical ranges return the full span directly, which avoids float rounding.
        if (cacheStart == requestStart && cacheEnd == requestEnd) {
            ByteRange range = new ByteRange();
            range.start = 0;
            range.end = originalSize;
            return range;
        }
        float total = cacheEnd - cacheStart;
        // The offsets are computed in float and then truncated toward zero.
        long offset1 = (int) (1.0f * (requestStart - cacheStart) / total * originalSize);
        long offset2 = (int) (1.0f * (requestEnd - cacheStart) / total * originalSize);
        // Both offsets are clamped into [0, originalSize], so a request reaching outside the
        // cached range is trimmed.
        if (offset1 < 0) {
            offset1 = 0;
        }
        if (offset2 > originalSize) {
            offset2 = originalSize;
        }
        if (offset1 > offset2) {
            return null;
        }
        ByteRange range = new ByteRange();
        range.start = offset1;
        range.end = offset2;
        return range;
    }

    /**
     * When the ranges match, this returns the same array rather than a copy; otherwise it returns
     * a new array with the proportional bytes. It returns null when computeByteRange finds no
     * valid range.
     */
    private byte[] sliceBytes(byte[] data, long cacheStart, long cacheEnd, long requestStart, long requestEnd) {
        // 分割波形数据
        ByteRange range = computeByteRange(data.length, cacheStart, cacheEnd, requestStart, requestEnd);
        if (range == null) {
            return null;
        }
        if (cacheStart == requestStart && cacheEnd == requestEnd) {
            return data;
        }
        // 开始分割
        byte[] duration = new byte[(int) (range.end - range.start)];
        System.arraycopy(data, (int) range.start, duration, 0, (int) (range.end - range.start));
        return duration;
    }

    /**
     * Reads the part of a chunk file that matches requestStart..requestEnd, with offsets scaled by
     * the file length. Returns null when the request, its path or the file is missing.
     */
    private byte[] readCachedChunk(WaveformRequest request) {
        if (request == null) {
            return null;
        }
        if (TextUtils.isEmpty(request.path)) {
            return null;
        }

        RandomAccessFile chunkFile = null;
        ByteArrayOutputStream baos = null;
        try {
            File file = new File(request.path);
            if (!file.exists()) {
                return null;
            }
            chunkFile = new RandomAccessFile(file, "r");
            ByteRange range = computeByteRange(file.length(), request.start, request.end, request.requestStart, request.requestEnd);
            if (range == null) {
                return null;
            }
            chunkFile.seek(range.start);
            byte[] bytes = new byte[1024];
            int len;
            long pos = range.start;
            baos = new ByteArrayOutputStream();
            // Reads in 1 KB blocks, and the block that crosses range.end is cut so the output ends
            // exactly there.
            while ((len = chunkFile.read(bytes)) != -1) {
                if (len + pos > range.end) {
                    int le = (int) (range.end - pos);
                    baos.write(bytes, 0, le);
                    break;
                } else {
                    baos.write(bytes, 0, len);
                    pos += len;
                }
            }
            chunkFile.close();
            baos.close();
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(chunkFile);
            IoUtils.closeQuietly(baos);
        }
        // 读取出错时返回已读取的部分数据
        return baos != null ? baos.toByteArray() : null;
    }

    /**
     * Slices the array cached under request.key down to requestStart..requestEnd, taking
     * start..end as the time range that array covers.
     */
    private byte[] getFromMemoryCache(WaveformRequest request) {
        if (request == null) {
            return null;
        }
        byte[] data;
        synchronized (lock) {
            data = lruCache.get(request.key);
        }
        if (data == null) {
            return null;
        }
        return sliceBytes(data, request.start, request.end, request.requestStart, request.requestEnd);
    }

    /**
     * Tries a covering memory entry first and then generation. data stays null when both fail, and
     * loadWaveform treats that as failure.
     */
    private WaveformResult fetchWaveform(String path, long startTimeUs, long endTimeUs) {
        WaveformResult result = new WaveformResult();
        // 查询内存缓存
        byte[] data = findCachedWaveform(path, startTimeUs, endTimeUs);
        if (data == null || data.length <= 0) {
            // 没有缓存
            data = generateWaveform(path, startTimeUs, endTimeUs);
            if (data == null || data.length <= 0) {
                return result;
            }
            result.data = data;
        } else {
            result.data = data;
        }
        result.loaded = false;
        return result;
    }

    /**
     * Builds the range from one-minute pieces in order and joins their bytes. Returns null if the
     * key is cancelled between pieces or the native call yields nothing; a cached piece that reads
     * as empty is skipped. For example, 30,000,000..150,000,000 µs uses files 30000000-60000000,
     * 60000000-120000000 and 120000000-150000000.
     */
    private byte[] generateWaveform(String path, long startTimeUs, long endTimeUs) {
        List<WaveformRequest> requests = createChunkRequests(path, startTimeUs, endTimeUs);
        String key = cacheKey(path, startTimeUs, endTimeUs);
        if (requests == null) {
            return null;
        }
        byte[] result;
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        for (int i = 0; i < requests.size(); i++) {
            WaveformRequest request = requests.get(i);
            if (request == null) {
                continue;
            }
            // The cancel flag is checked before each piece, so a cancel takes effect at the next
            // piece and not during one.
            if (loadingFlags.containsKey(key) && loadingFlags.get(key)) {
                return null;
            }
            File chunkFile = new File(request.path);
            if (!chunkFile.exists()) {
                // 调用底层
                byte[] data = VideoEditor.nativeGenerateWaveformData(path, request.start, request.end, 400);
                if (data == null || data.length == 0) {
                    return null;
                }
                // 缓存
                saveChunks(path, data, request.start, request.end);
                // The piece fits within one minute, so saveChunks above writes one file named
                // exactly request.path, and the next load reads it from disk. Since the ranges are
                // equal, this call returns data itself.
                byte[] chunkData = sliceBytes(data, request.start, request.end, request.requestStart, request.requestEnd);
                if (chunkData != null && chunkData.length > 0) {
                    writer.write(chunkData, 0, chunkData.length);
                }
            } else {
                byte[] data = readCachedChunk(request);
                if (data != null && data.length > 0) {
                    writer.write(data, 0, data.length);
                }
            }
        }
        try {
            result = writer.toByteArray();
            return result;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Gives each piece the path of its cache file.
     */
    private List<WaveformRequest> createChunkRequests(String path, long startTimeUs, long endTimeUs) {
        List<WaveformRequest> requestList = splitTimeRanges(path, startTimeUs, endTimeUs);
        for (int i = 0; i < requestList.size(); i++) {
            WaveformRequest request = requestList.get(i);
            request.path = chunkFilePath(path, request.start, request.end);
        }
        return requestList;
    }

    /**
     * Cuts the range at each whole minute (60,000,000 µs), with the end index rounded up:
     * 150,000,000 gives 3 (pieces 0, 1, 2) and 120,000,000 gives 2. Zero-length pieces are
     * dropped, so an empty range yields an empty list.
     */
    private List<WaveformRequest> splitTimeRanges(String path, long startTimeUs, long endTimeUs) {
        int start = (int) (startTimeUs / 60000000L);
        int end = (int) (endTimeUs % 60000000L == 0 ? endTimeUs / 60000000L : endTimeUs / 60000000L + 1);
        List<WaveformRequest> requestList = new ArrayList<>();
        for (int i = start; i < end; i++) {
            WaveformRequest request = new WaveformRequest();
            request.start = Math.max(startTimeUs, i * 60000000L);
            request.end = Math.min((i + 1) * 60000000L, endTimeUs);
            request.requestStart = request.start;
            request.requestEnd = request.end;
            if (request.requestStart == request.requestEnd) {
                continue;
            }
            requestList.add(request);
        }
        return requestList;
    }

    /**
     * Each listener receives the WaveformInfo of every finished load, on the main thread.
     */
    public void addListener(androidx.core.util.Consumer<WaveformInfo> listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(androidx.core.util.Consumer<WaveformInfo> listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Only a load that is running and not yet cancelled gets marked, and its cached data is
     * dropped. generateWaveform and findCachedWaveform then return null, and loadWaveform clears
     * the flag.
     */
    public void cancelLoading(String path, long startTimeUs, long endTimeUs) {
        String key = cacheKey(path, startTimeUs, endTimeUs);
        synchronized (loadingFlags) {
            if (loadingFlags.containsKey(key) && !loadingFlags.get(key)) {
                loadingFlags.put(key, true);
                synchronized (lock) {
                    lruCache.remove(key);
                }
            }
        }
    }

    /**
     * Runs on the executor. If the key is already in loadingFlags, a load is active, so a
     * duplicate returns at once.
     */
    private void loadWaveform(String path, long startTimeUs, long endTimeUs) {
        String key = cacheKey(path, startTimeUs, endTimeUs);
        if (loadingFlags.containsKey(key)) {
            return;
        }
        Log.e("AudioWaveformDataLoader", "loadWaveformData key = " + key);
        loadingFlags.put(key, false);
        long current = System.currentTimeMillis();
        WaveformResult result = fetchWaveform(path, startTimeUs, endTimeUs);
        // After a failure or cancel the flag is cleared, so a later getWaveform can try again.
        if (result.data == null) {
            loadingFlags.remove(key);
            synchronized (lock) {
                lruCache.remove(key);
            }
            Log.e("AudioWaveformDataLoader", "loadWaveformData failed key = " + key);
            return;
        }
        // The entry is stored before the result is posted, so a listener that calls getWaveform
        // finds it.
        synchronized (lock) {
            lruCache.put(key, result.data);
            postResult(result.data, path, startTimeUs, endTimeUs);
        }
        loadingFlags.remove(key);
        Log.e("AudioWaveformDataLoader", "loadWaveformData success key = " + key);
        Log.e("AudioWaveformDataLoader", "time = " + (System.currentTimeMillis() - current));
    }

    /**
     * Returns the cached array itself for an exact key; otherwise it queues a load and returns
     * null, and the data arrives through listeners. Callers must not modify the returned array,
     * because it is the cached one.
     */
    public byte[] getWaveform(String path, long startTimeUs, long endTimeUs) {
        // 时长超过 3 小时的 不加载
        boolean isLengthLongerThanThreshold = isLongDuration(startTimeUs, endTimeUs);
        if (isLengthLongerThanThreshold) {
            return null;
        }
        String key = cacheKey(path, startTimeUs, endTimeUs);
        // Reads LruCache's private "map" field. If reflection fails, cacheMap stays null, the
        // attempt repeats on the next call, and every call queues a load.
        if (cacheMap == null) {
            try {
                Class<?> superclass = lruCache.getClass().getSuperclass();
                if (superclass != null) {
                    Field field = superclass.getDeclaredField("map");
                    field.setAccessible(true);
                    cacheMap = (LinkedHashMap) field.get(lruCache);
                }
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            }
        }
        synchronized (lock) {
            // containsKey on the backing map checks presence without LruCache.get recording a
            // miss. A hit then goes through get, which marks the entry as recently used.
            if (cacheMap != null && cacheMap.containsKey(key)) {
                return lruCache.get(key);
            }
        }
        // 没有缓存 异步加载
        loadWaveformAsync(path, startTimeUs, endTimeUs);
        return null;
    }

    /**
     * Scans memory entries for the same path, ignoring case, with a range that covers the request,
     * and slices that entry's bytes. The first covering entry decides the result even if its slice
     * is empty. Returns null when cancelled, when nothing covers the range, or on any exception,
     * including a null cacheMap.
     */
    private byte[] findCachedWaveform(String path, long startTimeUs, long endTimeUs) {
        String key = cacheKey(path, startTimeUs, endTimeUs);
        if (loadingFlags.containsKey(key) && loadingFlags.get(key)) {
            return null;
        }
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        try {
            synchronized (lock) {
                Iterator<Map.Entry<String, byte[]>> iterator = cacheMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, byte[]> entry = iterator.next();
                    String item = entry.getKey();
                    // Keys have the form path|start|end, so the split gives [path, start, end].
                    String[] array = item.split("\\|");
                    if (array.length < 3) {
                        continue;
                    }
                    long start = Long.parseLong(array[1]);
                    long end = Long.parseLong(array[2]);
                    if (array[0].equalsIgnoreCase(path) && start <= startTimeUs && end >= endTimeUs) {
                        WaveformRequest request = createRequest(path, start, end, item, startTimeUs, endTimeUs);
                        byte[] data = getFromMemoryCache(request);
                        if (data == null || data.length <= 0) {
                            return null;
                        }
                        writer.write(data, 0, data.length);
                        return writer.toByteArray();
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Packs the result and posts delivery to the main thread, so listeners do not run on the
     * worker.
     */
    private void postResult(byte[] result, String path, long startTimeUs, long endTimeUs) {
        WaveformInfo info = new WaveformInfo();
        info.data = result;
        info.path = path;
        info.startTimeUs = startTimeUs;
        info.endTimeUs = endTimeUs;

        mainHandler.post(() -> dispatchResult(info));
    }

    private void dispatchResult(WaveformInfo result) {
        notifyListeners(result);
    }

    private void loadWaveformAsync(String path, long startTimeUs, long endTimeUs) {
        executor.execute(() -> loadWaveform(path, startTimeUs, endTimeUs));
    }

    private boolean isLongDuration(long startTimeUs, long endTimeUs) {
        return endTimeUs - startTimeUs >= LONG_DURATION_THRESHOLD;
    }

    private WaveformRequest createRequest(String path, long start, long end, String key, long requestStart, long requestEnd) {
        WaveformRequest request = new WaveformRequest();
        request.path = path;
        request.start = start;
        request.end = end;
        request.key = key;
        request.requestStart = requestStart;
        request.requestEnd = requestEnd;
        return request;
    }

    private String cacheKey(String path, long startTimeUs, long endTimeUs) {
        return path + "|" + startTimeUs + "|" + endTimeUs;
    }

    /**
     * Walks the list from last to first, so a listener that removes itself inside accept does not
     * cause another to be skipped.
     */
    private void notifyListeners(WaveformInfo result) {
        int size = listeners.size();
        for (int i = size - 1; i >= 0; i--) {
            androidx.core.util.Consumer<WaveformInfo> listener = listeners.get(i);
            if (listener == null) {
                continue;
            }
            listener.accept(result);
        }
    }

    /**
     * Writes each one-minute slice of data to its own chunk file; data is non-empty here because
     * generateWaveform checks it first. A failed write closes the stream and deletes the partial
     * file, so it is not later read as a complete chunk.
     */
    private void saveChunks(String path, byte[] data, long startTimeUs, long endTimeUs) {
        // 数据分割和保存
        List<WaveformChunk> chunks = splitIntoChunks(path, data, startTimeUs, endTimeUs);
        // 保存波形数据
        for (int i = 0; i < chunks.size(); i++) {
            File file = new File(chunks.get(i).path);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(data, chunks.get(i).byteStart, chunks.get(i).byteEnd - chunks.get(i).byteStart);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                IoUtils.closeQuietly(fos);
                try {
                    file.delete();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits the range at whole minutes and pairs each slice with its byte offsets in data. For
     * example, 30,000,000..150,000,000 µs with 800 bytes gives 30M-60M at bytes 0-200, 60M-120M at
     * bytes 200-600 and 120M-150M at bytes 600-800.
     */
    private List<WaveformChunk> splitIntoChunks(String path, byte[] data, long cacheStart, long cacheEnd) {
        if (data == null || data.length == 0 || TextUtils.isEmpty(path)) {
            return null;
        }
        int start = (int) (cacheStart / 60000000L);
        int end = (int) (cacheEnd % 60000000L == 0 ? cacheEnd / 60000000L : cacheEnd / 60000000L + 1);
        List<WaveformChunk> chunkList = new ArrayList<>();
        for (int i = start; i < end; i++) {
            WaveformChunk chunk = new WaveformChunk();
            chunk.start = 60000000L * i;
            chunk.end = 60000000L * (i + 1);
            // The first and last slices are clipped to the range ends, while inner slices keep
            // full minutes.
            if (i == start) {
                chunk.start = cacheStart;
            }
            if (i == end - 1) {
                chunk.end = cacheEnd;
            }
            if (chunk.end > cacheEnd) {
                chunk.end = cacheEnd;
            }
            chunk.path = chunkFilePath(path, chunk.start, chunk.end);
            ByteRange range = computeByteRange(data.length, cacheStart, cacheEnd, chunk.start, chunk.end);
            if (range == null) {
                continue;
            }
            chunk.byteStart = (int) range.start;
            chunk.byteEnd = (int) range.end;
            if (chunk.end == chunk.start) {
                continue;
            }
            chunkList.add(chunk);
        }
        return chunkList;
    }

}

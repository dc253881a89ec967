/*
 * Pools GPU frame buffers per thread, counting their memory in kilobytes. get2 first takes an
 * unused buffer of the requested size out of an LruCache, otherwise allocates a new one. put
 * returns a buffer to the pool, and buffers the cache evicts are destroyed. size and count cover
 * buffers this cache created and has not evicted, including ones currently handed out.
 */
package app.image;

import android.content.Context;
import android.util.LruCache;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import app.util.AppLog;
import app.util.MemoryUtils;
import app.util.ReflectionUtils;
import java.lang.reflect.Field;
import java.util.Map;
import strings.StringDecoder;

public class LruTextureCache implements TextureCache {
    private final static String TAG = StringDecoder.decode("", "");
    /**
     * One cache per thread through getInstance, so buffers made on one GL thread are not handed to
     * another.
     */
    private static final ThreadLocal<TextureCache> instances = new ThreadLocal<>();
    private long maxSize;
    private long size = 0;
    private int count = 0;
    private LruCache<FrameBuffer, FrameBuffer> cache;
    private Map<FrameBuffer, FrameBuffer> snapshotMap;

    public LruTextureCache(Context context) {
        this(computeMaxSize(context));
    }

    private FrameBuffer createTexture(int width, int height) {
        FrameBuffer frameBuffer = new FrameBuffer();
        frameBuffer.init(this, width, height);
        size += frameBuffer.getByteSize() / 1024;
        count++;
        return frameBuffer;
    }

    private FrameBuffer takeReusable(int width, int height) {
        // Reads the cache's internal map when reflection found it, avoiding the copy that snapshot
        // makes.
        Map<FrameBuffer, FrameBuffer> snap =
                snapshotMap != null ? snapshotMap : cache.snapshot();
        for (Map.Entry<FrameBuffer, FrameBuffer> entry : snap.entrySet()) {
            if (entry.getValue().matches(width, height)) {
                // LruCache.remove reports the entry with evicted false, so the buffer is not
                // destroyed and the counters stay unchanged; returning at once keeps the loop from
                // going on over a changed map.
                return cache.remove(entry.getKey());
            }
        }
        return null;
    }

    public static TextureCache getInstance(Context context) {
        if (instances.get() == null) {
            AppLog.debug(TAG, StringDecoder.decode("", ""));
            instances.set(new LruTextureCache(context));
        }
        return instances.get();
    }

    public LruTextureCache(long maxSize) {
        this.maxSize = maxSize;
        initCache();
    }

    private void initCache() {
        // Floor of 10 * 1024 KB, i.e. 10 MB, whatever the caller or computeMaxSize gives.
        maxSize = Math.max(10 * 1024, maxSize);
        cache = new LruCache<FrameBuffer, FrameBuffer>((int) maxSize) {
            @Override
            protected void entryRemoved(boolean evicted, FrameBuffer key, FrameBuffer oldValue, FrameBuffer newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Only real evictions destroy the buffer; removals made by takeReusable keep it
                // alive for the caller.
                if (evicted && oldValue != null) {
                    oldValue.destroy();
                    size -= oldValue.getByteSize() / 1024;
                    count--;
                }
            }

            @Override
            protected int sizeOf(FrameBuffer key, FrameBuffer value) {
                return value.getByteSize() / 1024;
            }
        };
        // 快照map hack
        try {
            Field mapField = ReflectionUtils.findField(LruCache.class, StringDecoder.decode("", ""));
            Object instance = mapField.get(cache);
            if (instance instanceof Map) {
                snapshotMap = (Map<FrameBuffer, FrameBuffer>) instance;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static long computeMaxSize(Context context) {
        // A quarter of used memory converted from MB to KB, e.g. 200 MB gives 200 * 1024 / 4 =
        // 51200 KB; the smaller of this and the bitmap pool size in KB wins.
        float freeMem = MemoryUtils.getUsedMemoryMb() * 1024.0f / 4f;
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context)
                .setBitmapPoolScreens(6.0f)
                .build();
        return Math.min((long)freeMem, calculator.getBitmapPoolSize() / 1024);
    }

    @Override
    public void put(FrameBuffer texture2) {
        // get also marks an existing entry as most recently used; a buffer already pooled is not
        // added twice.
        FrameBuffer old = cache.get(texture2);
        if (old != null) {
            return;
        }
        cache.put(texture2, texture2);
    }

    @Override
    public FrameBuffer get2(int width, int height) {
        FrameBuffer texture = takeReusable(width, height);
        if (texture != null) {
            return texture;
        }
        texture = createTexture(width, height);
        return texture;
    }

    @Override
    public void setMaxSize(long maxSize) {
        this.maxSize = Math.max(10 * 1024, maxSize);
        // Shrinking may evict entries at once, destroying them through entryRemoved.
        cache.resize((int) this.maxSize);
    }


    @Override
    public void clear() {

        // evictAll destroys every pooled buffer; the counters are then zeroed outright, which also
        // drops buffers still handed out from the totals.
        cache.evictAll();
        size = 0;
        count = 0;
    }
}

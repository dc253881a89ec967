/*
 * Pools GPU framebuffers per thread in an LruCache sized in kilobytes, where each entry maps a
 * TextureFrameBuffer to itself. get2 first takes a same-sized buffer out of the cache and
 * otherwise creates one; callers hand it back through put. Only eviction releases GL objects, so
 * buffers taken out stay alive while in use. currentBytes and count track created buffers minus
 * evicted ones.
 */
package app.gl;

import android.content.Context;
import android.util.LruCache;

import app.util.Logger;
import app.util.MemoryUtils;
import app.util.ReflectUtils;

import java.lang.reflect.Field;
import java.util.Map;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

public class FrameBufferCache implements FrameBufferPool {
    private static final String TAG = "FrameBufferCache";
    private long currentBytes = 0;
    private int count = 0;
    /**
     * Each thread gets its own pool from getInstance, created on that thread's first call.
     */
    private static final ThreadLocal<FrameBufferPool> instances = new ThreadLocal<>();
    private long maxBytes;

    private LruCache<TextureFrameBuffer, TextureFrameBuffer> cache;

    /**
     * LruCache's internal map, read by reflection and iterated in access order without the copy
     * that snapshot() makes; it stays null if the lookup fails.
     */
    private Map<TextureFrameBuffer, TextureFrameBuffer> lruMap;

    public FrameBufferCache(long images) {
        this.maxBytes = images;
        setupCache();
    }

    public FrameBufferCache(Context context) {
        this(computeCacheSize(context));
    }

    private TextureFrameBuffer createFrame(int width, int height) {
        TextureFrameBuffer frameBuffer = new TextureFrameBuffer();
        frameBuffer.init(FrameBufferCache.this, width, height);
        currentBytes += frameBuffer.byteSize() / 1024;
        count += 1;
        return frameBuffer;
    }

    private TextureFrameBuffer findReusable(int width, int height) {
        Map<TextureFrameBuffer, TextureFrameBuffer> src = lruMap == null ? cache.snapshot() : lruMap;
        for (Map.Entry<TextureFrameBuffer, TextureFrameBuffer> map : src.entrySet()) {
            // The least recently used matching buffer wins; remove() reports evicted=false to
            // entryRemoved, so the buffer is handed out without being released.
            if (map.getValue().matchesSize(width, height)) {
                return cache.remove(map.getKey());
            }
        }
        return null;
    }

    public static FrameBufferPool getInstance(Context context) {
        if (instances.get() == null) {
            Logger.debug(TAG, "FrameBufferCache created");
            instances.set(new FrameBufferCache(context));
        }
        return instances.get();
    }

    private void setupCache() {
        // Units are kilobytes, matching sizeOf, so the floor is 10240 KB.
        maxBytes = Math.max(10 * 1024, maxBytes);//at least more than 10K
        cache = new LruCache<TextureFrameBuffer, TextureFrameBuffer>((int) maxBytes) {
            @Override
            protected void entryRemoved(boolean evicted, TextureFrameBuffer key, TextureFrameBuffer oldValue, TextureFrameBuffer newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // An explicit remove or replace arrives with evicted false and keeps the buffer
                // alive; evictAll and size trimming release it.
                if (evicted && oldValue != null) {
                    oldValue.release();
                    currentBytes -= oldValue.byteSize() / 1024;
                    count -= 1;
                }
            }

            @Override
            protected int sizeOf(TextureFrameBuffer key, TextureFrameBuffer value) {
                return value.byteSize() / 1024;
            }
        };
        try {
            Field field = ReflectUtils.getField(LruCache.class, "map");
            Object object = field.get(cache);
            if (object instanceof Map) {
                lruMap = (Map<TextureFrameBuffer, TextureFrameBuffer>) object;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private static long computeCacheSize(Context context) {
        // A quarter of the used memory reported in MB, expressed in KB, is capped by Glide's
        // bitmap pool size for six screens. For example, 200 MB used gives 51200 KB, a 48 MB pool
        // gives 49152 KB, and 49152 is chosen.
        float allocateMb = (MemoryUtils.getUsedMemoryMb() * 1024f / 4);
        int available = (new MemorySizeCalculator.Builder(context).setMemoryCacheScreens(6).build()).getBitmapPoolSize() / 1024;
        return Math.min((long) allocateMb, available);
    }

    @Override
    public TextureFrameBuffer get2(int width, int height) {
        TextureFrameBuffer reusable = findReusable(width, height);
        if (reusable != null) {
            return reusable;
        }
        return createFrame(width, height);
    }

    @Override
    public void setMaxSize(long bytes) {
        this.maxBytes = Math.max(10 * 1024, bytes);
        cache.resize((int) maxBytes);
    }

    @Override
    public void put(TextureFrameBuffer frameBuffer) {
        // A buffer already cached is left as is, and the lookup also marks it recently used.
        if (cache.get(frameBuffer) != null) {
            return;
        }
        cache.put(frameBuffer, frameBuffer);
    }

    @Override
    public void clear() {
        // evictAll reports each entry as evicted, which releases every cached buffer before the
        // counters are zeroed.
        cache.evictAll();
        count = 0;
        currentBytes = 0;
    }
}

/*
 * Process-wide registry that hands out one KeyFrameCache per media path, each backed by a file in
 * the record directory whose name is built from a hex digest of the path.
 */
package app.thumbnail.cache;

import android.content.Context;

import com.jalralin.instashot.InstashotApplication;

import app.util.DigestUtils;
import app.util2.AppUtils;
import strings.StringDecoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 关键帧缓存管理单例
 */
public class KeyFrameCacheManager {

    private static final KeyFrameCacheManager INSTANCE = new KeyFrameCacheManager();

    private Map<String, KeyFrameCache> caches = Collections.synchronizedMap(new HashMap<>());
    /**
     * Context and directory are read once, when the singleton is created.
     */
    private final Context context = InstashotApplication.getAppContext();
    private String cacheDirectory = AppUtils.getRecordDir(context);

    private KeyFrameCacheManager() {
    }

    public static KeyFrameCacheManager getInstance() {
        return INSTANCE;
    }

    private String buildCachePath(String filePath) {
        return cacheDirectory + StringDecoder.decode("", "")
                + DigestUtils.digestHex(filePath)
                + StringDecoder.decode("", "");
    }

    /**
     * 获取或创建关键帧缓存
     */
    public synchronized KeyFrameCache getCache(String filePath) {
        KeyFrameCache cache;
        // The method lock makes the check and the insert one step, so a path never gets two
        // caches; a new cache reads its file while the lock is held.
        if (caches.containsKey(filePath)) {
            cache = caches.get(filePath);
        } else {
            cache = new KeyFrameCache(buildCachePath(filePath));
            caches.put(filePath, cache);
        }
        return cache;
    }

    /**
     * 查找关键帧
     */
    public Long findKeyFrameBefore(String filePath, long timestamp) {
        // Creates and loads the cache for the path on first use.
        return getCache(filePath).findKeyFrameBefore(timestamp);
    }
}

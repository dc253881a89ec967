/*
 * Process-wide registry of key-frame indexes, one per media path, each backed by a JSON file in
 * the app's disk cache directory. getFrameIndex builds an index on the first request for a path
 * and memoizes it, and that index loads its file when constructed. findFrameTime goes through the
 * same lookup to map a timestamp to the nearest key frame at or below it, or null.
 */
package app.cache;

import android.content.Context;

import app.util.Md5Util;

import com.jalralin.instashot.InstashotApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.util3.AppUtils;

public class CacheManager {
    // 缓存文件夹
    private String directory;
    // 存储关键帧文件路径
    private Map<String, KeyFrameIndex> cache;

    private final static CacheManager instance = new CacheManager();

    private final Context context;

    private CacheManager()
    {
        cache = Collections.synchronizedMap(new HashMap<String, KeyFrameIndex>());
        context = InstashotApplication.getAppContext();
        directory = AppUtils.getDiskCacheDir(context);
    }

    public static CacheManager getInstance()
    {
        return instance;
    }

    private String getFilePath(String path)
    {
        // The source path is hashed, so any path maps to a flat file name of the form
        // <cacheDir>/<md5>.json.
        return directory + "/" + Md5Util.md5(path) + ".json";
    }

    public synchronized KeyFrameIndex getFrameIndex(String path)
    {
        // The check and the put below rely on this method being synchronized, so one path never
        // gets two indexes.
        if (cache.containsKey(path)) return cache.get(path);
        KeyFrameIndex index = new KeyFrameIndex(getFilePath(path));
        cache.put(path, index);
        return index;
    }

    public Long findFrameTime(String path, long timestamp)
    {
        KeyFrameIndex index = getFrameIndex(path);
        return index.findFloorKeyFrame(timestamp);
    }
}

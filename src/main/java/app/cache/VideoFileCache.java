package app.cache;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The video files that opened drafts use, recorded off the main thread while a draft loads
 * (VideoWorkspace), kept for the life of the process.
 */
public class VideoFileCache {
    private static final VideoFileCache INSTANCE = new VideoFileCache();

    private final Set<String> paths = Collections.synchronizedSet(new LinkedHashSet<>());

    private VideoFileCache() {
    }

    public static VideoFileCache getInstance() {
        return INSTANCE;
    }

    public void add(String path) {
        if (path != null) {
            paths.add(path);
        }
    }
}

package cache;

import java.io.File;

/**
 * A cache of files kept in one folder.
 */
public final class DiskCache {

    private final File directory;

    private DiskCache(File directory) {
        this.directory = directory;
    }

    public static DiskCache create(File directory) {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new DiskCache(directory);
    }

    /**
     * Deletes every file under the folder; the folder itself stays.
     */
    public synchronized void clear() {
        delete(directory, false);
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}

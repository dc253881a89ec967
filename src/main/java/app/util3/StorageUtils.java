package app.util3;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Free and total space of the storages, in bytes for a path and in megabytes for a whole storage.
 */
public class StorageUtils {
    private static final long MB = 1024L * 1024L;

    /**
     * @return the bytes free for the app under the path, 0 when it cannot be read
     */
    public static long getAvailableSpace(String path) {
        try {
            File dir = new File(path);
            while (dir != null && !dir.exists()) {
                dir = dir.getParentFile();
            }
            if (dir == null) {
                return 0L;
            }
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Throwable t) {
            t.printStackTrace();
            return 0L;
        }
    }

    public static long getFreeSpace(String path) {
        return getAvailableSpace(path);
    }

    /**
     * @return the megabytes left under the path once neededMb are written; negative when they do not fit
     */
    public static long getRemainingSpace(String path, long neededMb) {
        return getAvailableSpace(path) / MB - neededMb;
    }

    public static boolean hasEnoughSpace(String path, long neededMb) {
        return getRemainingSpace(path, neededMb) >= 0;
    }

    public static float getFreeInternalSpace() {
        return getAvailableSpace(Environment.getDataDirectory().getPath()) / (float) MB;
    }

    public static float getFreeExternalSpace() {
        return getAvailableSpace(Environment.getExternalStorageDirectory().getPath()) / (float) MB;
    }

    public static float getTotalInternalSpace() {
        return getTotalSpace(Environment.getDataDirectory().getPath()) / (float) MB;
    }

    public static float getTotalExternalSpace() {
        return getTotalSpace(Environment.getExternalStorageDirectory().getPath()) / (float) MB;
    }

    private static long getTotalSpace(String path) {
        try {
            StatFs statFs = new StatFs(path);
            return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        } catch (Throwable t) {
            t.printStackTrace();
            return 0L;
        }
    }

    /**
     * Deletes the files in dir that the filter accepts, and with recursive those in its sub folders too.
     */
    public static void deleteMatchingFiles(Context context, String dir, FilenameFilter filter, boolean recursive) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    deleteMatchingFiles(context, file.getAbsolutePath(), filter, true);
                }
            } else if (filter.accept(file.getParentFile(), file.getName())) {
                file.delete();
            }
        }
    }
}

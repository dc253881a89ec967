/*
 * Reports free space at a path in megabytes, returning 100 when the value is zero or negative or
 * when StatFs fails.
 */
package app.util4;

import android.os.StatFs;

public class StorageUtil {
    public float getFreeSpaceMb(String path) {
        float freeSpace = 100.0f;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            // Free bytes are divided by 1024 twice, e.g. 2048 free blocks of 4096 bytes give 8.0.
            freeSpace = ((((float) (((long) statFs.getFreeBlocks()) * blockSize) / 1024)) / 1024.0f) + 0.0f;
            if (freeSpace <= 0.0f) {
                return 100.0f;
            }
            return freeSpace;
        } catch (Exception e) {
            e.printStackTrace();
            return freeSpace;
        } catch (Error e2) {
            e2.printStackTrace();
            return freeSpace;
        }
    }
}

/*
 * Reports free and total space on external storage, on the data partition or at a given path by
 * multiplying the StatFs block size by a block count, and copies one asset out to a file. Each
 * StatFs getter tries the long variant first and falls back to the int one when that throws, as on
 * platforms lacking the long methods. Failures are printed and turned into fixed values that
 * differ by method: the external getters and getDataTotalMb give 100 MB, getDataFreeMb and
 * getAvailableBytes give 0, and isExternalStorageMounted gives true.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import strings.StringDecoder;

/**
 * 存储空间信息
 */
public class StorageInfo {

    private static final String logTag = StringDecoder.decode("", "");

    /**
     * 将 assets 中的文件拷贝到目标文件
     *
     * @param assetManager AssetManager
     * @param file         目标文件
     * @param assetPath    assets 路径
     */
    public static void copyAsset(final AssetManager assetManager, final File file, final String assetPath) {
        InputStream input = null;
        FileOutputStream outputStream = null;
        try {
            // The asset is opened before the file is touched, so a missing asset leaves the target
            // as it was. createNewFile does nothing for an existing file, and FileOutputStream
            // then truncates it. Every error is printed and swallowed, so callers cannot tell
            // whether the copy happened.
            input = assetManager.open(assetPath);
            file.createNewFile();
            if (!file.isFile() || !file.canWrite()) {
                throw new IOException();
            }
            outputStream = new FileOutputStream(file);
            final byte[] b = new byte[2048];
            while (true) {
                final int read = input.read(b);
                if (read == -1) {
                    break;
                }
                outputStream.write(b, 0, read);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取剩余容量
     *
     * @param statFs StatFs
     * @return long
     */
    @SuppressLint("NewApi")
    public static long getAvailableBlockCount(final StatFs statFs) {
        try {
            // Catching Throwable covers NoSuchMethodError where the long getter is absent; the int
            // getter is then used.
            return statFs.getAvailableBlocksLong();
        } catch (Throwable e) {
            e.printStackTrace();
            return statFs.getAvailableBlocks();
        }
    }

    /**
     * 外部剩余空间
     *
     * @return float
     */
    public static float getExternalFreeMb() {
        try {
            final File externalStorageDirectory = Environment.getExternalStorageDirectory();
            final StatFs statFs = new StatFs(externalStorageDirectory.getPath());
            // The long product is integer-divided by 1024 to KiB and then divided by 1024.0f:
            // 4096-byte blocks with 1000 free give 4096000 bytes, 4000 KiB, 3.90625 MB. A result
            // of 0 or less is replaced by 100.
            final float n = getBlockSize(statFs) * getAvailableBlockCount(statFs) / 1024L / 1024.0f;
            if (n <= 0.0f) {
                return 100.0f;
            }
            return n;
        } catch (VerifyError verifyError) {
            verifyError.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return 100.0f;
    }

    public static float getDataFreeMb() {
        try {
            final StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Unlike getExternalFreeMb both divisions are floating point, and a computed 0 is
            // returned unchanged.
            return getBlockSize(statFs) * getAvailableBlockCount(statFs) / 1024.0f / 1024.0f;
        } catch (Exception | Error ex) {
            ex.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * 获取可用空间字节
     *
     * @param path String
     * @return long
     */
    public static long getAvailableBytes(final String path) {
        // Returns 0 when the path does not exist or StatFs rejects it with
        // IllegalArgumentException; 4096-byte blocks with 262144 available give 1073741824 bytes.
        long blockCount = 0L;
        if (FileUtils2.fileExists(path)) {
            try {
                final StatFs statFs = new StatFs(path);
                blockCount = getBlockSize(statFs) * getAvailableBlockCount(statFs);
                return blockCount;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return 0L;
    }

    /**
     * 获取块数量
     *
     * @param statFs StatFs
     * @return long
     */
    @SuppressLint({"NewApi"})
    public static long getBlockCount(final StatFs statFs) {
        try {
            return statFs.getBlockCountLong();
        } catch (Throwable e) {
            e.printStackTrace();
            return statFs.getBlockCount();
        }
    }

    /**
     * 获取块大小
     *
     * @param statFs StatFs
     * @return long
     */
    @SuppressLint({"NewApi"})
    public static long getBlockSize(final StatFs statFs) {
        try {
            return statFs.getBlockSizeLong();
        } catch (Throwable e) {
            e.printStackTrace();
            return statFs.getBlockSize();
        }
    }

    /**
     * 有效的空间兆字节
     *
     * @param dir         String
     * @param tempSpaceMb long
     * @return long
     */
    public static long getSpareMb(String dir, long tempSpaceMb) {
        // Whole megabytes free minus the reserve, so the result is negative when less than
        // tempSpaceMb is free, and a missing path yields -tempSpaceMb.
        return getAvailableBytes(dir) / 1024 / 1024 - tempSpaceMb;
    }

    /**
     * 获取外部总共容量
     *
     * @return float
     */
    public static float getExternalTotalMb() {
        try {
            final File externalStorageDirectory = Environment.getExternalStorageDirectory();
            final StatFs statFs = new StatFs(externalStorageDirectory.getPath());
            // Same arithmetic and 100 MB substitute as getExternalFreeMb, using the total block
            // count.
            final float n = getBlockSize(statFs) * getBlockCount(statFs) / 1024L / 1024.0f;
            if (n <= 0.0f) {
                return 100.0f;
            }
            return n;
        } catch (VerifyError verifyError) {
            verifyError.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return 100.0f;
    }

    public static float getDataTotalMb() {
        try {
            final File dataDirectory = Environment.getDataDirectory();
            final StatFs statFs = new StatFs(dataDirectory.getPath());
            // The data partition counterpart of getExternalTotalMb, with the same 100 MB
            // substitute.
            final float n = getBlockSize(statFs) * getBlockCount(statFs) / 1024L / 1024.0f;
            if (n <= 0.0f) {
                return 100.0f;
            }
            return n;
        } catch (VerifyError verifyError) {
            verifyError.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return 100.0f;
    }

    /**
     * 是否有足够空间
     *
     * @param path String
     * @param neededMb long
     * @return boolean
     */
    public static boolean hasEnoughSpace(final String path, final long neededMb) {
        // Integer division drops partial megabytes: 5242879 bytes counts as 4 MB, so a request for
        // 5 returns false.
        return getAvailableBytes(path) / 1048576L >= neededMb;
    }

    /**
     * 判断外部存储的状态
     *
     * @return boolean
     */
    public static boolean isExternalStorageMounted() {
        try {
            // The state is compared with a decoded constant; if reading it throws, the method
            // reports true.
            return Environment.getExternalStorageState().equals(StringDecoder.decode("", ""));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return true;
    }
}

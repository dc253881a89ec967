/*
 * Path helpers for the image savers: quiet closing, deleting a target before it is rewritten, and
 * splitting a path into its file name and the Pictures-rooted folder that goes into the MediaStore
 * values.
 */
package com.torsavia.compressor;

import strings.StringDecoder;

import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;

class FileUtils {
    private static final String defaultName = StringDecoder.decode("", "");

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    public static boolean deleteFile(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return false;
        }
        try {
            File file = new File(fullPath);
            // True when nothing is left at the path, so an absent file counts as deleted.
            return !file.exists() || file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getFileName(String dstPath) {
        return getNameAfter(File.separator, dstPath);
    }

    public static String getNameAfter(String marker, String dstPath) {
        if (TextUtils.isEmpty(dstPath)) {
            return "";
        }
        try {
            // With no marker, lastIndexOf gives -1 and substring(0) returns the whole path;
            // "/a/b.jpg" with "/" gives "b.jpg".
            int index = dstPath.lastIndexOf(marker);
            return dstPath.substring(index + 1);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return dstPath;
    }

    public static String getRelativePath(String dstPath) {
        final String fileName = FileUtils.getFileName(dstPath);
        return FileUtils.getSubPath(Environment.DIRECTORY_PICTURES, dstPath, fileName);
    }

    public static String getSubPath(String marker, String fullPath, String fileName) {
        if (TextUtils.isEmpty(fullPath)) {
            return "";
        }
        try {
            int markerIndex = fullPath.lastIndexOf(marker);
            int fileNameIndex = fullPath.lastIndexOf(fileName);
            // Takes from the last "Pictures" up to the separator before the name, so
            // "/sdcard/Pictures/App/x.jpg" gives "Pictures/App". A missing marker makes
            // markerIndex -1, substring throws, and the fallback below is returned.
            return fullPath.substring(markerIndex, fileNameIndex - 1);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return Environment.DIRECTORY_PICTURES + File.separator + defaultName;
    }
}

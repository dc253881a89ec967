/*
 * Path and file helpers for the compressors. They close streams quietly, delete a target before it
 * is rewritten, and split an output path into the display name and relative path that
 * buildEntryValues stores.
 */
package com.torsavia.compressor;

import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;

class CompressUtils {

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * An absent file counts as success. The method returns false for an empty path, a failed
     * delete or an exception.
     */
    public static boolean deleteFile(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            File  file = new File(filePath);
            if(file.exists()) {
                return file.delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getFileName(String pathFile){
        return getSubstringAfterLast(File.separator, pathFile);
    }

    /**
     * With no separator, lastIndexOf gives -1, so substring(0) returns the whole string. For
     * example, "a/b/c.jpg" gives "c.jpg".
     */
    public static String getSubstringAfterLast(String separator, String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        try {
            return str.substring(str.lastIndexOf(separator) + 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String getRelativePath(String outputFileName) {
        String fileName = getFileName(outputFileName);
        return getPathSegment(Environment.DIRECTORY_PICTURES, outputFileName, fileName);
    }

    /**
     * Returns the text from the last itemType up to the separator before fileName. For example,
     * "/sdcard/Pictures/app/x.jpg" gives "Pictures/app". If itemType is absent, n is -1, substring
     * throws, and the fallback path is returned.
     */
    public static String getPathSegment(String itemType, String outputFileName, String fileName) {
        if (TextUtils.isEmpty(outputFileName)) {
            return "";
        }
        try {
            int n = outputFileName.lastIndexOf(itemType);
            int a = outputFileName.lastIndexOf(fileName);
            a--;
            return outputFileName.substring(n, a);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return (Environment.DIRECTORY_PICTURES + File.separator + "photostudio");
    }

}

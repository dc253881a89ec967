package com.jalralin.mvp.presenter;

import java.io.File;
import java.io.FileFilter;

public class DirUtils {

    /**
     * Bytes taken by a file, or by every file under a directory that the filter accepts (a null
     * filter accepts all). A missing path counts 0.
     */
    public static long getDirSize(String path, FileFilter filter) {
        return path == null ? 0L : getDirSize(new File(path), filter);
    }

    private static long getDirSize(File file, FileFilter filter) {
        if (!file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles(filter);
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child, filter);
            }
        }
        return size;
    }
}

/*
 * Keeps one file per key, named by the MD5 of the key, in a folder under the app's cache
 * directory. get decodes that file; put writes it, then trims the oldest files by modification
 * time until the total fits maxSize. Every public method is synchronized on the cache, so writes,
 * trims and clears of one instance never interleave.
 */
package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import app.util.Md5Util;

/**
 * Bitmaps kept as files in one folder of the app's cache, one file per key. When the folder
 * grows past its size, the least recently written files are deleted.
 */
public class DiskCache {
    private final File directory;
    private final boolean compress;
    private final long maxSize;

    private DiskCache(Builder builder) {
        directory = builder.directory;
        compress = builder.compress;
        maxSize = builder.size;
    }

    public static DiskCache open(Builder builder) {
        builder.directory.mkdirs();
        return new DiskCache(builder);
    }

    /** The bitmap stored for the key, or null when none is there. */
    public synchronized Bitmap get(String key) {
        File file = fileOf(key);
        // A missing file gives null, and so does a file that BitmapFactory can not decode.
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** Stores the bitmap as JPEG when compressing, else as PNG. */
    public synchronized void put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        File file = fileOf(key);
        // The folder is recreated if it has gone; if that fails the put is skipped without error.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG is written at quality 90; PNG is lossless and ignores the quality value.
            bitmap.compress(compress ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, compress ? 90 : 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file so get never decodes a truncated image.
            file.delete();
            return;
        }
        trim();
    }

    public synchronized void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private void trim() {
        File[] files = directory.listFiles();
        // A size of 0 or less means no limit, and the builder's size stays 0 unless setSize is
        // called.
        if (files == null || maxSize <= 0) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Oldest first; e.g. three 400 KB files with a 1000 KB limit total 1200 KB, and deleting
        // the oldest leaves 800 KB, which stops the loop.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File fileOf(String key) {
        return new File(directory, Md5Util.md5(key));
    }

    public static class Builder {
        final File directory;
        public boolean compress;
        /**
         * Compared against file lengths, so this is a byte count.
         */
        int size;

        public Builder(Context context, String cacheDir) {
            directory = new File(context.getCacheDir(), cacheDir);
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
}

package app.util2;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import app.ui3.MediaFileUtils;
import app.util.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the editor; the plain file operations stand in FileUtils2.
 */
public class FileUtils extends FileUtils2 {

    public interface NameFilter {
        boolean accept(File dir, String name);
    }

    public static float getAvailableStorageMb() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null || !dir.exists()) {
            dir = Environment.getDataDirectory();
        }
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes() / (1024f * 1024f);
        } catch (IllegalArgumentException e) {
            return 0f;
        }
    }

    public static boolean createDirectory(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean copyDirectory(String src, String dst) {
        File source = new File(src);
        File[] children = source.listFiles();
        if (!source.isDirectory() || children == null || !createDirectory(dst)) {
            return false;
        }
        boolean success = true;
        for (File child : children) {
            String target = dst + File.separator + child.getName();
            success &= child.isDirectory() ? copyDirectory(child.getPath(), target) : copyFile(child.getPath(), target);
        }
        return success;
    }

    public static File writeStreamToFile(InputStream inputStream, String path) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            createDirectory(parent.getPath());
        }
        return saveStreamToFile(inputStream, path);
    }

    public static boolean hasMatchingHeader(String path) {
        try {
            return hasSignatureFile(path);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decodes the image at path and writes it as PNG into the cache folder; returns the new path, or "" on failure.
     */
    public static String saveBitmapToFile(String path, Context context) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return "";
        }
        File out = new File(context.getCacheDir(), new File(path).getName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream) ? out.getPath() : "";
        } catch (IOException e) {
            return "";
        } finally {
            bitmap.recycle();
        }
    }

    public static Uri findMediaUri(Context context, String path) {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(contentUri, cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes the files in dir that the filter accepts; with notifyMedia the media store is told of each.
     */
    public static void deleteFilesAndMedia(Context context, String dir, NameFilter filter, boolean notifyMedia) {
        File folder = new File(dir);
        String[] names = folder.list();
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (filter.accept(folder, name)) {
                File file = new File(folder, name);
                if (deleteFile(file) && notifyMedia) {
                    MediaFileUtils.notifyMediaScanner(context, file.getPath());
                }
            }
        }
    }
}

package app.util;

import java.io.File;

/**
 * Parts of a file path: name, extension and parent directory.
 */
public class FileExtUtils {

    public static String getFileName(String path) {
        return FileUtils2.getFileName(path);
    }

    /** The text after the last dot, or null when there is none. */
    public static String getExtension(String path) {
        return IoUtils.getFileExtension(path);
    }

    public static String getFileExtension(String path) {
        return IoUtils.getFileExtension(path);
    }

    public static String getParentDirectory(String path) {
        return path == null ? null : new File(path).getParent();
    }
}

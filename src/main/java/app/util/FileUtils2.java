/*
 * Groups static helpers for reading, writing, copying, renaming and deleting files by path, File,
 * Uri or stream, plus checks on paths, extensions and the leading bytes of files. Writes go either
 * straight to the target or through a scratch file that is then copied or renamed over it
 * (writeTextWithTemp, saveStreamToFile). copyFileAuto picks chunked FileChannel copying for
 * sources of at least 1 MiB and a 1 KiB buffered stream loop for smaller ones. The only shared
 * state is a set of static decoded string constants. Most methods report failure by logging or
 * printing the stack trace and returning false, null or an empty string rather than throwing.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.common.io.Files;
import strings.StringDecoder;

/**
 * 文件操作工具类
 */
public class FileUtils2
 {

    /**
     * Tag handed to AppLog by the logging calls in this class.
     */
    private static final String logTag = StringDecoder.decode("", "");

    /**
     * One of the two prefixes isStoragePath accepts at the start of a path.
     */
    public static final String storageRootPrefix = StringDecoder.decode("", "");

    public static final String tempSuffix = StringDecoder.decode("", "");

    public static final String backupSuffix = StringDecoder.decode("", "");

    public static final String metaFileName = StringDecoder.decode("", "");

    /**
     * Concatenates the file's lines through a BufferedReader, so line separators are dropped: a
     * file holding "a\nb\n" yields "ab". Returns null, after logging, when the file can't be
     * opened or read.
     */
    public static String readFileText(final String path) {
        try {
            final StringBuilder sb = new StringBuilder();
            final InputStream inputStream = new FileInputStream(new File(path));
            final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb.append(line);
            }
            inputStream.close();
            return sb.toString();
        } catch (FileNotFoundException ex) {
            AppLog.error(logTag, StringDecoder.decode("", "") + ex.toString());
            return null;
        } catch (IOException ex) {
            AppLog.error(logTag, StringDecoder.decode("", "") + ex.toString());
            return null;
        } catch (Throwable t) {
            // Any other throwable is logged without its detail and also yields null.
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return null;
        }
    }

    /**
     * Copies with Guava Files.copy, which replaces existing target content. Returns false when
     * either path is null, the source is missing or a directory, or the copy throws IOException;
     * the target's parent directory is not created here.
     */
    public static boolean copyFile(final String sourcePath, final String pathname) {
        if (pathname != null && sourcePath != null) {
            final File file = new File(sourcePath);
            if (file.exists() && !file.isDirectory()) {
                try {
                    Files.copy(file, new File(pathname));
                    return true;
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    AppLog.errorWithStack(FileUtils2.logTag, StringDecoder.decode("", ""), ex);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * @param path String
     * @param text String
     */
    public static void writeText(String path, String text) {
        try {
            // ensureFile runs first so the path exists as a regular file, with an empty directory
            // at the path removed. FileOutputStream then truncates it, and the writer uses the
            // platform default charset. Failures are logged and swallowed, so the caller cannot
            // tell whether the text was written.
            ensureFile(path);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(path));
            try {
                outputStreamWriter.write(text);
            } finally {
                // Closing in finally flushes the writer and releases the file even when write
                // throws.
                outputStreamWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                            + e);
        }
    }

    /**
     * @param path String
     * @param text String
     */
    public static void writeTextWithTemp(String path, String text) {
        try {
            String extension = PathUtils.getExtension(path);
            // The scratch file is created in the directory named by PathUtils.getPrefix(path),
            // with a timestamped name from createTimestampTempFile and a suffix made of a decoded
            // marker plus the target's extension.
            File file = createTimestampTempFile(PathUtils.getPrefix(path), StringDecoder.decode("", "") + extension);

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));

            outputStreamWriter.write(text);
            outputStreamWriter.close();
            // The full text is written to the scratch file before copyFile replaces the target
            // with it.
            copyFile(file.getPath(), path);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                            + e);
        }
    }

    /**
     * 先写入临时文件，再重命名为目标文件
     *
     * @param inputStream InputStream
     * @param pathname    String
     * @return File
     * @throws IOException
     */
    public static File saveStreamToFile(final InputStream inputStream, final String pathname) throws IOException {
        final File targetFile = new File(pathname);
        // The data first goes to a sibling path formed by appending a decoded suffix to the
        // target's path; any leftover file there is deleted first, and an IOException is thrown
        // when it can't be.
        final File file = new File(targetFile.getPath() + StringDecoder.decode("", ""));
        if (file.exists() && !file.delete()) {
            throw new IOException(StringDecoder.decode("", "") +

                    file.getPath());
        }
        FileOutputStream outputStream = null;
        try {
            if (!file.createNewFile()) {
                throw new IOException(StringDecoder.decode("", "") +

                        file.getPath());
            }
            outputStream = new FileOutputStream(file);
            // Copies in chunks of up to 8096 bytes until read returns -1.
            final byte[] arr = new byte[8096];
            while (true) {
                final int read = inputStream.read(arr);
                if (read == -1) {
                    break;
                }
                outputStream.write(arr, 0, read);
            }
            // An existing target is deleted before the rename, since File.renameTo may fail when
            // the destination exists; the equals test keeps the just-written file from being
            // deleted when both paths coincide.
            if (!file.equals(targetFile) && targetFile.exists() && !targetFile.delete()) {
                throw new IOException(StringDecoder.decode("", "") +

                        targetFile.getPath());
            }
            // When the rename fails, the written data stays at the sibling path and an IOException
            // is thrown.
            if (!file.renameTo(targetFile)) {
                throw new IOException(StringDecoder.decode("", "") +

                        file.getPath());
            }
        } catch (IOException ex) {
            // Rethrows as a new IOException carrying only the message, so the original stack trace
            // is not kept.
            throw new IOException(ex.getMessage());
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
        return targetFile;
    }


    /**
     * Returns true only when a non-null closeable closed without IOException; null gives false,
     * and an IOException is printed, not thrown.
     */
    public static boolean closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
                return true;
            }
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 使用 FileChannel 分块拷贝文件
     *
     * @param file  源文件
     * @param targetFile 目标文件
     * @return 返回是否成功
     */
    public static boolean copyFileChannel(final File file, final File targetFile) {
        // Copies through FileChannel.transferTo in 1 MiB (1048576-byte) chunks. Returns false for
        // a null argument or a missing source. The target's parent directories are created through
        // ensureDirectory and a missing target file is created first. An exception while copying
        // is logged and yields false; both channels are closed in every case.
        boolean b = false;
        if (file == null) {
            return false;
        }
        if (targetFile == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        final File parentFile = targetFile.getParentFile();
        if (parentFile != null) {
            ensureDirectory(parentFile.getAbsolutePath());
        }
        if (!targetFile.exists()) {
            try {
                // createNewFile returning false ends with false; an exception here is printed and
                // the copy below is still attempted.
                if (!targetFile.createNewFile()) {
                    return false;
                }
            } catch (Exception ex) {
                targetFile.delete();
                ex.printStackTrace();
            }
        }
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(file).getChannel();
            outChannel = new FileOutputStream(targetFile).getChannel();
            long position = 0L;
            long transferTo;
            do {
                // transferTo may move fewer bytes than asked, so the position advances by what it
                // reports. For a 2.5 MiB source the passes move 1 MiB, 1 MiB and 0.5 MiB, then a
                // fourth pass moves 0 with position equal to size and the loop ends.
                transferTo = inChannel.transferTo(position, 1048576L, outChannel);
                position += transferTo;
                inChannel.position(position);
            } while (transferTo > 0L || position < inChannel.size());
            b = true;
        } catch (Exception ex) {
            AppLog.error(FileUtils2.logTag, StringDecoder.decode("", "") + ex.getMessage());
            ex.printStackTrace();
        } finally {
            closeQuietly(inChannel);
            closeQuietly(outChannel);
        }
        return b;
    }

    /**
     * 拷贝文件 流
     *
     * @param file  源文件
     * @param targetFile 目标文件
     * @return 返回是否成功
     */
    public static boolean copyFileStreams(final File file, final File targetFile) {
        // Returns false for a null argument or a missing source. Unlike copyFileChannel it creates
        // no parent directories, so a target whose directory is missing makes FileOutputStream
        // throw and the method return false. Any Throwable while copying closes both streams and
        // yields false; close errors after a full copy are printed and still return true.
        if (file == null) {
            return false;
        }
        if (targetFile == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        if (!targetFile.exists()) {
            try {
                // The result of createNewFile is ignored; FileOutputStream below creates or
                // truncates the file either way.
                targetFile.createNewFile();
            } catch (Exception ex) {
                targetFile.delete();
                ex.printStackTrace();
            }
        }
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(targetFile);
            final byte[] buffer = new byte[1024];
            while (true) {
                final int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Throwable t3) {
                    t3.printStackTrace();
                }
            }
            return false;
        }
        try {
            inputStream.close();
            fileOutputStream.close();
        } catch (Throwable t2) {
            t2.printStackTrace();
        }
        return true;
    }

    /**
     * Takes ownership of both streams: they are closed on success and on failure, so callers must
     * not reuse them. Returns false for a null stream or any Throwable while copying.
     */
    public static boolean copyStream(final InputStream inputStream, final OutputStream outputStream) {
        if (inputStream == null) {
            return false;
        }
        if (outputStream == null) {
            return false;
        }
        try {
            final byte[] buffer = new byte[1024];
            while (true) {
                final int read = inputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } finally {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
            return false;
        }
        closeQuietly(inputStream);
        closeQuietly(outputStream);
        return true;
    }

    /**
     * Chooses the copier by size: a source of 1048576 bytes or more uses copyFileChannel, anything
     * smaller uses copyFileStreams. A 1048575-byte file takes the stream path and a 1048576-byte
     * file the channel path.
     */
    public static boolean copyFileAuto(final File file, final File targetFile) {
        if (file == null) {
            return false;
        }
        if (targetFile == null) {
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        if (file.length() >= 1048576L) {
            return copyFileChannel(file, targetFile);
        }
        return copyFileStreams(file, targetFile);
    }


    /**
     * @param prefix String
     * @param suffix String
     * @return String
     */
    @SuppressLint({"SimpleDateFormat"})
    public static String insertTimestamp(String prefix, String suffix) {
        // The pattern is a decoded constant and the formatter uses the device's default locale,
        // unlike createTimestampTempFile, which fixes Locale.US.
        return prefix + new SimpleDateFormat(StringDecoder.decode("", "")).format(new Date()) + suffix;
    }

    /**
     * 文件是否建立
     *
     * @param path String
     */
    public static void ensureFile(String path) {
        // A directory at the path is deleted first, which File.delete only manages when it is
        // empty; an existing regular file is left untouched. createNewFile throws when the parent
        // directory is missing, and every exception is printed and swallowed.
        try {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                file.delete();
            }
            if (!file.isFile()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param dirPath String
     * @param suffix String
     * @return File
     * @throws IOException
     */
    public static File createTimestampTempFile(String dirPath, String suffix) throws IOException {
        // Locale.US keeps the timestamp in ASCII digits. File.createTempFile adds its own random
        // part between prefix and suffix, creates the file, and throws IOException when it cannot
        // be created in that directory.
        String timestamp = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.US).format(new Date());
        return File.createTempFile(StringDecoder.decode("", "") + timestamp + StringDecoder.decode("", ""),
                suffix, new File(dirPath));
    }


    /**
     * A temp file in the given directory, named with the current time and ending in suffix.
     */
    public static File createTempFile(File dir, String suffix) throws IOException {
        // Passes the directory as a path string to createTimestampTempFile.
        return createTimestampTempFile(dir.getPath(), suffix);
    }

    /**
     * The directory that holds the path, created when missing.
     */
    public static File getParentDir(String path) {
        // mkdirs' result is not checked, so the returned directory may still be missing; null
        // comes back when the path has no parent component.
        File dir = new File(path).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Moves the file to the target path, replacing what was there.
     */
    public static boolean renameFile(String from, String to) {
        // The existing target is deleted before File.renameTo; false comes back for an empty path,
        // an undeletable target or a failed rename.
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return false;
        }
        File target = new File(to);
        if (target.exists() && !target.delete()) {
            return false;
        }
        return new File(from).renameTo(target);
    }

    /**
     * 删除递归
     *
     * @param file File
     * @return boolean
     */
    public static boolean deleteRecursively(final File file) {
        // Children are deleted first because File.delete fails on a non-empty directory. Their
        // results are ignored, so the return value only reports whether the given file or
        // directory itself was removed; a missing file gives false. When listFiles returns null
        // the directory delete is tried directly.
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            final File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (int length = listFiles.length, i = 0; i < length; ++i) {
                    deleteRecursively(listFiles[i]);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(final File file) {
        boolean deleteFilePath = false;
        if (file != null) {
            // Null gives false; otherwise the absolute path goes to deleteFilePath.
            deleteFilePath = deleteFilePath(file.getAbsolutePath());
        }
        return deleteFilePath;
    }

    /**
     * 文件删除
     *
     * @param pathname String
     * @return boolean
     */
    public static boolean deleteFilePath(final String pathname) {
        // Every call is logged at error level with the path, before the empty check.
        AppLog.error(FileUtils2.logTag, StringDecoder.decode("", "") + pathname);
        if (TextUtils.isEmpty(pathname)) {
            return false;
        }
        try {
            final File file = new File(pathname);
            // A path that does not exist counts as deleted and returns true.
            return !file.exists() || file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * @param path String
     * @return String
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        try {
            // Returns the text before the last decoded separator. When the separator is absent
            // lastIndexOf gives -1, substring(0, -1) throws StringIndexOutOfBoundsException, and
            // the catch turns it into an empty string.
            return path.substring(0, path.lastIndexOf(StringDecoder.decode("", "")));
        } catch (Throwable tr) {
            tr.printStackTrace();
            return "";
        }
    }

    /**
     * @param path String
     * @return String
     */
    public static String ensureParentDir(String path) {
        // Creates nothing: passes the parent path from getParentPath to TextUtil.getUrlFileName
        // and returns its result.
        return TextUtil.getUrlFileName(getParentPath(path));
    }

    /**
     * 文件可读
     *
     * @param path String
     * @return boolean
     */
    public static boolean canReadFile(String path) {
        // Null or empty paths count as unreadable; otherwise File.canRead decides.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).canRead();
    }

    /**
     * @param path String
     * @return long
     */
    public static long getFileLength(String path) {
        if (path == null) {
            return 0;
        }
        // File.length gives 0 for a missing file, so 0 also stands for absent.
        return new File(path).length();
    }

    /**
     * @param path String
     * @return String
     */
    public static String getDirectoryPath(String path) {
        // Keeps everything up to and including the last separator, so the result ends with it; a
        // path without one comes back unchanged. The path must not be null.
        if (path.contains(StringDecoder.decode("", ""))) {
            return path.substring(0, path.lastIndexOf(StringDecoder.decode("", "")) + 1);
        }
        return path;
    }

    /**
     * @param pathname String
     * @return String
     */
    public static String getFileName(String pathname) {
        if (pathname == null)
            return "";
        int index = pathname.lastIndexOf(StringDecoder.decode("", ""));
        // Returns the text after the last separator only when that separator sits past index 0 and
        // is not the final character; a separator at index 0 or at the end, or none at all, gives
        // an empty string.
        if (index > 0) {
            index++;
            if (index < pathname.length()) {
                return pathname.substring(index);
            }
        }
        return "";
    }

    /**
     * 判断Directory是否文件夹
     *
     * @param dir String
     * @return boolean
     */
    public static boolean isDirectoryPath(String dir) {

        // Null or empty gives false, otherwise File.isDirectory decides.
        if (TextUtils.isEmpty(dir))
            return false;

        return new File(dir).isDirectory();
    }

    /**
     * @param uri Uri
     * @return boolean
     */
    public static boolean isLocalFileUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        if (TextUtils.isEmpty(uri.toString())) {
            return false;
        }
        // Requires both a storage prefix on the Uri's string form and an existing file at the path
        // FileUtils.uriToPath derives.
        return isStoragePath(uri.toString()) && fileExists(FileUtils.uriToPath(uri));
    }

    public static boolean fileExists(final String path) {
        // Null and empty paths count as missing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * @param pathname String
     * @return boolean
     */
    public static boolean isStoragePath(String pathname) {
        boolean startsWith = false;
        if (pathname != null) {
            // Accepts either storageRootPrefix or a second decoded prefix; null gives false.
            startsWith = (pathname.startsWith(FileUtils2.storageRootPrefix) || pathname.startsWith(StringDecoder.decode("", "")));
        }
        return startsWith;
    }

    /**
     * 是否有签約（比较文件头部字节）
     *
     * @param context Context
     * @param uri     Uri
     * @return boolean
     */
    public static boolean hasSignature(final Context context, final Uri uri) {
        InputStream openInputStream = null;
        boolean matched = true;
        try {
            // Reads up to the first 8 bytes through the ContentResolver and compares them with the
            // bytes of a decoded constant, checking only as many bytes as the constant has. Any
            // Throwable, including a failed open or an index past the 8-byte buffer, closes the
            // stream and returns false.
            openInputStream = context.getContentResolver().openInputStream(uri);
            final byte[] b = new byte[8];
            openInputStream.skip(0L);
            openInputStream.read(b, 0, 8);
            // getBytes uses the platform default charset.
            final byte[] bytes = StringDecoder.decode("", "").getBytes();
            for (int n = 0; n < bytes.length; n++) {
                if (b[n] != bytes[n]) {
                    matched = false;
                    break;
                }
            }
        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } finally {
                if (openInputStream != null) {
                    try {
                        openInputStream.close();
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
            return false;
        }
        try {
            openInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return matched;
    }


    /**
     * 比较文件头部字节
     *
     * @param pathname String
     * @return boolean
     * @throws IOException
     */
    public static boolean hasSignatureFile(final String pathname) throws IOException {
        FileInputStream fileInputStream = null;
        boolean matched = true;
        try {
            final File file = new File(pathname);
            // Same header comparison as hasSignature but on a local path, with a precondition: a
            // missing path, a directory or a file under 8 bytes throws IOException instead of
            // returning false. Other I/O errors also propagate; the stream is closed in finally
            // either way.
            if (!file.exists() || file.isDirectory() || file.length() < 8L) {
                throw new IOException(StringDecoder.decode("", "") + file.getAbsolutePath()
                        + StringDecoder.decode("", ""));
            }
            fileInputStream = new FileInputStream(file);
            final byte[] b = new byte[8];
            fileInputStream.skip(0L);
            fileInputStream.read(b, 0, 8);
            final byte[] bytes = StringDecoder.decode("", "").getBytes();
            for (int i = 0; i < bytes.length; i++) {
                if (b[i] != bytes[i]) {
                    matched = false;
                    break;
                }
            }
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return matched;
    }

    /**
     * 是否為文件
     *
     * @param path String
     * @return boolean
     */
    public static boolean isFileType(String path) {
        String extension = PathUtils.getExtension(path);
        // True only when the extension from PathUtils.getExtension equals a decoded constant,
        // ignoring case; an empty extension gives false.
        return !TextUtils.isEmpty(extension) && StringDecoder.decode("", "").equalsIgnoreCase(extension);
    }


    /**
     * 是否为路径
     *
     * @param uriString String
     * @return boolean
     */
    public static boolean isStorageUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return false;
        }
        // The prefix test runs on the string form after Uri.parse, not on the raw input.
        return isStoragePath(Uri.parse(uriString).toString());
    }

    /**
     * 文件夹是否建立
     *
     * @param filePath 文件路径
     */
    public static void ensureDirectory(String filePath) {
        try {
            File file = new File(filePath);
            // Mirror of ensureFile: a regular file at the path is deleted so mkdirs can create the
            // directory and any missing parents; failures are printed and swallowed.
            if (file.exists() && file.isFile()){
                file.delete();
            }
            if (!file.isDirectory()){
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAnimatedFile(String path) {
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            // Looks for the ASCII bytes "GIF8" at the start, the header shared by GIF87a and
            // GIF89a; fewer than 4 bytes read or any IOException gives false.
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the file into the app's cache dir and returns the copy's path, or null when the copy fails.
     */
    public static String convertToCachePath(String path, Context context) {
        // The copy keeps the source's file name, so two sources with the same name map to the same
        // cache path and the later copy overwrites the earlier.
        String target = new File(context.getCacheDir(), new File(path).getName()).getAbsolutePath();
        return copyFile(path, target) ? target : null;
    }

    /**
     * A video in a container other than the common mp4 family.
     */
    public static boolean isSpecialFormat(String path) {
        String extension = PathUtils.getExtension(path);
        // String.matches must cover the whole extension and (?i) ignores case, so "MP4" counts as
        // common while "mkv" or "mp4x" count as special; a path without an extension is not
        // special.
        return !TextUtils.isEmpty(extension) && !extension.matches("(?i)mp4|m4v|mov|3gp");
    }

}

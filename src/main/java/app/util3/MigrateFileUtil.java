/*
 * Moves the app's working folders, each named in getProfileFolderNames, from the external files
 * directory and the saved legacy path into the app root directory on one background thread. start
 * posts a delayed slow hint to the main thread and queues runMigration. That method resets the
 * counters, scans every old folder to record per-folder file counts and sizes, checks free space,
 * then renames each folder whole and falls back to renaming or copying entry by entry. Progress is
 * the share of scanned bytes moved so far. Afterwards stored recent paths are rewritten, a text
 * report is built and weakly held listeners get the result.
 */
package app.util3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.analytics2.ToastUtils2;
import app.material.MaterialStorage;
import app.settings.AppPreferences;
import app.util.FileUtils2;
import app.util.IoUtils;
import app.util.Logger;
import app.util.StorageUtils;

import com.jalralin.exception.MigrateFileException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import slideshow.videomaker.music.photoslideshow.R;

public class MigrateFileUtil {

    private static MigrateFileUtil instance;
    private final String tag = "MigrateFileUtil";
    private Context appContext;
    private long totalSize;
    private int totalFileCount;
    /**
     * A single worker thread, so queued runs never overlap and every counter below is written from
     * that one thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set true at the start of each run; the scan, move and copy loops check it and stop early
     * once it is false.
     */
    private volatile boolean running;
    /**
     * Keyed by absolute folder path and filled during the scan, so a later whole-folder rename can
     * credit that folder's file count and bytes in one step.
     */
    private Map<String, FileStat> fileStats = Collections.synchronizedMap(new TreeMap<String, FileStat>());
    /**
     * 1 MiB; it is both the copy chunk size and the threshold for choosing copyByChannel over
     * copyStream in moveFile.
     */
    private int bufferSize = 1024 * 1024; //1m
    private int copySuccessCount;
    private long copiedSize;
    /**
     * Allocated on the first stream copy of a run and set back to null in runMigration's finally
     * block.
     */
    private byte[] copyBuffer = null;
    /**
     * Once this reaches 5, moveFile stops trying renameTo and copies straight away.
     */
    private int renameFailedCount;
    /**
     * Records sources whose rename failed: true marks a folder, false a single file, and the value
     * picks the label in the report.
     */
    private Map<String, Boolean> renamedFolders = new HashMap<>();
    /**
     * Source absolute path to exception message for every copy that threw; isCopyFailed and the
     * report read it.
     */
    private Map<String, String> failedMessages = new HashMap<>();
    private StringBuilder report = new StringBuilder();
    /**
     * started blocks a second start while a run is in progress and is cleared when the run ends;
     * finished turns true when a run ends and is never reset.
     */
    private volatile boolean started = false;
    private volatile boolean finished = false;
    /**
     * Listeners are held weakly so registration does not keep them alive; every iteration locks
     * the list because it is a synchronized wrapper.
     */
    private List<WeakReference<MigrateListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<MigrateListener>>());
    /**
     * Bound to the main looper, so onSlow is delivered on the main thread while the other
     * callbacks run on the worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable slowHintTask = this::notifySlow;

    public MigrateFileUtil(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Used for an unexpected throwable that aborts the whole run; the wrapped error is logged
     * before listeners get onError.
     */
    private void reportError(Throwable error) {
        ToastUtils2.logException(new MigrateFileException(error));
        synchronized (listeners) {
            for (WeakReference<MigrateListener> listener : listeners) {
                MigrateListener callback = listener.get();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }
    }

    private void notifyProgress(File file, float percent) {
        synchronized (listeners) {
            for (WeakReference<MigrateListener> listener : listeners) {
                MigrateListener callback = listener.get();
                if (callback != null) {
                    callback.onProgress(file, percent);
                }
            }
        }
    }

    /**
     * Used for an expected failure such as lack of space; it logs the error, then calls onFailure
     * while the run continues.
     */
    private void reportFailure(Throwable error) {
        ToastUtils2.logException(new MigrateFileException(error));
        synchronized (listeners) {
            for (WeakReference<MigrateListener> listener : listeners) {
                MigrateListener callback = listener.get();
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        }
    }

    private void notifyFinished(int totalFiles, int copiedFiles, long timeMs, String report) {
        synchronized (listeners) {
            for (WeakReference<MigrateListener> listener : listeners) {
                MigrateListener callback = listener.get();
                if (callback != null) {
                    callback.onFinished(totalFiles, copiedFiles, timeMs, report);
                }
            }
        }
    }

    /**
     * Bumps the stored failure counter once per run when some scanned files were not credited,
     * e.g. 20 scanned and 18 credited adds 1; a run that found no files never counts as failed.
     */
    private void finishTask(long cost) {
        if (totalFileCount != 0 && copySuccessCount < totalFileCount) {
            AppPreferences.setMigrateFailedCount(appContext, AppPreferences.getMigrateFailedCount(appContext) + 1);
        }
        // A fresh builder each run; rename failures are appended before copy failures.
        report = new StringBuilder();
        report.append("totalFileCount = ").append(totalFileCount);
        report.append(", copySuccessFileCount totalFileCount = ").append(copySuccessCount);
        report.append(", duration = ").append(cost).append("\r\n");

        appendRenameFailures();
        appendCopyFailures();
        notifyFinished(totalFileCount, copySuccessCount, cost, report.toString());
    }

    private void notifySlow() {
        synchronized (listeners) {
            for (WeakReference<MigrateListener> listener : listeners) {
                MigrateListener callback = listener.get();
                if (callback != null) {
                    callback.onSlow();
                }
            }
        }
    }

    /**
     * Counts files and sizes below parent. Each subfolder gets its own entry in fileStats, keyed by
     * absolute path, for crediting a later folder rename; its totals are also added to fileStat.
     */
    private void scanFiles(File parent, FileStat fileStat, boolean skipMedia) {
        if (parent == null || !parent.exists()) {
            return;
        }

        // listFiles gives null for a path that is not a readable directory, which ends that branch
        // quietly.
        File[] files = parent.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (!running) {
                break;
            }

            if (file.isFile()) {
                // With skipMedia set, InSlide media files are left out of every total; every call
                // in this class passes false.
                if (!skipMedia || !isMediaFile(file)) {
                    // The global totals grow only at file level, so each file is counted once
                    // however deeply it is nested.
                    totalFileCount++;
                    totalSize += file.length();
                    if (fileStat != null) {
                        fileStat.totalSize += file.length();
                        fileStat.fileCount++;
                    }
                }
            } else {
                FileStat thisStat = new FileStat();
                fileStats.put(file.getAbsolutePath(), thisStat);

                // The child's totals are added to the parent after recursion, so every ancestor's
                // FileStat includes its descendants; for a/x (100 bytes) and a/b/y (50 bytes), b
                // holds 1 file and 50 bytes, a holds 2 files and 150 bytes.
                scanFiles(file, thisStat, false);
                if (fileStat != null) {
                    fileStat.totalSize += thisStat.totalSize;
                    fileStat.fileCount += thisStat.fileCount;
                }
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    private boolean checkSpace(long totalSizeMb, String path) {
        boolean enough = StorageUtils.hasEnoughSpace(path, totalSizeMb);
        // The failure is reported only when there is something to move.
        if (totalFileCount > 0 && !enough) {
            String message = appContext.getResources().getString(R.string.sd_card_full_tip);
            reportFailure(new Exception(message));
        }

        return enough;
    }

    @SuppressWarnings("SameParameterValue")
    private void moveFolderContents(String rootFolder, String childFolder, String newFolder, boolean move) {
        if (TextUtils.isEmpty(rootFolder) || TextUtils.isEmpty(newFolder)) {
            return;
        }

        String folder = rootFolder;
        if (!TextUtils.isEmpty(childFolder)) {
            folder = rootFolder + File.separator + childFolder;
        }

        File folderFile = new File(folder);
        if (!folderFile.exists()) {
            return;
        }

        File[] files = folderFile.listFiles();
        if (files == null) {
            return;
        }

        // Entries of the two profile folders are handled in the reverse of listFiles order.
        if (childFolder.contains(".VideoProfile") || childFolder.contains(".ImageProfile")) {
            List<File> fileList = new ArrayList<>(Arrays.asList(files));
            Collections.reverse(fileList);
            files = new File[fileList.size()];
            fileList.toArray(files);
        }

        for (File file : files) {
            String path = file.getAbsolutePath();
            // The relative name is the path with the root text removed, e.g. root "/old" and
            // "/old/.cache/a.png" give "/.cache/a.png", so the target becomes newFolder + "/" +
            // "/.cache/a.png".
            String fileName = path.replace(rootFolder, "");
            String newPath = newFolder + File.separator + fileName;
            if (file.isFile()) {
                boolean success;
                if (TextUtils.isEmpty(childFolder)) {
                    // files lying directly in the root folder are left in place
                    isMediaFile(file);
                    success = false;
                } else {
                    success = moveFile(file, new File(newPath));
                }
                // The file count is credited here; moveFile and the copy routines already credited
                // the bytes.
                if (success) {
                    addProgress(file, 1, 0);
                }
            } else if (move) {
                FileUtils2.ensureDirectory(newPath);
                // Recursion passes the relative name, so the next level rebuilds its folder path
                // as rootFolder + separator + fileName.
                moveFolderContents(rootFolder, fileName, newFolder, true);
            }
        }
    }

    /**
     * Compares by identity; cleared references never match.
     */
    private boolean hasListener(MigrateListener listener) {
        if (listener == null) {
            return false;
        }

        synchronized (listeners) {
            for (WeakReference<MigrateListener> weakReference : listeners) {
                if (weakReference.get() == listener) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tries a plain rename first and falls back to a byte copy that deletes the source afterwards.
     * Bytes are credited here or inside the copy routines, while the caller credits the file
     * count.
     */
    private boolean moveFile(File oldFile, File newFile) {
        if (oldFile == null || newFile == null) {
            return false;
        }

        File parent = newFile.getParentFile();
        if (parent != null) {
            FileUtils2.ensureDirectory(parent.getAbsolutePath());
        }
        // An existing target is removed first so neither the rename nor the copy collides with it.
        if (newFile.exists()) {
            newFile.delete();
        }
        boolean success = false;
        if (renameFailedCount < 5) {
            success = oldFile.renameTo(newFile);
        }
        if (success) {
            addProgress(oldFile, 0, newFile.length());
            return true;
        }

        // Also reached when the rename was skipped after five failures, so every such file is
        // still recorded and counted.
        renamedFolders.put(oldFile.getAbsolutePath(), false);
        renameFailedCount++;
        Logger.error(tag, "rename file failed " + oldFile + ", to " + newFile + ", mRenameFileFailed = " + renameFailedCount);
        // Files over 1 MiB go through channels and smaller ones through the stream buffer; a 3 MiB
        // file takes copyByChannel.
        if (oldFile.length() > this.bufferSize) {
            return copyByChannel(oldFile, newFile);
        }

        return copyStream(oldFile, newFile);
    }

    @SuppressWarnings("RedundantIfStatement")
    private boolean copyStream(File src, File dest) {
        if (src == null || dest == null) {
            return false;
        }

        if (!src.exists()) {
            return false;
        }

        File parentFile = dest.getParentFile();
        if (parentFile != null) {
            FileUtils2.ensureDirectory(parentFile.getAbsolutePath());
        }
        // An existing dest is reused and leaves newFileCreated false; a failed createNewFile ends
        // the copy, while a thrown exception deletes dest and still goes on to open the streams.
        boolean newFileCreated = false;
        if (!dest.exists()) {
            try {
                newFileCreated = dest.createNewFile();
                if (!newFileCreated) {
                    return false;
                }
            } catch (Exception e) {
                dest.delete();
                e.printStackTrace();
            }
        }

        if (copyBuffer == null) {
            copyBuffer = new byte[bufferSize];
        }

        FileInputStream is = null;
        OutputStream os = null;
        boolean success = newFileCreated;

        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dest);
            // once both streams are open, a failure reports false
            success = false;
            // Reads until read returns -1 or the run stops, crediting each chunk's length to
            // progress as it is written.
            while (running) {
                int len = is.read(copyBuffer);
                if (len <= 0) {
                    break;
                }
                os.write(copyBuffer, 0, len);
                addProgress(src, 0, len);
            }

            // Deleting the source here turns the copy into a move.
            src.delete();
            success = true;
        } catch (Exception e) {
            Logger.error(tag, "copy exception = " + e.getMessage());
            // Keyed by the source absolute path, the same key isCopyFailed expects.
            failedMessages.put(src.getAbsolutePath(), e.getMessage());
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }

        return success;
    }

    private boolean copyByChannel(File src, File dest) {
        if (src == null || dest == null) {
            return false;
        }

        if (!src.exists()) {
            return false;
        }

        File parentFile = dest.getParentFile();
        if (parentFile != null) {
            FileUtils2.ensureDirectory(parentFile.getAbsolutePath());
        }
        boolean newFileCreated = false;
        if (!dest.exists()) {
            try {
                newFileCreated = dest.createNewFile();
                if (!newFileCreated) {
                    return false;
                }
            } catch (Exception e) {
                dest.delete();
                e.printStackTrace();
            }
        }

        FileChannel is = null;
        FileChannel os = null;
        boolean success = newFileCreated;

        try {
            is = new FileInputStream(src).getChannel();
            os = new FileOutputStream(dest).getChannel();
            // once both channels are open, a failure reports false
            success = false;

            long position = 0;
            long transferred;
            do {
                // transferTo may move fewer bytes than asked, so the position is advanced by the
                // amount actually moved and the source channel is set to it.
                transferred = is.transferTo(position, bufferSize, os);
                position += transferred;
                is.position(position);
                addProgress(src, 0, transferred);
            } while (running && (transferred > 0 || position < is.size()));

            src.delete();
            success = true;
        } catch (Exception e) {
            Logger.error(tag, "copyByChannel exception = " + e.getMessage());
            failedMessages.put(src.getAbsolutePath(), e.getMessage());
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }

        return success;
    }

    private void appendCopyFailures() {
        // The header shows the full count, but the loop breaks once count exceeds 10, so at most
        // 11 entries are listed.
        if (failedMessages.size() == 0) {
            return;
        }

        int count = 0;
        report.append("copy file failed total count :").append(failedMessages.size()).append("\r\n");
        for (Map.Entry<String, String> entry : failedMessages.entrySet()) {
            report.append(entry.getKey());
            report.append(", message: ").append(entry.getValue()).append("\r\n");
            count++;
            if (count > 10) {
                break;
            }
        }
    }

    private void appendRenameFailures() {
        if (renamedFolders.size() == 0) {
            return;
        }

        // Same limit as the copy list: the total appears in the header and at most 11 paths
        // follow.
        int count = 0;
        report.append("rename folder and file failed total count :").append(renamedFolders.size()).append("\r\n");
        for (Map.Entry<String, Boolean> entry : renamedFolders.entrySet()) {
            if (entry.getValue()) {
                report.append("folder: ");
            } else {
                report.append("file: ");
            }

            report.append(entry.getKey()).append("\r\n");
            count++;
            if (count > 10) {
                break;
            }
        }
    }

    private String getNewRootPath() {
        return AppUtils.getAppRootDir(appContext);
    }

    private String getLegacyPath() {
        return AppPreferences.getSavePath(appContext);
    }

    /**
     * Null when external storage has no files directory, and runMigration then skips this root.
     */
    private String getExternalPath() {
        if (appContext.getExternalFilesDir("") != null) {
            return AppUtils.getInslideDir(appContext);
        } else {
            return null;
        }
    }

    /**
     * The fixed set of folder names moved under each old root; the list order is the processing
     * order.
     */
    private List<String> getProfileFolderNames() {
        return Arrays.asList(".VideoProfile", ".ImageProfile", ".videoThumbnailDiskCache",
                ".crash", ".filter", ".log", "log", ".precode", ".sound", ".image",
                ".record", ".cache", ".screenCapture", ".sticker", ".store", ".diskCache", ".disk_cache", "Facebook", "Instagram");
    }

    private boolean isImageFile(File file) {
        if (file == null) {
            return false;
        }

        if (file.isFile()) {
            String fileName = file.getName();
            // Pattern.matches needs the whole name to match, e.g.
            // "InSlide_12345678_123456789.jpg".
            String regex = String.format("%s\\d{8}_\\d{9}%s", "InSlide_", ".jpg");
            return Pattern.matches(regex, fileName);
        }

        return false;
    }

    private boolean isVideoFile(File file) {
        if (file == null) {
            return false;
        }

        if (file.isFile()) {
            String fileName = file.getName();
            String regex = String.format("%s\\d{8}_\\d{9}%s", "InSlide_", ".mp4");
            return Pattern.matches(regex, fileName);
        }

        return false;
    }

    private boolean isMediaFile(File file) {
        return isImageFile(file) || isVideoFile(file);
    }

    /**
     * Runs on the executor thread; the counters are reset first because one instance serves every
     * run.
     */
    private void runMigration() {
        totalFileCount = 0;
        copySuccessCount = 0;
        renameFailedCount = 0;
        totalSize = 0;
        copiedSize = 0;
        running = true;
        fileStats.clear();
        renamedFolders.clear();
        failedMessages.clear();

        try {
            List<String> oldPublicFolderPaths = new ArrayList<>();
            String externalPath = getExternalPath();
            String oldLegacyPath = getLegacyPath();
            String profileFolder = getNewRootPath();
            // The external root is added before the legacy root, and an empty or null root is left
            // out.
            if (!TextUtils.isEmpty(externalPath)) {
                oldPublicFolderPaths.add(externalPath);
            }

            if (!TextUtils.isEmpty(oldLegacyPath)) {
                oldPublicFolderPaths.add(oldLegacyPath);
            }
            long startMs = System.currentTimeMillis();
            List<String> names = getProfileFolderNames();
            for (int i = 0; i < oldPublicFolderPaths.size(); i++) {
                for (int j = 0; j < names.size(); j++) {
                    String path = oldPublicFolderPaths.get(i) + File.separator + names.get(j);
                    FileStat fileStat = new FileStat();
                    // Each old folder is registered under its built path before the scan, so
                    // moveFolder can later look up its totals when the folder is renamed whole.
                    fileStats.put(path, fileStat);
                    File file = new File(path);
                    scanFiles(file, fileStat, false);
                }
            }

            // Integer division truncates and 10 MB is added as a margin, so 250 MiB of files needs
            // 260 MB and 500 KB needs 10 MB.
            long requiredSizeMb = totalSize / (1024 * 1024) + 10; //size in mb, plus a 10 mb margin
            checkSpace(requiredSizeMb, profileFolder);
            for (int i = 0; i < oldPublicFolderPaths.size(); i++) {
                moveFolderContents(oldPublicFolderPaths.get(i), "", profileFolder, false);
                // The loop also checks running, so a stop takes effect between folders.
                for (int j = 0; j < names.size() && running; j++) {
                    String oldPath = oldPublicFolderPaths.get(i);
                    String folderName = names.get(j);
                    String newPath = profileFolder + File.separator + names.get(j);
                    moveFolder(oldPath, folderName, newPath);
                }
            }

            updateRecentPaths();
            onMigrationDone();
            long endMs = System.currentTimeMillis();
            // The hint posted by start is removed only here, after the work; a run that ends
            // within 500 ms never shows it.
            handler.removeCallbacks(slowHintTask);
            finishTask(endMs - startMs);
        } catch (Throwable error) {
            reportError(error);
            error.printStackTrace();
        } finally {
            // The migration is marked done even after an error; clearing started lets start run
            // again, and the copy buffer is released.
            AppPreferences.setHaveMoveFiles(appContext, true);
            finished = true;
            started = false;
            copyBuffer = null;
        }
    }

    private void onMigrationDone() {
    }

    /**
     * Rewrites each stored recent path that begins with an old root so it points under the new
     * root, e.g. "<external>/.image/p.jpg" becomes "<newRoot>/.image/p.jpg"; the external root is
     * checked before the legacy one and other paths are kept as they are.
     */
    private void updateRecentPaths() {
        List<String> newRecentPaths = new ArrayList<>();
        List<String> recentPaths = MaterialStorage.getInstance(appContext).readMaterialList();
        String externalPath = getExternalPath();
        String legacyPath = getLegacyPath();
        String newPathPrefix = getNewRootPath();
        for (String path : recentPaths) {
            String newPath = path;
            if (!TextUtils.isEmpty(externalPath) && path.startsWith(externalPath)) {
                newPath = newPathPrefix + path.replace(externalPath, "");
            } else if (!TextUtils.isEmpty(legacyPath) && path.startsWith(legacyPath)) {
                newPath = newPathPrefix + path.replace(legacyPath, "");
            }
            newRecentPaths.add(newPath);
        }

        MaterialStorage.getInstance(appContext).saveMaterialList(newRecentPaths);
    }

    private void moveFolder(String rootPath, String childPath, String newPath) {
        if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(newPath)) {
            return;
        }

        if (!TextUtils.isEmpty(childPath)) {
            // From here rootPath names the full source folder, which is also the key failures are
            // recorded under.
            rootPath = rootPath + File.separator + childPath;
        }
        File parentFile = new File(rootPath);
        if (!parentFile.exists()) {
            return;
        }

        File newFolder = new File(newPath);
        if (newFolder.exists()) {
            // File.delete removes only a file or an empty directory, so a non-empty target stays
            // and the rename below then fails, leading to the per-entry path.
            newFolder.delete();
        }

        // A whole-folder rename credits the counts gathered for it during the scan in one step.
        if (parentFile.renameTo(newFolder)) {
            FileStat folderStat = fileStats.get(parentFile.getAbsolutePath());
            if (folderStat != null) {
                addProgress(parentFile, folderStat.fileCount, folderStat.totalSize);
            }
            return;
        }

        renamedFolders.put(rootPath, true);
        FileUtils2.ensureDirectory(newPath);
        File[] files = parentFile.listFiles();
        if (files == null) {
            return;
        }

        // Each subfolder is again tried as a whole rename first; when that fails its contents are
        // moved file by file relative to this folder, so "/old/.cache/sub/f" lands at newPath +
        // "//sub/f".
        for (File file : files) {
            if (!running) {
                break;
            }

            File newFolderFile = new File(newPath + File.separator + file.getName());
            if (file.isDirectory()) {
                if (newFolderFile.exists()) {
                    newFolderFile.delete();
                }

                boolean rename = file.renameTo(newFolderFile);
                if (rename) {
                    FileStat fileStat = fileStats.get(file.getAbsolutePath());
                    if (fileStat != null) {
                        addProgress(file, fileStat.fileCount, fileStat.totalSize);
                    }
                } else {
                    Logger.error(tag, "rename folder failed " + file + ", to " + newFolderFile);
                    moveFolderContents(parentFile.getAbsolutePath(), file.getName(), newPath, true);
                }
            } else {
                boolean success = moveFile(file, newFolderFile);
                if (success) {
                    addProgress(file, 1, 0);
                }
            }
        }
    }

    /**
     * Double-checked creation keeps the first caller's application context for the life of the
     * process.
     */
    public static MigrateFileUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (MigrateFileUtil.class) {
                if (instance == null) {
                    instance = new MigrateFileUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * Gives a fraction, not a percentage: 30 MiB moved of 120 MiB scanned gives 0.25. With
     * totalSize 0 the float division yields NaN or Infinity instead of throwing.
     */
    private void addProgress(File file, int successCount, long copySize) {
        copiedSize += copySize;
        copySuccessCount += successCount;
        float progress = copiedSize * 1.0f / totalSize;
        notifyProgress(file, progress);
    }

    /**
     * Ignores null and an instance that is already registered.
     */
    public void addListener(MigrateListener listener) {
        if (listener == null || hasListener(listener)) {
            return;
        }

        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Returns at once while a run is in progress; the slow hint is posted 500 ms ahead on the main
     * thread and the work itself is queued on the executor.
     */
    public void start() {
        if (started) {
            return;
        }

        started = true;
        handler.postDelayed(slowHintTask, 500);
        executor.execute(this::runMigration);
    }

    public void removeListener(MigrateListener listener) {
        if (listener == null) {
            return;
        }

        // Only the first reference to that instance is removed, and the method returns right away,
        // so iteration never goes on over the changed list.
        synchronized (listeners) {
            for (WeakReference<MigrateListener> weakReference : listeners) {
                if (weakReference.get() == listener) {
                    listeners.remove(weakReference);
                    return;
                }
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Expects the absolute path of the source file as it was when the copy failed.
     */
    public boolean isCopyFailed(String path) {
        return failedMessages.containsKey(path);
    }

    /**
     * onProgress, onFinished, onError and onFailure arrive on the worker thread; onSlow arrives on
     * the main thread.
     */
    public interface MigrateListener {
        void onProgress(File file, float percent);

        void onFinished(int totalFiles, int copiedFiles, long timeMs, String report);

        void onError(Throwable error);

        void onFailure(Throwable error);

        void onSlow();
    }

    /**
     * Totals for one folder, including all of its subfolders.
     */
    private static class FileStat {
        long totalSize;
        int fileCount;
    }
}

/*
 * Moves cached files from an external and an internal source directory into one target directory
 * on a single background thread, then rewrites the saved material list so its paths point at the
 * new location. A run first scans every source subdirectory to total the file counts and bytes,
 * checks free space, and then moves each subdirectory: it tries a whole-directory rename first,
 * and otherwise renames or copies file by file. Progress, completion and errors go to weakly held
 * listeners, and these callbacks run on the worker thread. The one exception is the start
 * callback, which is posted to the main looper after a delay. The counters, maps and shared copy
 * buffer are plain fields that only the worker thread updates during a run.
 */
package app.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalralin.exception.MigrateFileException;

import app.material.MaterialStorage;
import app.report.CrashReporter;
import app.export.AppPrefs;
import strings.StringDecoder;
import app.util.AppLog;
import app.util.IoUtils;
import app.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Holds all migration state for one run, and runMigration resets most of it at the start of each
 * run.
 */
public class CacheMigrator {
    /**
     * Lazily created shared instance, set once by getInstance under the class lock.
     */
    private static CacheMigrator instance;
    private final String tag = StringDecoder.decode("", "");
    /**
     * Runs at most one migration at a time, because start hands runMigration to this single-thread
     * executor.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Per-directory totals keyed by path, filled by the scan and read back when a whole directory
     * is renamed so its files and bytes count as progress in one step.
     */
    private Map<String, CacheMigrator.DirStats> dirStats = Collections.synchronizedMap(new TreeMap());
    /**
     * One mebibyte, which serves as the copy buffer length, the channel transfer chunk, and the
     * size above which moveFile copies with channels instead of streams.
     */
    private int bufferSize = 1048576;
    private Context context;
    /**
     * Allocated on the first stream copy and released in runMigration's finally block.
     */
    private byte[] buffer = null;
    /**
     * Paths whose rename failed: TRUE marks a directory that had to be moved child by child, FALSE
     * marks a single file that fell back to copying.
     */
    private Map<String, Boolean> dirStates = new HashMap();
    /**
     * Maps each source path that failed to copy to its exception message, which is used in the
     * report and by isFailed.
     */
    private Map<String, String> failedFiles = new HashMap();
    private Handler main;
    private StringBuilder report;
    /**
     * Guards start against launching a second run while one is queued or running, and is cleared
     * in runMigration's finally block.
     */
    private volatile boolean started = false;
    private volatile boolean finished = false;
    private int totalFiles;
    private int movedFiles;
    private long totalBytes;
    private long movedBytes;
    /**
     * Counts failed file renames. Once it reaches five, moveFile stops trying to rename and copies
     * every later file. runMigration does not reset it, so the count carries over to later runs on
     * the same instance.
     */
    private int renameFailures;
    /**
     * Checked by the scan, move and copy loops, which stop early when it is false.
     */
    private volatile boolean active;
    /**
     * Weak references, so a listener stays registered only while its owner holds a strong
     * reference to it.
     */
    private List<WeakReference<MigrationListener>> listeners;
    private Runnable progressTask;

    /**
     * Double-checked creation, so only the first caller's context is used. The constructor keeps
     * the application context of that caller, not the caller itself.
     */
    public static CacheMigrator getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheMigrator.class) {
                if (instance == null) {
                    instance = new CacheMigrator(context);
                }
            }
        }
        return instance;
    }

    public CacheMigrator(Context context) {
        this.report = new StringBuilder();
        this.listeners = Collections.synchronizedList(new ArrayList());
        this.main = new Handler(Looper.getMainLooper());
        // Only tells listeners that the run started. start posts it with a 500 ms delay and
        // runMigration removes it on success, so a run that finishes in under 500 ms never calls
        // onStarted.
        this.progressTask = () -> {
            this.notifyStarted();
        };
        this.context = context.getApplicationContext();
    }

    /**
     * Walks the list under its own lock because the list is a synchronized wrapper, and skips
     * references whose listener has been collected.
     */
    private void notifyStarted() {
        synchronized (this.listeners) {
            for (WeakReference<MigrationListener> migrationListenerWeakReference : this.listeners) {
                MigrationListener listener = migrationListenerWeakReference.get();
                if (listener != null) {
                    listener.onStarted();
                }
            }
        }
    }

    private void notifyProgress(File file, float progress) {
        synchronized (this.listeners) {
            for (WeakReference<MigrationListener> ref : this.listeners) {
                MigrationListener listener = ref.get();
                if (listener != null) {
                    listener.onProgress(file, progress);
                }
            }
        }
    }

    /**
     * Adds to the running totals and reports the byte fraction. For example, 5 MiB moved of 20 MiB
     * total gives 0.25. When totalBytes is 0, the float division gives NaN or Infinity instead of
     * throwing.
     */
    private void addProgress(File file, int movedFilesIncrement, long movedBytesIncrement) {
        this.movedBytes += movedBytesIncrement;
        this.movedFiles += movedFilesIncrement;
        this.notifyProgress(file, (float)this.movedBytes * 1.0F / (float)this.totalBytes);
    }

    private void notifyComplete(int totalFiles, int movedFiles, long timeCost, String report) {
        synchronized (this.listeners) {
            for (WeakReference<MigrationListener> ref : this.listeners) {
                MigrationListener listener = ref.get();
                if (listener != null) {
                    listener.onComplete(totalFiles, movedFiles, timeCost, report);
                }
            }
        }
    }

    /**
     * Records the throwable with the crash reporter, wrapped in MigrateFileException, before
     * telling listeners. runMigration uses it for a failure that aborts the run.
     */
    private void reportError(Throwable e) {
        CrashReporter.recordException(new MigrateFileException(e));
        synchronized (this.listeners) {
            for (WeakReference<MigrationListener> ref : this.listeners) {
                MigrationListener listener = ref.get();
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }
    }

    /**
     * Same recording as reportError, but listeners get onException. checkFreeSpace uses it for a
     * condition that does not stop the run.
     */
    private void reportException(Throwable e) {
        CrashReporter.recordException(new MigrateFileException(e));
        synchronized (this.listeners) {
            for (WeakReference<MigrationListener> ref : this.listeners) {
                MigrationListener listener = ref.get();
                if (listener != null) {
                    listener.onException(e);
                }
            }
        }
    }

    /**
     * Runs only after a run succeeds, on the worker thread, and builds the plain-text report
     * passed to onComplete.
     */
    private void onMigrationDone(long timeCost) {
        // Runs when at least one counted file was not moved. It writes the selected tab index plus
        // one through AppPrefs.setSortOrder.
        if (this.totalFiles != 0 && this.movedFiles < this.totalFiles) {
            Context context = this.context;


            int tabPos = AppPrefs.getSelectedTab(context);
            tabPos++;
            AppPrefs.setSortOrder(this.context, tabPos);
        }
        // Starts a fresh report, so text from an earlier run never carries over.
        this.report = new StringBuilder();
        this.report.append(StringDecoder.decode("", ""));
        report.append(this.totalFiles);
        report.append(StringDecoder.decode("", "") + this.totalFiles);
        report.append(StringDecoder.decode("", "") + timeCost + "\r\n");
        this.appendDirStates();
        this.appendFailures();
        this.notifyComplete(this.totalFiles, this.movedFiles, timeCost, this.report.toString());
    }

    /**
     * Walks a directory tree and adds every file's size and count to the global totals and to
     * root. A subdirectory gets its own DirStats entry keyed by its absolute path only when root
     * is null. Otherwise nested files fold into root. For example, scanning dir/a/x.bin with a
     * non-null root adds x.bin to that same root.
     */
    private void scanDirectory(File dir, CacheMigrator.DirStats root, boolean triggerCallback) {
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                File[] entries = files;
                int count = files.length;

                for(int index = 0; index < count; ++index) {
                    File file = entries[index];
                    // Stops at the next entry once the run is deactivated, which leaves the totals
                    // partial.
                    if (!this.active) {
                        return;
                    }

                    if (file.isFile()) {
                        // The skip filter applies only when triggerCallback is true, and the
                        // recursive call below always passes false.
                        if (triggerCallback && this.isSkippable(file)) {
                            continue;
                        }

                        ++this.totalFiles;
                        this.totalBytes += file.length();
                        if (root != null) {
                            root.totalBytes += file.length();
                            ++root.fileCount;
                        }
                    } else {
                        CacheMigrator.DirStats stats;
                        if (root == null) {
                            stats = new CacheMigrator.DirStats();
                            this.dirStats.put(file.getAbsolutePath(), stats);
                        } else {
                            stats = root;
                        }

                        this.scanDirectory(file, stats, false);
                    }
                }

            }
        }
    }

    /**
     * Moves the files directly inside root/path to targetRoot plus each file's path relative to
     * root. With deleteQuietly true it also recreates each subdirectory under targetRoot and
     * recurses into it. With an empty path and deleteQuietly false, which is how runMigration
     * calls it, no file is moved and no subdirectory is entered.
     */
    private void moveFilesIn(String root, String path, String targetRoot, boolean deleteQuietly) {
        if (!TextUtils.isEmpty(root) && !TextUtils.isEmpty(targetRoot)) {
            String dir = root;
            if (!TextUtils.isEmpty(path)) {
                dir = root + File.separator + path;
            }

            File file = new File(dir);
            if (!file.exists()) {
                return;
            }

            File[] files = file.listFiles();
            if (files == null) {
                return;
            }

            // When path contains either of two decoded markers, the listing is processed in
            // reverse order.
            if (path.contains(StringDecoder.decode("", ""))
                    || path.contains(StringDecoder.decode("", ""))) {
                List<File> temp = new ArrayList(Arrays.asList(files));
                Collections.reverse(temp);
                files = new File[temp.size()];
                temp.toArray(files);
            }

            File[] entries = files;
            int count = files.length;

            int index;
            for(index = 0; index < count; ++index) {
                File child = entries[index];
                boolean success = false;
                // Removing the root prefix leaves the child's path relative to root, so the same
                // layout is rebuilt under targetRoot.
                String relativePath = child.getAbsolutePath().replace(root, "");
                String targetDir = targetRoot + File.separator + relativePath;
                if (child.isFile()) {
                    if (TextUtils.isEmpty(path)) {
                        this.isSkippable(child);
                        success = false;
                    } else {
                        success = this.moveFile(child, new File(targetDir));
                    }

                    if (success) {
                        // The bytes were already added by moveFile, so here only the file count
                        // grows.
                        this.addProgress(child, 1, 0L);
                    }
                } else if (deleteQuietly) {
                    FileUtils.createDirectory(targetDir);
                    this.moveFilesIn(root, relativePath, targetRoot, true);
                }
            }

        }
    }

    /**
     * Moves one file. It makes the target's parent, deletes any existing target, and tries a
     * rename while fewer than five renames have failed. If the rename fails or is skipped, the
     * file is copied with channels if it is larger than bufferSize and with streams otherwise, and
     * both copy methods delete the source after a successful copy. It returns whether the file
     * ended up at the target.
     */
    private boolean moveFile(File sourceFile, File targetFile) {
        if (sourceFile != null && targetFile != null) {
            File parent = targetFile.getParentFile();
            if (parent != null) {
                FileUtils.createDirectory(parent.getAbsolutePath());
            }

            boolean deleted;
            if (targetFile.exists()) {
                deleted = targetFile.delete();
            }

            boolean success = false;
            if (this.renameFailures < 5) {
                success = sourceFile.renameTo(targetFile);
            }

            if (success) {
                // A successful rename moves all bytes at once, so the target's full length is
                // counted here. The copy methods count their bytes chunk by chunk instead.
                this.addProgress(sourceFile, 0, targetFile.length());
                return true;
            } else {
                dirStates.put(sourceFile.getAbsolutePath(), Boolean.FALSE);
                ++this.renameFailures;
                AppLog.error(this.tag, StringDecoder.decode("", "") + sourceFile + StringDecoder.decode("", "")
                        + targetFile + StringDecoder.decode("", "") + this.renameFailures);
                if (sourceFile.length() > (long)this.bufferSize) {
                    success = this.copyWithChannels(sourceFile, targetFile);
                } else {
                    success = this.copyWithStreams(sourceFile, targetFile);
                }

                return success;
            }
        } else {
            return false;
        }
    }

    /**
     * Moves root/path to targetRoot. It first tries to rename the whole directory and, if that
     * works, credits the scanned totals recorded for that source path. If the rename fails, it
     * recreates targetRoot and handles each child: subdirectories are renamed whole or, on
     * failure, moved file by file through moveFilesIn, and files go through moveFile.
     */
    private void moveDirectoryTree(String root, String path, String targetRoot) {
        if (!TextUtils.isEmpty(root) && !TextUtils.isEmpty(targetRoot)) {
            String dir = root;
            if (!TextUtils.isEmpty(path)) {
                dir = root + File.separator + path;
            }

            File sourceFile = new File(dir);
            if (!sourceFile.exists()) {
                return;
            }

            boolean deleted;
            File targetFile = new File(targetRoot);
            if (targetFile.exists()) {
                // Any existing target is removed first so that renameTo has a free destination.
                // File.delete only removes an empty directory or a file, so renameTo can still
                // fail here.
                deleted = targetFile.delete();
            }

            if (sourceFile.renameTo(targetFile)) {
                CacheMigrator.DirStats stats = (CacheMigrator.DirStats)this.dirStats.get(sourceFile.getAbsolutePath());
                if (stats != null) {
                    // Credits every file and byte counted under this directory during the scan,
                    // because a single rename moved them all.
                    this.addProgress(sourceFile, stats.fileCount, stats.totalBytes);
                }

                return;
            }

            // Marks this directory as moved child by child for the report.
            dirStates.put(dir, Boolean.TRUE);
            FileUtils.createDirectory(targetRoot);
            File[] files = sourceFile.listFiles();
            if (files == null) {
                return;
            }

            File[] entries = files;
            int count = files.length;

            for(int index = 0; index < count; ++index) {
                File child = entries[index];
                if (!this.active) {
                    return;
                }

                boolean success = false;
                // Targets keep the child's name directly under targetRoot, so the layout one level
                // down is preserved.
                File targetChild = new File(targetRoot + File.separator + child.getName());
                if (child.isDirectory()) {
                    if (targetChild.exists()) {
                        targetChild.delete();
                    }

                    if (child.renameTo(targetChild)) {
                        success = true;
                        CacheMigrator.DirStats stats = (CacheMigrator.DirStats)this.dirStats.get(child.getAbsolutePath());
                        if (stats != null) {
                            this.addProgress(child, stats.fileCount, stats.totalBytes);
                        }
                    } else {
                        AppLog.error(this.tag, StringDecoder.decode("", "") + child
                                + StringDecoder.decode("", "") + targetChild);
                        // Passing the child's name as path and deleteQuietly true makes
                        // moveFilesIn move the child's files and recurse into its subdirectories.
                        this.moveFilesIn(sourceFile.getAbsolutePath(), child.getName(), targetRoot, true);
                    }
                } else {
                    success = this.moveFile(child, targetChild);
                    if (success) {
                        this.addProgress(child, 1, 0L);
                    }
                }
            }

        }
    }

    /**
     * Copies through the shared buffer, one read of up to bufferSize at a time, and reports
     * progress after each write. It creates the target if it is missing and returns false if
     * createNewFile reports it already existed. If creation throws, it deletes the target and
     * still tries to open it for writing. After the loop it deletes the source and returns true.
     */
    private boolean copyWithStreams(File sourceFile, File targetFile) {
        if (sourceFile != null && targetFile != null) {
            if (!sourceFile.exists()) {
                return false;
            }

            File targetParentFolder = targetFile.getParentFile();
            if (targetParentFolder != null) {
                FileUtils.createDirectory(targetParentFolder.getAbsolutePath());
            }

            boolean success = false;
            boolean deleted;
            if (!targetFile.exists()) {
                try {
                    deleted = targetFile.createNewFile();
                    success = deleted;
                    if (!deleted) {
                        return false;
                    }
                } catch (Exception e) {
                    deleted = targetFile.delete();
                    e.printStackTrace();
                }
            }

            // The buffer is reused across files in a run so that each small-file copy does not
            // allocate another mebibyte.
            if (this.buffer == null) {
                this.buffer = new byte[this.bufferSize];
            }

            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                fileInputStream = new FileInputStream(sourceFile);
                fileOutputStream = new FileOutputStream(targetFile);
                // Once both streams are open, a failure reports the file as not copied
                success = false;

                int length;
                // Each read gives at most bufferSize bytes, so a 2.5 MiB file takes three reads: 1
                // MiB, 1 MiB, then 0.5 MiB.
                while(this.active && (length = fileInputStream.read(this.buffer)) > 0) {
                    fileOutputStream.write(this.buffer, 0, length);
                    this.addProgress(sourceFile, 0, (long)length);
                }

                deleted = sourceFile.delete();
                return true;
            } catch (Exception e) {
                // On failure the path and message are kept in failedFiles, and the source is not
                // deleted.
                AppLog.error(this.tag, StringDecoder.decode("", "") + e.getMessage());
                this.failedFiles.put(sourceFile.getAbsolutePath(), e.getMessage());
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fileInputStream);
                IoUtils.closeQuietly(fileOutputStream);
            }

            return success;
        } else {
            return false;
        }
    }

    /**
     * Copies with FileChannel.transferTo in chunks of up to bufferSize and reports progress per
     * chunk. Target creation and failure handling match copyWithStreams, and the source is deleted
     * once the loop ends without an exception.
     */
    private boolean copyWithChannels(File sourceFile, File targetFile) {
        if (sourceFile != null && targetFile != null) {
            if (!sourceFile.exists()) {
                return false;
            }

            File targetParentFolder = targetFile.getParentFile();
            if (targetParentFolder != null) {
                FileUtils.createDirectory(targetParentFolder.getAbsolutePath());
            }

            boolean success = false;
            boolean deleted;
            if (!targetFile.exists()) {
                try {
                    deleted = targetFile.createNewFile();
                    success = deleted;
                    if (!deleted) {
                        return false;
                    }
                } catch (Exception e) {
                    deleted = targetFile.delete();
                    e.printStackTrace();
                }
            }

            FileChannel fileInputChannel = null;
            FileChannel fileOutputChannel = null;

            try {
                fileInputChannel = (new FileInputStream(sourceFile)).getChannel();
                fileOutputChannel = (new FileOutputStream(targetFile)).getChannel();
                // Once both channels are open, a failure reports the file as not copied
                success = false;

                long fromPosition;
                long count;
                // The loop ends when a transfer moves nothing and the position has reached the
                // channel size. For a 3 MiB file, three transfers of 1 MiB bring fromPosition to 3
                // MiB, and the fourth returns 0, which breaks the loop.
                for(fromPosition = 0L; this.active; fromPosition += count) {
                    count = fileInputChannel.transferTo(fromPosition, (long)this.bufferSize, fileOutputChannel);
                    fileInputChannel.position(fromPosition + count);
                    this.addProgress(sourceFile, 0, count);
                    if (count <= 0L && fromPosition >= fileInputChannel.size()) {
                        break;
                    }
                }

                deleted = sourceFile.delete();
                return true;
            } catch (Exception e) {
                AppLog.error(this.tag, StringDecoder.decode("", "") + e.getMessage());
                this.failedFiles.put(sourceFile.getAbsolutePath(), e.getMessage());
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fileInputChannel);
                IoUtils.closeQuietly(fileOutputChannel);
            }

            return success;
        } else {
            return false;
        }
    }

    /**
     * Asks StorageUtils whether baseDir has room for the given size, and reports a low-space
     * exception to listeners only when the scan found at least one file. It returns the check
     * result either way.
     */
    private boolean checkFreeSpace(long size, String baseDir) {
        boolean hasSpace = StorageUtils.hasEnoughSpace(baseDir, size);
        if (this.totalFiles > 0 && !hasSpace) {
            this.reportException(new Exception(this.context.getResources().getString(R.string.s4)));
        }
        return hasSpace;
    }

    private void onFinished() {
    }

    /**
     * Rewrites every saved material path that starts with the external or internal source
     * directory so that it starts with the target directory. Other paths are kept unchanged and in
     * order. For example, with an external directory of /ext, the path /ext/a/b.png becomes the
     * target directory followed by /a/b.png.
     */
    private void updateIndex() {
        List<String> index = new ArrayList();
        List<String> oldIndex = MaterialStorage.getInstance(this.context).readMaterialList();
        String externalDir = this.getExternalCacheDir();
        String internalDir = this.getInternalCacheDir();
        String targetDir = this.getTargetCacheDir();
        String relativePath;
        for (String cachePath : oldIndex) {
            if (!TextUtils.isEmpty(externalDir) && cachePath.startsWith(externalDir)) {
                // String.replace removes every occurrence of the directory text, not only the
                // leading one.
                relativePath = cachePath.replace(externalDir, "");
                cachePath = targetDir + relativePath;
            } else if (!TextUtils.isEmpty(internalDir) && cachePath.startsWith(internalDir)) {
                relativePath = cachePath.replace(internalDir, "");
                cachePath = targetDir + relativePath;
            }

            index.add(cachePath);
        }

        MaterialStorage.getInstance(this.context).saveMaterialList(index);
    }

    /**
     * Adds the failure count and then the failed entries to the report. The counter is checked
     * after each entry is appended, so at most eleven entries appear: the eleventh makes i equal
     * 11, which breaks the loop.
     */
    private void appendFailures() {
        if (this.failedFiles.size() != 0) {
            this.report.append(StringDecoder.decode("", "") + this.failedFiles.size() + "\r\n");
            int i = 0;

            for (Map.Entry<String, String> entry : this.failedFiles.entrySet()) {
                this.report.append(entry.getKey());
                this.report.append(StringDecoder.decode("", "") + entry.getValue() + "\r\n");
                if (++i > 10) {
                    break;
                }
            }

        }
    }

    /**
     * Adds the rename-failure entries to the report, with a different decoded prefix for TRUE and
     * FALSE values. Like appendFailures, it stops after eleven entries.
     */
    private void appendDirStates() {
        if (this.dirStates.size() != 0) {
            this.report.append(StringDecoder.decode("", "") + this.dirStates.size() + "\r\n");
            int i = 0;

            for (Map.Entry<String, Boolean> entry : this.dirStates.entrySet()) {
                if (entry.getValue()) {
                    this.report.append(StringDecoder.decode("", ""));
                } else {
                    this.report.append(StringDecoder.decode("", ""));
                }

                this.report.append(entry.getKey() + "\r\n");
                if (++i > 10) {
                    break;
                }
            }

        }
    }

    private String getTargetCacheDir() {
        return AppUtils.getBaseDir(context);
    }

    private String getInternalCacheDir() {
        return AppPrefs.getLanguageTag(this.context);
    }

    /**
     * Returns null when the context has no external files directory, which drops the external
     * source from the run. Otherwise it returns the path from AppUtils.getPreferredStoragePath.
     */
    private String getExternalCacheDir() {
        String external = null;

        File externalFilesDir = this.context.getExternalFilesDir("");
        if (externalFilesDir != null) {
            external = AppUtils.getPreferredStoragePath(this.context);
        }

        return external;
    }

    /**
     * Returns the fixed list of nineteen subdirectory names that are scanned and moved under each
     * source directory.
     */
    private List<String> getCacheSubdirs() {
        return Arrays.asList(
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        );
    }

    /**
     * A file is skippable when its name fully matches either of the two decoded patterns below.
     */
    private boolean isSkippable(File file) {
        return this.isTempFile(file) || this.isThumbFile(file);
    }

    private boolean isTempFile(File file) {
        if (file != null && file.isFile()) {
            String fileName = file.getName();
            // Pattern.matches requires the whole file name to match the formatted pattern, not
            // just part of it.
            return Pattern.matches(String.format(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", "")), fileName);
        } else {
            return false;
        }
    }

    private boolean isThumbFile(File file) {
        if (file != null && file.isFile()) {
            String fileName = file.getName();
            return Pattern.matches(String.format(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), StringDecoder.decode("", "")), fileName);
        } else {
            return false;
        }
    }

    /**
     * Compares by identity against the live referents, so cleared references never match.
     */
    private boolean hasListener(MigrationListener l) {
        if (l == null) {
            return false;
        } else {
            synchronized (this.listeners) {
                for (WeakReference<MigrationListener> migrationListenerWeakReference : this.listeners) {
                    if (migrationListenerWeakReference.get() == l) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * Performs a whole run on the executor thread. It resets the counters and maps, scans every
     * source subdirectory, checks free space, and moves each source's files and subdirectories. It
     * then rewrites the material index and reports completion. Any throwable aborts the rest of
     * the run and goes to onError. The finally block always runs, whatever the outcome.
     */
    private void runMigration() {
        this.totalFiles = 0;
        this.movedFiles = 0;
        this.totalBytes = 0L;
        this.movedBytes = 0L;
        this.active = true;
        this.dirStats.clear();
        this.dirStates.clear();
        this.failedFiles.clear();

        try {
            List<String> sourceDirs = new ArrayList();
            String externalCacheDir = this.getExternalCacheDir();
            String internalCacheDir = this.getInternalCacheDir();
            String targetCacheDir = this.getTargetCacheDir();
            // Empty or null source directories are left out, so a run may cover zero, one or two
            // sources.
            if (!TextUtils.isEmpty(externalCacheDir)) {
                sourceDirs.add(externalCacheDir);
            }

            if (!TextUtils.isEmpty(internalCacheDir)) {
                sourceDirs.add(internalCacheDir);
            }
            long startTime = System.currentTimeMillis();
            List<String> subDirs = this.getCacheSubdirs();

            int i;
            int j;
            String dir;
            CacheMigrator.DirStats stats;
            //Scan old cache-------------------------------------------------------------------------------------
            for(i = 0; i < sourceDirs.size(); ++i) {
                for(j = 0; j < subDirs.size(); ++j) {
                    dir = sourceDirs.get(i) + File.separator + subDirs.get(j);
                    stats = new CacheMigrator.DirStats();
                    this.dirStats.put(dir, stats);
                    this.scanDirectory(new File(dir), stats, false);
                }
            }
            // The size passed is the scanned total in whole mebibytes plus 10. For example, 52 428
            // 800 bytes gives 50 + 10 = 60.
            boolean hasEnoughSpace = this.checkFreeSpace(10L + this.totalBytes / 1048576L, targetCacheDir);
            //Start Move files------------------------------------------------------------
            for(i = 0; i < sourceDirs.size(); ++i) {
                // Called with an empty path and deleteQuietly false, so by the trace in
                // moveFilesIn this call moves nothing.
                this.moveFilesIn(sourceDirs.get(i), "", targetCacheDir, false);
                //Move the cache subdirectories
                for(j = 0; j < subDirs.size() && this.active; ++j) {
                    dir = targetCacheDir + File.separator + subDirs.get(j);
                    this.moveDirectoryTree(sourceDirs.get(i), subDirs.get(j), dir);
                }
            }
            this.updateIndex();
            this.onFinished();
            long timeCost = System.currentTimeMillis() - startTime;
            // Cancels the delayed start callback so onStarted never arrives after onComplete.
            this.main.removeCallbacks(this.progressTask);
            this.onMigrationDone(timeCost);
        } catch (Throwable e) {
            this.reportError(e);
            e.printStackTrace();
        } finally {
            // Whether the run succeeded or threw, this step marks it finished, allows start to run
            // again, and frees the copy buffer.
            AppPrefs.setShowGuide(this.context, true);
            this.finished = true;
            this.started = false;
            this.buffer = null;
        }

    }

    /**
     * Ignores null and listeners that are already registered, so each listener is notified once
     * per event.
     */
    public void addListener(MigrationListener l) {
        if (l != null && !this.hasListener(l)) {
            this.listeners.add(new WeakReference(l));
        }

    }

    /**
     * Does nothing while a run is queued or in progress. Otherwise it schedules the delayed start
     * callback on the main looper and queues runMigration on the executor.
     */
    public void start() {
        if (!this.started) {
            this.started = true;
            this.main.postDelayed(this.progressTask, 500L);
            this.executor.execute(() -> {
                this.runMigration();
            });
        }
    }

    /**
     * Removes only the first matching reference. The loop breaks right after list.remove, so the
     * iterator is not used after the list changes.
     */
    public void removeListener(MigrationListener l) {
        if (l != null) {
            synchronized (this.listeners) {
                Iterator<WeakReference<MigrationListener>> iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    WeakReference<MigrationListener> migrationListenerWeakReference = iterator.next();
                    if (migrationListenerWeakReference.get() == l) {
                        this.listeners.remove(migrationListenerWeakReference);
                        break;
                    }
                }
            }
        }

    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Takes the source path as it was recorded in failedFiles, which is the source file's absolute
     * path.
     */
    public boolean isFailed(String path) {
        return this.failedFiles.containsKey(path);
    }

    /**
     * Scan totals for one directory tree: the number of files and their combined length in bytes.
     */
    private static class DirStats {

        int fileCount;

        long totalBytes;

        private DirStats() {
        }

    }

    /**
     * Callbacks for a migration run. onStarted runs on the main looper. The other callbacks run on
     * the migration thread, so any UI work in them has to be posted to the main thread.
     */
    public interface MigrationListener {
        void onStarted();

        void onProgress(File file, float progress);

        void onComplete(int totalFiles, int movedFiles, long timeCost, String report);

        void onException(Throwable throwable);

        void onError(Throwable throwable);
    }
}

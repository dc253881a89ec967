/*
 * Makes sure a bundle of resource files is present on disk, downloading and unpacking an archive
 * when it isn't. ensureResources first asks isReady, which accepts either the Config's expected
 * files in tempDir or an existing rootDir plus those files in dataDir. Otherwise
 * downloadAndInstall saves the archive from DownloadApi into a temp file beside rootDir and moves
 * it to rootDir; ZipUtils then unzips it into dataDir, and verifyManifest checks each listed
 * file's md5. A failed attempt deletes the archive and dataDir, so the next call starts over. The
 * constructor prepares the Config once, deriving rootDir and dataDir from its name.
 */
package com.jalralin.graphicproc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import app.log.AnalyticsHelper;
import app.image.ImageUtils;
import app.download.DownloadApi;
import app.util.FileDigestUtils;
import app.util.FileUtils2;
import app.util.IoUtils;
import app.util.TextUtil;
import app.util.ZipUtils;
import app.util3.FileUtils;

import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import static strings.StringDecoder.decode;

public class ResourceDownloader {

    private final Context context;
    private final String logTag = decode("", "");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Config config;

    private static final String charsetName = decode("", "");

    /**
     * Package-private, so instances are made inside this package, as the factory does; prepare
     * derives paths from config's name, so the name must be set before this runs.
     */
    ResourceDownloader(Context context, Config config) {
        this.context = ImageUtils.getAppContext(context);
        this.config = config.prepare(context);
    }

    public String getResourcePath(String name) {
        // Returns tempDir/name if the expected files verify in tempDir, else dataDir/name whether
        // or not the file exists there; each call reruns the digest checks.
        boolean checkCache = verifyCacheFiles();
        String baseDir = checkCache ? config.tempDir: config.dataDir;
        return baseDir + File.separator + name;
    }

    /**
     * Blocking: Retrofit's execute() performs the download on the calling thread, so this has to
     * run off the Android main thread. It returns true at once when the resources already verify.
     */
    public boolean ensureResources() {
        if (isReady()) {
            return true;
        }

        boolean result = false;

        // Analytics events go out before and after each attempt, keyed by config.targetDir.
        AnalyticsHelper.logEvent(config.targetDir,
                decode("", ""));

        try {
            File tempFile = downloadAndInstall();

            File dataDir = new File(config.dataDir);
            // Short-circuits: a null archive skips the unzip, and a failed unzip skips the
            // manifest check.
            result =
                    tempFile != null && ZipUtils.unzip(tempFile, dataDir)
                            && verifyManifest();
            if (!result) {
                FileUtils2.deleteFile(tempFile);
                FileUtils2.deleteRecursively(dataDir);
            }

            Log.e(logTag, decode("", "") +
                    result + decode("", "") + (tempFile != null ? tempFile.getPath() : null) +
                    decode("", "") + dataDir.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            // On an I/O error the archive at rootDir is removed and result stays false; other
            // exception types are not caught here.
            FileUtils2.deleteFilePath(config.rootDir);
            Log.e(logTag, decode("", "") +
                            config.name +
                            decode("", "") +
                            config.rootDir, e);
        }

        AnalyticsHelper.logEvent(config.targetDir, result ?
                        decode("", "") :
                        decode("", ""));

        return result;
    }

    private boolean isReady() {
        // && binds tighter than ||, so this is ready when tempDir verifies, or when rootDir exists
        // and dataDir verifies.
        return verifyCacheFiles() || FileUtils2.fileExists(config.rootDir) &&
                verifyDefaultFiles(config.dataDir);
    }

    private File downloadAndInstall() throws IOException {
        File tempFile = createDownloadFile();
        if (tempFile == null) {
            return null;
        }

        Response<ResponseBody> response = DownloadApi.DownloadApiProvider.getInstance(context)
                .downloadResponseBody(config.name)
                .execute();
        ResponseBody body = response.body();
        // Retrofit gives a null body for non-2xx responses, so an HTTP error ends here as an
        // IOException after the temp file is removed.
        if (body == null) {
            FileUtils2.deleteFile(tempFile);
            throw new IOException(decode("", "") + response.message());
        }

        FileUtils2.saveStreamToFile(body.byteStream(), tempFile.getPath());

        File rootDir = new File(config.rootDir);
        // The archive now lives at the rootDir path, and that File is what ensureResources unzips
        // and, on failure, deletes.
        FileUtils.moveFile(tempFile, rootDir);
        return rootDir;
    }

    private boolean verifyCacheFiles() {
        return verifyDefaultFiles(config.tempDir);
    }

    private boolean verifyDefaultFiles(String baseDir) {
        // An empty expected list never counts as present, so with no files isReady is always false
        // and every ensureResources call downloads again.
        if (config.files.isEmpty()) return false;
        return verifyFileList(baseDir, config.files);
    }

    private boolean verifyManifest() {
        // Reads the unpacked manifest from dataDir as a JSON array of name/md5 objects.
        File json = new File(resolveFilePath(decode("", "")));

        List<FileInfo> fileList = null;
        try {
            String content = IoUtils.readFile(json, charsetName);
            fileList = new Gson().fromJson(content,
                            new TypeToken<List<FileInfo>>() {}.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // Malformed JSON, or empty content that Gson parses to null, fails here; an empty array
        // passes because verifyFileList has nothing to check.
        return fileList != null && verifyFileList(config.dataDir, fileList);
    }

    private boolean verifyFileList(String baseDir, List<FileInfo> fileList) {
        // Stops at the first entry that is missing or whose md5 doesn't match; entry names are
        // joined onto baseDir as relative paths.
        for (FileInfo fileInfo : fileList) {
            String filePath = baseDir + File.separator + fileInfo.name;
            if (!FileUtils2.fileExists(filePath) ||
                    !FileDigestUtils.verifyDigest(fileInfo.md5, new File(filePath))) {
                return false;
            }
        }

        return true;
    }

    private String resolveFilePath(String name) {
        return config.dataDir + File.separator + name;
    }

    private File createDownloadFile() {
        // The temp file is made under rootDir's parent, so the later move stays beside it; a null
        // return makes downloadAndInstall return null and ensureResources report failure.
        String prefix = FileUtils2.getParentPath(config.rootDir);

        File tempFile = null;
        try {
            tempFile = FileUtils2.createTimestampTempFile(prefix, decode("", ""));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(logTag, decode("", ""), e);
        }

        return tempFile;
    }

    /**
     * Fluent settings for one bundle; the fields stay package-private so the outer class reads
     * them directly, and label appears only in toString.
     */
    public static class Config {
        String name;
        String label = decode("", "");
        String rootDir, dataDir, tempDir;
        String targetDir;
        List<FileInfo> files;

        /**
         * rootDir and dataDir are recomputed from name on every call; a preset tempDir or file
         * list is kept, and nulls become the cache dir and an empty list.
         */
        private Config prepare(Context context) {
            rootDir = buildCacheDirPath(context, name);
            dataDir = buildDataDirPath(context, name);
            tempDir = tempDir == null ?
                    context.getCacheDir().getAbsolutePath() : tempDir;
            files = files == null ? new ArrayList<>() : files;
            return this;
        }

        public Config setName(String name) {
            this.name = name;
            return this;
        }

        public Config setLabel(String label) {
            this.label = label;
            return this;
        }

        public Config setFiles(List<FileInfo> files) {
            this.files = files;
            return this;
        }

        public Config setTempDir(String tempDir) {
            this.tempDir = tempDir;
            return this;
        }

        public Config setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        @Override
        public String toString() {
            return decode("", "")
                    + name + '\'' + decode("", "")
                    + label + '\'' + decode("", "")
                    + rootDir + '\'' + decode("", "")
                    + dataDir + '\'' + decode("", "")
                    + tempDir + '\'' + decode("", "")
                    + targetDir + '\'' + decode("", "")
                    + files + '}';
        }
    }

    /**
     * One expected file: a path relative to a base directory plus its md5, filled from the
     * manifest through Gson's SerializedName keys or built with the setters.
     */
    public static class FileInfo {
        @com.google.gson.annotations.SerializedName("name")
        String name;
        @com.google.gson.annotations.SerializedName("md5")
        String md5;

        public FileInfo setName(String name) {
            this.name = name;
            return this;
        }

        public FileInfo setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        @Override
        public String toString() {
            return decode("", "")
                    + name + '\'' + decode("", "")
                    + md5 + '\'' + '}';
        }
    }

    private static String buildCacheDirPath(Context context, String name) {
        // Shares its base directory with dataDir, so the archive and its unpacked folder sit under
        // the same parent.
        String rootDir = BitmapUtils.getDirectoryPath(context) +
                        File.separator +
                        TextUtil.substringAfterLast(File.separator, name);
        return rootDir;
    }

    private static String buildDataDirPath(Context context, String name) {
        String dataDir = BitmapUtils.getDirectoryPath(context) + File.separator +
                TextUtil.substringBetween(
                        File.separator,
                        name,
                        decode("", ""));
        // Only dataDir is created here; rootDir is a file path that the download fills.
        FileUtils2.ensureDirectory(dataDir);
        return dataDir;
    }
}

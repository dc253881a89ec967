/*
 * Makes sure a set of model files exists on disk with matching digests, downloading and unpacking
 * an archive when it does not. fetchModel first checks the cache directory, then the unzip
 * directory, against the expected file list. Otherwise it downloads the archive to a temp file
 * beside its final path, moves it there, unzips it and verifies the files listed in the archive's
 * own model.json. A failed attempt deletes the archive and the unzip directory, and start and
 * result notifications bracket the work. getModelFilePath then resolves names against whichever
 * directory passed.
 */
package com.jalralin.graphicproc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.analytics2.ToastUtils2;

import com.google.gson.annotations.SerializedName;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.download.DownloadApi;


import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import com.google.gson.reflect.TypeToken;


import app.util3.FileUtils;
import app.util.IoUtils;
import app.util.FileDigestUtils;
import app.util.StringUtils2;
import app.util.ZipUtils;

public class ModelDownloader {
    private final String TAG = "ModelLoader";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final Params config;

    /**
     * The Params are completed here, so every path field is set before any other method runs;
     * prepare also creates the unzip directory on disk.
     */
    ModelDownloader(Context context, Params params) {
        this.context = app.gl.ImageUtils.getSafeContext(context);
        this.config = params.prepare(context);
    }

    /**
     * Placing the temp file in the archive's own folder keeps the later move within one directory;
     * a creation failure is logged and yields null, which makes downloadModel return null.
     */
    private File createTempFile() {
        String folder = FileUtils.getParentPath(config.outputPath);
        File tempFile = null;
        try {
            tempFile = FileUtils.createTempFile(folder, ".temp");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "create temp file failed", e);
        }
        return tempFile;
    }

    private File downloadModel() throws IOException {
        File tempFile = createTempFile();
        if (tempFile == null) {
            return null;
        }

        // execute() is Retrofit's synchronous call, so this blocks the calling thread; Android
        // does not allow that network access on the main thread.
        Response<ResponseBody> response = DownloadApi.DownloadApiProvider.getInstance(context)
                .downloadResponseBody(config.url)
                .execute();
        ResponseBody body = response.body();
        // Without a body the temp file is removed before throwing, and fetchModel's catch then
        // deletes the output path as well.
        if (body == null) {
            FileUtils.deleteFile(tempFile);
            throw new IOException("ResponseBody is null, message: " + response.message());
        }
        FileUtils.writeToFile(body.byteStream(), tempFile.getPath());
        File file = new File(config.outputPath);
        FileUtils.moveFile(tempFile, file);
        return file;
    }

    private String resolveModelPath(String fileName) {
        return config.unzipDir + File.separator + fileName;
    }

    private static String getModelDirectory(Context context, String url) {
        String dir = ImageUtils.getStorageSubDirectory(context);
        String fileName = StringUtils2.substringAfterLast(File.separator, url);
        return dir + File.separator + fileName;
    }

    private static String createUnzipDirectory(Context context, String url) {
        String dir = ImageUtils.getStorageSubDirectory(context);
        String unzipDir = StringUtils2.substringBetween(File.separator, url, ".");
        String target = dir + File.separator + unzipDir;
        FileUtils.makeDirs(target);
        return target;
    }

    /**
     * The cached copy wins. The unzip directory is checked only when the archive file at
     * outputPath exists, and it is checked against the configured file list rather than
     * model.json.
     */
    private boolean isModelReady() {
        if (isCachedModelReady()) {
            return true;
        }
        if (!FileUtils.exists(config.outputPath)) {
            return false;
        }
        return checkModelMd5(config.unzipDir);
    }

    private boolean checkModelMd5(String unzipDir) {
        // An empty expected list counts as not ready, so a downloader configured without file
        // entries always downloads.
        if (config.modelData.isEmpty()) {
            return false;
        }
        return verifyModelFiles(unzipDir, config.modelData);
    }

    /**
     * Here the archive's model.json is the reference: a syntax error leaves modelData null and the
     * check fails, while a parsed list is verified file by file.
     */
    private boolean checkModelJson() {
        File modelFile = new File(resolveModelPath("model.json"));
        List<ModelFile> modelData = null;
        try {
            String json = IoUtils.readFile(modelFile, "UTF-8");
            modelData = new Gson().fromJson(json, new TypeToken<List<ModelFile>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return modelData != null && verifyModelFiles(config.unzipDir, modelData);
    }

    private boolean isCachedModelReady() {
        return checkModelMd5(config.cacheDir);
    }

    /**
     * Each listed file must exist and match its digest; the first miss returns false, and an empty
     * list passes.
     */
    private boolean verifyModelFiles(String unzipDir, List<ModelFile> modelData) {
        for (ModelFile data : modelData) {
            String path = unzipDir + File.separator + data.name;
            if (!FileUtils.exists(path)) {
                return false;
            }
            if (!FileDigestUtils.verifyDigest(data.md5, new File(path))) {
                return false;
            }
        }
        return true;
    }

    public boolean fetchModel() {
        if (isModelReady()) {
            return true;
        }
        boolean fetched = false;
        ToastUtils2.showNotification(context, config.contentType, "download_start");
        try {
            File tmpFile = downloadModel();
            File unzipDir = new File(config.unzipDir);
            // The short-circuit order matters: unzipping is skipped when nothing was downloaded,
            // and model.json is read only after a successful unzip. tmpFile is already the moved
            // file at outputPath.
            fetched = tmpFile != null
                    && ZipUtils.unzip(tmpFile, unzipDir)
                    && checkModelJson();
            // Removing both the archive and the unzip directory keeps isModelReady from later
            // accepting partial output.
            if (!fetched) {
                FileUtils.deleteFile(tmpFile);
                FileUtils.deleteDirectory(unzipDir);
            }
            Log.e(TAG, "fetch , fetched: " + fetched + ", of: " + (tmpFile != null ? tmpFile.getPath() : null) + ", uf: " + unzipDir.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            FileUtils.deleteFile(config.outputPath);
            Log.e(TAG, "fetch failed, " + config.url + ", " + config.outputPath, e);
        }
        ToastUtils2.showNotification(context, config.contentType, fetched ? "download_success" : "download_failed");
        return fetched;
    }

    public String getModelFilePath(String filename) {
        // The cache directory is chosen only when all configured files verify there; otherwise
        // names resolve into unzipDir even if nothing was fetched.
        String rootDir = isCachedModelReady() ? config.cacheDir : config.unzipDir;
        return rootDir + File.separator + filename;
    }

    /**
     * Builder for the download settings; setters return this for chaining, and the package-private
     * fields are read directly by ModelDownloader once prepare has filled them.
     */
    public static class Params {
        String url;
        String outputPath;
        String unzipDir;
        String cacheDir;
        String contentType;
        List<ModelFile> modelData;
        String md5 = "*";

        /**
         * outputPath and unzipDir are always recomputed from the url, while cacheDir and modelData
         * keep the caller's values and get defaults only when null.
         */
        private Params prepare(Context context) {
            outputPath = getModelDirectory(context, url);
            unzipDir = createUnzipDirectory(context, url);
            cacheDir = cacheDir == null ? context.getCacheDir().getAbsolutePath() : cacheDir;
            modelData = modelData == null ? new ArrayList<>() : modelData;
            return this;
        }

        public Params setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Params setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Params setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Params setModelData(List<ModelFile> modelData) {
            this.modelData = modelData;
            return this;
        }

        public Params setUrl(String url) {
            this.url = url;
            return this;
        }


        @Override
        public String toString() {
            return "Params{" +
                    "mUrl='" + url + '\'' +
                    ", mMd5='" + md5 + '\'' +
                    ", mOutputPath='" + outputPath + '\'' +
                    ", mUnzipDir='" + unzipDir + '\'' +
                    ", mCacheDir='" + cacheDir + '\'' +
                    ", mContentType='" + contentType + '\'' +
                    ", mModelData=" + modelData +
                    '}';
        }
    }

    /**
     * Used both for the expected files in Params and for the entries Gson reads from model.json,
     * whose keys are "name" and "md5".
     */
    public static class ModelFile {
        @SerializedName("name")
        String name;
        @SerializedName("md5")
        String md5;

        public ModelFile setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public ModelFile setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public String toString() {
            return "ModelData{" +
                    "mName='" + name + '\'' +
                    ", mMd5='" + md5 + '\'' +
                    '}';
        }
    }
}

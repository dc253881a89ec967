/*
 * Keeps a list of downloadable items (id, url, md5) and downloads their files under the app cache
 * directory, telling registered listeners when each download starts and finishes. ensureDownloaded
 * passes the result of checkDownloaded, through requestDownload, to download, which either starts
 * a DownloadApi request or reports completion at once. Live requests sit in a map by id, so
 * isDownloading makes further requests for the same id no-ops until completeDownload or
 * failDownload clears the entry. The item list is filled through setItems, both from loadAsync
 * when the singleton is built and lazily from checkDownloaded. The complete callback is only
 * called, with false, when that chain reports an error.
 */
package jp.co.cyberagent.android.gpuimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import app.image.ImageUtils;
import app.util.AppLog;
import app.util.FileDigestUtils;
import app.util.FileUtils2;
import app.util.TextUtil;

import com.jalralin.baseutils.network.retrofit.Call;

import download.DownloadApi;
import download.InputSurface;

import strings.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileDownloadManager {
    private static final String userAgent = StringDecoder.decode("", "");
    private final String logTag = StringDecoder.decode("", "");

    /**
     * This is set once under getInstance's double-checked lock; volatile makes other threads see
     * the fully built object.
     */
    private static volatile FileDownloadManager instance;

    private final String cacheDir;
    private final List<DownloadItem> items = new ArrayList<>();
    private final Context appContext;
    /**
     * This holds live requests by item id: registerTask adds an entry, and cancelTask, called on
     * success or failure, removes it.
     */
    private final Map<String, Call<File>> tasks = new HashMap<>();
    private final LinkedList<DownloadListener> listeners = new LinkedList<>();

    private FileDownloadManager(Context context) {
        this.appContext = ImageUtils.getAppContext(context);
        this.cacheDir = ImageUtils.getCacheDirectory(context);
    }

    private List<DownloadItem> createItemList(Context context) {
        return new ArrayList<>();
    }

    public static FileDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FileDownloadManager.class) {
                if (instance == null) {
                    // loadAsync returns this after setting up item loading, so the instance is
                    // published without waiting for the item list.
                    instance = new FileDownloadManager(context).loadAsync(context);
                }
            }
        }
        return instance;
    }

    private Boolean checkAvailability(Context context, String id) {
        return checkDownloaded(context, id);
    }

    private void cancelTask(String id) {
        Call<File> task = this.tasks.get(id);
        if (task != null) {
            task.cancel();
            this.tasks.remove(id);
        }
    }

    private DownloadItem findItem(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (DownloadItem item : this.getItems()) {
            // Ids match ignoring case, so "A1" finds an item stored as "a1", and the first match
            // in list order wins.
            if (id.equalsIgnoreCase(item.id)) {
                return item;
            }
        }
        return null;
    }

    private void setItems(List<DownloadItem> newItems) {
        // A null or empty list leaves the current items in place, so an empty load never wipes a
        // list that was already set.
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        synchronized (this) {
            this.items.clear();
            this.items.addAll(newItems);
        }
    }

    private void ensureItemsLoaded(Context context) {
        if (!this.getItems().isEmpty()) {
            return;
        }
        this.setItems(this.createItemList(context));
    }

    private void failDownload(String id) {
        this.cancelTask(id);
        for (DownloadListener listener : this.listeners) {
            if (listener != null) {
                listener.onDownloadFinished(id, false);
            }
        }
    }

    private void registerTask(DownloadItem item, Call<File> task) {
        this.tasks.put(item.id, task);
        for (DownloadListener listener : this.listeners) {
            if (listener != null) {
                listener.onDownloadStarted(item.id);
            }
        }
    }

    private void completeDownload(String id) {
        this.cancelTask(id);
        for (DownloadListener listener : this.listeners) {
            if (listener != null) {
                listener.onDownloadFinished(id, true);
            }
        }
    }

    private void downloadFile(Context context, DownloadItem item) {
        Call<File> request = DownloadApi.Companion.getInstance(context)
                .download(item.url);
        this.registerTask(item, request);
        // The handler receives the directory and file paths derived from the URL and the expected
        // md5. Each override calls the superclass handler first.
        request.enqueue(new InputSurface(context, userAgent, item.url, this.getFileDirPath(item.url), this.getFilePath(item.url), item.md5) {
            @Override
            public void onProgress(Call<File> task, long downloaded, long total, boolean done) {
                // The percentage is downloaded*100/total in float, so 512 of 2048 bytes logs 25.
                AppLog.debug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + (int)(downloaded * 100.0f / total) + StringDecoder.decode("", "") + item.url);
            }

            @Override
            public void onSuccess(Call<File> task, File file) {
                super.onSuccess(task, file);
                AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("",
                        "") + FileDownloadManager.this.getFilePath(item.url) + StringDecoder.decode("",
                        "") + item.url);
                    // completeDownload removes the task before notifying, so listeners already see
                    // isDownloading false for this id.
                    FileDownloadManager.this.completeDownload(item.id);
            }

            @Override
            public void onFailure(Call<File> task, Throwable t) {
                super.onFailure(task, t);
                AppLog.error(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + item.url);
                failDownload(item.id);
            }
        });
    }

    private void download(Context context, String id, Boolean force) {
        // If a request for this id is live, the call returns and no listener is told anything.
        if (this.isDownloading(id)) {
            return;
        }
        // Start a download only when the check failed and the item has a URL; otherwise report completion
        boolean downloaded = false;
        // continue inside a do/while re-tests the false condition and leaves the loop, so a
        // missing item or an empty URL falls through to completeDownload. force is
        // checkDownloaded's result, so true skips straight to completion.
        do {
            if (!force) {
                DownloadItem item = this.findItem(id);
                if (item == null) {
                    continue;
                }
                if (TextUtils.isEmpty(item.url)) {
                    continue;
                }
                this.downloadFile(context, item);
                downloaded = true;
                break;
            }
        } while (false);
        if (!downloaded) {
            this.completeDownload(id);
        }
    }

    private void requestDownload(Context context, String id, Boolean download) {
        this.download(context, id, download);
    }

    private static void ignoreError(Throwable e) {

    }

    @SuppressLint("CheckResult")
    private FileDownloadManager loadAsync(Context context) {
        // The result of loadItems goes to setItems and any error goes to ignoreError, so a failed
        // load leaves items unchanged.
        kh.h_2.n(() -> this.loadItems(context)).C(ei.a_2.c()).s(nh.a_2.a()).y(this::setItems, FileDownloadManager::ignoreError);
        return this;
    }

    private void logFinished() {
        AppLog.error(this.logTag, StringDecoder.decode("", ""));
    }

    private List loadItems(Context context) {
        return this.createItemList(context);
    }

    private void notifyFailure(Consumer<Boolean> compat, Throwable e) {
        AppLog.errorWithStack(this.logTag, StringDecoder.decode("", ""), e);
        if (compat != null) {
            compat.accept(false);
        }
    }

    public interface DownloadListener {
        void onDownloadStarted(String id);

        void onDownloadFinished(String id, boolean success);
    }

    public void removeListener(DownloadListener listener) {
        this.listeners.remove(listener);
    }

    public void addListener(DownloadListener listener) {
        this.listeners.add(listener);
    }

    public boolean isDownloading(String id) {
        // A null or empty id is never reported as downloading.
        return !TextUtils.isEmpty(id) && this.tasks.get(id) != null;
    }

    public Boolean checkDownloaded(Context context, String id) {
        this.ensureItemsLoaded(context);
        DownloadItem item = this.findItem(id);
        // Unknown ids and items with no URL count as downloaded, so download then reports
        // completion for them at once.
        if (item == null) {
            return true;
        }
        String url = item.url;
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        String fileDirPath = this.getFileDirPath(url);
        if (!FileUtils2.fileExists(fileDirPath)) {
            return false;
        }
        // A file at that path must exist and its MD5 must match the item's md5.
        return FileDigestUtils.verifyMd5(item.md5, new File(fileDirPath));
    }

    private String getFileDirPath(String urlPath) {
        return this.cacheDir + File.separator + TextUtil.substringAfterLast(File.separator, urlPath);
    }

    @SuppressLint("CheckResult")
    public void ensureDownloaded(Context context, String id, Consumer<Boolean> complete) {
        // While a request for this id is live, the availability check is skipped entirely.
        if (this.isDownloading(id)) {
            return;
        }
        kh.h_2.n(() -> this.checkAvailability(context, id)).C(ei.a_2.c()).s(nh.a_2.a()).z((aBoolean) -> this.requestDownload(context, id, aBoolean), (throwable) -> this.notifyFailure(complete, throwable), () -> this.logFinished());
    }

    private List<DownloadItem> getItems() {
        synchronized (this) {
            // It returns a copy taken under the lock, so callers can iterate without holding it
            // while setItems runs.
            return new ArrayList<>(this.items);
        }
    }

    private String getFilePath(String urlPath) {
        String cacheDirPath = this.cacheDir + File.separator + TextUtil.substringBetween(File.separator, urlPath, StringDecoder.decode("", ""));
        // ensureDirectory is called on the path before it is handed to the download handler.
        FileUtils2.ensureDirectory(cacheDirPath);
        return cacheDirPath;
    }
}

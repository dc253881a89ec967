/*
 * Keeps a list of downloadable asset packs and makes sure a requested pack is on disk, downloading
 * it when its archive is missing or fails the digest check. fetchPack runs checkAvailable on an io
 * thread. Then, on the main thread, startDownloadIfNeeded either starts a download or reports
 * success at once. Running downloads are tracked by remote asset id in the downloads map, which
 * isDownloading reads to drop repeat requests; an entry is added when a download starts and
 * removed when it ends either way. Results reach callers through the registered b_2 listeners, and
 * getInstance builds the one shared instance.
 */
package jp.co.cyberagent.android.gpuimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import app.download.DownloadApi;
import app.download.UnzipDownloadCallback;
import androidx.core.util.Consumer;
import app.gl.ImageUtils;
import io.reactivex.Observable;
import app.rx.android.MainThreadSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.FileDigestUtils;
import app.util.StringUtils2;

import com.jalralin.baseutils.network.retrofit.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    private final String tag = "AssetPackManager";
    /**
     * Guarded by this object's monitor: readers iterate copies from getPacksSnapshot and setPacks
     * replaces the contents, so a lookup never walks a list that is being changed.
     */
    private final List<AssetInfo> packs = new ArrayList<>();
    private final String assetDir;
    private final Context appContext;
    private static volatile AssetPackManager instance;
    /**
     * Keyed by remoteAssetId; a non-null entry means a download is in progress. Entries leave the
     * map only through cancelDownload, which both end notifications call.
     */
    private final Map<String, Call<File>> downloads = new HashMap<>();
    /**
     * Listeners are notified in the order they were added, and null entries are skipped.
     */
    private final LinkedList<b_2> listeners = new LinkedList<>();

    public interface b_2 {
        void onDownloadStarted(String remoteAssetId);

        void onDownloadFinished(String remoteAssetId, boolean success);
    }

    private AssetPackManager(Context context) {
        this.appContext = ImageUtils.getSafeContext(context);
        // Root directory under which getPackDirPath and getLocalFilePath build every pack path.
        this.assetDir = ImageUtils.assetPackPath(context);
    }

    public void removeListener(b_2 listener) {
        listeners.remove(listener);
    }

    public void addListener(b_2 listener) {
        listeners.add(listener);
    }


    /**
     * Returns true when there is nothing to fetch, that is, when no pack matches the id or the
     * pack has no source. Otherwise the pack counts as available only if its archive exists at
     * getPackDirPath(source) and its digest matches pack.md5, so a missing or corrupt file gives
     * false. The call may load the pack list first, and fetchPack runs it on an io thread.
     */
    public Boolean checkAvailable(Context context, String remoteAssetId) {
        ensurePacksLoaded(context);
        AssetInfo pack = findPack(remoteAssetId);
        if (pack == null) {
            return true;
        }

        String source = pack.source;
        if (TextUtils.isEmpty(source)) {
            return true;
        }

        String localFile = getPackDirPath(source);
        if (FileUtils2.fileExists(localFile)) {
            return FileDigestUtils.verifyDigest(pack.md5, new File(localFile));
        }

        return false;
    }

    @SuppressLint("CheckResult")
    public void fetchPack(Context context, String remoteAssetId, Consumer<Boolean> callback) {
        if (isDownloading(remoteAssetId)) {
            return;
        }

        Observable.fromCallable(() -> checkAvailableInBackground(context, remoteAssetId))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .subscribe(
                        success -> onCheckResult(context, remoteAssetId, success),
                        throwable -> onFetchError(callback, throwable),
                        () -> onFetchFinish()
                );
    }

    private Boolean checkAvailableInBackground(Context context, String remoteAssetId) {
        return checkAvailable(context, remoteAssetId);
    }

    private void onCheckResult(Context context, String remoteAssetId, Boolean available) {
        startDownloadIfNeeded(context, remoteAssetId, available);
    }

    private void onFetchError(Consumer<Boolean> callback, Throwable throwable) {
        Logger.errorWithThrowable(tag, "fetch Exception", throwable);
        if (callback != null) {
            callback.accept(false);
        }
    }

    private void onFetchFinish() {
        Logger.error(tag, "fetch finish");
    }


    /**
     * A null or empty id never counts as downloading.
     */
    public boolean isDownloading(String assetId) {
        if (TextUtils.isEmpty(assetId)) {
            return false;
        }
        return downloads.get(assetId) != null;
    }

    private List loadPackList(Context context) {
        return createPackList(context);
    }

    private List<AssetInfo> createPackList(Context context) {
        return new ArrayList<>();
    }

    /**
     * Cancels the call and drops its map entry. Both end notifications call this when a download
     * finishes, so afterwards isDownloading returns false and the pack can be fetched again.
     */
    private void cancelDownload(String remoteAssetId) {
        Call<File> fileCall = downloads.get(remoteAssetId);
        if (fileCall != null) {
            fileCall.cancel();
            downloads.remove(remoteAssetId);
        }
    }

    private void setPacks(List<AssetInfo> newPacks) {
        // A null or empty list is ignored, so a load that yields nothing never wipes packs already
        // held.
        if (newPacks == null || newPacks.isEmpty()) {
            return;
        }
        synchronized (this) {
            packs.clear();
            packs.addAll(newPacks);
        }
    }

    /**
     * Loads the list only when the current snapshot is empty; a non-empty list already set by
     * startLoading is reused.
     */
    private void ensurePacksLoaded(Context context) {
        List<AssetInfo> packsSnapshot = getPacksSnapshot();
        if (!packsSnapshot.isEmpty()) {
            return;
        }
        List newPacks = createPackList(context);
        setPacks(newPacks);
    }

    private void notifyDownloadFailed(String packId) {
        // The tracked call is cleared before listeners run, so a listener that asks isDownloading
        // sees false.
        cancelDownload(packId);
        for (b_2 listener : listeners) {
            if (listener != null) {
                listener.onDownloadFinished(packId, false);
            }
        }
    }

    private void notifyDownloadStarted(AssetInfo assetInfo, Call<File> downloadCall) {
        // The call is recorded before listeners run, so a listener or a new fetchPack already sees
        // the download as in progress.
        downloads.put(assetInfo.remoteAssetId, downloadCall);
        for (b_2 listener : listeners) {
            if (listener != null) {
                listener.onDownloadStarted(assetInfo.remoteAssetId);
            }
        }
    }

    private void notifyDownloadSucceeded(String packId) {
        cancelDownload(packId);
        for (b_2 listener : listeners) {
            if (listener != null) {
                listener.onDownloadFinished(packId, true);
            }
        }
    }

    private void startDownload(Context context, final AssetInfo packInfo) {
        // The archive is fetched from packInfo.source. UnzipDownloadCallback receives the archive
        // path from getPackDirPath, the directory from getLocalFilePath and the expected md5. Each
        // override calls super first, then logs and notifies listeners.
        Call<File> downloadCall = DownloadApi.DownloadApiProvider.getInstance(context).downloadFile(packInfo.source);
        notifyDownloadStarted(packInfo, downloadCall);
        downloadCall.enqueue(new UnzipDownloadCallback(context, "asset_pack_download", packInfo.source, getPackDirPath(packInfo.source), getLocalFilePath(packInfo.source), packInfo.md5) {
            @Override
            public void onProgress(Call<File> call, long current, long total, boolean done) {
                // Percentage from byte counts: 250 of 1000 gives (250 * 100f) / 1000 = 25.
                int progress = (int) ((current * 100f) / total);
                Logger.debug("SimpleDownloadCallback", "progress: " + progress + ", url: " + packInfo.source);
            }

            @Override
            public void onFailure(Call<File> call, Throwable t) {
                super.onFailure(call, t);
                Logger.error("SimpleDownloadCallback", "fail, url: " + packInfo.source);
                notifyDownloadFailed(packInfo.remoteAssetId);
            }

            @Override
            public void onSuccess(Call<File> call, File targetFile) {
                super.onSuccess(call, targetFile);
                Logger.error("SimpleDownloadCallback", "success, target:" + getLocalFilePath(packInfo.source) + ", url: " + packInfo.source);
                notifyDownloadSucceeded(packInfo.remoteAssetId);
            }
        });
    }

    /**
     * A download starts only when the pack was found unavailable and has a non-empty source. In
     * every other case, an unknown id included, listeners get onDownloadFinished(id, true) at
     * once.
     */
    private void startDownloadIfNeeded(Context context, String remoteAssetId, Boolean available) {
        // Checked again on the main thread because another fetch may have started a download while
        // the availability check ran in the background.
        if (isDownloading(remoteAssetId)) {
            return;
        }
        boolean neeDownload = false;
        if (!available) {
            final AssetInfo pack = findPack(remoteAssetId);
            if (pack == null) {
                neeDownload = false;
            } else {
                final String source = pack.source;
                if (TextUtils.isEmpty(source)) {
                    neeDownload = false;
                } else {
                    startDownload(context, pack);
                    neeDownload = true;
                }
            }
        }
        if (!neeDownload) {
            notifyDownloadSucceeded(remoteAssetId);
        }
    }

    /**
     * Compares ids ignoring case and returns the first match; a null or empty id, or no match,
     * gives null.
     */
    private AssetInfo findPack(String remoteAssetId) {
        if (TextUtils.isEmpty(remoteAssetId)) {
            return null;
        }

        for (AssetInfo pack : getPacksSnapshot()) {
            if (remoteAssetId.equalsIgnoreCase(pack.remoteAssetId)) {
                return pack;
            }
        }
        return null;
    }


    /**
     * Double-checked locking on the volatile field builds a single instance. The context passed on
     * the first call is the one kept, and creating the instance also starts the background list
     * load.
     */
    public static AssetPackManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AssetPackManager.class) {
                if (instance == null) {
                    instance = new AssetPackManager(context).startLoading(context);
                }
            }
        }
        return instance;
    }

    private String getLocalFilePath(String source) {
        // Builds assetDir plus the part of source that StringUtils2.substringBetween picks using
        // the separator and a dot. Every call also creates that directory.
        String localPath = this.assetDir + File.separator + StringUtils2.substringBetween(File.separator, source, ".");
        FileUtils2.ensureDirectory(localPath);
        return localPath;
    }

    private String getPackDirPath(String source) {
        // Builds assetDir plus the part of source that substringAfterLast picks after the
        // separator. checkAvailable verifies the digest of the file at this path.
        return assetDir + File.separator + StringUtils2.substringAfterLast(File.separator, source);
    }

    private List<AssetInfo> getPacksSnapshot() {
        synchronized (this) {
            // The copy is taken under the lock so callers can iterate it without holding the lock.
            return new ArrayList<>(packs);
        }
    }


    @SuppressLint("CheckResult")
    private AssetPackManager startLoading(Context context) {
        Observable.fromCallable(() -> loadPackList(context))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .subscribe(
                        AssetPackManager.this::setPacks,
                        AssetPackManager::ignoreError
                );
        return this;
    }


    private static void ignoreError(Throwable throwable) {

    }
}

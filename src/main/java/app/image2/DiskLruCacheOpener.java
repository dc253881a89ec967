/*
 * Wraps a BaseOp cache that is opened on an io scheduler thread and stored on the main thread once
 * ready. Until that happens, edit and get return null, close does nothing and isClosed returns
 * false, so callers must tolerate a missing cache. The lock guards the cache field, which the
 * success callback writes and every public method reads.
 */
package app.image2;

import io.reactivex.Observable;

import app.rx.android.MainThreadSchedulers;
import app.util.Logger;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class DiskLruCacheOpener {

    private final String TAG = "DiskLruCacheImpl";
    private BaseOp cache;
    private final Object lock = new Object();

    private DiskLruCacheOpener() {}

    private DiskLruCacheOpener openAsync(final String path, final int appVersion, final int valueCount, final long maxSize) {

        // Opening errors are only logged, and the cache then stays null for the lifetime of this
        // object.
        Observable.fromCallable(
                () -> openCache(path, appVersion, valueCount, maxSize)
        ).subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get()).subscribe(e -> onOpenSuccess(e), e1 -> onOpenError(e1));
        // Returns before the open finishes, so the caller receives an object that has no cache
        // yet.
        return this;
    }

    private static BaseOp openCache(String path, int appVersion, int valueCount, long maxSize) throws IOException {
        return BaseOp.open(new File(path), appVersion, valueCount, maxSize);
    }

    private void onOpenSuccess(BaseOp cache) {

        synchronized (lock) {
            this.cache = cache;
        }

        Logger.error(TAG, "open disk cache success");
    }

    private void onOpenError(Throwable e1) {

        Logger.errorWithThrowable(TAG, "open disk cache exception", e1);
    }

    public static DiskLruCacheOpener open(String path, int appVersion, int valueCount, long maxSize) {

        return new DiskLruCacheOpener().openAsync(path, appVersion, valueCount, maxSize);
    }

    public void close() throws IOException {

        synchronized (lock) {

            if (cache != null)
                cache.close();
        }
    }

    public BaseOp.Editor edit(String key) throws IOException {

        synchronized (lock) {

            if (cache != null)
                return cache.edit(key);
        }

        return null;
    }

    public BaseOp.Snapshot get(String key) throws IOException {

        synchronized (lock) {

            if (cache != null)
                return cache.get(key);
        }

        return null;
    }

    public boolean isClosed() {

        synchronized (lock) {

            if (cache != null)
                return cache.isClosed();
        }

        // Also reached while the cache is unopened or its open failed.
        return false;
    }
}

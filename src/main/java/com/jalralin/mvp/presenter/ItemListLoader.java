/*
 * Checks on an io thread whether two lists of FileInfo are ready and, back on the main thread,
 * hands both to the caller's consumers. isDataReady runs ensureLoaded first, and notifyResult
 * delivers only on a true result.
 */
package com.jalralin.mvp.presenter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.core.util.Consumer;
import com.jalralin.instashot.entity.FileInfo;
import java.util.List;

public class ItemListLoader {
    private List<FileInfo> mPrimaryItems;
    private List<FileInfo> mSecondaryItems;

    private void ensureLoaded(Context context) {
    }

    private Boolean isDataReady(Context context) {
        ensureLoaded(context);
        // One null or empty list is enough to report false.
        return mPrimaryItems!=null && mPrimaryItems.size()>0 && mSecondaryItems!=null && mSecondaryItems.size()>0;
    }

    private void notifyResult(Consumer<List<FileInfo>> primaryItems, Consumer<List<FileInfo>> secondaryItems, Boolean result) {
        if (result) {
            // On a false result neither consumer is called, so callers get no empty-list callback.
            primaryItems.accept(mPrimaryItems);
            secondaryItems.accept(mSecondaryItems);
        }
    }

    @SuppressLint("CheckResult")
    public void loadItems(Context context, Consumer<List<FileInfo>> primaryItems, Consumer<List<FileInfo>> secondaryItems) {
        // The returned Disposable is not kept, so a running check cannot be cancelled.
        Observable.fromCallable(() -> isDataReady(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> notifyResult(primaryItems, secondaryItems, result));
    }
}

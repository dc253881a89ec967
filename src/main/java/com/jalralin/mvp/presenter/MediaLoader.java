/*
 * Loads a media list and a thumbnail list on an IO thread, then hands both to the caller's
 * consumers on the main thread. The consumers run only when both lists are non-null and non-empty;
 * in every other case nothing is delivered and no callback fires.
 */
package com.jalralin.mvp.presenter;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.util.Consumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.jalralin.instashot.entity.MediaItem;

import java.util.List;

public class MediaLoader {
    private List<MediaItem> mediaList;
    private List<MediaItem> thumbList;

    private void prepare(Context context) {
    }

    /**
     * Returns a boxed Boolean so it can serve as the callable for Observable.fromCallable.
     */
    private Boolean loadLists(Context context) {
        prepare(context);

        boolean mediaLoad = mediaList != null && mediaList.size() > 0;
        boolean thumbLoad = thumbList != null && thumbList.size() > 0;
        return mediaLoad && thumbLoad;
    }

    @SuppressLint("CheckResult")
    public void loadAsync(Context context, Consumer<List<MediaItem>> mediaConsumer,
                          Consumer<List<MediaItem>> thumbConsumer) {
        // The check runs on Schedulers.io() and the result is observed on the main thread, so both
        // consumers are called on the UI thread. The returned Disposable is discarded, which is
        // why CheckResult is suppressed.
        Observable.fromCallable(() -> loadLists(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flag -> dispatchResult(mediaConsumer, thumbConsumer, flag));
    }

    private void dispatchResult(Consumer<List<MediaItem>> mediaConsumer,
                                Consumer<List<MediaItem>> thumbConsumer,
                                Boolean result) {
        // The consumers receive the instance's own list fields, in the order media first, then
        // thumbnails.
        if (result) {
            mediaConsumer.accept(mediaList);
            thumbConsumer.accept(thumbList);
        }
    }
}

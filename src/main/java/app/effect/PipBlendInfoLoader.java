/*
 * Caches a list of PiP blend entries in one shared instance and serves it to callers. The first
 * request loads the list on an I/O thread and delivers it on the main thread. Result callbacks get
 * a fresh copy of the list, and index lookups search the cached field by blend type, so the cache
 * must be filled before a lookup runs. statusCallback gets true when a load is subscribed and
 * false when it completes.
 */
package app.effect;

import android.content.Context;

import io.reactivex.Observable;

import app.util.Logger;

import com.jalralin.instashot.filter.entity.PipBlendInfo;

import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Consumer;

public class PipBlendInfoLoader {

    public static final PipBlendInfoLoader instance = new PipBlendInfoLoader();

    private final String tag = "PipBlendInfoLoader";
    private final List<PipBlendInfo> blendInfos = new ArrayList<>();

    private PipBlendInfoLoader() {}

    /**
     * An empty cache always triggers a load, so a load that returns nothing is repeated on each
     * call.
     */
    public void getBlendInfos(
            Context context,
            Consumer<Boolean> statusCallback,
            final Consumer<List<PipBlendInfo>> resultCallback) {
        if (!blendInfos.isEmpty()) {
            List<PipBlendInfo> copy = new ArrayList<>(blendInfos);
            if (resultCallback != null) {
                resultCallback.accept(copy);
            }
        } else {
            loadBlendInfosAsync(
                    context,
                    statusCallback,
                    new Consumer<List<PipBlendInfo>>() {
                        @Override
                        public void accept(List<PipBlendInfo> loaded) {
                            List<PipBlendInfo> copy = new ArrayList<>(loaded);
                            if (resultCallback != null) {
                                resultCallback.accept(copy);
                            }
                        }
                    });
        }
    }

    /**
     * Answers at once from a filled cache; otherwise the lookup runs only after the load has
     * stored its result.
     */
    public void getBlendIndex(
            Context context,
            final int blendType,
            Consumer<Boolean> statusCallback,
            final Consumer<Integer> indexCallback) {
        if (!blendInfos.isEmpty()) {
            if (indexCallback != null) {
                indexCallback.accept(findIndexByType(blendType));
            }
        } else {
            loadBlendInfosAsync(
                    context,
                    statusCallback,
                    list -> notifyIndex(indexCallback, blendType, list));
        }
    }

    /**
     * Returns the first index whose type matches, or 0 when none does, including when the cache is
     * empty, so a miss looks the same as the first entry.
     */
    private int findIndexByType(int blendType) {
        for (int i = 0; i < blendInfos.size(); i++) {
            if (blendInfos.get(i).type == blendType) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Its list parameter is not read; the lookup uses the field, which onLoaded filled just
     * before.
     */
    private void notifyIndex(
            Consumer<Integer> indexCallback, int blendType, List<PipBlendInfo> blendInfos) {
        if (indexCallback != null) {
            indexCallback.accept(findIndexByType(blendType));
        }
    }

    private List<PipBlendInfo> loadBlendInfos(Context appContext) {
        return createBlendList(appContext);
    }

    private List<PipBlendInfo> createBlendList(Context appContext) {
        return new ArrayList<>();
    }

    private void loadBlendInfosAsync(
            Context context,
            final Consumer<Boolean> statusCallback,
            final Consumer<List<PipBlendInfo>> resultCallback) {
        Observable.fromCallable(() -> loadBlendInfos(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(
                        disposable -> {
                            if (statusCallback != null) {
                                statusCallback.accept(true);
                            }
                        })
                .subscribe(
                        result -> onLoaded(resultCallback, result),
                        throwable -> onLoadError(throwable),
                        () -> notifyFailure(statusCallback));
    }

    private void onLoaded(
            Consumer<List<PipBlendInfo>> resultCallback, List<PipBlendInfo> result) {
        // Storing must come before the callback because notifyIndex searches the field, not the
        // list it is handed.
        storeBlendInfos(result);
        if (resultCallback != null) {
            resultCallback.accept(result);
        }
    }

    private void storeBlendInfos(List<PipBlendInfo> result) {
        if (result == null) {
            return;
        }
        blendInfos.clear();
        blendInfos.addAll(result);
    }

    private void onLoadError(Throwable throwable) {
        Logger.errorWithThrowable(tag, "load exception", throwable);
    }

    /**
     * Runs from onComplete, not on error, and sends false to statusCallback.
     */
    private static void notifyFailure(Consumer<Boolean> statusCallback) {
        if (statusCallback != null) {
            statusCallback.accept(false);
        }
    }
}

/*
 * Keeps one process-wide list of PipBlendInfo entries and answers queries against it. Both public
 * methods answer synchronously when the list already has entries. Otherwise loadAsync builds the
 * list on the RxJava io scheduler, stores it, and calls back on the main thread. The cb consumer
 * receives true when a load is subscribed and false when it completes. Calls made before a load
 * finishes each start their own load.
 */
package app.material;

import android.content.Context;

import com.jalralin.instashot.filter.entity.PipBlendInfo;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import scheduler.MainThreadSchedulers;

import strings.StringDecoder;

public class PipBlendCache {
    public static final PipBlendCache instance = new PipBlendCache();
    private final String TAG = StringDecoder.decode("", "");

    /**
     * Emptiness is the only cache test, so an empty list counts as not yet loaded.
     */
    private final List<PipBlendInfo> blendInfos = new ArrayList<>();

    private PipBlendCache() {
    }

    public void getBlendInfos(Context context, final androidx.core.util.Consumer<Boolean> cb, final androidx.core.util.Consumer<List<PipBlendInfo>> listener) {
        if (!blendInfos.isEmpty()) {
            // Listeners get a copy, so changes they make do not reach the cached list.
            List<PipBlendInfo> copy = new ArrayList<>(blendInfos);
            if (listener != null) {
                listener.accept(copy);
            }
            return;
        }
        loadAsync(context, cb, new androidx.core.util.Consumer<List<PipBlendInfo>>() {
            @Override
            public void accept(List<PipBlendInfo> blendInfos) {
                // This parameter shadows the field, so the copy is taken from the loaded list as
                // delivered.
                List<PipBlendInfo> copy = new ArrayList<>(blendInfos);
                if (listener != null) {
                    listener.accept(copy);
                }
            }
        });
    }

    public void findBlendIndex(Context context, final int blendType, final androidx.core.util.Consumer<Boolean> cb, final androidx.core.util.Consumer<Integer> listener) {
        if (!blendInfos.isEmpty()) {
            if (listener != null) {
                // On this path the listener gets its answer before findBlendIndex returns.
                listener.accept(indexOfType(blendType));
            }
            return;
        }
        // indexOfType reads the field, which replaceBlendInfos has already refilled by the time
        // this listener runs.
        loadAsync(context, cb, blendInfos -> {
            if (listener != null) {
                listener.accept(indexOfType(blendType));
            }
        });
    }

    /**
     * Returns the position of the first entry with a matching type, or 0 when none matches, so an
     * unknown type looks the same as a match at the first position.
     */
    private int indexOfType(int blendType) {
        for (int i = 0; i < blendInfos.size(); i++) {
            if (blendInfos.get(i).type == blendType) {
                return i;
            }
        }
        return 0;
    }

    private List<PipBlendInfo> createBlendInfos(Context context) {
        return new ArrayList<PipBlendInfo>();
    }

    private void loadAsync(Context context, final androidx.core.util.Consumer<Boolean> cb, final androidx.core.util.Consumer<List<PipBlendInfo>> listener) {
        Observable.fromCallable(() -> loadBlendInfos(context)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(MainThreadSchedulers.mainThread())
                .doOnSubscribe(disposable -> notifyTrue(cb, disposable))
                .subscribe(blendInfos -> {
                    // The cache is replaced before the listener runs, and findBlendIndex relies on
                    // this order.
                    replaceBlendInfos(blendInfos);
                    if (listener != null) {
                        listener.accept(blendInfos);
                    }
                }, throwable -> logLoadError(throwable), () -> notifyFalse(cb));
    }

    private List<PipBlendInfo> loadBlendInfos(Context context) {
        return createBlendInfos(context);
    }

    private void replaceBlendInfos(List<PipBlendInfo> list) {
        // A null list leaves the current cache as it was.
        if (list == null) return;
        blendInfos.clear();
        blendInfos.addAll(list);
    }

    private static void notifyTrue(androidx.core.util.Consumer<Boolean> cb, Disposable disposable) {
        if (cb != null) {
            cb.accept(true);
        }
    }

    private static void notifyFalse(androidx.core.util.Consumer<Boolean> cb) {
        if (cb != null) {
            cb.accept(false);
        }
    }

    private void logLoadError(Throwable throwable) {
        // A failed load is logged with its stack trace, and the listener is not called.
        AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), throwable);
    }
}

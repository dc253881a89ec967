/*
 * Caches color items in memory and answers lookups from that cache. fetchColors returns the cache
 * when it holds items; otherwise it loads on an io thread, refills the cache on the main thread,
 * then calls the caller back. findById and findColor only read the cache, so they find nothing
 * until a load has filled it. The cache is one list owned by the singleton and refilled in place.
 */
package app.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import androidx.core.util.Consumer;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import strings.StringDecoder;

public class ColorRepository {
    /**
     * The private constructor makes this the only cache instance.
     */
    public static final ColorRepository INSTANCE = new ColorRepository();
    private final String TAG = StringDecoder.decode("", "");
    private final Gson gson = new Gson();
    /**
     * Only replaceItems refills this list, and it runs on the main thread. fetchColors hands out
     * this same list, so callers see later refills.
     */
    private final List<ColorItem> colors = new ArrayList<>();

    private ColorRepository() {
    }

    @SuppressLint("CheckResult")
    private void loadAsync(Context context,
                           Consumer<Boolean> onStart,
                           Consumer<List<ColorItem>> onSuccess) {
        // doOnSubscribe sits after observeOn, so onStart gets TRUE on the calling thread as soon
        // as subscribe runs, before loading starts. Results and completion arrive on the main
        // thread. onStart gets FALSE on completion, and an error is only logged.
        Observable.fromCallable(() -> loadItems(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> acceptTrue(onStart, disposable))
                .subscribe(items -> deliver(onSuccess, items),
                        throwable -> logError(throwable),
                        () -> acceptFalse(onStart));
    }

    private List<ColorItem> loadItems(Context context) {
        return readItems(context);
    }

    /**
     * The cache is refilled before the callback, so a findById call inside onSuccess already sees
     * the new items.
     */
    private void deliver(Consumer<List<ColorItem>> onSuccess,
                         List<ColorItem> items) {
        replaceItems(items);
        if (onSuccess != null) {
            onSuccess.accept(items);
        }
    }

    private void logError(Throwable throwable) {
        AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), throwable);
    }

    private static void acceptFalse(Consumer<Boolean> onStart) {
        if (onStart != null) {
            onStart.accept(Boolean.FALSE);
        }
    }

    /**
     * A null result leaves the cache unchanged. clear plus addAll keeps the same list object that
     * callers may already hold.
     */
    private void replaceItems(List<ColorItem> items) {
        if (items == null) {
            return;
        }
        colors.clear();
        colors.addAll(items);
    }

    private static void acceptTrue(Consumer<Boolean> onStart, Disposable disposable) {
        if (onStart != null) {
            onStart.accept(Boolean.TRUE);
        }
    }

    /**
     * Returns a new empty list, so a completed load leaves the cache empty and the next
     * fetchColors call loads again.
     */
    private List<ColorItem> readItems(Context context) {
        return new ArrayList<>();
    }

    /**
     * onSuccess must be non-null on both paths. A cache hit calls it synchronously on the caller's
     * thread and skips onStart.
     */
    public void fetchColors(Context context,
                            Consumer<Boolean> onStart,
                            Consumer<List<ColorItem>> onSuccess) {
        if (!colors.isEmpty()) {
            onSuccess.accept(colors);
            return;
        }
        loadAsync(context, onStart, new Consumer<List<ColorItem>>() {
            @Override
            public void accept(List<ColorItem> items) {
                onSuccess.accept(items);
            }
        });
    }

    /**
     * Linear scan that returns the first match when ids repeat, or null when none matches.
     */
    public ColorItem findById(int id) {
        for (ColorItem item : colors) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Color.parseColor takes "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on other
     * forms. For example, "#FF0000" gives 0xFFFF0000. An id not in the cache yields opaque white.
     */
    public int findColor(int id) {
        ColorItem item = findById(id);
        if (item != null) {
            return Color.parseColor(item.hexColor);
        }
        return Color.WHITE;
    }
}

/*
 * Lazily created singleton that caches a list of ResourceGroup and fills it asynchronously.
 * fetchItems returns the cached list right away when it is non-empty. Otherwise loadAsync runs
 * loadItems on the RxJava io scheduler and delivers on the Android main thread, where setItems
 * stores the result before the caller receives it. The Boolean consumer gets true when the load
 * subscribes and false when it completes. findItemById searches whatever is cached.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.InstashotApplication;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

public class MaterialCenter {
    private static MaterialCenter sInstance;
    private final String mKey = StringDecoder.decode("", "");
    private final List<ResourceGroup> mItems = new ArrayList<>();
    /**
     * Latest load subscription; each new load replaces it.
     */
    private io.reactivex.disposables.Disposable mDisposable;
    private final TimelineManager mRepository;

    private MaterialCenter() {
        mRepository = TimelineManager.getInstance(InstashotApplication.getAppContext());
    }

    private List<ResourceGroup> createEmptyList(Context context) {
        return new ArrayList<>();
    }

    public static MaterialCenter getInstance() {
        if (sInstance == null) {
            synchronized (MaterialCenter.class) {
                if (sInstance == null) {
                    sInstance = new MaterialCenter();
                }
            }
        }
        return sInstance;
    }

    /**
     * Signals the caller that loading has started; runs from doOnSubscribe.
     */
    private static void notifyTrue(io.reactivex.functions.Consumer<Boolean> consumer, io.reactivex.disposables.Disposable disposable) throws Exception {
        consumer.accept(Boolean.TRUE);
    }

    /**
     * Signals the caller that loading has ended; runs as the completion Action, after the result
     * is delivered.
     */
    private static void notifyFalse(io.reactivex.functions.Consumer<Boolean> consumer) throws Exception {
        consumer.accept(Boolean.FALSE);
    }

    private List<ResourceGroup> loadItems(Context context) {
        return createEmptyList(context);
    }

    /**
     * Error handler given to subscribe. It does nothing, and RxJava runs no completion action
     * after an error.
     */
    private static void ignoreError(Throwable error) {
    }

    private io.reactivex.disposables.Disposable loadAsync(Context context, io.reactivex.functions.Consumer<? super io.reactivex.disposables.Disposable> consumer, final io.reactivex.functions.Consumer<List<ResourceGroup>> resultConsumer, io.reactivex.functions.Action completeAction) {
        // doOnSubscribe fires at subscription. loadItems runs on io(), and both onNext and
        // completeAction run on the main thread.
        return io.reactivex.Observable.fromCallable(() -> loadItems(context)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe(consumer).subscribe(new io.reactivex.functions.Consumer<List<ResourceGroup>>() {
            @Override
            public void accept(List<ResourceGroup> items) throws Exception {
                // The cache is updated before the caller's consumer sees the list.
                setItems(items);
                if (resultConsumer != null) {
                    resultConsumer.accept(items);
                }
            }
        }, e -> ignoreError(e), completeAction);
    }

    /**
     * Null keeps the previous cache; otherwise the contents are replaced in place in the same list
     * object.
     */
    private void setItems(List<ResourceGroup> list) {
        if (list == null) {
            return;
        }
        mItems.clear();
        mItems.addAll(list);
    }

    /**
     * Returns the first group, in order, that holds a VoiceChangeConfig with this id. Null entries
     * and null item lists are skipped.
     */
    public ResourceGroup findItemById(int id) {
        if (mItems.isEmpty()) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            List<VoiceChangeConfig> list = mItems.get(i).items;
            if (list != null) {
                for (int j = 0; j < list.size(); j++) {
                    VoiceChangeConfig data = list.get(j);
                    if (data != null && data.getId() == id) {
                        return mItems.get(i);
                    }
                }
            }
        }
        return null;
    }

    public void fetchItems(Context context, io.reactivex.functions.Consumer<Boolean> consumer, io.reactivex.functions.Consumer<List<ResourceGroup>> consumer2) {
        // Cache hit: consumer2 receives the live cached list synchronously and the Boolean
        // consumer is never called. An exception from consumer2 is printed and swallowed.
        if (!mItems.isEmpty()) {
            try {
                consumer2.accept(mItems);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        mDisposable = loadAsync(context, disposable -> notifyTrue(consumer, disposable), consumer2, () -> notifyFalse(consumer));
    }
}

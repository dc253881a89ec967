/*
 * Restores a saved media item after the screen is recreated and asks the view to show it. onCreate
 * starts an io-thread job that reloads savedItem from preferences, using the key kept in the saved
 * Bundle. The job builds an item list from the item's extension and hands the result to the view
 * on the main thread. onSaveInstanceState does the reverse: it puts the item's url into the Bundle
 * and stores its raw JSON in preferences under that url. The getters read the same savedItem field
 * and return defaults while it is null.
 */
package app.graphics.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.export.AppPrefs;
import app.store.model.MediaInfo;
import app.util.AppLog;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Action;

import scheduler.MainThreadSchedulers;

import strings.StringDecoder;

public class SavedItemPresenter extends GraphicItemPresenter<ItemInfoView> {

    private static final String TAG10 = StringDecoder.decode("", "");

    /**
     * Set by restoreSavedItem on the io thread, then read by the main-thread callback and by the
     * getters. It stays null until a saved item is restored.
     */
    private MediaInfo savedItem;

    public SavedItemPresenter(ItemInfoView view) {
        super(view);
    }

    private static List<String> parseItemList(String rawPath) {
        List<String> items = new ArrayList<>();
        return items;
    }

    /**
     * Returns a new empty list when no item has been restored, which makes the view fall back to
     * showItem.
     */
    private List<String> buildItemList() {
        if (savedItem != null) {
            return parseItemList(savedItem.extension);
        }
        return new ArrayList<>();
    }

    @SuppressLint("CheckResult")
    private void loadItemsAsync(Bundle savedState) {
        Observable.create(new ObservableOnSubscribe<List<String>>() {

            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) {
                AppLog.error(
                        StringDecoder.decode("", ""),StringDecoder.decode("", ""));
                restoreSavedItem(savedState);
                emitter.onNext(buildItemList());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(MainThreadSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> result) {
                        // A non-empty list is shown with savedItem as the primary item. An empty
                        // or null result shows savedItem alone, and savedItem may still be null
                        // here.
                        if (result != null && result.size() > 0) {
                            view.showItemList(result, savedItem);
                        } else {
                            view.showItem(savedItem);
                        }
                        AppLog.error(StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        AppLog.errorWithStack(StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""), throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() {
                    }
                });
    }

    private void restoreSavedItem(Bundle savedInstanceState) {
        try {
            // Skips the lookup when there is no saved state or an item is already held, so an
            // existing savedItem is never overwritten.
            if (savedInstanceState != null && savedItem == null) {
                String key = savedInstanceState.getString(StringDecoder.decode("", ""), "");
                String jsonItem = AppPrefs.getPrefs(context).getString(key, "");
                if (!TextUtils.isEmpty(jsonItem)) {
                    AppLog.error(TAG10,
                            StringDecoder.decode("", ""));
                    savedItem = MediaInfo.fromJson(new JSONObject(jsonItem));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.error(TAG10,
                    StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        loadItemsAsync(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null && savedItem != null) {
            // The url is both the Bundle value and the preferences key, and restoreSavedItem reads
            // both back.
            outState.putString(StringDecoder.decode("", ""), savedItem.url);
            AppPrefs.getPrefs(context)
                    .edit()
                    .putString(savedItem.url, savedItem.rawJson)
                    .apply();
        }
    }

    public String getItemId() {
        if (savedItem != null) {
            return savedItem.url;
        }
        return null;
    }

    public double getItemRatio() {
        if (savedItem != null) {
            return savedItem.scale;
        }
        // 1.0 is the ratio returned when no item has been restored.
        return 1.0D;
    }

    public MediaInfo getSavedItem() {
        return savedItem;
    }

    public String getItemPath() {
        if (savedItem != null) {
            return savedItem.extension;
        }
        return StringDecoder.decode("", "");
    }
}

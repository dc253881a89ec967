/*
 * Loads a store sticker package for the image sticker screen and hands its image paths to the
 * view. processCreate starts loadImageSticker, which on an io thread restores the sticker from the
 * bundle and collects its paths. On the main thread it then shows either the list or the empty
 * state. onSaveInstanceState writes the package id into the bundle and the raw JSON into
 * AppPreferences under that id, which is what restoreSticker reads back. The sticker field is
 * shared across both threads and the getters, which return fallbacks while it is null.
 */
package sticker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import app.rx.android.MainThreadSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.util.Logger;

import app.settings.AppPreferences;

import store.StoreItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageStickerPresenter extends BaseStickerPresenter<ImageStickerView> {

    /**
     * Null until restored; it is written on the io thread inside restoreSticker.
     */
    private StoreItem sticker;

    public ImageStickerPresenter(ImageStickerView view) {
        super(view);
    }

    private static List<String> parseImagePaths(String str) {
        List<String> imgPaths = new ArrayList<>();
        return imgPaths;
    }

    /**
     * Empty list when no sticker is held; otherwise the paths come from the sticker's
     * packageExtension.
     */
    private List<String> getImagePaths() {
        StoreItem itemBean = sticker;
        if (itemBean != null) {
            return parseImagePaths(itemBean.packageExtension);
        }
        return new ArrayList<>();
    }

    @SuppressLint("CheckResult")
    private void loadImageSticker(final Bundle bundle) {
        // Failures thrown inside subscribe, other than the JSONException handled in
        // restoreSticker, reach the Throwable consumer and are only logged. The view then gets
        // neither callback.
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> taskEmitter) {
                Logger.error("ImageStickerPresenter", "parserImageSticker start...");
                ImageStickerPresenter.this.restoreSticker(bundle);
                taskEmitter.onNext(ImageStickerPresenter.this.getImagePaths());
                taskEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(MainThreadSchedulers.get()).subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> list) {
                // Null or empty results show the empty state, which still receives the sticker,
                // possibly null.
                if (list == null || list.size() <= 0) {
                    ((ImageStickerView) view).showEmptySticker(ImageStickerPresenter.this.sticker);
                } else {
                    ((ImageStickerView) view).showStickerList(list, ImageStickerPresenter.this.sticker);
                }
                Logger.error("ImageStickerPresenter", "parserImageSticker finished...");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Logger.errorWithThrowable("ImageStickerPresenter", "构建云端贴纸模型抛出异常", throwable);
            }
        }, new Action() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Skips when a sticker is already held, so an existing one is never replaced. If the bundle
     * has no package id or no JSON is stored under it, the sticker stays null.
     */
    private void restoreSticker(Bundle bundle) {
        try {
            if (bundle != null && sticker == null) {
                String packageId = bundle.getString("packageID", "");
                String stickerJson = AppPreferences.getPreferences(context).getString(packageId, "");
                if (!TextUtils.isEmpty(stickerJson)) {
                    Logger.error("ImageStickerPresenter", "restore storeStickerBean from bundle");
                    sticker = StoreItem.parse(new JSONObject(stickerJson));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("ImageStickerPresenter", "restore storeStickerBean occur exception");
        }
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.processCreate(intent, bundle, bundle2);
        // The third argument is the loader's only restore source.
        loadImageSticker(bundle2);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // With no sticker both writes are skipped, leaving nothing for a later restore.
        if (bundle != null && sticker != null) {
            bundle.putString("packageID", sticker.packageId);
            SharedPreferences.Editor edit = AppPreferences.getPreferences(context).edit();
            StoreItem itemBean = sticker;
            edit.putString(itemBean.packageId, itemBean.rawJson).apply();
        }
    }

    public String getPackageId() {
        if (sticker != null) {
            return sticker.packageId;
        }
        return null;
    }

    /**
     * Fallbacks while no sticker is held: a scale of 1.0 here, "CloudSticker" from getStickerType,
     * and null from getPackageId.
     */
    public double getScale() {
        StoreItem itemBean = sticker;
        if (itemBean != null) {
            return itemBean.addScale;
        }
        return 1.0d;
    }

    public StoreItem getStickerBean() {
        return sticker;
    }

    public String getStickerType() {
        StoreItem resealBean = sticker;
        return resealBean != null ? resealBean.packageExtension : "CloudSticker";
    }
}

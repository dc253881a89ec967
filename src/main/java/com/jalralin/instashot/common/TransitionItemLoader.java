/*
 * Lazily created single instance that caches transition packs parsed from a raw JSON resource.
 * load hands over the cache at once if it is filled; otherwise it cancels any pending load, parses
 * on the io scheduler, and on the main thread replaces the cache before calling the consumer. Each
 * lookup scans the packs and their items in order and returns the first match by type, with a
 * default when the cache is empty or nothing matches. getIconRes combines MediaClipManager clip
 * state with these lookups.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import com.google.gson.reflect.TypeToken;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.util.IoUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class TransitionItemLoader {
    private static TransitionItemLoader instance;
    private final String tag = "TransitionItemLoader";
    private final List<TransitionPack> packs = new ArrayList<>();
    private Disposable disposable;
    private final MediaClipManager clipManager;

    private TransitionItemLoader() {
        this.clipManager = MediaClipManager.getInstance(InstashotApplication.getAppContext());
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static TransitionItemLoader getInstance() {
        if (instance == null) {
            synchronized (TransitionItemLoader.class) {
                if (instance == null) {
                    instance = new TransitionItemLoader();
                }
            }
        }

        return instance;
    }

    private List<TransitionPack> loadLocalPacks(Context context) {
        InputStream assets = context.getResources().openRawResource(R.raw.local_transition_packs);
        String text = IoUtils.readStream(assets, "utf-8");
        // The TypeToken keeps the List<TransitionPack> element type, which Gson needs to build
        // pack objects.
        List<TransitionPack> items = new Gson().fromJson(text, new TypeToken<List<TransitionPack>>() {
        }.getType());

        // resolve drawable names to resource ids
        for (int i = 0; i < items.size(); i++) {
            List<TransitionAsset> itemList = items.get(i).items;
            for (int j = 0; j < itemList.size(); j++) {
                TransitionAsset item = itemList.get(j);
                // Drawable names are turned into resource ids: the small icon's id goes into
                // height and the icon's id into width. getIdentifier gives 0 when no drawable has
                // that name, and getIconRes later returns height as the drawable id.
                item.setHeight(context.getResources().getIdentifier(item.getSmallIcon(), "drawable", context.getPackageName()));
                item.setWidth(context.getResources().getIdentifier(item.getIcon(), "drawable", context.getPackageName()));
            }
        }

        return items;
    }

    private List<TransitionPack> loadPacks(Context context) {
        return loadLocalPacks(context);
    }

    private Disposable subscribeLoad(Context context, Consumer<? super Disposable> start, final Consumer<List<TransitionPack>> consumer, final Action complete) {
        // RxJava runs loadPacks on the io scheduler and delivers on the main thread. start runs on
        // subscription, and a result replaces the cache before reaching the consumer. On an error
        // only logError runs, so complete is not called.
        return Observable.fromCallable(() -> loadPacks(context)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(start).subscribe((stickerPacks) -> {
            replacePacks(stickerPacks);
            if (consumer != null) consumer.accept(stickerPacks);
        }, (e) -> logError(e), complete);
    }

    private static void logError(Throwable e) {
    }

    /**
     * A null result keeps the old cache; otherwise the cache is cleared and refilled.
     */
    private void replacePacks(List<TransitionPack> stickerPacks) {
        if (stickerPacks == null) {
            return;
        }
        this.packs.clear();
        this.packs.addAll(stickerPacks);
    }

    /**
     * Returns the isNoTrackCross value of the first item with this type, or false when none
     * matches.
     */
    public boolean isPremium(int type) {
        if (this.packs.isEmpty()) return false;
        for (int i = 0; i < packs.size(); i++) {
            List<TransitionAsset> list = packs.get(i).items;
            if (list == null) continue;
            for (int j = 0; j < list.size(); j++) {
                TransitionAsset item = list.get(j);
                if (item != null && item.getType() == type)
                    return item.isNoTrackCross();
            }
        }

        return false;
    }

    /**
     * The matching item's duration is multiplied by 1,000,000, so 0.5 gives 500000; with no match
     * the result is 1,000,000.
     */
    public long getDurationMicros(int type) {
        if (packs.isEmpty()) return 1000 * 1000;
        for (int i = 0; i < packs.size(); i++) {
            List<TransitionAsset> list = packs.get(i).items;
            if (list == null) continue;
            for (TransitionAsset item : list) {
                if (item.getType() == type) {
                    return (long) (1000 * 1000 * item.getDuration());
                }
            }
        }

        return 1000 * 1000;
    }

    /**
     * Returns 0 without a manager or clip, and the disabled icon when the clip lacks a long enough
     * overlap. It returns the none icon when no transition is applied, and otherwise the matching
     * item's small icon id, or 0 if the type is unknown.
     */
    public int getIconRes(int index) {
        if (clipManager == null) return 0;
        VideoClip clip = clipManager.getClipAt(index);
        if (clip == null) return 0;

        boolean isLongEnough = clipManager.hasLongOverlap(index);
        boolean isApplied = clip.getOverlapInfo().hasTransition();
        if (isLongEnough) {
            if (isApplied) {
                final TransitionAsset item = findItem(clip.getOverlapInfo().getTransitionType());
                return item == null ? 0 : item.getHeight();
            }

            return R.drawable.smallicon_trans_none;
        } else {
            return R.drawable.smallicon_trans_disabled;
        }
    }

    public TransitionAsset findItem(int type) {
        if (packs.isEmpty()) return null;
        for (int i = 0; i < packs.size(); i++) {
            List<TransitionAsset> list = packs.get(i).items;
            if (list == null) continue;
            for (int j = 0; j < list.size(); j++) {
                TransitionAsset item = list.get(j);
                if (item != null && item.getType() == type) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Skips packs with no remoteIds and returns the first pack whose list contains the name.
     */
    public TransitionPack findPackByName(String aName) {
        if (packs.isEmpty()) return null;
        for (final TransitionPack pack : this.packs) {
            final List<String> nameList = pack.remoteIds;
            if (nameList == null || nameList.isEmpty()) continue;
            boolean isRemove = pack.remoteIds.contains(aName);
            if (isRemove) {
                return pack;
            }
        }

        return null;
    }

    /**
     * Returns the pack that holds the first item of this type.
     */
    public TransitionPack findPackByItem(int type) {
        if (packs.isEmpty()) return null;
        for (int i = 0; i < packs.size(); i++) {
            List<TransitionAsset> list = packs.get(i).items;
            if (list == null) continue;
            for (int j = 0; j < list.size(); j++) {
                TransitionAsset item = list.get(j);
                if (item != null && item.getType() == type) {
                    return packs.get(i);
                }
            }
        }

        return null;
    }

    /**
     * consumer2 receives the live cached list, not a copy. On a fresh load, consumer1 gets true on
     * subscribe and false on completion.
     */
    public void load(Context context, Consumer<Boolean> consumer1, Consumer<List<TransitionPack>> consumer2) {
        if (!packs.isEmpty()) {
            try {
                consumer2.accept(packs);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            return;
        }

        final Consumer<Disposable> consumer0 = consume -> consumer1.accept(true);
        final Consumer<List<TransitionPack>> consumer = consumer2;
        final Action complete = () -> consumer1.accept(false);
        // Cancelling first means only the newest load updates the cache, and disposable tracks it.
        cancel();
        disposable = subscribeLoad(context, consumer0, consumer, complete);
    }

    /**
     * Does nothing when no load is pending; otherwise it disposes the load and clears the
     * reference.
     */
    public void cancel() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
    }
}

/*
 * Drives the background-effect editor for one sticker item, which onCreate restores by index. It
 * loads a local theme list and a remote material list and shows both on the view. Picking an entry
 * updates a working config and attaches it to the sticker. When no cached mask exists, the image
 * and its mask are prepared on an IO thread first, and the result is applied on the main thread.
 * background, config and userOpacitySet are shared by all methods and are set up in onCreate,
 * which must run before any setter.
 */
package presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.BitmapUtils;
import app.graphic.edit.BitmapDecoder;
import app.presenter.BasePresenter;
import app.edit.model.ItemState;
import app.export.AppPrefs;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.utils.ImageMaskManager;
import com.jalralin.instashot.entity.ImageData;
import com.jalralin.instashot.entity.ResourceItem;
import com.jalralin.mvp.presenter.MaterialRepository;
import com.jalralin.mvp.presenter.MaterialRepository2;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import views.TimelineView;

import listeners.PlaybackListener;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import scheduler.MainThreadSchedulers;

import io.reactivex.disposables.Disposable;

import strings.StringDecoder;

import java.util.List;

public class BackgroundPresenter extends BasePresenter<TimelineView> implements PlaybackListener {

    private static final String LOG_TAG = StringDecoder.decode("", "");
    private final ItemManager itemManager;
    private boolean userOpacitySet;
    private StickerItem background;
    private ItemState config;

    public BackgroundPresenter(TimelineView view) {
        super(view);
        itemManager = ItemManager.getInstance(context);
        // Registers this presenter with MaterialRepository2 as its playback listener.
        MaterialRepository2.instance.addListener(this);
    }

    /**
     * A null paths array is rejected before any lookup. The Boolean progress callback is ignored,
     * and only the item list reaches the caller.
     */
    private void loadImages(final androidx.core.util.Consumer<List<ResourceItem>> callback, final String[] paths) {
        if (paths == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        MaterialRepository2.instance.getItems(context, new androidx.core.util.Consumer<Boolean>() {
            @Override
            public void accept(Boolean param) {
            }
        }, callback, paths);
    }

    private StickerItem restoreBackground(Bundle savedInstanceState) {
        // The index defaults to 0 when there is no saved state or no stored value.
        int itemIndex = savedInstanceState != null ?
                savedInstanceState.getInt(StringDecoder.decode("", ""), 0) : 0;
        GraphicItem graphicItem = itemManager.getItemAt(itemIndex);
        // Returns null when the item at that index is not a StickerItem, including when the lookup
        // returns null.
        return (graphicItem instanceof StickerItem) ? (StickerItem) graphicItem : null;
    }

    private Boolean prepareImage(String imagePath) {
        return processImagePath(imagePath);
    }

    private void showLoading(Disposable disposable) {
        view.setPlaying(true);
    }

    private void onProcessSuccess(ImageData entry, Boolean result) {
        applyBackground(entry);
        view.setPlaying(false);
    }

    private void onProcessError(Throwable throwable) {
        view.setPlaying(false);
    }

    /**
     * Runs on the IO scheduler. The decoded image gets a mask, and a copy of that mask is saved as
     * a PNG at quality 100 to the cache path. The copy is recycled only if it is a separate object
     * from the mask. updateSize runs even if decoding failed, and the method always returns true.
     */
    private boolean processImagePath(String imagePath) {
        Uri imageUri = Uri.parse(imagePath);
        Bitmap decodedBitmap = BitmapDecoder.decode(context, imageUri);

        if (BitmapUtils.isValid(decodedBitmap)) {
            ImageMaskManager maskManager = ImageMaskManager.getInstance(context);
            Bitmap maskBitmap = maskManager.getOrCreateMask(context, decodedBitmap, imagePath);

            if (BitmapUtils.isValid(maskBitmap)) {
                String maskFilePath = ImageMaskManager.getCachePath(context, imagePath);
                Bitmap copiedMask = BitmapUtils.copyBitmap(maskBitmap);
                BitmapUtils.saveBitmap(copiedMask, Bitmap.CompressFormat.PNG, maskFilePath, 100);

                if (BitmapUtils.isValid(copiedMask) && copiedMask != maskBitmap) {
                    copiedMask.recycle();
                }
            }
        }

        background.updateSize(decodedBitmap);
        return true;
    }

    /**
     * A valid cached mask lets the entry be applied at once. Otherwise the mask is built in the
     * background before applying.
     */
    private void applyEntity(ImageData entry) {
        String imagePath = background.getImagePath();
        String maskPath = ImageMaskManager.getCachePath(context, imagePath);
        ImageMaskManager maskManager = ImageMaskManager.getInstance(context);
        Bitmap cachedMask = maskManager.loadBitmap(context, maskPath, true);

        if (BitmapUtils.isValid(cachedMask)) {
            applyBackground(entry);
        } else {
            processAndApply(imagePath, entry);
        }
    }

    private void loadLocalImages() {
        // The saved theme name is the only path requested, and the resulting entries are shown as
        // effects.
        String themeName = AppPrefs.getThemeName(context);
        loadImages(new androidx.core.util.Consumer<List<ResourceItem>>() {
            @Override
            public void accept(List<ResourceItem> entries) {
                view.showEffects(entries);
            }
        }, new String[]{themeName});
    }

    private void loadData() {
        loadLocalImages();
        loadMaterialList();
    }

    private void loadMaterialList() {
        MaterialRepository.INSTANCE.fetchItems(context, new androidx.core.util.Consumer<Boolean>() {
            @Override
            public void accept(Boolean param) {
            }
        }, new androidx.core.util.Consumer<List<ImageData>>() {
            @Override
            public void accept(List<ImageData> entries) {
                showMaterials(entries);
            }
        });
    }

    private void showMaterials(List<ImageData> entries) {
        view.showTrackList(entries, config);
        // The view is locked only when a set config already exists.
        view.setLocked(config != null && config.isSet());
        updateOpacityView();
    }

    @SuppressLint("CheckResult")
    private void processAndApply(String imagePath, ImageData entry) {
        // Subscribing marks the view as playing. Success and error both clear that state on the
        // main thread, but only success applies the entry.
        Observable.fromCallable(() -> prepareImage(imagePath))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .doOnSubscribe(this::showLoading)
                .subscribe(result -> onProcessSuccess(entry, result),
                        throwable -> onProcessError(throwable));
    }

    /**
     * Expects config to exist, which selectEntity guarantees before it gets here.
     */
    private void applyBackground(ImageData entry) {
        config.mode = entry.format;
        if (!TextUtils.isEmpty(entry.mimeType)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot read.
            config.offset = Color.parseColor(entry.mimeType);
        }
        // If the new mode leaves the config unset, its values are reset and any earlier opacity
        // choice is forgotten.
        if (!config.isSet()) {
            config.reset();
            setUserOpacitySet(false);
        }
        if (!userOpacitySet) {
            // The default opacity is 65 for mode 4 and 50 otherwise. For example, an entry with
            // format 4 and no user choice gets 65.
            config.value = isTypeFour() ? 65 : 50;
        }
        background.setEffectListener(config, new ClipItemListener(this));
        updateValidState();
        updateOpacityView();
        view.showEmpty();
        view.setLocked(config.isSet());
        MediaPlayerWrapper.getInstance().stop();
    }

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extras) {
        super.onCreate(intent, savedInstanceState, extras);
        background = restoreBackground(savedInstanceState);
        // Edits go to the result of copy(), and the sticker sees them only when setEffectListener
        // is called.
        config = getBackgroundConfig() != null ? getBackgroundConfig().copy() : null;
        // A config that is already set counts as user-chosen, so reopening keeps its stored
        // opacity instead of the default.
        userOpacitySet = config != null && config.isSet();
        loadData();
    }

    public void setUserOpacitySet(boolean value) {
        userOpacitySet = value;
    }

    public ItemState getBackgroundConfig() {
        return background == null ? null : background.getEffectConfig();
    }

    public boolean isTypeFour() {
        return config == null ? false : config.mode == 4;
    }

    /**
     * Does nothing until a config exists and is set. Otherwise it selects the track that matches
     * the current value.
     */
    public void updateOpacityView() {
        if (config == null || !config.isSet()) {
            return;
        }
        view.selectTrack(config.value);
    }

    public void updateValidState() {
        view.setSaving(config != null && config.isSet());
    }

    /**
     * setColor and setOpacity create a default config on first use. They attach it without a
     * listener, unlike applyBackground.
     */
    public void setColor(int color) {
        if (config == null) {
            config = ItemState.createDefault();
        }
        config.offset = color;
        background.setEffectListener(config, null);
        view.showEmpty();
        MediaPlayerWrapper.getInstance().stop();
    }

    public void setOpacity(int opacity) {
        if (config == null) {
            config = ItemState.createDefault();
        }
        config.value = opacity;
        background.setEffectListener(config, null);
        view.showEmpty();
        MediaPlayerWrapper.getInstance().stop();
    }

    public void selectEntity(ImageData entry) {
        if (config == null) {
            config = ItemState.createDefault();
        }
        // Choosing an entry whose format equals the current mode does nothing, so repeated taps do
        // not reload the mask.
        if (config.mode == entry.format) {
            return;
        }
        applyEntity(entry);
    }
}

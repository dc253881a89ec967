/*
 * Edits the outline effect of the selected sticker item. On create it finds the sticker from the
 * bundle's index, keeps a copy of its outline state in outlineParam, and loads the color and
 * outline lists into the view. Color, width and style changes are written into outlineParam and
 * pushed back to the sticker through setEffectListener. A style change needs the sticker's cutout
 * mask: a cached mask is used directly, or else one is built on an io thread and saved to the
 * cache before the style is applied. hasOriginalOutline decides whether a style change keeps the
 * current width or resets it to a default.
 */
package app.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import alrevia.StickerBitmapHelper;

import app.edit.model.ItemState;
import androidx.core.util.Consumer;
import graphicsstate.GraphicsStateListener;
import app.mvp.view.SettingsView;
import io.reactivex.Observable;
import app.rx.android.MainThreadSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.settings.AppPreferences;
import app.util.ImageUtils;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.utils.ImageCacheManager;
import com.jalralin.instashot.entity.ColorEntity;
import com.jalralin.instashot.entity.Outline;
import com.jalralin.mvp.presenter.ColorInfoLoader;
import com.jalralin.mvp.presenter.OutlineLoader;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;

import presenter.BasePresenter;

import java.util.List;

public class StickerOutlinePresenter extends BasePresenter<SettingsView> implements GraphicsStateListener {

    /**
     * Stays null when the selected item is not a sticker. The setters and applyOutline dereference
     * it without a check.
     */
    private StickerItem stickerItem;
    /**
     * This is a working copy of the sticker's effect state. Edits go through setEffectListener,
     * not into the sticker's own object.
     */
    private ItemState outlineParam;
    private final GraphicItemStore itemManager;
    /**
     * True while the width should survive a style change. It starts true only when the sticker
     * already had a set outline.
     */
    private boolean hasOriginalOutline;

    public StickerOutlinePresenter(SettingsView settingsView) {
        super(settingsView);
        this.itemManager = GraphicItemStore.getInstance(this.context);
        // Registers with the shared color loader using this presenter as the listener.
        ColorInfoLoader.instance.addColorListener(this);
    }

    @Override
    public String getPresenterTag() {
        return "VideoStickerOutlinePresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle3) {
        super.processCreate(intent, bundle, bundle3);
        this.stickerItem = this.getSelectedItem(bundle);
        ItemState effect = this.getItemOutline();
        // The effect is copied, so changes made here reach the sticker only through
        // setEffectListener.
        this.outlineParam = effect != null ? effect.copy() : null;
        this.hasOriginalOutline = this.outlineParam != null && this.outlineParam.isSet();
        this.loadData();
    }

    public void setHasOriginalOutline(boolean enabled) {
        this.hasOriginalOutline = enabled;
    }

    public ItemState getItemOutline() {
        return this.stickerItem == null ? null : this.stickerItem.getEffectConfig();
    }

    public boolean isPatternStyle() {
        return this.outlineParam == null ? false : this.outlineParam.mode == 4;
    }

    private StickerItem getSelectedItem(Bundle bundle) {
        // With no bundle, or no stored index, the item at position 0 is used.
        int selectedIndex = bundle != null ? bundle.getInt("Key.Selected.Item.Index", 0) : 0;
        GraphicItem selectedItem = this.itemManager.getItemAt(selectedIndex);
        return selectedItem instanceof StickerItem ? (StickerItem) selectedItem : null;
    }

    public void refreshOutlineWidth() {
        if (this.outlineParam != null && this.outlineParam.isSet()) {
            this.view.setOutlineWidth(this.outlineParam.value);
        }
    }

    public void updateOutlineState() {
        this.view.setLocked((this.outlineParam != null && this.outlineParam.isSet()));
    }

    public void setOutlineColor(int color) {
        // A missing state is created with defaults first, so the first edit always has an object
        // to write into.
        if (outlineParam == null) {
            outlineParam = ItemState.createDefault();
        }
        outlineParam.offset = color;
        // Each color change is applied immediately with no outline callback, and playback is
        // stopped.
        stickerItem.setEffectListener(outlineParam, null);
        this.view.showEmpty();
        MediaPlayerWrapper.getInstance().stop();
    }

    public void setOutlineWidth(int width) {
        if (outlineParam == null) {
            outlineParam = ItemState.createDefault();
        }
        outlineParam.value = width;
        // Same path as setOutlineColor, but writes the width into value.
        stickerItem.setEffectListener(outlineParam, null);
        this.view.showEmpty();
        MediaPlayerWrapper.getInstance().stop();
    }

    public void selectOutlineStyle(Outline outlineEntity) {
        if (outlineParam == null) {
            outlineParam = ItemState.createDefault();
        }
        // Choosing the style that is already active does nothing, so the mask is not looked up
        // again.
        if (outlineParam.mode != outlineEntity.style) {
            applyOutline(outlineEntity);
        }
    }

    private void applyOutline(Outline outlineEntity) {
        String imagePath = stickerItem.getImagePath();
        // The cache path is derived from the image path, so every sticker with the same image
        // shares one mask file.
        String cachePath = ImageCacheManager.getCutoutMaskPath(context, imagePath);
        ImageCacheManager instance = ImageCacheManager.getInstance(context);
        Bitmap loadCachedBitmap = instance.loadBitmap(context, cachePath, true);
        // Reuse the cached outline bitmap if present, otherwise build it in the background
        if (ImageUtils.isBitmapValid(loadCachedBitmap)) {
            applyOutlineConfig(outlineEntity);
        } else {
            decodeOutlineAsync(imagePath, outlineEntity);
        }
    }

    private void loadAudioData() {
        // Only the single color name saved in preferences is requested.
        String[] names = {AppPreferences.getSelectedNormalColor(this.context)};
        this.loadMusicFiles(new Consumer<List<ColorEntity>>() {
            @Override
            public void accept(List<ColorEntity> colors) {
                view.showColors(colors);
            }
        }, names);
    }

    private void loadMusicFiles(Consumer<List<ColorEntity>> stateListener, String[] ds) {
        if (ds == null) {
            // A null name array fails fast, before the color loader is called.
            throw new IllegalArgumentException("ds == null");
        }
        ColorInfoLoader.instance.loadColorsByNames(this.context, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
            }
        }, stateListener, ds);
    }

    private void loadData() {
        this.loadAudioData();
        this.loadStickerList();
    }

    private void loadStickerList() {
        // The first callback ignores its boolean. The second receives the outline list and fills
        // the view.
        OutlineLoader.INSTANCE.getOutlines(this.context, new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
            }
        }, new io.reactivex.functions.Consumer<List<Outline>>() {
            @Override
            public void accept(List<Outline> outlineEntities) {
                onStickerListLoaded(outlineEntities);
            }
        });
    }

    private void onStickerListLoaded(List<Outline> outlineEntities) {
        // The list is shown with the current state, so the active style can be marked. The checked
        // flag and width follow from isSet.
        this.view.showOutlines(outlineEntities, this.outlineParam);
        this.view.setChecked((this.outlineParam != null && this.outlineParam.isSet()));
        this.refreshOutlineWidth();
    }

    @SuppressLint("CheckResult")
    private void decodeOutlineAsync(String imagePath, Outline outlineEntity) {
        // The decode runs on io. Success applies the chosen style and error only clears the
        // loading flag, so a failed decode leaves the style unchanged.
        Observable.fromCallable(() -> decodeOutlineBitmap(imagePath)).subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get()).doOnSubscribe(disposable -> showDecodeLoading(disposable)).subscribe((result) -> onDecodeSuccess(outlineEntity, result), (error) -> onDecodeError(error));
    }

    private Boolean decodeOutlineBitmap(String imagePath) {
        return decodeAndSaveBitmap(imagePath);
    }

    private void showDecodeLoading(Disposable disposable) {
        this.view.setLoading(true);
    }

    private void onDecodeSuccess(Outline outlineEntity, Boolean ignore) {
        this.applyOutlineConfig(outlineEntity);
        this.view.setLoading(false);
    }

    private void onDecodeError(Throwable error) {
        this.view.setLoading(false);
    }

    private boolean decodeAndSaveBitmap(String imagePath) {
        Uri parse = Uri.parse(imagePath);
        Bitmap bitmap = StickerBitmapHelper.loadResetSizeBitmap(this.context, parse);
        // The mask is built and saved only when the decoded bitmap is valid. It is saved as a
        // 100-quality PNG after conversion to ARGB_8888.
        if (ImageUtils.isBitmapValid(bitmap)) {
            ImageCacheManager instance = ImageCacheManager.getInstance(this.context);
            Bitmap resolveBitmap = instance.prepareMask(this.context, bitmap, imagePath);
            if (ImageUtils.isBitmapValid(resolveBitmap)) {
                String cachePath = ImageCacheManager.getCutoutMaskPath(this.context, imagePath);
                Bitmap convertToArgb8888 = ImageUtils.convertToArgb8888(resolveBitmap);
                ImageUtils.saveBitmapWithQuality(convertToArgb8888, Bitmap.CompressFormat.PNG, cachePath, 100);
                // The converted bitmap is recycled only when conversion produced a new object, so
                // a mask that was already ARGB_8888 is kept.
                if (ImageUtils.isBitmapValid(convertToArgb8888) && convertToArgb8888 != resolveBitmap) {
                    convertToArgb8888.recycle();
                }
            }
        }
        // The sticker's size is updated from the decoded bitmap, and the method returns true
        // whether or not a mask was written.
        this.stickerItem.updateSize(bitmap);
        return true;
    }

    private void applyOutlineConfig(Outline outlineEntity) {
        // The style's mode and, when given, its color are written first, so isSet reflects the
        // newly chosen style.
        this.outlineParam.mode = outlineEntity.style;
        if (!TextUtils.isEmpty(outlineEntity.colorCode)) {
            this.outlineParam.offset = Color.parseColor(outlineEntity.colorCode);
        }
        // If the chosen style leaves the outline unset, the state is reset and the original width
        // is dropped.
        if (!this.outlineParam.isSet()) {
            this.outlineParam.reset();
            this.setHasOriginalOutline(false);
        }
        if (!this.hasOriginalOutline) {
            // Without an original outline the width resets to 65 for mode 4 and to 50 for other
            // modes. For example, switching an unset sticker to mode 4 gives width 65.
            this.outlineParam.value = this.isPatternStyle() ? 65 : 50;
        }
        // Unlike the color and width setters, this passes an OutlineCallback holding this
        // presenter. It then refreshes the lock state, width slider and checked state and stops
        // playback.
        this.stickerItem.setEffectListener(this.outlineParam, new OutlineCallback(this));
        this.updateOutlineState();
        this.refreshOutlineWidth();
        this.view.showEmpty();
        this.view.setChecked(this.outlineParam.isSet());
        MediaPlayerWrapper.getInstance().stop();
    }
}

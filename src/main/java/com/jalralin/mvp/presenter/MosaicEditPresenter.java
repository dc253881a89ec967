package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import com.jalralin.graphicproc.graphicsitems.GalreRa2;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.instashot.fragment.video.MosaicEditFragment;
import com.jalralin.instashot.entity.ResourceItem;

import app.util.AppLog;
import app.util.ThreadUtils;
import app.export.AppPrefs;
import app.editor.playback.HistoryManager;
import app.editor.playback.AnalyticsEvent;
import app.mvp.view.ColorListView;
import listeners.PlaybackListener;
import strings.StringDecoder;
import jp.co.cyberagent.android.gpuimage.entity.MatrixParams;

import java.util.List;

public class MosaicEditPresenter
        extends VideoPlaybackPresenter<ColorListView> implements PlaybackListener {
    public static final String TAG = StringDecoder.decode("", "");
    private boolean mIsEmptyInitially = false;
    private ImageItem4 mCurrentItem;
    // Copy taken on entry, used to detect and commit parameter changes
    private ImageItem4 mOriginalItem;
    private ItemManager mItemManager = ItemManager.getInstance(context);

    public MosaicEditPresenter(ColorListView view) {
        super(view);
        MaterialRepository2.instance.addListener(this);
    }

    private void loadMosaicData(Consumer<List<ResourceItem>> consumer,
                                String[] filters) {
        if (filters == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        MaterialRepository2.instance.getItems(context, data -> {
        }, consumer, filters);
    }

    private int getIndexFromBundle(Bundle bundle) {
        return bundle != null ? bundle.getInt(StringDecoder.decode("", ""), 0) : 0;
    }

    private ImageItem4 getItemFromBundle(Bundle bundle) {
        int index = this.getIndexFromBundle(bundle);
        GalreRa2 item = this.mItemManager.getItem(index);
        AppLog.debug(TAG, StringDecoder.decode("", "") + index + StringDecoder.decode("", "") + item + StringDecoder.decode("", "") + this.mItemManager.getSelectedIndex());
        if (!(item instanceof ImageItem4)) {
            item = this.mItemManager.getSelectedItem();
        }

        return item instanceof ImageItem4 ? (ImageItem4) item : null;
    }

    private void refreshPlayback() {
        player.refresh();
    }

    private void setItemEnabled(boolean enabled) {
        if (this.mCurrentItem != null) {
            this.mCurrentItem.setEnabled(enabled);
        }

    }

    private void initEditor() {
        graphicsManager.setEditing(true);
        view.refreshPreview();
        view.requestRender();
    }

    private void loadTrackList() {
        String[] filters = new String[]{AppPrefs.getMaterialFolder(this.context)};
        this.loadMosaicData((List<ResourceItem> list) -> {
            view.setResourceList(list);
        }, filters);
    }

    private void syncPlayerProgress() {
        if (this.mCurrentItem != null) {
            this.mCurrentItem.getKeyframeAnimator().setCurrentTime(player.getCurrentPosition());
        }

    }

    private void openMosaicFragment() {
        view.removeFragment(MosaicEditFragment.class);
        view.onFragmentClosed(this.mIsEmptyInitially);
    }

    private void restoreItemStart() {
        long startTime = this.mCurrentItem.getStartTime();
        long position = player.getCurrentPosition();
        this.setItemEnabled(true);
        this.mCurrentItem.getKeyframeAnimator().updateKeyframe(position);
        this.setItemEnabled(false);
        this.mCurrentItem.setStartTime(startTime);
    }

    @Override
    public boolean canSwitch() {
        this.openMosaicFragment();
        this.notifyClipsChanged(false);
        return true;
    }

    public void addMosaicItem(GalreRa2 item) {
        this.mItemManager.addItem(item);
        view.refreshItemViews();
        this.openMosaicFragment();
        this.updateState();
    }

    public boolean hasParamsChanged() {
        MatrixParams current = this.mCurrentItem.getMosaicProperty();
        MatrixParams original = this.mOriginalItem.getMosaicProperty();
        return current.mode != original.mode || current.style != original.style || (double)Math.abs(current.strength - original.strength) > 1.0E-4D || (double)Math.abs(current.scale - original.scale) > 1.0E-4D || (double)Math.abs(current.radius - original.radius) > 1.0E-4D || current.index != original.index;
    }

    @Override
    protected boolean hasChangesSince(boolean force) {
        return this.mCurrentItem != null && this.mOriginalItem != null && this.hasParamsChanged();
    }

    @Override
    protected void notifyClipsChanged(boolean force) {
        if (this.hasChangesSince(force)) {
            HistoryManager.getInstance(this.context).addRecord(AnalyticsEvent.MOSAIC_EDIT);
        }
    }

    public MatrixParams getCurrentMosaicParams() {
        return this.mCurrentItem != null ? this.mCurrentItem.getMosaicProperty() : null;
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    public boolean hasPendingUpdate() {
        this.openMosaicFragment();
        this.notifyClipsChanged(false);
        return true;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedState) {
        super.onCreate(intent, args, savedState);
        this.mCurrentItem = this.getItemFromBundle(args);
        if (this.mCurrentItem != null && this.mOriginalItem == null) {
            try {
                this.mOriginalItem = (ImageItem4) this.mCurrentItem.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        this.syncPlayerProgress();
        if (savedState == null) {
            this.mIsEmptyInitially = this.isEmptyDuration();
        }

        this.loadItemLists();
        this.initEditor();
        this.loadTrackList();
    }

    @Override
    public void onResume() {
        super.onResume();
        graphicsManager.setSelectable(true);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        this.mIsEmptyInitially = savedState.getBoolean(StringDecoder.decode("", ""), false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(StringDecoder.decode("", ""), this.mIsEmptyInitially);
    }

    private boolean isEmptyDuration() {
        return graphicsManager.getTextItemCount() + graphicsManager.getStickerItemCount() + graphicsManager.getMosaicItemCount() <= 0L;
    }

    public void applyChanges(boolean resetKeyframe, boolean saveSnapshot) {
        if (this.mCurrentItem != null) {
            if (resetKeyframe) {
                this.restoreItemStart();
            }

            if (saveSnapshot) {
                MatrixParams current = this.mCurrentItem.getMosaicProperty();
                MatrixParams original = this.mOriginalItem.getMosaicProperty();
                original.copyFrom(current);
                HistoryManager.getInstance(this.context).addRecord(AnalyticsEvent.MOSAIC_EDIT);
            }
        }

        ThreadUtils.runOnUiThread(this::refreshPlayback);
    }

    public void applyMosaicStyle(int style) {
        if (this.mCurrentItem != null) {
            boolean changed = this.mCurrentItem.setStyle(style);
            view.refreshPreview();
            player.refresh();
            this.applyChanges(changed, false);
        }
        
    }

    public void setMosaicType(int type) {
        if (this.mCurrentItem != null) {
            this.view.onTypeChanged();
            MatrixParams property = this.mCurrentItem.getMosaicProperty();
            property.index = type;
            if ((double)property.radius == 0.0D) {
                this.setMosaicRatio(0.15F);
            }

            this.applyChanges(false, false);
        }
    }

    public void setMosaicShape(int shape) {
        if (this.mCurrentItem != null) {
            if (this.mCurrentItem.getMosaicProperty().mode == shape) {
                return;
            }

            boolean changed = this.mCurrentItem.setShape(shape);
            this.applyChanges(changed, false);
        }
        
    }

    public void setMosaicStrength(float strength) {
        if (this.mCurrentItem != null) {
            MatrixParams property = this.mCurrentItem.getMosaicProperty();
            property.strength = strength;
            this.refreshItem(this.mCurrentItem);
        }
    }

    // 设置不透明度
    public void setOpacity(float opacity) {
        if (this.mCurrentItem != null) {
            this.mCurrentItem.setAlpha(opacity / 100.0F);
            this.refreshItem(this.mCurrentItem);
        }
    }

    public void onItemSelected(GalreRa2 item) {
        if (item instanceof ImageItem4) {
            ((ImageItem4) item).resetState(false, false);
        }
        this.applyChanges(true, true);
    }

    public void refreshItem(GalreRa2 item) {
        item.setEnabled(false);
        player.refresh();
    }

    /**
     * 加载列表
     */
    public void loadItemLists() {
        new ItemListLoader().load(this.context, data -> {
            view.setShapeList(data);
        }, data -> {
            view.setStyleList(data);
        });
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    public void setMosaicRatio(float ratio) {
        if (this.mCurrentItem != null) {
            this.mCurrentItem.setRatio(ratio);
            this.refreshItem(this.mCurrentItem);
        }

    }
}

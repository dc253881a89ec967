/*
 * Lets the user edit the mosaic effect on one image item. onCreate takes the item at the index in
 * the arguments bundle, or the selected item if that is not an ImageItem4, and keeps a clone of it
 * as the baseline. The setters change the item's MatrixParams, alpha or mode and then refresh the
 * player. When the editor closes, the current params are compared with the baseline and a history
 * action is recorded if they differ. applyChanges with saveSnapshot copies the current params into
 * the baseline, so later comparisons start from that point.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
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
    /**
     * Computed in onCreate only when there is no saved state; otherwise it comes back from the
     * bundle. It is reported to the view when the fragment closes.
     */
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
        // The filters array must not be null; only the consumer receives the loaded list, and the
        // first callback ignores its data.
        if (filters == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        MaterialRepository2.instance.getItems(context, data -> {
        }, consumer, filters);
    }

    private int getIndexFromBundle(Bundle bundle) {
        // A missing bundle or key gives index 0.
        return bundle != null ? bundle.getInt(StringDecoder.decode("", ""), 0) : 0;
    }

    private ImageItem4 getItemFromBundle(Bundle bundle) {
        int index = this.getIndexFromBundle(bundle);
        GraphicItem item = this.mItemManager.getItemAt(index);
        AppLog.debug(TAG, StringDecoder.decode("", "") + index + StringDecoder.decode("", "") + item + StringDecoder.decode("", "") + this.mItemManager.getSelectedIndex());
        // The instanceof test also rejects null, so an empty slot or a non-image item at the index
        // falls back to the selected item. For example, if index 2 holds a text item and an image
        // is selected, the selected image is used; if neither is an image, the result is null.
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
            this.mCurrentItem.setAnimating(enabled);
        }

    }

    private void initEditor() {
        itemManager.selectCurrentItemOnly();
        itemManager.invalidate();
        player.refresh();
    }

    private void loadTrackList() {
        String[] filters = new String[]{AppPrefs.getMaterialFolder(this.context)};
        this.loadMosaicData((List<ResourceItem> list) -> {
            view.setItems(list);
        }, filters);
    }

    private void syncPlayerProgress() {
        if (this.mCurrentItem != null) {
            // Applies the item's keyframe at the playhead so the item shows its state for the
            // current time before editing starts.
            this.mCurrentItem.getController().applyKeyframeAt(player.getCurrentPosition());
        }

    }

    private void closeMosaicFragment() {
        view.removeFragment(MosaicEditFragment.class);
        // Passes the initial emptiness flag so the view can react to whether the project had no
        // items on entry.
        view.onFragmentClosed(this.mIsEmptyInitially);
    }

    private void restoreItemStart() {
        // The start time is saved first and written back at the end, so updating the keyframe at
        // the playhead cannot move the item's start. Animation is switched on only for the update.
        long startTime = this.mCurrentItem.getStartTime();
        long position = player.getCurrentPosition();
        this.setItemEnabled(true);
        this.mCurrentItem.getController().updateKeyframe(position);
        this.setItemEnabled(false);
        this.mCurrentItem.setStartTime(startTime);
    }

    @Override
    public boolean canSwitch() {
        // Closes the editor and records history if anything changed; switching is never refused.
        this.closeMosaicFragment();
        this.notifyClipsChanged(false);
        return true;
    }

    public void addMosaicItem(GraphicItem item) {
        this.mItemManager.addItem(item);
        itemManager.invalidate();
        this.closeMosaicFragment();
        this.syncPlayerState();
    }

    /**
     * Both items must be non-null; hasChangesSince checks this first. Floats are compared with a
     * tolerance of 1e-4, so a strength of 0.50000 against 0.50005 counts as unchanged, while mode,
     * style and index must match exactly.
     */
    public boolean hasParamsChanged() {
        MatrixParams current = this.mCurrentItem.getAdjustInfo();
        MatrixParams original = this.mOriginalItem.getAdjustInfo();
        return current.mode != original.mode || current.style != original.style || (double)Math.abs(current.strength - original.strength) > 1.0E-4D || (double)Math.abs(current.scale - original.scale) > 1.0E-4D || (double)Math.abs(current.radius - original.radius) > 1.0E-4D || current.index != original.index;
    }

    @Override
    protected boolean hasChangesSince(boolean force) {
        // Gives false when there is no baseline, for example when cloning failed in onCreate, so
        // no history is recorded in that case.
        return this.mCurrentItem != null && this.mOriginalItem != null && this.hasParamsChanged();
    }

    @Override
    protected void notifyClipsChanged(boolean force) {
        if (this.hasChangesSince(force)) {
            HistoryManager.getInstance(this.context).recordAction(AnalyticsEvent.MOSAIC_EDIT);
        }
    }

    public MatrixParams getCurrentMosaicParams() {
        return this.mCurrentItem != null ? this.mCurrentItem.getAdjustInfo() : null;
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    @Override
    public boolean hasPendingUpdate() {
        this.closeMosaicFragment();
        this.notifyClipsChanged(false);
        return true;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedState) {
        super.onCreate(intent, args, savedState);
        this.mCurrentItem = this.getItemFromBundle(args);
        // Keeps an existing baseline if onCreate runs again, so earlier edits are still compared
        // against the state on first entry.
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
        itemManager.setAllItemsSelectable(true);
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
        // Counts the primary, secondary and subtitle items together; the project counts as empty
        // only when the sum is zero.
        return itemManager.getPrimaryItemCount() + itemManager.getSecondaryItemCount() + itemManager.getSubtitleItemCount() <= 0L;
    }

    public void applyChanges(boolean resetKeyframe, boolean saveSnapshot) {
        if (this.mCurrentItem != null) {
            // Re-applies the keyframe at the playhead while keeping the item's start time.
            if (resetKeyframe) {
                this.restoreItemStart();
            }

            // Copying current into original makes the present state the new baseline, so
            // hasParamsChanged returns false until the next edit. A history action is recorded
            // right away.
            if (saveSnapshot) {
                MatrixParams current = this.mCurrentItem.getAdjustInfo();
                MatrixParams original = this.mOriginalItem.getAdjustInfo();
                original.copyFrom(current);
                HistoryManager.getInstance(this.context).recordAction(AnalyticsEvent.MOSAIC_EDIT);
            }
        }

        // The refresh is posted whether or not the item exists or anything changed.
        ThreadUtils.runOnUiThread(this::refreshPlayback);
    }

    public void applyMosaicStyle(int style) {
        if (this.mCurrentItem != null) {
            // The keyframe is re-applied only when setAdjustMode reports that the mode actually
            // changed.
            boolean changed = this.mCurrentItem.setAdjustMode(style);
            itemManager.invalidate();
            player.refresh();
            this.applyChanges(changed, false);
        }
        
    }

    public void setMosaicType(int type) {
        if (this.mCurrentItem != null) {
            this.view.setEditEnabled(true);
            MatrixParams property = this.mCurrentItem.getAdjustInfo();
            property.index = type;
            // On the first choice of a type, while the radius is still 0, a ratio of 0.15 is
            // applied through setMosaicRatio.
            if ((double)property.radius == 0.0D) {
                this.setMosaicRatio(0.15F);
            }

            this.applyChanges(false, false);
        }
    }

    public void setMosaicShape(int shape) {
        if (this.mCurrentItem != null) {
            // Choosing the shape that is already active returns early, with no refresh and no
            // keyframe update.
            if (this.mCurrentItem.getAdjustInfo().mode == shape) {
                return;
            }

            boolean changed = this.mCurrentItem.setFilterType(shape);
            this.applyChanges(changed, false);
        }
        
    }

    public void setMosaicStrength(float strength) {
        if (this.mCurrentItem != null) {
            MatrixParams property = this.mCurrentItem.getAdjustInfo();
            // The strength is written straight into the params with no keyframe update; only a
            // refresh follows.
            property.strength = strength;
            this.refreshItem(this.mCurrentItem);
        }
    }

    // 设置不透明度
    public void setOpacity(float opacity) {
        if (this.mCurrentItem != null) {
            // Input is on a 0–100 scale, so 75 becomes an alpha of 0.75.
            this.mCurrentItem.setAlpha(opacity / 100.0F);
            this.refreshItem(this.mCurrentItem);
        }
    }

    public void onItemSelected(GraphicItem item) {
        if (item instanceof ImageItem4) {
            ((ImageItem4) item).updateScale(false, false);
        }
        // Re-applies the keyframe and then makes the current state the baseline, recording a
        // history action each time.
        this.applyChanges(true, true);
    }

    public void refreshItem(GraphicItem item) {
        // Stops animation on the item before the refresh, so the player shows the edited state as
        // it is.
        item.setAnimating(false);
        player.refresh();
    }

    /**
     * 加载列表
     */
    public void loadItemLists() {
        // The first callback replaces the view's file list and the second appends more entries to
        // it.
        new ItemListLoader().loadItems(this.context, data -> {
            view.setFileInfos(data);
        }, data -> {
            view.appendFiles(data);
        });
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    public void setMosaicRatio(float ratio) {
        if (this.mCurrentItem != null) {
            this.mCurrentItem.setAlphaRatio(ratio);
            this.refreshItem(this.mCurrentItem);
        }

    }
}

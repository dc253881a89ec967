/*
 * Drives the filter panel for the current item's clip. Each setter edits the clip's mask params
 * (an ImageAdjustment) in place and calls applyChanges to show the result, and discrete choices
 * also call commitChanges. A MaterialManager listener registered in the constructor keeps the
 * view's filter list and download status current and applies a downloaded filter when its row is
 * visible. onCreate disables other items, snapshots the starting params, loads the list, shows a
 * thumbnail and syncs the controls. Thumbnails come from ImageCache when present, otherwise from a
 * Glide load into mPreviewTarget, which is cleared before each refresh and on resume.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.core.util.Consumer;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.bitmap2.BitmapResizeTransform;
import app.editor.playback.AnalyticsEvent;
import cache.ImageCache;
import app.material.FilterAdjuster;
import app.material.MaterialManager;
import app.media.model.LocalResource;
import app.media.model.MediaSection;
import app.mvp.view.FilterListView;
import app.util2.AppUtils;
import app.util2.FileUtils;
import com.jalralin.graphicproc.graphicsitems.GraphicItem2;
import com.jalralin.instashot.GlideProvider;
import com.jalralin.instashot.fragment.video.PipFilterFragment;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import geometry.IntSize;
import java.util.List;
import strings.StringDecoder;
import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

public class PipFilterPresenter extends BaseVideoPresenter<FilterListView> {
    private final static String TAG = StringDecoder.decode("", "");
    /**
     * The clip's live params as seen in onCreate, the same object rather than a copy.
     */
    private ImageAdjustment mCurrentFilter;
    /**
     * Clone taken in onCreate. It stays null if cloning fails, and getTitleResId then returns
     * TITLE_RES_C.
     */
    private ImageAdjustment mFilterBackup;
    private boolean mInitDone = false;
    /**
     * Kept so an outstanding thumbnail load can be cleared before a new one starts or on resume.
     */
    private CustomTarget<Bitmap> mPreviewTarget;
    private VideoClip2 mCurrentClip;
    private MaterialManager.MaterialListener mTransitionListener = new MaterialManager.MaterialListener() {
        @Override
        public void onMaterialsLoaded(List<LocalResource> resources) {
            // Rebuilds the list with the clip's current filter id.
            view.updateFilterList(resources, getFilterId());
        }

        @Override
        public void onError(LocalResource res, Throwable e) {
            // A failed download hides loading and marks the download finished.
            view.hideLoading();
            view.setDownloadUrl(res.remoteUrl);
            view.setDownloadFinished(true);
        }

        @Override
        public void onProgress(LocalResource res, int progress) {
        }

        @Override
        public void onItemChanged(List<LocalResource> resources, MediaSection mediaSection, MaterialManager.MaterialItem item) {
            view.updateFilterList(resources, getFilterId());
        }

        @Override
        public void onStart(LocalResource res) {
            view.setDownloadUrl(res.remoteUrl);
            view.setDownloadFinished(false);
        }

        @Override
        public void onSuccess(LocalResource res, String path) {
            // A download can finish after the view is gone, and then nothing is touched.
            if (view.isDestroyed()) {
                return;
            }
            // The file is applied only if its row is still visible, with the local path as label.
            if (view.isItemVisible(res.id)) {
                applyFilterItem(res.id, path);
            }
            view.setDownloadFinished(true);
            view.setDownloadUrl(res.remoteUrl);
        }
    };
    /**
     * Set from outside before a player state change. The next handled change uses it for at most
     * one thumbnail capture and then clears it.
     */
    private boolean mPendingSwitch = false;

    public PipFilterPresenter(FilterListView view) {
        super(view);

        // Registered on the shared MaterialManager; onResume removes it.
        MaterialManager.INSTANCE.addListener(mTransitionListener);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Other items stop being editable while the panel is open, and onBackPressed turns them
        // back on.
        setItemsEnabled(false);
        mCurrentClip = getCurrentVideoClip();
        if (mCurrentClip != null) {
            // Snapshot is taken before any setter runs, so it holds the params as they were on
            // entry.
            backupFilter(mCurrentClip);
        }
        loadFilterList();
        refreshPreviewBitmap();
        initFilterData();
    }

    @Override
    protected boolean isEnabledForClip() {
        // With no clip nothing is validated, and the check passes.
        if (mCurrentClip == null) {
            return true;
        }
        ImageAdjustment filterParam = mCurrentClip.getMaskParams();
        String filterName = MaterialManager.INSTANCE.findNameById(filterParam.getMode());
        return isValidMaterial(filterName, null)
                && isValidHsl(filterParam.getHsl())
                && isValidClips(clipManager.getClips());
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    public ImageAdjustment getCurrentFilter() {
        if (mCurrentClip == null) {
            // A fresh default object attached to no clip.
            return new ImageAdjustment();
        }
        return mCurrentClip.getMaskParams();
    }

    public boolean isEditable() {
        return true;
    }

    public void resetFilter() {
        if (mCurrentClip == null) {
            return;
        }
        ImageAdjustment filter = mCurrentClip.getMaskParams();
        // Resets the clip's params in place, so the view, the render and the commit all see the
        // defaults.
        filter.reset();
        view.updateFilter(filter);
        applyChanges();
        commitChanges();
    }

    public boolean revertToDefault() {
        if (mCurrentClip == null) {
            return true;
        }
        ImageAdjustment newFilter = mCurrentClip.getMaskParams();
        MaterialManager.INSTANCE.findNameById(newFilter.getMode());
        // Opacity is set to 1 on the live params, then a copy is installed through applyFilter.
        // The clip ends up holding a new object while mCurrentFilter still points to the old one.
        newFilter.setOpacity(1.0f);
        ImageAdjustment currentFilter = new ImageAdjustment();
        currentFilter.copyFrom(newFilter);
        applyFilter(currentFilter);
        view.updateAdjustment(currentFilter, 0);
        updateFilterIntensity(currentFilter.getMode());
        commitChanges();
        return true;
    }

    public void setOpacity(float opacity) {
        if (mCurrentClip == null) {
            return;
        }
        mCurrentClip.getMaskParams().setOpacity(opacity);
        // Slider path: the change is shown but not committed.
        applyChanges();
    }

    public void previewOpacity(float opacity) {
        if (mCurrentClip == null) {
            return;
        }
        // Only stores the value, and nothing is redrawn until a later call applies changes.
        mCurrentClip.getMaskParams().setOpacity(opacity);
    }

    public void applyFilterItem(int id, String label) {
        if (mCurrentClip == null) {
            return;
        }
        ImageAdjustment filter = mCurrentClip.getMaskParams();
        filter.setMode(id);
        filter.setLabel(label);
        updateFilterIntensity(id);
        applyChanges();
        // isApplyAllowed always returns true, so every selection is committed.
        if (isApplyAllowed()) {
            commitChanges();
        }
    }

    public void selectFilterItem(LocalResource res) {
        String label = res.buildLocalPath(context);
        // A non-remote resource with a remote URL needs a local file: it is used if present,
        // otherwise a download starts and the listener's onSuccess applies it later. Every other
        // resource is applied at once with remoteUrl as label.
        if (!res.isRemote() && !TextUtils.isEmpty(res.remoteUrl)) {
            if (FileUtils.fileExists(label)) {
                applyFilterItem(res.id, label);
            } else {
                MaterialManager.INSTANCE.downloadMaterial(context, res);
            }
        } else {
            applyFilterItem(res.id, res.remoteUrl);
        }
    }

    public void setContrast(float contrast) {
        if (mCurrentClip == null) {
            return;
        }
        // Stored as tint, shown but not committed.
        mCurrentClip.getMaskParams().setTint(contrast);
        applyChanges();
    }

    public void setFilterIndex(int index) {
        if (mCurrentClip == null) {
            return;
        }
        ImageAdjustment currentFilter = mCurrentClip.getMaskParams();
        currentFilter.setCurveIndex(index);
        // Index 0 sets tint to 0 and any other index to 0.5; for example, index 3 gives 0.5. The
        // choice is then committed.
        currentFilter.setTint(currentFilter.getCurveIndex() == 0 ? 0.0f : 0.50f);
        applyChanges();
        commitChanges();
    }

    public void setAdjustValue(float adjustValue) {
        if (mCurrentClip == null) {
            return;
        }
        mCurrentClip.getMaskParams().setTemperature(adjustValue);
        applyChanges();
    }

    public void setFilterLevel(int level) {
        if (mCurrentClip == null) {
            return;
        }
        ImageAdjustment currentFilter = mCurrentClip.getMaskParams();
        currentFilter.setLutIndex(level);
        // Same pattern with temperature: level 0 gives 0, and any other level gives 0.5.
        currentFilter.setTemperature(currentFilter.getLutIndex() == 0 ? 0.0f : 0.50f);
        applyChanges();
        commitChanges();
    }

    public void setFilterParam(int paramIndex, float value) {
        if (mCurrentClip == null) {
            return;
        }
        // FilterAdjuster writes value into the params for paramIndex, and the change is shown but
        // not committed.
        FilterAdjuster.applyAdjustment(mCurrentClip.getMaskParams(), paramIndex, value);
        applyChanges();
    }

    private boolean isApplyAllowed() {
        return true;
    }

    public void setPendingSwitch(boolean pendingSwitch) {
        mPendingSwitch = pendingSwitch;
    }

    @Override
    public void onStateChanged(int prevState, int currentState, int cause, int lastError) {
        // Changes leaving state 1 are ignored entirely, including the base handling and the flag
        // reset.
        if (prevState == 1) {
            return;
        }

        // A pending capture runs only when leaving state 2 or 4 with the view alive, and in every
        // handled case the flag ends cleared.
        if (mPendingSwitch && (prevState == 2 || prevState == 4) && !view.isDestroyed()) {
            mPendingSwitch = false;
            applyPreviewBitmap();
        }

        mPendingSwitch = false;
        super.onStateChanged(prevState, currentState, cause, lastError);
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreState();
        // Detaches the material listener, cancels pending material downloads and clears any
        // outstanding thumbnail load.
        MaterialManager.INSTANCE.removeListener(mTransitionListener);
        MaterialManager.INSTANCE.cancelDownloads();
        historyManager.setPreviewEnabled(true);
        if (mPreviewTarget != null) {
            GlideProvider.getContextRequestManager(context).clear(mPreviewTarget);
        }
    }

    private int getFilterId() {
        if (mCurrentClip == null) {
            return 0;
        }
        return mCurrentClip.getMaskParams().getMode();
    }

    private void applyPreviewBitmap() {
        // No thumbnail is made without an item or for a horizontally flipped clip.
        if (currentItem == null || currentItem.getClip().isFlipHorizontal()) {
            return;
        }
        historyManager.loadBitmap(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                int previewSize = AppUtils.dpToPx(context, 72.0f);
                // Scaled to a square of 72dp in pixels. A null result is cached as a null
                // drawable.
                Bitmap result = new BitmapResizeTransform().transform(bitmap, previewSize, previewSize);
                Drawable resource = result != null ?
                        new BitmapDrawable(context.getResources(), result) : null;
                // Stored under the item's preview key, where refreshPreviewBitmap looks first. The
                // refresh is posted to mainHandler so the view is touched on that thread.
                ImageCache.getInstance(context).put(currentItem.getPreviewKey(), resource);
                mainHandler.post(() -> refreshPreview());
            }

            private void refreshPreview() {
                refreshPreviewBitmap();
            }
        }, new ResultCallback.Builder()
                .setTag(currentItem)
        );
    }

    private void loadPreviewBitmap() {
        if (mCurrentClip == null) {
            return;
        }
        int previewSize = AppUtils.dpToPx(context, 72.0f);
        IntSize target = AppUtils.computeResizeSize(previewSize, previewSize,
                (float) mCurrentClip.getMediaWidth() / mCurrentClip.getMediaHeight());
        mPreviewTarget = new CustomTarget<Bitmap>(target.getWidth(), target.getHeight()) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                view.showPreviewBitmap(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        };
        GlideProvider.getContextRequestManager(context)
                .asBitmap()
                .load(mCurrentClip)
                .into(mPreviewTarget);
    }

    private void refreshPreviewBitmap() {
        if (currentItem == null || currentItem.getClip().isFlipHorizontal()) {
            return;
        }
        BitmapDrawable resource = ImageCache.getInstance(context).get(currentItem.getPreviewKey());
        // Clears any earlier load first so a late result cannot replace the current thumbnail.
        if (mPreviewTarget != null) {
            GlideProvider.getContextRequestManager(context).clear(mPreviewTarget);
        }
        // A cached bitmap is shown directly; otherwise Glide decodes the clip.
        if (resource != null) {
            view.showPreviewBitmap(resource.getBitmap());
        } else {
            loadPreviewBitmap();
        }
    }

    private void setItemsEnabled(boolean enabled) {
        if (currentItem != null) {
            currentItem.setFrameEnabled(enabled);
        }
        // Every item except the current one gets the flag, while the current item toggles its
        // frame instead.
        for (GraphicItem2 item : itemManager.getItems()) {
            if (item != currentItem) {
                item.setEditable(enabled);
            }
        }
        historyManager.refresh();
    }

    private void initFilterData() {
        int filterId = getFilterId();
        updateFilterIntensity(filterId);
        MaterialManager.INSTANCE.getMaterialPosition(context, filterId, null, null, new Consumer<Integer>() {
            @Override
            public void accept(Integer index) {
                // Position 0 disables the filter controls, and the adjustment view gets the
                // current params with that position.
                view.setFilterEnabled(index != 0);
                ImageAdjustment filter = getCurrentFilter();
                view.updateAdjustment(filter, index);
                view.refreshAdapter();
            }
        });
    }

    private void backupFilter(VideoClip2 clip) {
        mCurrentFilter = clip.getMaskParams();
        try {
            mFilterBackup = (ImageAdjustment) mCurrentFilter.clone();
        } catch (CloneNotSupportedException e) {
            // On failure mFilterBackup stays null.
            e.printStackTrace();
        }
    }

    private void restoreState() {
        itemManager.setInteractive(true);
        view.refresh();
    }

    private VideoClip2 getCurrentVideoClip() {
        if (currentItem == null) {
            return null;
        }
        return currentItem.getClip();
    }

    @Override
    protected int getTitleResId() {
        int tabIndex = view.getTabIndex();
        if (tabIndex == 0) {
            // Tab 0 or 1 with a blank starting filter gets its own title, and all other cases,
            // including a missing backup, get TITLE_RES_C.
            if (mFilterBackup != null && mFilterBackup.isBlank()) {
                return AnalyticsEvent.TITLE_RES_A;
            }
        } else if (tabIndex == 1) {
            if (mFilterBackup != null && mFilterBackup.isBlank()) {
                return AnalyticsEvent.TITLE_RES_B;
            }
        }
        return AnalyticsEvent.TITLE_RES_C;
    }

    @Override
    public boolean onBackPressed() {
        // revertToDefault runs first for its effect: opacity set to 1 and a committed copy of the
        // params.
        if (revertToDefault() || view.isPanelShown()) {
            return false;
        }

        setItemsEnabled(true);
        view.showFragment(PipFilterFragment.class);
        setPanelVisible(false);
        return true;
    }

    @Override
    public void onPositionChanged(long relativePosition) {
        super.onPositionChanged(relativePosition);
        view.refresh();
    }

    public void loadFilterList() {
        MaterialManager.INSTANCE.fetchMaterials(context, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean changed) {

            }
        }, new Consumer<List<MaterialManager.MaterialItem>>() {
            @Override
            public void accept(List<MaterialManager.MaterialItem> items) {

            }
        }, new Consumer<List<LocalResource>>() {
            @Override
            public void accept(List<LocalResource> resources) {
                // Only this third callback acts, passing the loaded resources and the current
                // filter id to the view.
                updateFilterIntensity(getFilterId());
                view.updateFilterList(resources, getFilterId());
            }
        });
    }

    private void applyFilter(ImageAdjustment newFilter) {
        if (newFilter == null) {
            return;
        }
        if (mCurrentClip == null) {
            return;
        }
        // Replaces the clip's params object rather than copying values into it.
        mCurrentClip.setMaskParams(newFilter);
        applyChanges();
    }

    private void updateFilterIntensity(int id) {
    }

    @Override
    protected boolean isSameItem(PipItem oldItem, PipItem newItem) {
        // Null on either side counts as different, and otherwise equal mask params mean the same
        // item.
        if (oldItem == null || newItem == null) {
            return false;
        }
        return oldItem.getClip().getMaskParams().equals(newItem.getClip().getMaskParams());
    }

    public void applyIfAllowed() {
        // Commits without a preceding applyChanges.
        if (isApplyAllowed()) {
            commitChanges();
        }
    }
}

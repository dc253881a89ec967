/*
 * Edits the mask parameters (ImageAdjustment) of the current video clip: picking a local or
 * downloaded material sets mode and label, and sliders set opacity, tint, temperature, LUT and
 * curve indices and other adjustments, each followed by a player refresh. onCreate disables the
 * player's filter, snapshots the clip's parameters, seeks into the clip, then loads the material
 * list, a thumbnail and the current selection. MaterialManager callbacks switch the list on and
 * off during downloads and apply a material once its download succeeds. canSwitch and
 * applyFilterToAllClips seek back, remove the filter fragment and post a FilterState event, and
 * onDestroy re-enables the player's filter and seeks to lastPosition.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.editor.playback.AnalyticsEvent;
import app.bitmap2.BitmapResizeTransform;
import cache.ImageCache;
import app.material.FilterAdjuster;
import app.material.MaterialManager;
import app.media.model.LocalResource;
import app.media.model.MediaSection;
import app.mvp.view.GpuFilterView;
import app.util2.AppUtils;
import app.util2.EventBusHelper;
import app.util2.FileUtils;

import com.jalralin.instashot.GlideProvider;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.fragment.video.VideoFilterFragment;
import com.jalralin.instashot.videoengine.VideoClip2;

import geometry.IntSize;

import jp.co.cyberagent.android.gpuimage.entity.ImageAdjustment;

import event.FilterState;

import strings.StringDecoder;

import java.util.List;

/**
 * 视频滤镜：为视频片段设置滤镜，支持应用到全部片段。
 */
public class VideoFilterPresenter extends BasePresenter<GpuFilterView> {

    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Cleared on the first state other than 1 that arrives while not switching, at which point
     * autoplay is turned on once.
     */
    private boolean needPauseOnStart = true;

    private boolean isChangedAnyFilter = false;

    /**
     * One reused event object: onCreate sets value, applyFilterTime sets position, and
     * saveFilterState fills the rest before posting it.
     */
    private final FilterState logInfo = new FilterState();

    /**
     * The clip's own parameter object, not a copy.
     */
    private ImageAdjustment originalFilter;

    /**
     * Clone taken in onCreate; getErrorCode uses whether it is blank to tell adding a filter from
     * editing one.
     */
    private ImageAdjustment filterCopy;

    /**
     * Cleared before a new load and in onDestroy so a stale load cannot overwrite the preview.
     */
    private CustomTarget<Bitmap> thumbnailTarget;

    /**
     * Set by canSwitch; afterwards supportsSeek returns false and the autoplay start in
     * onStateChanged is skipped.
     */
    private boolean isSwitching = false;

    /**
     * Consumed by the next state other than 1; only states 2 and 4 trigger a cover capture.
     */
    private boolean pendingReset = false;

    /**
     * In-clip time of the last seekToClip, used by onDestroy.
     */
    private long lastPosition;

    public VideoFilterPresenter(GpuFilterView gpuFilterView) {
        super(gpuFilterView);
        // filterListener is a field initializer, so it is assigned before this body runs;
        // onDestroy removes it.
        MaterialManager.INSTANCE.addListener(this.filterListener);
    }

    private void clearFilterUi(int targetMode) {
    }

    public boolean applyDefaultFilter() {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return true;
        }
        // Opacity is set to 1 on the clip's current object, then a copy replaces it, so the clip
        // ends up holding a new object. Returns true even when there is no clip.
        ImageAdjustment filter = clip.getMaskParams();
        filter.setOpacity(1.0F);
        ImageAdjustment newFilter = new ImageAdjustment();
        newFilter.copyFrom(filter);
        applyFilterToClip(newFilter);
        view.updateAdjustment(newFilter, 0);
        clearFilterUi(newFilter.getMode());
        historyManager.recordAction(getErrorCode());
        return true;
    }

    public void setFilterOpacity(float value) {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        clip.getMaskParams().setOpacity(value);
        // Refreshes the player, unlike previewFilterOpacity, which only stores the value.
        player.refresh();
    }

    public void previewFilterOpacity(float value) {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        clip.getMaskParams().setOpacity(value);
    }

    public boolean isAvailable() {
        return true;
    }

    public void resetFilter() {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        ImageAdjustment filter = clip.getMaskParams();
        // Resets in place, so originalFilter, the same object, is reset too.
        filter.reset();
        view.setAdjustment(filter);
        player.refresh();
        historyManager.recordAction(getErrorCode());
    }

    private void saveFilterState() {
        logInfo.type = getErrorCode();
        logInfo.selectedIndex = getCurrentIndex();
        logInfo.filterProperty = getCurrentFilter();
        logInfo.mode = view.getSelectedIndex();
        // Posts the same logInfo instance each time.
        EventBusHelper.getInstance().post(logInfo);
    }

    private void saveFilterSnapshot(VideoClipItem item) {
        this.originalFilter = item.getMaskParams();
        try {
            this.filterCopy = (ImageAdjustment) this.originalFilter.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private long computePosition(int clipIndex) {
        // Seeks to the in-clip time from computeSeekPosition and returns it.
        long seekPosition = computeSeekPosition();
        applyFilterTime(clipIndex, seekPosition);
        return seekPosition;
    }

    private void applyFilterTime(int clipIndex, long timeInClip) {
        // Global time is the clip's start offset plus the in-clip time: offset 3,000,000 and time
        // 500,000 give 3,500,000.
        long globalTime = mClipManager.getStartOffset(clipIndex) + timeInClip;
        logInfo.position = globalTime;
        player.seekTo(clipIndex, timeInClip, true);
        view.selectClip(clipIndex, timeInClip);
        view.updatePosition(globalTime);
    }

    public void onMaterialSelected(LocalResource resource) {
        String localPath = resource.buildLocalPath(this.context);
        // A remote resource with a URL uses its local file if present, otherwise starts a download
        // whose onSuccess applies it; a local resource, or one without a URL, is applied with
        // remoteUrl as the label.
        if (!resource.isLocalPath() && !TextUtils.isEmpty(resource.remoteUrl)) {
            if (FileUtils.fileExists(localPath)) {
                setFilterResource(resource.id, localPath);
            } else {
                MaterialManager.INSTANCE.downloadMaterial(this.context, resource);
            }
        } else {
            setFilterResource(resource.id, resource.remoteUrl);
        }
    }

    /**
     * 截取当前画面存入缩略图缓存，然后刷新缩略图。
     */
    private void loadCoverThumbnail() {
        VideoClip2 clip = this.currentClip;
        // Horizontally flipped clips get no cover capture.
        if (clip != null && !clip.isFlipHorizontal()) {
            this.player.captureFrame(new Consumer<Bitmap>() {
                private void onThumbnailCached() {
                    loadClipThumbnail();
                }

                @Override
                public void accept(Bitmap bitmap) {
                    if (bitmap != null) {
                        int size = AppUtils.dpToPx(context, 72.0F);
                        // The captured frame is resized into a 72 dp square and cached under the
                        // clip's display name; a failed resize stores null. The reload is posted
                        // to the main handler.
                        Bitmap resized = new BitmapResizeTransform().transform(bitmap, size, size);
                        ImageCache.getInstance(context)
                                .put(currentClip.getDisplayName(),
                                        resized != null ? new BitmapDrawable(context.getResources(), resized) : null);
                        mainHandler.post(() -> onThumbnailCached());
                    }
                }
            });
        }
    }

    private void loadClipThumbnail() {
        VideoClip2 clip = this.currentClip;
        if (clip == null) {
            return;
        }
        if (clip.isFlipHorizontal()) {
            return;
        }
        BitmapDrawable cached = ImageCache.getInstance(this.context).get(this.currentClip.getDisplayName());
        // Any earlier Glide load is cancelled before the cache is checked; a cache miss falls back
        // to loading through Glide.
        if (this.thumbnailTarget != null) {
            GlideProvider.getContextRequestManager(this.context).clear(this.thumbnailTarget);
        }
        if (cached != null) {
            this.view.setPreview(cached.getBitmap());
        } else {
            loadFilterThumbnail();
        }
    }

    public ImageAdjustment getCurrentFilter() {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            // With no clip this is a new blank object attached to no clip, so changes to it are
            // lost.
            return new ImageAdjustment();
        }
        return clip.getMaskParams();
    }

    public void onApplyClicked() {
        if (canApplyEdit()) {
            historyManager.recordAction(getErrorCode());
        }
    }

    /**
     * 应用滤镜到所有视频片段。
     */
    public void applyFilterToAllClips() {
        if (!canApplyEdit() || view.isApplying()) {
            return;
        }
        VideoClip2 currentClip = getCurrentClip();
        if (currentClip == null) {
            return;
        }
        try {
            // Each other clip gets its own clone, so later edits to one clip do not change the
            // others. Clips are matched by reference, and an exception ends the loop but the seek,
            // refresh and event below still run.
            ImageAdjustment filter = currentClip.getMaskParams();
            for (int i = 0; i < this.mClipManager.getClipCount(); i++) {
                VideoClip2 clip = this.mClipManager.getClip(i);
                if (clip != currentClip) {
                    clip.setMaskParams((ImageAdjustment) filter.clone());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        seekToClip(getCurrentIndex());

        player.refresh();
        view.removeFragment(VideoFilterFragment.class);
        notifyClipsChanged(true);
        saveFilterState();
    }

    private int getSelectedIndex() {
        VideoClip2 clip = getCurrentClip();
        // Mode of the current clip's parameters, 0 when there is no clip.
        return clip != null ? clip.getMaskParams().getMode() : 0;
    }

    private void refreshFilterSelection() {
        final int targetMode = getSelectedIndex();
        clearFilterUi(targetMode);
        MaterialManager.INSTANCE.getMaterialPosition(
                this.context,
                targetMode,
                null,
                null,
                new Consumer<Integer>() {
                    @Override
                    public void accept(Integer position) {
                        // The filter stays enabled only when both the list position and the mode
                        // are non-zero.
                        VideoFilterPresenter.this.view.setFilterEnabled(position != 0 && targetMode != 0);
                        VideoFilterPresenter.this.view.updateAdjustment(getCurrentFilter(), position);
                        VideoFilterPresenter.this.view.refreshAdjustUi();
                    }
                }
        );
    }

    @Override
    public boolean canSwitch() {
        // Set before the seek so supportsSeek already returns false; unlike applyFilterToAllClips
        // this notifies with false and records no history.
        this.isSwitching = true;
        seekToClip(getCurrentIndex());
        view.removeFragment(VideoFilterFragment.class);
        notifyClipsChanged(false);
        saveFilterState();
        return true;
    }

    public void setFilterResource(int mode, String label) {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        ImageAdjustment filter = clip.getMaskParams();
        // The mode doubles as the material id passed in by onMaterialSelected and onSuccess.
        filter.setMode(mode);
        filter.setLabel(label);
        clearFilterUi(mode);
        player.refresh();
        if (canApplyEdit()) {
            historyManager.recordAction(getErrorCode());
        }
    }

    public void loadFilterList() {
        MaterialManager.INSTANCE.fetchMaterials(
                this.context,
                new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                    }
                },
                new Consumer<List<MaterialManager.MaterialItem>>() {
                    @Override
                    public void accept(List<MaterialManager.MaterialItem> items) {
                    }
                },
                new Consumer<List<LocalResource>>() {
                    @Override
                    public void accept(List<LocalResource> filters) {
                        VideoFilterPresenter.this.clearFilterUi(VideoFilterPresenter.this.getSelectedIndex());
                        VideoFilterPresenter.this.view.setResources(filters, VideoFilterPresenter.this.getSelectedIndex());
                    }
                }
        );
    }

    public void setFilterParam(int paramKey, float value) {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        // FilterAdjuster picks which field of the parameters paramKey sets.
        FilterAdjuster.applyAdjustment(clip.getMaskParams(), paramKey, value);
        player.refresh();
    }

    public void setFilterSaturation(float saturation) {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        clip.getMaskParams().setTint(saturation);
        player.refresh();
    }

    public void setPendingReset(boolean pendingReset) {
        this.pendingReset = pendingReset;
    }

    public void setFilterIntensity(float intensity) {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        clip.getMaskParams().setTemperature(intensity);
        player.refresh();
    }

    public void setFilterFlipMode(int flipIndex) {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        ImageAdjustment filter = clip.getMaskParams();
        filter.setLutIndex(flipIndex);
        // Temperature follows the LUT index: index 3 gives 0.5, index 0 gives 0.0; the change is
        // recorded in history.
        filter.setTemperature(filter.getLutIndex() != 0 ? 0.5f : 0.0f);
        player.refresh();
        historyManager.recordAction(getErrorCode());
    }

    public void setFilterAngle(int orientation) {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        ImageAdjustment filter = clip.getMaskParams();
        filter.setCurveIndex(orientation);
        // Same rule for the curve index and tint: any non-zero index sets tint to 0.5, index 0
        // sets it to 0.0.
        filter.setTint(filter.getCurveIndex() != 0 ? 0.5f : 0.0f);
        player.refresh();
        historyManager.recordAction(getErrorCode());
    }

    private void loadFilterThumbnail() {
        VideoClipItem item = getCurrentClip();
        if (item == null) {
            return;
        }
        int targetSize = AppUtils.dpToPx(context, 72.0f);
        // The 72 dp box is fitted to width / height as a float, so a zero height gives Infinity
        // instead of throwing.
        IntSize dimensions = AppUtils.computeResizeSize(
                targetSize, targetSize, (float) item.getMediaWidth() / item.getMediaHeight());
        this.thumbnailTarget = new CustomTarget<Bitmap>(dimensions.getWidth(), dimensions.getHeight()) {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                VideoFilterPresenter.this.view.setPreview(bitmap);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };
        // Image clips load their media source; other clips pass the clip itself to Glide.
        GlideProvider.getContextRequestManager(context)
                .asBitmap()
                .load(item.isImageMedia() ? item.getMediaSource() : item)
                .into(this.thumbnailTarget);
    }

    private void applyFilterToClip(ImageAdjustment newFilter) {
        // A null filter or a missing clip leaves everything unchanged.
        if (newFilter == null) {
            return;
        }
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return;
        }
        clip.setMaskParams(newFilter);
        player.refresh();
    }

    private int countUnusedFilters() {
        // Counts clips whose parameters are not blank: 5 clips with 2 blank give 3.
        int total = 0;
        int clipCount = this.mClipManager.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            ImageAdjustment filter = this.mClipManager.getClip(i).getMaskParams();
            if (!filter.isBlank()) {
                total++;
            }
        }
        return total;
    }

    @Override
    protected int getErrorCode() {
        // Tab 0 with a blank starting filter gives ADD_FILTER_EFFECT, tab 1 with a blank starting
        // filter gives ADD_FILTER_ADJUST; anything else, including a null filterCopy, gives
        // EDIT_FILTER.
        int selectedMode = this.view.getSelectedIndex();
        if (selectedMode == 0) {
            if (this.filterCopy != null && this.filterCopy.isBlank()) {
                return AnalyticsEvent.ADD_FILTER_EFFECT;
            }
        } else if (selectedMode == 1) {
            if (this.filterCopy != null && this.filterCopy.isBlank()) {
                return AnalyticsEvent.ADD_FILTER_ADJUST;
            }
        }
        return AnalyticsEvent.EDIT_FILTER;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MaterialManager.INSTANCE.removeListener(this.filterListener);
        MaterialManager.INSTANCE.cancelDownloads();
        // Undoes the setFilterEnabled(false) from onCreate and returns to the in-clip time stored
        // by the last seekToClip.
        this.player.setFilterEnabled(true);
        applyFilterTime(getCurrentIndex(), this.lastPosition);
        if (thumbnailTarget != null) {
            GlideProvider.getContextRequestManager(context).clear(thumbnailTarget);
        }
    }

    @Override
    protected boolean isClipUnchanged(VideoClip2 original, VideoClip2 edited) {
        // Compares parameters with equals; a null on either side counts as changed.
        if (original != null && edited != null) {
            return original.getMaskParams().equals(edited.getMaskParams());
        }
        return false;
    }

    @Override
    public boolean supportsSeek() {
        return !isSwitching && super.supportsSeek();
    }

    private boolean canApplyEdit() {
        return true;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // The snapshot is taken before resetClipAndSeek, so filterCopy holds the parameters from
        // before any edit in this session.
        this.player.setFilterEnabled(false);
        // Background item count plus the number of clips with non-blank parameters.
        this.logInfo.value = this.mBackgroundManager.size() + countUnusedFilters();
        VideoClipItem item = getCurrentClip();
        if (item != null) {
            saveFilterSnapshot(item);
            resetClipAndSeek(this.mClipManager.indexOf(item));
        }
        loadFilterList();
        loadClipThumbnail();
        refreshFilterSelection();
    }

    @Override
    protected boolean canLoad() {
        VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            return true;
        }
        ImageAdjustment filter = clip.getMaskParams();
        // With no clip loading is allowed; otherwise the material name for the mode, the HSL
        // values and the sorted background items must all validate.
        return validatePaths(MaterialManager.INSTANCE.findNameById(filter.getMode()), null)
                && validateFilterParams(filter.getHsl())
                && validateClips(this.mBackgroundManager.getSortedItems());
    }

    @Override
    public void onStateChanged(int state, int error, int totalCount, int errorCount) {
        if (state == 1) {
            return;
        }
        // A cover capture needs a pending request, state 2 or 4 and a view that is not being
        // removed; the request is dropped on any other state except 1.
        if (pendingReset && (state == 2 || state == 4) && !view.isRemoving()) {
            pendingReset = false;
            loadCoverThumbnail();
        }
        pendingReset = false;
        super.onStateChanged(state, error, totalCount, errorCount);
        // Turns autoplay on only once, on the first qualifying state change.
        if (player != null && needPauseOnStart && !isSwitching && state != 1) {
            needPauseOnStart = false;
            player.setAutoPlay(true);
        }
    }

    @Override
    public void onPositionChanged(long globalPosition) {
        super.onPositionChanged(globalPosition);
        view.updateUi();
    }

    private final MaterialManager.MaterialListener filterListener =
            new MaterialManager.MaterialListener() {
                @Override
                public void onError(LocalResource resource, Throwable e) {
                    view.showNetworkError();
                    view.refreshMaterialItem(resource.remoteUrl);
                    view.setMaterialListEnabled(true);
                }

                @Override
                public void onMaterialsLoaded(List<LocalResource> resources) {
                    view.setResources(resources, getSelectedIndex());
                }

                @Override
                public void onProgress(LocalResource resource, int progress) {
                }

                @Override
                public void onItemChanged(List<LocalResource> resources,
                                          MediaSection section,
                                          MaterialManager.MaterialItem item) {
                    view.setResources(resources, getSelectedIndex());
                }

                @Override
                public void onStart(LocalResource resource) {
                    view.refreshMaterialItem(resource.remoteUrl);
                    view.setMaterialListEnabled(false);
                }

                @Override
                public void onSuccess(LocalResource resource, String localPath) {
                    // Nothing is applied when the view is being removed, and the downloaded
                    // material is applied only if the view still allows selecting that id.
                    if (view.isRemoving()) {
                        return;
                    }
                    if (view.canSelect(resource.id)) {
                        setFilterResource(resource.id, localPath);
                    }
                    view.setMaterialListEnabled(true);
                    view.refreshMaterialItem(resource.remoteUrl);
                }
            };

    @Override
    void seekToClip(int index) {
        // Turns autoplay off and pauses, calls removeClipAt for the index, then seeks inside that
        // clip and stores the in-clip time in lastPosition for onDestroy.
        this.player.setAutoPlay(false);
        this.player.pause();
        this.mClipManager.getClip(index);
        removeClipAt(index);
        this.lastPosition = computePosition(index);
    }
}

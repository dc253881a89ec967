/*
 * Drives the crop screen for the edited clip. On create it saves and blanks the clip's background,
 * backs up the crop state and clip, clears the live crop and sets up the clip at its own aspect.
 * It then rebuilds the crop view whenever the bounds helper reports a media change. Applying reads
 * the crop from the view, restores the backed-up clip and background, sets crop info, mode and
 * ratio, and reapplies layout to one clip or to all. The backup fields travel across recreation as
 * Gson JSON in the state bundle.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import app.clip.CropRatioItem;
import app.crop2.CropInfo;
import app.history.ResourceIds;
import app.mvp.view2.PositionView;
import app.util.Logger;
import app.util.MatrixUtil;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import slideshow.videomaker.music.photoslideshow.R;

import java.util.List;
import java.util.Objects;

public class VideoCropPresenter extends SingleClipEditPresenter<PositionView> implements MediaListenerManager.Listener {
    private List<CropRatioItem> cropItems;
    /**
     * Clones taken when cropping starts; currentCropProperty is also replaced by the view's crop
     * on each state save.
     */
    private CropInfo oldCropProperty;
    private CropInfo currentCropProperty;
    /**
     * Snapshot from backupCropState, taken after the background was blanked; canApply copies it
     * back onto the live clip.
     */
    private VideoClip oldMediaClip;

    /**
     * Value of clipManager2.getVolume at backup, put back by canApply unless the first clip is
     * applied in mode 7.
     */
    private float oldDisplayRatio;
    /**
     * clipManager2.getPixelRatio at backup, restored by canApply except when the first clip is
     * applied in mode 7.
     */
    private float oldOriginalModeRatio;

    private int[] oldColors;
    private String oldPath;
    private int oldBlur;

    public VideoCropPresenter(PositionView view) {
        super(view);
        // The listener makes onMediaChanged rebuild the crop view; canApply and processDestroy
        // remove it.
        boundsHelper.addListener(this);
    }

 
    private void backupCropState(EditableClip clip) {
        try {
            // Two separate clones, so edits to currentCropProperty never touch oldCropProperty; if
            // cloning throws, both keep their earlier values and the null checks below still hold.
            oldCropProperty = (CropInfo) clip.getCropInfo().clone();
            currentCropProperty = (CropInfo) clip.getCropInfo().clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        oldMediaClip = clip.toBaseClip();

        oldDisplayRatio = clipManager2.getVolume();
        oldOriginalModeRatio = clipManager2.getPixelRatio();
    }

    private void applyCropToClips(float ratio, boolean sameRatio) {
        // When sameRatio is true every clip gets the ratio and all but index 0 get orientation 1
        // first; otherwise only the edited clip is updated.
        if (sameRatio) {
            for (int i = 0; i < clipManager2.getClipList().size(); i++) {
                EditableClip clip = (EditableClip) clipManager2.getClipList().get(i);
                if (i != 0) {
                    clip.setOrientation(1);
                }
                applyClipCrop(clip, ratio);
            }
        } else {
            EditableClip clip = getClip();
            applyClipCrop(clip, ratio);
        }
    }

    private int getCropIndex() {
        // Index 0 when there is no crop state or nothing is cropped; otherwise the position of the
        // crop ratio in cropItems.
        return currentCropProperty != null && currentCropProperty.isCropped() ?
                CropRatioItem.indexOfRatio(cropItems, currentCropProperty.getCropRatio()) :
                0;
    }

    private Rect getCropRect(float ratio) {
        return boundsHelper.calculateBounds(ratio);
    }

    private int getRatioValue(int cropIndex) {
        CropRatioItem ratioItem = currentCropProperty != null ? view.getRatioItem(cropIndex) : null;
        // Falls back to category 1 when there is no crop state or the view has no item at that
        // index.
        return ratioItem != null ? ratioItem.getCategory() : 1;
    }

    private RectF getCropBounds(int width, int height) {
        return currentCropProperty != null ?
                currentCropProperty.toRect(width, height) :
                null;
    }

    // mode 7 is kept, any other mode falls back to 1
    private int getCropMode() {
        // Reads the snapshot because setUpClipForCrop forces the live clip to 7, which would hide
        // the orientation the clip had before cropping.
        return oldMediaClip.getOrientation() != 7 ?
                1 :
                7;
    }

    private float getClipAspectRatio(EditableClip clip) {
        float ratio;
        // Rotations of 90 or 270 swap the sides: a 1920x1080 clip rotated 90 gives 1080/1920 =
        // 0.5625.
        if (clip.getRotation() % 180 == 0) {
            ratio = clip.getWidth() * 1.0f / clip.getHeight();
        } else {
            ratio = clip.getHeight() * 1.0f / clip.getWidth();
        }
        return ratio;
    }

    private void finishDelayedUpdate() {
        // Runs 200 ms after canApply through mainHandler.
        promptIfChanged(false);
    }

    // player state 3 means playing, 2 and 4 mean stopped
    public void togglePlayback() {
        // The state is read once so a clip just paused is not started again by the second check;
        // the icon then follows the state after the call.
        int state = player.getState();
        if (state == 3) {
            player.pause();
        }
        if (state == 2 || state == 4) {
            player.start();
        }
        if ((player.getState()) == 3) {
            view.setPlayIcon(R.drawable.icon_pause);
        } else if ((player.getState()) == 2
                || (player.getState()) == 4) {
            view.setPlayIcon(R.drawable.icon_text_play);
        }
    }

    private void applyStateToMediaClip() {
        // Puts the saved background onto the snapshot, since the snapshot was taken after
        // processCreate blanked it, so copyFrom in canApply carries the original background.
        oldMediaClip.setBackgroundColors(oldColors);
        oldMediaClip.setBackgroundPath(oldPath);
        oldMediaClip.setBlurLevel(oldBlur);
    }

    private void setUpClipForCrop(EditableClip clip) {
        if (clip == null) {
            Logger.error("VideoCropPresenter", "setUpMediaClipInfoForCrop failed: clip == null");
            return;
        }

        clip.setOrientation(7);

        // Volume and ratio are both set to the clip's own aspect so the first crop bounds match
        // the uncropped frame.
        float ratio = getClipAspectRatio(clip);
        clipManager2.setVolumeSilently(ratio);
        clipManager2.setRatio(ratio);
        applyClipCrop(clip, ratio);

        player.refresh();
    }

    private void updateCropView() {
        final Rect rect = getCropRect(clipManager2.getVolume());
        final int cropIndex = getCropIndex();
        final int ratioValue = getRatioValue(cropIndex);
        // The stored crop is mapped onto the current bounds size; null when there is no crop
        // state.
        final RectF bounds = getCropBounds(rect.width(), rect.height());

        view.setCropBounds(bounds, ratioValue, rect.width(), rect.height());
        view.setSelectedIndex(cropIndex);
        view.scrollToIndex(cropIndex);
        // A missing crop state leaves reset disabled.
        view.setResetEnabled(currentCropProperty != null && currentCropProperty.isCropped());
    }

    @Override
    public boolean canApply() {
        // Removed before anything changes, so no further onMediaChanged calls reach
        // updateCropView.
        boundsHelper.removeListener(this);
        final VideoClip clip = getClip();
        if (clip == null) {
            return false;
        }

        applyStateToMediaClip();

        final CropInfo cropProperty = view.getCropInfo();
        // A missing crop from the view falls back to a new CropInfo.
        final CropInfo cropInfo = cropProperty != null ? cropProperty : new CropInfo();
        final int mode = getCropMode();

        // Only the first clip in mode 7 takes its ratio from the crop, scaled to the clip size
        // with sides swapped for 90 or 270 rotation; all other cases get back the ratio saved at
        // backup.
        if (mode == 7 && editedClipIndex == 0) {
            final float ratio = cropInfo.getScaledRatio(clip.getWidth(), clip.getHeight());
            final float resultRatio = clip.getRotation() % 180 != 0 ?
                    cropInfo.getScaledRatio(clip.getHeight(), clip.getWidth()) :
                    ratio;
            clipManager2.setRatio(resultRatio);
        } else {
            clipManager2.setRatio(oldOriginalModeRatio);
        }

        float resultRatio = oldDisplayRatio;
        boolean sameRatio = false;
        // The snapshot replaces the live clip's state, the matrix is reset, and the new crop and
        // mode are laid on top.
        clip.copyFrom(oldMediaClip);
        MatrixUtil.setIdentity(clip.getMatrix());
        clip.setCropInfo(cropInfo);
        clip.setOrientation(mode);
        // In this case the new pixel ratio also becomes the volume and is applied to every clip;
        // otherwise the old volume is restored on this clip only.
        if (editedClipIndex == 0 && mode == 7) {
            resultRatio = clipManager2.getPixelRatio();
            sameRatio = true;
        }

        clipManager2.setVolumeSilently(resultRatio);
        applyCropToClips(resultRatio, sameRatio);

        VideoCropPresenter videoCropPresenter = this;
        mainHandler.postDelayed(() -> videoCropPresenter.finishDelayedUpdate(), 200);
        refresh();

        return true;
    }

    public void applyClipCrop(EditableClip clip, float ratio) {
        Rect rect = boundsHelper.calculateBounds(ratio);
        // The shorter side of the bounds at ratio 1 goes to updateItemTrim, e.g. 1080x1080 gives
        // 1080, next to the size for the requested ratio.
        Rect screen = boundsHelper.calculateBounds(1f);
        int temp = Math.min(screen.width(), screen.height());
        layoutHelper.setBounds(rect, true);
        updateItemTrim(temp, rect.width(), rect.height());
        clip.setDisplayRatio(ratio);
        clip.updateTransform();
    }

 
    @Override
    public void onMediaChanged(MediaListenerManager imageBoundsHelper, int width, int height) {
        updateCropView();
    }

    @Override
    public boolean canReset() {
        VideoClip clip = getClip();
        if (clip != null) {
            // Returns true even when there is no clip to reset.
            clip.setCropInfo(new CropInfo());
            view.setResetEnabled(false);
        }
        return true;
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Re-enables state only when clips remain, then restores the player updates and rendering
        // turned off in processCreate.
        if (clipManager2 != null && clipManager2.hasAnyClip()) {
            setEnabledState(true);
        }
        refreshClip(getEditedClipIndex());
        player.setUpdateEnabled(true);
        player.setRenderEnabled(true);
        boundsHelper.removeListener(this);
        view.release();
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.CROP;
    }

    @Override
    public String getPresenterTag() {
        return "VideoCropPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedState) {
        super.processCreate(intent, args, savedState);

        setEnabledState(false);

        // The ratio list is built before the null check, so it exists even when there is no clip.
        cropItems = CropRatioItem.createCropItems(context);
        EditableClip clip = getClip();
        if (clip == null) {
            return;
        }

        // kept so they can be put back on the clip when the crop is applied
        oldColors = clip.getBackgroundColors();
        oldPath = clip.getBackgroundPath();
        oldBlur = clip.getBlurLevel();

        // While cropping the clip shows colors {0, 0}, no background image and blur -1.
        clip.setBackgroundColors(new int[]{0, 0});
        clip.setBackgroundPath(null);
        clip.setBlurLevel(-1);

        // Backup only on a fresh start; after recreation the backup fields come from the bundle
        // via onRestoreInstanceState.
        if (savedState == null) {
            backupCropState(clip);
        }

        player.setUpdateEnabled(false);
        player.setRenderEnabled(false);

        // The live crop is cleared so the clip shows the full frame, while the earlier crop stays
        // in the backup fields and reaches the view via getCropBounds.
        clip.setCropInfo(new CropInfo());
        selectClip(clipManager2.indexOfClip(clip));

        setUpClipForCrop(clip);

        updateCropView();
    }

    @Override
    protected boolean isSameClip(VideoClip o, VideoClip n) {
        // Either side null gives false, even when both are null; two null crops count as equal,
        // one null crop as different, otherwise CropInfo.equals decides.
        if (o == null || n == null) {
            return false;
        }
        if (o.getCropInfo() == null && n.getCropInfo() == null) {
            return true;
        }
        if (o.getCropInfo() == null && n.getCropInfo() != null) {
            return false;
        }
        if (o.getCropInfo() != null && n.getCropInfo() == null) {
            return false;
        }
        return Objects.equals(o.getCropInfo(), n.getCropInfo());
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);

        // Missing keys give Bundle defaults: 0 for both ratios and for oldBlur.
        oldDisplayRatio = bundle.getFloat("mOldDisplayRatio");
        oldOriginalModeRatio = bundle.getFloat("mOldOriginalModeRatio");

        Gson gson = new Gson();
        String cropPropertyJson = bundle.getString("mOldCropProperty");
        if (!TextUtils.isEmpty(cropPropertyJson)) {
            try {
                // Each entry is parsed only when present; a parse failure is printed and leaves
                // that field unchanged.
                oldCropProperty = gson.fromJson(cropPropertyJson, CropInfo.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        cropPropertyJson = bundle.getString("mCurrentCropProperty");
        if (!TextUtils.isEmpty(cropPropertyJson)) {
            try {
                currentCropProperty = gson.fromJson(cropPropertyJson, CropInfo.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        String mediaClipJson = bundle.getString("mOldMediaClipInfo");
        if (!TextUtils.isEmpty(mediaClipJson)) {
            try {
                oldMediaClip = gson.fromJson(mediaClipJson, VideoClip.class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        String colors = bundle.getString("mOldColors");
        if (!TextUtils.isEmpty(colors)) {
            try {
                oldColors = gson.fromJson(colors, int[].class);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        String filePath = bundle.getString("mOldPath");
        if (!TextUtils.isEmpty(filePath)) {
            try {
                oldPath = filePath;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        oldBlur = bundle.getInt("mOldBlur");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putFloat("mOldDisplayRatio", oldDisplayRatio);
        bundle.putFloat("mOldOriginalModeRatio", oldOriginalModeRatio);

        Gson gson = new Gson();
        if (oldCropProperty != null) {
            bundle.putString("mOldCropProperty", gson.toJson(oldCropProperty));
        }
        // Taken from the view before saving, so a restore brings back the crop being edited rather
        // than the starting one.
        currentCropProperty = view.getCropInfo();
        if (currentCropProperty != null) {
            bundle.putString("mCurrentCropProperty", gson.toJson(currentCropProperty));
        }

        if (oldMediaClip != null) {
            bundle.putString("mOldMediaClipInfo", gson.toJson(oldMediaClip));
        }

        if (oldColors != null) {
            bundle.putString("mOldColors", gson.toJson(oldColors));
        }
        // Written even when null, unlike the JSON entries above.
        bundle.putString("mOldPath", oldPath);
        bundle.putInt("mOldBlur", oldBlur);
    }

    @Override
    public boolean supportsRestore() {
        return false;
    }

    @Override
    public void resetPlayer() {
        super.resetPlayer();
        // Only the playing state updates the icon here.
        if ((player.getState()) == 3) {
            view.setPlayIcon(R.drawable.icon_pause);
        }
    }

    @Override
    public void onRangeChanged(int state, int newTime, int oldOffset, int newOffset) {
        super.onRangeChanged(state, newTime, oldOffset, newOffset);
        // Same state mapping as togglePlayback; any other state leaves the icon unchanged.
        switch (state) {
            case 3:
                view.setPlayIcon(R.drawable.icon_pause);
                break;
            case 2:
            case 4:
                view.setPlayIcon(R.drawable.icon_text_play);
                break;
        }
    }
}

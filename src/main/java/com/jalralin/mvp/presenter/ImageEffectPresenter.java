/*
 * Runs a crop-editing screen for one image clip. On create it reads a seek time from the
 * arguments, keeps a clone of the current item's crop in currentFilter, and builds uncroppedClip:
 * a copy of the media clip with crop, offsets, matrix, keyframes and start time reset. It fits
 * that copy to its own aspect ratio, loads it as the player's only clip, and pushes the preview
 * size, cached bitmap, crop rect and selected ratio to the view. A layout size tracker re-runs the
 * preview refresh whenever the root view's frame changes. applyChanges writes the view's crop back
 * to the item, restores the player's full clip list and seeks back to the same place on the
 * timeline, while Gson carries the crop and clip across instance-state save and restore.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import app.editor.playback.AnalyticsEvent;
import cache.ImageCache;
import app.mvp.view.CropImageEditView;
import app.ratio.AspectRatioItem;
import app.util.AppLog;
import com.jalralin.instashot.common.LayoutSizeTracker;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import com.google.gson.Gson;
import jp.co.cyberagent.android.gpuimage.entity.CropRect;
import strings.StringDecoder;

import java.util.List;
import java.util.Objects;

public class ImageEffectPresenter extends BaseVideoPresenter<CropImageEditView> {

    private final String logTag = StringDecoder.decode("", "");
    private List<AspectRatioItem> itemList;
    private LayoutSizeTracker sizeTracker;

    /**
     * Clone of the item's crop taken on a fresh create, or the view's crop captured at save time;
     * null until one of those runs, and every reader checks for null.
     */
    private CropRect currentFilter;
    /**
     * Copy of the media clip with its crop, offsets, matrix, keyframes and start time reset; while
     * it is null, prepareClip and setupPlayer only log and refreshPreview does nothing.
     */
    private VideoClipItem uncroppedClip;
    /**
     * -1 means no seek time was supplied, and computeSeekPosition then yields 0.
     */
    private long seekTimeMs = -1;
    /**
     * Set by applyChanges and never cleared, so position updates from the reset seek and anything
     * after it are not forwarded to the base class.
     */
    private boolean isSeekBlocked = false;

    /**
     * Built by refreshPreview and posted once by runPendingRunnable after the next player state
     * change other than 1.
     */
    private Runnable pendingRunnable;

    public ImageEffectPresenter(CropImageEditView cropImageView) {
        super(cropImageView);

        final ImageEffectPresenter presenter = this;
        this.itemList = AspectRatioItem.createRatios(context);
        this.sizeTracker = new LayoutSizeTracker(context, true);
        // The callback ignores the reported size; refreshPreview asks the tracker for a fresh
        // scaled rect.
        sizeTracker.attach(view.getRootView(), (tracker, width, height) -> {
            presenter.onFrameChanged(tracker, width, height);
        });
    }

    private void runPendingRunnable() {
        if (pendingRunnable == null) {
            return;
        }
        // Posted with a delay of 0x12c milliseconds, then cleared so a later state change cannot
        // post it a second time.
        mainHandler.postDelayed(pendingRunnable, 0x12c);
        pendingRunnable = null;
    }

    /**
     * Returns 0 when there is no crop or the crop is not cropped; otherwise it returns the
     * position in itemList of the ratio item matching the crop's aspect.
     */
    private int getSelectedFilterIndex() {
        int result = 0;
        if (currentFilter != null && currentFilter.isCropped()) {
            result = AspectRatioItem.findIndexByRatio(itemList, currentFilter.getAspect());
        }
        return result;
    }

    /**
     * Returns the group id of the view's ratio item at the given index, or 1 when there is no
     * filter or the view has no item there.
     */
    private int getEffectDuration(int index) {
        AspectRatioItem item = null;
        if (currentFilter != null) {
            item = view.getAspectRatioItem(index);
        }
        if (item != null) {
            return item.getGroupId();
        }
        return 1;
    }

    /**
     * Maps the crop into pixel space for the given size; null when there is no filter, and the
     * result is passed as is to setPreviewBitmap.
     */
    private RectF mapFilterRect(int width, int height) {
        RectF result = null;
        if (currentFilter != null) {
            result = currentFilter.toPixelRect(width, height);
        }
        return result;
    }

    /**
     * -1 when args is null or the key is absent.
     */
    private long readSeekTime(Bundle args) {
        long result = -1;
        if (args != null) {
            result = args.getLong(StringDecoder.decode("", ""), -1);
        }
        return result;
    }

    /**
     * For rotations that are multiples of 180 the result is width / height, otherwise height /
     * width; for example, 1920 by 1080 at rotation 90 gives 1080 / 1920 = 0.5625. The float
     * operand keeps the division from truncating.
     */
    private float getClipAspectRatio(VideoClipItem clip) {
        int rotation = clip.getRotation();
        boolean rotated = (rotation % 180) == 0;
        if (rotated) {
            float f = clip.getWidth();
            int i = clip.getHeight();
            return f / i;
        }
        float f = clip.getHeight();
        int i = clip.getWidth();
        return f / i;
    }

    private void logState() {
        final String msg = StringDecoder
            .decode("", "") + editClips.getCount()
            + StringDecoder.decode("", "") + currentIndex2;
        AppLog.error(logTag, msg);
    }

    private void onFrameChanged(LayoutSizeTracker tracker, int width, int height) {
        refreshPreview();
    }

    /**
     * Offset of the seek time inside the current item, floored at 0; for example, a seek time of
     * 5000 with a timeline start of 3000 gives 2000. If no seek time is set or there is no item,
     * the result is 0.
     */
    private long computeSeekPosition() {
        long result = 0;
        if (seekTimeMs >= 0 && currentItem != null) {
            long adjusted = seekTimeMs - currentItem.getTimelineStart();
            result = Math.max(0, adjusted);
        }
        return result;
    }

    private void resetPlaybackState() {
        // The position is read before pausePlayerForEdit restores the full clip list, because it
        // refers to the single uncropped clip starting at 0; seekInClip maps it back onto the
        // timeline.
        long pos = videoPlayer.getCurrentPosition();
        pausePlayerForEdit();
        endEditing(null);
        seekInClip(pos);
    }

    private void seekInClip(long position) {
        if (currentItem == null) {
            return;
        }
        long targetPos = position;

        // A negative position falls back to the stored seek time relative to the item.
        if (targetPos < 0) {
            targetPos = Math.max(0, seekTimeMs - currentItem.getTimelineStart());
        }

        // The position is clamped to duration - 1 and to total duration - 1 so it never lands on
        // an end boundary; for example, start 3000, duration 2000 and target 2500 give 3000 + 1999
        // = 4999.
        long timelinePos = currentItem.getTimelineStart()
                + Math.min(targetPos, currentItem.getDuration() - 1);
        timelinePos = Math.min(timelinePos, timelineManager.getTotalDuration() - 1);

        ClipPosition info = getClipPosition(timelinePos);
        // An index of -1 means no clip covers the point, and the player is left untouched.
        if (info.index != -1) {
            videoPlayer.resetPlayback();
            videoPlayer.prepareClips();
            videoPlayer.seekTo(info.index, info.startTime, true);
            videoPlayer.stop();
            view.showClipPosition(info.index, info.startTime);
        }
    }

    private void refreshPreview() {
        if (uncroppedClip == null) return;
        float aspectRatio = getClipAspectRatio(uncroppedClip);
        // The preview rect is sized for the uncropped aspect ratio, and the crop rect is mapped
        // into the same pixel space.
        Rect previewRect = sizeTracker.getScaledRect(aspectRatio);
        int filterIndex = getSelectedFilterIndex();
        int duration = getEffectDuration(filterIndex);
        RectF cropRect = mapFilterRect(previewRect.width(), previewRect.height());

        BitmapDrawable bitmapDrawable = ImageCache.getInstance(context)
            .get(currentItem.getImagePath());
        Bitmap bitmap = null;
        // A cache miss leaves the bitmap null, and the view receives null.
        if (bitmapDrawable != null) {
            bitmap = bitmapDrawable.getBitmap();
        }

        // Replaced on every refresh; it checks isViewAlive because it runs delayed, possibly after
        // the view is gone.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                CropImageEditView edit = view;
                if (!edit.isViewAlive()) return;
                edit.clearPreview(null);
            }
        };
        view.setCropEnabled(currentFilter != null && currentFilter.isCropped());
        view.setPreviewSize(previewRect.width(), previewRect.height());
        view.setPreviewBitmap(cropRect, duration, bitmap, previewRect.width(), previewRect.height());
        view.setSelectedIndex(filterIndex);
        view.setCurrentIndex(filterIndex);
    }

    private void restoreClip(Bundle savedInstanceState) {
        // Runs only on a fresh create with a current item, since after recreation
        // onRestoreInstanceState fills both fields; any exception leaves them as they were.
        if (savedInstanceState == null && currentItem != null)
            try {
                VideoClip2 clip = currentItem.getMediaClip();
                // Cloned so that edits do not reach the item's own params before applyChanges.
                currentFilter = (CropRect) clip.getFilterParams().clone();
                uncroppedClip = new VideoClipItem(clip);
                uncroppedClip.setFilterParams(new CropRect());
                uncroppedClip.setOffsets(new int[]{0, 0});
                uncroppedClip.getMatrixInfo().reset();
                uncroppedClip.getKeyframes().clear();
                // A start time of 0 makes player positions relative to the item, which
                // onPositionChanged and computeSeekPosition rely on.
                uncroppedClip.setStartTime(0);
            } catch (Throwable e) {

            }
    }

    private void prepareClip() {
        if (uncroppedClip == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        float aspectRatio = getClipAspectRatio(uncroppedClip);
        // Scale mode 7 with the clip's own ratio; updateMatrix must follow so that the matrix
        // reflects both settings.
        uncroppedClip.setScaleMode(7);
        uncroppedClip.setRatio(aspectRatio);
        uncroppedClip.updateMatrix();
    }

    private void setupPlayer() {
        if (uncroppedClip == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        // Order: stop and clear the player, disable updates, audio and the edit controller, then
        // add the uncropped clip as the only clip at index 0 and seek to the computed offset.
        // pausePlayerForEdit undoes these flags.
        videoPlayer.pause();
        videoPlayer.resetPlayback();
        videoPlayer.removeAllClips();
        videoPlayer.setPreviewRect(view.getPreviewRect());
        videoPlayer.setUpdateEnabled(false);
        videoPlayer.setAudioEnabled(false);
        editController.setEnabled(false);
        beginEditing(null);
        videoPlayer.addClip(uncroppedClip, 0);
        videoPlayer.seekTo(0, computeSeekPosition(), true);
        videoPlayer.stop();
    }

    private void pausePlayerForEdit() {
        videoPlayer.pause();
        videoPlayer.restoreClips();
        videoPlayer.setUpdateEnabled(true);
        videoPlayer.setAudioEnabled(true);
        videoPlayer.refresh();
        editController.setEnabled(true);
    }

    public void getBitmapAsync(final Consumer<Bitmap> bitmapCallback, final Consumer<Boolean> doneCallback) {
        // The frame is delivered on mainHandler; bitmapCallback fires only for a non-null bitmap,
        // but applyChanges and doneCallback(TRUE) run either way.
        videoPlayer.captureFrame(new Consumer<Bitmap>() {
                                             @Override
                                             public void accept(Bitmap bitmap) {
                                                 if (bitmap != null) {
                                                     bitmapCallback.accept(bitmap);
                                                 }
                                                 applyChanges();
                                                 doneCallback.accept(Boolean.TRUE);
                                             }
                                         },
            this.mainHandler);
    }

    @Override
    public boolean applyChanges() {
        super.applyChanges();
        isSeekBlocked = true;
        CropRect cropRect = view.getCropRect();
        // A null crop from the view becomes an empty CropRect, so the item's params are still
        // replaced.
        if (cropRect == null) cropRect = new CropRect();
        if (currentItem != null) {
            currentItem.updateFilterParams(cropRect);
        }
        resetPlaybackState();
        setEditMode(false);
        return true;
    }

    @Override
    public void onPositionChanged(long position) {
        // Negative positions, and every position after applyChanges, are dropped; others are
        // shifted by the item's timeline start because the player holds only the uncropped clip
        // starting at 0.
        if (position >= 0 && !isSeekBlocked) {
            if (currentItem != null) {
                position = position + currentItem.getTimelineStart();
            }
            super.onPositionChanged(position);
        }
    }

    @Override
    public boolean resetChanges() {
        super.resetChanges();
        // Clears the crop on the uncropped copy and disables cropping in the view; currentFilter
        // and the item itself keep their values.
        if (uncroppedClip != null) {
            uncroppedClip.setFilterParams(new CropRect());
            view.setCropEnabled(false);
        }
        return true;
    }

    public void updatePlayButton() {
        // Toggles playback: state 3 pauses, and states 2 or 4 start. The icon is then chosen from
        // the new state, and any other state leaves the icon unchanged.
        final int oldState = videoPlayer.getState();
        if (oldState == 3) {
            videoPlayer.pause();
        }
        if (oldState == 2 || oldState == 4) {
            videoPlayer.start();
        }

        CropImageEditView targetView;
        int iconRes;
        if (videoPlayer.getState() == 3) {
            targetView = view;
            iconRes = slideshow.videomaker.music.photoslideshow.R.drawable.zv;
        } else {
            int state = videoPlayer.getState();
            iconRes = slideshow.videomaker.music.photoslideshow.R.drawable.a1a;
            if (state == 2 ||
                    videoPlayer.getState() == 4) {
                targetView = view;
            } else return;
        }
        targetView.setPlayIcon(iconRes);
    }

    @Override
    protected int getHistoryAction() {
        return AnalyticsEvent.CROP_CLIP;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The surface is attached only when a preview view exists.
        if (view.getPreviewView() != null) {
            videoPlayer.setSurface(view.getPreviewView().getSurfaceView());
        }
        view.hideLoading();
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        // Order matters: seekTimeMs must be set before setupPlayer calls computeSeekPosition, and
        // restoreClip must fill uncroppedClip before the later steps use it.
        this.seekTimeMs = readSeekTime(args);
        logState();
        restoreClip(savedInstanceState);
        prepareClip();
        setupPlayer();
        refreshPreview();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Gson gson = new Gson();
        // Each value is parsed on its own; a parse failure keeps the field's previous value and
        // only prints the trace.
        String filterJson = savedInstanceState.getString(StringDecoder.decode("", ""));
        if (!TextUtils.isEmpty(filterJson)) {
            try {
                currentFilter = gson.fromJson(filterJson, CropRect.class);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        String clipJson = savedInstanceState.getString(StringDecoder.decode("", ""));
        if (!TextUtils.isEmpty(clipJson)) {
            try {
                VideoClip2 vc = gson.fromJson(clipJson, VideoClip2.class);
                uncroppedClip = new VideoClipItem(vc);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // currentFilter is overwritten with the view's crop before saving, so a restored screen
        // shows edits that were not yet applied.
        currentFilter = view.getCropRect();
        if (currentFilter != null) {
            outState.putString(StringDecoder.decode("", ""), gson.toJson(currentFilter));
        }
        if (uncroppedClip != null) {
            VideoClip2 vc = uncroppedClip.toMediaClip();
            outState.putString(StringDecoder.decode("", ""), gson.toJson(vc));
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public void onPlaybackUpdated() {
        super.onPlaybackUpdated();
        if (videoPlayer.getState() == 3) {
            view.setPlayIcon(slideshow.videomaker.music.photoslideshow.R.drawable.zv);
        }
    }

    @Override
    public void onStateChanged(int state, int extra1, int extra2, int extra3) {
        super.onStateChanged(state, extra1, extra2, extra3);
        int play = slideshow.videomaker.music.photoslideshow.R.drawable.a1a;

        if (state == 2) {
            view.setPlayIcon(play);
        } else if (state == 3) {
            view.setPlayIcon(slideshow.videomaker.music.photoslideshow.R.drawable.zv);
        } else if (state == 4) {
            view.setPlayIcon(play);
        }

        // Every state except 1 flushes the pending preview-clearing task.
        if (state != 1) {
            runPendingRunnable();
        }
    }

    @Override
    protected boolean isSameItem(PipItem item1, PipItem item2) {
        final VideoClip2 first = item1.getClip();
        final VideoClip2 second = item2.getClip();

        // Returns false when either clip is null; two null params count as equal, one null param
        // counts as different, and otherwise Objects.equals decides.
        if (first == null || second == null)
            return false;

        if (first.getFilterParams() == null && second.getFilterParams() == null) {
            return true;
        } else if (first.getFilterParams() == null && second.getFilterParams() != null) {
            return false;
        } else if (first.getFilterParams() != null && second.getFilterParams() == null) {
            return false;
        }

        return Objects.equals(first.getFilterParams(), second.getFilterParams());
    }
}

/*
 * Runs the crop screen for a picture-in-picture clip. On create it reads the passed playback
 * position, clones the edited clip's crop into cropProperty, and makes a working copy (pipClip)
 * with crop, colors, transform and offset cleared. It then loads that copy alone into the player
 * and draws the crop view with the cloned crop and a cached thumbnail. Applying writes the view's
 * crop back to the edited clip, releases the player and seeks the rebuilt timeline to the same
 * spot. Both fields are saved to and restored from the Bundle as JSON.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.Logger;

import app.clip.CropRatioItem;

import app.crop2.CropInfo;

import app.history.ResourceIds;

import app.mvp.view2.VideoCropView;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MeasureCropDelegate;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import java.util.List;
import java.util.Objects;

import androidx.core.util.Consumer;

import cache.ImageCache;

import slideshow.videomaker.music.photoslideshow.R;

public class PipCropPresenter extends PipBaseVideoPresenter<VideoCropView> {
    private final String TAG = "PipCropPresenter";
    /**
     * -1 means no position was passed in; getRelativeStartPosition and seekPlayback then fall back
     * to 0.
     */
    private long playbackPosition = -1L;
    private List<CropRatioItem> clipList;
    private MeasureCropDelegate cropDelegate;
    /**
     * Set by canApply; after that onPositionChanged drops every update.
     */
    private boolean isStopped = false;
    /**
     * The crop being edited, kept apart from pipClip, whose own crop is cleared so the player
     * shows the whole frame.
     */
    private CropInfo cropProperty;
    private EditableClip pipClip;
    /**
     * Replaced on each refreshCropView and posted at most once, 300 ms after the next range-state
     * change other than 1, then cleared.
     */
    private Runnable pendingRunnable;

    public PipCropPresenter(VideoCropView view) {
        super(view);

        clipList = CropRatioItem.createCropItems(mContext);
        cropDelegate = new MeasureCropDelegate(mContext, true);
        // The delegate calls onCropSizeChanged when the crop view's measured size changes, which
        // redraws the crop view for the new size.
        cropDelegate.attach(view.getCropImageView(), this::onCropSizeChanged);
    }

    private void runPendingAction() {
        if (pendingRunnable != null) {
            mainHandler.postDelayed(pendingRunnable, 300L);
            pendingRunnable = null;
        }
    }

    private int getCropIndex() {
        // Index 0 when there is no crop or it is not cropped; otherwise the position of the crop's
        // ratio in clipList.
        return cropProperty != null && cropProperty.isCropped() ? CropRatioItem.indexOfRatio(clipList, cropProperty.getCropRatio()) : 0;
    }

    private int getCropRatio(int cropIndex) {
        CropRatioItem frameCache = cropProperty != null ? view.getRatioItem(cropIndex) : null;
        // Falls back to 1 when there is no crop info or the view has no item at that index.
        return frameCache != null ? frameCache.getCategory() : 1;
    }

    private RectF mapCropRect(int width, int height) {
        return cropProperty != null ? cropProperty.toRect(width, height) : null;
    }


    // Bundle Helper
    private long getPlayerPosition(Bundle bundle) {
        return bundle != null
                ? bundle.getLong("Key.Player.Current.Position", -1L)
                : -1L;
    }

    private float getClipAspectRatio(EditableClip clip) {
        // A rotation of 90 or 270 swaps the sides: 1920x1080 gives 1.777 at 0 and 0.5625 at 90.
        // The 1.0f forces float division.
        return clip.getRotation() % 180 == 0
                ? clip.getWidth() / (clip.getHeight() * 1.0f)
                : clip.getHeight() / (clip.getWidth() * 1.0f);
    }

    // Listeners
    private void onCropSizeChanged(MeasureCropDelegate measureCropDelegate, int width, int height) {
        refreshCropView();
    }


    private void logClipState() {
        Logger.error(TAG, "clipSize=" + effectManager.getClipSize() + ", editedClipIndex=" + editingClipIndex);
    }

    private long getRelativeStartPosition() {
        // Turns the absolute position into one inside the clip, floored at 0: position 5000 with
        // source start 3000 gives 2000.
        return playbackPosition >= 0L && editingClip != null ? Math.max(0L, playbackPosition - editingClip.getSourceStart()) : 0L;
    }

    private void restorePlayback() {
        // Read before pausePlayerForEdit releases the player; it is relative to the single working
        // clip, so seekPlayback adds the source start back.
        long currentPosition = player.getCurrentPosition();

        pausePlayerForEdit();
        refreshClips(null);
        seekPlayback(currentPosition);
    }

    private void seekPlayback(long seekPosition) {
        if (editingClip == null) return;
        if (seekPosition < 0L) {
            // A negative request falls back to the position passed in at create.
            seekPosition = Math.max(0L, playbackPosition - editingClip.getSourceStart());
        }

        // Clamped twice: first to the clip's last millisecond, then to the timeline's. Start 3000,
        // duration 4000, request 5000 gives 3000 + 3999 = 6999, unless the total is shorter.
        SeekInfo seekInfo = buildSeekInfo(Math.min(editingClip.getSourceStart() + Math.min(seekPosition, editingClip.getDuration() - 1L), clipManager2.getTotalDuration() - 1L));
        // An index of -1 leaves the player and the timeline untouched.
        if (seekInfo.index != -1) {
            player.reset();
            player.prepare();
            player.seekToClip(seekInfo.index, seekInfo.seekPosition, true);
            player.commit();
            view.seekTimeline(seekInfo.index, seekInfo.seekPosition);
        }
    }

    private void refreshCropView() {
        if (pipClip == null) return;

        float aspectRatio = getClipAspectRatio(pipClip);
        Rect cropRect = cropDelegate.getCropRect(aspectRatio);
        int cropIndex = getCropIndex();
        int category = getCropRatio(cropIndex);
        RectF cropRectF = mapCropRect(cropRect.width(), cropRect.height());

        // The bitmap stays null when the thumbnail is not cached, and applyCrop receives null.
        BitmapDrawable bitmapDrawable = ImageCache.getInstance(mContext).getDrawable(editingClip.getCacheKey());

        Bitmap bitmap = null;
        if (bitmapDrawable != null) {
            bitmap = bitmapDrawable.getBitmap();
        }

        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // Shows the preview only if it is not already on screen.
                if (view.isPreviewShown()) return;
                view.showPreview(null);
            }
        };

        // cropProperty is only set by initPipClip or by restore. A refresh without either shows
        // the clip as uncropped.
        view.setCropEnabled(cropProperty != null && cropProperty.isCropped());
        view.setCanvasSize(cropRect.width(), cropRect.height());
        view.applyCrop(cropRectF, category, bitmap, cropRect.width(), cropRect.height());
        view.setRotation(cropIndex);
        view.setProgressVisible(cropIndex);
    }

    private void initPipClip(Bundle savedInstanceState) {
        // With a saved state the copy is skipped and the fields are left to
        // onRestoreInstanceState.
        if (savedInstanceState != null || editingClip == null) return;

        try {
            VideoClip videoClip = editingClip.getClip();
            // Cloned so edits leave the clip's own crop alone until apply; a clip without crop
            // starts from an empty CropInfo.
            cropProperty = videoClip.getCropInfo() != null ? (CropInfo) videoClip.getCropInfo().clone() : new CropInfo();
            pipClip = new EditableClip(videoClip);
            // Clearing these makes the player show the full, unshifted frame while the crop is
            // drawn over it by the view.
            pipClip.setCropInfo(new CropInfo());
            pipClip.setGradientColors(new int[]{0, 0});
            pipClip.getTransform().reset();
            pipClip.getProperty().reset();
            pipClip.setStartOffset(0L);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setupPipClip() {
        if (pipClip == null) {
            Logger.error(TAG, "setupPipClip failed: clip == null");
        } else {
            float aspectRatio = getClipAspectRatio(pipClip);
            pipClip.setOrientation(7);
            pipClip.setScale(aspectRatio);
            pipClip.updateMatrix();
        }
    }

    private void setupPlayer() {
        if (pipClip == null) {
            Logger.error(TAG, "setupPlayer failed: clip == null");
        } else {
            // The player is emptied, bound to this screen's texture view and given pipClip as its
            // only clip at index 0, positioned where the timeline was.
            player.pause();
            player.reset();
            player.resetSurface();
            player.setTextureView(view.getTextureView());
            player.setVideoEnabled(false);
            player.setAudioEnabled(false);
            timelineHelper.setLocked(false);
            removeClipsExcept(null);
            player.addClip(pipClip, 0);
            long relativeStartPosition = getRelativeStartPosition();
            player.seekToClip(0, relativeStartPosition, true);
            player.commit();
        }
    }

    /**
     * Reverses setupPlayer's video, audio and surface settings, releases the player and locks the
     * timeline helper again.
     */
    private void pausePlayerForEdit() {
        player.pause();
        player.releaseSurface();
        player.setVideoEnabled(true);
        player.setAudioEnabled(true);
        player.release();
        timelineHelper.setLocked(true);
    }


    // Events
    @Override
    public boolean canApply() {
        super.canApply();
        // Set before restorePlayback so the position updates it causes are not passed on.
        isStopped = true;

        CropInfo cloned = view.getCropController();
        // A null crop from the view is stored as an empty CropInfo.
        if (cloned == null) cloned = new CropInfo();

        if (editingClip != null) {
            editingClip.setMediaSource(cloned);
        }
        restorePlayback();
        promptIfChanged(false);
        return true;
    }

    @Override
    public boolean canReset() {
        super.canReset();

        if (pipClip != null) {
            // Clears only the working copy's crop; cropProperty keeps its value.
            pipClip.setCropInfo(new CropInfo());

            view.setCropEnabled(false);
        }
        return true;
    }

    public void togglePlayPause() {
        // state 3 shows the pause icon; states 2 and 4 show the play icon
        int state = player.getState();
        // The checks below use the old state, so a playing player is only paused, never restarted
        // in the same call.
        if (state == 3) player.pause();

        if (state == 2 || state == 4) {
            player.start();
        }

        // The icon follows the state read again after the change.
        if (player.getState() == 3) {
            view.setCropRatio(R.drawable.icon_pause);
        } else if (player.getState() == 2 || player.getState() == 4) {
            view.setCropRatio(R.drawable.icon_text_play);
        }
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Gives the player back the main video view's surface when that view exists.
        if (view.getVideoView() != null) {
            player.setSurfaceView(view.getVideoView().getSurfaceView());
        }
        view.refresh();
    }

    @Override
    protected int getResultCode() {
        return ResourceIds.PIP_CROP;
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    // lifecycle
    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.processCreate(intent, bundle, savedInstanceState);
        playbackPosition = getPlayerPosition(bundle);
        logClipState();
        initPipClip(savedInstanceState);
        setupPipClip();
        setupPlayer();
        refreshCropView();
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        Gson gson = new Gson();
        // Keys match onSaveInstanceState; a missing or empty string is skipped, and a parse
        // failure keeps the current value.
        String cropPropertyJson = outState.getString("mCurrentCropProperty");
        if (!TextUtils.isEmpty(cropPropertyJson)) {
            try {
                cropProperty = gson.fromJson(cropPropertyJson, CropInfo.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        String pipClipJson = outState.getString("mCopiedPipClip");
        if (!TextUtils.isEmpty(pipClipJson)) {
            try {
                pipClip = new EditableClip(gson.fromJson(pipClipJson, VideoClip.class));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // Saving also replaces cropProperty with the view's crop; when that is null nothing is
        // stored.
        cropProperty = view.getCropController();
        if (cropProperty != null) {
            outState.putString("mCurrentCropProperty", gson.toJson(cropProperty));
        }

        if (pipClip != null) {
            // Stored as the base clip and read back as a VideoClip, then wrapped again.
            outState.putString("mCopiedPipClip", gson.toJson(pipClip.toBaseClip()));
        }

    }

    @Override
    public boolean supportsRestore() {
        return false;
    }

    @Override
    public void resetPlayer() {
        super.resetPlayer();
        if (player.getState() == 3)
            view.setCropRatio(R.drawable.icon_pause);

    }

    // preview state
    @Override
    public void onRangeChanged(int state, int oldState, int newState, int currentState) {
        super.onRangeChanged(state, oldState, newState, currentState);
        if (state == 3) {
            view.setCropRatio(R.drawable.icon_pause);
        } else if ((state == 2 || state == 4)) {
            view.setCropRatio(R.drawable.icon_text_play);
        }

        // The pending preview is posted on any state but 1.
        if (state != 1) {
            runPendingAction();
        }
    }

    // Entity Comparison
    @Override
    protected boolean isClipEqual(PipItem pipItem1, PipItem pipItem2) {
        VideoClip v1 = pipItem1.getClip();
        VideoClip v2 = pipItem2.getClip();
        if (v1 != null && v2 != null) {
            // Two absent crops count as equal and one absent crop as unequal; if either clip is
            // null the items differ.
            if (v1.getCropInfo() == null && v2.getCropInfo() == null) {
                return true;
            } else if (v1.getCropInfo() == null && v2.getCropInfo() != null) {
                return false;
            } else if (v1.getCropInfo() != null && v2.getCropInfo() == null) {
                return false;
            } else {
                return Objects.equals(v1.getCropInfo(), v2.getCropInfo());
            }
        } else {
            return false;
        }
    }

    // UI refresh
    @Override
    public void onPositionChanged(long position) {
        if (position >= 0L && !isStopped) {
            // Adds the source start back, the reverse of getRelativeStartPosition, so the base
            // gets a timeline position.
            super.onPositionChanged(editingClip != null ? position + editingClip.getSourceStart() : position);
        }
    }

    public void captureFrame(Consumer<Bitmap> onFrame, Consumer<Boolean> onDone) {
        player.getFrame(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                // A null frame is skipped, but apply still runs and onDone still receives true.
                if (bitmap != null) {
                    onFrame.accept(bitmap);
                }
                PipCropPresenter.this.canApply();
                onDone.accept(true);
            }
        }, mainHandler);
    }
}

/*
 * Presenter for the background editor of the current clip. Depending on that clip, the background
 * is set by one of three helpers: imageHelper when the layer index is zero or more, progressHelper
 * for placeholder media, and colorHelper otherwise. onCreate builds the helpers and loads three
 * material lists into the view. When onCreate returns early because there is no current clip, the
 * helpers stay null and the helper-based methods do nothing. Drag and pinch gestures are mapped
 * through frameHelper onto the clip's transform. onPlayClicked and canSwitch save the chosen
 * settings to AppPrefs and report clip changes.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.PointMapper;
import com.jalralin.instashot.entity.ResourceItem;
import com.jalralin.instashot.fragment.video.VideoBackgroundFragment;
import com.jalralin.instashot.videoengine.VideoClip2;

import app.presenter2.AudioEditPresenter;
import app.presenter2.ClipEditView;
import app.presenter2.ColorPresenter;
import app.presenter2.TextPresenter;
import geometry.IntSize;
import alrevia.ItemFlags;
import app.editor.playback.AnalyticsEvent;
import app.graphics.presenter.ItemListLoader;
import listeners.PlaybackListener;
import app.export.AppPrefs;
import app.export.AppState;
import strings.StringDecoder;
import app.mvp.view.MediaSelectView;
import app.util.AppLog;
import app.util.FloatArrayUtils;

import java.util.List;
import java.util.Objects;

public class VideoBackgroundPresenter extends VideoPlaybackPresenter<MediaSelectView> implements ClipEditView, PlaybackListener {
    private static final String TAG = StringDecoder.decode("", "");

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.BACKGROUND;
    }

    /**
     * Turns gesture deltas in the visible rect into translate and scale values for the clip, and
     * supplies the border style shown after each gesture.
     */
    private PointMapper frameHelper = new PointMapper(context);

    private ColorPresenter colorHelper;
    private AudioEditPresenter imageHelper;
    private TextPresenter progressHelper;
    /**
     * Lets autoplay be switched on once, at the first state change other than 1 after the screen
     * opens. onResume turns autoplay off.
     */
    private boolean isFirstScroll = true;

    public VideoBackgroundPresenter(MediaSelectView view) {
        super(view);
        // The listener registered here is removed again in onResume.
        MaterialRepository2.instance.addListener(this);
    }

    /**
     * Fails fast on a null array. The availability callback is a no-op, so only success reaches
     * the caller.
     */
    private void requestPermissions(Consumer<List<ResourceItem>> success, String[] permissions) {
        if (permissions == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        MaterialRepository2.instance.getItems(context, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean available) {

            }
        }, success, permissions);
    }

    private static void ignorePermissionResult(Boolean available) {

    }

    /**
     * Writes the current clip's gradient colors and layer index to AppPrefs. It also writes the
     * media path when the clip is placeholder media, and an empty value otherwise.
     */
    private void saveClipSettings() {
        VideoClip2 clip = getCurrentClip();
        if (clip != null) {
            AppPrefs.setSizeArray(context, clip.getGradientColors());
            AppPrefs.setBitDepth(context, clip.getLayerIndex());
            AppPrefs.setAppVersion(context, clip.isPlaceholderMedia() ? clip.getMediaPath() : "");
        }
    }

    /**
     * Hands the loaded folder list straight to the view.
     */
    private void loadMaterials() {
        new ItemListLoader()
                .loadItemList(context, VideoBackgroundPresenter::ignorePermissionResult, new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> folders) {
                        view.setImageList(folders);
                    }
                });
    }

    private void loadPrimaryMaterials() {
        String themeName = AppPrefs.getThemeName(context);
        // The single-element array holds the theme name from AppPrefs; loadSecondaryMaterials does
        // the same with the locale.
        String[] permissions = {themeName};
        requestPermissions(new Consumer<List<ResourceItem>>() {
            @Override
            public void accept(List<ResourceItem> filterList) {
                view.showPrimaryItems(filterList);
            }
        }, permissions);
    }

    private void loadSecondaryMaterials() {
        String locale = AppPrefs.getLocale(context);
        String[] permissions = {locale};
        requestPermissions(new Consumer<List<ResourceItem>>() {
            @Override
            public void accept(List<ResourceItem> filterList) {
                view.showSecondaryItems(filterList);
            }
        }, permissions);
    }

    @Override
    public void onPositionChanged(long progress) {
        super.onPositionChanged(progress);
        view.onPositionUpdated();
    }

    /**
     * Removes the clip at the current index and saves settings before the apply-to-all step, so
     * the helpers work with the clip now current. The helper is chosen in the same priority order
     * as in getBackgroundColors. Afterwards the player and view seek to the computed position and
     * the change is reported with the preview-history flag set.
     */
    public void onPlayClicked() {
        int index = getCurrentIndex();
        removeClipAt(index);
        saveClipSettings();
        VideoClip2 currentClip = getCurrentClip();

        // image
        if (imageHelper != null
                && currentClip.getLayerIndex() >= 0) {
            imageHelper.applyToAll();
        }
        // progressHelper
        else if (progressHelper != null
                && currentClip.isPlaceholderMedia()) {
            progressHelper.applyTextToAll();
        }
        // color
        else if (colorHelper != null) {
            colorHelper.applyColorsToAll();
        }

        long seekPos = computeSeekPosition();
        player.seekTo(index, seekPos, true);
        view.updateSeekPosition(index, seekPos);
        notifyClipsChanged(true);
    }

    public void setImageOpacity(int progress) {
        if (imageHelper != null) {
            imageHelper.setAudioOption(progress);
        }
    }

    public void setImageUri(Uri uri) {
        if (imageHelper != null) {
            imageHelper.importAudio(uri);
        }
    }

    public void setColorBackground(int[] colors) {
        if (colorHelper != null) {
            colorHelper.applyColors(colors);
        }
    }

    /**
     * The manager-level background info is taken only from the first clip. Loading is hidden and
     * the view selection is cleared to -1 before the refresh.
     */
    public void confirmBackground() {
        MediaClip clip = getCurrentClip();
        if (clip != null) {
            int index = mClipManager.indexOf(clip);
            if (index == 0) {
                mClipManager.setBackgroundInfo(clip.getBackgroundInfo());
            }
            applyClipType(7);
            hideLoading();
            view.setSelectedPosition(-1);
            refreshView();
        }
    }

    public void showProgressText(int progress) {
        if (progressHelper != null) {
            String text = StringDecoder.decode("", "") + progress;
            progressHelper.applyText(text);
        }
    }

    public void stopColorBackground() {
        if (colorHelper != null) {
            colorHelper.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setAutoPlay(false);
        }
        applyClipState(mClipManager.getClipState());
        MaterialRepository2.instance.removeListener(this);
    }

    /**
     * The player is stopped after each move so the preview shows the new transform, and the border
     * is redrawn in the style from frameHelper.
     */
    public void moveBackground(float dx, float dy) {
        MediaClip clip = getCurrentClip();
        if (clip == null) return;

        IntSize size = new IntSize(AppState.visibleRect.width(), AppState.visibleRect.height());
        float[] offset = frameHelper.mapPointToNormalized(size, clip.getTransformMatrix(), dx, dy);
        ItemFlags style = frameHelper.getCurrentStyle();
        clip.translateBy(offset[0], offset[1]);

        player.stop();
        view.updateBorder(style);
    }

    /**
     * Same flow as moveBackground, but the gesture becomes a scale ratio applied with scaleBy.
     */
    public void scaleBackground(float dt) {
        MediaClip clip = getCurrentClip();
        if (clip == null) return;

        IntSize size = new IntSize(AppState.visibleRect.width(), AppState.visibleRect.height());
        float ratio = frameHelper.getRatio(size, clip.getTransformMatrix(), dt);
        ItemFlags style = frameHelper.getCurrentStyle();
        clip.scaleBy(ratio);

        player.stop();
        view.updateBorder(style);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extras) {
        super.onCreate(intent, savedInstanceState, extras);

        // Returning here leaves every helper null, which turns the helper-based methods into
        // no-ops.
        if (getCurrentClip() == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        final int clipIndex = getCurrentIndex();
        resetClipAndSeek(clipIndex);
        imageHelper = new AudioEditPresenter(context, view, this);
        colorHelper = new ColorPresenter(context, view, this);
        progressHelper = new TextPresenter(context, view, this);
        player.stop();
        // Apply-all is offered only when the manager holds more than one clip.
        view.showApplyAll(mClipManager.getSize() > 1);

        loadPrimaryMaterials();
        loadMaterials();
        loadSecondaryMaterials();
    }

    /**
     * Returns false when either clip is null, when only one clip has a media path, or when the
     * paths differ. Otherwise it returns true only if layer index, gradient colors, rotation,
     * scale and both matrices also match. For example, two clips with null paths and identical
     * fields give true.
     */
    @Override
    protected boolean isClipChanged(VideoClip2 clipA, VideoClip2 clipB) {
        if (clipA == null || clipB == null) return false;
        boolean imageChanged = Objects.nonNull(clipA.getMediaPath()) ^ Objects.nonNull(clipB.getMediaPath());
        if (imageChanged) return false;

        boolean mismatched = Objects.nonNull(clipA.getMediaPath()) && !clipA.getMediaPath().equals(clipB.getMediaPath());
        if (mismatched) return false;

        boolean sameStyle = clipA.getLayerIndex() == clipB.getLayerIndex()
                && FloatArrayUtils.intArraysEqual(clipA.getGradientColors(), clipB.getGradientColors())
                && clipA.getRotation() == clipB.getRotation()
                && clipA.getScale() == clipB.getScale()
                && FloatArrayUtils.valuesEqual(clipA.getDisplayMatrix(), clipB.getDisplayMatrix())
                && FloatArrayUtils.valuesEqual(clipA.getTransformMatrix(), clipB.getTransformMatrix())
                && TextUtils.equals(clipA.getMediaPath(), clipB.getMediaPath());
        return sameStyle;
    }

    /**
     * The image and text modes report white; the color mode reports the clip's gradient colors.
     * White is also the fallback when no helper exists.
     */
    public int[] getBackgroundColors() {
        VideoClip2 clip = getCurrentClip();

        // image
        if (imageHelper != null
                && clip.getLayerIndex() >= 0) {
            return new int[]{Color.WHITE};
        }
        // progressHelper
        else if (progressHelper != null
                && clip.isPlaceholderMedia()) {
            return new int[]{Color.WHITE};
        }
        // color
        else if (colorHelper != null) {
            return clip.getGradientColors();
        }

        return new int[]{Color.WHITE};
    }

    @Override
    public boolean supportsSeek() {
        // Seeking needs both the view and the base presenter to allow it.
        return view.canSeek() && super.supportsSeek();
    }

    public void applyColorArray(int[] array) {
        if (colorHelper != null) {
            colorHelper.applyColors(array);
        }
    }

    public void setPlayerLooping(boolean looping) {
        player.setPreviewLocked(looping);
        hideLoading();
    }

    /**
     * Clears frameHelper state and removes the border before refreshing the preview.
     */
    public void resetBackground() {
        frameHelper.reset();
        view.updateBorder(null);
        refreshPreview();
    }

    /**
     * 同步界面显示
     */
    @Override
    public void refreshView() {
        refreshPreview();
    }

    @Override
    public void onStateChanged(int state, int clipIndex, int playIndex, int progress) {
        super.onStateChanged(state, clipIndex, playIndex, progress);
        if (player != null && isFirstScroll && state != 1) {
            isFirstScroll = false;
            player.setAutoPlay(true);
        }
    }

    /**
     * Returns false when there is no clip. Otherwise it seeks to the clip, saves settings, closes
     * the fragment and reports changes without the preview-history flag.
     */
    @Override
    public boolean canSwitch() {
        final VideoClip2 clip = getCurrentClip();
        if (clip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return false;
        }
        seekToClip(getCurrentIndex());
        saveClipSettings();
        view.removeFragment(VideoBackgroundFragment.class);
        notifyClipsChanged(false);
        return true;
    }
}

/*
 * Runs the crop screen for the current clip. onCreate stashes the clip's gradient colors, media
 * path and layer index and blanks them, snapshots the clip, clears its crop, fits the preview to
 * the media's own aspect, and pushes the crop rectangle and ratio selection to the view. The
 * snapshot fields survive recreation through Gson in the instance-state methods. canSwitch is the
 * commit step: it restores the stashed fields and the snapshot, applies the view's crop, picks
 * mode 7 or 1, recomputes the ratios, rescales, and posts a change notification 200 ms later.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;

import app.editor.playback.AnalyticsEvent;
import jp.co.cyberagent.android.gpuimage.entity.CropRect;
import app.ratio.AspectRatioItem;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.mvp.view.FilterView;
import app.util.AppLog;
import app.util.MatrixUtils;

import java.util.List;
import java.util.Objects;

public class ImageCropPresenter
  extends BasePresenter<FilterView>
  implements MediaListenerManager.Listener {
  private static final String TAG = StringDecoder.decode("", "");
  /**
   * Clone of the clip's crop taken on a fresh start, or read back from saved state.
   */
  private CropRect originalFilter;
  /**
   * Crop that decides the selected ratio item and the rectangle shown; onSaveInstanceState
   * replaces it with the view's crop.
   */
  private CropRect currentFilter;
  /**
   * Snapshot of the clip taken before editing; canSwitch copies it back into the live clip before
   * applying the new crop and mode.
   */
  private VideoClip2 clip;
  /**
   * Global ratio at entry; canSwitch restores it unless the first clip ends in mode 7.
   */
  private float initialRatio;
  /**
   * Base ratio at entry; canSwitch restores it unless the first clip ends in mode 7.
   */
  private float defaultRatio;
  private List<AspectRatioItem> filterItems;
  /**
   * storedRotation holds the layer index, translation the gradient colors and storedTag the media
   * path, all blanked on the live clip while cropping.
   */
  private int storedRotation;
  private int[] translation;
  private String storedTag;

  /**
   * Registers for clip-manager events so onMediaChanged keeps the crop view current; onResume and
   * canSwitch unregister.
   */
  public ImageCropPresenter(FilterView view) {
    super(view);
    clipManager.addListener(this);
  }

  /**
   * A failing clone is only printed, leaving both filters at their previous values, while the clip
   * copy and both ratios are still taken.
   */
  private void backupState(VideoClipItem clip) {
    try {
      originalFilter = (CropRect) clip.getFilterParams().clone();
      currentFilter = (CropRect) clip.getFilterParams().clone();
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.clip = clip.copyItem();
    this.initialRatio = mClipManager.getGlobalRatio();
    this.defaultRatio = mClipManager.getBaseRatio();
  }

  /**
   * With isStart0 every clip is rescaled and all but index 0 are forced to mode 1; otherwise only
   * the current clip is rescaled.
   */
  private void applyScale(float scale, boolean isStart0) {
    if (isStart0) {
      for (int i = 0; i < mClipManager.getClips().size(); ++i) {
        VideoClipItem item = mClipManager.getClips().get(i);
        if (i != 0) {
          item.setRotation(1);
        }
        applyScaleToItem(item, scale);
      }
    } else {
      applyScaleToItem(getCurrentClip(), scale);
    }
  }

  /**
   * Falls back to item 0 when there is no crop or it is not active.
   */
  private int getCurrentFilterIndex() {
    return (currentFilter != null && currentFilter.isCropped())
        ? AspectRatioItem.findIndexByRatio(filterItems, currentFilter.getAspect())
        : 0;
  }

  private Rect getCropRect(float aspectRatio) {
    return clipManager.getRenderRect(aspectRatio);
  }

  /**
   * Type 1 is the default when there is no crop or the view has no item at that index.
   */
  private int getFilterType(int index) {
    AspectRatioItem currentCategory =
        currentFilter != null ? view.getAspectRatio(index) : null;

    return currentCategory != null ? currentCategory.getItemType() : 1;
  }

  private RectF getFilterRect(int width, int height) {
    return currentFilter != null ? currentFilter.toPixelRect(width, height) : null;
  }

  /**
   * The snapshot is taken before initItem sets mode 7, so this keeps 7 only if the clip was
   * already in mode 7 on entry.
   */
  private int getTargetMode() {
    return clip.getRotation() != 7 ? 1 : 7;
  }

  private void refreshAfterDelay() {
    notifyClipsChanged(false);
  }

  /**
   * Width and height swap when the orientation is not a multiple of 180. Example: 1920×1080 at
   * orientation 90 gives 1080 / 1920 = 0.5625.
   */
  private float getAspectRatio(VideoClipItem clip) {
    float width, height;
    if (clip.getMediaOrientation() % 180 == 0) {
      width = clip.getMediaWidth();
      height = clip.getMediaHeight();
    } else {
      width = clip.getMediaHeight();
      height = clip.getMediaWidth();
    }
    return width / height;
  }

  /**
   * Writes into the snapshot, not the live clip; since onCreate blanked these fields before taking
   * the snapshot, this must run before copyFrom in canSwitch.
   */
  private void applyClipSettings() {
    clip.setGradientColors(translation);
    clip.setMediaPath(storedTag);
    clip.setLayerIndex(storedRotation);
  }

  /**
   * Mode 7 plus both ratios set to the media aspect lets the preview show the whole uncropped
   * frame.
   */
  private void initItem(VideoClipItem clip) {
    if (clip == null) {
      AppLog.error(TAG, StringDecoder.decode("", ""));
      return;
    }
    clip.setRotation(7);
    float aspectRatio =
        getAspectRatio(clip);
    mClipManager.setGlobalRatio(aspectRatio);
    mClipManager.setBaseRatio(aspectRatio);
    applyScaleToItem(clip, aspectRatio);
    player.refresh();
  }

  /**
   * The render rectangle for the global ratio gives the pixel size the crop is scaled into. The
   * same index drives both the ratio and the active selection.
   */
  private void updateFilterView() {
    Rect crop = getCropRect(mClipManager.getGlobalRatio());
    int index = getCurrentFilterIndex();
    int i = getFilterType(index);
    RectF rect = getFilterRect(crop.width(), crop.height());
    view.setCropRect(rect, i, crop.width(), crop.height());
    view.setRatioIndex(index);
    view.setActiveIndex(index);
    view.setFilterEnabled(currentFilter != null && currentFilter.isCropped());
  }

  /**
   * Returns true even when there is no current clip; currentFilter is left unchanged.
   */
  public boolean resetFilter() {
    VideoClip2 clip = getCurrentClip();
    if (clip != null) {
      clip.setFilterParams(new CropRect());
      view.setFilterEnabled(false);
    }
    return true;
  }

  /**
   * n is the shorter side of the render rectangle at ratio 1.0; the watcher and clip range are
   * sized to the rectangle at the requested ratio before the item's scale and matrix are updated.
   */
  public void applyScaleToItem(final VideoClipItem item, float scale) {
    Rect cropRect = clipManager.getRenderRect(scale);
    Rect full = clipManager.getRenderRect(1.0F);
    final int n = Math.min(full.width(), full.height());

    sizeWatcher.resize(cropRect, true);

    applyClipRange(n, cropRect.width(), cropRect.height());
    item.setScale(scale);
    item.updateMatrix();
  }

  /**
   * Any event type or index triggers a full refresh.
   */
  @Override
  public void onMediaChanged(MediaListenerManager manager, int type, int index) {
    updateFilterView();
  }

  @Override
  protected int getErrorCode() {
    return AnalyticsEvent.IMAGE_CROP;
  }

  /**
   * Turns the filter and frame hold back on after onCreate switched them off for uncropped
   * editing.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (mClipManager != null && mClipManager.hasContent()) {
      setLoading(true);
    }
    seekToClip(getCurrentIndex());
    player.setFilterEnabled(true);
    player.setFrameHold(true);
    clipManager.removeListener(this);
    view.reset();
  }

  /**
   * Toggles playback: state 3 pauses, states 2 and 4 start. The state is read again afterwards, so
   * the icon matches the new state.
   */
  public void updatePlaybackIcon() {
    int state = player.getPlayState();
    if (state == 3)
      player.pause();

    if (state == 2 || state == 4)
      player.start();

    if (player.getPlayState() == 3) {
      view.setPlaybackIcon(R.drawable.zv);
    } else if (player.getPlayState() == 2 || player.getPlayState() == 4) {
      view.setPlaybackIcon(R.drawable.a1a);
    }
  }

  @Override
  public String getLogTag() {
    return TAG;
  }


  /**
   * Order matters: the fields are stashed before blanking, and the snapshot is taken only on a
   * fresh start, because onRestoreInstanceState refills it otherwise. The crop is cleared after
   * the snapshot, so the snapshot keeps the old crop.
   */
  @Override
  public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
    super.onCreate(intent, savedInstanceState, bundle);
    setLoading(false);
    filterItems = AspectRatioItem.createRatios(context);
    final VideoClipItem clip = getCurrentClip();
    if (clip == null) {
      return;
    }
    translation = clip.getGradientColors();
    storedTag = clip.getMediaPath();
    storedRotation = clip.getLayerIndex();
    clip.setGradientColors(new int[] { 0, 0 });
    clip.setMediaPath(null);
    clip.setLayerIndex(-1);

    if (bundle == null) {
      backupState(clip);
    }

    player.setFilterEnabled(false);
    player.setFrameHold(false);
    clip.setFilterParams(new CropRect());
    resetClipAndSeek(mClipManager.indexOf(clip));
    initItem(clip);
    updateFilterView();
  }

  /**
   * Null clips count as changed; otherwise the two crops decide, with both null treated as equal.
   */
  @Override
  protected boolean isClipUnchanged(final VideoClip2 oldClip, final VideoClip2 newClip) {
    if (oldClip == null || newClip == null)
      return false;

    if (oldClip.getFilterParams() == null && newClip.getFilterParams() == null)
      return true;
    if (oldClip.getFilterParams() == null && newClip.getFilterParams() != null)
      return false;
    if (oldClip.getFilterParams() != null && newClip.getFilterParams() == null)
      return false;

    return Objects.equals(oldClip.getFilterParams(), newClip.getFilterParams());
  }

  /**
   * Each string entry is parsed only when non-empty; a parse failure is printed and leaves that
   * field as it was. A missing int entry reads as 0.
   */
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    initialRatio = savedInstanceState.getFloat(StringDecoder.decode("", ""));
    defaultRatio = savedInstanceState.getFloat(StringDecoder.decode("", ""));
    Gson gson = new Gson();
    String crop = savedInstanceState.getString(StringDecoder.decode("", ""));
    if (!TextUtils.isEmpty(crop)) {
      try {
        originalFilter = gson.fromJson(crop, CropRect.class);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    String values = savedInstanceState.getString(StringDecoder.decode("", ""));
    if (!TextUtils.isEmpty(values)) {
      try {
        currentFilter = gson.fromJson(values, CropRect.class);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    String virtual = savedInstanceState.getString(StringDecoder.decode("", ""));
    if (!TextUtils.isEmpty(virtual)) {
      try {
        clip = gson.fromJson(virtual, VideoClip2.class);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    String transform = savedInstanceState.getString(StringDecoder.decode("", ""));
    if (!TextUtils.isEmpty(transform)) {
      try {
        translation = gson.fromJson(transform, int[].class);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    String tag = savedInstanceState.getString(StringDecoder.decode("", ""));
    if (!TextUtils.isEmpty(tag)) {
      try {
        storedTag = tag;
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    storedRotation = savedInstanceState.getInt(StringDecoder.decode("", ""));
  }

  /**
   * The view's in-progress crop is captured into currentFilter first so it survives. Null objects
   * are skipped, but storedTag is written even when null.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putFloat(StringDecoder.decode("", ""), initialRatio);
    savedInstanceState.putFloat(StringDecoder.decode("", ""), defaultRatio);
    Gson gson = new Gson();
    if (originalFilter != null) {
      savedInstanceState.putString(StringDecoder.decode("", ""), gson.toJson(originalFilter));
    }
    if ((currentFilter = view.getCropRect()) != null) {
      savedInstanceState.putString(StringDecoder.decode("", ""), gson.toJson(currentFilter));
    }
    if (clip != null) {
      savedInstanceState.putString(StringDecoder.decode("", ""), gson.toJson(clip));
    }
    if (translation != null) {
      savedInstanceState.putString(StringDecoder.decode("", ""), gson.toJson(translation));
    }
    savedInstanceState.putString(StringDecoder.decode("", ""), storedTag);
    savedInstanceState.putInt(StringDecoder.decode("", ""), storedRotation);
  }

  @Override
  public boolean supportsSeek() {
    return false;
  }

  /**
   * After release, state 3 still shows its icon.
   */
  @Override
  public void releasePlayer() {
    super.releasePlayer();
    if (player.getPlayState() == 3) {
      view.setPlaybackIcon(R.drawable.zv);
    }
  }

  /**
   * The icon is chosen from the state being left: 2 or 4 gives one icon, 3 the other.
   */
  @Override
  public void onStateChanged(int oldState, int newState, int playbackTimeUs, int frameIndex) {
    super.onStateChanged(oldState, newState, playbackTimeUs, frameIndex);
    if (oldState == 2 || oldState == 4) {
      view.setPlaybackIcon(R.drawable.a1a);
      return;
    }
    if (oldState == 3) {
      view.setPlaybackIcon(R.drawable.zv);
    }
  }

  /**
   * Detaches the listener so the edits below trigger no crop-view refreshes.
   */
  @Override
  public boolean canSwitch() {
    clipManager.removeListener(this);

    VideoClip2 clip = getCurrentClip();
    if (clip == null)
      return false;

    applyClipSettings();
    CropRect crop = view.getCropRect();
    if (crop == null)
      crop = new CropRect();

    final int i;
    float aspectRatio;
    boolean isStart0;

    i = getTargetMode();
    // Only the first clip in mode 7 derives the base ratio from the crop, swapping media sides
    // when rotated; e.g. 1920×1080 at orientation 90 uses computeRatio(1080, 1920).
    if (i == 7 && currentIndex == 0) {
      aspectRatio = crop.computeRatio(clip.getMediaWidth(), clip.getMediaHeight());
      if (clip.getMediaOrientation() % 180 != 0) {
        aspectRatio = crop.computeRatio(clip.getMediaHeight(), clip.getMediaWidth());
      }
      mClipManager.setBaseRatio(aspectRatio);
    } else {
      mClipManager.setBaseRatio(defaultRatio);
    }

    aspectRatio = this.initialRatio;
    // The display matrix is reset to identity after the snapshot is copied back, so the new crop
    // starts from an untransformed view.
    clip.copyFrom(this.clip);
    MatrixUtils.setIdentity(clip.getDisplayMatrix());
    clip.setFilterParams(crop);
    clip.setRotation(i);

    isStart0 = false;
    // In that same case the global ratio follows the new base ratio and every clip is rescaled,
    // not just this one.
    if (currentIndex == 0 && i == 7) {
      aspectRatio = mClipManager.getBaseRatio();
      isStart0 = true;
    }
    mClipManager.setGlobalRatio(aspectRatio);
    applyScale(aspectRatio, isStart0);

    mainHandler.postDelayed(this::refreshAfterDelay, 200L);
    hideLoading();
    return true;
  }
}

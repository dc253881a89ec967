package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.instashot.common.MediaClip;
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
  extends VideoPlaybackPresenter<FilterView>
  implements MediaListenerManager.Listener {
  private static final String TAG = StringDecoder.decode("", "");
  private CropRect originalFilter;
  private CropRect currentFilter;
  private VideoClip2 clip;
  private float initialRatio;
  private float defaultRatio;
  private List<AspectRatioItem> filterItems;
  private int storedRotation;
  private int[] translation;
  private String storedTag;

  public ImageCropPresenter(FilterView view) {
    super(view);
    mediaListenerManager.addListener(this);
  }

  private void backupState(MediaClip clip) {
    try {
      originalFilter = (CropRect) clip.getCropProperty().clone();
      currentFilter = (CropRect) clip.getCropProperty().clone();
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.clip = clip.createCopy();
    this.initialRatio = timelineManager.getRatio();
    this.defaultRatio = timelineManager.getOriginalRatio();
  }

  private void applyScale(float scale, boolean isStart0) {
    if (isStart0) {
      for (int i = 0; i < timelineManager.getClips().size(); ++i) {
        MediaClip item = timelineManager.getClips().get(i);
        if (i != 0) {
          item.setRotation(1);
        }
        applyScaleToItem(item, scale);
      }
    } else {
      applyScaleToItem(getCurrentClip(), scale);
    }
  }

  private int getCurrentFilterIndex() {
    return (currentFilter != null && currentFilter.isCropped())
        ? AspectRatioItem.findIndex(filterItems, currentFilter.getAspect())
        : 0;
  }

  private Rect getCropRect(float aspectRatio) {
    return mediaListenerManager.getRenderRect(aspectRatio);
  }

  private int getFilterType(int index) {
    AspectRatioItem currentCategory =
        currentFilter != null ? view.getRatioItem(index) : null;

    return currentCategory != null ? currentCategory.getType() : 1;
  }

  private RectF getFilterRect(int width, int height) {
    return currentFilter != null ? currentFilter.toPixelRect(width, height) : null;
  }

  private int getTargetMode() {
    return clip.getPositionMode() != 7 ? 1 : 7;
  }

  private void refreshAfterDelay() {
    notifyClipsChanged(false);
  }

  private float getAspectRatio(MediaClip clip) {
    float width, height;
    if (clip.getRotationDegrees() % 180 == 0) {
      width = clip.getWidth();
      height = clip.getHeight();
    } else {
      width = clip.getHeight();
      height = clip.getWidth();
    }
    return width / height;
  }

  private void applyClipSettings() {
    clip.setTranslation(translation);
    clip.setTag(storedTag);
    clip.setRotationIndex(storedRotation);
  }

  private void initItem(MediaClip clip) {
    if (clip == null) {
      AppLog.log(TAG, StringDecoder.decode("", ""));
      return;
    }
    clip.setRotation(7);
    float aspectRatio =
        getAspectRatio(clip);
    timelineManager.setRatio(aspectRatio);
    timelineManager.setOriginalRatio(aspectRatio);
    applyScaleToItem(clip, aspectRatio);
    player.refresh();
  }

  private void updateFilterView() {
    Rect crop = getCropRect(timelineManager.getRatio());
    int index = getCurrentFilterIndex();
    int i = getFilterType(index);
    RectF rect = getFilterRect(crop.width(), crop.height());
    view.setCropRect(rect, i, crop.width(), crop.height());
    view.setSelectedIndex(index);
    view.setActiveIndex(index);
    view.setCropped(currentFilter.isCropped());
  }

  @Override
  public boolean resetFilter() {
    VideoClip2 clip = getCurrentClip();
    if (clip != null) {
      clip.setFilterParams(new CropRect());
      view.setCropped(false);
    }
    return true;
  }

  public void applyScaleToItem(final MediaClip item, float scale) {
    Rect cropRect = mediaListenerManager.getRenderRect(scale);
    Rect full = mediaListenerManager.getRenderRect(1.0F);
    final int n = Math.min(full.width(), full.height());

    displayController.updateLayout(cropRect, true);

    applyClipRange(n, cropRect.width(), cropRect.height());
    item.setCanvasRatio(scale);
    item.applyPosition();
  }

  @Override
  public void onMediaChanged(MediaListenerManager manager, int type, int index) {
    updateFilterView();
  }

  @Override
  protected int getEventType() {
    return AnalyticsEvent.IMAGE_CROP;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (timelineManager != null && timelineManager.needsReload()) {
      setLoading(true);
    }
    seekToClip(getCurrentIndex());
    player.setUpdatesEnabled(true);
    player.setSyncEnabled(true);
    mediaListenerManager.removeListener(this);
    view.reset();
  }

  public void updatePlaybackIcon() {
    int state = player.getState();
    if (state == 3)
      player.pause();

    if (state == 2 || state == 4)
      player.start();

    if (player.getState() == 3) {
      view.setPlaybackIcon(R.drawable.zv);
    } else if (player.getState() == 2 || player.getState() == 4) {
      view.setPlaybackIcon(R.drawable.a1a);
    }
  }

  @Override
  public String getLogTag() {
    return TAG;
  }


  @Override
  public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
    super.onCreate(intent, savedInstanceState, bundle);
    setLoading(false);
    filterItems = AspectRatioItem.loadAll(context);
    final MediaClip clip = getCurrentClip();
    if (clip == null) {
      return;
    }
    translation = clip.getTranslation();
    storedTag = clip.getTag();
    storedRotation = clip.getRotationIndex();
    clip.setTranslation(new int[] { 0, 0 });
    clip.setTag(null);
    clip.setRotationIndex(-1);

    if (bundle == null) {
      backupState(clip);
    }

    player.setUpdatesEnabled(false);
    player.setSyncEnabled(false);
    clip.setFilterParams(new CropRect());
    resetClipAndSeek(timelineManager.indexOf(clip));
    initItem(clip);
    updateFilterView();
  }

  @Override
  protected boolean isClipChanged(final VideoClip2 oldClip, final VideoClip2 newClip) {
    if (oldClip == null || newClip == null)
      return false;

    if (oldClip.getCropProperty() == null && newClip.getCropProperty() == null)
      return true;
    if (oldClip.getCropProperty() == null && newClip.getCropProperty() != null)
      return false;
    if (oldClip.getCropProperty() != null && newClip.getCropProperty() == null)
      return false;

    return Objects.equals(oldClip.getCropProperty(), newClip.getCropProperty());
  }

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

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putFloat(StringDecoder.decode("", ""), initialRatio);
    savedInstanceState.putFloat(StringDecoder.decode("", ""), defaultRatio);
    Gson gson = new Gson();
    if (originalFilter != null) {
      savedInstanceState.putString(StringDecoder.decode("", ""), gson.toJson(originalFilter));
    }
    if ((currentFilter = view.getCropState()) != null) {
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

  @Override
  public void releasePlayer() {
    super.releasePlayer();
    if (player.getState() == 3) {
      view.setPlaybackIcon(R.drawable.zv);
    }
  }

  @Override
  public void onStateChanged(int oldState, int newState, long playbackTimeUs, int frameIndex) {
    super.onStateChanged(oldState, newState, playbackTimeUs, frameIndex);
    if (oldState == 2 || oldState == 4) {
      view.setPlaybackIcon(R.drawable.a1a);
      return;
    }
    if (oldState == 3) {
      view.setPlaybackIcon(R.drawable.zv);
    }
  }

  @Override
  public boolean apply() {
    mediaListenerManager.removeListener(this);

    VideoClip2 clip = getCurrentClip();
    if (clip == null)
      return false;

    applyClipSettings();
    CropRect crop = view.getCropState();
    if (crop == null)
      crop = new CropRect();

    final int i;
    float aspectRatio;
    boolean isStart0;

    i = getTargetMode();
    if (i == 7 && index == 0) {
      aspectRatio = crop.f(clip.getWidth(), clip.getHeight());
      if (clip.getRotationDegrees() % 180 != 0) {
        aspectRatio = crop.f(clip.getHeight(), clip.getWidth());
      }
      timelineManager.setOriginalRatio(aspectRatio);
    } else {
      timelineManager.setOriginalRatio(defaultRatio);
    }

    aspectRatio = this.initialRatio;
    clip.copyFromClip(this.clip);
    MatrixUtils.setIdentity(clip.getMatrix());
    clip.setFilterParams(crop);
    clip.setRotation(i);

    isStart0 = false;
    if (index == 0 && i == 7) {
      aspectRatio = timelineManager.getOriginalRatio();
      isStart0 = true;
    }
    timelineManager.setRatio(aspectRatio);
    applyScale(aspectRatio, isStart0);

    mainHandler.postDelayed(this::refreshAfterDelay, 200L);
    hideLoading();
    return true;
  }
}

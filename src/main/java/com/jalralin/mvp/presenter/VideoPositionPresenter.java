package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.common.PointMapper;
import com.jalralin.instashot.fragment.video.VideoPositionFragment;
import com.jalralin.instashot.videoengine.VideoClip2;

import geometry.IntSize;

import app.util.AppLog;

import app.ratio.FrameRatioItem;

import app.util2.SliderCurve;

import app.export.AppState;

import alrevia.ItemFlags;

import app.util.FloatArrayUtils;

import app.editor.playback.AnalyticsEvent;

import app.editor.playback.HistoryManager;

import strings.StringDecoder;

import ui.VideoPositionView;

public class VideoPositionPresenter extends VideoPlaybackPresenter<VideoPositionView> {
  private static final String TAG = StringDecoder.decode("", "");
  private MediaClip currentItem;
  private PointMapper transformHelper = new PointMapper(context);
  private SliderCurve progressMapper = new SliderCurve();

  public VideoPositionPresenter(VideoPositionView view) {
    super(view);
  }

  private String getTimeText() {
    if (currentItem == null)
      return "";

    if (currentItem.getPositionMode() == 7) {
      return "";
    }

    return FrameRatioItem.formatRatio(currentItem.getFrameRatio());
  }

  private boolean isOverflowed(MediaClip item) {
    if (item == null || item.getWidth() == 0 || item.getHeight() == 0)
      return false;

    float ratio = item.getFrameRatio();
    if (item.getPositionMode() == 7)
      ratio = 1f;

    return item.getSourceRatio() > ratio;
  }

  private void restoreDuration(int mode) {
    if (mode == 7) {
      MediaClip item = timelineManager.getClip(0);
      if (item == currentItem) {
        timelineManager.setOriginalRatio(currentItem.getSourceRatio());
      }
    }
  }

  private void updateSeekBar(int progress) {
    view.setDuration(progress);
  }

  public void applyTypeToAll() {
    if (currentItem != null) {
      final int mode;
      if (currentItem.getPositionMode() == 7) {
        mode = 1;
      } else {
        mode = currentItem.getPositionMode();
      }

      final VideoClip2 firstClip = timelineManager.getClip(0);
      final boolean isException = firstClip != null && firstClip.getPositionMode() == 7;

      MediaClip item;
      for (int i = 0; i < timelineManager.getClipCount(); ++i) {
        item = timelineManager.getClip(i);
        if (item != currentItem)
        {
          item.setRotation((i == 0 && isException) ? 7 : mode);
          if (mode == 3 || mode == 4 || mode == 5 || mode == 6)
            if (isOverflowed(item) != isOverflowed(currentItem))
              item.setRotation(1);

          item.applyPosition();
          item.setBaseScale(currentItem.getScale());
          item.updateBounds();
        }
      }
      seekToClip(getCurrentIndex());
      hideLoading();
      notifyClipsChanged(true);
    }
  }

  public void applyOffset(int percent) {
    if (currentItem != null) {
      currentItem.setScale(currentItem.scaleForProgress(percent) / currentItem.getScale());
      player.refresh();
    }
  }

  public void moveItem(float x, float y) {
    if (currentItem == null)
      return;

    final IntSize rect_cropped = new IntSize(AppState.visibleRect.width(), AppState.visibleRect.height());
    final float[] shift = transformHelper.mapPointToNormalized(rect_cropped, currentItem.getPosition(), x, y);
    final ItemFlags transform = transformHelper.getCurrentStyle();

    currentItem.setTranslate(shift[0], shift[1]);
    player.refresh();
    view.setBorderState(transform);
  }

  public void zoomItem(float scale) {
    if (currentItem == null)
      return;

    final IntSize rect_cropped = new IntSize(AppState.visibleRect.width(), AppState.visibleRect.height());
    float v_scale = transformHelper.getRatio(rect_cropped, currentItem.getPosition(), scale);
    final ItemFlags transform = transformHelper.getCurrentStyle();

    currentItem.setScale(v_scale);
    player.refresh();
    view.setBorderState(transform);
  }

  public int getItemType() {
    return (currentItem == null) ? 1 : currentItem.getPositionMode();
  }

  public String getProgressText(int progress) {
    final int p = (progressMapper != null) ? progressMapper.toValue(progress) : progress - 50;
    return String.valueOf(p);
  }

  public void refreshPanel() {
    view.setTimeLabel(getTimeText());
    view.setRatioOverflow(isOverflowed(currentItem));
    view.setItemType(currentItem.getPositionMode());
    if (currentItem.getPositionMode() != 7)
      view.setSeekProgress(50);

    updateSeekBar(currentItem.getOffsetProgress() + 50);
  }

  public void setLoopPlayback(boolean loop) {
    player.setLooping(loop);
    hideLoading();
  }

  @Override
  protected int getEventType() {
    return AnalyticsEvent.VIDEO_POSITION;
  }

  public void applyScaleProgress(float scale) {
    if (currentItem == null)
      return;

    prepareForEdit();
    setAspectRatio(scale);

    if (getItemType() != 2)
      applyClipType(1);
    else
      applyClipType(2);

    view.setScale(scale, currentItem.getPositionMode());
    view.setRatioOverflow(isOverflowed(currentItem));
    view.setItemType(currentItem.getPositionMode());
  }

  public void resetTransform() {
    transformHelper.reset();
    view.setBorderState(transformHelper.getCurrentStyle());
    refreshDisplay();
  }

  public void refreshPreview() {
    refreshDisplay();
  }

  @Override
  public String getLogTag() {
    return TAG;
  }

  @Override
  public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
    super.onCreate(intent, savedInstanceState, bundle);
    currentItem = getCurrentClip();
    if (currentItem == null) {
      AppLog.log(TAG, StringDecoder.decode("", ""));
      return;
    }

    int mode = getCurrentIndex();
    view.setTimeLabel(getTimeText());
    view.setSeekMax(100);
    updateSeekBar(currentItem.getOffsetProgress() + 50);

    view.setRatioOverflow(isOverflowed(currentItem));
    view.setItemType(currentItem.getPositionMode());

    resetClipAndSeek(mode);
    progressMapper.configure(1f, currentItem.getMaxScale());

    view.setMultiClip(timelineManager.getClipCount() > 1);
    view.setScale((currentItem.getPositionMode() == 7) ? -1f : timelineManager.getRatio(), currentItem.getPositionMode());
  }

  @Override
  protected boolean isClipChanged(final VideoClip2 oldClip, final VideoClip2 newClip) {
    if (oldClip == null || newClip == null)
      return false;

    return oldClip.getPositionMode() == newClip.getPositionMode() &&
      oldClip.getFrameRatio() == newClip.getFrameRatio() &&
      FloatArrayUtils.valuesEqual(oldClip.getMatrix(), newClip.getMatrix()) &&
      FloatArrayUtils.valuesEqual(oldClip.getPosition(), newClip.getPosition());
  }

  @Override
  public void onStart() {
    super.onStart();
    view.setTimeLabel(getTimeText());
  }

  @Override
  protected void notifyClipsChanged(boolean byUser) {
    if (hasChangesSince(byUser)) {
      HistoryManager.getInstance(context).recordStateWithClip(getEventType(),
        HistoryManager.getInstance(context).loadState(getEventType()),
          currentItem);
    }
  }

  @Override
  public void applyClipType(int mode) {
    if (currentItem == null) {
      AppLog.log(TAG, StringDecoder.decode("", ""));
      return;
    }

    restoreDuration(mode);
    super.applyClipType(mode);

    if (mode == 7)
      view.setScale(-1f, currentItem.getPositionMode());

    view.setTimeLabel(getTimeText());
    view.setItemType(mode);
    updateSeekBar(currentItem.getOffsetProgress() + 50);

    hideLoading();
    refreshDisplay();
  }

  @Override
  public boolean apply() {
    AppLog.log(TAG, StringDecoder.decode("", ""));
    if (currentItem == null)
      return false;

    seekToClip(getCurrentIndex());
    view.showFragment(VideoPositionFragment.class);
    notifyClipsChanged(false);
    return true;
  }
}

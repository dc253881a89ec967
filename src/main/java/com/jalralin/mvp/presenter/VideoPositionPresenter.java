/*
 * Runs the position screen for the current clip. It shows the clip's ratio label, fit mode,
 * overflow flag and scale slider, and turns drag, pinch and slider input into translate or scale
 * calls on the clip, followed by a preview refresh. onCreate reads the clip once into currentItem
 * and sets the slider curve from 1 to the clip's fit scale. Mode 7 is special: it hides the label,
 * counts as ratio 1 in the overflow test, and for the first clip sets the manager's base ratio.
 * History is recorded when notifyClipsChanged finds changes.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.jalralin.instashot.common.VideoClipItem;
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

import app.mvp.view2.SpeedView2;

public class VideoPositionPresenter extends BasePresenter<SpeedView2> {
  private static final String TAG = StringDecoder.decode("", "");
  /**
   * Set only in onCreate; every edit targets this clip.
   */
  private VideoClipItem currentItem;
  /**
   * Maps screen points and scale gestures through the clip's transform matrix within the visible
   * rectangle, and holds the style the view displays.
   */
  private PointMapper transformHelper = new PointMapper(context);
  /**
   * Converts slider progress into the displayed offset.
   */
  private SliderCurve progressMapper = new SliderCurve();

  public VideoPositionPresenter(SpeedView2 view) {
    super(view);
  }

  /**
   * Empty with no clip or in mode 7; otherwise a label built from the clip's scale.
   */
  private String getTimeText() {
    if (currentItem == null)
      return "";

    if (currentItem.getRotation() == 7) {
      return "";
    }

    return FrameRatioItem.resolveRatioLabel(currentItem.getScale());
  }

  /**
   * Zero-size media gives false. Example: a display aspect of 16/9 ≈ 1.78 against scale 1 is
   * overflowed.
   */
  private boolean isOverflowed(VideoClipItem item) {
    if (item == null || item.getMediaWidth() == 0 || item.getMediaHeight() == 0)
      return false;

    float ratio = item.getScale();
    if (item.getRotation() == 7)
      ratio = 1f;

    return item.getDisplayAspectRatio() > ratio;
  }

  /**
   * Only mode 7 applied to the first clip moves the base ratio, to that clip's display aspect.
   */
  private void restoreDuration(int mode) {
    if (mode == 7) {
      VideoClipItem item = mClipManager.getClip(0);
      if (item == currentItem) {
        mClipManager.setBaseRatio(currentItem.getDisplayAspectRatio());
      }
    }
  }

  private void updateSeekBar(int progress) {
    view.setDuration(progress);
  }

  /**
   * Mode 7 on the current clip spreads as mode 1, while a first clip already in mode 7 keeps it.
   * In modes 3 to 6, a clip whose overflow state differs from the current one falls back to mode
   * 1. Opacity is copied too.
   */
  public void applyTypeToAll() {
    if (currentItem != null) {
      final int mode;
      if (currentItem.getRotation() == 7) {
        mode = 1;
      } else {
        mode = currentItem.getRotation();
      }

      final VideoClip2 firstClip = mClipManager.getClip(0);
      final boolean isException = firstClip != null && firstClip.getRotation() == 7;

      VideoClipItem item;
      for (int i = 0; i < mClipManager.getClipCount(); ++i) {
        item = mClipManager.getClip(i);
        if (item != currentItem)
        {
          item.setRotation((i == 0 && isException) ? 7 : mode);
          if (mode == 3 || mode == 4 || mode == 5 || mode == 6)
            if (isOverflowed(item) != isOverflowed(currentItem))
              item.setRotation(1);

          item.updateMatrix();
          item.setOpacity(currentItem.getOpacity());
          item.updateTransform();
        }
      }
      seekToClip(getCurrentIndex());
      hideLoading();
      notifyClipsChanged(true);
    }
  }

  public void applyOffset(int percent) {
    if (currentItem != null) {
      // The mapped value is divided by the clip's current getOpacity() before scaleBy is applied.
      currentItem.scaleBy(currentItem.mapPixelValue(percent) / currentItem.getOpacity());
      player.refresh();
    }
  }

  /**
   * The style is read after mapping, so the view shows the state produced by this move.
   */
  public void moveItem(float x, float y) {
    if (currentItem == null)
      return;

    final IntSize rect_cropped = new IntSize(AppState.visibleRect.width(), AppState.visibleRect.height());
    final float[] shift = transformHelper.mapPointToNormalized(rect_cropped, currentItem.getTransformMatrix(), x, y);
    final ItemFlags transform = transformHelper.getCurrentStyle();

    currentItem.translateBy(shift[0], shift[1]);
    player.refresh();
    view.setCurveSpeed(transform);
  }

  public void zoomItem(float scale) {
    if (currentItem == null)
      return;

    final IntSize rect_cropped = new IntSize(AppState.visibleRect.width(), AppState.visibleRect.height());
    float v_scale = transformHelper.getRatio(rect_cropped, currentItem.getTransformMatrix(), scale);
    final ItemFlags transform = transformHelper.getCurrentStyle();

    currentItem.scaleBy(v_scale);
    player.refresh();
    view.setCurveSpeed(transform);
  }

  public int getItemType() {
    return (currentItem == null) ? 1 : currentItem.getRotation();
  }

  /**
   * Without a mapper, 50 is zero: progress 0 shows -50 and 100 shows 50.
   */
  public String getProgressText(int progress) {
    final int p = (progressMapper != null) ? progressMapper.progressToOffset(progress) : progress - 50;
    return String.valueOf(p);
  }

  /**
   * The slider sits at scale offset + 50, so offset 0 puts it in the middle. The speed value
   * resets to 50 outside mode 7.
   */
  public void refreshPanel() {
    view.setLabel(getTimeText());
    view.setReverse(isOverflowed(currentItem));
    view.setPitch(currentItem.getRotation());
    if (currentItem.getRotation() != 7)
      view.setSpeed(50);

    updateSeekBar(currentItem.getScaleOffset() + 50);
  }

  public void setLoopPlayback(boolean loop) {
    player.setLoop(loop);
    hideLoading();
  }

  @Override
  protected int getErrorCode() {
    return AnalyticsEvent.VIDEO_POSITION;
  }

  /**
   * Mode 2 is reapplied as 2; any other mode, 7 included, becomes 1.
   */
  public void applyScaleProgress(float scale) {
    if (currentItem == null)
      return;

    pausePlayback();
    setAspectRatio(scale);

    if (getItemType() != 2)
      applyClipType(1);
    else
      applyClipType(2);

    view.setSpeedRange(scale, currentItem.getRotation());
    view.setReverse(isOverflowed(currentItem));
    view.setPitch(currentItem.getRotation());
  }

  public void resetTransform() {
    transformHelper.reset();
    view.setCurveSpeed(transformHelper.getCurrentStyle());
    player.refresh();
  }

  public void refreshPreview() {
    player.refresh();
  }

  @Override
  public String getLogTag() {
    return TAG;
  }

  /**
   * mode holds the current clip index. Linking shows only with more than one clip, and mode 7
   * passes -1 instead of the global ratio.
   */
  @Override
  public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
    super.onCreate(intent, savedInstanceState, bundle);
    currentItem = getCurrentClip();
    if (currentItem == null) {
      AppLog.error(TAG, StringDecoder.decode("", ""));
      return;
    }

    int mode = getCurrentIndex();
    view.setLabel(getTimeText());
    view.setVolume(100);
    updateSeekBar(currentItem.getScaleOffset() + 50);

    view.setReverse(isOverflowed(currentItem));
    view.setPitch(currentItem.getRotation());

    resetClipAndSeek(mode);
    progressMapper.configure(1f, currentItem.getFitScale());

    view.setLinked(mClipManager.getClipCount() > 1);
    view.setSpeedRange((currentItem.getRotation() == 7) ? -1f : mClipManager.getGlobalRatio(), currentItem.getRotation());
  }

  /**
   * Mode, scale and both matrices must all match by value.
   */
  @Override
  protected boolean isClipUnchanged(final VideoClip2 oldClip, final VideoClip2 newClip) {
    if (oldClip == null || newClip == null)
      return false;

    return oldClip.getRotation() == newClip.getRotation() &&
      oldClip.getScale() == newClip.getScale() &&
      FloatArrayUtils.valuesEqual(oldClip.getDisplayMatrix(), newClip.getDisplayMatrix()) &&
      FloatArrayUtils.valuesEqual(oldClip.getTransformMatrix(), newClip.getTransformMatrix());
  }

  @Override
  public void onStart() {
    super.onStart();
    view.setLabel(getTimeText());
  }

  /**
   * Records only when changes exist, passing the stored state for this screen's code and the
   * current clip.
   */
  @Override
  protected void notifyClipsChanged(boolean byUser) {
    if (hasChangesSince(byUser)) {
      HistoryManager.getInstance(context).recordStateWithClip(getErrorCode(),
        HistoryManager.getInstance(context).loadState(getErrorCode()),
          currentItem);
    }
  }

  @Override
  public void applyClipType(int mode) {
    if (currentItem == null) {
      AppLog.error(TAG, StringDecoder.decode("", ""));
      return;
    }

    // restoreDuration runs before the base call so the base ratio is already updated for mode 7.
    restoreDuration(mode);
    super.applyClipType(mode);

    if (mode == 7)
      view.setSpeedRange(-1f, currentItem.getRotation());

    view.setLabel(getTimeText());
    view.setPitch(mode);
    updateSeekBar(currentItem.getScaleOffset() + 50);

    hideLoading();
    player.refresh();
  }

  /**
   * Logs on every call, then seeks, closes the fragment and records history with byUser false.
   */
  @Override
  public boolean canSwitch() {
    AppLog.error(TAG, StringDecoder.decode("", ""));
    if (currentItem == null)
      return false;

    seekToClip(getCurrentIndex());
    view.removeFragment(VideoPositionFragment.class);
    notifyClipsChanged(false);
    return true;
  }
}

/*
 * Drives the animation editor for one selected bordered graphic item. onCreate restores the item
 * from ItemManager, builds the DurationScaler and loads option lists through EffectListPresenter.
 * Each edit to mClipInfo then calls refreshPlayerRange, which stretches the item's time span to
 * the computed preview length, and saveProjectConfig, which queues a TimelineSnapshot with
 * DraftSaver. Preview playback runs on a lazily created HandlerThread that steps the item's time
 * every 30 ms. onCreate must find an item before the setters and formatters are used, since
 * mClipInfo and mTimeConverter otherwise stay null. onPause writes the saved start and duration
 * back to the item.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.draft.DraftOpener;
import app.draft.DraftSaver;
import app.draft.ProjectStore;
import app.prefs2.PrefsFacade;
import presenter.BasePresenter;
import app.export.AppPrefs;
import app.graphic.edit.ItemSnapshotUtils;
import strings.StringDecoder;
import graphics.timeline.TimelineLayoutUtils;
import app.util2.DurationScaler;
import app.mvp.view.ItemEditView;
import app.util.AppLog;

public class VideoTimelinePresenter extends BasePresenter<ItemEditView> {
  /**
   * One second is 1,000,000 µs, and times 0.01 that gives 10,000 µs.
   */
  private static final long MIN_STEP_MICROS =
      (long) (TimeUnit.SECONDS.toMicros(1) * 0.01f); // 0.01s

  private String mTag = StringDecoder.decode("", "");

  private MediaPlayerWrapper mPlaybackController = MediaPlayerWrapper.getInstance();

  private ItemManager mEffectManager = ItemManager.getInstance(context);

  private TimelineManager mClipManager = TimelineManager.getInstance(context);

  private ClipManager mOverlayManager = ClipManager.getInstance(context);

  private ClipManager3 mTransitionManager = ClipManager3.getInstance(context);

  private AudioClipManager mBackgroundManager = AudioClipManager.getInstance(context);

  private DraftSaver mResourceManager = DraftSaver.getInstance();

  /**
   * Built during field initialisation, after the base constructor has set the view. It is null
   * when the view has no activity, and then saveProjectConfig skips saving.
   */
  private ProjectStore mPlayerRecord = createPlayerRecord();

  /**
   * Animation parameters of the current item. They stay null if onCreate finds no item, which is
   * why updateLayerAt, refreshEditState and computeTotalDuration check for null.
   */
  private AnimationParams mClipInfo;

  private DurationScaler mTimeConverter;
  private BorderedGraphicItem mCurrentItem;
  private Handler mHandler;
  private Runnable mPlaybackRunnable;
  /**
   * Preview cursor in microseconds. It advances 30,000 per tick, wraps to 0 at the item's source
   * end, and is reset to 0 by start, stop and restart.
   */
  private long mPlayPosition;
  /**
   * Source start and duration captured on entry and kept across instance-state saves;
   * seekToSavedPosition applies them back to the item.
   */
  private long mStartTime;
  private long mEndTime;

  /**
   * Read from the saved bundle (0 when absent) and passed to every EffectListPresenter load.
   */
  private int mRequestCode;

  public VideoTimelinePresenter(ItemEditView view) {
    super(view);
  }

  /**
   * True only when exactly one of the two indices is 2. For example, (0, 1) gives false, (1, 2)
   * gives true and (2, 2) gives false.
   */
  public boolean isTypeChanged(int oldIndex, int newIndex) {
    if (oldIndex == newIndex) {
      return false;
    }
    if (oldIndex == 2 || newIndex == 2) {
      return true;
    }
    return false;
  }

  public void loadItemsForType(int type) {
    // The boolean flag is true only for type 2. When the list arrives, it is shown and the given
    // type's tab is selected.
    EffectListPresenter.INSTANCE.loadItems(
        context,
        mRequestCode,
        type == 2,
        b1 -> ignoreFlagForSelect(b1),
        list -> onItemsLoadedAt(type, list));
  }

  private static void ignoreFlagForSelect(Boolean enable) {}

  private void onItemsLoadedAt(int type, List itemList) {
    view.showItems(itemList);
    view.selectTab(type);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Tears down the preview: cancels the tick, quits the handler thread, detaches the item from
    // the view and stops the player.
    stopPlayback();
    stopHandlerThread();
    view.setGraphicItem(null);
    pausePlayer();
  }

  @Override
  public String getPresenterTag() {
    return mTag;
  }

  @Override
  public void onCreate(Intent intent, Bundle savedInstanceState, Bundle dialogState) {
    super.onCreate(intent, savedInstanceState, dialogState);
    // With no bordered item, onCreate returns here and leaves mClipInfo, mRequestCode and
    // mTimeConverter unset.
    mCurrentItem = restoreVideoItem(savedInstanceState);
    if (mCurrentItem == null) {
      return;
    }
    mRequestCode = readSavedIndex(savedInstanceState);

    // Makes the edited item the only selected one and enables effect items for it.
    mEffectManager.selectItem(mCurrentItem);
    mEffectManager.selectCurrentItemOnly();
    mEffectManager.setEffectItemsEnabled(true);

    // Must run before any progress setter or formatter, because it creates mTimeConverter.
    initPlayTime(dialogState);

    mClipInfo = mCurrentItem.getClipInfo();
    view.setGraphicItem(mCurrentItem);

    loadItemsAsync();
  }

  private void loadItemsAsync() {
    EffectListPresenter.INSTANCE.loadItems(
        context,
        mRequestCode,
        mClipInfo.isEffectCategory(),
        b1 -> ignoreFlagForCallback(b1),
        list -> onItemsLoaded(list));
  }

  private static void ignoreFlagForCallback(Boolean enable) {}

  private void onItemsLoaded(List itemList) {
    view.showItems(itemList);

    // Tab choice: effect category gives 2; otherwise any in-effect gives 0; otherwise any
    // out-effect gives 1, and none gives 0. For example, params with only an out-effect open on
    // tab 1.
    int tabIndex;
    if (mClipInfo.isEffectCategory()) {
      tabIndex = 2;
    } else if (mClipInfo.hasAnyEffect()) {
      tabIndex = 0;
    } else {
      tabIndex = mClipInfo.hasAnyOutEffect() ? 1 : 0;
    }

    view.selectTab(tabIndex);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Reads back the two values written in onSaveInstanceState, defaulting to 0.
    mEndTime = savedInstanceState.getLong(StringDecoder.decode("", ""), 0);
    mStartTime = savedInstanceState.getLong(StringDecoder.decode("", ""), 0);
  }

  /**
   * Bails out when no item was restored. Index ranges pick the kind of change: now of 11 or less
   * updates in/out animation types, 12 to 21 sets the category, and 22 and above sets loop types.
   * For example, now=15 goes to applyOverlayTiming. Afterwards the preview restarts, the time span
   * is recomputed, defaults are stored, tab prev is reselected and the project is saved.
   */
  public void updateLayerAt(int now, int prev) {
    if (mClipInfo == null || mCurrentItem == null) {
      return;
    }
    if (now <= 11) {
      applySegmentTiming(now, prev);
    } else if (now < 22) {
      applyOverlayTiming(now);
    } else {
      applyEffectTiming(now, prev);
    }
    restartPlayback();
    refreshPlayerRange();
    updateItemHints();
    view.selectTab(prev);
    saveProjectConfig();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong(StringDecoder.decode("", ""), mStartTime);
    outState.putLong(StringDecoder.decode("", ""), mEndTime);
  }

  @Override
  public void onPause() {
    super.onPause();
    seekToSavedPosition();
  }

  /**
   * Maps slider progress to microseconds with a different converter per category and writes the
   * result to startTime. Unlike setEndOffset, it does not save the project.
   */
  public void setDurationByProgress(float progress) {
    long newDuration;
    if (mClipInfo.isEffectCategory()) {
      newDuration = mTimeConverter.interpolateDuration(progress);
    } else {
      newDuration = mTimeConverter.fractionOfShift(progress);
    }
    mClipInfo.startTime = newDuration;
    refreshPlayerRange();
  }

  public void refreshEditState(int type) {
    // Playback is offered only when the params carry some animation whose kind matches the given
    // tab type.
    boolean enabled = mClipInfo != null && mClipInfo.hasAnyAnimation() && matchesSelectedType(type);
    view.setPlaybackEnabled(enabled);
  }

  public void setEndOffset(float progress) {
    // Writes the mapped microseconds to endTime, then recomputes the span and saves.
    mClipInfo.endTime = mTimeConverter.fractionOfSpan(progress);
    refreshPlayerRange();
    saveProjectConfig();
  }

  /**
   * Tab 2 matches the effect category, tab 1 matches an out-effect, and tab 0 matches an
   * in-effect.
   */
  private boolean matchesSelectedType(int type) {
    if (mClipInfo.isEffectCategory() && type == 2) {
      return true;
    } else if (mClipInfo.hasAnyOutEffect() && type == 1) {
      return true;
    } else if (mClipInfo.hasAnyEffect() && type == 0) {
      return true;
    }
    return false;
  }

  @Override
  public void onStop() {
    super.onStop();
    refreshPlayerRange();
  }

  public void stopPlayback() {
    // Clearing the field makes the next startPlayback build a fresh task.
    if (mPlaybackRunnable != null) {
      mHandler.removeCallbacks(mPlaybackRunnable);
      mPlaybackRunnable = null;
    }
    if (mCurrentItem != null) {
      // Turns off the frame and the animating flag, rewinds the cursor and releases the renderer
      // before stopping the player.
      mCurrentItem.setFrameEnabled(false);
      mCurrentItem.setAnimating(false);
      mPlayPosition = 0;
      mCurrentItem.releaseRenderer();
      pausePlayer();
    }
  }

  public void startPlayback() {
    refreshPlayerRange();
    mPlayPosition = 0;
    // The task is created lazily; createPlaybackTask also creates the handler thread, and returns
    // null without an item, in which case nothing is posted.
    if (mPlaybackRunnable == null) {
      mPlaybackRunnable = createPlaybackTask();
    }
    if (mCurrentItem != null) {
      mCurrentItem.setFrameEnabled(true);
      mCurrentItem.setAnimating(true);
    }
    if (mPlaybackRunnable != null) {
      // Removing before posting keeps a single tick chain running when start is called repeatedly.
      mHandler.removeCallbacks(mPlaybackRunnable);
      mHandler.post(mPlaybackRunnable);
    }
  }

  public String formatStartTime(float progress) {
    // Microseconds divided by 1,000,000 give seconds; for example, 1,500,000 µs becomes 1.5. The
    // same value is logged and returned.
    long duration = mTimeConverter.fractionOfShift(progress);
    AppLog.error(
        mTag,
        String.format(StringDecoder.decode("", ""), duration / 1000000f));
    return String.format(
        StringDecoder.decode("", ""), duration / 1000000f);
  }

  public String formatDuration(float progress) {
    long duration = mTimeConverter.interpolateDuration(progress);
    return String.format(
        StringDecoder.decode("", ""), duration / 1000000f);
  }

  public String formatDelay(float progress) {
    long duration = mTimeConverter.fractionOfSpan(progress);
    return String.format(
        StringDecoder.decode("", ""), duration / 1000000f);
  }

  public AnimationParams getClipInfo() {
    return mClipInfo;
  }

  /**
   * Inverse of setDurationByProgress for the non-effect case: maps startTime back to slider
   * progress.
   */
  public float getDurationProgress() {
    return mTimeConverter.toShiftFraction(mClipInfo.startTime);
  }

  /**
   * Inverse of setEndOffset: maps endTime back to slider progress.
   */
  public float getOffsetProgress() {
    return mTimeConverter.toSpanFraction(mClipInfo.endTime);
  }

  public float getDurationRatio() {
    return mTimeConverter.inverseInterpolate(mClipInfo.startTime);
  }

  private void pausePlayer() {
    mPlaybackController.stop();
  }

  private boolean hasValidSegment() {
    return mCurrentItem != null && mClipInfo != null && mClipInfo.hasAnyAnimation();
  }

  /**
   * quitSafely lets messages that are already due run before the looper stops.
   */
  private void quitHandlerThread() {
    Looper looper = mHandler.getLooper();
    if (looper != null) {
      looper.quitSafely();
    }
  }

  private void stopHandlerThread() {
    Handler handler = mHandler;
    if (handler == null) {
      return;
    }
    try {
      // The queue is emptied first, so the quit posted next runs after any message currently
      // executing.
      handler.removeCallbacksAndMessages(null);
      // Quit the looper once the pending messages are cleared
      mHandler.post(() -> quitHandlerThread());
    } catch (Throwable e) {
      AppLog.errorWithStack(mTag, StringDecoder.decode("", ""), e);
    }
  }

  /**
   * Always captures the crop snapshot. Timeline fields are filled only when hosted by
   * VideoEditActivity, with one tag per clip in clip order.
   */
  private TimelineSnapshot buildProjectConfig() {
    TimelineSnapshot config = new TimelineSnapshot();
    config.cropInfo = ItemSnapshotUtils.captureSnapshot(context);
    if (view.getActivity() instanceof VideoEditActivity) {
      config.offsetX = mClipManager.getGlobalRatio();
      config.offsetY = mClipManager.getBaseRatio();
      config.startTime = mClipManager.getTotalDuration();
      config.mediaClips = mClipManager.getClipInfos();
      config.effectClips = mOverlayManager.getClipsCopy();
      config.clipSegments = mTransitionManager.cloneItems();
      config.pipClips = new ArrayList<>(mBackgroundManager.cloneAll());
      config.tags = new ArrayList<>();
      for (int i = 0; i < mClipManager.getClipCount(); ++i) {
        VideoClip2 clip = mClipManager.getClip(i);
        config.tags.add(clip.getMediaInfo().getTag());
      }
    }
    return config;
  }

  private Runnable createPlaybackTask() {
    if (mCurrentItem == null) {
      return null;
    }
    // A source start above 0 causes the time span to be reset before playback begins.
    if (mCurrentItem.getSourceStart() > 0) {
      refreshPlayerRange();
    }
    // The thread is created once, named after the tag, and reused by later tasks.
    if (mHandler == null) {
      HandlerThread deummyThread = new HandlerThread(mTag);
      deummyThread.start();
      mHandler = new Handler(deummyThread.getLooper());
    }

    return new Runnable() {
      // 30,000 µs is 30 ms, the same as the repost delay, so the preview advances close to real
      // time.
      private static final long FRAME_STEP = 30000;

      final Runnable positionStep =
          new Runnable() {
            @Override
            public void run() {
              // For example, with a source end of 1,000,000, times 0 to 990,000 are shown. The
              // cursor then reaches 1,020,000, and the next tick wraps it to 0.
              if (mPlayPosition >= mCurrentItem.getSourceEnd()) {
                mPlayPosition = 0;
              }
              mCurrentItem.setTime(mPlayPosition);

              mPlayPosition = mPlayPosition + FRAME_STEP;
            }
          };

      @Override
      public void run() {
        // Returning without reposting ends the loop. Each tick clears the animating flag, sets the
        // item time, stops the player and reschedules itself in 30 ms.
        if (!hasValidSegment()) {
          return;
        }

        if (!mCurrentItem.isAnimating()) {
          return;
        }
        mCurrentItem.setAnimating(false);
        positionStep.run();
        pausePlayer();

        mHandler.postDelayed(this, 30);
      }
    };
  }

  private ProjectStore createPlayerRecord() {
    if (view.getActivity() == null) {
      return null;
    }
    String deviceId = AppPrefs.getDeviceId(context);
    return new DraftOpener(context, deviceId);
  }

  private void initPlayTime(Bundle dialogState) {
    // On a fresh open (no dialog state), the item's duration and source start are captured;
    // otherwise the values already in the fields are kept. The converter is built from mEndTime,
    // so it must be set first.
    if (dialogState == null && mCurrentItem != null) {
      mEndTime = mCurrentItem.getDuration();
      mStartTime = mCurrentItem.getSourceStart();
    }
    mTimeConverter = new DurationScaler(mEndTime);
  }

  private int readSavedIndex(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return 0;
    }
    return savedInstanceState.getInt(StringDecoder.decode("", ""), 0);
  }

  private BorderedGraphicItem restoreVideoItem(Bundle savedInstanceState) {
    // Uses the saved index (0 when absent) and falls back to the manager's selected item when that
    // slot is not a bordered item. The result is null only when neither is.
    int itemIndex = readSavedPosition(savedInstanceState);
    GraphicItem item = mEffectManager.getItemAt(itemIndex);
    AppLog.error(
        mTag,
        StringDecoder.decode("", "")
            + itemIndex
            + StringDecoder.decode("", "")
            + item
            + StringDecoder.decode("", "")
            + mEffectManager.getItemCount());
    if (!(item instanceof BorderedGraphicItem)) {
      item = mEffectManager.getSelectedItem();
    }
    if (item instanceof BorderedGraphicItem) {
      return (BorderedGraphicItem) item;
    } else {
      return null;
    }
  }

  private int readSavedPosition(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return 0;
    }
    return savedInstanceState.getInt(StringDecoder.decode("", ""), 0);
  }

  /**
   * Returns -1 when nothing is loaded, and refreshPlayerRange skips on that. The effect category
   * uses startTime plus endTime. Otherwise the length is 2×startTime plus one second, minus
   * startTime for each missing in-effect or out-effect. For example, with startTime 600,000: both
   * present gives 2,200,000, one present gives 1,600,000, and neither gives 1,000,000.
   */
  private long computeTotalDuration() {
    long startTime;
    if (mClipInfo == null || mCurrentItem == null) {
      return -1;
    }
    if (isSegmentType()) {
      startTime = mClipInfo.startTime + mClipInfo.endTime;
    } else {
      startTime =
          (mClipInfo.startTime * 2)
              + TimeUnit.SECONDS.toMicros(1)
              - (!mClipInfo.hasAnyEffect() ? mClipInfo.startTime : 0)
              - (!mClipInfo.hasAnyOutEffect() ? mClipInfo.startTime : 0);
    }
    return startTime;
  }

  private boolean isSegmentType() {
    return mClipInfo != null && mClipInfo.isEffectCategory();
  }

  private void applySegmentTiming(int index, int prev) {
    // Clears the category and out-loop so an in/out animation replaces them.
    mClipInfo.category = 0;
    mClipInfo.outLoopType = 0;
    // Without any in/out or loop animation, the length defaults to 600 ms, which is 600,000 µs.
    if (!mClipInfo.hasInOrOut() && !mClipInfo.hasLoop()) {
      mClipInfo.startTime = TimeUnit.MILLISECONDS.toMicros(600L);
    }
    if (prev == 0) {
      // The change flag is computed before assignment, so it compares against the old type. The in
      // type is set only when prev is 0.
      view.setInTypeChanged(mClipInfo.differsFromInType(index));
      mClipInfo.inLoopType = 0;
      mClipInfo.inAnimationType = index;
    }

    // The out type is always overwritten with the index, whatever prev is.
    view.setOutTypeChanged(mClipInfo.differsFromOutType(index));
    mClipInfo.outAnimationType = index;
  }

  private void applyOverlayTiming(int index) {
    // A category clears all four in/out and loop types.
    mClipInfo.inAnimationType = 0;
    mClipInfo.outAnimationType = 0;
    mClipInfo.inLoopType = 0;
    mClipInfo.outLoopType = 0;

    // Entering the category from another kind resets the length to 600,000 µs and endTime to 0.
    if (!mClipInfo.isEffectCategory()) {
      mClipInfo.startTime = TimeUnit.MILLISECONDS.toMicros(600L);
      mClipInfo.endTime = TimeUnit.SECONDS.toMicros(0);
    }
    view.setCategoryChanged(mClipInfo.differsFromCategory(index));
    mClipInfo.category = index;
  }

  private void applyEffectTiming(int index, int prev) {
    // Same shape as applySegmentTiming, but the index goes into the loop types and the animation
    // types are cleared.
    mClipInfo.category = 0;
    mClipInfo.outAnimationType = 0;
    if (!mClipInfo.hasLoop() && !mClipInfo.hasInOrOut()) {
      mClipInfo.startTime = TimeUnit.MILLISECONDS.toMicros(600L);
    }
    if (prev == 0) {
      view.setInTypeChanged(mClipInfo.differsFromInType(index));
      mClipInfo.inAnimationType = 0;
      mClipInfo.inLoopType = index;
    }

    view.setOutTypeChanged(mClipInfo.differsFromOutType(index));
    mClipInfo.outLoopType = index;
  }

  private void restartPlayback() {
    if (mCurrentItem == null) {
      return;
    }
    // Only reposts an existing task; it never creates one, so it has no effect before
    // startPlayback.
    mPlayPosition = 0L;
    mCurrentItem.releaseRenderer();

    if (mPlaybackRunnable != null) {
      mHandler.removeCallbacks(mPlaybackRunnable);
      mHandler.post(mPlaybackRunnable);
    }
    pausePlayer();
  }

  private void refreshPlayerRange() {
    if (mCurrentItem == null) {
      return;
    }
    long totalDuration = computeTotalDuration();
    if (totalDuration < 0L) {
      return;
    }
    // Sets the item's span to start at 0 and last the computed total.
    TimelineLayoutUtils.setItemTimes(mCurrentItem, 0L, 0L, totalDuration);
  }

  private void seekToSavedPosition() {
    if (mCurrentItem == null) {
      return;
    }
    // Puts back the start and duration captured on entry, undoing the preview span.
    TimelineLayoutUtils.setItemTimes(mCurrentItem, mStartTime, 0L, mEndTime);
    pausePlayer();
  }

  private void updateItemHints() {
    // Stickers and GIFs store the params one way and text another; other item types store nothing.
    if (ItemTypes.isSticker(mCurrentItem) || ItemTypes.isGif(mCurrentItem)) {
      PrefsFacade.storeEntity(context, mClipInfo);
    } else if (ItemTypes.isText(mCurrentItem)) {
      PrefsFacade.storeEntityDefault(context, mClipInfo);
    }
  }

  private void saveProjectConfig() {
    // Skipped when no ProjectStore could be built because the view had no activity.
    if (mPlayerRecord != null) {
      TimelineSnapshot config = buildProjectConfig();
      mResourceManager.requestSave(mPlayerRecord, config);
    }
  }

}

/*
 * Picks, previews and stores an animation for the selected graphic item. processCreate finds a
 * BorderedGraphicItem by bundle index or the current selection, restores its saved trim and loads
 * list items. onAnimationSelected routes positions 0–11, 12–21 and 22 and up to three handlers
 * that edit the item's AnimationParams in place, then restarts preview, resizes the item to the
 * animation length, stores the config and saves a draft. Preview runs on a private HandlerThread
 * that advances the item 30 ms every 30 ms and loops at its end.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.draft.BaseWorkspace;
import app.draft.SaveDraftBuilder;
import app.draft.VideoWorkspace;
import app.graphicsconfig.GraphicsConfigStore;
import app.mvp.view2.FilterListView;
import app.settings.AppPreferences;
import app.util.Logger;
import app.util3.TimelineScale;

import alrevia.ItemRestoreHelper;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.EffectClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.Project;
import com.jalralin.instashot.videoengine.VideoClip;

import presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timeline.ItemWidthUtils;

public class VideoAnimationPresenter extends BasePresenter<FilterListView> {
    /**
     * 1 s times 0.01, which is 10000 µs.
     */
    private final static long STEP_MICROS = (long) (TimeUnit.SECONDS.toMicros(1L) * 0.01F);

    private TimelineScale timeScale;
    /**
     * Also names the HandlerThread used for preview.
     */
    private String tag = "VideoAnimationPresenter";

    /**
     * Read from "Key.Animation.Type" and passed to every list load.
     */
    private int animationType;

    private BorderedGraphicItem videoItem;
    private AnimationParams animationInfo;

    /**
     * Preview clock in microseconds, advanced on the handler thread and reset to 0 by start, stop
     * and restart.
     */
    private long playbackPositionUs;
    /**
     * Created lazily by createPlaybackTask; null until preview is first built.
     */
    private Handler handler;
    private Runnable playbackRunnable;

    private MediaPlayerWrapper renderController = MediaPlayerWrapper.getInstance();
    private GraphicItemStore itemManager = GraphicItemStore.getInstance(context);
    private MediaClipManager clipManager = MediaClipManager.getInstance(context);
    private AudioClipManager textManager = AudioClipManager.getInstance(context);
    private EffectClipManager stickerManager = EffectClipManager.getInstance(context);
    private PipClipManager filterManager = PipClipManager.getInstance(context);
    private SaveDraftBuilder saveManager = SaveDraftBuilder.getInstance();
    /**
     * Null when the view has no fragment manager, in which case saveProjectState does nothing.
     */
    private BaseWorkspace animationSource;
    /**
     * The item's duration and source start, captured on a fresh start and kept across recreation
     * through the instance-state bundle; processPause writes them back to the item.
     */
    private long oldCutDurationUs;
    private long oldStartTimestampUs;

    /**
     * True only for special type A, which switches computeAnimationEnd to the intro plus outro
     * sum.
     */
    private boolean hasAnimation() {
        return animationInfo != null && animationInfo.isSpecialTypeA();
    }

    /**
     * Tab 2 matches special type A, tab 1 an outro and tab 0 an intro or overlay; it feeds
     * setApplyEnabled.
     */
    private boolean isAnimationOfType(final int type) {
        if (animationInfo.isSpecialTypeA() && type == 2) {
            return true;
        }
        if (animationInfo.hasOutroAny() && type == 1) {
            return true;
        }
        if (animationInfo.hasIntroOrOverlay() && type == 0) {
            return true;
        }
        return false;
    }

    public VideoAnimationPresenter(FilterListView view) {
        super(view);
        animationSource = createAnimationSource();
    }

    private static void onAnimationAvailable(Boolean result) {
    }

    /**
     * Tab choice: 2 for special type A, 1 when only an outro exists, else 0.
     */
    private void applyLoadedItems(final List items) {
        ((FilterListView) view).setAnimationItems(items);
        int type = 0;
        if (animationInfo.isSpecialTypeA()) {
            type = 2;
        } else if (!animationInfo.hasIntroOrOverlay() && animationInfo.hasOutroAny()) {
            type = 1;
        }
        FilterListView mView = view;
        mView.setAnimationTab(type);
    }

    private static void onAnimationRemoved(Boolean result) {
    }

    private void applyItemsAt(final int tabIndex, final List items) {
        FilterListView mView = view;
        mView.setAnimationItems(items);
        mView.setAnimationTab(tabIndex);
    }

    /**
     * Runs as a message on the handler thread itself; quitSafely still delivers messages that are
     * already due.
     */
    private void quitHandlerThread() {
        Looper looper = handler.getLooper();
        if (looper != null) {
            looper.quitSafely();
        }
    }

    private void loadAnimationItems() {
        VideoAnimationLoader loader = VideoAnimationLoader.INSTANCE;
        loader.loadItemsForTab(context, animationType, animationInfo.isSpecialTypeA(),
                result -> onAnimationAvailable(result), items -> applyLoadedItems(items));
    }

    /**
     * Image and pip items store a sticker animation, label items a text animation, and other kinds
     * store nothing.
     */
    private void applyAnimationOfType() {
        if (GraphicItemUtils.isImageItem(videoItem) || GraphicItemUtils.isPipItem(videoItem)) {
            GraphicsConfigStore.setStickerAnimation(context, animationInfo);
        } else if (GraphicItemUtils.isLabelItem(videoItem)) {
            GraphicsConfigStore.setTextAnimation(context, animationInfo);
        }
    }

    private void releaseHandler() {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        try {
            // Pending work is dropped first, so the quit message posted next is the last thing the
            // thread runs.
            handler.removeCallbacksAndMessages(null);
            this.handler.post(this::quitHandlerThread);
        } catch (Throwable th) {
            Logger.errorWithThrowable(this.tag, "release exception", th);
        }
    }

    /**
     * Rewinds the clock and reposts the task, so the preview shows the new animation from time 0.
     */
    private void restartPlayback() {
        if (videoItem == null) {
            return;
        }
        playbackPositionUs = 0;
        videoItem.releaseRenderer();
        if (this.playbackRunnable != null) {
            handler.removeCallbacks(this.playbackRunnable);
            handler.post(this.playbackRunnable);
        }
        refreshRenderer();
    }

    private void applyTrimToItem() {
        if (videoItem == null) {
            return;
        }
        // Puts back the start and duration captured at creation.
        ItemWidthUtils.applyWidth(videoItem, oldStartTimestampUs, 0, oldCutDurationUs);
        refreshRenderer();
    }

    private void restoreState(Bundle bundle) {
        // Only a fresh start reads the item; on recreation the values come from
        // onRestoreInstanceState. The scale is built from the duration in both cases.
        if (bundle == null) {
            TimelineItem item = this.videoItem;
            if (item != null) {
                oldCutDurationUs = item.getDuration();
                oldStartTimestampUs = videoItem.getSourceStart();
            }
        }

        timeScale = new TimelineScale(oldCutDurationUs);
    }

    private void saveProjectState() {
        if (animationSource == null) {
            return;
        }
        Project state = buildProjectState();
        saveManager.save(animationSource, state);
    }

    public void onAnimationSelected(final int position, final int tabIndex) {
        if (animationInfo == null || videoItem == null) {
            return;
        }
        // Positions 0–11 are in animations, 12–21 combo animations and 22 and up overlay
        // animations. Params are edited before the preview restart, resize and save, so all of
        // these see the new choice.
        if (position <= 11) {
            applyInAnimation(position, tabIndex);
        } else if (position < 22) {
            applyOutAnimation(position);
        } else {
            applyMidAnimation(position, tabIndex);
        }
        restartPlayback();
        updateAnimationDuration();
        applyAnimationOfType();
        ((FilterListView) view).setAnimationTab(tabIndex);
        saveProjectState();
    }

    /**
     * Clears the combo and outro-overlay choices. The intro duration is seeded with 600 ms only
     * when nothing was set before. On any other tab, the outro type is assigned instead.
     */
    private void applyInAnimation(int position, final int tabIndex) {
        animationInfo.comboType = 0;
        animationInfo.outroOverlayType = 0;

        if (!animationInfo.hasIntroOrOutro() && !animationInfo.hasOverlay()) {
            animationInfo.introDuration = TimeUnit.MILLISECONDS.toMicros(600);
        }

        if (tabIndex == 0) {
            final FilterListView mView = view;
            final AnimationParams animationParams = this.animationInfo;
            // The view is told before introType is overwritten, so the change check compares
            // against the old value.
            mView.setInSelectedIndex(animationParams.isIntroTypeChanged(position));
            this.animationInfo.introOverlayType = 0;
            this.animationInfo.introType = position;
        } else {
            final FilterListView mView = view;
            final AnimationParams animationParams = this.animationInfo;
            mView.setOutSelectedIndex(animationParams.isOutroTypeChanged(position));
            this.animationInfo.outroType = position;
        }
    }

    private void updateAnimationDuration() {
        if (videoItem == null) {
            return;
        }

        long endcutDuration = computeAnimationEnd();
        // -1 signals missing info or item; otherwise the width is set from start 0.
        if (endcutDuration < 0) {
            return;
        }

        ItemWidthUtils.applyWidth(videoItem, 0, 0L, endcutDuration);
    }

    /**
     * Clears all intro, outro and overlay types so only the combo remains. Unless special type A
     * is set, it resets the intro to 600 ms and the outro to 0.
     */
    private void applyOutAnimation(int position) {
        animationInfo.introType = 0;
        animationInfo.outroType = 0;
        animationInfo.introOverlayType = 0;
        animationInfo.outroOverlayType = 0;

        if (!animationInfo.isSpecialTypeA()) {
            animationInfo.introDuration = TimeUnit.MILLISECONDS.toMicros(600);
            animationInfo.outroDuration = TimeUnit.SECONDS.toMicros(0);
        }

        final FilterListView mView = view;
        final AnimationParams animationParams = this.animationInfo;
        mView.setComboSelectedIndex(animationParams.isComboTypeChanged(position));
        this.animationInfo.comboType = position;
    }

    /**
     * Sets overlay types: tab 0 writes the intro overlay and clears introType, and any other tab
     * writes the outro overlay. outroType is already cleared above.
     */
    private void applyMidAnimation(int position, final int tabIndex) {
        animationInfo.comboType = 0;
        animationInfo.outroType = 0;

        if (!animationInfo.hasOverlay() && !animationInfo.hasIntroOrOutro()) {
            animationInfo.introDuration = TimeUnit.MILLISECONDS.toMicros(600);
        }

        if (tabIndex == 0) {
            final FilterListView mView = view;
            final AnimationParams animationParams = this.animationInfo;
            mView.setInSelectedIndex(animationParams.isIntroTypeChanged(position));
            this.animationInfo.introType = 0;
            this.animationInfo.introOverlayType = position;
        } else {
            final FilterListView mView = view;
            final AnimationParams animationParams = this.animationInfo;
            mView.setOutSelectedIndex(animationParams.isOutroTypeChanged(position));
            this.animationInfo.outroOverlayType = position;
        }
    }

    private void refreshRenderer() {
        renderController.refresh();
    }

    private boolean isAnimationPlayable() {
        return videoItem != null && animationInfo != null && animationInfo.hasAnyAnimation();
    }

    private Project buildProjectState() {
        Project holder = new Project();
        // Item state is always saved; clip, audio, pip and effect data are added only when the
        // fragment manager is a VideoEditActivity, with each media info copied.
        holder.filter = ItemRestoreHelper.saveInstanceState(context);
        if (view.getFragmentManager() instanceof VideoEditActivity) {
            holder.volume = clipManager.getVolume();
            holder.speed = clipManager.getPixelRatio();
            holder.durationUs = clipManager.getTotalDuration();
            holder.videoClips = clipManager.getMediaInfoList();
            holder.imageClips = textManager.getClips();
            holder.pipClips = stickerManager.copyClips();
            holder.effects = filterManager.getClipInfoCopies();
            holder.audioPaths = new ArrayList<>();
            for (int i = 0; i < clipManager.getClipCount(); i++) {
                VideoClip mediaClip = clipManager.getClipAt(i);
                holder.audioPaths.add(mediaClip.getMediaInfo().copy());
            }
        }
        return holder;
    }

    private Runnable createPlaybackTask() {
        TimelineItem item = videoItem;
        if (item == null) {
            return null;
        }

        // An item already trimmed at its source start is resized to the animation length before
        // preview.
        if (item.getSourceStart() > 0) {
            updateAnimationDuration();
        }

        // The thread is made once and reused until releaseHandler quits it.
        if (handler == null) {
            HandlerThread thread = new HandlerThread(tag);
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        return new Runnable() {
            final Runnable stepRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps before setting, e.g. with end time 900000 the frames go 0, 30000 …
                    // 870000, then 0.
                    if (playbackPositionUs >= videoItem.getEndTime()) {
                        playbackPositionUs = 0;
                    }
                    videoItem.setTime(playbackPositionUs);
                    playbackPositionUs += 30000L;
                }
            };

            @Override
            public void run() {
                // The loop reposts only while the item is locked and playable; stopPlayback
                // unlocks it, so the next tick ends the loop.
                if (isAnimationPlayable() && videoItem.isLocked()) {
                    videoItem.setAnimating(false);
                    stepRunnable.run();
                    refreshRenderer();
                    handler.postDelayed(this, 30);
                }
            }
        };
    }

    private BaseWorkspace createAnimationSource() {
        if (view.getFragmentManager() == null) {
            return null;
        }
        String path = AppPreferences.getDraftPath(context);
        return new VideoWorkspace(context, path);
    }

    private int readAnimationType(Bundle bundle) {
        if (bundle != null) {
            return bundle.getInt("Key.Animation.Type", 0);
        }
        return 0;
    }

    private int readSelectedIndex(Bundle bundle) {
        if (bundle != null) {
            return bundle.getInt("Key.Selected.Item.Index", 0);
        }
        return 0;
    }

    private BorderedGraphicItem findSelectedItem(Bundle bundle) {
        int pos = readSelectedIndex(bundle);
        // Falls back to the current selection when the indexed item is not bordered, and returns
        // null if that is not bordered either.
        GraphicItem item = itemManager.getItemAt(pos);
        Logger.error(tag, "index=" + pos + ", item=" + item + ", size=" + itemManager.getItemCount());
        if (!(item instanceof BorderedGraphicItem)) {
            item = itemManager.getSelectedItem();
        }
        if (item instanceof BorderedGraphicItem) {
            return (BorderedGraphicItem) item;
        }
        return null;
    }

    private long computeAnimationEnd() {
        if (animationInfo == null || videoItem == null) {
            return -1L;
        }

        long inAnimationMicros = 0;
        if (hasAnimation()) {
            // Special type A: intro plus outro. Otherwise it is two intros plus 1 s, less one
            // intro per missing side; e.g. a 600000 µs intro with no outro gives 1200000 + 1000000
            // − 600000 = 1600000.
            inAnimationMicros = animationInfo.introDuration + animationInfo.outroDuration;
        } else {
            inAnimationMicros = animationInfo.introDuration * 2 + 1000000;
            if (!animationInfo.hasIntroOrOverlay()) {
                inAnimationMicros -= animationInfo.introDuration;
            }
            if (!animationInfo.hasOutroAny()) {
                inAnimationMicros -= animationInfo.introDuration;
            }
        }
        return inAnimationMicros;
    }

    public boolean isAnimationTypeChanged(final int type, final int tabIndex) {
        if (type == tabIndex) {
            return false;
        }
        // Only moves to or from tab 2 count; switching between 0 and 1 does not.
        if (type == 2 || tabIndex == 2) {
            return true;
        }
        return false;
    }

    public void loadAnimationForType(final int type) {
        VideoAnimationLoader loader = VideoAnimationLoader.INSTANCE;
        loader.loadItemsForTab(context, animationType, type == 2,
                result -> onAnimationRemoved(result), items -> applyItemsAt(type, items));
    }

    public void setApplyEnabled(int pos) {
        final FilterListView filterListView = view;
        final AnimationParams animationParams = animationInfo;
        filterListView.setApplyEnabled(
                animationParams != null && animationParams.hasAnyAnimation() && isAnimationOfType(pos));
    }

    public AnimationParams getAnimationInfo() {
        return animationInfo;
    }

    public float getInDuration() {
        return timeScale.durationToMaxFraction(animationInfo.introDuration);
    }

    public float getOutDuration() {
        return timeScale.durationToDefaultFraction(animationInfo.outroDuration);
    }

    public float getInProgress() {
        return timeScale.zoomDurationToFraction(animationInfo.introDuration);
    }

    public String formatDuration(final float progress) {
        float time = timeScale.fractionToMaxDuration(progress) / 1E6f;
        Logger.error(tag, String.format("%.1f", time));
        return String.format("%.1f", time);
    }

    public String formatInDuration(final float progress) {
        float time = timeScale.fractionToZoomDuration(progress) / 1E6f;
        return String.format("%.1f", time);
    }

    /**
     * Special type A uses the zoom mapping and all others the max mapping; the item is resized,
     * but no draft is saved here.
     */
    public void onInDurationChanged(final float progress) {
        long microseconds = 0L;
        if (animationInfo.isSpecialTypeA()) {
            microseconds = timeScale.fractionToZoomDuration(progress);
        } else {
            microseconds = timeScale.fractionToMaxDuration(progress);
        }
        animationInfo.introDuration = microseconds;
        updateAnimationDuration();
    }

    public String formatOutDuration(final float progress) {
        float time = timeScale.fractionToDefaultDuration(progress) / 1E6f;
        return String.format("%.1f", time);
    }

    public void onOutDurationChanged(final float progress) {
        // Unlike the in duration, the outro change also saves the draft.
        animationInfo.outroDuration = timeScale.fractionToDefaultDuration(progress);
        updateAnimationDuration();
        saveProjectState();
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Preview is stopped before the thread is released, then the selection is cleared and the
        // frame redrawn.
        stopPlayback();
        releaseHandler();
        ((FilterListView) view).setSelectedItem((BorderedGraphicItem) null);
        refreshRenderer();
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.processCreate(intent, bundle, bundle2);

        videoItem = findSelectedItem(bundle);
        if (videoItem == null) {
            // Without a bordered item, setup stops and animationInfo stays null.
            return;
        }

        animationType = readAnimationType(bundle);

        itemManager.selectItem(videoItem);
        itemManager.updateSelection();
        itemManager.setOverlayItemsSelected(true);

        // bundle2 is null on a fresh start, which makes restoreState capture the trim from the
        // item.
        restoreState(bundle2);

        animationInfo = videoItem.getAnimation();
        ((FilterListView) view).setSelectedItem(videoItem);

        loadAnimationItems();
    }

    @Override
    public void onRestoreInstanceState(Bundle outInstanceState) {
        super.onRestoreInstanceState(outInstanceState);
        oldCutDurationUs = outInstanceState.getLong("mOldCutDurationUs", 0);
        oldStartTimestampUs = outInstanceState.getLong("mOldStartTimestampUs", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outInstanceState) {
        super.onSaveInstanceState(outInstanceState);
        outInstanceState.putLong("mOldStartTimestampUs", oldStartTimestampUs);
        outInstanceState.putLong("mOldCutDurationUs", oldCutDurationUs);
    }

    @Override
    public void processPause() {
        super.processPause();
        // Writes the captured trim back onto the item when the screen pauses.
        applyTrimToItem();
    }

    @Override
    public void processStart() {
        super.processStart();
        updateAnimationDuration();
    }

    public void stopPlayback() {
        if (playbackRunnable != null) {
            // Removing and nulling the task lets the next startPlayback build a fresh one.
            handler.removeCallbacks(playbackRunnable);
            playbackRunnable = null;
        }
        if (videoItem != null) {
            videoItem.setRendererEnabled(false);
            videoItem.setLocked(false);
            playbackPositionUs = 0;
            videoItem.releaseRenderer();
            refreshRenderer();
        }
    }

    public void startPlayback() {
        // Resizes first, then locks the item, which the task requires before it steps.
        updateAnimationDuration();
        playbackPositionUs = 0;

        if (playbackRunnable == null) {
            playbackRunnable = createPlaybackTask();
        }

        if (videoItem != null) {
            videoItem.setRendererEnabled(true);
            videoItem.setLocked(true);
        }
        // A null task, when there is no item, posts nothing.
        if (playbackRunnable != null) {
            handler.removeCallbacks(playbackRunnable);
            handler.post(playbackRunnable);
        }
    }
}

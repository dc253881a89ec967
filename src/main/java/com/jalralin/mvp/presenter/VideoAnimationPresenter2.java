/*
 * Edits the intro, outro or combined animation of the selected bordered graphic item.
 * processCreate finds the item, records its original start and duration, builds a TimelineScale
 * from that duration and loads the animation tabs. Slider and item choices change the item's
 * AnimationParams, then resize the item with ItemWidthUtils to the animation length. Some of these
 * paths also save a draft. A preview loop on a dedicated HandlerThread steps the animation
 * position every 30 ms and refreshes the player. playbackLock and an identity check on
 * progressRunnable let stopPlayback end that loop. On pause the item gets back its original start
 * and cut duration.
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
import app.mvp.view2.TimelineView2;
import app.settings.AppPreferences;
import app.util.Logger;
import app.util3.TimelineScale;

import alrevia.ItemRestoreHelper;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.EffectClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.Project;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import presenter.BasePresenter;

public class VideoAnimationPresenter2 extends BasePresenter<TimelineView2> {
    private final String tag = "VideoAnimationPresenter";
    private int animationType;

    private Handler handler;
    private MediaPlayerWrapper playbackController;
    private BorderedGraphicItem item;
    private GraphicItemStore graphicsItemManager;
    private MediaClipManager clipManager;
    private AudioClipManager trackManager;
    private EffectClipManager audioClipManager;
    private PipClipManager pipClipManager;

    private TimelineScale timeConverter;

    /**
     * These capture the item's duration and source start. They are kept across instance-state
     * saves, and applyOldCut reapplies them on pause.
     */
    private long cutDurationUs;
    private long startTimestampUs;
    private boolean paused;
    /**
     * Preview position in microseconds. The loop advances it, and startPlayback, resetPlayback and
     * stopPlayback set it back to 0.
     */
    private long playPositionUs;
    private AnimationParams animationInfo;

    private BaseWorkspace projectSource;

    private SaveDraftBuilder projectSaver;

    private Runnable progressRunnable;

    /**
     * Serialises the loop body against stopPlayback, which clears progressRunnable from the
     * caller's thread while the loop runs on the handler thread.
     */
    private final Object playbackLock = new Object();

    public VideoAnimationPresenter2(TimelineView2 view) {
        super(view);
        this.playbackController = MediaPlayerWrapper.getInstance();
        this.graphicsItemManager = GraphicItemStore.getInstance(context);
        this.clipManager = MediaClipManager.getInstance(context);
        this.trackManager = AudioClipManager.getInstance(context);
        this.audioClipManager = EffectClipManager.getInstance(context);
        this.pipClipManager = PipClipManager.getInstance(context);

        this.projectSaver = SaveDraftBuilder.getInstance();
        this.projectSource = createProjectSource();
    }

    private static void onVipChecked(Boolean status) {
    }

    private void loadAnimationResources() {
        VideoAnimationLoader.INSTANCE.loadItemsForTab(
                context, animationType, animationInfo.isSpecialTypeA(),
                status -> onVipChecked(status), this::onAnimationListLoaded);
    }

    /**
     * Type A opens tab 2. Otherwise an intro or overlay opens tab 0 and an outro opens tab 1. With
     * no animation the index stays 0.
     */
    private void onAnimationListLoaded(List groups) {
        view.showItems(groups);

        int tabId = 0;
        if (animationInfo.isSpecialTypeA()) {
            tabId = 2;
        } else {
            if (animationInfo.hasIntroOrOverlay()) {
                tabId = 0;
            } else if (animationInfo.hasOutroAny()) {
                tabId = 1;
            }
        }
        view.scrollToIndex(tabId);
    }

    /**
     * This getter and getDurationSeconds both read introDuration. This one maps it on the zoom
     * scale; the other uses the max scale.
     */
    public float getAnimDurationProgress() {
        return this.timeConverter.zoomDurationToFraction(animationInfo.introDuration);
    }

    public String formatStartLabel(float progress) {
        long startTime = this.timeConverter.fractionToZoomDuration(progress);
        // Microseconds become seconds with one decimal, e.g. 1500000 gives "1.5". String.format
        // uses the default locale, so the separator may be a comma.
        return String.format("%.1f", startTime / 1000000.0f);
    }

    public String formatDurationLabel(float progress) {
        long duration = this.timeConverter.fractionToMaxDuration(progress);
        Logger.error(tag, String.format("%.1f", duration / 1000000.0f));
        return String.format("%.1f", duration / 1000000.0f);
    }

    public float getDurationSeconds() {
        return this.timeConverter.durationToMaxFraction(animationInfo.introDuration);
    }

    /**
     * Type A items use the zoom scale and others the max scale, matching the two getters. Unlike
     * setCutProgress, no draft is saved here.
     */
    public void setDurationProgress(float progress) {
        long duration;
        if (animationInfo.isSpecialTypeA()) {
            duration = this.timeConverter.fractionToZoomDuration(progress);
        } else {
            duration = this.timeConverter.fractionToMaxDuration(progress);
        }
        this.animationInfo.introDuration = duration;
        updateAnimationPreview();
    }

    public float getCutProgress() {
        return this.timeConverter.durationToDefaultFraction(animationInfo.outroDuration);
    }

    public String formatCutLabel(float cutProgress) {
        long cutDuration = this.timeConverter.fractionToDefaultDuration(cutProgress);
        return String.format("%.1f", cutDuration / 1000000.0f);
    }

    /**
     * The outro length uses the default scale, and every change is saved to the draft straight
     * away.
     */
    public void setCutProgress(float cutProgress) {
        long cutDurationUs = this.timeConverter.fractionToDefaultDuration(cutProgress);
        this.animationInfo.outroDuration = cutDurationUs;
        updateAnimationPreview();
        saveProject();
    }

    private void saveProject() {
        if (projectSource != null) {
            Project project = createProjectInfo();
            projectSaver.save(projectSource, project);
        }
    }

    /**
     * filter is always filled. Clip data is copied only when view.getFragmentManager() is a
     * VideoEditActivity; otherwise the other fields keep their defaults. audioPaths gets each
     * video clip's file path in clip order.
     */
    private Project createProjectInfo() {
        Project result = new Project();
        result.filter = ItemRestoreHelper.saveInstanceState(context);
        if (view.getFragmentManager() instanceof VideoEditActivity) {
            result.volume = clipManager.getVolume();
            result.speed = clipManager.getPixelRatio();
            result.durationUs = clipManager.getTotalDuration();
            result.videoClips = clipManager.getMediaInfoList();
            result.imageClips = trackManager.getClipInfoCopies();
            result.pipClips = audioClipManager.getClipInfoCopies();
            result.effects = pipClipManager.getClipInfoCopies();
            result.audioPaths = new ArrayList<>();
            for (int i = 0; i < clipManager.getClipCount(); ++i) {
                VideoClip videoClip = clipManager.getClipAt(i);
                result.audioPaths.add(videoClip.getMediaInfo().getFilePath());
            }
        }
        return result;
    }

    /**
     * Returns null when the view has no fragment manager, and saveProject then skips saving.
     */
    private BaseWorkspace createProjectSource() {
        if (view.getFragmentManager() == null)
            return null;
        String path = AppPreferences.getDraftPath(context);
        return new VideoWorkspace(context, path);
    }

    private boolean hasAnimation() {
        return animationInfo != null && animationInfo.isSpecialTypeA();
    }

    /**
     * Ids up to 11, negatives included, are intro/outro choices, and 12 to 21 are combined
     * animations. Ids of 22 and above change no params but still reset the preview, resize the
     * item and save.
     */
    public void applyAnimation(int itemResId, int tabPosition) {
        if (animationInfo != null && item != null) {
            if (itemResId <= 11) {
                applyInAnimation(itemResId, tabPosition);
            } else if (itemResId < 22) {
                applyOutAnimation(itemResId);
            }

            resetPlayback();
            updateAnimationPreview();
            view.scrollToIndex(tabPosition);
            saveProject();
        }
    }

    private void updateAnimationPreview() {
        if (this.item == null) {
            return;
        }
        // A negative value means the params or the item are missing, and the item is then left
        // unchanged.
        long durationMs = calculateAnimationDurationUs();

        if (durationMs < 0) {
            return;
        }
        // Moves the item to start 0 and makes it exactly as long as the animation.
        timeline.ItemWidthUtils.applyWidth(item, 0, 0, durationMs);
    }

    private long calculateAnimationDurationUs() {
        if ((animationInfo == null || item == null)) {
            return -1;
        }

        long durationMs;

        // Type A uses intro plus outro. Otherwise the length is 2×intro + 1 s, minus one intro for
        // each side that is absent. With intro 600000 µs and only an intro: 1200000 + 1000000 −
        // 600000 = 1600000. With both sides: 2200000. With neither: 1000000.
        if (hasAnimation()) {
            // IntroDuration + OutroDuration
            durationMs = animationInfo.introDuration + animationInfo.outroDuration;
        } else {
            durationMs = animationInfo.introDuration * 2 + 1000000L;
            if (!animationInfo.hasIntroOrOverlay()) {
                durationMs -= animationInfo.introDuration;
            }

            if (!animationInfo.hasOutroAny()) {
                durationMs -= animationInfo.introDuration;
            }
        }
        return durationMs;
    }

    /**
     * Choosing an intro or outro clears the combined type and the outro overlay. When the item had
     * no intro, outro or overlay yet, it also gets the default length of 600000 µs.
     */
    private void applyInAnimation(int animationId, int tabPosition) {
        this.animationInfo.comboType = 0;
        this.animationInfo.outroOverlayType = 0;

        if (!animationInfo.hasIntroOrOutro() && !animationInfo.hasOverlay()) {
            animationInfo.introDuration = TimeUnit.MILLISECONDS.toMicros(600);
        }

        if (tabPosition == 0) {
            // The change check must run before introType is overwritten, or it would always
            // compare the id with itself.
            view.setZoomable(animationInfo.isIntroTypeChanged(animationId));
            animationInfo.introType = animationId;
            animationInfo.introOverlayType = 0;
        } else {
            // The intro type is set only on tab 0, and the outro type on the other tabs.
            view.setScrollable(animationInfo.isOutroTypeChanged(animationId));
            animationInfo.outroType = animationId;
        }
    }

    /**
     * A combined animation clears all four intro/outro types. Non-type-A items also reset to a
     * 600000 µs intro and a zero outro.
     */
    private void applyOutAnimation(int animationId) {
        this.animationInfo.introType = 0;
        this.animationInfo.outroType = 0;
        this.animationInfo.introOverlayType = 0;
        this.animationInfo.outroOverlayType = 0;

        if (!animationInfo.isSpecialTypeA()) {
            animationInfo.introDuration = TimeUnit.MILLISECONDS.toMicros(600);
            animationInfo.outroDuration = TimeUnit.SECONDS.toMicros(0);
        }

        // Evaluated before comboType is assigned, so the view learns whether the choice actually
        // differs.
        view.setLocked(animationInfo.isComboTypeChanged(animationId));
        animationInfo.comboType = animationId;
    }

    public AnimationParams getAnimationInfo() {
        return animationInfo;
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.processCreate(intent, savedInstanceState, args);
        // The index and type are read from savedInstanceState, so without saved state both default
        // to 0. If no bordered item is found, the method returns before animationInfo and
        // timeConverter are set.
        item = this.findSelectedItem(savedInstanceState);
        if (item == null) {
            return;
        }
        this.animationType = this.getAnimationType(savedInstanceState);
        graphicsItemManager.selectItem(item);
        graphicsItemManager.updateSelection();
        graphicsItemManager.setOverlayItemsSelected(true);

        this.restoreCutDuration(args);

        this.animationInfo = item.getAnimation();

        view.selectItem(item);
        this.loadAnimationResources();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Missing keys read as 0.
        cutDurationUs = savedInstanceState.getLong("mOldCutDurationUs", 0);
        startTimestampUs = savedInstanceState.getLong("mOldStartTimestampUs", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("mOldStartTimestampUs", startTimestampUs);
        outState.putLong("mOldCutDurationUs", cutDurationUs);
    }

    @Override
    public void processPause() {
        super.processPause();

        // Puts back the original start and cut so the preview-length resize does not remain on the
        // timeline.
        applyOldCut();
    }

    @Override
    public void processStart() {
        super.processStart();
        updateAnimationPreview();
    }

    /**
     * Item values are captured only when the bundle is null. Otherwise the fields keep what
     * onRestoreInstanceState put there. Either way the scale is rebuilt from cutDurationUs.
     */
    private void restoreCutDuration(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            TimelineItem timelineItem = this.item;
            if (timelineItem != null) {
                this.cutDurationUs = timelineItem.getDuration();
                this.startTimestampUs = item.getSourceStart();
            }
        }
        this.timeConverter = new TimelineScale(cutDurationUs);
    }

    /**
     * Falls back to the store's selected item when the indexed item is missing or not bordered.
     * Returns null when neither is bordered.
     */
    private BorderedGraphicItem findSelectedItem(Bundle args) {
        int index = this.getSelectedItemIndex(args);
        GraphicItem item = graphicsItemManager.getItemAt(index);

        Logger.error(tag, "index=" + index + ", item=" + item + ", size=" + graphicsItemManager.getItemCount());

        if (!(item instanceof BorderedGraphicItem)) {
            item = graphicsItemManager.getSelectedItem();
        }

        return (item instanceof BorderedGraphicItem) ? (BorderedGraphicItem) item : null;
    }

    private int getSelectedItemIndex(Bundle args) {
        return args != null ? args.getInt("Key.Selected.Item.Index", 0) : 0;
    }

    private int getAnimationType(Bundle args) {
        return args != null ? args.getInt("Key.Animation.Type", 0) : 0;
    }

    private void applyOldCut() {
        if (this.item == null) {
            return;
        }
        timeline.ItemWidthUtils.applyWidth(item, startTimestampUs, 0, cutDurationUs);
        playbackController.refresh();
    }

    /**
     * Creating the runnable also creates the handler, so with no item both may stay null and
     * nothing is posted. Removing before posting keeps a single pending tick.
     */
    public void startPlayback() {
        this.playPositionUs = 0;
        if (progressRunnable == null) {
            progressRunnable = createPlaybackRunnable();
        }

        if (item != null) {
            item.setRendererEnabled(true);
            item.setAnimating(true);
        }

        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
    }

    /**
     * Whenever progressRunnable is non-null, handler is too, because createPlaybackRunnable builds
     * the handler before returning a runnable.
     */
    private void resetPlayback() {
        if (item == null) {
            return;
        }

        this.playPositionUs = 0;
        item.releaseRenderer();
        if (progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }

        refreshPlayer();
    }

    private Runnable createPlaybackRunnable() {
        if (item == null)
            return null;

        boolean hasAnim = (item.getSourceStart() > 0);
        if (hasAnim) {
            updateAnimationPreview();
        }
        // The HandlerThread is started once and reused by every later runnable.
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread(tag);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        return new Runnable() {
            // seekRunnable advances 30000 µs per tick and wraps at the animation duration.
            final Runnable seekRunnable = new Runnable() {
                @Override
                public void run() {
                    if (playPositionUs >= item.getAnimationDurationUs()) {
                        playPositionUs = 0L;
                    }
                    item.setAnimationPosition(playPositionUs);
                    playPositionUs += 30000L;
                }
            };

            @Override
            public void run() {
                synchronized (playbackLock) {
                    // A runnable that stopPlayback cleared, or a newer runnable replaced, ends its
                    // own loop by not reposting.
                    if (progressRunnable != this) {
                        return;
                    }
                    // When the item is not playable, the loop stops and records paused, so
                    // onResume can restart it.
                    paused = !isPlayable();
                    if (paused) {
                        return;
                    }

                    item.updateAnimationFrame(false);
                    seekRunnable.run();
                    refreshPlayer();
                    // The 30 ms delay matches the 30000 µs step, so the preview runs at roughly
                    // real time.
                    handler.postDelayed(this, 30L);
                }
            }
        };
    }

    public void commitProject() {
        saveProject();
    }

    private void refreshPlayer() {
        playbackController.refresh();
    }

    private boolean isPlayable() {
        return item != null && animationInfo != null
                && animationInfo.hasAnyAnimation() && item.isVisible();
    }

    public void checkAnimationPermission(int tabId) {
        VideoAnimationLoader.INSTANCE.loadItemsForTab(context, animationType,
                tabId == 2, status -> {
                    onVipCheckedCallback(status);
                }, (groups) -> onAnimationListLoadedWithType(tabId, groups));
    }

    private static void onVipCheckedCallback(Boolean isVip) {
    }

    private void onAnimationListLoadedWithType(int tabId, List animationGroups) {
        view.showItems(animationGroups);
        view.scrollToIndex(tabId);
    }

    /**
     * True only when the two values differ and one of them is 2. For example, 0→1 gives false and
     * 1→2 gives true.
     */
    public boolean isPipTypeChanged(int stickerViewState, int tabId) {
        if (stickerViewState == tabId) {
            return false;
        }
        return stickerViewState == 2 || tabId == 2;
    }

    public void setApplyEnabled(int stickerViewState) {
        boolean result = (animationInfo != null && animationInfo.hasAnyAnimation()
                && isTypeSelected(stickerViewState));

        view.setSelectable(result);
    }

    /**
     * State 2 pairs with type A, 1 with an outro and 0 with an intro or overlay.
     */
    private boolean isTypeSelected(int stickerViewState) {
        return (animationInfo.isSpecialTypeA() && stickerViewState == 2)
                || (animationInfo.hasOutroAny() && stickerViewState == 1)
                || (animationInfo.hasIntroOrOverlay() && stickerViewState == 0);
    }

    @Override
    public void processDestroy() {
        // The loop is stopped before its thread is quit. After that the renderer is re-enabled and
        // the view selection is cleared.
        super.processDestroy();

        stopPlayback();
        releaseHandler();
        releaseItems();
    }

    /**
     * Nulling progressRunnable under the lock makes any tick already running return without
     * reposting.
     */
    public void stopPlayback() {
        synchronized (playbackLock) {
            if (progressRunnable != null) {
                handler.removeCallbacks(progressRunnable);
                progressRunnable = null;
            }

            if (item != null) {
                item.setAnimating(false);
                item.setRendererEnabled(false);
                playPositionUs = 0;
                item.releaseRenderer();
                refreshPlayer();
            }
        }
    }

    private void releaseItems() {
        if (item != null) {
            item.setRendererEnabled(true);
        }

        view.selectItem(null);

        refreshPlayer();
    }

    /**
     * Pending ticks are removed first. The quit is then posted, so it runs after anything already
     * on the queue. handler itself is kept, not nulled.
     */
    private void releaseHandler() {
        Handler h = handler;
        if (h == null) {
            return;
        }

        try {
            h.removeCallbacksAndMessages(null);
            handler.post(this::quitHandlerThread);
        } catch (Throwable throwable) {
            Logger.errorWithThrowable(tag, "release exception", throwable);
        }
    }

    private void quitHandlerThread() {
        Looper looper = handler.getLooper();
        if (looper != null) {
            looper.quitSafely();
        }
    }

    /**
     * Only a loop that stopped itself because the item was not playable is restarted. Once
     * stopPlayback has cleared progressRunnable, nothing is posted.
     */
    public void onResume() {
        if (this.item == null || this.handler == null || progressRunnable == null) {
            return;
        }

        // Unlike createPlaybackRunnable, which checks for a start above 0, a start of exactly 0
        // also triggers the resize here.
        if (item.getSourceStart() >= 0) {
            updateAnimationPreview();
        }

        if (paused && isPlayable()) {
            handler.removeCallbacks(progressRunnable);
            handler.postDelayed(progressRunnable, 30L);
        }
    }

}

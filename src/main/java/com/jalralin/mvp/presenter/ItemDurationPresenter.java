/*
 * Previews and edits the animation timing of one bordered graphic item. onCreate takes the item
 * from the arguments, reads its AnimationParams and asks the view to list effects in one of three
 * modes (2 pairs with the effect category, 1 with an out effect, 0 with any effect). Mode and
 * slider callbacks write startTime, endTime, animation types and category into that shared
 * AnimationParams, then recompute the item's timeline length, restart the preview and queue a
 * draft save. The preview is a runnable on a lazily created HandlerThread that advances the item's
 * time by 30 ms every 30 ms while canLoop holds. A DurationScaler built in restoreState converts
 * between those microsecond times and 0–1 slider fractions.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.draft.DraftOpener;
import app.draft.DraftSaver;
import app.draft.ProjectStore;
import app.export.AppPrefs;
import app.graphic.edit.ItemSnapshotUtils;
import app.mvp.view.ItemDurationView;
import app.presenter.BasePresenter;
import app.util.AppLog;
import app.util2.DurationScaler;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.videoengine.VideoClip2;

import graphics.timeline.TimelineLayoutUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import strings.StringDecoder;

public class ItemDurationPresenter extends BasePresenter<ItemDurationView> {

    /**
     * Posts to a background HandlerThread created by the first createLoopRunnable call, and stays
     * null until then.
     */
    private Handler handler;
    private AnimationParams itemEntity;
    private long startOffset;
    private long duration;
    /**
     * Preview time in microseconds. It is advanced by 30,000 on the handler thread and reset to 0
     * on wrap, restart or stop.
     */
    private long loopPosition;
    private String logTag = StringDecoder.decode("", "");
    /**
     * Kept so the same runnable can be removed and reposted. stopPlayback nulls it, so the next
     * startLoop builds a fresh one.
     */
    private Runnable loopRunnable;
    /**
     * Written by the loop on the handler thread when canLoop fails; resumeLoop reposts only while
     * it is true.
     */
    private boolean paused;  // 是否是暂停状态
    /**
     * Read from the arguments in onCreate and passed unchanged to every effect list load.
     */
    private int requestType;  // 显示的效果类型
    private BorderedGraphicItem currentItem;
    /**
     * Created in restoreState from startOffset. It stays null when onCreate found no item, so
     * every slider getter, setter and formatter needs a successful onCreate.
     */
    private DurationScaler timeMapper;

    private MediaPlayerWrapper player = MediaPlayerWrapper.getInstance();
    private ItemManager itemManager = ItemManager.getInstance(context);
    private TimelineManager clipManager = TimelineManager.getInstance(context);
    private ClipManager bgManager = ClipManager.getInstance(context);
    private ClipManager3 pipManager = ClipManager3.getInstance(context);
    private AudioClipManager textManager = AudioClipManager.getInstance(context);
    private DraftSaver cacheManager = DraftSaver.getInstance();
    /**
     * Null when the view has no host activity, in which case applyRenderState queues nothing.
     */
    private ProjectStore renderer = createRenderer();

    public ItemDurationPresenter(ItemDurationView animationView) {
        super(animationView);
    }

    /**
     * 是否显示时间模式
     *
     * @return
     */
    private boolean isTimeBased() {
        return itemEntity != null && itemEntity.isEffectCategory();
    }

    private boolean canUseType(int type) {
        // && binds tighter than ||, so each index needs its own flag: 2 the effect category, 1 an
        // out effect, 0 any effect. Other indices are never usable, and itemEntity must be
        // non-null.
        return itemEntity.isEffectCategory() && type == 2
                || itemEntity.hasAnyOutEffect() && type == 1
                || itemEntity.hasAnyEffect() && type == 0;
    }

    private void loadDataSource() {
        // The first callback is ignored; the second receives the list and then picks the starting
        // mode from itemEntity.
        EffectListPresenter.INSTANCE.loadItems(context, requestType,
                itemEntity.isEffectCategory(), enabled -> {
                }, list -> {
                    view.setItems(list);
                    int mode = 0;
                    if (itemEntity.isEffectCategory()) {
                        mode = 2;
                        // 时间模式
                    } else if (itemEntity.hasAnyEffect() || !itemEntity.hasAnyOutEffect()) {
                        mode = 0;
                    } else {
                        mode = 1;
                    }
                    view.setMode(mode);
                });
    }

    public boolean isSameMode(int oldMode, int newMode) {
        // True only when the modes differ and one side is 2. Equal modes give false, and so does
        // switching between 0 and 1.
        if (oldMode == newMode) {
            return false;
        } else {
            return oldMode == 2 || newMode == 2;
        }
    }

    public void showModeDialog(int mode) {
        // Sets the time-based flag only for mode 2, and shows the given mode instead of
        // recomputing it from itemEntity.
        EffectListPresenter.INSTANCE.loadItems(context, requestType,
                mode == 2, enabled -> {
                }, list -> {
                    view.setItems(list);
                    view.setMode(mode);
                });
    }

    private void stopLoop() {
        if (handler == null) {
            return;
        }
        try {
            // 防止发出刷新
            handler.removeCallbacksAndMessages(null);
            // quitSafely is posted rather than called, so the thread ends after this message. The
            // handler field itself stays non-null.
            handler.post(() -> {
                Looper looper = handler.getLooper();
                if (looper != null) {
                    looper.quitSafely();
                }
            });
        } catch (Throwable e) {
            AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), e);
        }
    }

    /**
     * 重新开始效果，停止后再次播放
     */
    private void resetAndStartLoop() {
        if (currentItem == null) {
            return;
        }

        loopPosition = 0;
        // The item's renderer is dropped before the loop restarts from position 0.
        currentItem.releaseRenderer();

        if (loopRunnable != null) {
            // Removing first leaves at most one queued copy, which keeps the tick rate at one per
            // 30 ms.
            handler.removeCallbacks(loopRunnable);
            handler.post(loopRunnable);
        }

        refreshPlayer();
    }

    private void seekToStart() {
        if (currentItem == null) {
            return;
        }
        // Puts the item back on the saved times (duration, 0, startOffset); onPause uses this.
        TimelineLayoutUtils.setItemTimes(currentItem, duration, 0, startOffset);

        // 重置播放位置
        player.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopPlayback turns the frame off and rewinds; the frame is switched back on below once
        // the loop is stopped.
        stopPlayback();
        stopLoop();
        if (currentItem != null) {
            currentItem.setFrameEnabled(true);
        }

        // 隐藏编辑框
        view.setEffectItem(null);
        refreshPlayer();
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    public void resumeLoop() {
        // A missing item, handler or runnable means no loop was ever started, so there is nothing
        // to resume.
        if (currentItem == null || handler == null || loopRunnable == null) {
                return;
            }
            // A non-negative sourceStart first recomputes the item length, while
            // createLoopRunnable needs it strictly positive.
            if (currentItem.getSourceStart() >= 0) {
                this.updateTimeline();
            }
        // Only a loop that paused itself, and can now run, is reposted, after 30 ms; a running
        // loop is left alone.
        if (paused && canLoop()) {
            handler.removeCallbacks(loopRunnable);
            handler.postDelayed(loopRunnable, 30);
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle state) {
        super.onCreate(intent, args, state);
        currentItem = findItemFromBundle(args);
        // Without an item the presenter stays inert: itemEntity, timeMapper and the view's effect
        // item remain unset.
        if (currentItem == null) {
            return;
        }

        requestType = readMode(args);
        itemManager.selectItem(currentItem);
        itemManager.selectCurrentItemOnly();  // 只选择当前项，其他项取消选择
        itemManager.setEffectItemsEnabled(true);

        // restoreState must run before any slider call since it creates timeMapper; loadDataSource
        // reads itemEntity, so it runs last.
        restoreState(state);
        itemEntity = this.currentItem.getClipInfo();
        this.view.setEffectItem(currentItem);
        this.loadDataSource();
    }

    private int readMode(Bundle bundle) {
        // A missing bundle or key gives 0, as in readItemIndex.
        return (bundle != null) ? bundle.getInt(StringDecoder.decode("", ""), 0) : 0;
    }

    private int readItemIndex(Bundle bundle) {
        return (bundle != null) ? bundle.getInt(StringDecoder.decode("", ""), 0) : 0;
    }

    private BorderedGraphicItem findItemFromBundle(Bundle bundle) {
        int id = readItemIndex(bundle);
        GraphicItem graphicItem = itemManager.getItemAt(id);
        AppLog.error(logTag, StringDecoder.decode("", "") + id + StringDecoder.decode("", "") + graphicItem + StringDecoder.decode("", "") + itemManager.getItemCount());
        // If the indexed slot is not a BorderedGraphicItem, the selected item is tried instead;
        // null is returned when that fails too.
        if (!(graphicItem instanceof BorderedGraphicItem)) {
            graphicItem = itemManager.getSelectedItem();
        }

        if (graphicItem instanceof BorderedGraphicItem) {
            return (BorderedGraphicItem) graphicItem;
        }
        return null;
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Missing keys restore 0.
        this.startOffset = state.getLong(StringDecoder.decode("", ""), 0);
        this.duration = state.getLong(StringDecoder.decode("", ""), 0);
    }

    public void saveState() {
        // Queues a draft save of the current timeline; setDurationByRatio does not do this itself.
        applyRenderState();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putLong(StringDecoder.decode("", ""), duration);
        state.putLong(StringDecoder.decode("", ""), startOffset);
    }

    /**
     * 获取左侧（显示动画之前）的时长百分比，进度条位置
     * 0~1之间，区间中的比例
     *
     * @return
     */
    public float getDisplayStart() {
        // Reads startTime back through timeMapper as a 0–1 fraction for the slider position.
        return timeMapper.inverseInterpolate(itemEntity.startTime);
    }

    public float getDurationProgress() {
        // startTime as a fraction on the shift scale, which setDurationByRatio writes with outside
        // the effect category.
        return timeMapper.toShiftFraction(itemEntity.startTime);
    }

    public float getFadeOutProgress() {
        // endTime as a fraction on the span scale, which setFadeOut writes with.
        return timeMapper.toSpanFraction(itemEntity.endTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        seekToStart();
    }

    public void changeMode(int mode, int type) {
        if (itemEntity == null || currentItem == null) {
            return;
        }

        // Codes up to 11 set animation types through applyTimeMode, and 12–21 set the category
        // through applyItemMode. Codes of 22 and above change no params but still restart, resize
        // and save.
        if (mode <= 11) { //开始位置和结束位置模式，显示时间
            // The mode argument becomes applyTimeMode's first parameter (type) and type its second
            // (mode). For example, changeMode(5, 0) sets both inAnimationType and outAnimationType
            // to 5.
            applyTimeMode(mode, type);
        } else if (mode < 22) {  // 重复方式，显示次数
            applyItemMode(mode);
        }

        // Order: restart the preview on the new params, resize the item, show the type, then queue
        // a save that includes that timeline.
        resetAndStartLoop();
        updateTimeline();
        view.setMode(type);
        applyRenderState();
    }

    public String formatFadeIn(float ratio) {
        // The microsecond value divided by 1,000,000 gives seconds for the pattern; for example,
        // 1,500,000 becomes 1.5.
        long offset = timeMapper.interpolateDuration(ratio);
        return String.format(StringDecoder.decode("", ""), offset / 1000_000f);
    }

    public void stopPlayback() {
        // loopRunnable is only non-null after createLoopRunnable has created handler, so handler
        // is set here.
        if(loopRunnable != null) {
            handler.removeCallbacks(loopRunnable);
            loopRunnable = null;
        }

        if (currentItem != null) {
            // canLoop reads isAnimating, so a tick still on the queue sees false and pauses
            // instead of stepping.
            currentItem.setAnimating(false);
            currentItem.setFrameEnabled(false);
            loopPosition = 0;
            currentItem.releaseRenderer();
            refreshPlayer();
        }
    }

    private void refreshPlayer() {
        player.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writes the computed length back to the item before the screen stops.
        updateTimeline();
    }

    public void startLoop() {
        loopPosition = 0;
        // The runnable, and the handler thread with it, is created on the first call and reused
        // afterwards.
        if (loopRunnable == null) {
            loopRunnable = createLoopRunnable();
        }
        if (currentItem != null) {
            currentItem.setFrameEnabled(true);
            // Animating must be set before posting; otherwise the first tick's canLoop check fails
            // and the loop pauses at once.
            currentItem.setAnimating(true);  // 开始播放
        }

        if (loopRunnable != null) {
            handler.removeCallbacks(loopRunnable);
            handler.post(loopRunnable);
        }
    }

    public AnimationParams getItemEntity() {
        return itemEntity;
    }

    public void setDurationByRatio(float ratio) {
        // Effect-category items map the ratio through interpolateDuration, others through
        // fractionOfShift. The microsecond result becomes startTime and resizes the item, without
        // a draft save.
        long value = itemEntity.isEffectCategory()
                ? timeMapper.interpolateDuration(ratio)
                : timeMapper.fractionOfShift(ratio);
        itemEntity.startTime = value;
        updateTimeline();
    }

    public void refreshEnabled(int selectedIndex) {
        // The null check short-circuits before canUseType, which dereferences itemEntity.
        view.setActionEnabled(itemEntity != null && itemEntity.hasAnyAnimation() && canUseType(selectedIndex));
    }

    public void setFadeOut(float ratio) {
        // Unlike setDurationByRatio, this also queues a draft save after resizing.
        itemEntity.endTime = timeMapper.fractionOfSpan(ratio);
        updateTimeline();
        applyRenderState();
    }

    public String formatFadeOut(float ratio) {
        // The span-scale value in microseconds is shown in seconds, matching what setFadeOut would
        // store for this ratio.
        long offset = timeMapper.fractionOfSpan(ratio);
        return String.format(StringDecoder.decode("", ""), offset / 1000_000f);
    }

    public String formatDuration(float ratio) {
        // Formats the same shift-scale value that it logs.
        long offset = timeMapper.fractionOfShift(ratio);
        AppLog.error(logTag, String.format(StringDecoder.decode("", ""), offset / 1000_000f));
        return String.format(StringDecoder.decode("", ""), offset / 1000_000f);
    }

    private void restoreState(Bundle bundle) {
        // Without saved state, startOffset is taken from getDuration and duration from
        // getSourceStart. With a bundle the current fields are kept. Either way timeMapper is
        // rebuilt from startOffset.
        if (bundle == null && currentItem != null) {
            startOffset = currentItem.getDuration();
            duration = currentItem.getSourceStart();
        }
        timeMapper = new DurationScaler(startOffset);
    }

    // 进入动画，退出动画，循环播放，形状预设
    private void applyItemMode(int mode) {
        // All in/out animation and loop types are cleared so only the chosen category applies.
        itemEntity.inAnimationType = 0;
        itemEntity.outAnimationType = 0;
        itemEntity.inLoopType = 0;
        itemEntity.outLoopType = 0;

        if (!itemEntity.isEffectCategory()) {
            // Non-effect items get default timing: startTime 600 ms (600,000 µs) and endTime 0.
            itemEntity.startTime = TimeUnit.MILLISECONDS.toMicros(600);
            itemEntity.endTime = TimeUnit.SECONDS.toMicros(0);
        }
        // Queried while category still holds its previous value, before the assignment below.
        view.setCategorySelected(itemEntity.differsFromCategory(mode));
        itemEntity.category = mode;
    }

    private void applyRenderState() {
        if (renderer != null) {
            TimelineSnapshot requestParams = buildSaveParams();
            cacheManager.requestSave(renderer, requestParams);
        }
    }

    private TimelineSnapshot buildSaveParams() {
        // The snapshot is always captured. Timeline fields are filled only inside
        // VideoEditActivity and otherwise left as constructed.
        TimelineSnapshot requestParams = new TimelineSnapshot();
        requestParams.cropInfo = ItemSnapshotUtils.captureSnapshot(context);
        if (view.getHostActivity() instanceof VideoEditActivity) {
            requestParams.offsetX = clipManager.getGlobalRatio();
            requestParams.offsetY = clipManager.getBaseRatio();
            requestParams.startTime = clipManager.getTotalDuration();
            requestParams.mediaClips = clipManager.getClipInfos();

            requestParams.effectClips = bgManager.getClipsCopy();
            requestParams.clipSegments = pipManager.cloneItems();
            requestParams.pipClips = new ArrayList<>(textManager.cloneAll());
            requestParams.tags = new ArrayList<>();
            // One media tag per clip, in clip index order.
            for (int i = 0; i < clipManager.getClipCount(); i++) {
                VideoClip2 clip = clipManager.getClip(i);
                requestParams.tags.add(clip.getMediaInfo().getTag());
            }
        }
        return requestParams;
    }

    // 开始位置、结束位置、动画预设
    private void applyTimeMode(int type, int mode) {
        // Switching to animation types clears category and outLoopType.
        itemEntity.category = 0;
        itemEntity.outLoopType = 0;

        // A 600 ms default startTime is given only when no in/out or loop animation existed before
        // this change.
        if (!itemEntity.hasInOrOut() && !itemEntity.hasLoop()) {
            itemEntity.startTime = TimeUnit.MILLISECONDS.toMicros(600);
    }

        // Mode 0 also sets the in type and clears its loop. Every call sets the out type, and the
        // view flags are queried before each assignment.
        if (mode == 0) {
            view.setInTypeSelected(itemEntity.differsFromInType(type));
            itemEntity.inLoopType = 0;
            itemEntity.inAnimationType = type;
        }
        view.setOutTypeSelected(itemEntity.differsFromOutType(type));
        itemEntity.outAnimationType = type;
    }

    private void updateTimeline() {
        if (currentItem == null) {
            return;
        }
        long value = this.computeEditDuration();
        // A negative value means no entity or item, so nothing is written.
        if (value < 0) {
            return;
        }
        TimelineLayoutUtils.setItemTimes(currentItem, 0, 0, value);
    }

    private long computeEditDuration() {
        if (itemEntity == null || currentItem == null) {
            return -1;
        }
        long value;
        // Effect category: startTime + endTime. Otherwise 1 s plus startTime for each side
        // present. With startTime 600,000 µs, both sides give 2,200,000, one gives 1,600,000 and
        // none gives 1,000,000.
        if (isTimeBased()) {
            value = itemEntity.startTime + itemEntity.endTime;
        } else {
            value = itemEntity.startTime * 2 + 1000000;
            if (!itemEntity.hasAnyEffect()) {
                value -= itemEntity.startTime;
            }
            if (!itemEntity.hasAnyOutEffect()) {
                value -= itemEntity.startTime;
            }
        }
        return value;
    }

    private Runnable createLoopRunnable() {
        // With no item this returns null, and startLoop then posts nothing.
        if (currentItem == null) {
            return null;
        }

        if (currentItem.getSourceStart() > 0) {
            this.updateTimeline();
        }

        if (handler == null) {
            // The thread is named with logTag and started once; its looper runs every tick until
            // stopLoop quits it.
            HandlerThread thread = new HandlerThread(logTag);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return new Runnable() {
            final Runnable loopStep = new Runnable() {
                @Override
                public void run() {
                    // Wraps at getSourceEnd. With an end of 1,000,000 µs, positions run 0, 30,000
                    // … 990,000; the next tick sees 1,020,000 and restarts at 0.
                    if (loopPosition >= currentItem.getSourceEnd()) {
                        loopPosition = 0;
                    }
                    // 设置效果
                    currentItem.setTime(loopPosition);
                    loopPosition += 30 * 1000;
                }
            };

            @Override
            public void run() {
                // paused is recomputed on every tick. When canLoop fails the runnable is not
                // reposted, so the loop ends until resumeLoop or startLoop posts it.
                paused = !canLoop();
                if (paused) {
                    // 暂停不循环
                    return;
                }

                currentItem.setAnimating(true);
                loopStep.run();
                refreshPlayer();
                // A 30 ms delay matches the 30,000 µs step, so preview time follows real time.
                handler.postDelayed(this, 30);
            }
        };
    }

    private boolean canLoop() {
        return currentItem != null && itemEntity != null && itemEntity.hasAnyAnimation() && currentItem.isAnimating();
    }

    private ProjectStore createRenderer() {
        // Runs as a field initializer while the presenter is constructed; the device id is handed
        // to DraftOpener as its token.
        if (view.getHostActivity() == null) {
            return null;
        }
        String token = AppPrefs.getDeviceId(context);
        return new DraftOpener(context, token);
    }


}

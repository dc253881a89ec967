/*
 * Drives the screen that edits one sticker or text item already on the video. On creation it picks
 * the item from the arguments' index, or falls back to the selected item, keeps a clone of it as
 * the backup, and remembers the item's timeline start and duration. During editing, the selection
 * and item-change callbacks lay the backup's timing and animation onto the item for a preview and
 * then put the item's own animation back, while the position helpers keep seeks one step inside
 * the item's range. The backup, the time range and the initial play flag survive through the
 * saved-instance bundle.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.draft.DraftSaver;
import app.draft.ProjectStore;
import app.draft.VideoProjectStore;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import app.export.AppPrefs;
import app.graphic.edit.ItemSnapshotUtils;
import app.mvp.view.GraphicItemEditView;
import app.presenter.BasePresenter;
import app.util.AppLog;
import app.util.ThreadUtils;
import app.util2.EventBusHelper;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem2;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem2;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.ImageMaskManager;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.fragment.video.StickerEditFragment;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;

import events.ItemUpdateEvent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import strings.StringDecoder;

import graphics.timeline.TimelineLayoutUtils;

public class GraphicItemEditPresenter extends BasePresenter<GraphicItemEditView>
        implements MediaListenerManager.Listener {

    /**
     * One hundredth of a second in microseconds: 1,000,000 × 0.01 = 10,000. It is the margin that
     * keeps seek positions strictly inside the item's range.
     */
    private static final long SEEK_STEP =
            (long) (TimeUnit.SECONDS.toMicros(1L) * 0.01f);
    private final String TAG = StringDecoder.decode("", "");

    private final ItemManager mItemsManager;
    private final MediaPlayerWrapper mPlayer;
    private final MediaListenerManager mEventManager;

    /**
     * Writes the snapshot from buildSessionData into mEditTimer when an edit is committed.
     */
    private DraftSaver mVideoTimer;


    private TimelineManager mClipManager;


    private ClipManager mClips;




    private ClipManager3 mAudioManager;


    private AudioClipManager mEffectManager;

    /**
     * The item being edited. It is null when neither the indexed item nor the selected item is a
     * BorderedGraphicItem; onCreate then stops early, and most public calls assume it was set.
     */
    private BorderedGraphicItem mCurrentItem;

    /**
     * True when the item manager held no items at first creation. It is passed to closeEditor when
     * an added item ends the edit.
     */
    private boolean mInitiallyPlaying = false;

    /**
     * The item's timeline duration and start, captured on a fresh creation or restored from the
     * bundle. commitTrim writes them back, and the position helpers treat them as the item's
     * range.
     */
    private long duration;
    private long startTime;
    /**
     * Clone of the item as it was when editing began. It is compared with the item to decide
     * whether a history step is recorded.
     */
    private BorderedGraphicItem mBackupItem;
    /**
     * Clone of the item's own animation params, taken by backupCurrentItem before the backup's
     * params overwrite them, so that applyBackupEffect can put them back.
     */
    private AnimationParams mBackupEffect;

    /**
     * Draft store. It is null unless the host activity is a VideoEditActivity, and in that case
     * commitSessionData does nothing.
     */
    private ProjectStore mEditTimer;

    public GraphicItemEditPresenter(GraphicItemEditView view) {
        super(view);
        this.mItemsManager = ItemManager.getInstance(context);
        this.mPlayer = MediaPlayerWrapper.getInstance();
        this.mEventManager = MediaListenerManager.getInstance(context);
        // The listener is removed again in onDestroy.
        mEventManager.addListener(this);
        mClipManager = TimelineManager.getInstance(context);
        mClips = ClipManager.getInstance(context);

        mAudioManager = ClipManager3.getInstance(context);
        mEffectManager = AudioClipManager.getInstance(context);
        mVideoTimer = DraftSaver.getInstance();
        mEditTimer = createController();
    }

    public void onItemChanged(GraphicItem2 item) {
        applyItemChange(item);
    }

    /**
     * Only image items whose image path ImageMaskManager supports take the flag; other items
     * ignore it.
     */
    public void setItemFlag(boolean flag) {
        if (isSupportedItem(mCurrentItem)) {
            ((ImageItem2) mCurrentItem).setShouldCacheResult(flag);
        }
    }

    /**
     * Opacity arrives as a percentage, so 75 becomes 0.75f.
     */
    public void setItemOpacity(int opacity) {
        mCurrentItem.setOpacity(opacity / 100.0f);
        mPlayer.stop();
    }

    @Override
    public void onMediaChanged(MediaListenerManager manager, int index, int count) {
        // The animators of the item and its backup are turned off whenever the media list changes.
        // ThreadUtils.post defers this work instead of running it inside the callback.
        ThreadUtils.post(this::disableItems);
    }

    /**
     * Re-applies the item's current timeline start and duration through TimelineLayoutUtils, then
     * copies the params saved by backupCurrentItem back into it. After backupCurrentItem, this
     * leaves the item with the backup's timing and its own animation.
     */
    private void applyBackupEffect() {
        ClipItem clip = mCurrentItem;
        if (clip != null) {
            TimelineLayoutUtils.setItemTimes(clip, clip.getTimelineStart(), 0L,
                    mCurrentItem.getDuration());
            if (mBackupEffect != null) {
                mCurrentItem.getClipInfo().copyFrom(mBackupEffect);
            }
        }
    }

    /**
     * Only a fresh creation takes the range from the item. After a restore, startTime and duration
     * come from onRestoreInstanceState, so the range the edit began with is kept.
     */
    private void restoreTimeRange(Bundle bundle) {
        if (bundle == null) {
            ClipItem clip = mCurrentItem;
            if (clip != null) {
                duration = clip.getDuration();
                startTime = mCurrentItem.getTimelineStart();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate changed: every item becomes selectable again, and the animators of
        // the item and its backup are re-enabled.
        super.onDestroy();
        mEventManager.removeListener(this);
        mItemsManager.setAllItemsSelectable(true);
        setItemsEnabled(true);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle arguments, Bundle bundle) {
        super.onCreate(intent, arguments, bundle);
        // A restored screen keeps the flag read in onRestoreInstanceState instead.
        if (bundle == null) {
            mInitiallyPlaying = hasNoClips();
        }
        mCurrentItem = restoreCurrentItem(arguments);
        // Moves the item's animator to the player's last position before editing starts.
        seekItemToPlayer();

        // A backup restored from the bundle is kept, so a clone is made only when none exists. A
        // failed clone leaves mBackupItem null, which makes isSameItem report a change.
        if (mCurrentItem != null && mBackupItem == null) {
            try {
                mBackupItem = (BorderedGraphicItem) mCurrentItem.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        if (mCurrentItem == null) {
            return;
        }

        restoreTimeRange(bundle);

        // While the screen is open, only the edited item stays selected and secondary items are
        // disabled. onDestroy makes every item selectable again.
        mItemsManager.selectItem(mCurrentItem);
        mItemsManager.setSecondaryItemsEnabled(false);
        mItemsManager.selectCurrentItemOnly();
        mItemsManager.setEffectItemsEnabled(true);
        view.setItemSupported(isSupportedItem(mCurrentItem));
        mPlayer.stop();

        view.requestRender();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // These keys must match the ones written in onSaveInstanceState.
        mInitiallyPlaying = bundle.getBoolean(StringDecoder.decode("", ""), false);
        String backupItem = bundle.getString(StringDecoder.decode("", ""), "");
        duration = bundle.getLong(StringDecoder.decode("", ""),
                0L);
        startTime = bundle.getLong(StringDecoder.decode("", ""),
                0L);
        // An empty string skips parsing and keeps the current backup. Otherwise the JSON is parsed
        // as ImageItem first, and as ImageItem2 only when that gives null. A parse error is
        // printed and leaves the field null.
        if (!TextUtils.isEmpty(backupItem)) {
            Gson gson = new Gson();
            mBackupItem = null;
            try {
                mBackupItem = gson.fromJson(backupItem, ImageItem.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (mBackupItem == null) {
                try {
                    mBackupItem = gson.fromJson(backupItem, ImageItem2.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putBoolean(StringDecoder.decode("", ""),
                mInitiallyPlaying);
        bundle.putLong(StringDecoder.decode("", ""), startTime);
        bundle.putLong(StringDecoder.decode("", ""), duration);
        // The backup is written as JSON only when one exists. A missing entry reads back as an
        // empty string and leaves the backup untouched.
        if (mBackupItem != null) {
            Gson gson = new Gson();
            bundle.putString(StringDecoder.decode("", ""),
                    gson.toJson(mBackupItem));
        }
    }

    /**
     * Looks at the manager's selected item rather than mCurrentItem, and returns false when
     * nothing is selected.
     */
    public boolean hasAnimation() {
        BorderedGraphicItem item =
                (BorderedGraphicItem) mItemsManager.getSelectedItem();
        if (item == null) {
            return false;
        }
        return item.getClipInfo().hasAnimation();
    }

    /**
     * First closes the sticker fragment and re-enables the item's frame; the rest runs only when
     * the manager holds at least one secondary item. It then navigates back when the arguments
     * carry the edit flag; otherwise it seeks the player inside the item and closes the editor.
     * Finally it restores the saved time range, records a history step if the item differs from
     * the backup, and saves the draft.
     */
    public void applyEdit() {
        if (mCurrentItem == null) {
            return;
        }

        ((GraphicItemEditView) this.view).removeFragment(StickerEditFragment.class);
        mCurrentItem.setFrameEnabled(true);

        if (mItemsManager.getSecondaryItemCount() > 0) {
            setItemFlag(true);
            syncBackupSettings();
            if (readEditFlag(view.getArguments())) {
                view.navigateBack();
            } else {
                seekToCurrentPosition();
                view.closeEditor(false);
            }
            commitTrim();
            recordIfModified(false);
            commitSessionData();
        }
    }

    private void commitSessionData() {
        if (mEditTimer != null) {
            TimelineSnapshot snapshot = buildSessionData();
            mVideoTimer.save(mEditTimer, snapshot);
        }
    }

    /**
     * The player's position is clamped into [startTime, startTime + duration], moved a step off
     * the edges, and capped at the total timeline duration. The clip under that time, and the time
     * inside that clip, become the seek target. For example, with startTime 2,000,000 and duration
     * 3,000,000, position 6,000,000 clamps to 4,990,000, which mapToEditPosition leaves as it is.
     */
    private void seekToCurrentPosition() {
        if (mCurrentItem == null) {
            return;
        }
        long time = Math.min(mapToEditPosition(clampPositionToClip(mPlayer.getCurrentPosition())),
                mClipManager.getTotalDuration());

        VideoClipItem clip = mClipManager.getClipAt(time);
        int index = mClipManager.indexOfClip(clip);
        long clipTime = toClipLocalTime(index, time);
        mPlayer.seekTo(index, clipTime, true);
        view.setSeekPosition(index, clipTime);
    }

    /**
     * Checks each item for null, because onDestroy and the media callback can run when onCreate
     * found no item.
     */
    private void setItemsEnabled(boolean enabled) {
        if (mCurrentItem != null) {
            mCurrentItem.setAnimatorEnabled(enabled);
        }
        if (mBackupItem != null) {
            mBackupItem.setAnimatorEnabled(enabled);
        }
    }

    private void disableItems() {
        setItemsEnabled(false);
    }

    /**
     * An item added while this screen is open is removed from the manager again, and the edit
     * ends. It navigates back when the arguments carry the edit flag; otherwise it calls
     * closeEditor with the initial play flag.
     */
    public void onItemAdded(GraphicItem2 item) {
        mItemsManager.removeItem(item);
        view.refreshItems();
        ((GraphicItemEditView) view).removeFragment(StickerEditFragment.class);

        if (readEditFlag(view.getArguments())) {
            view.navigateBack();
        } else {
            view.closeEditor(mInitiallyPlaying);
        }

        view.requestRender();
        mPlayer.stop();
    }

    /**
     * Index of the selected item in the manager, or 0 when nothing is selected.
     */
    public int getCurrentItemIndex() {
        GraphicItem2 item = mItemsManager.getSelectedItem();
        AppLog.error(TAG, StringDecoder.decode("", "") + item);
        if (item != null) {
            return mItemsManager.indexOfItem(item);
        }
        return 0;
    }

    public float getItemOpacity() {
        return mCurrentItem.getOpacity();
    }

    private void seekItemToPlayer() {
        if (mCurrentItem != null) {
            mCurrentItem.getAnimator().seekTo(mPlayer.getLastPosition());
        }
    }

    /**
     * Evaluates the item's animation at the player's last position as if the item started where
     * the backup starts, then restores its own start. Animators are enabled only around the update
     * and are left off afterwards.
     */
    private void previewBackupItem() {
        long startTime = mCurrentItem.getTimelineStart();
        mCurrentItem.setTimelineStart(
                mBackupItem.getTimelineStart());
        long time = mPlayer.getLastPosition();

        setItemsEnabled(true);
        mCurrentItem.getAnimator().update(time);
        setItemsEnabled(false);

        mCurrentItem.setTimelineStart(startTime);
    }

    /**
     * Returns early unless three things hold: the item has keyframes, its opacity differs bit for
     * bit from the backup's, and the player's last position lies within the backup's timeline
     * range. Otherwise it re-evaluates the animation at that position using the backup's start,
     * takes the backup's position, turns the animator on, restores the item's own start and
     * redraws.
     */
    private void syncBackupSettings() {

        if (mCurrentItem.getKeyframeCount() == 0) {
            return;
        }

        if (Float.floatToIntBits(mCurrentItem.getOpacity()) == Float.floatToIntBits(mBackupItem.getOpacity())) {
            return;
        }

        long time = mPlayer.getLastPosition();
        if (time < mBackupItem.getTimelineStart()
                || time > mBackupItem.getTimelineEnd()) {
            return;
        }

        long startTime = mCurrentItem.getTimelineStart();
        mCurrentItem.setTimelineStart(
                mBackupItem.getTimelineStart());
        mCurrentItem.getAnimator().update(time);
        mCurrentItem.setPosition(mBackupItem.getPosition());
        mCurrentItem.setAnimatorEnabled(true);
        mCurrentItem.setOpacity(mCurrentItem.getOpacity());
        mCurrentItem.setTimelineStart(startTime);
        view.requestRender();
    }

    /**
     * True when the manager has neither secondary nor primary items.
     */
    private boolean hasNoClips() {
        return mItemsManager.getSecondaryItemCount() + mItemsManager.getPrimaryItemCount() <= 0;
    }

    /**
     * Converts a timeline time into a time inside clip clipIndex; -1 returns the time unchanged. A
     * time at or past the clip's end is pulled back below it. For example, with start offset
     * 4,000,000 and timeline duration 2,000,000, time 6,000,000 gives 2,000,000, which becomes
     * 1,999,999. Negative results become 0.
     */
    private long toClipLocalTime(int clipIndex, long time) {
        if (clipIndex == -1) {
            return time;
        }

        long localTime = time - mClipManager.getStartOffset(clipIndex);
        VideoClip2 clip = mClipManager.getClip(clipIndex);
        if (clip != null && localTime >= clip.getTimelineDuration()) {
            localTime = Math.min(localTime - 1, clip.getTimelineDuration() - 1);
        }
        return Math.max(0L, localTime);
    }

    /**
     * Always captures the item snapshot. The clip, effect, audio and pip lists, and the media
     * identifier of each clip in timeline order, are added only when the host is a
     * VideoEditActivity.
     */
    private TimelineSnapshot buildSessionData() {
        TimelineSnapshot data = new TimelineSnapshot();
        data.cropInfo = ItemSnapshotUtils.captureSnapshot(context);
        if (this.view.getActivity() instanceof VideoEditActivity) {
            data.offsetX = mClipManager.getGlobalRatio();
            data.offsetY = mClipManager.getBaseRatio();
            data.startTime = mClipManager.getTotalDuration();


            data.mediaClips = mClipManager.getClipInfos();
            data.effectClips = mClips.getClipsCopy();

            data.clipSegments = mAudioManager.cloneItems();
            data.pipClips = mEffectManager.cloneAll();
            data.tags = new ArrayList<>();
            for (int i = 0; i < mClipManager.getClipCount(); i++) {
                VideoClip2 video = mClipManager.getClip(i);
                data.tags.add(video.getMediaInfo().getIdentifier());
            }

        }
        return data;
    }


    protected int getTitleResId() {
        return AnalyticsEvent.ITEM_EDIT;
    }

    /**
     * Returns a VideoProjectStore on the draft path only for a VideoEditActivity host. Any other
     * host, or no activity yet, gives null.
     */
    private ProjectStore createController() {
        FragmentActivity activity = view.getActivity();
        VideoProjectStore store = null;
        if (activity == null) {
            return null;
        }
        String path = AppPrefs.getDraftPath(context);
        return view.getActivity() instanceof VideoEditActivity ? new VideoProjectStore(context, path) : store;
    }

    private int getItemIndex(Bundle bundle) {
        if (bundle != null) {
            return bundle.getInt(StringDecoder.decode("", ""),
                    0);
        }
        return 0;
    }

    /**
     * Takes the item at the index from the arguments, which is 0 when absent. If that item is not
     * a BorderedGraphicItem it falls back to the selected item, and it returns null when that
     * fails too.
     */
    private BorderedGraphicItem restoreCurrentItem(Bundle bundle) {
        int index = getItemIndex(bundle);
        GraphicItem2 item = mItemsManager.getItemAt(index);

        AppLog.error(TAG, StringDecoder.decode("", "") + index
                + StringDecoder.decode("", "") + item + StringDecoder.decode("", "") + mItemsManager.getItemCount());

        if (!(item instanceof BorderedGraphicItem)) {
            item = mItemsManager.getSelectedItem();
        }
        if (item instanceof BorderedGraphicItem) {
            return (BorderedGraphicItem) item;
        }
        return null;
    }

    /**
     * Returns false for null arguments or a missing key.
     */
    private boolean readEditFlag(Bundle data) {
        return data != null && data.getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Two items count as the same when their animation params, matrix, opacity bits and keyframe
     * count match; when both are ImageItem2, their filter params must match too. A null on either
     * side counts as different.
     */
    protected boolean isSameItem(BorderedGraphicItem other, BorderedGraphicItem another) {
        boolean isFilterSame = true;
        if (other != null && another != null) {
            if (other instanceof ImageItem2 && another instanceof ImageItem2) {
                isFilterSame = ((ImageItem2) other).getFilterParams()
                        .equals(((ImageItem2) another).getFilterParams());
            }
            return other.getClipInfo().equals(another.getClipInfo())
                    && other.getMatrix().equals(another.getMatrix())
                    && Float.floatToIntBits(other.getOpacity()) == Float.floatToIntBits(another.getOpacity())
                    && other.getKeyframeCount() == another.getKeyframeCount()
                    && isFilterSame;
        }
        return false;
    }

    public boolean isSupportedItem(BorderedGraphicItem item) {
        if (item instanceof ImageItem2) {
            ImageItem2 imageItem = (ImageItem2) item;
            return ImageMaskManager.isSupported(
                    context, imageItem.getImagePath());
        }
        return false;
    }

    private void postUpdateEvent() {
        EventBusHelper.getInstance().post(new ItemUpdateEvent());
    }

    /**
     * Saves a clone of the item's animation params in mBackupEffect, then gives the item the
     * backup's timeline start, duration and animation params. Callers follow with
     * applyBackupEffect to put the saved params back. Does nothing unless both items exist.
     */
    private void backupCurrentItem() {
        if (mBackupItem == null || mCurrentItem == null) {
            return;
        }

        if (mCurrentItem.getClipInfo() != null) {
            mBackupEffect = (AnimationParams) mCurrentItem.getClipInfo().clone();
        }
        TimelineLayoutUtils.setItemTimes(mCurrentItem,
                mBackupItem.getTimelineStart(), 0L,
                mBackupItem.getDuration());
        mCurrentItem.getClipInfo().copyFrom(mBackupItem.getClipInfo());
    }

    /**
     * Items that are not bordered are logged and ignored. Otherwise the selection is toggled, and
     * a history entry is recorded by type: image items as sticker edits, text items as text edits.
     */
    public void onItemSelected(GraphicItem2 item) {
        if (!(item instanceof BorderedGraphicItem)) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }

        backupCurrentItem();
        item.setSelected(!item.isSelected());

        if (item instanceof ImageItem2 || item instanceof ImageItem) {
            HistoryManager.getInstance(context)
                    .record(AnalyticsEvent.STICKER_EDIT);
        } else if (item instanceof TextItem) {
            HistoryManager.getInstance(context).record(AnalyticsEvent.TEXT_EDIT);
        }

        mPlayer.stop();
        applyBackupEffect();
        postUpdateEvent();
    }

    /**
     * Puts the item back on the start and duration remembered when editing began.
     */
    private void commitTrim() {
        if (mCurrentItem == null) {
            return;
        }

        TimelineLayoutUtils.setItemTimes(mCurrentItem, startTime, 0, duration);
        mPlayer.stop();

    }

    /**
     * The order matters. backupCurrentItem stores the item's own params before overwriting them,
     * previewBackupItem evaluates the animation with the backup's start, and applyBackupEffect
     * restores the stored params.
     */
    public void applyItemChange(GraphicItem2 item) {
        backupCurrentItem();
        previewBackupItem();
        applyBackupEffect();
        postUpdateEvent();
    }

    /**
     * Passing true always reports no change; passing false compares the item with the backup.
     */
    protected boolean isItemModified(boolean enabled) {
        if (enabled) {
            return false;
        }
        return !isSameItem(mCurrentItem, mBackupItem);
    }

    /**
     * With startTime 2,000,000 and duration 3,000,000, position 1,000,000 becomes 2,010,000 and
     * 7,000,000 becomes 4,990,000. Any position strictly between the edges is kept.
     */
    private long clampPositionToClip(long position) {
        long min = startTime;
        long max = duration + min;
        // Keep the position one seek step inside the item's start and end,
        // so the player can seek there.
        long adjusted = position <= min ? min + SEEK_STEP : position;
        return position >= max ? max - SEEK_STEP : adjusted;
    }

    /**
     * Only positions on an edge, or within one step outside it, are moved. With the range
     * 2,000,000 to 5,000,000, 5,004,000 becomes 4,990,000 and 1,995,000 becomes 2,010,000. Farther
     * positions pass through, and the result is never below 0.
     */
    private long mapToEditPosition(long position) {
        if (mCurrentItem == null) {
            return position;
        }
        long startPosition = startTime;
        long endPosition = duration + startPosition;

        // Positions just past the end or just before the start are moved
        // one seek step inside the item's range.
        long result = position <= endPosition + SEEK_STEP && position >= endPosition
                ? endPosition - SEEK_STEP
                : position >= startPosition - SEEK_STEP && position <= startPosition
                ? startPosition + SEEK_STEP : position;

        return Math.max(0L, result);
    }

    public void onItemMoved(GraphicItem2 item) {
        mPlayer.stop();
    }

    protected void recordIfModified(boolean enabled) {
        if (isItemModified(enabled)) {
            HistoryManager.getInstance(context)
                    .record(getTitleResId());
        }
    }

    /**
     * Turns the touched item's animator off and stops playback.
     */
    public void onItemTouchUp(GraphicItem2 item) {
        item.setAnimatorEnabled(false);
        mPlayer.stop();
    }
}

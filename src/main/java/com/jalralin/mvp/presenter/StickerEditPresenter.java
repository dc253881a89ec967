/*
 * Drives editing of one bordered graphic item (sticker, image or text) on top of the video
 * timeline. processCreate picks the item, applies its keyframe at the playhead and keeps a clone
 * of that state. It also records the item's start and duration as the cut range. Edits go through
 * snapshotEditState, which resets timing and animation to the clone's, and then re_initFixedState,
 * which reapplies the item's own timing and the saved animation. When secondary items exist,
 * confirmEdit restores the recorded timing, adds a history entry if the item differs from the
 * clone, and writes a draft Project. The clone, the fade-in flag and the cut range survive
 * recreation through the instance-state Bundle, with the clone stored as Gson JSON.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import alrevia.ItemRestoreHelper;

import app.draft.BaseWorkspace;
import app.draft.SaveDraftBuilder;
import app.draft.VideoWorkspace;
import event.StateChangedEvent;
import app.util3.EventBusManager;
import app.history.BackForwardManager;
import app.history.ResourceIds;
import app.settings.AppPreferences;
import app.mvp.view2.PlaybackView;
import app.util.Logger;
import app.util.ThreadUtils;

import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.ImageCacheManager;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.EffectClipManager;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.Project;
import com.jalralin.instashot.fragment.video.StickerEditFragment;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import presenter.BasePresenter;

import timeline.ItemWidthUtils;

/**
 * Presenter for editing a sticker or text item.
 */
public class StickerEditPresenter extends BasePresenter<PlaybackView>
        implements MediaListenerManager.Listener {
    /**
     * Works out to 1,000,000 µs × 0.01 = 10,000 µs; clampToCutRange and avoidCutEdges both use it
     * as the margin inside the cut range.
     */
    private static final long TOLERANCE_US =
            (long) (TimeUnit.SECONDS.toMicros(1L) * 0.01f); // 10 ms
    private final String tag = "StickerEditPresenter";
    private final ItemManager itemHolder;
    private final MediaPlayerWrapper playbackController;
    private final MediaListenerManager previewManager;
    /**
     * Set only on a fresh create, or read back from the Bundle; removeItem passes it to
     * view.setMuted.
     */
    private boolean allowFadeIn;
    /**
     * Start and length of the cut range in microseconds, taken from the item when editing begins;
     * restoreOldTiming writes them back and the seek clamps use them.
     */
    private long startTimestampUs;
    private long cutDurationUs;

    /**
     * The item's state before edits; isSameItemState compares against it and snapshotEditState
     * copies its timing and animation onto the item.
     */
    private BorderedGraphicItem itemClone;
    private BorderedGraphicItem currentItem;
    /**
     * Animation params saved by snapshotEditState before they are overwritten, so
     * re_initFixedState can copy them back.
     */
    private AnimationParams savedEntity;
    private SaveDraftBuilder stateSaver;
    /**
     * Null when there is no activity or it is not a VideoEditActivity; saveEditState then does
     * nothing.
     */
    private BaseWorkspace editSession;
    private MediaClipManager clipManager;
    private ClipManager effectManager;
    private EffectClipManager filterManager;
    private PipClipManager layerManager;

    /**
     * Registers as a media listener here; processDestroy removes it. The edit session is built
     * now, so it depends on view.getActivity() at construction time.
     */
    public StickerEditPresenter(PlaybackView view) {
        super(view);
        allowFadeIn = false;
        itemHolder = ItemManager.getInstance(context);
        playbackController = MediaPlayerWrapper.getInstance();
        previewManager = MediaListenerManager.getInstance(context);
        previewManager.addListener(this);

        clipManager = MediaClipManager.getInstance(context);
        effectManager = ClipManager.getInstance(context);
        filterManager = EffectClipManager.getInstance(context);
        layerManager = PipClipManager.getInstance(context);

        stateSaver = SaveDraftBuilder.getInstance();
        editSession = createEditSession();
    }

    /**
     * Example with start 1,000,000 and duration 2,000,000 (end 3,000,000): 3,005,000 becomes
     * 2,990,000 and 995,000 becomes 1,010,000, while other values pass through. The end check runs
     * first, so with a zero duration a timestamp equal to the start moves below it. The result is
     * floored at 0.
     */
    private long avoidCutEdges(long timestamp) {
        if (currentItem == null) {
            return timestamp;
        }
        long cutStart = startTimestampUs;
        long cutEnd = cutStart + cutDurationUs;
        // Nudge timestamps close to the range edges just inside the range
        if (timestamp <= cutEnd + TOLERANCE_US && timestamp >= cutEnd) {
            timestamp = cutEnd - TOLERANCE_US;
        } else if (timestamp >= cutStart - TOLERANCE_US && timestamp <= cutStart) {
            timestamp = cutStart + TOLERANCE_US;
        }
        return Math.max(0, timestamp);
    }

    // Re-apply the item's own timing and restore the saved animation.
    private void re_initFixedState() {
        TimelineItem item = currentItem;
        if (item != null) {
            // Uses the item's current start and duration, so any timing that snapshotEditState put
            // on the item stays in effect.
            ItemWidthUtils.applyWidth(item, item.getSourceStart(), 0L, currentItem.getDuration());
            if (savedEntity != null) {
                currentItem.getClipInfo().copyFrom(savedEntity);
            }
        }
    }

    private void re_saveFixedState(Bundle savedInstanceState) {
        // Runs only on a fresh create; after recreation, onRestoreInstanceState supplies these
        // values from the Bundle.
        if (savedInstanceState == null) {
            TimelineItem item = currentItem;
            if (item != null) {
                cutDurationUs = item.getDuration();
                startTimestampUs = currentItem.getSourceStart();
            }
        }
    }

    private void saveEditState() {
        if (editSession != null) {
            Project state = buildEditState();
            stateSaver.save(editSession, state);
        }
    }

    private void syncPlayerPosition() {
        if (currentItem == null) {
            return;
        }
        // Clamp into the cut range, nudge off its edges, then cap at the total duration. Example:
        // range 1,000,000–3,000,000 with player at 3,400,000 gives 2,990,000, which is then mapped
        // to a clip index and a time inside that clip.
        long position = playbackController.getCurrentPosition();

        position = Math.min(avoidCutEdges(clampToCutRange(position)), clipManager.getTotalDuration());
        EditableClip clip = clipManager.getClipAtTime(position);
        int clipIndex = clipManager.indexOfClip(clip);
        long clipLocalTime = toClipRelativeTime(clipIndex, position);
        playbackController.seekToClip(clipIndex, clipLocalTime, true);
        view.setPosition(clipIndex, clipLocalTime);
    }

    /**
     * Applied to both the item and its clone so they stay in the same mode.
     */
    private void setEditingState(boolean isEditing) {
        if (currentItem != null) {
            currentItem.setAnimating(isEditing);
        }
        if (itemClone != null) {
            itemClone.setAnimating(isEditing);
        }
    }

    private void alignStartToPlayhead() {
        if (currentItem != null) {
            // Runs in processCreate before the clone is taken, so the clone captures the item as
            // it looks at the playhead.
            currentItem.getController().applyKeyframeAt(playbackController.getTimelinePosition());
        }
    }

    /**
     * Touches currentItem and itemClone without null checks, so both must exist. The item is
     * animating only while the keyframe is applied, and its own start is put back afterwards.
     */
    private void applyCloneAtPlayhead() {
        // Temporarily use the clone's start time while seeking to the playhead position
        long originalStart = currentItem.getSourceStart();
        currentItem.setSourceStart(itemClone.getSourceStart());

        long position = playbackController.getTimelinePosition();
        setEditingState(true);
        currentItem.getController().applyKeyframeAt(position);
        setEditingState(false);

        currentItem.setSourceStart(originalStart);
    }

    private void commitCloneEdits() {
        // Leaves early when the item has no keyframes, when its opacity has the same bits as the
        // clone's, or when the playhead lies outside the clone's range.
        if (currentItem.getKeyframeCount() == 0) {
            return;
        }
        if (Float.floatToIntBits(currentItem.getOpacity())
                == Float.floatToIntBits(itemClone.getOpacity())) {
            return;
        }
        long position = playbackController.getTimelinePosition();
        if (position < itemClone.getSourceStart() || position > itemClone.getSourceEnd()) {
            return;
        }

        // As in applyCloneAtPlayhead, the clone's start is used only while the keyframe is
        // applied, then the original start is restored; alpha is re-set from the resulting
        // opacity.
        long originalStart = currentItem.getSourceStart();
        currentItem.setSourceStart(itemClone.getSourceStart());
        currentItem.getController().applyKeyframeAt(position);
        currentItem.setTime(itemClone.getTime());
        currentItem.setAnimating(true);
        currentItem.setAlpha(currentItem.getOpacity());
        currentItem.setSourceStart(originalStart);
        view.hidePlayButton();
    }

    @Override
    public void processDestroy() {
        // Unregisters the listener, makes all items selectable again and leaves both items in the
        // animating state.
        super.processDestroy();
        previewManager.removeListener(this);
        itemHolder.setAllItemsSelectable(true);
        setEditingState(true);
    }

    @Override
    public String getPresenterTag() {
        return "StickerEditPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle arguments, Bundle savedInstanceState) {
        super.processCreate(intent, arguments, savedInstanceState);

        // Only a fresh create measures the timeline; a restored presenter keeps the flag read from
        // the Bundle.
        if (savedInstanceState == null) {
            // Fade-in is allowed only when there are no sticker or text items yet.
            allowFadeIn = isTimelineEmpty();
        }

        currentItem = findSelectedItem(arguments);
        alignStartToPlayhead();
        // A clone already present is kept and not replaced. If cloning fails, itemClone stays
        // null, and isSameItemState then always reports a change.
        if (currentItem != null && itemClone == null) {
            try {
                // Keep a copy of the item's original state.
                itemClone = (BorderedGraphicItem) currentItem.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        if (currentItem == null) {
            return;
        }
        // Records the cut range before the item is selected and other items are disabled.
        re_saveFixedState(savedInstanceState);
        itemHolder.selectItem(currentItem);
        itemHolder.setSecondaryItemsEnabled(false);
        itemHolder.selectCurrentItemOnly();
        itemHolder.setEffectItemsEnabled(true);
        // Looping is on only for stickers whose image is cutout material.
        view.setLooping(isAnimatedSticker(currentItem));
        playbackController.refresh();
        view.hidePlayButton();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys match onSaveInstanceState; missing keys fall back to false, 0 or an empty
        // string, and an empty string skips the clone restore.
        allowFadeIn = savedInstanceState.getBoolean("mAllowExecuteFadeIn", false);
        String itemString = savedInstanceState.getString("mCurrentItemClone", "");
        String cloneClass = savedInstanceState.getString("mCurrentItemCloneClass", "");
        cutDurationUs = savedInstanceState.getLong("mOldCutDurationUs", 0L);
        startTimestampUs = savedInstanceState.getLong("mOldStartTimestampUs", 0L);
        if (!TextUtils.isEmpty(itemString)) {
            Gson gson = new Gson();
            itemClone = null;
            try {
                // The JSON holds no type, so the saved class name is used; without one it is
                // tried as an ImageItem first and as a StickerItem only if that yields nothing.
                itemClone = TextUtils.isEmpty(cloneClass)
                        ? gson.fromJson(itemString, ImageItem.class)
                        : (BorderedGraphicItem) gson.fromJson(itemString, Class.forName(cloneClass));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (itemClone == null) {
                try {
                    itemClone = gson.fromJson(itemString, StickerItem.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mAllowExecuteFadeIn", allowFadeIn);
        outState.putLong("mOldStartTimestampUs", startTimestampUs);
        outState.putLong("mOldCutDurationUs", cutDurationUs);
        // Stores the concrete class name next to the JSON so restore can deserialize the right
        // subtype.
        if (itemClone != null) {
            outState.putString("mCurrentItemClone", new Gson().toJson(itemClone));
            outState.putString("mCurrentItemCloneClass", itemClone.getClass().getName());
        }
    }

    /**
     * Example with range 1,000,000–3,000,000: 500,000 becomes 1,010,000, 3,200,000 becomes
     * 2,990,000 and 2,000,000 is unchanged. The end check runs second, so with a zero duration the
     * result is start minus 10,000.
     */
    private long clampToCutRange(long timestamp) {
        long cutStart = startTimestampUs;
        long cutEnd = cutStart + cutDurationUs;
        // Keep timestamp inside [cutStart, cutEnd] with a small tolerance
        long result = timestamp;
        if (timestamp <= cutStart) {
            result = cutStart + TOLERANCE_US;
        }
        if (timestamp >= cutEnd) {
            result = cutEnd - TOLERANCE_US;
        }
        return result;
    }

    public boolean isSelectedStateEnabled() {
        // Returns false when nothing is selected; otherwise it reports whether the selected item's
        // clip info has any animation.
        BorderedGraphicItem item = (BorderedGraphicItem) itemHolder.getSelectedItem();
        if (item == null) {
            return false;
        }
        return item.getClipInfo().hasAnyAnimation();
    }

    public void confirmEdit() {
        if (currentItem == null) {
            return;
        }

        view.openActivity(StickerEditFragment.class);
        currentItem.setFrameEnabled(true);
        // With no secondary items, nothing below runs beyond opening the fragment and enabling the
        // frame. The order matters: clone edits are committed before seeking, and timing is
        // restored before the change check and the draft save.
        if (itemHolder.getSecondaryItemCount() > 0) {
            setStickerVisible(true);
            commitCloneEdits();
            if (isFromStickerFragment(view.getSavedState())) {
                view.onPlaybackEnd();
            } else {
                syncPlayerPosition();
                view.setMuted(false);
            }
            restoreOldTiming();
            showEditHintIfChanged(false);
            saveEditState();
        }
    }

    public void removeItem(GraphicItem item) {
        itemHolder.removeItem(item);

        // The play button is shown and then hidden again. The mute state follows allowFadeIn
        // unless the saved state marks the edit as coming from the sticker fragment.
        view.showPlayButton();
        view.openActivity(StickerEditFragment.class);

        if (isFromStickerFragment(view.getSavedState())) {
            view.onPlaybackEnd();
        } else {
            view.setMuted(allowFadeIn);
        }
        view.hidePlayButton();
        playbackController.refresh();
    }

    public int getCurrentEditIndex() {
        // Falls back to 0 when nothing is selected.
        GraphicItem item = itemHolder.getSelectedItem();
        Logger.error(tag, "getCurrentEditIndex, item=" + item);
        if (item != null) {
            return itemHolder.indexOfItem(item);
        }
        return 0;
    }

    /**
     * Reads currentItem directly and assumes an item was found in processCreate.
     */
    public float getOpacity() {
        return currentItem.getOpacity();
    }

    public void setStickerVisible(boolean visible) {
        // Only stickers on cutout material carry this cache flag.
        if (isAnimatedSticker(currentItem)) {
            ((StickerItem) currentItem).updateCacheFlag(visible);
        }
    }

    /**
     * Maps 0–100 to 0.0–1.0; for example, 50 gives alpha 0.5.
     */
    public void setOpacityPercent(int progress) {
        currentItem.setAlpha(progress / 100.0f);
        playbackController.refresh();
    }

    protected int getTitleResId() {
        return ResourceIds.TITLE_RES_ID;
    }

    protected boolean isSameItemState(BorderedGraphicItem first, BorderedGraphicItem second) {
        // A null on either side counts as different. Effect configs are compared only when both
        // items are StickerItems, and opacities are compared bit by bit.
        if (first == null || second == null) {
            return false;
        }

        boolean sameEffect = true;
        if (first instanceof StickerItem && second instanceof StickerItem) {
            StickerItem a = (StickerItem) first;
            StickerItem b = (StickerItem) second;
            sameEffect = a.getEffectConfig().equals(b.getEffectConfig());
        }

        return first.getClipInfo().equals(second.getClipInfo())
                && first.getMatrix().equals(second.getMatrix())
                && Float.floatToIntBits(first.getOpacity()) == Float.floatToIntBits(second.getOpacity())
                && first.getKeyframeCount() == second.getKeyframeCount()
                && sameEffect;
    }

    /**
     * A StickerItem counts only when ImageCacheManager reports its image path as cutout material;
     * all other types give false.
     */
    public boolean isAnimatedSticker(BorderedGraphicItem item) {
        if (item instanceof StickerItem) {
            StickerItem sticker = (StickerItem) item;
            return ImageCacheManager.isCutoutMaterial(context, sticker.getImagePath());
        }
        return false;
    }

    /**
     * Flips the item horizontally and records a history tab by type: sticker/image mode for
     * StickerItem and ImageItem, text mode for TextItem. The snapshot runs before the flip and the
     * timing is reapplied after it.
     */
    public void toggleItemLock(GraphicItem item) {
        if (!(item instanceof BorderedGraphicItem)) {
            Logger.error(tag, "Not a borderItem instance");
            return;
        }

        snapshotEditState();
        item.setHFlip(!item.isHFlip());

        if (item instanceof StickerItem || item instanceof ImageItem) {
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.STICKER_MODE);
        } else if (item instanceof TextItem) {
            BackForwardManager.getInstance(context).applyTabState(ResourceIds.TEXT_MODE);
        }

        playbackController.refresh();
        re_initFixedState();
        postStateChangedEvent();
    }

    public void finishItemEdit(GraphicItem item) {
        // The snapshot resets timing to the clone's, the clone's start is applied at the playhead,
        // and then the item's own timing and saved animation return before the change event is
        // posted.
        snapshotEditState();
        applyCloneAtPlayhead();
        re_initFixedState();
        postStateChangedEvent();
    }

    protected boolean needsSaveState(boolean isCancel) {
        if (isCancel) {
            return false;
        }
        // A cancel never counts as a change; otherwise any difference from the clone does.
        return !isSameItemState(currentItem, itemClone);
    }

    public void deselectItem(GraphicItem item) {
        item.setAnimating(false);
        playbackController.refresh();
    }

    protected void showEditHintIfChanged(boolean isCancel) {
        if (needsSaveState(isCancel)) {
            // The history entry uses the title resource from getTitleResId, which subclasses can
            // override.
            BackForwardManager.getInstance(context).applyTabState(getTitleResId());
        }
    }

    public void refreshPreview(GraphicItem item) {
        playbackController.refresh();
    }

    public void handleItemEdit(GraphicItem item) {
        finishItemEdit(item);
    }

    @Override
    public void onMediaChanged(MediaListenerManager helper, int width, int height) {
        // Width and height are not used; the editing-state reset always runs on the main thread.
        ThreadUtils.runOnMainThread(() -> clearEditingState());
    }

    private long toClipRelativeTime(int clipIndex, long timestamp) {
        // -1 means no clip was found, and the timestamp is returned unchanged.
        if (clipIndex == -1) {
            return timestamp;
        }
        long trimmedStart = clipManager.getTrimmedStartTime(clipIndex);
        long local = timestamp - trimmedStart;
        VideoClip clip = clipManager.getClipAt(clipIndex);
        // Example: trimmed start 4,000,000, timestamp 6,500,000, clip duration 2,000,000 gives
        // local 2,500,000, which is pulled to min(2,499,999, 1,999,999) = 1,999,999. Negative
        // results become 0.
        if (clip != null && local >= clip.getTimelineDuration()) {
            local = Math.min(local - 1, clip.getTimelineDuration() - 1);
        }
        return Math.max(0, local);
    }

    private boolean isTimelineEmpty() {
        // Empty means there are no primary and no secondary items.
        return itemHolder.getSecondaryItemCount() + itemHolder.getPrimaryItemCount()
                <= 0;
    }

    private Project buildEditState() {
        Project state = new Project();
        // The filter state is always saved; clip, audio, pip and effect data are added only under
        // a VideoEditActivity.
        state.filter = ItemRestoreHelper.saveInstanceState(context);

        FragmentActivity activity = view.getActivity();
        if (activity instanceof VideoEditActivity) {
            state.volume = clipManager.getVolume();
            state.speed = clipManager.getPixelRatio();
            state.durationUs = clipManager.getTotalDuration();
            state.videoClips = clipManager.getMediaInfoList();
            state.audioClips = effectManager.getClipsCopy();
            state.pipClips = layerManager.snapshotClips();
            state.effects = filterManager.getClipInfosCopy();

            state.audioPaths = new ArrayList<>();
            // Collects the file path of each video clip in timeline order.
            for (int i = 0; i < clipManager.getClipCount(); i++) {
                VideoClip clip = clipManager.getClipAt(i);
                state.audioPaths.add(clip.getMediaInfo().getFilePath());
            }
        }
        return state;
    }

    private BaseWorkspace createEditSession() {
        FragmentActivity activity = view.getActivity();
        if (activity == null) {
            return null;
        }

        // Only a VideoEditActivity gets a VideoWorkspace; any other activity gets null.
        String rootPath = AppPreferences.getDraftPath(context);
        BaseWorkspace editSession = null;
        if (view.getActivity() instanceof VideoEditActivity) {
            editSession = new VideoWorkspace(context, rootPath);
        }
        return editSession;
    }

    private int getSelectedIndex(Bundle arguments) {
        // Missing arguments or a missing key select index 0.
        return arguments != null ? arguments.getInt("Key.Selected.Item.Index", 0) : 0;
    }

    private BorderedGraphicItem findSelectedItem(Bundle arguments) {
        int index = getSelectedIndex(arguments);
        GraphicItem item = itemHolder.getItemAt(index);
        Logger.error(tag, "index=" + index + ", item=" + item + ", size=" + itemHolder.getItemCount());
        // When the item at the index is not a BorderedGraphicItem, the currently selected item is
        // used instead; null results if neither qualifies.
        if (!(item instanceof BorderedGraphicItem)) {
            item = itemHolder.getSelectedItem();
        }
        if (item instanceof BorderedGraphicItem) {
            return (BorderedGraphicItem) item;
        }
        return null;
    }

    private boolean isFromStickerFragment(Bundle arguments) {
        return arguments != null && arguments.getBoolean("Key.Is.From.StickerFragment", false);
    }

    private void clearEditingState() {
        setEditingState(false);
    }

    private void postStateChangedEvent() {
        EventBusManager.getInstance().post(new StateChangedEvent());
    }

    private void snapshotEditState() {
        // Does nothing unless both the clone and the item exist. The item's animation params are
        // saved first so re_initFixedState can restore them after the clone's timing and params
        // are applied.
        if (itemClone != null && currentItem != null) {
            if (currentItem.getClipInfo() != null) {
                savedEntity = (AnimationParams) currentItem.getClipInfo().clone();
            }
            ItemWidthUtils.applyWidth(currentItem, itemClone.getSourceStart(), 0L, itemClone.getDuration());
            currentItem.getClipInfo().copyFrom(itemClone.getClipInfo());
        }
    }

    // Put the item back to the start time and duration recorded when editing began.
    private void restoreOldTiming() {
        if (currentItem == null) {
            return;
        }
        // A null item makes this a no-op; otherwise the recorded range is written back and the
        // preview is refreshed.
        ItemWidthUtils.applyWidth(currentItem, startTimestampUs, 0L, cutDurationUs);
        playbackController.refresh();
    }
}

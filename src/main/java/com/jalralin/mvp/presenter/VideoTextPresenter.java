/*
 * Drives the text-overlay editor: it picks or creates a text item, binds an EditText to it and
 * turns typing into changes on the item. onCreate pauses playback and clones the selected item
 * into originalItem, which serves as the baseline for comparing and reverting. Back press reverts
 * the item to originalItem and its saved state. canSwitch keeps the edit, stores style defaults
 * and records a history action. pendingRunnable and pendingTask each run at most once and are then
 * cleared. originalItem survives recreation as Gson JSON in the instance-state bundle.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.exception.RenderSizeIllegalException;
import com.jalralin.graphics.entity.AnimationParams;
import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.graphicproc.utils.VideoItemTransformUtils;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.fragment.video.VideoTextFragment;
import com.jalralin.instashot.fragment.video.VideoTimelineFragment;
import com.jalralin.track.TrackSizes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.export.AppPrefs;
import app.export.AppState;
import app.report.CrashReporter;
import geometry.IntSize;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import app.clip.ClipChangeListener;
import app.model2.BorderStyle;
import app.prefs2.PrefsFacade;
import strings.StringDecoder;
import graphics.timeline.TimelineLayoutUtils;
import app.util2.ViewUtils;
import app.util.AppLog;
import app.util.BundleBuilder;
import app.mvp.view.OptionsView;

import java.lang.reflect.Modifier;
import java.util.Arrays;

public class VideoTextPresenter extends BaseClipPresenter<OptionsView> implements TextView.OnEditorActionListener, View.OnKeyListener {
    private static final String logTag = StringDecoder.decode("", "");
    private EditText editText;
    /**
     * A value of -1 means no item has been resolved yet; getOrCreateItem sets it to the index of
     * the item being edited.
     */
    private int textItemIndex = -1;
    private boolean isNewItem = false;
    private TextItem currentItem;
    /**
     * The copy of the item from when editing began. It is compared against in commitEdit and
     * hasChangesSince, and copied back in onBackPressed.
     */
    private TextItem originalItem;
    /**
     * Set by onItemAdded and onItemChanged; commitEdit reads it to force a keyframe update.
     */
    private boolean itemChanged;
    /**
     * Registered with itemManager in the constructor and removed again in onDestroy.
     */
    private ClipChangeListener itemListener = new NoopListener() {
    };
    private Gson gson;
    /**
     * Only set when getOrCreateItem creates a new item; runPendingTask runs it once and clears it.
     */
    private ItemUpdateTask pendingTask;
    /**
     * The history state loaded just before a new item is added. When this is set, canSwitch
     * records the edit as a text add instead of a plain change.
     */
    private TimelineSnapshot pendingEntity;
    private long itemStartTime;
    private long itemEndTime;
    private long startTime;

    public VideoTextPresenter(OptionsView optionsView, EditText editText) {
        super(optionsView);
        this.editText = editText;
        ViewUtils.setVisibleOrGone(this.editText, true);
        itemManager.addTimelineListener(this.itemListener);
    }

    /**
     * Deferred timing for a newly created item. It places the item at the presenter's startTime
     * with a length of the smaller of its duration and the auto-scroll delay. For example, a
     * duration of 2,000,000 against a delay of 3,000,000 gives 2,000,000.
     */
    private class ItemUpdateTask implements Runnable {
        private GraphicItem item;

        ItemUpdateTask(GraphicItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            long startTime = VideoTextPresenter.this.startTime;
            long endTime = Math.min(item.getDuration(), TrackSizes.getAutoScrollDelayMicros());
            TimelineLayoutUtils.setItemTimes(item, startTime, 0, endTime);
        }
    }

    @Override
    public boolean onBackPressed() {
        AppLog.error(logTag, StringDecoder.decode("", ""));
        hideEditor();
        TextItem item = itemManager.getSelectedSticker();
        if (ItemTypes.isText(item)) {
            // Copies the original text model and clip info back onto the item, then restoreState
            // returns it to the state saved in onCreate.
            if (originalItem != null) {
                BorderStyle textProperties = originalItem.getTextModel();
                AnimationParams dimensions = originalItem.getClipInfo();
                item.getTextModel().copyFrom(textProperties);
                item.getClipInfo().copyFrom(dimensions);
            }
            item.restoreState();
            player.refresh();
        }
        // applyItemChange drops the item if it holds no custom text, and runPendingRunnable then
        // opens the timeline once.
        applyItemChange();
        runPendingRunnable();
        view.setEditingMode(false);
        return true;
    }

    @Override
    protected int getErrorCode() {
        return AnalyticsEvent.TEXT_EDIT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes an item left without custom text. updateEditState(false, false) then turns
        // stroke and background off before item selection is restored.
        applyItemChange();
        updateEditState(false, false);
        itemManager.setAllItemsSelectable(true);
        itemManager.setPrimaryItemsEnabled(false);
        itemManager.removeTimelineListener(this.itemListener);
        view.setCurrentItem(null);
        setItemPlaying(true);
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle2) {
        super.onCreate(intent, savedInstanceState, bundle2);
        player.pause();
        startTime = readStartTime(savedInstanceState);
        if (bundle2 == null) {
            // On a fresh start isNewItem is computed from whether any items exist; on recreation
            // it comes from saved state instead.
            isNewItem = hasNoItems();
        }
        // showEditor runs before the selected sticker is read, because it may create and select a
        // new item.
        showEditor();
        view.setEditingMode(true);
        TextItem item = itemManager.getSelectedSticker();
        currentItem = item;
        itemManager.selectItem(currentItem);
        itemManager.selectCurrentItemOnly();
        itemManager.setEffectItemsEnabled(true);
        syncItemTime();
        // An originalItem that is already set, for example from onRestoreInstanceState, is kept
        // rather than replaced by a new clone.
        if (currentItem != null && originalItem == null) {
            try {
                originalItem = (TextItem) currentItem.clone();
            } catch (CloneNotSupportedException exception) {
                exception.printStackTrace();
            }
        }
        readItemTime();
        // The item's state is only saved on a fresh start, so a recreated editor keeps the state
        // saved at first entry.
        if (bundle2 == null && ItemTypes.isText(item)) {
            item.saveState();
        }
        // The font, color, style and animation buttons are only enabled when the item holds custom
        // text.
        boolean flag = ItemTypes.hasCustomText(context, item);
        view.resetTabs();
        view.setFontButtonEnabled(flag);
        view.setColorButtonEnabled(flag);
        view.setStyleButtonEnabled(flag);
        view.setAnimationButtonEnabled(flag);
        setItemPlaying(false);
        if (item != null) {
            // The frame is hidden while editing; applyItemChange turns it back on.
            item.setFrameEnabled(false);
        }
    }

    public boolean isItemSelected() {
        // Returns whether the selected sticker has any animation, and false when nothing is
        // selected.
        BorderedGraphicItem item = itemManager.getSelectedSticker();
        if (item == null) {
            return false;
        }
        boolean selected = item.getClipInfo().hasAnyAnimation();
        return selected;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Missing keys fall back to -1, false and an empty string. The JSON is only parsed when it
        // is non-empty and no originalItem exists yet.
        textItemIndex = bundle.getInt(StringDecoder.decode("", ""), -1);
        isNewItem = bundle.getBoolean(StringDecoder.decode("", ""), false);
        String textItemString = bundle.getString(StringDecoder.decode("", ""), "");
        initGson();
        if (originalItem == null && !TextUtils.isEmpty(textItemString)) {
            originalItem = gson.fromJson(textItemString, TextItem.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(StringDecoder.decode("", ""), textItemIndex);
        bundle.putBoolean(StringDecoder.decode("", ""), isNewItem);
        initGson();
        if (originalItem != null) {
            String textItemString = gson.toJson(originalItem);
            bundle.putString(StringDecoder.decode("", ""), textItemString);
        }
    }

    @Override
    public boolean supportsSeek() {
        return false;
    }

    /**
     * Gives the smaller of the item's layout height and its bounds' bottom, minus i, truncated to
     * int. For example, a layout height of 1080, a bottom of 900 and an i of 200 give 700. It
     * returns 0 when nothing is selected.
     */
    public int getRemainingWidth(int i) {
        TextItem item = this.itemManager.getSelectedSticker();
        if (item == null) return 0;
        RectF rect = item.getBounds();
        float height = Math.min(item.getLayoutHeight(), rect.bottom) - i;
        return (int) height;
    }

    @Override
    protected boolean hasChangesSince(boolean cancelled2) {
        // A true flag always reports no change. Otherwise the result is true only when both items
        // exist and their contents differ.
        if (cancelled2) {
            return false;
        }
        return currentItem != null && originalItem != null && !currentItem.contentEquals(originalItem);
    }

    @Override
    protected void notifyClipsChanged(boolean allClips) {
        // Records a TEXT_EDIT history action (from getErrorCode) only when the item differs from
        // originalItem.
        if (hasChangesSince(allClips)) {
            HistoryManager.getInstance(context).recordAction(getErrorCode());
        }
    }

    public void removeItem(GraphicItem item) {
        // Only text items are removed, but the player and the view are refreshed in every case.
        if (ItemTypes.isText(item)) {
            hideEditor();
            itemManager.removeItem(item);
            runPendingRunnable();
        }
        player.refresh();
        view.invalidateView();
    }

    public boolean noItemsLeft() {
        return itemManager.getPrimaryItemCount() <= 0;
    }

    private boolean hasNoItems() {
        // Counts secondary, primary and subtitle items together. hasItems uses the same sum but
        // also requires that the timeline fragment is not showing.
        return itemManager.getSecondaryItemCount()
                + itemManager.getPrimaryItemCount()
                + itemManager.getSubtitleItemCount() <= 0;
    }

    public void hideEditor() {
        editText.clearFocus();
        // Detaching the watcher stops later changes to the field from being written into the item.
        editText.removeTextChangedListener(textWatcher);
        KeyboardUtil.hideKeyboard(editText);
        view.invalidateView();
    }

    public int getItemIndex() {
        GraphicItem item = itemManager.getSelectedItem();
        AppLog.error(logTag, StringDecoder.decode("", "") + item);
        // A return of 0 means either nothing is selected or the item sits at index 0.
        if (item == null) {
            return 0;
        }
        int n = itemManager.indexOfItem(item);
        return n;
    }

    private boolean hasItems() {
        boolean hasItems = itemManager.getSecondaryItemCount()
                + itemManager.getPrimaryItemCount()
                + itemManager.getSubtitleItemCount() > 0 && !view.isFragmentShowing(VideoTimelineFragment.class);
        return hasItems;
    }

    /**
     * The item is marked changed so that commitEdit applies a keyframe. seekToCurrent needs
     * currentItem to be non-null.
     */
    public void onItemAdded(GraphicItem item) {
        itemChanged = true;
        seekToCurrent();
    }

    public void onItemChanged(GraphicItem item) {
        onItemAdded(item);
    }

    public void onItemRemoved(GraphicItem item) {
        item.setAnimating(false);
        player.refresh();
    }

    public void onItemSelected(GraphicItem item) {
        player.refresh();
    }

    private boolean hasTextChanged(TextItem item) {
        // Returns false for null. Otherwise it is false only when the text matches both the
        // placeholder and the original text, ignoring case, as when an untouched placeholder item
        // is confirmed.
        return item != null
                && (!item.getText().equalsIgnoreCase(TextItem.getSpaceText(context))
                || !item.getText().equalsIgnoreCase(originalItem.getText()));
    }

    private void commitEdit() {
        // A change in opacity, the itemChanged flag or a change in the corner points applies a
        // keyframe at the media player position and resets the alpha. Animating stays on after
        // this. If only the text model differs, the item is aligned with the original letter and
        // line spacing instead.
        boolean indexChanged = currentItem.getTextModel().getOpacity() != originalItem.getTextModel().getOpacity()
                || itemChanged
                || !Arrays.equals(currentItem.getCurrentPoints(), originalItem.getCurrentPoints());
        if (indexChanged) {
            long playbackTime = MediaPlayerWrapper.getInstance().getCurrentPosition();
            setItemPlaying(true);
            currentItem.getController().applyKeyframeAt(playbackTime);
            currentItem.setTextAlpha(currentItem.getTextModel().getOpacity());
            view.invalidateView();
        } else if (!currentItem.getTextModel().equals(originalItem.getTextModel())) {
            VideoItemTransformUtils.alignItem(currentItem, originalItem.getLetterSpacing(), originalItem.getLineSpacing());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (editText != null && editText.equals(v)) {
            // The Done key only hides the editor. Returning false leaves the default IME handling
            // in place.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideEditor();
            }
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        TextItem item = itemManager.getSelectedSticker();
        if (ItemTypes.isText(item) && (keyCode == KeyEvent.KEYCODE_DEL ||
                keyCode == KeyEvent.KEYCODE_BACK)) {
            TextUtils.equals(item.getText(), TextItem.getSpaceText(context));
        }
        // Returning false lets the key event carry on to other handlers.
        return false;
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change in the field is written straight into the selected text item, which is
            // then laid out again and redrawn.
            TextItem item = itemManager.getSelectedSticker();
            if (ItemTypes.isText(item)) {
                item.setText(s.toString());
                item.refreshLayout();
                view.invalidateView();
                player.refresh();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextItem item = itemManager.getSelectedSticker();
            if (s != null && editText != null) {
                if (ItemTypes.isText(item)) {
                    // An empty field swaps in the placeholder text and stroke through
                    // updateEditState and disables the style buttons. Any text enables them again.
                    updateEditState(true, s.length() <= 0);
                    view.setStyleButtonEnabled(s.length() > 0);
                    view.setFontButtonEnabled(s.length() > 0);
                    view.setAnimationButtonEnabled(s.length() > 0);
                    view.setColorButtonEnabled(s.length() > 0);
                    return;
                }
            }
            // This is reached when the Editable or the field is null, or when the selection is not
            // a text item.
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    };

    /**
     * The background follows the first flag. A true spaceText turns stroke on and replaces the
     * text with the placeholder. The color2 expression yields getColor3() in every branch.
     */
    private void updateEditState(boolean background, boolean spaceText) {
        TextItem item = itemManager.getSelectedSticker();
        if (ItemTypes.isText(item)) {
            item.setStrokeEnabled(spaceText);
            item.setBackgroundEnabled(background);
            item.setText(spaceText ? TextItem.getSpaceText(context) : item.getText());
            item.setColor2(spaceText ? item.getColor3() == -1 ? -1 : item.getColor3() : item.getColor3());
            item.refreshLayout();
            item.onTransformChanged();
            view.invalidateView();
            player.refresh();
        }
    }

    public void applyItemTime(BorderedGraphicItem item) {
        if (item == null) {
            return;
        }
        // Places the item at startTime with a length of the auto-scroll delay, then refreshes its
        // layout.
        TimelineLayoutUtils.setItemTimes(item, startTime, 0, TrackSizes.getAutoScrollDelayMicros());
        TimelineLayoutUtils.refreshItemLayout(item);
    }

    public void setItemEnabled(boolean enabled) {
        GraphicItem current = itemManager.getSelectedItem();
        if (current instanceof TextItem) {
            ((TextItem) current).setBackgroundEnabled(enabled);
        }
    }

    public void showEditor() {
        // Once runPendingRunnable has cleared pendingRunnable, the editor is not shown again and
        // the call is only logged.
        if (pendingRunnable == null) {
            AppLog.error(logTag,
                    StringDecoder.decode("",
                    ""));
            return;
        }
        TextItem item = getOrCreateItem(context, textItemIndex);
        if (ItemTypes.isText(item)) {
            if (editText != null) {
                // The watcher is removed while the text is set, so filling the field does not
                // write back into the item. Placeholder text appears as an empty field, with the
                // placeholder as its hint.
                editText.removeTextChangedListener(textWatcher);
                String text = item.getText();
                editText.setText(TextUtils.equals(text, TextItem.getSpaceText(context)) ? "" : text);
                editText.setHint(TextItem.getSpaceText(context));
                editText.setTypeface(ViewUtils.loadFont(context));
                // Puts the cursor at the end of the text. The watcher is attached last, after
                // focus and keyboard are set up.
                editText.setSelection(editText.length());
                editText.requestFocus();
                KeyboardUtil.showKeyboard(editText);
                editText.setOnEditorActionListener(this);
                editText.addTextChangedListener(textWatcher);
                itemManager.setPrimaryItemsEnabled(true);
                itemManager.setSecondaryItemsEnabled(false);
                itemManager.selectCurrentItemOnly();
                itemManager.setEffectItemsEnabled(true);
                view.setCurrentItem(item);
                view.invalidateView();
                player.refresh();
            }
        }
    }

    private boolean applyItemChange() {
        boolean flag = true;
        TextItem item = itemManager.getSelectedSticker();
        // An item without custom text is removed while history is disabled, so the removal is not
        // recorded, and the method returns false. Otherwise the frame hidden in onCreate is shown
        // again.
        if (!ItemTypes.hasCustomText(context, item)) {
            HistoryManager.getInstance(context).setEnabled(false);
            itemManager.removeItem(item);
            HistoryManager.getInstance(context).setEnabled(true);
            flag = false;
        } else {
            item.setFrameEnabled(true);
        }
        view.invalidateView();
        return flag;
    }

    private TextItem getOrCreateItem(Context context, int i) {
        GraphicItem n = this.itemManager.getItemAt(i);
        // Prefers the text item at index i and falls back to the selected sticker. A new item is
        // only created when neither exists.
        TextItem textItem = n instanceof TextItem ? (TextItem) n : this.itemManager.getSelectedSticker();
        if (textItem == null) {
            IntSize sz = createItemSize();
            textItem = new TextItem(context);
            textItem.setText(TextItem.getSpaceText(context));
            textItem.setStrokeEnabled(true);
            textItem.setLayoutWidth(sz.getWidth());
            textItem.setLayoutHeight(sz.getHeight());
            textItem.setCanvasRatio(mClipManager.getGlobalRatio());
            textItem.reloadFont();

            applyItemTime(textItem);

            // The history state is captured before the add, and history is off during it, so the
            // add records nothing. Timing is deferred to pendingTask.
            HistoryManager.getInstance(this.context).setEnabled(false);
            pendingEntity = HistoryManager.getInstance(this.context).loadState(AnalyticsEvent.BEFORE_ADD_TEXT);
            this.itemManager.addItem(textItem);
            textItem.onLayoutChanged();
            HistoryManager.getInstance(this.context).setEnabled(true);

            pendingTask = new ItemUpdateTask(textItem);
        }
        selectItem(textItem);
        // Updated every time, so later calls find the same item by index.
        textItemIndex = this.itemManager.indexOfItem(textItem);
        return textItem;
    }

    private void runPendingTask() {
        if (pendingTask != null) {
            pendingTask.run();
            pendingTask = null;
        }
    }

    /**
     * Runs pendingRunnable at most once, which opens the timeline, and clears it. This also blocks
     * any later showEditor call.
     */
    private void runPendingRunnable() {
        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
    }

    private long readStartTime(Bundle bundle) {
        // Returns 0 when there is no saved bundle.
        return bundle != null ? bundle.getLong(StringDecoder.decode("", ""), 0L) : 0L;
    }

    private IntSize createItemSize() {
        Rect r = AppState.visibleRect;
        // A width or height of 0 or less, for example 0 by 1920, is reported as a
        // RenderSizeIllegalException and replaced by the preview rect.
        if (isRectInvalid(r)) {
            Throwable t = new RenderSizeIllegalException(StringDecoder.decode("", "") + r);
            AppLog.error(logTag, t.getMessage());
            CrashReporter.report(t);
            r = getPreviewRect();
        }
        return new IntSize(r.width(), r.height());
    }

    private boolean isRectInvalid(Rect r) {
        boolean invalid = r.width() <= 0 || r.height() <= 0;
        return invalid;
    }

    /**
     * Built lazily once and reused. It uses a Matrix adapter and skips final, transient and static
     * fields.
     */
    private void initGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                    .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                    .create();
        }
    }

    private void onItemEdited(TextItem textItem) {
    }

    /**
     * Starts as showTextFragment, so the editor can be shown until this runnable has run.
     */
    private Runnable pendingRunnable = this::showTextFragment;

    private void showTextFragment() {
        view.closeInputPanel();
        if (view.isFragmentShowing(VideoTextFragment.class)) {
            view.removeFragment(VideoTextFragment.class);
        }
        // The timeline opens only when items exist and the timeline fragment is not already
        // showing. Its bundle carries isNewItem as the last flag.
        if (hasItems()) {
            Bundle requestParams = BundleBuilder.create()
                    .putBoolean(StringDecoder.decode("", ""), true)
                    .putBoolean(StringDecoder.decode("", ""), false)
                    .putBoolean(StringDecoder.decode("", ""), false)
                    .putBoolean(StringDecoder.decode("", ""), true)
                    .putBoolean(StringDecoder.decode("", ""), true)
                    .putBoolean(StringDecoder.decode("", ""), isNewItem)
                    .getBundle();
            view.openTimelineFragment(requestParams);
        }
    }

    private void saveItemTime() {
        if (currentItem == null) {
            return;
        }
        // Reapplies the start value and length captured by readItemTime in onCreate to the item.
        TimelineLayoutUtils.setItemTimes(currentItem, itemEndTime, 0, itemStartTime);
        player.refresh();
    }

    private void readItemTime() {
        if (currentItem != null) {
            itemStartTime = currentItem.getDuration();
            itemEndTime = currentItem.getSourceStart();
        }
    }

    private void saveItemState(TextItem textItem) {
        // Stores the item's color, alignment and font name in preferences; apply writes them
        // asynchronously.
        AppPrefs.getPrefs(context).edit().putInt(StringDecoder.decode("", ""), textItem.getColor3())
                .putString(StringDecoder.decode("", ""), textItem.getAlignment().toString())
                .putString(StringDecoder.decode("", ""), textItem.getFontName()).apply();
    }

    private void setItemPlaying(boolean b) {
        GraphicItem item = currentItem;
        if (item != null) {
            item.setAnimating(b);
        }
    }

    private void syncItemTime() {
        if (currentItem != null) {
            currentItem.setTime(player.getCurrentPosition());
        }
    }

    /**
     * Turns animating on just long enough to apply the keyframe at the player position, then turns
     * it off again.
     */
    private void seekToCurrent() {
        long time = player.getCurrentPosition();
        setItemPlaying(true);
        currentItem.getController().applyKeyframeAt(time);
        setItemPlaying(false);
    }

    @Override
    public boolean canSwitch() {
        AppLog.error(logTag, StringDecoder.decode("", ""));
        hideEditor();
        TextItem item = itemManager.getSelectedSticker();
        if (ItemTypes.isText(item)) {
            item.saveState();
            saveItemState(item);
            PrefsFacade.storeTrackInfo(context, item.getTextModel());
            PrefsFacade.storeEntityDefault(context, item.getClipInfo());
        }
        onItemEdited(item);
        applyItemChange();
        runPendingTask();
        runPendingRunnable();
        view.setEditingMode(false);
        view.invalidateView();
        saveItemTime();
        boolean textChanged = hasTextChanged(item);
        // When the text counts as changed, the edit is committed. An edit that created a new item
        // records a TEXT_ADD with the history state captured earlier; any other edit records a
        // change only if the content differs.
        if (textChanged) {
            commitEdit();
            if (pendingEntity != null) {
                view.updateSnapshot(AnalyticsEvent.TEXT_ADD, pendingEntity);
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.TEXT_ADD);
            } else {
                notifyClipsChanged(false);
            }
        }
        return true;
    }
}

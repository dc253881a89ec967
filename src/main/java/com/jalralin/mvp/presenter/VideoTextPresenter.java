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
import com.jalralin.graphicproc.graphicsitems.BorderedGalreRa;
import com.jalralin.graphicproc.graphicsitems.GalreRa2;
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
import app.edit.model.TextProperties;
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
    private static final String logTag7 = StringDecoder.decode("", "");
    private EditText editText;
    private int currentIndex3 = -1;
    private boolean isNewItem = false;
    private TextItem currentItem;
    private TextItem originalItem;
    private boolean itemChanged;
    private ClipChangeListener itemListener = new NoopListener() {
    };
    private Gson gson;
    private ItemUpdateTask pendingTask;
    private TimelineSnapshot pendingEntity;
    private long itemStartTime;
    private long itemEndTime;
    private long startTime;

    public VideoTextPresenter(OptionsView optionsView, EditText editText) {
        super(optionsView);
        this.editText = editText;
        ViewUtils.setVisibleOrGone(this.editText, true);
        itemManager.addListener(this.itemListener);
    }

    private class ItemUpdateTask implements Runnable {
        private GalreRa2 item;

        ItemUpdateTask(GalreRa2 item) {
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
    public boolean cancel() {
        AppLog.error(logTag7, StringDecoder.decode("", ""));
        hideEditor();
        TextItem item = itemManager.getSelectedTextItem();
        if (ItemTypes.isText(item)) {
            if (originalItem != null) {
                TextProperties textProperties = originalItem.getTextModel();
                AnimationParams dimensions = originalItem.getClipInfo();
                item.getTextModel().copyFrom(textProperties);
                item.getClipInfo().copyFrom(dimensions);
            }
            item.restoreState();
            videoPlayer.refresh();
        }
        applyItemChange();
        runPendingRunnable();
        view.setEditingMode(false);
        return true;
    }

    @Override
    protected int getHistoryType() {
        return AnalyticsEvent.TEXT_EDIT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        applyItemChange();
        updateEditState(false, false);
        itemManager.setItemsSelectable(true);
        itemManager.setTextEditing(false);
        itemManager.removeListener(this.itemListener);
        view.setEditingItem(null);
        setItemPlaying(true);
    }

    @Override
    public String getLogTag() {
        return logTag7;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle2) {
        super.onCreate(intent, savedInstanceState, bundle2);
        videoPlayer.pause();
        startTime = readStartTime(savedInstanceState);
        if (bundle2 == null) {
            isNewItem = hasNoItems();
        }
        showEditor();
        view.setEditingMode(true);
        TextItem item = itemManager.getSelectedTextItem();
        currentItem = item;
        itemManager.setFocusedItem(currentItem);
        itemManager.resetSelection();
        itemManager.setEditing(true);
        pausePlayback5();
        if (currentItem != null && originalItem == null) {
            try {
                originalItem = (TextItem) currentItem.clone();
            } catch (CloneNotSupportedException exception) {
                exception.printStackTrace();
            }
        }
        readItemTime();
        if (bundle2 == null && ItemTypes.isText(item)) {
            item.saveState();
        }
        boolean flag = ItemTypes.hasCustomText(context, item);
        view.resetTabs();
        view.setFontButtonEnabled(flag);
        view.setColorButtonEnabled(flag);
        view.setStyleButtonEnabled(flag);
        view.setAnimationButtonEnabled(flag);
        setItemPlaying(false);
        if (item != null) {
            item.setFrameEnabled(false);
        }
    }

    public boolean isItemSelected() {
        BorderedGalreRa item = itemManager.getSelectedTextItem();
        if (item == null) {
            return false;
        }
        boolean selected = item.getClipInfo().isSelected();
        return selected;
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        currentIndex3 = bundle.getInt(StringDecoder.decode("", ""), -1);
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
        bundle.putInt(StringDecoder.decode("", ""), currentIndex3);
        bundle.putBoolean(StringDecoder.decode("", ""), isNewItem);
        initGson();
        if (originalItem != null) {
            String textItemString = gson.toJson(originalItem);
            bundle.putString(StringDecoder.decode("", ""), textItemString);
        }
    }

    @Override
    public boolean shouldKeepSelection() {
        return false;
    }

    public int getRemainingWidth(int i) {
        TextItem item = this.itemManager.getSelectedTextItem();
        if (item == null) return 0;
        RectF rect = item.getBounds();
        float height = Math.min(item.getHeight(), rect.bottom) - i;
        return (int) height;
    }

    @Override
    protected boolean hasChanges(boolean cancelled2) {
        if (cancelled2) {
            return false;
        }
        return currentItem != null && originalItem != null && !currentItem.contentEquals(originalItem);
    }

    @Override
    protected void saveHistory(boolean z) {
        if (hasChanges(z)) {
            HistoryManager.getInstance(context).recordAction(getHistoryType());
        }
    }

    public void removeItem(GalreRa2 item) {
        if (ItemTypes.isText(item)) {
            hideEditor();
            itemManager.removeItem(item);
            runPendingRunnable();
        }
        videoPlayer.refresh();
        view.invalidateView();
    }

    public boolean noItemsLeft() {
        return itemManager.getTextCount() <= 0;
    }

    private boolean hasNoItems() {
        return itemManager.getStickerCount()
                + itemManager.getTextCount()
                + itemManager.getImageCount() <= 0;
    }

    public void hideEditor() {
        editText.clearFocus();
        editText.removeTextChangedListener(textWatcher);
        KeyboardUtil.hideKeyboard(editText);
        view.invalidateView();
    }

    public int getItemIndex() {
        GalreRa2 item = itemManager.getSelectedItem();
        AppLog.error(logTag7, StringDecoder.decode("", "") + item);
        if (item == null) {
            return 0;
        }
        int n = itemManager.indexOf(item);
        return n;
    }

    private boolean hasItems() {
        boolean hasItems = itemManager.getStickerCount()
                + itemManager.getTextCount()
                + itemManager.getImageCount() > 0 && !view.isFragmentShown(VideoTimelineFragment.class);
        return hasItems;
    }

    public void onItemAdded(GalreRa2 item) {
        itemChanged = true;
        seekToCurrent();
    }

    public void onItemChanged(GalreRa2 item) {
        onItemAdded(item);
    }

    public void onItemRemoved(GalreRa2 item) {
        item.setAnimatorEnabled(false);
        videoPlayer.refresh();
    }

    public void onItemSelected(GalreRa2 item) {
        videoPlayer.refresh();
    }

    private boolean hasTextChanged(TextItem item) {
        return item != null
                && (!item.getText().equalsIgnoreCase(TextItem.getSpaceText(context))
                || !item.getText().equalsIgnoreCase(originalItem.getText()));
    }

    private void commitEdit() {
        boolean indexChanged = currentItem.getTextModel().getTextSize() != originalItem.getTextModel().getTextSize()
                || itemChanged
                || !Arrays.equals(currentItem.getWorldPoints(), originalItem.getWorldPoints());
        if (indexChanged) {
            long playbackTime = MediaPlayerWrapper.getInstance().getCurrentPosition();
            setItemPlaying(true);
            currentItem.getAnimator().seekTo(playbackTime);
            currentItem.setTextSize(currentItem.getTextModel().getTextSize());
            view.invalidateView();
        } else if (!currentItem.getLayoutState().equals(originalItem.getLayoutState())) {
            VideoItemTransformUtils.alignItem(currentItem, originalItem.getLetterSpacing(), originalItem.getLineSpacing());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (editText != null && editText.equals(v)) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideEditor();
            }
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        TextItem item = itemManager.getSelectedTextItem();
        if (ItemTypes.isText(item) && (keyCode == KeyEvent.KEYCODE_DEL ||
                keyCode == KeyEvent.KEYCODE_BACK)) {
            TextUtils.equals(item.getText(), TextItem.getSpaceText(context));
        }
        return false;
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            TextItem item = itemManager.getSelectedTextItem();
            if (ItemTypes.isText(item)) {
                item.setText(s.toString());
                item.refreshLayout();
                view.invalidateView();
                videoPlayer.refresh();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextItem item = itemManager.getSelectedTextItem();
            if (s != null && editText != null) {
                if (ItemTypes.isText(item)) {
                    updateEditState(true, s.length() <= 0);
                    view.setStyleButtonEnabled(s.length() > 0);
                    view.setFontButtonEnabled(s.length() > 0);
                    view.setAnimationButtonEnabled(s.length() > 0);
                    view.setColorButtonEnabled(s.length() > 0);
                    return;
                }
            }
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    };

    private void updateEditState(boolean background, boolean spaceText) {
        TextItem item = itemManager.getSelectedTextItem();
        if (ItemTypes.isText(item)) {
            item.setStrokeEnabled(spaceText);
            item.setBackgroundEnabled(background);
            item.setText(spaceText ? TextItem.getSpaceText(context) : item.getText());
            item.setColor2(spaceText ? item.getColor3() == -1 ? -1 : item.getColor3() : item.getColor3());
            item.refreshLayout();
            item.updateBoundingBox();
            view.invalidateView();
            videoPlayer.refresh();
        }
    }

    public void applyItemTime(BorderedGalreRa item) {
        if (item == null) {
            return;
        }
        TimelineLayoutUtils.setItemTimes(item, startTime, 0, TrackSizes.getAutoScrollDelayMicros());
        TimelineLayoutUtils.refreshItemLayout(item);
    }

    public void setItemEnabled(boolean enabled) {
        GalreRa2 current = itemManager.getSelectedItem();
        if (current instanceof TextItem) {
            ((TextItem) current).setBackgroundEnabled(enabled);
        }
    }

    public void showEditor() {
        if (pendingRunnable == null) {
            AppLog.error(logTag7,
                    StringDecoder.decode("",
                    ""));
            return;
        }
        TextItem item = getOrCreateItem(context, currentIndex3);
        if (ItemTypes.isText(item)) {
            if (editText != null) {
                editText.removeTextChangedListener(textWatcher);
                String text = item.getText();
                editText.setText(TextUtils.equals(text, TextItem.getSpaceText(context)) ? "" : text);
                editText.setHint(TextItem.getSpaceText(context));
                editText.setTypeface(ViewUtils.getTypeface(context));
                editText.setSelection(editText.length());
                editText.requestFocus();
                KeyboardUtil.showKeyboard(editText);
                editText.setOnEditorActionListener(this);
                editText.addTextChangedListener(textWatcher);
                itemManager.setTextEditing(true);
                itemManager.setDrawSelection(false);
                itemManager.resetSelection();
                itemManager.setEditing(true);
                view.setEditingItem(item);
                view.invalidateView();
                videoPlayer.refresh();
            }
        }
    }

    private boolean applyItemChange() {
        boolean flag = true;
        TextItem item = itemManager.getSelectedTextItem();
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
        GalreRa2 n = this.itemManager.getItem(i);
        TextItem textItem = n instanceof TextItem ? (TextItem) n : this.itemManager.getSelectedTextItem();
        if (textItem == null) {
            IntSize sz = createItemSize();
            textItem = new TextItem(context);
            textItem.setText(TextItem.getSpaceText(context));
            textItem.setStrokeEnabled(true);
            textItem.setWidth(sz.getWidth());
            textItem.setHeight(sz.getHeight());
            textItem.setCanvasRatio(mediaClipManager.getCanvasRatio());
            textItem.reloadFont();

            applyItemTime(textItem);

            HistoryManager.getInstance(this.context).setEnabled(false);
            pendingEntity = HistoryManager.getInstance(this.context).loadState(AnalyticsEvent.BEFORE_ADD_TEXT);
            this.itemManager.addItem(textItem);
            textItem.initLayout();
            HistoryManager.getInstance(this.context).setEnabled(true);

            pendingTask = new ItemUpdateTask(textItem);
        }
        selectItem(textItem);
        currentIndex3 = this.itemManager.indexOf(textItem);
        return textItem;
    }

    private void runPendingTask() {
        if (pendingTask != null) {
            pendingTask.run();
            pendingTask = null;
        }
    }

    private void runPendingRunnable() {
        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
    }

    private long readStartTime(Bundle bundle) {
        return bundle != null ? bundle.getLong(StringDecoder.decode("", ""), 0L) : 0L;
    }

    private IntSize createItemSize() {
        Rect r = AppState.visibleRect;
        if (isRectInvalid(r)) {
            Throwable t = new RenderSizeIllegalException(StringDecoder.decode("", "") + r);
            AppLog.error(logTag7, t.getMessage());
            CrashReporter.report(t);
            r = getDefaultRenderRect();
        }
        return new IntSize(r.width(), r.height());
    }

    private boolean isRectInvalid(Rect r) {
        boolean invalid = r.width() <= 0 || r.height() <= 0;
        return invalid;
    }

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

    private Runnable pendingRunnable = this::showTextFragment;

    private void showTextFragment() {
        view.closeInputPanel();
        if (view.isFragmentShown(VideoTextFragment.class)) {
            view.removeFragment(VideoTextFragment.class);
        }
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
        TimelineLayoutUtils.setItemTimes(currentItem, itemEndTime, 0, itemStartTime);
        videoPlayer.refresh();
    }

    private void readItemTime() {
        if (currentItem != null) {
            itemStartTime = currentItem.getDuration();
            itemEndTime = currentItem.getTimelineStart();
        }
    }

    private void saveItemState(TextItem textItem) {
        AppPrefs.getPrefs(context).edit().putInt(StringDecoder.decode("", ""), textItem.getColor3())
                .putString(StringDecoder.decode("", ""), textItem.getAlignment().toString())
                .putString(StringDecoder.decode("", ""), textItem.getFontName()).apply();
    }

    private void setItemPlaying(boolean b) {
        GalreRa2 item = currentItem;
        if (item != null) {
            item.setAnimatorEnabled(b);
        }
    }

    private void pausePlayback5() {
        if (currentItem != null) {
            currentItem.getAnimator().setStartTime(videoPlayer.getCurrentPosition());
        }
    }

    private void seekToCurrent() {
        long time = videoPlayer.getCurrentPosition();
        setItemPlaying(true);
        currentItem.getAnimator().seekTo(time);
        setItemPlaying(false);
    }

    @Override
    public boolean apply() {
        AppLog.error(logTag7, StringDecoder.decode("", ""));
        hideEditor();
        TextItem item = itemManager.getSelectedTextItem();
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
        if (textChanged) {
            commitEdit();
            if (pendingEntity != null) {
                view.addHistorySnapshot(AnalyticsEvent.TEXT_ADD, pendingEntity);
                HistoryManager.getInstance(context).recordAction(AnalyticsEvent.TEXT_ADD);
            } else {
                saveHistory(false);
            }
        }
        return true;
    }
}

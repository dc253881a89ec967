/*
 * Presenter for a text-editing screen that tracks one text item on the canvas and applies a chosen
 * font resource to the selected sticker. It registers a listener with the shared ItemManager when
 * built and removes it in onDestroy, so a selection on the timeline reaches selectItem. onCreate
 * gives the view an empty list and shows the selected sticker's font name as the title. It then
 * picks the text item at the saved index and asks the view to set up the editor. Once currentText
 * is set, later selections leave it unchanged.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphics.entity.TimelineItem;

import app.presenter.BasePresenter;
import app.util2.AppToast;
import app.store.model.ResourceItem;
import strings.StringDecoder;
import app.util.AppLog;
import app.util.TypefaceLoader;
import app.mvp.view.TextEditView;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class ItemEditPresenter extends BasePresenter<TextEditView> {

    private static final String TAG = StringDecoder.decode("", "");
    private TextItem currentText;
    private ItemManager itemManager = ItemManager.getInstance(context);

    /**
     * Only GraphicItem selections reach selectItem; any other TimelineItem is handled by the super
     * call alone.
     */
    private com.jalralin.graphicproc.utils.NoopListener listener =
            new com.jalralin.graphicproc.utils.NoopListener() {
        @Override
        public void onItemSelected(TimelineItem stickerItem) {
            super.onItemSelected(stickerItem);
            if (stickerItem instanceof GraphicItem) {
                selectItem((GraphicItem) stickerItem);
            }
        }
    };

    public ItemEditPresenter(TextEditView view) {
        super(view);
        // Removed again in onDestroy; without that the shared manager would keep calling into this
        // presenter after the screen is gone.
        itemManager.addTimelineListener(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        itemManager.removeTimelineListener(listener);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intentExtras, Bundle savedState, Bundle extras2) {
        super.onCreate(intentExtras, savedState, extras2);
        restoreItems();
        selectItem(findItemFromBundle(savedState));
        view.initTextEditor();
    }

    /**
     * Shows a short toast when TypefaceLoader returns null for the given path and does nothing
     * otherwise.
     */
    public void checkFileExists(String path, io.reactivex.functions.Action h) {
        if (TypefaceLoader.getTypeface(context, path) == null) {
            AppToast.showTextResDuration(context, R.string.nt, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Works on the manager's selected sticker rather than currentText, so it applies even if
     * selectItem never set currentText. Both the font name and the loaded typeface come from the
     * resource name. Does nothing when no sticker is selected.
     */
    private void applyItemSettings(ResourceItem item) {
        TextItem currentSticker = itemManager.getSelectedSticker();
        if (currentSticker != null) {
            currentSticker.setFontName(item.getName());
            currentSticker.setTypeface(TypefaceLoader.getTypeface(context, item.getName()));
        }
    }

    public void disableItemEditing() {
        if (currentText != null) {
            currentText.setFrameEnabled(false);
        }
    }

    /**
     * The sticker is updated first so that the title and redraw that follow show the new font.
     */
    public void applyItem(ResourceItem item) {
        applyItemSettings(item);
        view.showTitle(item.getName());
        view.updateView();
    }

    /**
     * A missing bundle or key yields index 0, so the first item is tried.
     */
    private int readItemIndex(Bundle savedState) {
        return savedState != null ? savedState.getInt(StringDecoder.decode("", ""), 0) : 0;
    }

    private List<ResourceItem> emptyItemList() {
        return new ArrayList<>();
    }

    /**
     * The view always gets a fresh empty list here.
     */
    public void restoreItems() {
        view.setItems(emptyItemList());
        showCurrentItemTitle();
    }

    /**
     * Falls back to the selected sticker when the item at the saved index is not a TextItem. For
     * example, if index 0 holds an image item, the selected sticker is returned instead.
     */
    private TextItem findItemFromBundle(Bundle savedState) {
        int index = readItemIndex(savedState);
        GraphicItem item = itemManager.getItemAt(index);
        AppLog.error(TAG, StringDecoder.decode("", "") + index + StringDecoder.decode("", "") +
                item + StringDecoder.decode("", "") + itemManager.getPrimaryItemCount());
        if (item instanceof TextItem) {
            return (TextItem) item;
        }
        return itemManager.getSelectedSticker();
    }

    /**
     * The title is left as it was when nothing is selected or the font name is empty.
     * TextUtils.isEmpty treats null as empty.
     */
    private void showCurrentItemTitle() {
        TextItem item = itemManager.getSelectedSticker();
        if (item != null) {
            String fontName = item.getFontName();
            if (!TextUtils.isEmpty(fontName)) {
                view.showTitle(fontName);
            }
        }
    }

    /**
     * currentText is assigned at most once. Null or non-text items fail the instanceof check and
     * are only logged, and once it is set, further calls are logged and ignored.
     */
    private void selectItem(GraphicItem item) {
        if (!(item instanceof TextItem)) {
            AppLog.error(TAG, StringDecoder.decode("", "") + item);
            return;
        }

        if (currentText != null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }

        currentText = (TextItem) item;
        showCurrentItemTitle();
    }
}

/*
 * Backs the font picker for a text item. On create it takes the text item chosen by the arguments,
 * or the store's selected text item as a fallback, and highlights that item's current font in the
 * view. When a font is picked, its local path is written as the font name on the store's selected
 * text item along with the matching cached Typeface, then the view is refreshed. A listener
 * registered on the shared GraphicItemStore in the constructor is removed in processDestroy.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;

import app.mvp.view2.CropView;
import store.PackageResource;
import app.util.FontCache;
import app.util.Logger;
import app.util3.ToastHelper;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.EmptyItemListener;
import com.jalralin.graphics.entity.TimelineItem;

import java.util.ArrayList;
import java.util.List;

import presenter.BasePresenter;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoTextFontPresenter extends BasePresenter<CropView> {

    private GraphicItemStore itemManager;
    /**
     * This is set at most once by setTextItem, and later calls leave it unchanged.
     */
    private TextItem textItem;

    private EmptyItemListener itemChangeListener = new EmptyItemListener() {
        @Override
        public void onItemRemoved(TimelineItem oldItem) {
            super.onItemRemoved(oldItem);
            if (oldItem instanceof GraphicItem) {
                setTextItem((GraphicItem) oldItem);
            }
        }
    };

    public VideoTextFontPresenter(CropView view) {
        super(view);
        itemManager = GraphicItemStore.getInstance(context);
        // This registration must be undone in processDestroy, or the store keeps calling into this
        // presenter after it is destroyed.
        itemManager.addItemListener(this.itemChangeListener);
    }

    private int getSelectedItemIndex(Bundle bundle) {
        // The index defaults to 0 when the arguments or the key are missing.
        return bundle != null ? bundle.getInt("Key.Selected.Item.Index", 0) : 0;
    }

    private List<PackageResource> createEmptyFontList() {
        return new ArrayList<>();
    }

    private TextItem getTextItemFromBundle(Bundle bundle) {
        int index = getSelectedItemIndex(bundle);
        GraphicItem item = itemManager.getItemAt(index);
        Logger.error("VideoTextFontPresenter", "index=" + index + ", item=" + item + ", size=" + itemManager.getTextItemCount());
        // A null result or a non-text item at that index falls back to the store's selected text
        // item.
        return item instanceof TextItem
                ? (TextItem) item
                : itemManager.getSelectedTextItem();
    }

    private void applyFont(PackageResource resource) {
        // This acts on the store's current selection, not on the textItem field.
        TextItem item = itemManager.getSelectedTextItem();
        if (item != null) {
            item.setFontName(resource.getLocalPath(context));
            // The font path is the one resource.getLocalPath returns, used both as the stored name
            // and as the key for FontCache.
            Typeface typeface = FontCache.getTypeface(context, resource.getLocalPath(context));
            item.setTypeface(typeface);
        }
    }

    private void loadCurrentFont() {
        TextItem item = itemManager.getSelectedTextItem();
        if (item != null) {
            String fontName = item.getFontName();
            // A blank font name leaves the view's current choice as it is.
            if (!TextUtils.isEmpty(fontName)) {
                view.setSelectedFont(fontName);
            }
        }
    }

    private void setTextItem(GraphicItem item) {
        if (!(item instanceof TextItem)) {
            Logger.error("VideoTextFontPresenter", "Not a TextItem instance, " + item);
            return;
        }
        if (textItem != null) {
            Logger.error("VideoTextFontPresenter", "No need to reset");
            return;
        }

        // Once set, loadCurrentFont highlights the font of the store's selected text item.
        textItem = (TextItem) item;
        loadCurrentFont();
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        itemManager.removeItemListener(itemChangeListener);
    }

    @Override
    public String getPresenterTag() {
        return "VideoTextFontPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle layout) {
        super.processCreate(intent, args, layout);
        // The font list refresh runs before textItem is set. This works because loadCurrentFont
        // reads the store's selection, not the field.
        refreshFontList();
        setTextItem(getTextItemFromBundle(args));
        view.resetFontList();
    }

    public void checkFontLoaded(String fontPath, androidx.core.util.Consumer<Typeface> callback) {
        Typeface typeface = FontCache.getTypeface(context, fontPath);
        // A path that FontCache cannot turn into a Typeface shows a toast.
        if (typeface == null) {
            ToastHelper.showStringResDuration(context, R.string.open_font_failed, 0);
        }
    }

    public void clearTextSelection() {
        if (textItem != null) {
            textItem.setSelected(false);
        }
    }

    public void onFontSelected(PackageResource resource) {
        applyFont(resource);
        view.setSelectedFont(resource.getLocalPath(context));
        view.refresh();
    }

    public void refreshFontList() {
        // The view gets a new empty list, then the current font is selected again.
        view.setFonts(createEmptyFontList());
        loadCurrentFont();
    }
}

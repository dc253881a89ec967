/*
 * Binds a text style panel to one TextItem from the shared GraphicItemStore. On create it picks
 * the item, wraps its text model in a TextEditorHelper, registers itself as that helper's property
 * listener and asks the view to refresh. An item listener added in the constructor, and removed in
 * processDestroy, tries the same binding with any removed item. isStyleChanged reports, for each
 * style group, whether the helper's values differ from their defaults.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.mvp.view2.StickerView;
import app.util.Logger;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.EmptyItemListener;
import com.jalralin.graphics.entity.TimelineItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.model2.TextEditorHelper;

import presenter.BasePresenter;

public class VideoTextStylePresenter extends BasePresenter<StickerView>
        implements PropertyChangeListener {
    private GraphicItemStore itemManager;

    private TextItem textItem;
    private TextEditorHelper textStyleHelper;
    /**
     * Since applyTextItem returns once a helper exists, a removed item is bound only if no text
     * item was bound before.
     */
    private EmptyItemListener itemListener = new EmptyItemListener() {
        @Override
        public void onItemRemoved(TimelineItem item) {
            super.onItemRemoved(item);
            if (item instanceof GraphicItem) {
                applyTextItem((GraphicItem) item);
            }
        }
    };

    public VideoTextStylePresenter(StickerView view) {
        super(view);
        this.itemManager = GraphicItemStore.getInstance(context);
        itemManager.addItemListener(itemListener);
    }

    private int getSelectedItemIndex(Bundle args) {
        return args != null ? args.getInt("Key.Selected.Item.Index", 0) : 0;
    }

    /**
     * The index is read from the bundle and defaults to 0. When that slot is not a TextItem, the
     * store's selected text item is used, which may be null.
     */
    private TextItem findSelectedTextItem(Bundle args) {
        int index = this.getSelectedItemIndex(args);
        GraphicItem item = itemManager.getItemAt(index);

        Logger.error(getPresenterTag(),
                "index=" + index + ", item=" + item + ", size=" + itemManager.getTextItemCount());
        return (item instanceof TextItem) ? (TextItem) item :
                itemManager.getSelectedTextItem();
    }

    private void applyTextItem(GraphicItem item) {
        if (!(item instanceof TextItem)) {
            Logger.error(getPresenterTag(), "Not a TextItem instance, " + item);
            return;
        }

        // Binding happens once. Any later item, including one from the removal listener, is
        // ignored.
        if (this.textStyleHelper != null) {
            Logger.error(getPresenterTag(), "No need to reset");
            return;
        }

        this.textItem = (TextItem) item;
        this.textStyleHelper = new TextEditorHelper(this.textItem.getTextModel());
        this.textStyleHelper.addListener(this);

        view.refreshStyles();
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        itemManager.removeItemListener(itemListener);
    }

    @Override
    public String getPresenterTag() {
        return "VideoTextStylePresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.processCreate(intent, savedInstanceState, args);
        final TextItem item = this.findSelectedTextItem(savedInstanceState);
        this.applyTextItem(item);
    }

    /**
     * Group 1 checks the border, 2 the shadow (any of dx, dy or radius non-zero), 3 the label type
     * (not −1) and 4 the opacity (below 255). A text item must be bound first, since
     * textStyleHelper is dereferenced directly.
     */
    public boolean isStyleChanged(int groupId) {
        if (groupId == 1) {
            return textStyleHelper.getBorderSize() > 0;
        }

        if (groupId == 2) {
            return textStyleHelper.getShadowDx() != 0.0f
                    || textStyleHelper.getShadowDy() != 0.0f
                    || textStyleHelper.getShadowRadius() != 0.0f;
        }

        if (groupId == 3) {
            return textStyleHelper.getLabelType() != -1;
        }

        // Group 4 with opacity 255 gives false, while any group outside 1 to 4 gives true.
        return groupId != 4 || textStyleHelper.getOpacity() < 255;
    }

    public void clearTextSelection() {
        if (textItem != null) {
            textItem.setSelected(false);
        }
    }

    /**
     * Change events from the helper arrive here and have no effect.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }
}

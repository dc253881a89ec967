/*
 * Binds a text item to an editable TextModel copy of its text model, and reports which kinds of
 * style edit that model carries. On creation it takes the item at the saved index, or the selected
 * sticker when that item is not a TextItem. The timeline listener also offers each newly added
 * graphic item. Only the first text item is bound: while the model exists, later ones are logged
 * and ignored.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.edit.model.TextModel;
import app.mvp.view.SimpleView;
import app.presenter.BasePresenter;
import app.util.AppLog;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.graphics.entity.TimelineItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import strings.StringDecoder;

public class GraphicItemPresenter extends BasePresenter<SimpleView> implements PropertyChangeListener
{
    private static final String TAG = StringDecoder.decode("", "");
    private final ItemManager itemManager;
    private TextModel itemBinder;
    /**
     * Registered in the constructor and removed in onDestroy. Each added graphic item is passed to
     * onItemSelected.
     */
    private NoopListener itemListener = new NoopListener()
    {                                            
        @Override
        public void onItemAdded(TimelineItem item)
        {
            super.onItemAdded(item);
            if(item instanceof GraphicItem)
                onItemSelected((GraphicItem) item);
        }
    };
    private TextItem selectedItem;

    public GraphicItemPresenter(SimpleView view)
    {
        super(view);
        itemManager = ItemManager.getInstance(context);
        itemManager.addTimelineListener(itemListener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        itemManager.removeTimelineListener(itemListener);
    }

    @Override
    public String getLogTag()
    {
        return TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle persistentState)
    {
        super.onCreate(intent, savedInstanceState, persistentState);
        TextItem item = restoreItem(savedInstanceState);
        onItemSelected(item);
    }

    public void deselectItem()
    {
        if(selectedItem != null)
            selectedItem.setSelected(false);
    }

    /**
     * Type 1 checks for a border size above 0, type 2 for any non-zero shadow radius or offset,
     * type 3 for a label type other than -1, and type 4 for opacity below 255. A model must be
     * bound first, because itemBinder is set only in onItemSelected.
     */
    public boolean hasEditOfType(int type)
    {
        boolean edited = false;
        if(type == 1)
            edited = itemBinder.getBorderSize() > 0.0f;
        else if(type == 2)
            edited = itemBinder.getShadowRadius() != 0.0f
                    || itemBinder.getShadowDx() != 0.0f
                    || itemBinder.getShadowDy() != 0.0f;
        else if(type == 3)
            edited = itemBinder.getLabelType() != -1;
        else
            edited = type != 4 || itemBinder.getOpacity() < 255;
        return edited;
    }

    /**
     * Changes reported by the bound model are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
    }

    private int getItemIndex(Bundle savedInstanceState)
    {
        // Returns 0 when the bundle is null or lacks the key.
        return savedInstanceState != null ? savedInstanceState.getInt(StringDecoder.decode("", ""), 0) : 0;
    }

    private TextItem restoreItem(Bundle savedInstanceState)
    {
        int textItemIndex = getItemIndex(savedInstanceState);
        GraphicItem item = itemManager.getItemAt(textItemIndex);
        AppLog.info(TAG, StringDecoder.decode("", "") + textItemIndex + StringDecoder.decode("", "") + item + StringDecoder.decode("", "") + itemManager.getPrimaryItemCount());
        return item instanceof TextItem ? (TextItem) item : itemManager.getSelectedSticker();
    }

    private void onItemSelected(GraphicItem item)
    {
        // Null and non-text items only reach the log line below.
        if(item instanceof TextItem)
        {
            if(itemBinder != null)
            {
                AppLog.info(TAG, StringDecoder.decode("", ""));
                return;
            }
            selectedItem = (TextItem) item;
            itemBinder = new TextModel(selectedItem.getTextModel());
            itemBinder.addListener(this);
            view.refreshView();
            return;
        }

        AppLog.info(TAG, StringDecoder.decode("", "") + item);
    }
}

/*
 * Base presenter for text styling screens. On creation it takes a text item from the shared
 * graphic item store, choosing by saved index and falling back to the store's selected text item.
 * It wraps that item's text model in a TextEditorHelper, which reports changes back to this
 * presenter. It listens to the store for removals and to the color loader for color changes, and
 * drops both listeners in processDestroy. backupItemStates and restoreItemStates work as a pair:
 * the first records the selection and each item's touchable flag and can disable touch, and the
 * second reselects and puts the flags back.
 */
package app.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.mvp.view.BaseView;
import app.settings.AppPreferences;
import app.util.Logger;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.EmptyItemListener;
import com.jalralin.instashot.entity.ColorEntity;
import com.jalralin.mvp.presenter.ColorInfoLoader;

import graphicsstate.GraphicsStateListener;
import androidx.core.util.Consumer;
import app.model2.TextEditorHelper;
import presenter.BasePresenter;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTextStylePresenter<V extends BaseView> extends BasePresenter<V>
        implements PropertyChangeListener, GraphicsStateListener {

    private final String tag = "BaseTextStylePresenter";

    private GraphicItemStore itemManager;
    /**
     * Touchable flag per item, written by backupItemStates and read back by restoreItemStates.
     */
    private Map<GraphicItem, Boolean> selectedStates = new HashMap<>();
    /**
     * Selection recorded by backupItemStates so restoreItemStates can select it again.
     */
    private GraphicItem lastSelection;
    /**
     * Created once, for the first text item that reaches onItemSelected; later items leave it
     * unchanged.
     */
    TextEditorHelper editorHelper;
    protected TextItem currentItem;

    /**
     * Each listener registered here has a matching removal in processDestroy, which must stay in
     * step with this constructor.
     */
    BaseTextStylePresenter(V view) {
        super(view);
        itemManager = GraphicItemStore.getInstance(context);
        itemManager.addItemListener(itemListener);
        ColorInfoLoader.instance.addColorListener(this);
    }

    /**
     * Falls back to index 0 when there is no saved state or the key is absent.
     */
    private int getSelectedIndex(Bundle savedInstanceState) {
        return savedInstanceState != null ? savedInstanceState.getInt("Key.Selected.Item.Index", 0) : 0;
    }

    /**
     * If the saved index points at a non-text item, the store's selected text item is used
     * instead; if that is null, onItemSelected only logs.
     */
    private TextItem getInitialItem(Bundle savedInstanceState) {
        final int selectedItemIndex = getSelectedIndex(savedInstanceState);
        GraphicItem item = itemManager.getItemAt(selectedItemIndex);
        Logger.error(tag, "index=" + selectedItemIndex + ", item=" + item + ", size=" + itemManager.getTextItemCount());
        if (item instanceof TextItem) {
            return (TextItem) item;
        }
        return itemManager.getSelectedTextItem();
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // editorHelper is still null if no text item was ever bound.
        if (editorHelper != null) {
            editorHelper.removeListener(this);
        }
        itemManager.removeItemListener(itemListener);
        ColorInfoLoader.instance.removeColorListener(this);
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle initialArgs) {
        super.processCreate(intent, savedInstanceState, initialArgs);
        // Binds the initial text item only after the base presenter has finished its own creation.
        onItemSelected(getInitialItem(savedInstanceState));
    }

    /**
     * Call only after backupItemStates; items added since the backup have no recorded flag.
     */
    public void restoreItemStates() {
        itemManager.selectItem(lastSelection);
        for (GraphicItem graphicItem : itemManager.getItems()) {
            // Grid and mosaic items are skipped both here and in backupItemStates, so their touch
            // state is never changed by this pair.
            if (graphicItem instanceof GridContainerItem ||
                    graphicItem instanceof MosaicItem) {
                continue;
            }
            graphicItem.setTouchable(selectedStates.get(graphicItem));
        }
    }

    /**
     * With select false, each recorded item is also made untouchable; with true, the flags are
     * only recorded.
     */
    public void backupItemStates(boolean select) {
        lastSelection = itemManager.getSelectedItem();
        for (GraphicItem graphicItem : itemManager.getItems()) {
            if (graphicItem instanceof GridContainerItem ||
                    graphicItem instanceof MosaicItem) {
                continue;
            }
            selectedStates.put(graphicItem, graphicItem.isTouchable());
            if (!select) {
                graphicItem.setTouchable(select);
            }
        }
    }

    /**
     * The removed item itself is passed to onItemSelected, which acts only if it is a text item
     * and no editor helper exists yet.
     */
    private EmptyItemListener itemListener = new EmptyItemListener() {
        @Override
        public void onItemRemoved(TimelineItem item) {
            super.onItemRemoved(item);
            if (item instanceof GraphicItem) {
                onItemSelected((GraphicItem) item);
            }
        }
    };

    /**
     * Loads the colors whose names were last saved for plain and gradient colors.
     */
    public void loadLocalResources(Consumer<List<ColorEntity>> callback) {
        loadResourcesWithPaths(callback, new String[]{
                AppPreferences.getSelectedNormalColor(context),
                AppPreferences.getSelectedGradientColor(context)
        });
    }

    /**
     * The loader's Boolean completion callback does nothing here; results reach the caller only
     * through callback.
     */
    void loadResourcesWithPaths(Consumer<List<ColorEntity>> callback, String[] ds) {
        if (ds == null) {
            throw new IllegalArgumentException("ds == null");
        }
        ColorInfoLoader.instance.loadColorsByNames(context, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {

            }
        }, callback, ds);
    }

    /**
     * Returns the helper's shadow radius, or 0 before any text item has been bound.
     */
    float getEditorScale() {
        if (editorHelper != null) {
            return editorHelper.getShadowRadius();
        }
        return 0;
    }

    public TextEditorHelper getEditorHelper() {
        return editorHelper;
    }

    /**
     * Only the first text item is bound; once editorHelper exists, currentItem stays on that item.
     */
    void onItemSelected(GraphicItem item) {
        if (!(item instanceof TextItem)) {
            Logger.error(tag, "Not a TextItem instance, " + item);
            return;
        }

        if (editorHelper != null) {
            Logger.error(tag, "No need to reset");
            return;
        }

        currentItem = (TextItem) item;
        editorHelper = new TextEditorHelper(currentItem.getTextModel());
        editorHelper.addListener(this);
    }

    /**
     * Does nothing here; subclasses can override it to react to size updates.
     */
    public void onSizeUpdated(int[] sizes) {
    }
}

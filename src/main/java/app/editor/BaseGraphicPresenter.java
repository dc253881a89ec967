/*
 * Presenter base that ties an editor screen to one text item from the shared item manager and
 * keeps a TextModel built from that item's model. The constructor registers a timeline listener
 * with the item manager and registers this presenter with the material repository, and onDestroy
 * removes both as well as the text model listener. onCreate picks the item from the bundle index,
 * falling back to the selected sticker, and hands it to onItemSelected; the timeline listener
 * calls the same method, and only the first text item seen builds the model. saveSelection and
 * restoreSelection work as a pair: the first records the selection and the touchable flags, the
 * second puts them back.
 */
package app.editor;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.instashot.entity.ResourceItem;
import com.jalralin.mvp.presenter.MaterialRepository2;

import app.edit.model.TextModel;
import app.export.AppPrefs;
import app.presenter.BasePresenter;
import app.util.AppLog;
import callbacks.PlaybackListener;
import strings.StringDecoder;
import views.BaseView;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseGraphicPresenter<V extends BaseView> extends BasePresenter<V> implements PropertyChangeListener, PlaybackListener {
    /**
     * Stays null until onItemSelected receives a text item; once set, later selections never
     * replace it.
     */
    TextModel textModel;
    protected TextItem textItem;

    private final String tag = StringDecoder.decode("", "");
    private ItemManager graphicManager;
    private GraphicItem lastSelectedItem;
    /**
     * Touchable flags recorded by saveSelection, keyed by item, and read back by restoreSelection.
     */
    private Map<GraphicItem, Boolean> selectionStates = new HashMap<>();

    /**
     * Forwards item changes from the item manager to onItemSelected, so a text item that changes
     * while no model exists becomes the edited item.
     */
    private NoopListener graphicListener = new NoopListener() {
        @Override
        public void onItemChanged(TimelineItem item) {
            super.onItemChanged(item);
            if (item instanceof GraphicItem) {
                BaseGraphicPresenter.this.onItemSelected((GraphicItem) item);
            }
        }
    };

    BaseGraphicPresenter(V view) {
        super(view);
        graphicManager = ItemManager.getInstance(context);
        graphicManager.addTimelineListener(graphicListener);
        MaterialRepository2.instance.addListener(this);
    }

    /**
     * A null bundle gives index 0, and so does a bundle without the key.
     */
    private int getItemIndex(Bundle bundle) {
        return bundle != null ? bundle.getInt(StringDecoder.decode("", ""), 0) : 0;
    }

    /**
     * Uses the item at the bundle's index when it is a text item; otherwise returns the manager's
     * selected sticker, which onItemSelected checks again before using it.
     */
    private TextItem resolveItem(Bundle bundle) {
        int idx = getItemIndex(bundle);
        GraphicItem item = graphicManager.getItemAt(idx);
        AppLog.error(tag, StringDecoder.decode("", "") + idx + StringDecoder.decode("", "") + item + StringDecoder.decode("", "") + graphicManager.getPrimaryItemCount());
        if (item instanceof TextItem) {
            return (TextItem) item;
        }
        return graphicManager.getSelectedSticker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textModel != null) {
            textModel.removeListener(this);
        }
        graphicManager.removeTimelineListener(graphicListener);
        MaterialRepository2.instance.removeListener(this);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle savedInstanceState) {
        super.onCreate(intent, bundle, savedInstanceState);
        TextItem textItem = resolveItem(bundle);
        onItemSelected(textItem);
    }

    /**
     * Re-selects the item that saveSelection remembered and restores each item's touchable flag,
     * skipping groups and ImageItem4 items exactly as saveSelection does.
     */
    public void restoreSelection() {
        graphicManager.selectItem(lastSelectedItem);
        for (GraphicItem item : graphicManager.getItems()) {
            if (!(item instanceof ItemGroup) && !(item instanceof ImageItem4)) {
                item.setTouchable(selectionStates.get(item));
            }
        }
    }

    /**
     * Always records the flags; with savingToServer false, each recorded item is also made
     * untouchable after its flag is stored.
     */
    public void saveSelection(boolean savingToServer) {
        lastSelectedItem = graphicManager.getSelectedItem();
        for (GraphicItem item : graphicManager.getItems()) {
            if (!(item instanceof ItemGroup) && !(item instanceof ImageItem4)) {
                selectionStates.put(item, item.isTouchable());
                if (!savingToServer) {
                    item.setTouchable(false);
                }
            }
        }
    }

    public void loadThumbnails(Consumer<List<ResourceItem>> action) {
        String theme = AppPrefs.getThemeName(context);
        String locale = AppPrefs.getLocale(context);
        requestThumbnails(action, new String[]{theme, locale});
    }

    /**
     * A null tag array is rejected; the success callback ignores its flag, so only action receives
     * the loaded items.
     */
    void requestThumbnails(Consumer<List<ResourceItem>> action, String[] tags) {
        if (tags == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        Consumer<Boolean> successAction = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) {
            }
        };
        MaterialRepository2.instance.getItems(
                context,
                successAction,
                action,
                tags
        );
    }

    /**
     * Returns 0 until a text model exists.
     */
    float getShadowRadius() {
        if (textModel != null) {
            return textModel.getShadowRadius();
        }
        return 0f;
    }

    public TextModel getTextModel() {
        return textModel;
    }

    public void onSizeChanged(int[] size) {
    }

    /**
     * Rejects non-text items, and it also ignores every item that arrives after the model has been
     * built.
     */
    void onItemSelected(GraphicItem item) {
        if (!(item instanceof TextItem)) {
            AppLog.error(tag, StringDecoder.decode("", "") + item);
            return;
        }
        if (textModel != null) {
            AppLog.error(tag, StringDecoder.decode("", ""));
            return;
        }

        textItem = (TextItem) item;
        // Wraps the item's model in a new TextModel and listens to it; onDestroy removes this
        // listener.
        textModel = new TextModel(textItem.getTextModel());
        textModel.addListener(this);
    }
}

/*
 * Reports which style categories the selected text already uses, so the view can mark them. On
 * creation it picks a text item by saved index, falling back to the store's selected text item,
 * and binds a TextEditorHelper to its model once. A store listener retries binding when an item is
 * removed. processDestroy detaches both listeners, and hasStyle needs a bound helper.
 */
package app.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.model2.TextEditorHelper;
import app.mvp.FadeView;
import app.util.Logger;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.EmptyItemListener;
import com.jalralin.graphics.entity.TimelineItem;
import presenter.BasePresenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ImageTextStylePresenter extends BasePresenter<FadeView> implements PropertyChangeListener {
    private final String tag = "ImageTextStylePresenter";
    private TextEditorHelper textProperty;
    private EmptyItemListener itemListener;
    private GraphicItemStore itemManager;

    public ImageTextStylePresenter(FadeView view) {
        super(view);
        // Removal events go to selectTextItem, which binds only if no helper is bound yet.
        this.itemListener = new EmptyItemListener() {
            @Override
            public void onItemRemoved(TimelineItem item) {
                super.onItemRemoved(item);
                if (item instanceof GraphicItem) {
                    selectTextItem((GraphicItem) item);
                }
            }
        };
        this.itemManager = GraphicItemStore.getInstance(context);
        itemManager.addItemListener(itemListener);
    }

    private int getSelectedIndex(Bundle bundle) {
        if (bundle != null) {
            // Reads the index saved under Key.Selected.Item.Index; it is 0 when the bundle is null
            // or the key is absent.
            return bundle.getInt("Key.Selected.Item.Index", 0);
        }
        return 0;
    }

    private TextItem getSelectedItem(Bundle bundle) {
        int index =  getSelectedIndex(bundle);
        GraphicItem item = itemManager.getItemAt(index);
        Logger.error(tag, "index=" + index + ", item=" + item + ", size=" + itemManager.getTextItemCount());
        // When the item at that index is missing or not a text item, the store's currently
        // selected text item is used instead.
        if (item instanceof TextItem) {
            return (TextItem) item;
        } else {
            return itemManager.getSelectedTextItem();
        }
    }

    private void selectTextItem(GraphicItem item) {
        if (!(item instanceof TextItem)) {
            Logger.error(tag, "Not a TextItem instance, " + item);
            return;
        }
        // Binding happens at most once: later items are ignored while textProperty is set, and the
        // fade tip is hidden only on the first bind.
        if (textProperty != null) {
            Logger.error(tag, "No need to reset");
            return;
        }
        textProperty = new TextEditorHelper(((TextItem) item).getTextModel());
        textProperty.addListener(this);
        view.hideFadeTip();
    }


    @Override
    public void processDestroy() {
        super.processDestroy();
        // Unregisters from the helper and the store so no further callbacks reach this presenter.
        if (textProperty != null) {
            textProperty.removeListener(this);
        }
        itemManager.removeItemListener(itemListener);
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.processCreate(intent, savedInstanceState, args);
        selectTextItem(getSelectedItem(savedInstanceState));
    }

    /**
     * Codes: 1 means border width above zero, 2 any nonzero shadow radius or offset, 3 a label
     * type other than -1, 4 opacity below 255. Any other code returns true.
     */
    public boolean hasStyle(int maskType) {
        if (maskType == 1) {
            return textProperty.getBorderSize() > 0;
        } else if (maskType == 2) {
            return textProperty.getShadowRadius() != 0 || textProperty.getShadowDx() != 0 || textProperty.getShadowDy() != 0;
        } else if (maskType == 3) {
            return textProperty.getLabelType() != -1;
        } else {
            return maskType != 4 || textProperty.getOpacity() < 255;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

    }
}

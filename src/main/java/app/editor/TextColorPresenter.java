/*
 * Presenter for the label behind the text. It loads color thumbnails on create, writes the chosen
 * color array, padding, border, radius and label type to textModel, and syncs the view's selected
 * index when an item is selected. Label type -1 is the value clearColor and negative label choices
 * store.
 */
package app.editor;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import app.editor.view.TextColorView;
import alrevia.ItemTextUtils;
import app.util.AppLog;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.instashot.adapter.commonadapter.TextLabelAdapter;
import com.jalralin.instashot.entity.ResourceItem;
import strings.StringDecoder;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class TextColorPresenter extends BaseGraphicPresenter<TextColorView> {

    private final String logTag = StringDecoder.decode("", "");

    public TextColorPresenter(TextColorView view) {
        super(view);
    }

    private void loadColors() {
        loadThumbnails(new Consumer<List<ResourceItem>>() {
            @Override
            public void accept(List<ResourceItem> items) {
                view.showItems(items);
            }
        });
    }

    private void restoreSelectedColor() {
        if (textModel == null) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
        } else {
            view.setColorIndex(textModel.getLabelType());
        }
    }

    /**
     * Turns off the item's background, sets padding from ItemTextUtils and stores the colors. A
     * label type of -1 is replaced with 0, and the view index follows.
     */
    private void applyColor(int[] indices) {
        textItem.setBackgroundEnabled(false);

        textModel.setLabelPadding(ItemTextUtils.createPaddingArray(context));
        textModel.setLabelColor(indices);

        if (textModel.getLabelType() == -1) {
            textModel.setLabelType(0);
            view.setColorIndex(0);
        }

        view.refreshView();
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle savedInstanceState2) {
        super.onCreate(intent, savedInstanceState, savedInstanceState2);
        loadColors();
    }

    @Override
    public void onSizeChanged(int[] sizeArr) {
        // The whole array goes to applyColor; the base handler is not called.
        applyColor(sizeArr);
    }

    @Override
    void onItemSelected(GraphicItem item) {
        super.onItemSelected(item);
        // After the base class switches items, the view's index is read from the new model.
        restoreSelectedColor();
    }

    /**
     * Transparent when the array is null, empty, or starts with two zero values.
     */
    public boolean isTransparent() {
        return textModel.getLabelColor() == null ||
                textModel.getLabelColor().length == 0 || (textModel.getLabelColor()[0] == 0
                && textModel.getLabelColor()[1] == 0);
    }

    public int getColorIndex() {
        return textModel.getLabelType();
    }

    /**
     * Only the type changes; the color array stays in the model.
     */
    public void clearColor() {
        textModel.setLabelType(-1);
        view.refreshView();
    }

    public void applyColorItem(ResourceItem resource) {
        if (resource != null) {
            applyColor(resource.indices);
        }
    }

    public void applyLabel(TextLabelAdapter.LabelItemInfo labelItem) {
        // A non-negative type copies the label's border, padding and radius. A negative type is
        // stored as -1 and leaves those values as they were.
        if (labelItem.labelType >= 0) {
            textModel.setLabelBorder(labelItem.border);
            textModel.setLabelPadding(labelItem.padding);
            textModel.setLabelRadius(labelItem.radius);
            textModel.setLabelType(labelItem.labelType);
        } else {
            textModel.setLabelType(-1);
        }

        view.refreshView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        view.onPropertyChanged(event);
    }
}

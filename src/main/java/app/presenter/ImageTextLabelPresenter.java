/*
 * Handles label styling for the selected text. Color swatches come from local resources; picking
 * one enables a label with default padding. Label shape entries copy border, padding and radius
 * into the shared editor helper. A label type of -1 means no label throughout, and the view is
 * told the type whenever an item is selected.
 */
package app.presenter;

import android.content.Intent;
import android.os.Bundle;

import alrevia.ItemTextUtils;
import androidx.core.util.Consumer;
import app.mvp.TrimView;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.instashot.adapter.commonadapter.TextLabelAdapter;
import com.jalralin.instashot.entity.ColorEntity;
import app.util.Logger;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ImageTextLabelPresenter extends BaseTextStylePresenter<TrimView> {
    private final String tag = "ImageTextLabelPresenter";

    public ImageTextLabelPresenter(TrimView view) {
        super(view);
    }

    /**
     * Turns off the item's own background and applies default padding before the colors. If no
     * label type is set (-1), it switches to type 0 so the chosen color becomes visible, and
     * updates the view to match.
     */
    private void applyLabelStyle(int[] style) {
        currentItem.setBackgroundEnabled(false);
        editorHelper.setLabelPadding(ItemTextUtils.createPaddingArray(context));
        editorHelper.setLabelColor(style);
        if (editorHelper.getLabelType() == -1) {
            editorHelper.setLabelType(0);
            view.showLabelType(0);
        }
        view.refresh();
    }

    private void loadLabelList() {
        loadLocalResources(new Consumer<List<ColorEntity>>() {
            @Override
            public void accept(List<ColorEntity> pairs) {
                view.showMaterials(pairs);
            }
        });
    }

    private void setupView() {
        // A null helper means no item is bound; the view is left as it is.
        if (editorHelper == null) {
            Logger.error(tag, "setup view failed, mTextProperty= null");
            return;
        }
        view.showLabelType(editorHelper.getLabelType());
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle1) {
        super.processCreate(intent, bundle, bundle1);
        loadLabelList();
    }

    @Override
    public void onSizeUpdated(int[] val) {
        applyLabelStyle(val);
    }

    @Override
    void onItemSelected(GraphicItem item) {
        // The base class binds editorHelper first, so setupView can read its label type.
        super.onItemSelected(item);
        setupView();
    }

    /**
     * True when the label color array is null, empty, or starts with two zero values.
     */
    public boolean isNoLabel() {
        return editorHelper.getLabelColor() == null
                || editorHelper.getLabelColor().length == 0
                || (editorHelper.getLabelColor()[0] == 0 && editorHelper.getLabelColor()[1] == 0);
    }

    public int getLabelIndex() {
        return editorHelper.getLabelType();
    }

    public void clearLabel() {
        editorHelper.setLabelType(-1);
        view.refresh();
    }

    public void applyLabel(ColorEntity entity) {
        if (entity != null) {
            applyLabelStyle(entity.colors);
        }
    }

    public void applyLabelItem(TextLabelAdapter.LabelItemInfo info) {
        // A negative type only clears the label and leaves its border, padding and radius as they
        // were. Otherwise the geometry is copied before the type is set.
        if (info.labelType >= 0) {
            editorHelper.setLabelBorder(info.border);
            editorHelper.setLabelPadding(info.padding);
            editorHelper.setLabelRadius(info.radius);
            editorHelper.setLabelType(info.labelType);
        } else {
            editorHelper.setLabelType(-1);
        }
        view.refresh();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.onPropertyChanged(evt);
    }
}

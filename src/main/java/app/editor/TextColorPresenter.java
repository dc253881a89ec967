package app.editor;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import app.editor.view.TextColorView;
import alrevia.ItemTextUtils;
import app.util.AppLog;
import com.jalralin.graphicproc.graphicsitems.GalreRa;
import com.jalralin.instashot.adapter.commonadapter.TextLabelAdapter;
import com.jalralin.instashot.entity.ResourceItem;
import strings.StringDecoder;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class TextColorPresenter extends BaseGraphicPresenter<TextColorView> {

    private final String title = StringDecoder.decode("", "");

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
        if (animationHelper == null) {
            AppLog.error(title, StringDecoder.decode("", ""));
        } else {
            view.setColorIndex(animationHelper.getLabelType());
        }
    }

    private void applyColor(int[] indices) {
        textItem.setBackgroundEnabled(false);

        animationHelper.setLabelPadding(ItemTextUtils.createPaddingArray(context));
        animationHelper.setLabelColor(indices);

        if (animationHelper.getLabelType() == -1) {
            animationHelper.setLabelType(0);
            view.setColorIndex(0);
        }

        view.refreshView();
    }

    @Override
    public String getLogTag() {
        return title;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle savedInstanceState2) {
        super.onCreate(intent, savedInstanceState, savedInstanceState2);
        loadColors();
    }

    @Override
    public void onSizeChanged(int[] sizeArr) {
        applyColor(sizeArr);
    }

    @Override
    void onItemSelected(GalreRa item) {
        super.onItemSelected(item);
        restoreSelectedColor();
    }

    public boolean isTransparent() {
        return animationHelper.getLabelColor() == null ||
                animationHelper.getLabelColor().length == 0 || (animationHelper.getLabelColor()[0] == 0
                && animationHelper.getLabelColor()[1] == 0);
    }

    public int getColorIndex() {
        return animationHelper.getLabelType();
    }

    public void clearColor() {
        animationHelper.setLabelType(-1);
        view.refreshView();
    }

    public void applyColorItem(ResourceItem resource) {
        if (resource != null) {
            applyColor(resource.indices);
        }
    }

    public void applyLabel(TextLabelAdapter.LabelItemInfo labelItem) {
        if (labelItem.labelType >= 0) {
            animationHelper.setLabelBorder(labelItem.border);
            animationHelper.setLabelPadding(labelItem.padding);
            animationHelper.setLabelRadius(labelItem.radius);
            animationHelper.setLabelType(labelItem.labelType);
        } else {
            animationHelper.setLabelType(-1);
        }

        view.refreshView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        view.onPropertyChanged(event);
    }
}

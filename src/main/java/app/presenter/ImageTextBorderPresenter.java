/*
 * Drives the text border controls: it shows a swatch list built from the preferred normal color,
 * maps the border size in the shared editor helper to a 0–100 slider value against a ten-dp
 * maximum, and writes color or size changes back. Each setter edits editorHelper, relayouts
 * currentItem and refreshes the view, so base-class selection must have bound both first.
 */
package app.presenter;

import android.content.Intent;
import android.os.Bundle;

import alrevia.ItemTextUtils;
import androidx.core.util.Consumer;
import app.mvp.AudioEditView;
import app.settings.AppPreferences;
import com.jalralin.instashot.entity.ColorEntity;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ImageTextBorderPresenter extends BaseTextStylePresenter<AudioEditView> {
    /**
     * Full-scale border size; a slider at 100 percent equals this value.
     */
    private float maxValue = ItemTextUtils.getTenDp(context);

    public ImageTextBorderPresenter(AudioEditView mView) {
        super(mView);
    }
    private void loadBorderItems() {
        String[] resources = new String[]{AppPreferences.getSelectedNormalColor(context)};
        loadResourcesWithPaths(new Consumer<List<ColorEntity>>() {
            @Override
            public void accept(List<ColorEntity> pairs) {
                view.showMaterials(pairs);
            }
        }, resources);
    }

    @Override
    public String getPresenterTag() {
        return "ImageTextBorderPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.processCreate(intent, savedInstanceState, args);
        loadBorderItems();
        float percent = getBorderPercent();
        view.showProgress(percent);
        view.showVolume(percent);
    }

    @Override
    public void onSizeUpdated(int[] value) {
        if (value.length > 0) {
            setBorderProgress(value[0]);
        }
    }

    public float getBorderPercent() {
        if (editorHelper != null) {
            float value = editorHelper.getBorderSize();
            float parts = maxValue;
            // For example, a border of 5 against a maximum of 10 gives 50 percent. With no helper
            // bound, the slider reads 0.
            return value / parts * 100.0f;
        }
        return 0;
    }

    public float toBorderValue(float percent) {
        // Inverse of getBorderPercent: 50 percent with a maximum of 10 yields 5.
        return percent * maxValue / 100.0f;
    }

    public void setBorderProgress(int value) {
        // A color alone would not show on a zero-width border, so picking one first seeds half the
        // maximum width and moves both sliders to 50.
        if (editorHelper.getBorderSize() == 0) {
            editorHelper.setBorderSize(maxValue / 2.0f);
            view.showVolume(50.0f);
            view.showProgress(50.0f);
        }
        editorHelper.setBorderColor(value);
        currentItem.refreshLayout();
        view.refresh();
    }

    public void setBorderValue(float value) {
        editorHelper.setBorderSize(value);
        currentItem.refreshLayout();
        view.refresh();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.onPropertyChanged(evt);
    }
}

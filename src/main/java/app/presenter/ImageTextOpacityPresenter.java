/*
 * Maps the selected text's opacity, stored as 0–255 in the editor helper, to a percent shown on
 * two view controls. Changes are written back to both the helper and the item alpha.
 */
package app.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.mvp.SpeedView;
import app.util.Logger;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;

import java.beans.PropertyChangeEvent;

public class ImageTextOpacityPresenter extends BaseTextStylePresenter<SpeedView> {
    private final String tag = "ImageTextOpacityPresenter";

    public ImageTextOpacityPresenter(SpeedView view) {
        super(view);
    }

    private void setupView() {
        if (editorHelper == null) {
            Logger.error(tag, "setup view failed, mTextProperty= null");
            return;
        }
        // Both controls receive the same truncated percent.
        float value = toPercent(editorHelper.getOpacity());
        view.showSpeed((int) value);
        view.showPosition((int) value);
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle1) {
        super.processCreate(intent, bundle, bundle1);
    }

    @Override
    void onItemSelected(GraphicItem item) {
        super.onItemSelected(item);
        setupView();
    }

    public int getOpacity() {
        return editorHelper.getOpacity();
    }

    /**
     * Integer division truncates: 128 becomes 50, and fromPercent(50) gives 127, so a round trip
     * can drift by one step.
     */
    public int toPercent(int opacity) {
        return opacity * 100 / 255;
    }

    public int fromPercent(int percent) {
        return percent * 255 / 100;
    }

    /**
     * Expects a 0–255 value. Updating the item alpha directly lets the change show without a
     * relayout.
     */
    public void setOpacity(int opacity) {
        editorHelper.setOpacity(opacity);
        currentItem.setTextAlpha(opacity);
        view.refresh();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.onPropertyChanged(evt);
    }
}

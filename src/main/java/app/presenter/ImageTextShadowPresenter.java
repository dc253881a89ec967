/*
 * Presents shadow controls for the selected text: swatches from the preferred normal color, and
 * offset and blur values converted between editor units and percents. The limits are five dp and
 * twelve dp, read once at construction. Picking a color on text without a shadow seeds a visible
 * default; on destroy, a color chosen without any shadow is set back to black.
 */
package app.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import alrevia.ItemTextUtils;
import androidx.core.util.Consumer;
import app.mvp.VolumeView;
import app.settings.AppPreferences;
import com.jalralin.instashot.entity.ColorEntity;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ImageTextShadowPresenter extends BaseTextStylePresenter<VolumeView> {
    private final String tag = "ImageTextShadowPresenter";
    /**
     * maxOffset is five dp and maxRadius twelve dp; every percent helper below divides or
     * multiplies by one of them.
     */
    private float maxOffset = ItemTextUtils.getFiveDp(context);
    private float maxRadius = ItemTextUtils.getTwelveDp(context);

    public ImageTextShadowPresenter(VolumeView view) {
        super(view);
    }

    private void loadShadowColors() {
        final String[] resources = new String[] {
                AppPreferences.getSelectedNormalColor(context)
        };
        loadResourcesWithPaths(new Consumer<List<ColorEntity>>() {
            @Override
            public void accept(List<ColorEntity> pairs) {
                view.showMaterials(pairs);
            }
        }, resources);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // If the text still has no shadow, a picked color is not kept: it is restored to black.
        if (editorHelper != null) {
            if (!editorHelper.hasShadow()) {
                if (editorHelper.getShadowColor() != Color.BLACK) {
                    editorHelper.setShadowColor(Color.BLACK);
                }
            }
        }
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.processCreate(intent, savedInstanceState, args);
        loadShadowColors();
        // The percent comes from getEditorScale against maxOffset, and both controls get the same
        // value.
        float offset = toOffsetPercent(getEditorScale());
        view.showFade(offset);
        view.showVolumeLevel(offset);
    }

    @Override
    public void onSizeUpdated(int[] value) {
        super.onSizeUpdated(value);
        if (value.length > 0) {
            setShadowColor(value[0]);
        }
    }

    /**
     * Same result as toOffsetPercent applied to getEditorScale.
     */
    public float getShadowPercent() {
        return getEditorScale() / maxOffset * 100.0f;
    }

    public float getMaxOffset() {
        return maxOffset;
    }

    public float toRadiusPercent(@SuppressLint("SupportAnnotationUsage") float value) {
        return value * 100.0f / maxRadius;
    }

    public float fromOffsetPercent(float value) {
        return value / 100.0f * maxOffset;
    }

    public float fromRadiusPercent(float value) {
        return value / 100.0f * maxRadius;
    }

    public float toOffsetPercent(float value) {
        return value / maxOffset * 100.0f;
    }

    public void resetShadow() {
        editorHelper.setShadowDx(0.0f);
        editorHelper.setShadowDy(0.0f);
        editorHelper.setShadowRadius(0.0f);
        view.resetVolume();
        view.refresh();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        view.onPropertyChanged(evt);
    }

    public void setShadowColor(int color) {
        // Without a shadow a color would show nothing, so dx and dy are set to half of maxRadius
        // and the blur radius to half of maxOffset. With the twelve-dp and five-dp limits, that
        // gives six-dp offsets and a 2.5-dp blur. The view's sliders are reset afterwards.
        if (!editorHelper.hasShadow()) {
            float p = maxRadius * 5.0f / 10.0f;
            editorHelper.setShadowDx(p);
            editorHelper.setShadowDy(p);
            float p2 = maxOffset * 5.0f / 10.0f;
            editorHelper.setShadowRadius(p2);
            view.resetVolume();
        }
        editorHelper.setShadowColor(color);
        view.refresh();
    }

    public void setShadowOffsetX(float value) {
        editorHelper.setShadowDx(value);
        view.refresh();
    }

    public void setShadowOffsetY(float value) {
        editorHelper.setShadowDy(value);
        view.refresh();
    }

    public void setShadowRadius(float value) {
        editorHelper.setShadowRadius(value);
        view.refresh();
    }

    public float getShadowOffsetXPercent() {
        // Offsets are scaled against maxRadius, matching how setShadowColor seeds them: a dx of
        // six dp with a twelve-dp maximum reads 50.
        return toRadiusPercent(editorHelper.getShadowDx());
    }

    public float getShadowOffsetYPercent() {
        return toRadiusPercent(editorHelper.getShadowDy());
    }
}

/*
 * Presenter for the text shadow. Offsets are mapped against a 5dp unit and blur radius against a
 * 12dp unit, each unit counting as 100 percent. Changes are written to textModel and the view
 * refreshed. Picking a color for text without a shadow first applies default offsets and radius,
 * and resuming sets black as the color of an absent shadow.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.util.Consumer;

import app.editor.view.ShadowView;
import app.export.AppPrefs;
import alrevia.ItemTextUtils;
import com.jalralin.instashot.entity.ResourceItem;
import strings.StringDecoder;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class ShadowPresenter extends BaseGraphicPresenter<ShadowView> {

    private final String logTag = StringDecoder.decode("", "");
    /**
     * Blur radius in pixels that counts as 100 percent.
     */
    private float sizeMax;
    /**
     * Offset in pixels that counts as 100 percent.
     */
    private float sizeMin;

    public ShadowPresenter(ShadowView view) {
        super(view);

        sizeMax = ItemTextUtils.getTwelveDp(context);
        sizeMin = ItemTextUtils.getFiveDp(context);
    }

    private void loadShadowColors() {
        String[] filter = {
                AppPrefs.getThemeName(context)
        };

        requestThumbnails(new Consumer<List<ResourceItem>>() {
            @Override
            public void accept(List<ResourceItem> list) {
                view.showItems(list);
            }
        }, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (textModel != null) {
            // Only when there is no shadow; an existing shadow keeps its color.
            if (!textModel.hasShadow() && textModel.getShadowColor() != Color.BLACK) {
                textModel.setShadowColor(Color.BLACK);
            }
        }
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle savedInstanceState2) {
        super.onCreate(intent, savedInstanceState, savedInstanceState2);
        loadShadowColors();
        // The stored radius sets both the blur label and the slider.
        float shadowRadius = getShadowRadius();
        view.setBlurPercent(toPercentSize(shadowRadius));
        view.setBlurProgress(toPercentSize(shadowRadius));
    }

    @Override
    public void onSizeChanged(int[] sizeArr) {
        super.onSizeChanged(sizeArr);
        if (sizeArr.length > 0) {
            applyShadowColor(sizeArr[0]);
        }
    }

    public float getBlurPercent() {
        return getShadowRadius() / sizeMax * 100.0f;
    }

    public float getMaxBlur() {
        return sizeMax;
    }

    /**
     * Offset conversions use sizeMin; with a 15px unit, 7.5px gives 50.
     */
    public float toPercent(@SuppressLint({"SupportAnnotationUsage"}) float size) {
        return (size * 100.0f) / sizeMin;
    }

    /**
     * Blur conversions use sizeMax, unlike toRawSize.
     */
    public float toPixels(float percent) {
        return (percent / 100.0f) * sizeMax;
    }

    public float toRawSize(float percent) {
        return (percent / 100.0f) * sizeMin;
    }

    public float toPercentSize(float blurSize) {
        return (blurSize / sizeMax) * 100.0f;
    }

    /**
     * Zeroes offsets and radius but keeps the color, then refreshes the shadow controls.
     */
    public void resetShadow() {
        textModel.setShadowDx(0.0f);
        textModel.setShadowDy(0.0f);
        textModel.setShadowRadius(0.0f);
        view.refreshShadow();
        view.refreshView();
    }

    public void applyShadowColor(int colorInt) {
        // Defaults are half of each unit, so every control reads 50 percent: with 15px and 36px
        // units, the offsets become 7.5px and the radius 18px.
        if (!textModel.hasShadow()) {
            textModel.setShadowDx((sizeMin * 5) / 10.0f);
            textModel.setShadowDy((sizeMin * 5) / 10.0f);
            textModel.setShadowRadius((sizeMax * 5) / 10.0f);
            view.refreshShadow();
        }
        textModel.setShadowColor(colorInt);
        view.refreshView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        view.onPropertyChanged(event);
    }

    public void setOffsetX(float offset) {
        textModel.setShadowDx(offset);
        view.refreshView();
    }

    public void setOffsetY(float offset) {
        textModel.setShadowDy(offset);
        view.refreshView();
    }

    public void setBlurRadius(float offset) {
        textModel.setShadowRadius(offset);
        view.refreshView();
    }

    public float getOffsetXPercent() {
        return toPercent(textModel.getShadowDx());
    }

    public float getOffsetYPercent() {
        return toPercent(textModel.getShadowDy());
    }
}

/*
 * Keeps the text-style controls and the selected text item in sync. Scale, letter spacing and line
 * spacing are turned into slider progress through one ZoomScaleConverter, and those values are
 * pushed to the view when the presenter is created or an item is selected. The setters map slider
 * progress back to values, update the text model or item, and ask the view to redraw. Every method
 * does nothing, or returns 0, when no text item is selected.
 */
package app.editor;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Layout;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;

import app.util2.ZoomScaleConverter;

import app.mvp.view.TextStyleView;

import strings.StringDecoder;

import java.beans.PropertyChangeEvent;

public class TextStylePresenter extends BaseGraphicPresenter<TextStyleView> {
    private final String logTag = StringDecoder.decode("", "");
    /**
     * Holds the conversions both ways: scale to and from progress, letter space on the low range,
     * and line space on the high range.
     */
    private ZoomScaleConverter valueMapper = new ZoomScaleConverter();

    public TextStylePresenter(TextStyleView textStyleView) {
        super(textStyleView);
    }

    /**
     * Letter spacing is sent through setShadowProgress and line spacing through
     * setOpacityProgress, using the low and high range mappings. Alignment and line count are sent
     * together.
     */
    private void applyItemToView() {
        GraphicItem graphicItem = this.textItem;
        if (graphicItem != null) {
            this.view.setSizeProgress(this.valueMapper.toProgress(graphicItem.getScale()));
            this.view.setShadowProgress(this.valueMapper.toProgressFromLow(this.textModel.getLetterSpace()));
            this.view.setOpacityProgress(this.valueMapper.toProgressFromHigh(this.textModel.getLineSpace()));
            this.view.setAlignmentAndLines(this.textItem.getAlignment(), this.textItem.getLineCount());
        }
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
        applyItemToView();
    }

    @Override
    public String getLogTag() {
        return this.logTag;
    }

    @Override
    void onItemSelected(GraphicItem graphicItem) {
        super.onItemSelected(graphicItem);
        applyItemToView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    }

    /**
     * Turns off the selected item's frame. With no item it does nothing.
     */
    public void disableEditing() {
        TextItem textItem = this.textItem;
        if (textItem != null) {
            textItem.setFrameEnabled(false);
        }
    }

    public GraphicItem getItem() {
        return this.textItem;
    }

    /**
     * Same slider updates as applyItemToView, but alignment and line count are not refreshed.
     */
    public void refreshValues() {
        GraphicItem graphicItem = this.textItem;
        if (graphicItem != null) {
            this.view.setSizeProgress(this.valueMapper.toProgress(graphicItem.getScale()));
            this.view.setShadowProgress(this.valueMapper.toProgressFromLow(this.textModel.getLetterSpace()));
            this.view.setOpacityProgress(this.valueMapper.toProgressFromHigh(this.textModel.getLineSpace()));
        }
    }

    public int getProgress() {
        GraphicItem graphicItem = this.textItem;
        if (graphicItem == null) {
            return 0;
        }
        return this.valueMapper.toProgress(graphicItem.getScale());
    }

    /**
     * The layout is refreshed before the view redraws, so the redraw uses the new spacing.
     */
    public void setLetterSpacing(int progress) {
        if (this.textItem != null) {
            float valueLow = this.valueMapper.toValueLow(progress);
            this.textModel.setLetterSpace(valueLow);
            this.textItem.refreshLayout();
            this.view.refreshView();
        }
    }

    /**
     * Uses the high-range mapping, which is the pair of the toProgressFromHigh mapping used when
     * the slider is filled in.
     */
    public void setLineSpacing(int progress) {
        if (this.textItem != null) {
            float valueHigh = this.valueMapper.toValueHigh(progress);
            this.textModel.setLineSpace(valueHigh);
            this.textItem.refreshLayout();
            this.view.refreshView();
        }
    }

    public void setAlignment(Layout.Alignment alignment) {
        TextItem textItem = this.textItem;
        if (textItem != null) {
            textItem.setAlignment(alignment);
            // Alignment and line count are read back from the item after setting, so the view
            // shows what the item actually applied.
            this.view.setAlignmentAndLines(this.textItem.getAlignment(), this.textItem.getLineCount());
            this.view.refreshView();
        }
    }

    /**
     * The factor comes from the requested progress together with the item's current scale. It is
     * applied about the item's centre, taken before scaling, so the item resizes in place.
     */
    public void setScaleProgress(int progress) {
        GraphicItem item = this.textItem;
        if (item != null) {
            PointF centerPoint = item.getCenter();
            float scaleFactor = this.valueMapper.toScaleFactor(progress, this.textItem.getScale());
            GraphicItem graphicItem = this.textItem;
            graphicItem.scale(scaleFactor, centerPoint.x, centerPoint.y);
            this.view.refreshView();
        }
    }
}

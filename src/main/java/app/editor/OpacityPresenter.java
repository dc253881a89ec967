/*
 * Presenter for the text border. It stores the border size in pixels in textModel, shows it as a
 * percent of a 10dp unit, applies border colors picked in the view, and loads theme-filtered
 * thumbnails on create.
 */
package app.editor;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.util.Consumer;

import app.editor.view.OpacityView;
import app.export.AppPrefs;
import alrevia.ItemTextUtils;
import com.jalralin.instashot.entity.ResourceItem;
import strings.StringDecoder;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class OpacityPresenter extends BaseGraphicPresenter<OpacityView> {

    private final static String logTag = StringDecoder.decode("", "");
    /**
     * Pixel size of 10dp, which counts as 100 percent.
     */
    private float scale;

    public OpacityPresenter(OpacityView view) {
        super(view);
        scale = ItemTextUtils.getTenDp(context);
    }

    private void loadItems() {
        String[] filter = {
                AppPrefs.getThemeName(context)
        };

        requestThumbnails(new Consumer<List<ResourceItem>>() {
            @Override
            public void accept(List<ResourceItem> thumbs) {
                view.showItems(thumbs);
            }
        }, filter);
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle savedInstanceState2) {
        super.onCreate(intent, savedInstanceState, savedInstanceState2);

        loadItems();

        // Both the current and the displayed percent start from the model's border size.
        view.setCurrentPercent(getPercent());
        view.setDisplayPercent(getPercent());
    }

    @Override
    public void onSizeChanged(int[] sizeArr) {
        // Only the first value is used, as the border color; an empty array is ignored.
        if (sizeArr.length > 0) {
            applyBorderColor(sizeArr[0]);
        }
    }

    /**
     * Example: with a 30px unit and a 15px border, 15 / 30 * 100 gives 50. Returns 0 when no model
     * is set.
     */
    public float getPercent() {
        if (textModel != null) {
            return (textModel.getBorderSize() / scale * 100.0f);
        } else {
            return 0.0f;
        }
    }

    public float toRawValue(float percent) {
        return percent * scale / 100.0f;
    }

    public void applyBorderColor(int borderColor) {
        // A zero-width border is first set to half the unit, and the view is moved to 50 percent,
        // before the color is applied.
        if (textModel.getBorderSize() == 0.0f) {
            textModel.setBorderSize(scale / 2.0f);
            view.setDisplayPercent(50.0f);
            view.setCurrentPercent(50.0f);
        }

        textModel.setBorderColor(borderColor);
        textItem.refreshLayout();
        view.refreshView();
    }

    public void setBorderSize(float borderSize) {
        textModel.setBorderSize(borderSize);
        textItem.refreshLayout();
        view.refreshView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        view.onPropertyChanged(event);
    }
}

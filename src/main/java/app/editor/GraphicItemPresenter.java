/*
 * Presenter for editing a text item. On create it reads an index from the bundle and takes the
 * item at that index, or the manager's selected sticker when that item is not text, and builds a
 * TextModel from it; the view is told once the model exists. A timeline listener sends item change
 * events down the same attach path, and isPropertyModified answers from the model's values for a
 * numbered property.
 */
package app.editor;

import android.content.Intent;
import android.os.Bundle;

import app.edit.model.TextModel;
import app.presenter.BasePresenter;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.graphics.entity.TimelineItem;

import strings.StringDecoder;

import app.util.AppLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.view.GraphicEditView;

public class GraphicItemPresenter extends BasePresenter<GraphicEditView> implements PropertyChangeListener {
    private final String logTag = StringDecoder.decode("", "");
    /**
     * super runs first so the base listener's handling is kept; only graphic items are passed on.
     */
    private NoopListener itemListener = new NoopListener() {
        @Override
        public void onItemChanged(TimelineItem graphicItem) {
            super.onItemChanged(graphicItem);
            if (graphicItem instanceof GraphicItem) {
                GraphicItemPresenter.this.attachItem((GraphicItem) graphicItem);
            }
        }
    };
    private TextModel textModel;
    private ItemManager itemManager = ItemManager.getInstance(this.context);

    public GraphicItemPresenter(GraphicEditView view) {
        super(view);
        this.itemManager.removeTimelineListener(this.itemListener);
    }

    private int readIndex(Bundle bundle) {
        // A missing bundle and a missing key both give index 0.
        return bundle != null ? bundle.getInt(StringDecoder.decode("", ""), 0) : 0;
    }

    private TextItem findTextItem(Bundle bundle) {
        int readIndex = readIndex(bundle);
        GraphicItem item = this.itemManager.getItemAt(readIndex);
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode("", ""));
        sb.append(readIndex);
        StringBuilder sb2 = new StringBuilder();
        sb2.append(StringDecoder.decode("", ""));
        sb2.append(item);
        sb.append(sb2.toString());
        StringBuilder sb3 = new StringBuilder();
        sb3.append(StringDecoder.decode("", ""));
        sb3.append(this.itemManager.getPrimaryItemCount());
        sb.append(sb3.toString());
        AppLog.error(this.logTag, sb.toString());
        // The fallback may itself be null or not a text item; attachItem then only logs it.
        return item instanceof TextItem ? (TextItem) item : this.itemManager.getSelectedSticker();
    }

    private void attachItem(GraphicItem graphicItem) {
        if (!(graphicItem instanceof TextItem)) {
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecoder.decode("", ""));
            sb.append(graphicItem);
            AppLog.error(this.logTag, sb.toString());
        } else if (this.textModel != null) {
            AppLog.error(this.logTag, StringDecoder.decode("", ""));
        } else {
            // The presenter registers as the model's property listener before the view is
            // notified.
            this.textModel = new TextModel(((TextItem) graphicItem).getTextModel());
            this.textModel.addListener(this);
            this.view.onTextModelAttached();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TextModel textModel = this.textModel;
        if (textModel != null) {
            textModel.removeListener(this);
        }
        this.itemManager.addTimelineListener(this.itemListener);
    }

    @Override
    public String getLogTag() {
        return this.logTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.onCreate(intent, bundle, bundle2);
        // Creation uses the same attach path as a change event, so whichever comes first creates
        // the model.
        attachItem(findTextItem(bundle));
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    }

    /**
     * Needs an attached text model, since textModel stays null until attachItem builds one. Type 1
     * checks for a border size above 0, type 2 for any non-zero shadow value, type 3 for a label
     * type other than -1, and type 4 for an opacity below 255: opacity 200 gives true, 255 gives
     * false.
     */
    public boolean isPropertyModified(int propertyType) {
        boolean modified = false;
        if (propertyType == 1) {
            if (this.textModel.getBorderSize() > 0.0f) {
                modified = true;
            }
            return modified;
        } else if (propertyType == 2) {
            if (!(this.textModel.getShadowRadius() == 0.0f && this.textModel.getShadowDx() == 0.0f && this.textModel.getShadowDy() == 0.0f)) {
                modified = true;
            }
            return modified;
        } else if (propertyType != 3) {
            // Any property code other than 1 to 4 counts as modified
            if (propertyType != 4 || this.textModel.getOpacity() < 255) {
                modified = true;
            }
            return modified;
        } else if (this.textModel.getLabelType() != -1) {
            modified = true;
        }
        return modified;
    }
}

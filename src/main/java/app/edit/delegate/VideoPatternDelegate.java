/*
 * Applies a named pattern drawable as the current clip's background, or copies the current clip's
 * path to every other clip. Each application resets the clip's layer and moves the picker's color
 * index to match.
 */
package app.edit.delegate;

import android.content.Context;

import app.util.Logger;
import app.gl.ImageUtils;

import com.jalralin.instashot.common.EditableClip;

import app.mvp.view2.ColorPickerView2;

public class VideoPatternDelegate extends BaseBackgroundDelegate {
    private final String tag = "VideoPatternDelegate";

    public VideoPatternDelegate(Context context, ColorPickerView2 colorPickerView, BackgroundView data) {
        super(context, colorPickerView, data);
    }

    /**
     * The layer is reset before the path is set, so the index pushed to the view is the one after
     * the reset.
     */
    private void applyPatternToClip(String pattern, EditableClip editableClip) {
        editableClip.resetLayer();
        editableClip.setPath(pattern);
        view.setColorIndex(editableClip.getLayerIndex());
    }

    public void applyPattern(String data) {
        if (currentClip == null) {
            Logger.error(tag, "applyAll failed: currentClip == null");
            return;
        }

        resetTransform();
        // The pattern name is turned into a drawable URI string and stored as the clip path, after
        // the frame-covering transform is reset.
        applyPatternToClip(ImageUtils.drawableUri(context, data).toString(), currentClip);
        // The parameter named data shadows the field, so the view callbacks go through this.data.
        this.data.setEnabledState(clipManager.hasAnyClip());
        this.data.refresh();
        this.data.refreshEditor();
    }

    public void applyPatternToAll() {
        if (currentClip == null) {
            Logger.error(tag, "applyAll failed: currentClip == null");
            return;
        }
        // Reuses the current clip's stored path as is, so other clips get the same URI string; the
        // picker index ends at the last clip processed.
        String path = currentClip.getPath();
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            EditableClip editableClip = clipManager.getClipAt(i);
            if (editableClip != null && editableClip != currentClip) {
                applyPatternToClip(path, editableClip);
            }
        }
        this.data.refresh();
    }
}

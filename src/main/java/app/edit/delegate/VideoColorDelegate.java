/*
 * Applies a gradient background to the current clip, or copies the current clip's gradient to all
 * other clips. Applying a color replaces any image or pattern background on the clip.
 */
package app.edit.delegate;

import android.content.Context;

import app.util.Logger;

import com.jalralin.instashot.common.EditableClip;

import app.mvp.view2.ColorPickerView2;

public class VideoColorDelegate extends BaseBackgroundDelegate {
    private final String tag = "VideoColorDelegate";

    public VideoColorDelegate(Context context, ColorPickerView2 view, BackgroundView data) {
        super(context, view, data);
    }

    /**
     * Sets the gradient, then clears the path and resets the layer, so no earlier pattern or blur
     * image stays on the clip.
     */
    private void applyColorToClip(EditableClip editableClip, int[] gradientColors) {
        editableClip.setGradientColors(gradientColors);
        editableClip.clearPath();
        editableClip.resetLayer();
    }

    public void applyColor(int[] gradientColors) {
        if (currentClip == null) {
            Logger.error(tag, "applyAll failed: currentClip == null");
            return;
        }

        // The frame-covering transform is reset before the color is written, matching the blur and
        // pattern delegates.
        resetTransform();
        applyColorToClip(currentClip, gradientColors);
        view.setColorIndex(-10);
        data.setEnabledState(clipManager.hasAnyClip());
        data.refresh();
    }

    /**
     * Copies only the current clip's gradient; it does not reset other clips' transforms or enable
     * state.
     */
    public void applyColorToAll() {
        if (currentClip == null) {
            Logger.error(tag, "applyAll failed: currentClip == null");
            return;
        }
        int[] gradientColors = currentClip.getGradientColors();
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            EditableClip editableClip = clipManager.getClipAt(i);
            // Identity comparison skips the current clip, and null entries from the manager are
            // skipped.
            if (editableClip != null && editableClip != currentClip) {
                applyColorToClip(editableClip, gradientColors);
            }
        }

        data.refresh();
    }
}

/*
 * Keeps an item's last rendered texture together with the file path, rotation, index, flips,
 * display mode and filter settings it was drawn from; isUpToDate compares all of these with the
 * item's current values, and setFrame replaces the texture and records them.
 */
package app.cache;

import android.text.TextUtils;

import app.edit.model.ItemState;
import app.gl.GlUtils;
import app.gl.TextureFrameBuffer;

import com.jalralin.graphicproc.graphicsitems.GridImageItem;

/**
 * An item's last rendered frame, with the state it was rendered from; the frame is reused while
 * the item still shows that state.
 */
public class FrameBuffer {
    private TextureFrameBuffer frame;
    private String filePath;
    private float degree;
    private int originalIndex;
    private boolean hFlip;
    private boolean vFlip;
    private int displayMode;
    private ItemState filterConfig;

    /**
     * A missing frame or missing filter snapshot always reads as stale, so the first check after
     * construction or release returns false.
     */
    public boolean isUpToDate(GridImageItem item) {
        return frame != null && TextUtils.equals(filePath, item.getFilePath())
                && degree == item.getDegreeValue() && originalIndex == item.getOriginalIndex()
                && hFlip == item.isHFlip() && vFlip == item.isVFlip()
                && displayMode == item.getDisplayMode()
                && filterConfig != null && filterConfig.equals(item.getFilterConfig());
    }

    public TextureFrameBuffer getFrame() {
        return frame;
    }

    public void setFrame(TextureFrameBuffer frame, GridImageItem item) {
        // The old texture is recycled only when a different one replaces it, so passing the cached
        // frame again just refreshes the recorded state.
        if (this.frame != frame) {
            GlUtils.recycleFrame(this.frame);
        }
        this.frame = frame;
        filePath = item.getFilePath();
        degree = item.getDegreeValue();
        originalIndex = item.getOriginalIndex();
        hFlip = item.isHFlip();
        vFlip = item.isVFlip();
        displayMode = item.getDisplayMode();
        filterConfig = item.getFilterConfig().copy();
    }

    public void release() {
        // Clearing filterConfig as well keeps isUpToDate false until setFrame runs again.
        GlUtils.recycleFrame(frame);
        frame = null;
        filterConfig = null;
    }
}

/*
 * Mutable settings for drawing and interaction on the seek bar.
 * CellSourceProvider.createSeekBarStyle fills in the sizes and handle icons.
 */
package com.jalralin.track.seekbar;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import app.geometry.Size2;

public class SeekBarStyle {
    public float lineWidth, baseOffset;
    /**
     * Starts at -1, the same value createSeekBarStyle gives it and the selected index.
     */
    public int lockedIndex = -1;
    public boolean enableScroll = true;
    public boolean enableSeek = true;
    public boolean enableDrag = true;
    private final Paint strokePaint;
    public boolean drawOutline = false;
    public Size2 handleSize;
    public Drawable[] handleIcons;
    private int selectedIndex = -1;

    SeekBarStyle() {
        // A red stroke paint, built once per style.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setColor(0XFFFF0000);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}

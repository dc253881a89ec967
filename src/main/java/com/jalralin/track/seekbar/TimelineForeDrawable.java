/*
 * Draws an overlay over the timeline's clip cells in one of two modes. Clip rectangles are kept in
 * a map keyed by clip index. The map is refilled from SeekBarClipHelper whenever a mode flag
 * changes or the item is activated or deactivated. When showCutMode is set, draw paints a coloured
 * band under each filtered clip, with the filter name, an optional adjust icon and a stroke around
 * the clip at index. Otherwise it paints a tinted background plus volume, mute or selection icons.
 * Every rectangle is mapped through calcItemRect, using the base class's offset and scale, and
 * fillPaint is shared by both passes.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.timeline.cell.CellSnapHelper;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.BaseTimelineItem;
import com.jalralin.track.TrackDimens;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.effect.FilterInfoLoader;
import androidx.core.util.Consumer;
import app.model.resource.RemoteResource;
import app.util2.AppUtils;

import slideshow.videomaker.music.photoslideshow.R;

public class TimelineForeDrawable extends BaseTimelineItem {
    private final String tag = "TimelineForeDrawable";

    private RecyclerView recyclerView;
    private SeekBarStyle iconSet;
    private CellSnapHelper scrollHelper;
    private SeekBarClipHelper rectCalculator;
    private MediaClipManager clipManager;

    /**
     * Rectangles from rebuildRects in unscaled layout coordinates; the TreeMap keeps iteration in
     * ascending clip order, and indices whose rect came back null have no entry.
     */
    private Map<Integer, RectF> itemRects = new TreeMap<>();


    private boolean selected = false;
    private boolean showPercent = false;
    private boolean dimmed = false;
    private boolean showCutMode = false;
    /**
     * Fill colours: dimColor applies only when the item is both active and dimmed, highlightColor
     * when selected or showing percentages, and cutColor in filter mode.
     */
    private int dimColor = Color.argb(0x80, 0, 0, 0);
    private int highlightColor = Color.argb(0xcc, 0x71, 0x7c, 0xdd);
    private int cutColor = Color.argb(0xd8, 0x4a, 0xb8, 0xb1);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean visible = true;
    /**
     * Fixed 6dp top edge for every drawn rectangle; text and icon rows are placed from this value
     * plus the rectangle height.
     */
    private float rowTop;
    private Drawable adjustIcon;

    public TimelineForeDrawable(Context context, RecyclerView recyclerView, CellSnapHelper snapHelper, SeekBarStyle iconSet) {
        super(context);
        this.iconSet = iconSet;
        this.recyclerView = recyclerView;
        this.scrollHelper = snapHelper;
        rectCalculator = new SeekBarClipHelper(context);
        clipManager = MediaClipManager.getInstance(context);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(AppUtils.spToPx(context, 9));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create(context.getResources().getString(R.string.roboto_condensed), Typeface.BOLD));
        rowTop = AppUtils.dpToPx(this.context, 6.0F);

        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(AppUtils.dpToPx(context, 2.0F));
        adjustIcon = ContextCompat.getDrawable(this.context, R.drawable.icon_adjust);
        // SRC_ATOP recolours only the icon's opaque pixels, so the shape is kept but drawn in
        // black.
        adjustIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * 绘制剪辑片段背景
     */
    private void drawBackground(Canvas canvas) {
        // fillPaint is shared with drawClipTitles, so it is reset on every pass; dimming takes
        // precedence over highlighting, and if neither holds the rectangles are drawn transparent.
        fillPaint.setColor(Color.TRANSPARENT);
        if (active && dimmed) {
            fillPaint.setColor(dimColor);
        } else if (selected || showPercent) {
            fillPaint.setColor(highlightColor);
        }

        for (Map.Entry<Integer, RectF> entry : itemRects.entrySet()) {
            EditableClip clip = clipManager.getClipAt(entry.getKey());
            RectF drawRect = entry.getValue();
            // Entries whose clip lookup yields null are skipped rather than drawn.
            if (clip == null || drawRect == null) {
                continue;
            }
            RectF rect = calcItemRect(entry.getKey(), drawRect);
            canvas.drawRect(rect, fillPaint);
        }
    }

    /**
     * 绘制滤镜名称
     */
    private void drawClipTitles(Canvas canvas) {
        fillPaint.setColor(Color.TRANSPARENT);
        // draw only calls this method when showCutMode holds, so in practice the band is filled
        // with cutColor.
        if (showCutMode) {
            fillPaint.setColor(cutColor);
        }

        int padding = AppUtils.dpToPx(context, 4.0F);
        int dx = AppUtils.dpToPx(context, 0.5f);
        int count = clipManager.getClipCount();
        for (Map.Entry<Integer, RectF> entry : itemRects.entrySet()) {
            VideoClip clip = clipManager.getClipAt(entry.getKey());
            RectF drawRect = entry.getValue();
            // Only clips with mask info that is not marked as no-filter get a band.
            if (clip == null || drawRect == null || clip.getMaskInfo() == null || clip
                    .getMaskInfo().isNoFilter()) {
                continue;
            }
            // The value named title is a filter id. A missing filter with id 0 still draws, using
            // the fallback label, while a missing non-zero id is skipped, e.g. id 0 unknown shows
            // the original label but id 17 unknown draws nothing.
            int title = clip.getMaskInfo().getFilterId();
            String filterName = context.getString(R.string.original);
            RemoteResource filterInfo = FilterInfoLoader.instance.findFilterById(title);
            if (filterInfo != null) {
                filterName = filterInfo.title;
            }
            if (title != 0 && filterInfo == null) {
                continue;
            }
            // Every band except the last clip's is shortened by dx on the right, leaving a thin
            // gap between neighbouring bands.
            int offsetX = entry.getKey() == count - 1 ? 0 : dx;
            RectF rect = calcItemRect(entry.getKey(), drawRect);
            rect.right -= offsetX;
            canvas.drawRect(rect, fillPaint);
            // index comes from the base class through setIndex; a negative value means no clip
            // gets the stroke. The stroke rect is inset by dx on left, top and bottom, and its
            // right edge is already shortened.
            if (index >= 0 && index == entry.getKey()) {
                RectF strokeRect = new RectF(rect);
                strokeRect.left += dx;
                strokeRect.top += dx;
                strokeRect.bottom -= dx;
                canvas.drawRect(strokeRect, strokePaint);
            }

            Paint.FontMetrics fm = textPaint.getFontMetrics();
            int txtWidth = (int) textPaint.measureText(filterName);
            int txtHeight = (int) (fm.bottom - fm.top);
            Rect textRect = new Rect();
            textRect.left = (int) (rect.left + padding);
            textRect.right = (int) Math.min(rect.right, textRect.left + txtWidth);
            // The text box bottom sits padding plus one pixel above the band bottom (rect.bottom
            // equals rowTop plus height), e.g. rowTop 18, height 120, padding 12 gives bottom 125
            // against a band bottom of 138.
            textRect.top = textRect.bottom = (int) (rowTop + rect.height() - padding);
            textRect.bottom -= 1;
            textRect.top = textRect.bottom - txtHeight;

            // off is half the text height minus the descent, so centerY plus off centres the
            // glyphs vertically, e.g. top -30 and bottom 8 give off 11 and, for centerY 100, a
            // baseline of 110.
            float off = (fm.bottom - fm.top) / 2.0f - fm.bottom;
            int baseLine = (int) (textRect.centerY() + off) - 1;
            // Clipping to the band keeps long names and the icon from spilling into neighbouring
            // clips; restore undoes it for each entry.
            canvas.save();
            canvas.clipRect(rect);
            canvas.drawText(filterName, textRect.left, baseLine, textPaint);
            if (!clip.getMaskInfo().isNeutral()) {
                // The adjust icon is drawn at half its intrinsic size, left-aligned with the text,
                // with its bottom 10 px above the text box.
                int lw = adjustIcon.getIntrinsicWidth() / 2;
                int lh = adjustIcon.getIntrinsicHeight() / 2;
                Rect iconRect = new Rect();
                iconRect.left = (int) (textRect.left);
                iconRect.right = iconRect.left + lw;
                iconRect.bottom = textRect.top - 10;
                iconRect.top = iconRect.bottom - lh;
                adjustIcon.setBounds(iconRect);
                adjustIcon.draw(canvas);
            }
            canvas.restore();
        }
    }

    private void drawIcons(Canvas canvas) {
        final int offsetX = AppUtils.dpToPx(context, 4.0F);
        final int offsetY = AppUtils.dpToPx(context, 4.0F);

        for (Map.Entry<Integer, RectF> entry : itemRects.entrySet()) {
            VideoClip clip = clipManager.getClipAt(entry.getKey());
            RectF drawRect = entry.getValue();
            if (clip == null || drawRect == null) {
                continue;
            }
            // The size of handleIcons[2] is used for the bounds of whichever of the three icons is
            // drawn.
            int lw = iconSet.handleIcons[2].getIntrinsicWidth();
            int lh = iconSet.handleIcons[2].getIntrinsicHeight();

            canvas.save();
            RectF iconClipRect = new RectF();
            iconClipRect.set(calcItemRect(entry.getKey(), drawRect));
            canvas.clipRect(iconClipRect);
            Rect iconRect = new Rect();
            iconRect.left = (int) (iconClipRect.left + offsetX);
            iconRect.right = iconRect.left + lw;
            iconRect.bottom = (int) (rowTop + iconClipRect.height() - offsetY);
            iconRect.bottom -= 1;
            iconRect.top = iconRect.bottom - (int) lh;

            // showPercent outranks selected: an unmuted clip gets handleIcons[2] and its volume as
            // a whole percent to the right, e.g. volume 0.755 truncates to "75%", while a muted
            // clip gets handleIcons[3]; otherwise a selected clip gets handleIcons[4].
            if (showPercent) {
                if (!clip.isMuted()) {
                    iconSet.handleIcons[2].setBounds(iconRect);
                    iconSet.handleIcons[2].draw(canvas);
                    // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                    String txt = String.format(Locale.ENGLISH, "%d",
                            (int) (clip.getVolume() * 100)) + "%";
                    Paint.FontMetrics fm = textPaint.getFontMetrics();
                    float off = (fm.bottom - fm.top) / 2.0f - fm.bottom;
                    int baseLine = (int) (iconRect.centerY() + off) - 1;
                    canvas.drawText(txt, iconRect.right, baseLine, textPaint);
                } else {
                    iconSet.handleIcons[3].setBounds(iconRect);
                    iconSet.handleIcons[3].draw(canvas);
                }
            } else if (selected) {
                iconSet.handleIcons[4].setBounds(iconRect);
                iconSet.handleIcons[4].draw(canvas);
            }
            canvas.restore();
        }
    }

    private RectF calcItemRect(int index, RectF drawRect) {
        float centerX = TrackDimens.getCenterX();
        // Scales about the track centre: the distance from the centre to the left edge, plus
        // offset, is multiplied by scale, e.g. centre 540, left 300, offset 0, scale 2 give left
        // 60, and width 100 becomes 200. Height is not scaled.
        float left = centerX - (centerX - drawRect.left + offset) * scale;
        float width = drawRect.width() * scale;

        RectF rect = new RectF();
        rect.left = left;
        rect.top = rowTop;
        rect.bottom = rect.top + drawRect.height();
        rect.right = rect.left + width - 0;
        return rect;
    }

    void setShowPercent(boolean show) {
        // Each mode setter refreshes the rectangles before notifying, so the next draw uses
        // current positions.
        showPercent = show;

        rebuildRects();

        notifyChanged();
    }

    // 设置滤镜展示模式
    void setShowCutMode(boolean show) {
        showCutMode = show;
        if (showCutMode) {
            // Only the third callback reacts: once the resource list arrives, rects are rebuilt
            // and a redraw is requested so that filter names can be found. Turning the mode off
            // neither rebuilds nor notifies.
            FilterInfoLoader.instance.loadDisplayList(context, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                }
            }, new Consumer<List<FilterInfoLoader.FilterState>>() {
                @Override
                public void accept(List<FilterInfoLoader.FilterState> filterStates) {
                }
            }, new Consumer<List<RemoteResource>>() {
                @Override
                public void accept(List<RemoteResource> remoteResources) {
                    rebuildRects();

                    notifyChanged();
                }
            });
        }
    }

    /**
     * Draw the item
     *
     * @param canvas target canvas
     */
    @Override
    public void draw(Canvas canvas) {
        // When hidden, nothing is drawn in either mode.
        if (!visible) {
            return;
        }

        // The modes are exclusive, and filter mode wins; with no flag set, nothing is drawn.
        if (showCutMode) {
            drawClipTitles(canvas);
        } else if (showPercent || selected || dimmed) {
            drawBackground(canvas);
            drawIcons(canvas);
        }
    }

    @Override
    public void setIndex(int index) {
        // A negative index is always accepted and clears the stroke. A non-negative index pointing
        // at a clip without a filter is ignored, so the previous index stays in place.
        if (index >= 0) {
            VideoClip clip = clipManager.getClipAt(index);
            // Same mask info checks as drawClipTitles.
            if (clip == null || clip.getMaskInfo() == null || clip.getMaskInfo().isNoFilter()) {
                return;
            }
        }

        this.index = index;
    }

    @Override
    public void activate() {
        super.activate();
        // The rectangles are refreshed with each active-state change, because drawBackground's dim
        // colour depends on active.
        rebuildRects();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        rebuildRects();
    }

    void rebuildRects() {
        // offset is cleared because calcItemRect shifts the freshly fetched rects by it; rects are
        // requested for indices 0 to count minus one.
        this.offset = 0;
        int count = clipManager.getClipCount();
        itemRects.clear();
        for (int i = 0; i < count; ++i) {
            RectF rect = rectCalculator.getItemRect(scrollHelper, recyclerView, i);
            if (rect != null) {
                itemRects.put(i, rect);
            }
        }
    }

    boolean isShowCutMode() {
        return showCutMode;
    }

    void setVisible(boolean visible) {
        // This does not notify, so the change shows only on the next draw triggered elsewhere.
        this.visible = visible;

    }

    void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;

        rebuildRects();

        notifyChanged();
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean select) {
        this.selected = select;

        rebuildRects();

        notifyChanged();
    }
}

/*
 * Draws per-clip overlays on the timeline track. Each clip is an entry in clipRects: reloadClips
 * fills it from SeekBarCellLayout, and getClipRect moves and scales each entry with mOffset and
 * mAlpha. Label mode shows a fill for each clip with a non-default filter, its name, a badge when
 * the filter is not unlocked, and a border on the clip at mIndex. Volume, speed and fade modes
 * share one tinted fill and add a volume, mute or speed icon. Each mode setter stores its flag and
 * then rebuilds the rects and notifies the listener; label mode waits for materials to load first.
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

import app.util.DimensionUtils;
import app.material.MaterialManager;
import app.media.model.LocalResource;
import app.timeline2.CenterSnapHelper;

import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.TrackViewItem;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;

public class ClipOverlayDrawer extends TrackViewItem {
    private final String tag = StringDecoder.decode("", "");
    private TimelineManager clipManager;  // 管理视频剪辑的管理器
    private CenterSnapHelper timelineScroll;  // 控制时间线滚动的工具
    private RecyclerView recyclerView;  // 视图的容器
    /**
     * Supplies each clip's cell bounds from the recycler view and the snap helper; reloadClips is
     * its only caller here.
     */
    private SeekBarCellLayout itemRectHelper;  // 辅助类来处理项的矩形区域
    /**
     * Top edge in pixels (6dp), used for every clip rect, so overlays sit at a fixed height
     * whatever the source cell's top is.
     */
    private float trackTop;  // 轨道的顶部位置
    /**
     * Keyed by clip index. The TreeMap walks indexes in ascending order, and an index whose bounds
     * came back null is absent, so drawing skips it.
     */
    private Map<Integer, RectF> clipRects = new TreeMap<>();  // 存储每个剪辑的矩形区域
    private boolean isSpeedMode = false;  // 速度模式标志
    private boolean isVolumeMode = false;  // 音量模式标志
    private boolean isFadeMode = false;  // 淡入淡出模式标志
    private boolean isLabelMode = false;  // 标签模式标志
    private CellStyle trackIcons;  // 轨道上的图标样式
    /**
     * Alpha 128 of 255 makes this a half-opaque black, used only for the selected clip in fade
     * mode.
     */
    private int dimColor = Color.argb(128, 0, 0, 0);  // 剪辑暗化时的颜色
    private int highlightColor = Color.argb(204, 113, 124, 221);  // 剪辑高亮时的颜色
    private int labelColor = Color.argb(216, 74, 184, 177);  // 标签颜色
    private Drawable badgeIcon;  // 标志图标
    private Paint borderPaint;  // 边框画笔
    private Paint fillPaint;  // 填充画笔
    private Paint textPaint;  // 文本画笔
    /**
     * When false, draw returns before any mode is checked.
     */
    private boolean isVisible =true;  // 可见性标志

    public ClipOverlayDrawer(Context context, RecyclerView recyclerView, CenterSnapHelper timelineScroll, CellStyle style) {
        super(context);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        trackIcons = style;
        this.recyclerView = recyclerView;
        this.timelineScroll = timelineScroll;

        itemRectHelper = new SeekBarCellLayout(context);
        clipManager = TimelineManager.getInstance(context);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(DimensionUtils.spToPx(context, 9));  // 根据设备密度调整文本大小
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(Typeface.create(context.getResources().getString(com.hjq.toast.R.string.roboto_condensed), Typeface.BOLD));  // 设置字体样式

        trackTop = DimensionUtils.dpToPx(mContext, 6);  // 设置轨道顶部位置

        borderPaint.setColor(Color.WHITE);  // 边框颜色为白色
        borderPaint.setStyle(Paint.Style.STROKE);  // 绘制样式为描边
        borderPaint.setStrokeWidth(DimensionUtils.dpToPx(context, 2));  // 设置描边的宽度

        // 加载标志图标
        badgeIcon = ContextCompat.getDrawable(mContext, R.drawable.vw);
        // The tint is set once here, so every later draw of the badge is black.
        badgeIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);  // 设置图标的着色为黑色

    }

    /**
     * Picks one fill colour for all clips, then paints each clip's moved and scaled rect.
     * Selection with fade mode wins over speed or volume; fade mode without selection leaves the
     * fill transparent, so only icons show.
     */
    private void drawFillRects(Canvas canvas) {
        fillPaint.setColor(Color.TRANSPARENT);  // 初始化填充颜色为透明

        // 选中且为淡入淡出模式时使用暗化颜色，音量或速度模式时使用高亮颜色
        if (mSelected && isFadeMode) {
            fillPaint.setColor(dimColor);
        } else if (isSpeedMode || isVolumeMode) {
            fillPaint.setColor(highlightColor);  // 高亮颜色
        }

        // 遍历所有剪辑矩形区域
        for (Map.Entry<Integer, RectF> entry : clipRects.entrySet()) {
            // Indexes the manager no longer has return null and are skipped until the next
            // reloadClips rebuilds the map.
            VideoClipItem item = clipManager.getClip(entry.getKey());
            RectF rectF = entry.getValue();
            if (item != null && rectF != null) {
                RectF clipRect = getClipRect(entry.getKey(), rectF);
                canvas.drawRect(clipRect, fillPaint);  // 绘制填充矩形
            }
        }
    }

    /**
     * In volume mode this draws a volume icon with percentage text, or a mute icon for muted
     * clips; in speed mode a speed icon; in fade mode alone it draws nothing. Icons come from
     * fixed slots of trackIcons.icons: 2 volume, 3 muted, 4 speed.
     */
    private void drawClipIcons(Canvas canvas) {
        // 获取边距
        int margin = DimensionUtils.dpToPx(mContext, 4);
        int topMargin =  DimensionUtils.dpToPx(mContext, 4);

        // 遍历所有剪辑矩形区域
        for (Map.Entry<Integer, RectF> entry : clipRects.entrySet()) {
            VideoClip2 videoClip = clipManager.getClip(entry.getKey());
            RectF rectF = entry.getValue();

            if (videoClip != null && rectF != null) {

                // 获取图标宽度和高度
                int iconWidth = trackIcons.icons[2].getIntrinsicWidth();
                int iconHeight = trackIcons.icons[2].getIntrinsicHeight();

                // 保存当前画布状态
                canvas.save();

                // 裁剪绘制区域
                RectF clipRect = new RectF();
                clipRect.set(getClipRect(entry.getKey(), rectF));
                // Clipping to the clip's own rect keeps a wide icon or its text from spilling into
                // the next clip; the restore below ends each iteration.
                canvas.clipRect(clipRect);

                // 设置图标的绘制区域
                Rect iconRect = new Rect();
                iconRect.left = (int) (clipRect.left + margin);
                iconRect.right = iconRect.left + iconWidth;
                // Anchors the icon topMargin above the bottom of the clip rect, less one pixel:
                // with trackTop 18, height 120 and topMargin 12, bottom is 125.
                iconRect.bottom = (int) (trackTop + clipRect.height() - topMargin) - 1;
                iconRect.top = iconRect.bottom - iconHeight;

                // 根据当前模式绘制不同的图标
                if (isVolumeMode) {
                    // 如果剪辑没有静音，绘制音量图标
                    if (!videoClip.isMuted()) {
                        trackIcons.icons[2].setBounds(iconRect);
                        trackIcons.icons[2].draw(canvas);

                        // 绘制音量百分比文字
                        String volume = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), (int)(videoClip.getVolume() * 100)) + StringDecoder.decode("", "");
                        // 写文本
                        Paint.FontMetrics fm = textPaint.getFontMetrics();
                        // Offset from a box's vertical centre to the baseline that centres text in
                        // it: with top -10 and bottom 3 it is 13/2 - 3 = 3.5, so the baseline sits
                        // 3.5px below centerY.
                        final float halfBaseline = (fm.bottom - fm.top) / 2 - fm.bottom;
                        final int baseline = (int) (iconRect.centerY() + halfBaseline) -1;
                        // The text starts at the icon's right edge, so it runs straight on from
                        // the icon.
                        canvas.drawText(volume, iconRect.right, baseline, textPaint);
                    } else {
                        // 如果剪辑被静音，绘制静音图标
                        trackIcons.icons[3].setBounds(iconRect);
                        trackIcons.icons[3].draw(canvas);
                    }

                } else if (isSpeedMode) {
                    // 绘制速度模式图标
                    trackIcons.icons[4].setBounds(iconRect);
                    trackIcons.icons[4].draw(canvas);
                }

                // 恢复画布状态
                canvas.restore();
            }
        }
    }

    /**
     * Draws a label only for clips whose filter is present and not default. Each label gets a fill
     * in the label colour, the filter name at bottom-left, a badge when the filter is not
     * unlocked, and a border when the clip is at mIndex.
     */
    private void drawClipLabels(Canvas canvas) {
        fillPaint.setColor(Color.TRANSPARENT);  // 初始化填充颜色为透明

        // 当前为标签模式时，使用标签颜色
        if (isLabelMode) {
            fillPaint.setColor(labelColor);
        }

        int margin = DimensionUtils.dpToPx(mContext, 4);
        int totalClips = clipManager.getClipCount();
        int lineWidth = DimensionUtils.dpToPx(mContext, 0.5f);

        // 遍历所有剪辑矩形区域
        for (Map.Entry<Integer, RectF> entry : clipRects.entrySet()) {
            VideoClip2 videoClip = clipManager.getClip(entry.getKey());
            RectF rectF = entry.getValue();

            if (videoClip == null || rectF == null || videoClip.getFilterProperty() == null
                    || videoClip.getFilterProperty().isDefault()) {
                continue;
            }
            // 获取过滤器ID和名称
            int filterId = videoClip.getFilterProperty().getFilterId();

            // Fallback name, kept when no material matches the filter id.
            String filterName = mContext.getString(R.string.o0);

            LocalResource item = MaterialManager.INSTANCE.findMaterialById(filterId);
            if (item != null) {
                filterName = item.name;
            }

            // 找不到对应素材则跳过
            if (filterId != 0 && item == null) {
                continue;
            }


            // Every clip but the last loses lineWidth on its right, so neighbouring labels show a
            // thin gap; the final clip fills to its end.
            int rightPadding = entry.getKey() == totalClips - 1 ? 0 : lineWidth;
            RectF clipRect = getClipRect(entry.getKey(), rectF);
            clipRect.right -= rightPadding;

            canvas.drawRect(clipRect, fillPaint);

            // 绘制边框
            if (mIndex >= 0 && mIndex == entry.getKey()) {
                RectF borderRect = new RectF(clipRect);
                borderRect.left += lineWidth;
                borderRect.top += lineWidth;
                borderRect.bottom -= lineWidth;
                canvas.drawRect(borderRect, borderPaint);
            }

            // 绘制滤镜名称
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            int textWidth = (int) textPaint.measureText(filterName);
            int textHeight = (int) (fm.bottom - fm.top);
            Rect filterIconRect = new Rect();
            filterIconRect.left = (int) (clipRect.left + margin);
            // The width is clamped to the clip's right edge, so a short clip gets a narrower text
            // box.
            filterIconRect.right = (int) Math.min(clipRect.right, filterIconRect.left + textWidth);

            // The bottom sits margin above the clip bottom less one pixel, the same rule
            // drawClipIcons uses for icons.
            filterIconRect.bottom = (int) (trackTop + clipRect.height() - margin) - 1;

            filterIconRect.top = filterIconRect.bottom - textHeight;

            float offset = (fm.bottom - fm.top) / 2 - fm.bottom;
            int baseline = (int) (filterIconRect.centerY() + offset) - 1;

            canvas.save();
            canvas.clipRect(clipRect);
            canvas.drawText(filterName, filterIconRect.left, baseline, textPaint);
            // 未解锁时绘制Pro标识。
            if (!videoClip.getFilterProperty().isUnlocked()) {
                int iconLeft = filterIconRect.left;
                // The badge sits above the text box, with its bottom 10px over the text top. It is
                // half the drawable's intrinsic size and left-aligned with the text.
                int iconTop = filterIconRect.top -10;
                int iconWidth = badgeIcon.getIntrinsicWidth() / 2;
                int iconHeight = badgeIcon.getIntrinsicHeight() / 2;
                Rect proIconRect = new Rect();
                proIconRect.left = iconLeft;
                proIconRect.right = iconLeft + iconWidth;
                proIconRect.bottom = iconTop;  // 向上移动一个距离
                proIconRect.top = proIconRect.bottom - iconHeight;
                badgeIcon.setBounds(proIconRect);
                badgeIcon.draw(canvas);

            }

            // Pairs with the save above; the continue paths leave before save, so none leaves a
            // save unmatched.
            canvas.restore();
        }
    }

    /**
     * Moves a cell rect by mOffset and scales it by mAlpha about the screen centre. For centre
     * 540, left 600, offset 20 and alpha 0.5, left is 540 - (-40 x 0.5) = 560, and a width of 200
     * becomes 100. Top is always trackTop and the height is not scaled.
     */
    private RectF getClipRect(int index, RectF rectF) {
        float centerX = TrackSizes.getScreenCenterX();
        float left = centerX - (centerX - rectF.left + mOffset) * mAlpha;
        float width = rectF.width() * mAlpha;
        int lineWidth = 0;
        RectF clipRect = new RectF();
        clipRect.left = left;
        clipRect.top = trackTop;
        clipRect.bottom = clipRect.top + rectF.height();
        clipRect.right = clipRect.left + width - lineWidth;
        return clipRect;
    }

    /**
     * Each mode setter stores its flag, then rebuilds the clip rects and notifies the listener so
     * the change is repainted.
     */
    void setVolumeMode(boolean volumeMode) {
        isVolumeMode = volumeMode;
        reloadClips();
        notifyListener();
    }

    void setLabelMode(boolean labelMode) {
        isLabelMode = labelMode;
        if (labelMode) {
            // Reload and notify run only in the third callback, once materials arrive, because
            // labels look names up in MaterialManager. Turning the mode off neither reloads nor
            // notifies.
            MaterialManager.INSTANCE.fetchMaterials(mContext, loaded -> {
                    }, groups -> {
                    },
                    resources -> {
                   reloadClips();
                   notifyListener();
                    });
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isVisible) {
            return;
        }
        // Label mode takes precedence; the other three modes share one path, and with no mode on
        // nothing is drawn.
        if (isLabelMode) {
            drawClipLabels(canvas);
        } else if (isVolumeMode || isSpeedMode || isFadeMode) {
            drawFillRects(canvas);
            drawClipIcons(canvas);
        }
    }

    @Override
    public void setIndex(int index) {
        if (index >= 0) {
            VideoClip2 item = clipManager.getClip(index);
            if (item == null || item.getFilterProperty() == null || item.getFilterProperty().isDefault()) {
                return;
            }
        }
        mIndex = index;
    }

    @Override
    public void setHighlighted() {
        // Rebuilds the clip rects after the base class updates, so the next draw uses current
        // bounds.
        super.setHighlighted();

        reloadClips();
    }

    @Override
    public void clearHighlighted() {
        super.clearHighlighted();

        reloadClips();
    }

    /**
     * Resets mOffset to zero so getClipRect applies no shift to the fresh bounds, then rebuilds
     * the map for every clip index the manager reports.
     */
    void reloadClips() {
        mOffset = 0;
        int clipSize = clipManager.getClipCount();

        clipRects.clear();
        for (int i = 0; i < clipSize; i++) {
            RectF itemRect = itemRectHelper.getCellBounds(timelineScroll, recyclerView, i);
            if (itemRect != null) {
                clipRects.put(i, itemRect);
            }
        }
    }

    boolean isLabelModeEnabled() {
        return isLabelMode;
    }

    void setVisible(boolean visibility) {
        isVisible = visibility;
    }

    void setFadeMode(boolean fadeMode) {
        isFadeMode = fadeMode;
        reloadClips();
        notifyListener();
    }

    void setSpeedMode(boolean speedMode) {
        isSpeedMode = speedMode;
        reloadClips();
        notifyListener();
    }
}

/*
 * Draws transition markers at the boundaries between neighbouring clips on the timeline. Each
 * marker has a base icon, an effect icon from EffectCatalog and a dashed line as long as the
 * boundary's time span in pixels. The marker list is rebuilt on every draw. It comes from a
 * caller-supplied map of clip index to x when positions are set and an index or selection is
 * active; otherwise it comes from scanning ClipAdapter cells around the visible range. getHitIndex
 * reads the list from the last draw, and setFocus picks one marker for a highlight. Catalog loads
 * call notifyListener.
 */
package app.track.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.common.EffectCatalog;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.TrackViewItem;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.track.seekbar.SeekBarCellLayout;

import geometry.FloatSize;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.timeline2.ClipAdapter;
import timeline.ClipCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackMarkerLayer extends TrackViewItem {

    /**
     * Holds a loaded effect icon and whether it is the enabled variant.
     */
    private static class IconResult {
        public Drawable icon;
        public boolean enabled;
    }

    private List<TimelineItemState> items = new ArrayList<>();
    /**
     * Maps a clip index to a marker x; it is used instead of the cell scan while hasPositions is
     * true.
     */
    private Map<Integer, Float> positions;
    private Path linePath;

    private FloatSize startIconSize;
    private FloatSize endIconSize;
    private float iconSize;
    private float largeIconOffset;
    private float smallIconOffset;

    private Drawable startIcon;
    private Drawable selectionHighlight;

    private final Paint strokePaint;
    private final Paint fillPaint;
    private final Paint accentPaint;

    private int lineColor;
    private float strokeWidth;
    private float[] dashIntervals;
    private boolean compact;
    private boolean focused;
    private int focusedIndex;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ClipAdapter clipAdapter;
    private SeekBarCellLayout positionHelper;
    private Context context;

    public TrackMarkerLayer(Context context, RecyclerView recyclerView) {
        super(context);
        this.strokePaint = new Paint(1);
        // Paint flag 7 is ANTI_ALIAS, FILTER_BITMAP and DITHER together; 3 is ANTI_ALIAS with
        // FILTER_BITMAP.
        this.fillPaint = new Paint(7);
        this.accentPaint = new Paint(3);
        this.linePath = new Path();
        this.lineColor = Color.parseColor(StringDecoder.decode("", ""));
        this.compact = false;
        this.focused = false;
        this.focusedIndex = -1;
        this.recyclerView = recyclerView;
        this.context = context;
        // The RecyclerView must already have a LinearLayoutManager and a ClipAdapter, or these
        // casts throw. A null adapter makes buildItems do nothing.
        this.layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        this.clipAdapter = (ClipAdapter) this.recyclerView.getAdapter();
        this.positionHelper = new SeekBarCellLayout(this.context);
        // When the catalog list arrives, the layer asks for a redraw so markers can pick up their
        // icons.
        EffectCatalog.getInstance().fetchCategories(this.context,
            TrackMarkerLayer::onBooleanChanged, this::onListChanged);
        initSizes(context);
        initPaints();
    }

    private static void onBooleanChanged(Boolean flag) {
    }

    private void onListChanged(List list) {
        notifyListener();
    }

    private void initSizes(Context ctx) {
        this.strokeWidth = dpToPx(ctx, 1.0f);
        // Only the second entry is used, as part of the line's y position.
        this.dashIntervals = new float[]{
            TrackSizes.getDividerWidth(), dpToPx(ctx, 1.0f)
        };
        // The first size is for the base icon rectangle and the second for the outer rectangle;
        // both are centred on the marker point.
        this.startIconSize = new FloatSize(dpToPx(ctx, 26.0f), dpToPx(ctx, 24.0f));
        this.endIconSize = new FloatSize(dpToPx(ctx, 24.0f), dpToPx(ctx, 30.0f));
        this.iconSize = dpToPx(ctx, 16.0f);
        this.startIcon = ContextCompat.getDrawable(this.context, R.drawable.hx);
        this.selectionHighlight = ContextCompat.getDrawable(this.context, R.drawable.a35);
        // Icons are raised by the larger offset when enabled and by the smaller one when disabled.
        this.largeIconOffset = dpToPx(this.context, 5.0f);
        this.smallIconOffset = dpToPx(this.context, 2.0f);
    }

    private void buildItems() {
        // Without an adapter the previous markers are kept and drawn again.
        if (this.clipAdapter == null) return;
        this.items.clear();
        int firstVisiblePosition = this.layoutManager.findFirstVisibleItemPosition();
        View firstView = this.layoutManager.findViewByPosition(firstVisiblePosition);
        // The list is already cleared, so with no first visible view nothing is drawn.
        if (firstView == null) return;
        if (hasPositions()) {
            // Positions mode: each map entry becomes one marker at its stored x, with no adapter
            // scan.
            for (Map.Entry<Integer, Float> entry : this.positions.entrySet()) {
                int position = entry.getKey();
                Object positionValue = this.positions.get(position);
                RectF[] iconRects = computeIconRects(position, firstView, 0.0f);
                if (positionValue != null && iconRects != null) {
                    TimelineItemState timelineItemState = new TimelineItemState();
                    timelineItemState.index = position;
                    timelineItemState.linePoints = computeLinePoints(position, iconRects[0]);
                    timelineItemState.iconRect = iconRects[0];
                    timelineItemState.outerRect = iconRects[1];
                    IconResult iconResult = createIcon(position, timelineItemState.iconRect);
                    if (iconResult != null) {
                        timelineItemState.icon = iconResult.icon;
                        timelineItemState.enabled = iconResult.enabled;
                    }
                    this.items.add(timelineItemState);
                }
            }
            return;
        }
        // Also scan a margin of cells beyond the visible range for clip boundaries.
        int duration = (int) Math.ceil(
            ((float) VideoClip2.MAX_OVERLAP_DURATION) / CellItemHelper
                .getPerBitmapWidthConvertTimestamp())
            * 2;
        // The margin is the maximum overlap duration divided by the per-cell timestamp width,
        // rounded up and doubled, e.g. 2.3 → 3 → 6 cells on each side.
        int startIndex = this.layoutManager.findFirstVisibleItemPosition() - duration;
        ClipCell startClip = this.clipAdapter.getClip(
            this.layoutManager.findFirstVisibleItemPosition());
        int endIndex = duration + this.layoutManager.findLastVisibleItemPosition();
        // The start is clamped to 0, and the loop stops at the item count even if the margin goes
        // past it.
        int currentIndex = Math.max(0, startIndex);
        while (
            currentIndex < Math.min(endIndex + 1, this.clipAdapter.getItemCount())) {
            ClipCell leftClip = this.clipAdapter.getClip(currentIndex);
            currentIndex++;
            // The right neighbour is read after the increment; a null neighbour fails isPairValid,
            // so no marker is made.
            ClipCell rightClip = this.clipAdapter.getClip(currentIndex);
            // A boundary exists where two real cells belong to different clips; the marker takes
            // the left clip's index.
            if (this.isPairValid(leftClip, rightClip)) {
                // The boundary x is the width summed over the cells from the first visible clip up
                // to the left clip, measured from the first view's left edge.
                float cellWidth = this.positionHelper.sumCellWidths(this.clipAdapter, startClip,
                    firstView.getLeft(), leftClip);
                RectF[] iconRects = this.computeIconRects(leftClip.clipIndex, firstView, cellWidth);
                if (iconRects != null) {
                    TimelineItemState borderItemState = new TimelineItemState();
                    borderItemState.index = leftClip.clipIndex;
                    borderItemState.linePoints = this.computeLinePoints(borderItemState.index, iconRects[0]);
                    borderItemState.iconRect = iconRects[0];
                    borderItemState.outerRect = iconRects[1];
                    IconResult iconResult = this.createIcon(leftClip.clipIndex, borderItemState.iconRect);
                    if (iconResult != null) {
                        borderItemState.icon = iconResult.icon;
                        borderItemState.enabled = iconResult.enabled;
                    }
                    this.items.add(borderItemState);
                }
            }
        }
    }

    private void initPaints() {
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // The dashes have equal on and off lengths, both the stroke width.
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setColor(this.lineColor);
        this.strokePaint.setPathEffect(
            new DashPathEffect(new float[]{this.strokeWidth, this.strokeWidth}, 0.0f));
        this.fillPaint.setColor(Color.WHITE);
        // -65536 is 0xFFFF0000, opaque red.
        this.accentPaint.setColor(-65536);
        this.accentPaint.setStyle(Paint.Style.STROKE);
    }

    private boolean hasPositions() {
        // The map is used only when it is set and either an index is current or the layer is
        // selected.
        return this.positions != null && (this.mIndex > -1 || this.mSelected);
    }

    private RectF[] computeIconRects(int position, View view, float f) {
        if (position < 0 || view == null) return null;
        float bottom = view.getBottom();
        float startIconWidth = this.startIconSize.getWidth();
        float startIconHeight = this.startIconSize.getHeight();
        float endIconWidth = this.endIconSize.getWidth();
        float endIconHeight = this.endIconSize.getHeight();
        // Compact mode halves only the base icon rectangle; the outer one stays full size.
        if (this.compact) {
            startIconWidth /= 2.0f;
            startIconHeight /= 2.0f;
        }
        // In positions mode the map x is used, and the two markers next to mIndex are pushed apart
        // by half the boundary width, e.g. offset 40 moves index mIndex−1 by +20 and mIndex by
        // −20.
        if (hasPositions()) {
            long leftBoundary = TimelineManager.getInstance(this.context).getLeftBoundary(position);
            float offset = CellItemHelper.timestampUsConvertOffset(
                TimelineManager.getInstance(this.context).getRightBoundary(position)
                    - leftBoundary);
            Object object = this.positions.get(position);
            if (object == null) return null;
            f = ((Float) object).floatValue();
            if (this.mIndex > -1) {
                if (position == this.mIndex - 1)
                    f += offset / 2.0f;
                else if (position == this.mIndex) f -= offset / 2.0f;
            }
        }
        // Both rectangles are centred horizontally on x and vertically on the bottom edge of the
        // first visible view.
        RectF startIconRect = new RectF(f - startIconWidth / 2.0f,
            bottom - startIconHeight / 2.0f, f + startIconWidth / 2.0f,
            bottom + startIconHeight / 2.0f);
        RectF endIconRect = new RectF(f - endIconWidth / 2.0f, bottom - endIconHeight / 2.0f,
            f + endIconWidth / 2.0f, bottom + endIconHeight / 2.0f);
        return new RectF[]{startIconRect, endIconRect};
    }

    private float[] computeLinePoints(int position, RectF rectF) {
        long leftBoundary = TimelineManager.getInstance(this.context).getLeftBoundary(position);
        float offset = CellItemHelper.timestampUsConvertOffset(
            TimelineManager.getInstance(this.context).getRightBoundary(position) - leftBoundary);
        // The line is centred on the icon and spans the boundary's duration in pixels, e.g. centre
        // 300 with offset 60 gives 270 to 330, at y = strokeWidth + dashIntervals[1].
        return new float[]{rectF.centerX() - offset / 2.0f,
            this.strokeWidth + this.dashIntervals[1], rectF.centerX() + offset / 2.0f,
            this.strokeWidth + this.dashIntervals[1]};
    }

    private void offsetBounds(TimelineItemState timelineItemState) {
        Rect bounds = timelineItemState.icon.getBounds();
        // This changes the drawable's bounds rectangle in place. It is safe to apply once per draw
        // because createIcon loads a new drawable on each rebuild.
        float offset = this.compact ? 0.0f
            : (timelineItemState.enabled ? this.largeIconOffset : this.smallIconOffset);
        bounds.top = (int) (bounds.top - offset);
        bounds.bottom = (int) (bounds.bottom - offset);
    }

    private IconResult createIcon(int position, RectF rectF) {
        IconResult iconResult = new IconResult();
        int iconRes = EffectCatalog.getInstance().getIconRes(position);
        // 0 means the catalog has no icon for this index. The marker is still added, but draw
        // skips markers without an icon.
        if (iconRes == 0) return null;
        iconResult.enabled = iconRes != R.drawable.smallicon_trans_disabled;
        try {
            // Half the icon size is used as the radius, e.g. 32px gives a 32px square, and compact
            // halves it again to 16px.
            float iconSize = this.iconSize / 2.0f;
            if (this.compact) iconSize /= 2.0f;
            Drawable drawable = ContextCompat.getDrawable(this.context, iconRes);
            drawable.setBounds((int) (rectF.centerX() - iconSize),
                (int) (rectF.centerY() - iconSize), (int) (rectF.centerX() + iconSize),
                (int) (rectF.centerY() + iconSize));
            iconResult.icon = drawable;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
        return iconResult;
    }

    private boolean isPairValid(ClipCell clipCell, ClipCell clipCell2) {
        return clipCell != null
            && clipCell2 != null && !clipCell.isPlaceholder() && !clipCell2.isPlaceholder()
            && clipCell.clipIndex != clipCell2.clipIndex;
    }

    public void clearSelection() {
        // -1 matches no marker index, so no highlight is drawn.
        setFocus(-1, false);
    }

    public void setCompact(boolean compact) {
        // The change applies on the next draw; no redraw is requested here.
        this.compact = compact;
    }

    public void setFocus(int index, boolean focused) {
        this.focused = focused;
        this.focusedIndex = index;
        notifyListener();
    }

    public void setPositions(Map<Integer, Float> map) {
        // The map is kept by reference and read again on every draw, so later changes to it show
        // up.
        this.positions = map;
    }

    @Override
    public void draw(Canvas canvas) {
        // The list is rebuilt on every draw, so hit tests match what was last drawn.
        buildItems();
        for (TimelineItemState timelineItemState : this.items) {
            if (timelineItemState.icon != null) {
                // Markers beside the current index skip their icons.
                boolean indexLess = this.mIndex >= 0
                    && (timelineItemState.index == this.mIndex - 1
                    || timelineItemState.index == this.mIndex);
                if (!this.compact && timelineItemState.enabled && this.focused
                    && this.focusedIndex == timelineItemState.index) {
                    RectF rectF = new RectF(timelineItemState.iconRect);
                    // The highlight extends 10px beyond the icon on every side.
                    rectF.inset(-10.0f, -10.0f);
                    this.selectionHighlight.setBounds((int) rectF.left, (int) rectF.top,
                        (int) rectF.right, (int) rectF.bottom);
                    this.selectionHighlight.draw(canvas);
                }
                float offset;
                // Markers next to the current index still draw their line, only without icons.
                if (!indexLess) {
                    offset = this.compact ? 0.0f : this.largeIconOffset;
                    this.startIcon.setBounds((int) timelineItemState.iconRect.left,
                        (int) (timelineItemState.iconRect.top - offset),
                        (int) timelineItemState.iconRect.right,
                        (int) (timelineItemState.iconRect.bottom - offset));
                    // The base icon is drawn only when enabled, but the effect icon is drawn in
                    // both cases.
                    if (timelineItemState.enabled) this.startIcon.draw(canvas);
                    offsetBounds(timelineItemState);
                    timelineItemState.icon.draw(canvas);
                }
                this.linePath.reset();
                this.linePath.moveTo(timelineItemState.linePoints[0], timelineItemState.linePoints[1]);
                this.linePath.lineTo(timelineItemState.linePoints[2], timelineItemState.linePoints[3]);
                canvas.drawPath(this.linePath, this.strokePaint);
            }
        }
    }

    @Override
    public void clearHighlighted() {
        super.clearHighlighted();
        // Also clears the focused marker, which triggers a redraw.
        clearSelection();
    }

    public int getHitIndex(float x, float y) {
        // The list holds the markers from the last draw; before the first draw it is empty, so the
        // result is -1.
        if (this.items == null) return -1;
        for (TimelineItemState timelineItemState : this.items) {
            boolean excluded = this.mIndex >= 0
                && (timelineItemState.index == this.mIndex - 1
                || timelineItemState.index == this.mIndex);
            // In list order, the first marker that is not excluded and contains the point wins.
            if (!excluded && timelineItemState.containsPoint(x, y)) return timelineItemState.index;
        }
        return -1;
    }

    public boolean isFocused() {
        return this.focused;
    }
}

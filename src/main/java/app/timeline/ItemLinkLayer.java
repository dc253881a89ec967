/*
 * Paints link markers between neighboring clips on the timeline, each made of an icon, an optional
 * shadow or highlight, and a dashed horizontal line. Each draw rebuilds the list of
 * ItemTouchTarget objects, and findItemAt later hit-tests against that same list. When an offset
 * map is set and the inherited index is at least 0 or active is true, one marker is placed at each
 * mapped x position. Otherwise, each adjacent pair of bound clips around the visible range gets a
 * marker, placed by SeekBarClipHelper. The inherited index also hides the two markers at index-1
 * and index and pulls them together by half their span.
 */
package app.timeline;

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

import app.geometry.SizeF2;
import app.timeline.cell.CellClipAdapter;
import app.timeline.cell.CellClipInfo;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.EffectCatalog;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.BaseTimelineItem;
import com.jalralin.track.TrackDimens;
import com.jalralin.track.seekbar.CellItemHelper;
import com.jalralin.track.seekbar.SeekBarClipHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import slideshow.videomaker.music.photoslideshow.R;

public class ItemLinkLayer extends BaseTimelineItem {
  /**
   * Dashed stroke used for the line under each marker; its style is set in initPaints.
   */
  private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
  private final Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private float lineWidth;
  private float iconSize;
  private float shadowPadding;
  private float linkPadding;
  private SizeF2 startHandleSize;
  private SizeF2 endHandleSize;
  private int lineColor = Color.parseColor("#797979");
  private Drawable shadowDrawable;
  /**
   * Index 1 holds one dp in pixels and is added to lineWidth to get the y of every dashed line.
   */
  private float[] linePoints;
  private Path linePath;
  private boolean compact = false;
  private boolean linkVisible = false;
  private LinearLayoutManager layoutManager;
  private CellClipAdapter adapter;
  /**
   * Map from clip position to marker x, used only while hasOffsets is true; its keys decide which
   * markers exist.
   */
  private Map<Integer, Float> offsetMap;
  /**
   * Position whose link highlight is drawn when linkVisible is set; -1 matches no marker.
   */
  private int selectedPosition = -1;
  private Context context3;
  /**
   * Markers built by the latest draw; findItemAt reads this list, so hit-testing reflects the last
   * frame painted.
   */
  private List<ItemTouchTarget> items;
  private Drawable linkDrawable;
  private SeekBarClipHelper cellHelper;
  private RecyclerView recyclerView;

  public ItemLinkLayer(Context context, RecyclerView recyclerView) {
    super(context);
    items = new ArrayList<>();
    linePath = new Path();
    this.recyclerView = recyclerView;
    this.context3 = context;
    // Both casts assume the RecyclerView already has its LinearLayoutManager and CellClipAdapter
    // attached when this layer is built.
    layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
    adapter = (CellClipAdapter) this.recyclerView.getAdapter();
    cellHelper = new SeekBarClipHelper(context);
    // When the catalog delivers its list, onListChanged calls notifyChanged so the markers are
    // drawn again with the icons now available.
    EffectCatalog.getInstance().fetchCategories(context,
        ItemLinkLayer::onDataChanged,
        this::onListChanged);
    initSizes(context);
    initPaints();
  }

  private static void onDataChanged(Boolean aBoolean) {
  }

  private void onListChanged(List<?> objects) {
    notifyChanged();
  }

  private void initSizes(Context context) {
    this.lineWidth = dpToPx(context, 1.0F);
    // The handle sizes are 26x24 dp for the drawn marker and 24x30 dp for its larger touch area.
    this.linePoints = new float[]{TrackDimens.getLineWidth(), dpToPx(context, 1.0F)};
    this.startHandleSize = new SizeF2(dpToPx(context, 26.0F), dpToPx(context, 24.0F));
    this.endHandleSize = new SizeF2(dpToPx(context, 24.0F), dpToPx(context, 30.0F));
    this.iconSize = dpToPx(context, 16.0F);
    this.shadowDrawable = ContextCompat.getDrawable(this.context3, R.drawable.bg_white_shadow);
    this.linkDrawable = ContextCompat.getDrawable(this.context3, R.drawable.link_line_round_background);
    this.shadowPadding = dpToPx(this.context3, 5.0F);
    this.linkPadding = dpToPx(this.context3, 2.0F);
  }

  private void buildItems() {
    // Both branches need the first visible child as the vertical anchor; without it the list stays
    // empty and nothing is drawn.
    if (adapter == null) {
      return;
    }

    items.clear();
    int firstPosition = layoutManager.findFirstVisibleItemPosition();
    View firstView = layoutManager.findViewByPosition(firstPosition);
    if (firstView == null) {
      return;
    }

    // Offset mode places one marker per map entry, using the stored x values instead of computing
    // them from the adapter.
    if (hasOffsets()) {
      for (Map.Entry<Integer, Float> entry : offsetMap.entrySet()) {
        int position = entry.getKey();
        Float offsetX = offsetMap.get(position);
        RectF[] rects = computeRects(position, firstView, 0);
        if (offsetX == null || rects == null) {
          continue;
        }

        ItemTouchTarget target = new ItemTouchTarget();
        target.index = position;
        target.points = computeLinePoints(position, rects[0]);
        target.bounds = rects[0];
        target.touchArea = rects[1];

        IconInfo iconInfo = createIcon(position, rects[0]);
        if (iconInfo != null) {
          target.icon = iconInfo.drawable;
          target.selected = iconInfo.visible;
        }

        items.add(target);
      }
    } else {
      // The scan is widened by twice the pixels of the maximum fade time, counted in item widths
      // and rounded up. For example, a ratio of 2.3 gives ceil 3, so 6 extra positions are scanned
      // on each side of the visible range, which keeps transitions that reach into view from just
      // off screen.
      float videoDurationMs = VideoClip.MAX_FADE_TIME;
      float widthPerSecond = CellItemHelper.getPerBitmapWidthConvertTimestamp();
      int scrollPosition = (int) Math.ceil(videoDurationMs / widthPerSecond) * 2;

      int firstPosition2 = layoutManager.findFirstVisibleItemPosition() - scrollPosition;
      CellClipInfo firstItem = adapter.findCellClip(layoutManager.findFirstVisibleItemPosition());
      int lastPosition = layoutManager.findLastVisibleItemPosition() + scrollPosition;

      // The lower end is clamped at 0 and the upper end at the item count. The loop fetches i + 1,
      // so the last pair checked ends at the final item.
      for (int i = Math.max(0, firstPosition2); i < Math.min(lastPosition + 1, adapter.getItemCount()); i++) {
        CellClipInfo currentItem = adapter.findCellClip(i);
        CellClipInfo nextItem = adapter.findCellClip(i + 1);

        // A marker is placed only between two bound cells that belong to different clip positions.
        if (!isAdjacentDifferent(currentItem, nextItem)) {
          continue;
        }

        float offsetX = cellHelper.computeOffsetX(adapter, firstItem, firstView.getLeft(), currentItem);
        RectF[] rects = computeRects(currentItem.position, firstView, offsetX);
        if (rects == null) {
          continue;
        }

        ItemTouchTarget target = new ItemTouchTarget();
        target.index = currentItem.position;
        target.points = computeLinePoints(target.index, rects[0]);
        target.bounds = rects[0];
        target.touchArea = rects[1];

        IconInfo iconInfo = createIcon(currentItem.position, rects[0]);
        if (iconInfo != null) {
          target.icon = iconInfo.drawable;
          target.selected = iconInfo.visible;
        }

        items.add(target);
      }
    }
  }

  private void initPaints() {
    this.dashPaint.setStyle(Paint.Style.STROKE);
    this.dashPaint.setStrokeWidth(this.lineWidth);
    this.dashPaint.setColor(this.lineColor);
    // Dash and gap are both one line width, so the line alternates equal on and off segments.
    this.dashPaint.setPathEffect(new DashPathEffect(new float[]{this.lineWidth, this.lineWidth}, 0.0F));
    this.whitePaint.setColor(Color.WHITE);
    this.redPaint.setColor(-65536);
    this.redPaint.setStyle(Paint.Style.STROKE);
  }

  private boolean hasOffsets() {
    // Offset mode needs a map and either a non-negative inherited index or the active flag.
    return offsetMap != null && (index > -1 || active);
  }

  /**
   * Returns the drawn rectangle at [0] and the touch rectangle at [1], both centered on offsetX
   * and the first child's bottom edge. Only the drawn one is halved in compact mode. It returns
   * null for a negative position, a missing view, or a position absent from the offset map.
   */
  private RectF[] computeRects(int position, View firstView, float offsetX) {
    if (position < 0 || firstView == null) {
      return null;
    }

    float centerY = firstView.getBottom();
    float vauleWidth = this.startHandleSize.getWidth();
    float vauleHeight = this.startHandleSize.getHeight();
    float touchWidth = this.endHandleSize.getWidth();
    float touchHeight = this.endHandleSize.getHeight();
    if (compact) {
      vauleWidth /= 2.0F;
      vauleHeight /= 2.0F;
    }

    if (hasOffsets()) {
      long rightTime = MediaClipManager.getInstance(context3).getRightEdge(position);
      long leftTime = MediaClipManager.getInstance(context3).getLeftEdge(position);
      // space is the pixel width of the gap between this position's left edge and right edge in
      // time.
      float space = CellItemHelper.timestampUsConvertOffset(leftTime - rightTime);
      Float original = offsetMap.get(position);
      if (original == null) {
        return null;
      }
      offsetX = original.floatValue();

      // The pair on either side of the index is pulled together by half the span each. For
      // example, with offset 100 and space 40, the marker at index-1 moves to 120 and the one at
      // index moves to 80.
      if (index > -1) {
        if (position == index - 1) {
          offsetX += space / 2.0F;
        } else if (position == index) {
          offsetX -= space / 2.0F;
        }
      }
    }

    RectF[] rects = new RectF[2];
    rects[0] = new RectF(offsetX - vauleWidth / 2.0F, centerY - vauleHeight / 2.0F, offsetX + vauleWidth / 2.0F, centerY + vauleHeight / 2.0F);
    rects[1] = new RectF(offsetX - touchWidth / 2.0F, centerY - touchHeight / 2.0F, offsetX + touchWidth / 2.0F, centerY + touchHeight / 2.0F);
    return rects;
  }

  /**
   * Returns x0, y0, x1, y1 for a horizontal line centered on the marker, as wide as the edge gap
   * in pixels. For example, center 200 and gap 60 give a line from 170 to 230. The y is lineWidth
   * plus linePoints[1], so two dp.
   */
  private float[] computeLinePoints(int position, RectF startRect) {
    long start = MediaClipManager.getInstance(context3).getRightEdge(position);
    long end = MediaClipManager.getInstance(context3).getLeftEdge(position);
    float p0 = CellItemHelper.timestampUsConvertOffset(end - start);

    float[] lines = new float[4];
    lines[0] = startRect.centerX() - p0 / 2.0F;
    lines[1] = lineWidth + this.linePoints[1];
    lines[2] = startRect.centerX() + p0 / 2.0F;
    lines[3] = lineWidth + this.linePoints[1];
    return lines;
  }

  /**
   * Lifts the icon by shadowPadding when it is selected and by linkPadding otherwise, with no lift
   * in compact mode. It edits the Rect returned by getBounds directly.
   */
  private void adjustBounds(ItemTouchTarget target) {
    Rect icBounds = target.icon.getBounds();
    float centerY = 0.0F;
    if (!compact) {
      if (target.selected) {
        centerY = shadowPadding;
      } else {
        centerY = linkPadding;
      }
    }

    icBounds.top = (int) (icBounds.top - centerY);
    icBounds.bottom = (int) (icBounds.bottom - centerY);
  }

  private IconInfo createIcon(int position, RectF bounds) {
    IconInfo icon = new IconInfo();
    int resId = EffectCatalog.getInstance().getIconRes(position);
    // A resource id of 0 means the catalog has no icon for this position, so the marker is drawn
    // without one.
    if (resId == 0) {
      return null;
    }

    // Only the disabled transition icon is treated as not selectable; this flag becomes the
    // target's selected state.
    icon.visible = resId != R.drawable.smallicon_trans_disabled;

    try {
      // With the 16 dp icon size, the half size is 8 dp, or 4 dp in compact mode.
      float halfSize = iconSize / 2.0F;
      if (compact) {
        halfSize /= 2.0F;
      }

      Drawable drawable = ContextCompat.getDrawable(this.context3, resId);
      drawable.setBounds((int) (bounds.centerX() - halfSize), (int) (bounds.centerY() - halfSize), (int) (bounds.centerX() + halfSize), (int) (bounds.centerY() + halfSize));
      icon.drawable = drawable;
      return icon;
    } catch (Throwable ex) {
      ex.printStackTrace();
      return null;
    }
  }

  private boolean isAdjacentDifferent(CellClipInfo a, CellClipInfo b) {
    return a != null && b != null && !a.isUnbound() && !b.isUnbound() && a.position != b.position;
  }

  public void clearSelection() {
    select(-1, false);
  }

  public void setCompact(boolean compact) {
    this.compact = compact;
  }

  /**
   * Stores the highlight target and requests a redraw; draw shows the link background only when
   * the position matches and visible is true.
   */
  public void select(int position, boolean visible) {
    linkVisible = visible;
    selectedPosition = position;
    notifyChanged();
  }

  public void setOffsets(Map<Integer, Float> values) {
    offsetMap = values;
  }

  @Override
  public void draw(Canvas canvas) {
    // Targets are rebuilt on every draw, so scrolling and offset changes take effect without other
    // bookkeeping.
    buildItems();

    for (ItemTouchTarget target : items) {
      // A marker with no icon is skipped entirely, dashed line included.
      if (target.icon == null) {
        continue;
      }

      // When the inherited index is 0 or more, the two markers on either side of it are hidden.
      // The same test appears in findItemAt.
      boolean enable = index < 0 || target.index != index - 1 && target.index != index;
      if (!compact && target.selected && linkVisible && selectedPosition == target.index) {
        RectF boundsAll = new RectF(target.bounds);
        // A negative inset grows the rectangle by 10 px on every side so the link background
        // frames the icon.
        boundsAll.inset(-10.0F, -10.0F);
        linkDrawable.setBounds((int) boundsAll.left, (int) boundsAll.top, (int) boundsAll.right, (int) boundsAll.bottom);
        linkDrawable.draw(canvas);
      }

      if (enable) {
        // The shadow sits shadowPadding above the marker rectangle, matching the icon lift in
        // adjustBounds.
        float centerY = compact ? 0.0F : shadowPadding;
        shadowDrawable.setBounds((int) target.bounds.left, (int) (target.bounds.top - centerY), (int) target.bounds.right, (int) (target.bounds.bottom - centerY));
        if (target.selected) {
          shadowDrawable.draw(canvas);
        }

        adjustBounds(target);
        target.icon.draw(canvas);
      }

      // The dashed line is drawn even for hidden markers, so the gap stays visible while a pair is
      // being moved.
      linePath.reset();
      linePath.moveTo(target.points[0], target.points[1]);
      linePath.lineTo(target.points[2], target.points[3]);
      canvas.drawPath(linePath, dashPaint);
    }
  }

  @Override
  public void deactivate() {
    super.deactivate();
    // Deactivating drops any link highlight so it does not reappear on the next activation.
    clearSelection();
  }

  public int findItemAt(float x, float y) {
    if (items == null) {
      return -1;
    }

    for (ItemTouchTarget target : items) {
      // Uses the same exclusion as draw, so hidden markers around the dragged index cannot be
      // hit.
      boolean enableTouch = index < 0 || target.index != index - 1 && target.index != index;
      if (enableTouch && target.hitTest(x, y)) {
        return target.index;
      }
    }

    return -1;
  }

  public boolean isLinkVisible() {
    return linkVisible;
  }

  private static class IconInfo {
    public Drawable drawable;
    public boolean visible;
  }
}

/*
 * Draws the selection overlay of a timeline seek bar: a rounded outline around the selected clip,
 * trim handles, a duration label, and a cached strip of clip thumbnails while trimming, dragging
 * or scaling. Trim gestures turn pixel deltas into a new clip range through offsetClip, measured
 * from a backup copy of the clip taken when the gesture starts, and pass that range to
 * TimelineManager. Past leftBound or rightBound, a main-looper Handler keeps trimming in 40 px
 * steps. drawContent rebuilds thumbnails only when needsRedraw is set. Mode -1 hides the overlay;
 * 0 and 1 trim the left and right edges; 2 scales; 3 drags.
 */
package com.jalralin.track.seekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.TrackAdapter;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.TrackViewItem;

import android.animation.AnimatorListenerAdapter;
import app.editor.playback.HistoryListener;
import app.editor.playback.HistoryManager;
import app.editor.playback.HistoryState;
import app.imageloader2.BitmapCache;
import app.imageloader2.ImageLoader;
import app.imageloader2.ImageRequest;
import app.imageloader2.LoadListener;
import app.util2.AppUtils;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.thumbnail.cache.ImageRequestFactory;
import app.timeline2.CenterSnapHelper;
import app.timeline2.ClipAdapter;
import app.timeline2.ClipItem;
import app.timeline2.ClipThumbnail;
import app.timeline2.TimelineData;
import app.track.view.ScrollDirectionFilter;
import app.track.view.ThumbnailMatrixHelper;
import app.util.AppLog;
import app.util.ImageUtils;
import app.util.DensityUtils;
import app.util.Range2;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SeekBarPainter extends TrackViewItem implements HistoryListener {
    /**
     * Tag passed to AppLog when animateBack is called while an animation is still running.
     */
    private final String logTag = StringDecoder.decode("", "");
    /**
     * Touch areas grown from the handle drawable bounds by expandRect; only entries 0 and 1, the
     * left and right handles, are hit-tested.
     */
    private final RectF[] handleRects = new RectF[]{
            new RectF(), new RectF(), new RectF(), new RectF()
    };
    /**
     * Static, so the last constructed painter sets it; it holds the 8sp label size in pixels, the
     * size fitTextSize starts shrinking from.
     */
    private static float baseTextSize;
    /**
     * Created once at the seek bar's size on the first resetCache call, then erased and redrawn on
     * every drawContent pass.
     */
    private Bitmap cacheBitmap;
    private VideoClipItem currentClip;
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private ClipAdapter adapter;
    private CellDataBuilder dataProvider;
    private Context context;
    private LinearLayoutManager layoutManager;
    /**
     * Base selection rectangle in view pixels; getSelectionRect adds the trim applied since
     * clipBackup was taken, and the scale factor, on top of it.
     */
    private RectF selectionRect = new RectF();
    private Map<Integer, List<Integer>> layerMap;
    private List<ClipItem> clipItems;
    /**
     * Offset saved when the selection crosses a view edge; while dragging, drawContent translates
     * the cache by scrollX - mOffset so the thumbnails stay put until rebuilt.
     */
    private float scrollX = 0;
    /**
     * Both maps are keyed by the cell's leftOffset, so iteration runs left to right. pendingClips
     * is what gets drawn and what thumbnail callbacks update; iterating these synchronized maps
     * needs a lock on the map, which drawClipsToCache and onThumbnailLoaded take.
     */
    private final Map<Integer, ClipThumbnail> visibleClips = Collections.synchronizedMap(new TreeMap<>());
    private final Map<Integer, ClipThumbnail> pendingClips = Collections.synchronizedMap(new TreeMap<>());
    private TimelineSeekBar seekBar;
    /**
     * Milliseconds between auto-scroll ticks, both for the first message and for each message the
     * handler re-posts.
     */
    private int scrollDelay = 10;
    private Handler scrollHandler;
    private boolean autoScrolling;
    /**
     * Pixels added by auto-scroll ticks; offsetClip receives the sum of this and startOffset, both
     * measured from clipBackup.
     */
    private float accumulatedOffset;
    /**
     * Pixels the finger has moved during the trim while no auto-scroll was running.
     */
    private float startOffset;
    private float lastOffset;
    /**
     * Copy of the clip taken at gesture start or when auto-scroll stops. offsetClip computes the
     * new range from it, and computeRect compares the current clip with it to find how far each
     * edge has moved.
     */
    private VideoClipItem clipBackup;
    /**
     * 0 when no auto-scroll runs, 1 when auto-scrolling toward leftBound, 2 toward rightBound;
     * computeRect pins the trimmed edge to that bound.
     */
    private int dragMode;
    /**
     * Distance of the most recent snap animation, read through getScrollOffset.
     */
    private float animOffset;
    /**
     * Volatile because thumbnail callbacks and touch handling set it while drawContent reads and
     * clears it.
     */
    private volatile boolean needsRedraw = false;
    /**
     * Clip index mapped to the x position where that clip's last cell ends, recorded only where
     * the next cell belongs to a different clip.
     */
    private Map<Integer, Float> clipPositions = new TreeMap<>();
    /**
     * False while the snap animation from animateBack is running; a second animateBack call is
     * rejected until it ends.
     */
    private boolean idle = true;
    private TimelineManager clipManager;
    private boolean leftTrimmed = false;
    private boolean rightTrimmed = false;
    private ThumbnailMatrixHelper bitmapScaler;
    private Bitmap imageBitmap;
    private Bitmap videoBitmap;
    private SeekBarCellLayout clipHelper;
    /**
     * Auto-scroll starts once the trimmed edge would move left of leftBound (85dp) or right of
     * rightBound (screen width minus 50dp).
     */
    private float leftBound;
    private float rightBound;
    private float topMargin;
    private CenterSnapHelper renderer;
    private CellStyle style;
    private ScrollDirectionFilter thumbMetrics;
    private final Drawable.Callback drawableCallback;
    /**
     * The what value of auto-scroll messages, so stopAutoScroll can remove exactly those.
     */
    private static int scrollMessageWhat = 1000;
    private boolean rangeLocked = false;
    /**
     * Mode that was active before setHighlighted switched to scaling; clearHighlighted restores
     * it, and it is -1 otherwise.
     */
    private int savedMode;
    /**
     * Half-transparent black drawn over the cached thumbnails when the style enables the mask.
     */
    private int maskColor = Color.argb(128, 0, 0, 0);

    /**
     * The RecyclerView must be a TimelineSeekBar with a ClipAdapter and a LinearLayoutManager, or
     * the casts throw. The painter registers itself as a history listener here, and onReset
     * unregisters it.
     */
    SeekBarPainter(Context context, RecyclerView recyclerView, CellStyle cellStyle, CellDataBuilder adapter, CenterSnapHelper helper) {
        super(context);
        this.context = context;
        this.style = cellStyle;
        this.seekBar = (TimelineSeekBar) recyclerView;
        this.adapter = (ClipAdapter) seekBar.getAdapter();
        this.layoutManager = (LinearLayoutManager) seekBar.getLayoutManager();
        // Each message runs one trim step while auto-scrolling and then re-posts a copy of itself,
        // so the loop keeps going until stopAutoScroll clears the flag and removes pending
        // messages. arg1 carries the direction and arg2 the ±40 pixel step, which handleScroll
        // receives as (direction, offset).
        this.scrollHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                int mode = msg.arg1;
                int direction = msg.arg2;
                if (autoScrolling && what == scrollMessageWhat)
                    handleScroll(mode, direction);
                if (autoScrolling) {
                    // A copy is sent because the Looper recycles the handled message once
                    // handleMessage returns.
                    Message newMsg = Message.obtain(msg);
                    scrollHandler.sendMessageDelayed(newMsg, scrollDelay);
                }
            }
        };
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(baseTextSize = AppUtils.spToPx(this.context, 8));
        this.textPaint.setFakeBoldText(true);
        this.textBgPaint.setColor(Color.argb(128, 128, 128, 128));
        this.textBgPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStyle(Paint.Style.FILL);
        // Color of the rectangle drawn for a cell that has no thumbnail bitmap yet.
        fillPaint.setColor(Color.parseColor(StringDecoder.decode("", "")));
        strokePaint.setColor(cellStyle.lineColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(cellStyle.strokeWidth);
        // Set as the callback on every handle drawable in layoutHandles.
        this.drawableCallback = new OverlayRenderer(recyclerView);
        this.clipManager = TimelineManager.getInstance(this.context);
        this.dataProvider = adapter;
        this.clipHelper = new SeekBarCellLayout(context);
        this.leftBound = AppUtils.dpToPx(this.context, 85);
        this.rightBound = app.util3.AppUtils.getScreenWidth(this.context) - AppUtils.dpToPx(this.context, 50);
        this.topMargin = AppUtils.dpToPx(this.context, 6);
        this.renderer = helper;
        this.bitmapScaler = new ThumbnailMatrixHelper();
        // imageBitmap replaces thumbnails of clips flagged isFlipHorizontal, and videoBitmap
        // replaces those of clips flagged isHidden.
        this.imageBitmap = ImageUtils.decodeResource(this.context.getResources(), R.drawable.a1d);
        this.videoBitmap = ImageUtils.decodeResource(this.context.getResources(), R.drawable.a1b);
        HistoryManager.getInstance(this.context).addListener(this);
        initRuler();
    }

    private void initRuler() {
        // Filter given 10dp and 15dp thresholds; clampDelta passes every raw finger delta through
        // it, and commitTrimEnd resets it.
        thumbMetrics = new ScrollDirectionFilter(DensityUtils.dpToPx(context, 10f), DensityUtils.dpToPx(context, 15f));
    }

    /**
     * Runs when the snap animation ends. It reports the final clip range between the sync guard's
     * suppressed and deferred toggles, the reverse of the order offsetClip uses.
     */
    private void commitTrimEnd() {
        if (currentClip == null) return;
        thumbMetrics.reset();
        TrackAdapter.syncGuard.setSuppressed(true);
        SeekBarListener listener = (SeekBarListener) getListener();
        if (listener != null) {
            listener.onTrimCommitted(mIndex, currentClip.getStartTime(), currentClip.getEndTime());
        }
        TrackAdapter.syncGuard.setDeferred(true);
    }

    /**
     * Tries sizes baseTextSize, baseTextSize - 1 and so on, and returns the first whose text width
     * fits targetWidth. Example: base 24 px, a text 130 px wide at 24 and 105 px wide at 20,
     * target 110: sizes 24 to 21 fail, 20 is returned. It returns 0 once the size would drop to 2
     * or below, and leaves textPaint at the last size tried, which labelRect then measures with.
     */
    private float fitTextSize(int targetWidth, String text) {
        float size = baseTextSize + 1;
        while (true) {
            size -= 1;
            if (size > 2) {
                textPaint.setTextSize(size);
                float measuredWidth = textPaint.measureText(text);
                if (measuredWidth <= targetWidth)
                    return Math.max(0, size);
            } else {
                return 0;
            }
        }
    }

    /**
     * True when the clip already ends at its source end, so the right edge cannot extend further;
     * drawSelection then shows the alternate right handle.
     */
    private void updateRightEdge() {
        rightTrimmed = false;
        if (mIndex >= 0 && currentClip != null) {
            rightTrimmed = currentClip.getEndTime() == currentClip.getSourceEnd();
        }
    }

    /**
     * The usable width is the smaller of the selection width and the space from its left edge to
     * the view's right edge, minus 10 px padding and two stroke widths. Example: selection 200 px,
     * stroke 2: 200 - 10 - 4 = 186. The label is right-aligned inside the stroke, capped at the
     * view width, and is as tall as the text plus 10 px. An empty rect means no label.
     */
    private RectF labelRect(String label) {
        final Rect textSize = new Rect();
        final RectF labelRect = new RectF();
        RectF selectionRect = getSelectionRect();
        float effectiveSelectionWidth = Math.min(selectionRect.width() - 10f - style.strokeWidth * 2, (seekBar.getWidth() - selectionRect.left - 10f - style.strokeWidth * 2));
        if (effectiveSelectionWidth < style.strokeWidth * 2)
            return new RectF();
        float fittedSize = fitTextSize((int) effectiveSelectionWidth, label);
        if (fittedSize == 0) {
            return new RectF();
        } else {
            float measuredWidth = textPaint.measureText(label) + 10f;
            textPaint.getTextBounds(label, 0, label.length(), textSize);
            labelRect.top = selectionRect.top + style.strokeWidth;
            labelRect.bottom = labelRect.top + textSize.height() + 10f;
            labelRect.right = Math.min(seekBar.getWidth(), selectionRect.right - style.strokeWidth);
            labelRect.left = labelRect.right - measuredWidth;
            return labelRect;
        }
    }

    /**
     * Clears the seek bar selection once the selection lies entirely right of the view or ends
     * left of 40dp, then reports the change.
     */
    public void checkOffscreen() {
        if (seekBar != null) {
            if (selectionRect != null && mIndex != -1) {
                if (isOffscreen(selectionRect)) {
                    seekBar.clearSelection(-1);
                    notifyChanged();
                    notifyListener();
                }
            }
        }
    }

    /**
     * True when the clip already starts at its source start; the left handle then switches to its
     * alternate drawable.
     */
    private void updateLeftEdge() {
        leftTrimmed = false;
        if (mIndex >= 0 && currentClip != null) {
            leftTrimmed = currentClip.getStartTime() == currentClip.getSourceStart();
        }
    }

    /**
     * left centres the text horizontally in the label. top is a baseline that centres the font's
     * top-to-bottom box vertically: the label's middle plus half the font height minus the
     * descent.
     */
    private Rect labelBounds(RectF label, String text) {
        final Rect bounds = new Rect();
        final Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        bounds.left = (int) (label.left + (label.width() - textPaint.measureText(text)) / 2);
        bounds.top = (int) (label.top + label.height() / 2 + (metrics.bottom - metrics.top) / 2 - metrics.bottom);
        return bounds;
    }

    void setTrimEnabled(boolean enabled) {
        style.trimEnabled = enabled;
    }

    void setSelectable(boolean selectable) {
        style.selectable = selectable;
    }

    void setScrollable(boolean scrollable) {
        style.scrollable = scrollable;
    }

    void setRangeLocked(boolean locked) {
        this.rangeLocked = locked;
    }

    /**
     * Requests a thumbnail rebuild on the next draw; it has no effect while the overlay is hidden.
     */
    void markRedraw() {
        if (isVisible()) {
            markDirty();
            notifyListener();
        }
    }

    /**
     * Re-reads the selection from the cell layout unless a trim is active, then zeroes the scroll
     * offset.
     */
    void resetOffset() {
        if (!isVisible()) return;
        if (!isTrimming()) {
            refreshSelection();
        }
        setOffset(0f);
    }

    public float getScrollOffset() {
        return animOffset;
    }

    /**
     * Ignored unless selection is enabled. A non-negative index enters dragging mode and a
     * negative one hides the overlay. clipBackup is taken from the freshly fetched clip, so
     * computeRect adds no trim delta when refreshSelection and layoutHandles run. Offsets are
     * zeroed so drawContent does not translate.
     */
    public void setClip(int index) {
        if (!style.selectable) return;
        animOffset = 0;
        pendingClips.clear();
        this.mIndex = index;
        currentClip = clipManager.getClip(index);
        clipBackup = null;
        if (currentClip != null) {
            clipBackup = currentClip.copyItem();
        }
        setTrimMode(index >= 0 ? 3 : -1);
        loadClipData();
        refreshSelection();
        layoutHandles();
        mOffset = 0;
        scrollX = 0;
        if (index >= 0) {
            markDirty();
        }
        notifyChanged();
        notifyListener();
    }

    /**
     * Switches to left or right trim mode when the point, truncated to int, falls in the left or
     * right handle area; any other point leaves the mode unchanged.
     */
    void handleTouch(float x, float y) {
        updateHandleRects();
        int mode;
        if (handleRects[0].contains((int) x, (int) y)) {
            mode = 0;
        } else {
            if (!handleRects[1].contains((int) x, (int) y))
                return;
            mode = 1;
        }
        setTrimMode(mode);
    }

    /**
     * When clipHelper reports duration around mIndex, the cell data comes from dataProvider for
     * that index; otherwise the adapter's full clip list and track labels are used. The edge flags
     * are then re-read for the clip.
     */
    void loadClipData() {
        if (clipHelper.hasDurationAround(mIndex)) {
            TimelineData data = dataProvider.buildCellInfos(mIndex);
            this.layerMap = data.clipMap;
            this.clipItems = data.clips;
        } else {
            this.clipItems = adapter.getClipList();
            this.layerMap = adapter.getTrackLabels();
        }
        updateLeftEdge();
        updateRightEdge();
    }

    /**
     * Starts a trim: zeroes both pixel accumulators and snapshots the clip so offsetClip measures
     * from here. currentClip must be set, since copyItem is called on it directly.
     */
    void beginLeftDrag() {
        if (!style.trimEnabled) return;
        startOffset = 0;
        accumulatedOffset = 0;
        clipBackup = currentClip.copyItem();
        commitTrimStart();
    }

    /**
     * Ends a trim. The derived selection becomes the new base and a fresh backup is taken, so
     * computeRect's deltas restart at zero; stopAutoScroll does the same when a scroll is running.
     * The selection then animates so the trimmed edge lands on the screen centre. Example: left
     * edge at 300, centre at 540, so it moves 240 px.
     */
    void beginDrag() {
        if (!style.trimEnabled) return;
        if (autoScrolling) {
            stopAutoScroll();
        } else {
            setSelection(getSelectionRect());
            dragMode = 0;
            if (currentClip != null) {
                clipBackup = currentClip.copyItem();
            }
        }
        mOffset = 0;
        scrollX = 0;
        float offset = 0;
        if (isTrimLeft()) {
            offset = TrackSizes.getScreenCenterX() - selectionRect.left;
        } else if (isTrimRight()) {
            offset = TrackSizes.getScreenCenterX() - selectionRect.right;
        }
        animateBack(offset);
    }

    /**
     * Thumbnails are rebuilt only while playback is paused; the listener is notified either way.
     */
    void onPlaybackChanged() {
        if (!isVisible()) return;
        if (!MediaPlayerWrapper.getInstance().isPlaying())
            markDirty();
        notifyListener();
    }

    /**
     * Like resetOffset, but the scroll offset is zeroed only while playback is paused.
     */
    void finishTrimRight() {
        if (!isVisible()) return;
        if (!isTrimming()) {
            refreshSelection();
        }
        if (!MediaPlayerWrapper.getInstance().isPlaying())
            setOffset(0);
    }

    /**
     * Checks whether the time window around the playhead, ± the time of half a screen width
     * clipped to [0, total duration], meets the overlap region of the previous or current clip.
     * Example: position 5 s, half width 2 s, window 3 s to 7 s. A clip without overlap keeps the
     * range (0, 0). Any exception is printed and yields false.
     */
    private boolean hasAdjacentOverlap() {
        long position = MediaPlayerWrapper.getInstance().getCurrentPosition();
        long gap = CellItemHelper.offsetConvertTimestampUs(TrackSizes.getScreenCenterX());
        long start = Math.max(0, position - gap);
        long end = Math.min(clipManager.getTotalDuration(), position + gap);
        try {
            Range2<Long> viewPort = new Range2<>(start, end);
            VideoClip2 prevClip = clipManager.getClip(mIndex - 1);
            long prevStart = 0, prevEnd = 0;
            if (prevClip != null && prevClip.getOverlapInfo().hasOverlap()) {
                prevStart = TimelineManager.getInstance(context).getLeftBoundary(mIndex - 1);
                prevEnd = TimelineManager.getInstance(context).getRightBoundary(mIndex - 1);
            }
            Range2<Long> prevRange = new Range2<>(prevStart, prevEnd);
            long currStart = 0, currEnd = 0;
            if (currentClip != null && currentClip.getOverlapInfo().hasOverlap()) {
                currStart = TimelineManager.getInstance(context).getLeftBoundary(mIndex);
                currEnd = TimelineManager.getInstance(context).getRightBoundary(mIndex);
            }
            Range2<Long> currentRange = new Range2<>(currStart, currEnd);
            return viewPort.intersects(prevRange) || viewPort.intersects(currentRange);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 计算左右边界及拖动状态，判断是否自动滚动
     */
    void handleTrim(float currentX, float dx) {
        if (selectionRect == null || !style.trimEnabled) return;
        if (isAtEdge(dx)) return;
        final RectF selectionBounds = getSelectionRect();
        // Passes the finger delta through the axis filter, using the distance between the playhead
        // and the selection edge nearest to it.
        float lockedDx = clampDelta(selectionBounds.left, selectionBounds.right, dx);
        // direction: 1 towards the left bound, 2 towards the right bound
        int direction = 0;
        boolean outOfBounds = false;
        if (lockedDx > 0)
            direction = 2;
        else if (lockedDx < 0)
            direction = 1;
        // Finger movement is added only while no auto-scroll runs; during auto-scroll the handler
        // ticks move the edge instead.
        if (!autoScrolling)
            startOffset += lockedDx;
        // An edge past leftBound or rightBound counts as out of bounds. The direction is kept only
        // when the finger is moving further out, so moving back inward gives direction 0, which
        // startAutoScroll ignores. Example: leftBound 255 px, left edge 260, delta -10: 250 < 255,
        // so direction stays 1 and auto-scroll starts.
        if (isTrimLeft()) {
            if (selectionBounds.left + lockedDx < leftBound) {
                if (direction == 2)
                    direction = 0;
                outOfBounds = true;
            } else if (selectionBounds.left + lockedDx > rightBound) {
                if (direction == 1)
                    direction = 0;
                outOfBounds = true;
            }
            if (!autoScrolling) {
                lastOffset = offsetClip(startOffset + accumulatedOffset, direction);
            }
        } else if (isTrimRight()) {
            if (selectionBounds.right + lockedDx < leftBound) {
                if (direction == 2)
                    direction = 0;
                outOfBounds = true;
            } else if (selectionBounds.right + lockedDx > rightBound) {
                if (direction == 1)
                    direction = 0;
                outOfBounds = true;
            }
            if (!autoScrolling) {
                // The right-trim result is truncated to whole pixels, unlike the left-trim result.
                lastOffset = (int) offsetClip(startOffset + accumulatedOffset, direction);
            }
        }
        // A running auto-scroll stops only once the finger is more than 5 px back inside the bound
        // it scrolls toward; otherwise an in-bounds move redraws and reports progress.
        if (outOfBounds && !autoScrolling) {
            startAutoScroll(direction);
        } else if (!outOfBounds && autoScrolling) {
            if ((dragMode == 2 && rightBound - currentX > 5)
                    || (dragMode == 1 && currentX - leftBound > 5)) {
                stopAutoScroll();
            }
        } else if (!outOfBounds) {
            markDirty();
            notifyTrimging();
            notifyChanged();
            notifyListener();
        }
    }

    /**
     * Tells the listener that the clip has reached its minimum duration.
     */
    void onClipEdgeReached() {
        SeekBarListener listener = (SeekBarListener) getListener();
        if (listener != null) {
            listener.onEdgeReached(mIndex);
        }
    }

    /**
     * A null cell bound keeps the previous selection.
     */
    private void refreshSelection() {
        RectF bounds = clipHelper.getCellBoundsWithPadding(renderer, seekBar, mIndex);
        if (bounds == null) return;
        setSelection(bounds);
    }

    /**
     * Reports the derived rect, trim and scale included, not the stored base rect.
     */
    private void notifyChanged() {
        RectF rect = getSelectionRect();
        SeekBarListener listener = (SeekBarListener) getListener();
        if (listener != null) {
            listener.onSelectionChanged(mIndex, rect);
        }
    }

    /**
     * The flag is set before the listener call so that offsetClip, which re-reads it through
     * updateLeftEdge, reports a given arrival at the source start once.
     */
    private void markLeftTrim() {
        leftTrimmed = true;
        SeekBarListener listener = (SeekBarListener) getListener();
        if (listener != null) {
            listener.onLeftTrimStart(mIndex);
        }
    }

    private void markRightTrim() {
        rightTrimmed = true;
        SeekBarListener listener = (SeekBarListener) getListener();
        if (listener != null) {
            listener.onRightTrimStart(mIndex);
        }
    }

    /**
     * Read and cleared by drawContent, which then rebuilds the thumbnail cells.
     */
    private void markDirty() {
        needsRedraw = true;
    }

    /**
     * Cancels the loads of the previous cells, using requests built as loadThumbnail builds them,
     * before the set is replaced.
     */
    private void releaseThumbnails() {
        for (Map.Entry<Integer, ClipThumbnail> entry : visibleClips.entrySet()) {
            ImageRequest request = ImageRequestFactory.buildRequestForView(entry.getValue().clip, null);
            request.setDisplay(true);
            request.setNoCache(false);
            ImageLoader.getInstance().cancel(request, false);
        }
    }

    /**
     * The area depends on the mode. Trimming and dragging use the derived selection and need both
     * the current clip and its backup. Scaling uses the unscaled selection, or, with nothing
     * selected, the cell of the seek bar's current clip index. Any other mode, or a null result,
     * leaves the maps unchanged.
     */
    private void rebuildClips() {
        if (layoutManager == null || clipItems == null || adapter == null) {
            return;
        }
        boolean isActive = isTrimming() || isDragging();
        Map<Float, ClipItem> cells = null;
        if (isActive) {
            RectF area = getSelectionRect();
            cells = currentClip == null || clipBackup == null
                    ? null
                    : clipHelper.collectVisibleCells(seekBar, renderer, dataProvider, area,
                            layerMap, clipItems, currentClip, mIndex, style.getMode());
        } else if (isScaling()) {
            RectF area = computeRect(false);
            if (mIndex > -1) {
                cells = clipHelper.collectVisibleCells(seekBar, renderer, dataProvider, area,
                        layerMap, clipItems, currentClip, mIndex, style.getMode());
            } else {
                int position = seekBar.getCurrentClipIndex();
                VideoClipItem clip = clipManager.getClip(position);
                area = clipHelper.getCellBounds(renderer, seekBar, position);
                if (area == null) return;
                cells = clipHelper.collectVisibleCells(seekBar, renderer, dataProvider, area,
                        adapter.getTrackLabels(), adapter.getClipList(), clip, position, style.getMode());
            }
        }
        if (cells == null) return;
        // Cells arrive keyed by x position in ascending order; cells whose clip index the manager
        // cannot resolve are skipped.
        releaseThumbnails();
        pendingClips.clear();
        clipPositions.clear();
        List<Float> keys = new ArrayList<>(cells.keySet());
        for (int i = 0; i < keys.size(); i++) {
            ClipItem cell = cells.get(keys.get(i));
            int next = i + 1;
            ClipItem nextCell = null;
            if (next < keys.size()) {
                nextCell = cells.get(keys.get(next));
            }
            if (cell == null) continue;
            ClipThumbnail thumb = new ClipThumbnail();
            thumb.clip = cell;
            VideoClipItem clip = clipManager.getClip(cell.clipIndex);
            if (clip == null) continue;
            thumb.time = keys.get(i);
            // The cell is stored before the load starts because loadThumbnail may report success
            // synchronously, and onThumbnailLoaded looks for the cell in pendingClips.
            pendingClips.put(cell.leftOffset, thumb);
            thumb.bitmap = loadThumbnail(thumb, clip);
            if (nextCell != null && cell.clipIndex != nextCell.clipIndex) {
                // Records the cell's right edge, its x plus its width, as the clip's end wherever
                // the next cell belongs to another clip.
                clipPositions.put(cell.clipIndex, keys.get(i) + cell.width);
            }
        }
        visibleClips.clear();
        visibleClips.putAll(pendingClips);
    }

    /**
     * The bitmap is sized from the seek bar only when first created. It is erased to the fill
     * color while visible and to transparent when hidden. A failure, such as createBitmap
     * rejecting a zero-sized view, is printed and leaves the cache as it was.
     */
    private void resetCache() {
        try {
            if (cacheBitmap == null) {
                cacheBitmap = Bitmap.createBitmap(seekBar.getWidth(), seekBar.getHeight(), Bitmap.Config.ARGB_8888);
            }
            if (isVisible()) {
                cacheBitmap.eraseColor(Color.parseColor(StringDecoder.decode("", "")));
            } else {
                cacheBitmap.eraseColor(Color.TRANSPARENT);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Uses the selection edge nearer the playhead. Example: left 100, right 700, playhead 540: 440
     * > 160, so the right edge is used and the distance is 160.
     */
    private float clampDelta(float left, float right, float delta) {
        float playhead = getPlayheadX();
        float ref = Math.abs(left - playhead) > Math.abs(right - playhead) ? right : left;
        float diff = ref - playhead;
        return thumbMetrics.lockAxisDelta(delta, diff);
    }

    private float getPlayheadX() {
        return TrackSizes.getScreenCenterX();
    }

    /**
     * 自动滚动逻辑
     */
    private void startAutoScroll(int direction) {
        // Direction 1 scrolls with -40 px steps and direction 2 with +40 px; the first tick
        // arrives after scrollDelay.
        if (currentClip == null || direction == 0)
            return;
        Message msg = new Message();
        dragMode = direction;
        msg.what = scrollMessageWhat;
        msg.arg1 = direction;
        msg.arg2 = direction == 1 ? -40 : 40;
        scrollHandler.sendMessageDelayed(msg, scrollDelay);
        autoScrolling = true;
    }

    /**
     * Bakes the derived selection into the base rect and snapshots the clip, so later offsets
     * start from the range reached. currentClip must be set.
     */
    private void stopAutoScroll() {
        if (autoScrolling)
            scrollHandler.removeMessages(scrollMessageWhat);
        setSelection(getSelectionRect());
        dragMode = 0;
        autoScrolling = false;
        clipBackup = currentClip.copyItem();
        startOffset = 0;
        accumulatedOffset = 0;
    }

    /**
     * Each tick adds the ±40 px step, so after three left ticks accumulatedOffset is -120, and
     * reapplies the total through offsetClip. The scroll stops when the edge can move no further.
     */
    private void handleScroll(int direction, int offset) {
        dragMode = direction;
        accumulatedOffset += offset;
        if (isTrimming()) {
            lastOffset = offsetClip(startOffset + accumulatedOffset, dragMode);
        }
        if (isAtEdge(offset)) {
            stopAutoScroll();
            markDirty();
        } else {
            markDirty();
            notifyTrimging();
            notifyChanged();
        }
        notifyListener();
    }

    // Whether the trimmed edge cannot move further in the given direction
    private boolean isAtEdge(float delta) {
        if (currentClip == null) return false;
        if (delta < 0 && isTrimLeft() && currentClip.getSourceStart() == currentClip.getStartTime())
            return true;
        long sourceEnd = currentClip.getSourceEnd();
        if (delta > 0 && isTrimRight() && sourceEnd == currentClip.getEndTime())
            return true;
        // The minimum duration is 100000 µs scaled by speed. Example: speed 2 gives 200000; the
        // clip cannot shrink from either side once its duration is at or below that.
        long minDuration = (long) (currentScale() * 100000.0F);
        long duration = currentClip.getEndTime() - currentClip.getStartTime();
        if (delta > 0 && isTrimLeft() && duration <= minDuration)
            return true;
        return delta < 0 && isTrimRight() && duration <= minDuration;
    }

    /**
     * The request skips the memory cache. Flipped clips use the bundled imageBitmap. A bitmap
     * returned at once goes through the same success path as an async one; otherwise BitmapCache
     * is used, and a null result makes the cell draw as a filled rect. Load errors change nothing.
     */
    private Bitmap loadThumbnail(ClipThumbnail thumb, VideoClipItem clip) {
        final LoadListener listenerBridge = new LoadListener() {
            @Override
            public void onSuccess(ImageRequest request, Bitmap bitmap) {
                onThumbnailLoaded(clip, thumb.clip, bitmap);
            }

            @Override
            public void onError(ImageRequest request, Throwable throwable) {
            }
        };
        ImageRequest req = ImageRequestFactory.buildRequestForView(thumb.clip, null)
                .setNoCache(false).setDisplay(true).setSkipMemory(true);
        Bitmap result = null;
        if (clip.isFlipHorizontal()) {
            result = imageBitmap;
        } else {
            result = ImageLoader.getInstance().displayImage(context, req, listenerBridge);
        }
        if (result != null) {
            listenerBridge.onSuccess(req, result);
        } else {
            result = BitmapCache.instance.getBitmap(req);
        }
        return result;
    }

    /**
     * Copies the bitmap to every pending cell showing the same source. Main-track matches go by
     * path alone, and iteration stops at the first non-matching cell with a higher clip index,
     * since cells run left to right. Other tracks must also match endUs. Placeholders are skipped.
     */
    private void onThumbnailLoaded(VideoClipItem clip, ClipItem item, Bitmap bitmap) {
        if (item == null || !ImageUtils.isBitmapValid(bitmap)) return;
        if (pendingClips.isEmpty()) return;
        synchronized (pendingClips) {
            for (Map.Entry<Integer, ClipThumbnail> entry : pendingClips.entrySet()) {
                ClipThumbnail target = entry.getValue();
                if (target == null || target.clip == null || target.clip.isPlaceholder()) continue;
                String targetPath = target.clip.getSourcePath();
                String itemPath = item.getSourcePath();
                if (clip.isMainTrack()) {
                    if (!targetPath.equals(itemPath)) {
                        if (target.clip.clipIndex > item.clipIndex) break;
                        continue;
                    }
                } else if (!(targetPath.equals(itemPath) && target.clip.endUs == item.endUs))
                    continue;
                target.bitmap = bitmap;
            }
        }
        notifyListener();
    }

    /**
     * Unscaled cell rect at the cell's x position, using its pixel width and height below
     * topMargin.
     */
    private RectF clipRectOf(ClipThumbnail thumb) {
        if (thumb == null) return new RectF();
        RectF rect = new RectF();
        rect.left = thumb.time;
        rect.top = topMargin;
        rect.bottom = rect.top + thumb.clip.height;
        rect.right = rect.left + thumb.clip.getPixelWidth();
        return rect;
    }

    /**
     * Hidden clips show videoBitmap, flipped ones imageBitmap, and the rest the loaded bitmap or a
     * filled rect. Clipping keeps the matrix-scaled bitmap inside the cell.
     */
    private void drawClip(Canvas canvas, ClipThumbnail thumb) {
        if (thumb == null) return;
        ClipItem info = thumb.clip;
        RectF rect = clipRectOf(thumb);
        if (rect.isEmpty() || info.clip == null) return;
        canvas.save();
        canvas.clipRect(rect);
        Bitmap bitmap = thumb.bitmap;
        if (info.clip.isHidden()) {
            bitmap = videoBitmap;
        } else if (info.clip.isFlipHorizontal()) {
            bitmap = imageBitmap;
        }
        if (bitmap != null) {
            Matrix matrix = bitmapScaler.buildEndMatrix(bitmap, rect, info.startTime);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        } else {
            canvas.drawRect(rect, fillPaint);
        }
        canvas.restore();
    }

    private void updateHandleRects() {
        handleRects[0] = expandRect(style.handles[0].getBounds(), handleRects[0], true);
        handleRects[1] = expandRect(style.handles[1].getBounds(), handleRects[1], false);
        handleRects[2] = expandRect(style.handles[2].getBounds(), handleRects[2], true);
        handleRects[3] = expandRect(style.handles[3].getBounds(), handleRects[3], false);
    }

    /**
     * Grows the rect by 3 px at the top, the bottom and the outer side. Example: (10,20,40,60) on
     * the left side becomes (7,17,40,63).
     */
    private RectF expandRect(Rect bounds, RectF rect, boolean leftSide) {
        if (rect == null) rect = new RectF();
        rect.set(bounds);
        rect.top = bounds.top - 3f;
        if (leftSide)
            rect.left = bounds.left - 3f;
        else
            rect.right = bounds.right + 3f;
        rect.bottom = bounds.bottom + 3f;
        return rect;
    }

    /**
     * Rebuilds clipPositions from cells keyed by right edge, adding each cell's offset at clip
     * changes; the last cell has no successor and is not recorded.
     */
    private void savePositions(Map<Float, ClipItem> data) {
        clipPositions.clear();
        List<Float> keys = new ArrayList<>(data.keySet());
        for (int i = 0; i < keys.size(); i++) {
            ClipItem entry = data.get(keys.get(i));
            int next = i + 1;
            ClipItem nextEntry = null;
            if (next < keys.size()) {
                nextEntry = data.get(keys.get(next));
            }
            if (entry == null || nextEntry == null) continue;
            if (entry.clipIndex != nextEntry.clipIndex) {
                clipPositions.put(entry.clipIndex, keys.get(i) + entry.offset);
            }
        }
    }

    /**
     * Draws cells at unscaled positions. The keys are copied under the lock so concurrent
     * thumbnail callbacks cannot disturb the loop.
     */
    private void drawClipsToCache() {
        if (!ImageUtils.isBitmapValid(cacheBitmap)) return;
        Canvas canvas = new Canvas(cacheBitmap);
        synchronized (pendingClips) {
            List<Integer> keys = new ArrayList<>(pendingClips.keySet());
            for (int i = 0; i < keys.size(); i++) {
                ClipThumbnail value = pendingClips.get(keys.get(i));
                if (value != null) {
                    drawClip(canvas, value);
                }
            }
        }
    }

    /**
     * Scaling path. Cells are placed by rectFor, and cells outside the cache width are skipped but
     * still recorded before clipPositions is rebuilt.
     */
    private void drawVisibleClips() {
        if (!ImageUtils.isBitmapValid(cacheBitmap)) return;
        Map<Float, ClipItem> positions = new TreeMap<>();
        Canvas canvas = new Canvas(cacheBitmap);
        for (Map.Entry<Integer, ClipThumbnail> entry : pendingClips.entrySet()) {
            ClipThumbnail thumb = entry.getValue();
            RectF rect = rectFor(thumb);
            positions.put(rect.right, thumb.clip);
            if (rect.right < 0 || rect.left > cacheBitmap.getWidth()) continue;
            if (thumb.clip.clip == null) continue;
            canvas.save();
            if (canvas.clipRect(rect)) {
                Bitmap bitmap = thumb.bitmap;
                if (thumb.clip.clip.isHidden())
                    bitmap = videoBitmap;
                if (bitmap != null) {
                    Matrix matrix = bitmapScaler.buildEndMatrix(bitmap, rect, thumb.clip.startTime);
                    canvas.drawBitmap(bitmap, matrix, bitmapPaint);
                } else {
                    canvas.drawRect(rect, fillPaint);
                }
            }
            canvas.restore();
        }
        savePositions(positions);
    }

    /**
     * Scales the cell's distance from the screen centre by mAlpha. Example: centre 540, x 340,
     * alpha 0.5: distance 200, so left is 440, and a 100 px width becomes 50 minus the cell's
     * offset.
     */
    private RectF rectFor(ClipThumbnail thumb) {
        if (thumb == null) return new RectF();
        float cx = TrackSizes.getScreenCenterX();
        float dx = cx - thumb.time;
        float x = cx - dx * mAlpha;
        float w = thumb.clip.width * mAlpha;
        RectF rect = new RectF();
        rect.left = x;
        rect.top = topMargin;
        rect.bottom = rect.top + thumb.clip.height;
        rect.right = rect.left + w - thumb.clip.offset;
        return rect;
    }

    /**
     * The left handle ends 2dp inside the selection's left edge and the right handle starts 2dp
     * inside its right edge, both centred vertically. Handles 5 and 6 take the same bounds as 0
     * and 1 because drawSelection draws them in their place at the source limits.
     */
    private void layoutHandles() {
        RectF rc = getSelectionRect();
        int left = (int) (rc.left - style.handleSize.getWidth() + DensityUtils.dpToPx(context, 2));
        int top = (int) (rc.top + (rc.height() - style.handleSize.getHeight()) / 2);
        style.handles[0].setBounds(left, top, left + style.handleSize.getWidth(),
                top + style.handleSize.getHeight());
        style.handles[0].setCallback(drawableCallback);
        style.handles[5].setBounds(left, top, left + style.handleSize.getWidth(),
                top + style.handleSize.getHeight());
        style.handles[5].setCallback(drawableCallback);
        int right = (int) (rc.right - DensityUtils.dpToPx(context, 2));
        style.handles[1].setBounds(right, top, right + style.handleSize.getWidth(),
                top + style.handleSize.getHeight());
        style.handles[1].setCallback(drawableCallback);
        style.handles[6].setBounds(right, top, right + style.handleSize.getWidth(),
                top + style.handleSize.getHeight());
        style.handles[6].setCallback(drawableCallback);
        updateHandleRects();
    }

    private void drawLabel(Canvas canvas) {
        VideoClipItem clip = currentClip;
        if (clip == null) return;
        // The label shows the clip's timeline duration and is skipped when hidden, empty, or too
        // narrow to fit.
        String label = TimeUtils.formatDuration(clip.getTimelineDuration());
        if (!isVisible() || TextUtils.isEmpty(label))
            return;
        final RectF rect = labelRect(label);
        if (rect.isEmpty()) return;
        final Rect bounds = labelBounds(rect, label);
        canvas.drawRoundRect(rect, style.cornerRadius, style.cornerRadius, textBgPaint);
        canvas.drawText(label, bounds.left, bounds.top, textPaint);
    }

    private void drawSelection(Canvas canvas) {
        if (!isVisible()) return;
        RectF selection = getSelectionRect();
        // getSelectionRect returns a new rect, so the inset does not move the stored selection.
        // Insetting by half the stroke keeps the outline inside; a selection no wider than the
        // stroke is drawn filled.
        if (selection.width() - style.strokeWidth > 0) {
            strokePaint.setStyle(Paint.Style.STROKE);
            selection.inset(style.strokeWidth / 2, style.strokeWidth / 2);
            canvas.drawRoundRect(selection, style.cornerRadius / 1.5f,
                    style.cornerRadius / 1.5f, strokePaint);
        } else {
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(selection, style.cornerRadius,
                    style.cornerRadius, strokePaint);
        }
        if (style.trimEnabled) {
            Drawable left = leftTrimmed ? style.handles[5] : style.handles[0];
            left.draw(canvas);
            boolean showDefault = rightTrimmed;
            Drawable right = showDefault ? style.handles[6] : style.handles[1];
            right.draw(canvas);
        }
    }

    private void shiftSelection(float offset) {
        if (selectionRect != null)
            selectionRect.offset(offset, 0);
    }

    /**
     * The selection counts as off-screen when it starts past the view's right edge or ends left of
     * 40dp.
     */
    private boolean isOffscreen(RectF area) {
        int width = seekBar.getWidth();
        int minX = AppUtils.dpToPx(context, 40);
        return area.left > width || area.right < minX;
    }

    private boolean isTrimRight() {
        return style.getMode() == 1;
    }

    private boolean isTrimLeft() {
        return style.getMode() == 0;
    }

    /**
     * The cache is cleared first, then refilled by the drawing path of the current mode; other
     * modes leave it blank.
     */
    private void refreshCache() {
        resetCache();
        if (isTrimming() || isDragging()) {
            drawClipsToCache();
        } else if (isScaling()) {
            drawVisibleClips();
        }
    }

    /**
     * A negative product means the old and new edge lie on opposite sides of 0 or of the view
     * width. Example: left moving from -5 to 3 gives -15, so it crosses.
     */
    private boolean crossesEdge(RectF origin, RectF offsetRect) {
        int limit = seekBar.getWidth();
        return (origin.left - 0) * (offsetRect.left - 0) < 0
                || (origin.left - limit) * (offsetRect.left - limit) < 0
                || (origin.right - 0) * (offsetRect.right - 0) < 0
                || (origin.right - limit) * (offsetRect.right - limit) < 0;
    }

    boolean isTrimming() {
        return style.getMode() == 0
                || style.getMode() == 1;
    }

    boolean isScaling() {
        return style.getMode() == 2;
    }

    boolean isDragging() {
        return style.getMode() == 3;
    }

    /**
     * Speed of the backed-up clip, or its speed mapper's ratio when it has speed points.
     * clipBackup must be set.
     */
    private float currentScale() {
        float ratio = clipBackup.getSpeed();
        return clipBackup.hasSpeedPoints() ? clipBackup.getSpeedMapper().getSpeedRatio() : ratio;
    }

    /**
     * Each edge's move is the change in ratio times the source duration, converted to pixels.
     * While auto-scrolling, the trimmed edge is pinned to the bound and the opposite edge moves by
     * the rest. Example: leftBound 255, base left 300, dl -100, dragMode 1: left 255, right +55.
     * When scaling and resolveFrame is set, both edges scale around the screen centre by mAlpha.
     */
    private RectF computeRect(boolean resolveFrame) {
        RectF rect = new RectF();
        if (clipBackup == null || currentClip == null || !isVisible())
            return rect;
        rect.set(selectionRect);
        long leftUs = (long) ((currentClip.getStartRatio() - clipBackup.getStartRatio()) * clipBackup.getSourceDuration());
        float dl = CellItemHelper.timestampUsConvertOffset(leftUs);
        long rightUs = (long) ((currentClip.getSpeedScale() - clipBackup.getSpeedScale()) * clipBackup.getSourceDuration());
        float dr = CellItemHelper.timestampUsConvertOffset(rightUs);
        if (isTrimLeft()) {
            if (dragMode == 2) {
                rect.left = rightBound;
                rect.right -= (dl - (rightBound - selectionRect.left));
            } else if (dragMode == 1) {
                rect.left = leftBound;
                rect.right += (-dl - (selectionRect.left - leftBound));
            } else {
                rect.left += dl;
            }
        } else if (isTrimRight()) {
            if (dragMode == 2) {
                rect.right = rightBound;
                rect.left -= (dr - (rightBound - selectionRect.right));
            } else if (dragMode == 1) {
                rect.right = leftBound;
                rect.left += (-dr - (selectionRect.right - leftBound));
            } else {
                rect.right += dr;
            }
        }
        if (isScaling() && resolveFrame) {
            float centerX = TrackSizes.getScreenCenterX();
            float width = centerX - rect.left;
            float x = centerX + (rect.right - centerX) * mAlpha;
            rect.left = centerX - width * mAlpha;
            rect.right = x;
        }
        return rect;
    }

    private void setTrimMode(int mode) {
        style.setMode(mode);
    }

    private void setSelection(RectF bounds) {
        selectionRect = bounds;
    }

    /**
     * Returns a new rect on each call, with trim and scale applied.
     */
    private RectF getSelectionRect() {
        return computeRect(true);
    }

    /**
     * Animates the selection by distance over 100 ms from a snapshot of the base rect. The end
     * handler returns to dragging mode and commits the trim, including when distance is 0.
     */
    private void animateBack(float distance) {
        if (!idle) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        animOffset = distance;
        idle = false;
        ValueAnimator animator = ValueAnimator.ofFloat(0, distance).setDuration(100);
        final RectF bounds = new RectF();
        bounds.set(selectionRect);
        animator.addUpdateListener(valueAnimator -> {
            onAnimUpdate(bounds, valueAnimator);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                idle = true;
                setTrimMode(3);
                commitTrimEnd();
                markDirty();
                notifyListener();
            }
        });
        animator.start();
    }

    /**
     * Each frame offsets the snapshot by the animated value, not the previous frame, so the steps
     * do not add up.
     */
    private void onAnimUpdate(RectF origin, ValueAnimator animation) {
        float delta = (float) animation.getAnimatedValue();
        RectF bounds = new RectF();
        bounds.set(origin);
        bounds.offset(delta, 0);
        setSelection(bounds);
        notifyChanged();
        markDirty();
        notifyListener();
    }

    boolean isIdle() {
        return idle;
    }

    /**
     * A scroll of dx moves the selection by -dx. If that crosses a view edge, or an overlap region
     * is near the playhead, scrollX takes the current offset and the thumbnails are rebuilt.
     */
    @Override
    public void addOffset(float dx) {
        super.addOffset(dx);
        if (selectionRect != null) {
            RectF moved = new RectF();
            moved.set(selectionRect);
            moved.offset(-dx, 0);
            if (crossesEdge(selectionRect, moved) || hasAdjacentOverlap()) {
                scrollX = mOffset;
                markDirty();
            }
            if (isOffscreen(moved)) {
                seekBar.clearSelection(-1);
            } else {
                shiftSelection(-dx);
            }
            notifyChanged();
            notifyListener();
        }
    }

    /**
     * Enters scaling mode and remembers the previous mode. It does nothing when already scaling or
     * without a renderer.
     */
    @Override
    public void setHighlighted() {
        if (!style.scrollable)
            return;
        super.setHighlighted();
        if (renderer != null && !isScaling()) {
            savedMode = style.getMode();
            setTrimMode(2);
            markDirty();
            notifyListener();
        }
    }

    @Override
    public void clearHighlighted() {
        if (!style.scrollable) return;
        super.clearHighlighted();
        // Dragging thumbnails are dropped here, and a scaling mode returns to the mode saved by
        // setHighlighted.
        if (isDragging()) {
            pendingClips.clear();
        }
        if (isScaling()) {
            setTrimMode(savedMode);
        }
        savedMode = -1;
    }

    @Override
    public void updateDensity() {
        super.updateDensity();
        // Only rightBound follows the new screen width; leftBound keeps its constructor value.
        this.rightBound = app.util3.AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 50);
    }

    boolean isSelectable() {
        return style.selectable;
    }

    boolean isRangeLocked() {
        return rangeLocked;
    }

    boolean isVisible() {
        return style.getMode() != -1;
    }

    boolean isScrollable() {
        return style.scrollable;
    }

    @Override
    public void setAlphaValue(float alpha) {
        if (!style.scrollable) return;
        super.setAlphaValue(alpha);
        notifyListener();
    }

    /**
     * True only while trimming or dragging, and only while the list is scrolling or the player is
     * playing.
     */
    boolean isScrolling() {
        if (seekBar == null)
            return false;
        boolean userInteracting = seekBar.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
        boolean autoPlaying = MediaPlayerWrapper.getInstance().isPlaying();
        return (userInteracting || autoPlaying) && (isTrimming() || isDragging());
    }

    boolean isTouchingHandle(float touchX, float touchY) {
        if (!style.trimEnabled) return false;
        updateHandleRects();
        if (handleRects[0].contains((int) touchX, (int) touchY))
            return true;
        if (handleRects[1].contains((int) touchX, (int) touchY))
            return true;
        return false;
    }

    /**
     * Uses the handle areas from the last update, tested with float coordinates.
     */
    boolean isTouchingSelection(float touchX, float touchY) {
        if (!isDragging()) return false;
        return selectionRect.contains(touchX, touchY)
                || handleRects[0].contains(touchX, touchY)
                || handleRects[1].contains(touchX, touchY);
    }

    /**
     * After a history change the clip at mIndex is fetched again, so later trims act on the
     * manager's current object.
     */
    @Override
    public void onStateAdded(HistoryState state) {
        if (mIndex >= 0 && clipManager != null) {
            currentClip = clipManager.getClip(mIndex);
        }
    }

    @Override
    public void onStateRemoved(HistoryState state) {
        onStateAdded(state);
    }

    private void notifyTrimging() {
        if (currentClip == null) return;
        SeekBarListener listener = (SeekBarListener) getListener();
        if (listener != null) {
            listener.onTrimProgress(mIndex, currentClip.getStartTime(), currentClip.getEndTime());
        }
    }

    /**
     * Flushes the sync guard, then reports which edge the trim works on.
     */
    private void commitTrimStart() {
        if (currentClip == null || !isTrimming()) return;
        TrackAdapter.syncGuard.flush();
        SeekBarListener listener = (SeekBarListener) getListener();
        if (listener != null) {
            listener.onTrimStateChanged(mIndex, isTrimLeft());
        }
    }

    /**
     * Turns the pixel offset passed as seconds into microseconds scaled by speed. For a left trim
     * the new start is the backup start plus that shift, kept within [sourceStart, backupEnd -
     * dt]. Example: speed 1, backup start 1 s, shift -2 s: start -1 s is clamped to sourceStart 0
     * and the left trim is reported. Returns the pixel distance actually applied.
     */
    private float offsetClip(float seconds, int mode) {
        float result = 0;
        if (currentClip == null || clipBackup == null || seconds == 0)
            return result;
        long start = clipBackup.getStartTime();
        long end = clipBackup.getEndTime();
        long sourceStart = clipBackup.getSourceStart();
        long sourceEnd = clipBackup.getSourceEnd();
        long dtNow = currentClip.getEndTime() - currentClip.getStartTime();
        long dt = (long) (100000L * currentScale());
        if (isTrimLeft()) {
            updateLeftEdge();
            long shift = (long) (CellItemHelper.offsetConvertTimestampUs(seconds) * currentScale());
            start = clipBackup.getStartTime() + shift;
            if (start < sourceStart) {
                if (!leftTrimmed) {
                    markLeftTrim();
                }
                start = sourceStart;
            } else if (start + dt > clipBackup.getEndTime()) {
                start = clipBackup.getEndTime() - dt;
                if (dtNow != dt)
                    onClipEdgeReached();
            }
            long delta = start - clipBackup.getStartTime();
            result = CellItemHelper.timestampUsConvertOffset(delta);
        } else if (isTrimRight()) {
            updateRightEdge();
            long shift = (long) (CellItemHelper.offsetConvertTimestampUs(seconds) * currentScale());
            // For a right trim the start stays at the backup start, and the end is kept within
            // [backupStart + dt, sourceEnd].
            end = clipBackup.getEndTime() + shift;
            if (end > sourceEnd) {
                if (!rightTrimmed)
                    markRightTrim();
                end = sourceEnd;
            } else if (end - dt < clipBackup.getStartTime()) {
                end = clipBackup.getStartTime() + dt;
                if (dtNow != dt)
                    onClipEdgeReached();
            }
            long delta = end - clipBackup.getEndTime();
            result = CellItemHelper.timestampUsConvertOffset(delta);
        }
        // The new range is written between the guard's unsuppress and undefer calls.
        TrackAdapter.syncGuard.setSuppressed(false);
        clipManager.setClipRange(currentClip, start, end, false);
        TrackAdapter.syncGuard.setDeferred(false);
        return result;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Nothing is drawn unless selecting, trimming or scrolling is enabled. Thumbnails are
        // rebuilt once per dirty flag, but the cache is redrawn every frame. The translation is
        // undone before the handles, outline and label are drawn, so those stay in view
        // coordinates.
        if (style.selectable || style.trimEnabled || style.scrollable) {
            canvas.save();
            if (needsRedraw) {
                rebuildClips();
                needsRedraw = false;
            }
            refreshCache();
            if (isDragging()) {
                float tx = scrollX - mOffset;
                canvas.translate(tx, 0);
            }
            if (ImageUtils.isBitmapValid(cacheBitmap))
                canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
            if (style.maskEnabled) {
                canvas.drawColor((int) maskColor);
            }
            canvas.restore();
            layoutHandles();
            drawSelection(canvas);
            drawLabel(canvas);
        }
    }

    @Override
    public void onReset() {
        HistoryManager.getInstance(context).removeListener(this);
    }

    @Override
    public void setOffset(float offset) {
        // Keeping scrollX equal to the offset makes the drag translation zero until the next edge
        // crossing.
        scrollX = offset;
        super.setOffset(offset);
        notifyChanged();
    }

    /**
     * Returns the live map, which the next rebuild or scaled draw clears and refills.
     */
    Map<Integer, Float> getClipPositions() {
        return clipPositions;
    }

    /**
     * Receives selection, trim progress, edge and commit events, each with the selected clip
     * index.
     */
    public interface SeekBarListener extends OnItemChangedListener {
        void onTrimProgress(int index, long startUs, long endUs);

        void onSelectionChanged(int index, RectF bounds);

        void onLeftTrimStart(int index);

        void onRightTrimStart(int index);

        void onTrimStateChanged(int index, boolean isLeftTrim);

        void onTrimCommitted(int index, long startUs, long endUs);

        void onEdgeReached(int index);
    }
}

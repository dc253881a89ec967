/*
 * Draws and drives the selection overlay on a timeline seek bar: a bordered clip rectangle with
 * two drag handles, a duration label and a strip of thumbnails rendered into an offscreen bitmap.
 * A touch picks a handle in onTouchDown, and onDragMove turns finger movement into trims applied
 * through MediaClipManager; when the dragged edge passes leftLimit or rightLimit, a Handler loop
 * auto-scrolls in 40-pixel steps. The SeekBarStyle selected index (-1 inactive, 0 left edge, 1
 * right edge, 2 scrolling, 3 preview) decides how draw fills the buffer and sizes the rectangle.
 * requestRedraw only sets a flag, and the next draw rebuilds the thumbnail list, while listener
 * callbacks report range, rectangle and trim changes.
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

import android.animation.AnimatorListenerAdapter;
import app.history.BackForwardManager;
import app.history.HistoryListener;
import app.history.HistorySnapshot;
import app.timeline.MatrixCalculator;
import app.timeline.ScrollSlopTracker;
import app.timeline.cell.CellClipAdapter;
import app.timeline.cell.CellClipBundle;
import app.timeline.cell.CellClipInfo;
import app.timeline.cell.CellSnapHelper;
import app.timeline.cell.ClipThumbnail;
import app.cache.ThumbnailRequests;
import app.util2.AppUtils;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.Segment;
import app.util.TimeUtils;

import imageload.BitmapLoader;
import imageload.BitmapMemoryCache;
import imageload.LoadListener;
import imageload.RetrieveParams;

import com.jalralin.instashot.common.ClipEditHelper;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.track.BaseTimelineItem;
import com.jalralin.track.TrackDimens;

import slideshow.videomaker.music.photoslideshow.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registers itself as a HistoryListener in the constructor so undo and redo can re-fetch the
 * selected clip.
 */
public class TimelineSelectDrawer extends BaseTimelineItem implements HistoryListener {
    /**
     * The what code for auto-scroll messages; finishDrag removes pending messages by this code to
     * stop the loop.
     */
    private static int scrollMessageWhat = 1000;

    private final String tag = "TimelineSelectDrawable";
    /**
     * Thumbnails from the last rebuild, keyed by track index; cancelLoadingItems walks this map to
     * cancel their loads before the next rebuild replaces them.
     */
    private final Map<Integer, ClipThumbnail> visibleItems = Collections.synchronizedMap(new TreeMap<>());
    /**
     * Thumbnails that draw paints, keyed by track index in a synchronized TreeMap. Iterating it
     * needs a lock on the map itself, which drawItemsToBuffer and onBitmapLoaded take.
     */
    private final Map<Integer, ClipThumbnail> nextVisibleItems = Collections.synchronizedMap(new TreeMap<>());
    private final Drawable.Callback drawableCallback;
    /**
     * Touch areas around the handle icons at the same indices in drawStyle.handleIcons: 0 left and
     * 1 right, used for hit tests, plus 2 and 3. updateEdgeRects rebuilds them from the icon
     * bounds.
     */
    private final RectF[] edgeRects = new RectF[]{
            new RectF(),
            new RectF(),
            new RectF(),
            new RectF()};

    /**
     * Offscreen buffer the size of the seek bar, created on first use by createBitmapBuffer and
     * cleared on every draw.
     */
    private Bitmap canvasBitmap;
    private Bitmap transparentIcon;
    private Bitmap placeholderIcon;
    private MatrixCalculator bitmapMatrix;
    /**
     * Selection rectangle in seek bar pixels as of the last baseline. During a drag it stays
     * fixed, and computeSelectRect adds the trim delta on top of it.
     */
    private RectF selectRect = new RectF();

    private LinearLayoutManager layoutManager;

    private SeekBarClipHelper itemPlacer;
    private CellSnapHelper stateProvider;
    private CellSourceProvider host;
    private TimelineSeekBar seekBar;
    private CellClipAdapter adapter;
    private List<CellClipInfo> itemList;
    private Map<Integer, List<Integer>> indexMap;

    private MediaClipManager clipManager;
    private ScrollSlopTracker edgeScroller;
    private EditableClip currentClip;
    private EditableClip clipSnapshot;
    /**
     * Set by requestRedraw and cleared by draw after rebuildItems, so many change requests between
     * frames cost one rebuild.
     */
    private volatile boolean needsRedraw;
    /**
     * Maps a clip position to the x where its thumbnails end and the next clip's begin. Filled by
     * rebuildItems or updateSplitPositions.
     */
    private Map<Integer, Float> splitPositions;

    private Paint bitmapPaint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private SeekBarStyle drawStyle;

    /**
     * Static, so every instance sees the size set by the most recent constructor. fitTextSize
     * counts down from it.
     */
    private static float textSize;

    private boolean animationIdle = true;
    /**
     * True when the clip start equals its trim start. drawSelectBorder then swaps the left handle
     * for icon 5.
     */
    private boolean trimStart = false;
    /**
     * True when the clip end equals its trim end. drawSelectBorder then swaps the right handle for
     * icon 6.
     */
    private boolean trimEnd = false;
    private boolean suspended = false;
    /**
     * Screen x (85 dp) below which a dragged edge starts auto-scrolling toward the start.
     */
    private float leftLimit;
    /**
     * Screen x (screen width minus 50 dp) above which a dragged edge auto-scrolls toward the end.
     * resetBaseline recomputes it.
     */
    private float rightLimit;
    /**
     * Scroll offset at which the buffer was last laid out. In preview mode draw translates by
     * pendingScroll minus offset, so a rebuilt buffer lines up with the current scroll. Example:
     * pendingScroll 0 and offset 30 shift the buffer 30 pixels left.
     */
    private float pendingScroll = 0;
    /**
     * Distance handed to the last animateToOffset, kept so callers can read how far the selection
     * slid.
     */
    private float animatedOffset;

    /**
     * Finger movement summed during a drag, after ScrollSlopTracker filtering. It stops growing
     * while auto-scroll runs.
     */
    private float dragDistance;
    /**
     * Pixels added by auto-scroll ticks. computeClipOffset receives dragDistance plus this value
     * as the total edge movement.
     */
    private float scrollDistance;
    /**
     * Auto-scroll direction: 0 none, 1 toward the start (negative steps), 2 toward the end
     * (positive steps). computeSelectRect pins the moving edge to a limit while it is non-zero.
     */
    private int dragEdge;
    private float topOffset;
    private float clipOffset;

    /**
     * Mode saved by activate before switching to scrolling mode 2; deactivate restores it and
     * resets this to -1.
     */
    private int savedMode;

    /**
     * Milliseconds between auto-scroll ticks.
     */
    private int messageDelay = 10;
    /**
     * Half-transparent black laid over the buffer when drawStyle.drawOutline is set.
     */
    private int maskColor = Color.argb(128, 0, 0, 0);

    /**
     * Runs on the main looper so ticks touch the clip and view state on the UI thread.
     */
    private Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            int edge = msg.arg1;
            int distance = msg.arg2;

            // The scrolling check lets a message that was already queued when finishDrag ran
            // become a no-op.
            if (scrolling && what == scrollMessageWhat) {
                onScrollTick(edge, distance);
            }

            // Re-posts a copy of the message for as long as scrolling stays true. This makes the
            // loop repeat every messageDelay ms with the same edge and distance until finishDrag
            // clears the flag and removes pending messages.
            if (scrolling) {
                Message next = Message.obtain(msg);
                scrollHandler.sendMessageDelayed(next, messageDelay);
            }
        }
    };

    /**
     * True between startEdgeScroll and finishDrag. While set, onDragMove stops adding to
     * dragDistance and leaves trimming to onScrollTick.
     */
    private boolean scrolling = false;

    /**
     * Callbacks to the owner, fetched through getListener and cast to this type, so the registered
     * listener has to implement it.
     */
    public interface TimelineSelectListener extends OnItemInvalidatedListener {
        void onClipTrimmed(int clipIndex, long startUs, long endUs);
        void onLeftTrimStart(int clipIndex);
        void onRightTrimStart(int clipIndex);
        void onTrimLimit(int clipIndex);
        void onClipRangeChanged(int clipIndex, long startUs, long endUs);
        void onSelectRectChanged(int clipIndex, RectF rect);
        void onPositionChanged(int clipIndex, boolean isShowVideoPosition);
    }

    /**
     * Expects a TimelineSeekBar with a CellClipAdapter and a LinearLayoutManager, since it casts
     * all three.
     */
    TimelineSelectDrawer(Context context, RecyclerView recyclerView, SeekBarStyle drawStyle,
                         CellSourceProvider host, CellSnapHelper stateProvider) {
        super(context);
        this.context2 = context;
        this.drawStyle = drawStyle;
        this.seekBar = (TimelineSeekBar) recyclerView;
        this.adapter = (CellClipAdapter) this.seekBar.getAdapter();
        this.layoutManager = (LinearLayoutManager) this.seekBar.getLayoutManager();
        textPaint.setColor(Color.WHITE);
        textSize = AppUtils.spToPx(this.context2, 8);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(true);
        labelBackgroundPaint.setColor(Color.argb(128, 128, 128, 128));
        labelBackgroundPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.parseColor("#313131"));
        // The border colour comes from the style field lockedIndex.
        this.borderPaint.setColor(drawStyle.lockedIndex);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(drawStyle.lineWidth);
        // Drawables get this callback in layoutEdgeHandles, which ties handle invalidation to the
        // recycler view.
        this.drawableCallback = new BaseStateOp(recyclerView);
        this.clipManager = MediaClipManager.getInstance(this.context2);
        this.host = host;
        this.itemPlacer = new SeekBarClipHelper(context);
        this.leftLimit = AppUtils.dpToPx(this.context2, 85.0f);
        this.rightLimit = app.util3.AppUtils.getScreenWidth(this.context2) - AppUtils.dpToPx(this.context2, 50.0f);
        this.topOffset = AppUtils.dpToPx(this.context2, 6.0f);
        this.stateProvider = stateProvider;
        this.bitmapMatrix = new MatrixCalculator();

        this.transparentIcon = ImageUtils.decodeResource(this.context2.getResources(), R.drawable.icon_thumbnail_transparent);
        this.placeholderIcon = ImageUtils.decodeResource(this.context2.getResources(), R.drawable.icon_thumbnail_placeholder);

        // A TreeMap, so split positions iterate by ascending clip position.
        this.splitPositions = new TreeMap<>();
        BackForwardManager.getInstance(this.context2).addListener(this);
        initEdgeScroller();
    }

    @Override
    public void onStateBack(HistorySnapshot state) {
        // After undo or redo the manager may hold a different clip object at this index, so
        // currentClip is fetched again. Skipped when nothing is selected.
        if (this.index >= 0 && this.clipManager != null) {
            this.currentClip = this.clipManager.getClipAt(this.index);
        }
    }

    @Override
    public void onStateForward(HistorySnapshot state) {
        // Redo refreshes state the same way as undo.
        this.onStateBack(state);
    }

    @Override
    public void onStart() {
        // Unregisters from history events, after which undo and redo no longer refresh
        // currentClip.
        BackForwardManager.getInstance(this.context2).removeListener(this);
    }

    /**
     * Toggles enableSeek, which gates handle drawing, trimming and handle hit tests.
     */
    void setEdgeVisible(boolean enabled) {
        this.drawStyle.enableSeek = enabled;
    }

    /**
     * Toggles enableScroll, which gates setCurrentClip.
     */
    void setSelectable(boolean enabled) {
        this.drawStyle.enableScroll = enabled;
    }

    /**
     * Toggles enableDrag, which gates activate, deactivate and activateScaled.
     */
    void setScrollable(boolean enabled) {
        this.drawStyle.enableDrag = enabled;
    }

    void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    void onEnterTrimMode() {
        if (this.isActive()) {
            this.requestRedraw();
            this.notifyChanged();
        }
    }

    /**
     * Outside the edit modes the rectangle is re-read from the layout, and the offset is zeroed so
     * the buffer translation and scroll baseline restart together.
     */
    void resetSelection() {
        if (this.isActive()) {
            if (!this.isEditable()) {
                this.updateSelectRect();
            }
            this.setOffset(0);
        }
    }

    public float getAnimatedOffset() {
        return this.animatedOffset;
    }

    /**
     * Selects the clip at clipIndex, or clears the selection for a negative index. A copy of the
     * clip becomes the snapshot that trim deltas are measured against, mode becomes 3 (preview) or
     * -1, and the cell lists, rectangle and handles are rebuilt before listeners hear of the
     * change.
     */
    public void setCurrentClip(int clipIndex) {
        if (!this.drawStyle.enableScroll) return;
        this.animatedOffset = 0;
        // Drops old thumbnails so none from the previous clip are drawn before the rebuild.
        this.nextVisibleItems.clear();
        this.index = clipIndex;
        this.currentClip = this.clipManager.getClipAt(clipIndex);
        this.clipSnapshot = null;
        if (this.currentClip != null) {
            this.clipSnapshot = this.currentClip.copyClip();
        }
        this.setMode(clipIndex >= 0 ? 3 : -1);
        this.refreshItems();
        this.updateSelectRect();
        this.layoutEdgeHandles();
        // Zeroing offset and pendingScroll together makes the preview translation in draw start at
        // zero.
        this.offset = this.pendingScroll = 0;
        // A redraw is needed only when something is selected. With index -1 the mode is inactive
        // and no thumbnails are drawn.
        if (clipIndex >= 0) {
            this.requestRedraw();
        }
        this.notifySelectRectChanged();
        this.notifyChanged();
    }

    /**
     * Checks the left handle area first, so a touch where both areas overlap picks left-edge mode
     * 0. A touch on neither handle leaves the mode unchanged.
     */
    void onTouchDown(float x, float y) {
        this.updateEdgeRects();
        if (this.edgeRects[0].contains((int) x, (int) y)) {
            this.setMode(0);
        } else if (this.edgeRects[1].contains((int) x, (int) y)) {
            this.setMode(1);
        }
    }

    /**
     * When itemPlacer reports duration nearby, the host builds a layout for this clip; otherwise
     * the adapter's shared cell list and markers are used. The trim flags are refreshed afterwards
     * so the handle icons match the clip.
     */
    void refreshItems() {
        if (this.itemPlacer.hasDurationNearby(this.index)) {
            CellClipBundle bundle = this.host.buildCellLayout(this.index);
            this.indexMap = bundle.markers;
            this.itemList = bundle.cellClips;
        } else {
            this.itemList = this.adapter.getClipList();
            this.indexMap = this.adapter.getMarkers();
        }
        this.updateLeftTrimFlag();
        this.updateRightTrimFlag();
    }

    /**
     * Starts a drag from zero movement with a fresh snapshot. It expects currentClip to be
     * non-null, since copyClip is called on it.
     */
    void prepareDrag() {
        if (!this.drawStyle.enableSeek) return;
        this.dragDistance = 0.0f;
        this.scrollDistance = 0.0f;
        this.clipSnapshot = this.currentClip.copyClip();
        this.notifyPositionChanged();
    }

    /**
     * Ends a trim. A running auto-scroll is finished, which also rebases the rectangle and
     * snapshot; otherwise the current computed rectangle becomes the new baseline. It then
     * animates the trimmed edge to the timeline centre. Example: centre 540 and left edge 300
     * slide the rectangle 240 pixels right.
     */
    void beginTrim() {
        if (!this.drawStyle.enableSeek) return;
        float distance = 0;
        if (this.scrolling) {
            this.finishDrag();
        } else {
            this.setSelectRect(this.getSelectRect());
            this.dragEdge = 0;
            if (this.currentClip != null) {
                this.clipSnapshot = this.currentClip.copyClip();
            }
        }
        // Offsets are zeroed before the animation so the slide starts from an untranslated buffer.
        this.offset = this.pendingScroll = 0;
        if (this.isLeftEdgeMode()) {
            distance = TrackDimens.getCenterX() - this.selectRect.left;
        } else if (this.isRightEdgeMode()) {
            distance = TrackDimens.getCenterX() - this.selectRect.right;
        }
        this.animateToOffset(distance);
    }

    /**
     * During playback no rebuild is requested, because playback moves the timeline continuously.
     * Listeners are still told to redraw.
     */
    void onPlaybackResumed() {
        if (this.isActive()) {
            if (!MediaPlayerWrapper.getInstance().isPlaying()) {
                this.requestRedraw();
            }
            this.notifyChanged();
        }
    }

    /**
     * Outside edit modes the rectangle is re-read from the layout. The offset resets only when
     * playback has actually stopped.
     */
    void onPlaybackPaused() {
        if (this.isActive()) {
            if (!this.isEditable()) {
                this.updateSelectRect();
            }
            if (!MediaPlayerWrapper.getInstance().isPlaying()) {
                this.setOffset(0);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn when selection, trimming and scrolling are all switched off.
        if (!this.drawStyle.enableScroll && !this.drawStyle.enableSeek && !this.drawStyle.enableDrag) {
            return;
        }
        canvas.save();
        // The thumbnail list is rebuilt at most once per frame, and only after requestRedraw.
        if (this.needsRedraw) {
            this.rebuildItems();
            this.needsRedraw = false;
        }
        // The buffer is cleared and repainted every frame, even without a rebuild, so thumbnails
        // that arrive late appear.
        this.updateBuffer();
        // Only preview mode shifts the buffer by scroll since the last rebuild. The edit modes lay
        // items out against the live rectangle.
        if (this.isPreviewMode()) {
            canvas.translate(this.pendingScroll - this.offset, 0.0f);
        }
        if (ImageUtils.isBitmapValid(this.canvasBitmap)) {
            canvas.drawBitmap(this.canvasBitmap, 0.0f, 0.0f, this.bitmapPaint);
        }
        if (this.drawStyle.drawOutline) {
            canvas.drawColor(this.maskColor);
        }
        // Restoring before the border and label keeps them out of the preview translation, since
        // they use the rectangle computed for the current state.
        canvas.restore();
        this.layoutEdgeHandles();
        this.drawSelectBorder(canvas);
        this.drawLabel(canvas);
    }

    Map<Integer, Float> getSplitPositions() {
        return this.splitPositions;
    }

    /**
     * Turns a horizontal drag of dx on the active handle into a trim. The slop-filtered step sets
     * the direction (2 for positive, 1 for negative), and if the dragged edge would cross
     * leftLimit or rightLimit, auto-scroll starts instead of moving the edge further. Otherwise
     * the range and rectangle changes are reported.
     */
    void onDragMove(float x, float dx) {
        boolean needsScroll = false;
        if (this.selectRect != null && this.drawStyle.enableSeek) {
            // Stops when the edge is already at its source limit or the clip is at minimum length
            // in the drag direction.
            if (this.isAtEdge(dx)) {
                return;
            }
            int edge = 0;
            RectF displayRect = this.getSelectRect();
            float scrollStep = this.computeScrollDelta(displayRect.left, displayRect.right, dx);
            if (scrollStep > 0.0f) {
                edge = 2;
            } else if (scrollStep < 0.0f) {
                edge = 1;
            }
            if (!this.scrolling) {
                this.dragDistance += scrollStep;
            }
            if (this.isLeftEdgeMode()) {
                if (displayRect.left + scrollStep < this.leftLimit) {
                    // Past the left limit, a rightward step does not auto-scroll: edge 0 makes
                    // startEdgeScroll return without scheduling.
                    if (edge == 2) {
                        edge = 0;
                    }
                    needsScroll = true;
                } else if (displayRect.left + scrollStep > this.rightLimit) {
                    // Past the right limit, a leftward step cancels auto-scroll in the same way.
                    if (edge == 1) {
                        edge = 0;
                    }
                    needsScroll = true;
                }
                if (!this.scrolling) {
                    // Trims the clip from the total movement so far. The returned distance is what
                    // remains after clamping to the trim range and minimum length.
                    this.clipOffset = this.computeClipOffset(this.dragDistance + this.scrollDistance, edge);
                }
            } else if (this.isRightEdgeMode()) {
                if (displayRect.right + scrollStep < this.leftLimit) {
                    if (edge == 2) {
                        edge = 0;
                    }
                    needsScroll = true;
                } else if (displayRect.right + scrollStep > this.rightLimit) {
                    if (edge == 1) {
                        edge = 0;
                    }
                    needsScroll = true;
                }
                if (!this.scrolling) {
                    // Same as the left edge, but the result is truncated to a whole pixel.
                    this.clipOffset = (int) this.computeClipOffset(this.dragDistance + this.scrollDistance, edge);
                }
            }
            if (needsScroll && !this.scrolling) {
                this.startEdgeScroll(edge);
            } else if (!needsScroll && this.scrolling) {
                // An auto-scroll in progress stops only once the finger is more than 5 pixels back
                // inside the limit it crossed, which keeps it from flickering at the boundary.
                if ((this.dragEdge == 2 && this.rightLimit - x > 5)
                        || (this.dragEdge == 1 && x - this.leftLimit > 5)) {
                    this.finishDrag();
                }
            } else if (!needsScroll) {
                this.requestRedraw();
                this.notifyClipRangeChanged();
                this.notifySelectRectChanged();
                this.notifyChanged();
            }
        }
    }

    /**
     * Only the left and right handle areas (indices 0 and 1) count as hits, and only while
     * trimming is enabled.
     */
    boolean isTouchOnEdge(float x, float y) {
        if (!this.drawStyle.enableSeek) return false;
        this.updateEdgeRects();
        if (this.edgeRects[0].contains((int) x, (int) y)) {
            return true;
        } else {
            return this.edgeRects[1].contains((int) x, (int) y);
        }
    }

    /**
     * Moves the selection opposite to the scroll. If the rectangle crosses a screen edge or the
     * playback window meets a clip overlap range, the buffer baseline is reset and a rebuild is
     * queued. If the moved rectangle would be off screen, the cell is deselected.
     */
    @Override
    public void addOffset(float offset) {
        super.addOffset(offset);
        if (this.selectRect != null) {
            RectF updatedRect = new RectF();
            updatedRect.set(this.selectRect);
            float delta = -offset;
            updatedRect.offset(delta, 0.0f);
            if (this.crossesScreenEdge(this.selectRect, updatedRect) || this.isOverlappingOtherClip()) {
                this.pendingScroll = this.offset;
                this.requestRedraw();
            }
            if (this.isOffScreen(updatedRect)) {
                this.seekBar.deselectCell(-1);
            } else {
                this.offsetSelectRect(delta);
            }
            this.notifySelectRectChanged();
            this.notifyChanged();
        }
    }

    @Override
    public void resetBaseline() {
        super.resetBaseline();
        // Screen width may change (for example on rotation), so the right scroll limit is
        // recomputed.
        this.rightLimit = app.util3.AppUtils.getScreenWidth(this.context2) - AppUtils.dpToPx(this.context2, 50.0f);
    }

    boolean isAnimationIdle() {
        return this.animationIdle;
    }

    /**
     * Hits on the selection count only in preview mode. Handle areas count even where they extend
     * past the rectangle.
     */
    boolean isTouchOnSelect(float x, float y) {
        if (!this.isPreviewMode()) return false;
        return this.selectRect.contains(x, y) || this.edgeRects[0].contains(x, y) || this.edgeRects[1].contains(x, y);
    }

    boolean isSuspended() {
        return this.suspended;
    }

    /**
     * Setting pendingScroll to the same value makes the preview translation zero until the next
     * scroll.
     */
    @Override
    public void setOffset(float offset) {
        this.pendingScroll = offset;
        super.setOffset(offset);
        this.notifySelectRectChanged();
    }

    /**
     * True in left-edge mode 0 or right-edge mode 1.
     */
    boolean isEditable() {
        return this.drawStyle.getSelectedIndex() == 0 || this.drawStyle.getSelectedIndex() == 1;
    }

    /**
     * Enters scrolling mode 2 and saves the previous mode for deactivate, unless scrolling mode is
     * already active.
     */
    @Override
    public void activate() {
        if (!this.drawStyle.enableDrag) return;
        super.activate();
        if (this.stateProvider != null && !this.isScrollingMode()) {
            this.savedMode = this.drawStyle.getSelectedIndex();
            this.setMode(2);
            this.requestRedraw();
            this.notifyChanged();
        }
    }

    boolean isPreviewMode() {
        return this.drawStyle.getSelectedIndex() == 3;
    }

    @Override
    public void deactivate() {
        if (!this.drawStyle.enableDrag) return;

        super.deactivate();
        // Preview thumbnails are dropped on leaving, since their positions were laid out for the
        // old scale.
        if (this.isPreviewMode()) {
            this.nextVisibleItems.clear();
        }
        if (this.isScrollingMode()) {
            this.setMode(this.savedMode);
        }
        this.savedMode = -1;
    }

    boolean isSelectableMode() {
        return this.drawStyle.enableScroll;
    }

    @Override
    public void activateScaled(float scaleFactor) {
        if (!this.drawStyle.enableDrag) return;

        super.activateScaled(scaleFactor);
        this.notifyChanged();
    }

    boolean isScrollEnabled() {
        return this.drawStyle.enableDrag;
    }

    boolean isActive() {
        return this.drawStyle.getSelectedIndex() != -1;
    }

    boolean isScrollingMode() {
        return this.drawStyle.getSelectedIndex() == 2;
    }

    // True while the timeline scrolls or plays and a clip is being edited or previewed.
    boolean isMovingWhileSelected() {
        if (this.seekBar == null) {
            return false;
        }
        int scrollState = this.seekBar.getScrollState();
        boolean playing = MediaPlayerWrapper.getInstance().isPlaying();
        return (scrollState != RecyclerView.SCROLL_STATE_IDLE || playing) && (this.isEditable() || this.isPreviewMode());
    }

    /**
     * Draws one thumbnail clipped to its cell rectangle. Locked clips show the placeholder icon
     * and flipped clips the transparent icon. A missing bitmap leaves a plain grey cell so the
     * strip has no gaps.
     */
    private void drawItem(Canvas canvas, ClipThumbnail item) {
        if (item == null) return;

        CellClipInfo clipInfo = item.clipInfo;
        Bitmap bitmap = item.thumbnail;
        RectF rect = this.getItemRect(item);
        if (rect.isEmpty() || clipInfo.mediaClip == null) return;

        canvas.save();
        canvas.clipRect(rect);
        if (clipInfo.mediaClip.isLocked()) {
            bitmap = this.placeholderIcon;
        } else if (clipInfo.mediaClip.isFlipped()) {
            bitmap = this.transparentIcon;
        }
        if (bitmap != null) {
            // MatrixCalculator positions the bitmap in the cell from the cell start time.
            Matrix matrix = this.bitmapMatrix.computeStartMatrix(bitmap, rect, clipInfo.startTime);
            canvas.drawBitmap(bitmap, matrix, this.bitmapPaint);
        } else {
            canvas.drawRect(rect, this.fillPaint);
        }
        canvas.restore();
    }

    /**
     * Copies the icon bounds and grows them by 3 pixels at top, bottom and the outer side only
     * (left for left handles, right for right handles), so the inner side does not reach into the
     * selection. Reuses dest when given.
     */
    private RectF expandRect(Rect source, RectF dest, boolean isLeft) {
        if (dest == null) dest = new RectF();
        dest.set(source);
        dest.top -= 3.0f;
        if (isLeft) dest.left -= 3.0f;
        else dest.right += 3.0f;
        dest.bottom += 3.0f;
        return dest;
    }

    /**
     * The label shows the clip's timeline duration at the top right of the selection. It is
     * skipped when inactive, when the text is empty or when no readable size fits.
     */
    private void drawLabel(Canvas canvas) {
        if (this.currentClip == null) return;

        String duration = TimeUtils.formatMicrosWithTenthsFull(this.currentClip.getTimelineDuration());
        if (!this.isActive()) return;

        if (!TextUtils.isEmpty(duration)) {
            RectF labelRect = this.getLabelRect(duration);
            if (labelRect.isEmpty()) {
                return;
            }
            Rect textRect = this.getLabelTextRect(labelRect, duration);
            canvas.drawRoundRect(labelRect, this.drawStyle.baseOffset,
                    this.drawStyle.baseOffset, this.labelBackgroundPaint);
            canvas.drawText(duration, textRect.left, textRect.top, this.textPaint);
        }
    }

    private void updateEdgeRects() {
        this.edgeRects[0] = this.expandRect(this.drawStyle.handleIcons[0].getBounds(), this.edgeRects[0], true);
        this.edgeRects[1] = this.expandRect(this.drawStyle.handleIcons[1].getBounds(), this.edgeRects[1], false);
        this.edgeRects[2] = this.expandRect(this.drawStyle.handleIcons[2].getBounds(), this.edgeRects[2], true);
        this.edgeRects[3] = this.expandRect(this.drawStyle.handleIcons[3].getBounds(), this.edgeRects[3], false);
    }

    /**
     * A rectangle wider than the line width gets a stroked border inset by half the line width, so
     * the stroke stays inside the rectangle. A narrower one is filled solid so it stays visible.
     * The handles show the trim-limit icons 5 and 6 when the flags are set.
     */
    private void drawSelectBorder(Canvas canvas) {
        if (!this.isActive()) return;

        RectF borderRect = this.getSelectRect();
        if (borderRect.width() - this.drawStyle.lineWidth > 0.0f) {
            this.borderPaint.setStyle(Paint.Style.STROKE);
            borderRect.inset(this.drawStyle.lineWidth / 2.0f, this.drawStyle.lineWidth / 2.0f);
            canvas.drawRoundRect(borderRect, this.drawStyle.baseOffset / 1.5f,
                    this.drawStyle.baseOffset / 1.5f, this.borderPaint);
        } else {
            this.borderPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(borderRect, this.drawStyle.baseOffset,
                    this.drawStyle.baseOffset, this.borderPaint);
        }
        if (this.drawStyle.enableSeek) {
            (this.trimStart ? this.drawStyle.handleIcons[5] : this.drawStyle.handleIcons[0]).draw(canvas);
            (this.trimEnd ? this.drawStyle.handleIcons[6] : this.drawStyle.handleIcons[1]).draw(canvas);
        }
    }

    /**
     * Edit and preview modes draw items at their stored positions. Scrolling mode draws them
     * scaled around the centre. Other modes leave the buffer cleared.
     */
    private void updateBuffer() {
        this.createBitmapBuffer();

        if (this.isEditable() || this.isPreviewMode()) {
            this.drawItemsToBuffer();
        } else if (this.isScrollingMode()) {
            this.drawVisibleItems();
        }
    }

    /**
     * Scrolling-mode paint. Each item rectangle is scaled about the centre. clipMap keys items by
     * right edge, including items outside the buffer, so split positions cover clips off screen.
     */
    private void drawVisibleItems() {
        if (!ImageUtils.isBitmapValid(this.canvasBitmap)) return;

        Map<Float, CellClipInfo> clipMap = new TreeMap<>();
        Canvas canvas = new Canvas(this.canvasBitmap);

        for (Map.Entry<Integer, ClipThumbnail> entry : this.nextVisibleItems.entrySet()) {
            ClipThumbnail item = entry.getValue();
            RectF rect = this.getVisibleItemRect(item);
            clipMap.put(rect.right, item.clipInfo);

            // Items wholly outside the buffer width are skipped, as are cells with no media clip.
            if (rect.right < 0 || rect.left > this.canvasBitmap.getWidth()) continue;
            if (item.clipInfo.mediaClip == null) continue;

            canvas.save();
            // clipRect returns false when the clip region is empty, so nothing is drawn for
            // zero-width cells.
            if (canvas.clipRect(rect)) {
                Bitmap bitmap = item.thumbnail;
                if (item.clipInfo.mediaClip.isLocked()) {
                    bitmap = this.placeholderIcon;
                }
                if (bitmap != null) {
                    Matrix matrix = this.bitmapMatrix.computeStartMatrix(bitmap, rect, item.clipInfo.startTime);
                    canvas.drawBitmap(bitmap, matrix, this.bitmapPaint);
                } else {
                    canvas.drawRect(rect, this.fillPaint);
                }
            }
            canvas.restore();
        }
        this.updateSplitPositions(clipMap);
    }

    /**
     * Slides the selection by distance over 100 ms. Each frame offsets a copy of the starting
     * rectangle by the animated value, so frames do not add up. A call made while an animation
     * runs is logged and dropped. When it ends, the mode goes back to preview 3 and the trim
     * result is reported.
     */
    private void animateToOffset(float distance) {
        if (!this.animationIdle) {
            Logger.error(this.tag, "The animation is already running, ignore this operation");
            return;
        }
        this.animatedOffset = distance;
        this.animationIdle = false;
        ValueAnimator animator = ValueAnimator.ofFloat(0, distance).setDuration(100);

        RectF rect = new RectF();
        rect.set(this.selectRect);
        animator.addUpdateListener(updatedAnimation -> this.onAnimationUpdate(rect, updatedAnimation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                TimelineSelectDrawer.this.animationIdle = true;
                TimelineSelectDrawer.this.setMode(3);
                TimelineSelectDrawer.this.notifyTrimFinished();
                TimelineSelectDrawer.this.requestRedraw();
                TimelineSelectDrawer.this.notifyChanged();
            }
        });
        animator.start();
    }

    private void updateLeftTrimFlag() {
        this.trimStart = false;
        if (this.index < 0 || this.currentClip == null) {
            return;
        }

        // True when the start equals the trim start, meaning the left edge cannot move further
        // out.
        this.trimStart = this.currentClip.getStartTime() == this.currentClip.getTrimStart();
    }

    private void updateRightTrimFlag() {
        this.trimEnd = false;
        if (this.index < 0 || this.currentClip == null) {
            return;
        }

        // True when the end equals the trim end, meaning the right edge cannot move further out.
        this.trimEnd = this.currentClip.getEndTime() == this.currentClip.getTrimEnd();
    }

    /**
     * Puts both handle icons at the vertical centre of the selection. The left icon ends 2 dp
     * inside the left edge and the right icon starts 2 dp inside the right edge. Trim-limit icons
     * 5 and 6 share those bounds so drawSelectBorder can swap them, and the touch areas are
     * refreshed to match.
     */
    private void layoutEdgeHandles() {
        RectF displayRect = this.getSelectRect();
        int left = (int) (displayRect.left - this.drawStyle.handleSize.getWidth() + AppUtils.dpToPx(this.context2, 2));
        int top = (int) (displayRect.top + (displayRect.height() - this.drawStyle.handleSize.getHeight()) / 2.0f);

        this.drawStyle.handleIcons[0].setBounds(left, top,
                left + this.drawStyle.handleSize.getWidth(),
                top + this.drawStyle.handleSize.getHeight());
        this.drawStyle.handleIcons[0].setCallback(this.drawableCallback);
        this.drawStyle.handleIcons[5].setBounds(left, top,
                left + this.drawStyle.handleSize.getWidth(),
                top + this.drawStyle.handleSize.getHeight());
        this.drawStyle.handleIcons[5].setCallback(this.drawableCallback);

        int right = (int) (displayRect.right - AppUtils.dpToPx(this.context2, 2));
        this.drawStyle.handleIcons[1].setBounds(right, top,
                right + this.drawStyle.handleSize.getWidth(),
                top + this.drawStyle.handleSize.getHeight());
        this.drawStyle.handleIcons[1].setCallback(this.drawableCallback);
        this.drawStyle.handleIcons[6].setBounds(right, top,
                right + this.drawStyle.handleSize.getWidth(),
                top + this.drawStyle.handleSize.getHeight());
        this.drawStyle.handleIcons[6].setCallback(this.drawableCallback);
        this.updateEdgeRects();
    }

    /**
     * Applies one animation frame: offsets the rectangle by the current value and requests a
     * redraw.
     */
    private void onAnimationUpdate(RectF startRect, ValueAnimator animation) {
        float distance = (float) animation.getAnimatedValue();
        RectF updatedRect = new RectF();
        updatedRect.set(startRect);
        updatedRect.offset(distance, 0.0f);
        this.setSelectRect(updatedRect);
        this.notifySelectRectChanged();
        this.requestRedraw();
        this.notifyChanged();
    }

    /**
     * An edge crosses a screen boundary when its signed distance to that boundary changes sign,
     * which makes the product negative. Example: left moving from 10 to -5 gives 10 × -5 < 0,
     * which is true. A value landing exactly on a boundary gives zero and does not count.
     */
    private boolean crossesScreenEdge(RectF initialRect, RectF updatedRect) {
        int width = this.seekBar.getWidth();
        int left = 0;
        return (initialRect.left - left) * (updatedRect.left - left) < 0.0f
                || (initialRect.left - width) * (updatedRect.left - width) < 0.0f
                || (initialRect.right - left) * (updatedRect.right - left) < 0.0f
                || (initialRect.right - width) * (updatedRect.right - width) < 0.0f;
    }

    /**
     * Off screen means the rectangle starts past the right side or ends within 40 dp of the left
     * side. Example: a 1080-pixel bar with 40 dp equal to 120 pixels treats right = 100 as off
     * screen.
     */
    private boolean isOffScreen(RectF rect) {
        int screenWidth = this.seekBar.getWidth();
        int minVisibleWidth = AppUtils.dpToPx(this.context2, 40.0f);
        return rect.left > screenWidth || rect.right < minVisibleWidth;
    }

    /**
     * Builds a window around the playback position whose half-width is the time matching half the
     * track width, clamped to 0 and the total duration. It checks whether that window meets the
     * ranges taken from the edge getters for the previous and current clips. A clip without valid
     * overlap info contributes an empty 0–0 range. Any exception gives false.
     */
    private boolean isOverlappingOtherClip() {
        long position = MediaPlayerWrapper.getInstance().getCurrentPosition();
        long visibleDuration = CellItemHelper.offsetConvertTimestampUs(TrackDimens.getCenterX());
        long start = Math.max(0L, position - visibleDuration);
        long end = Math.min(this.clipManager.getTotalDuration(), position + visibleDuration);
        try {
            Segment visibleRange = new Segment(start, end);
            long previousStart = 0L;
            long previousEnd = 0L;
            VideoClip previousClip = this.clipManager.getClipAt(this.index - 1);
            if (previousClip != null && previousClip.getOverlapInfo().isValid()) {
                previousStart = MediaClipManager.getInstance(this.context2).getRightEdge(this.index - 1);
                previousEnd = MediaClipManager.getInstance(this.context2).getLeftEdge(this.index - 1);
            }
            Segment previousRange = new Segment(previousStart, previousEnd);
            long currentStart = 0L;
            long currentEnd = 0L;
            if (this.currentClip != null && this.currentClip.getOverlapInfo().isValid()) {
                currentStart = MediaClipManager.getInstance(this.context2).getRightEdge(this.index);
                currentEnd = MediaClipManager.getInstance(this.context2).getLeftEdge(this.index);
            }
            Segment currentRange = new Segment(currentStart, currentEnd);
            return visibleRange.intersects(previousRange)
                    || visibleRange.intersects(currentRange);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counts down from textSize in steps of 1 until the text fits maxWidth. The first candidate is
     * textSize itself because size starts one higher. It returns 0 once the size falls to 2 or
     * below, and leaves textPaint at the last size tried.
     */
    private float fitTextSize(int maxWidth, String text) {
        float size = textSize + 1;
        while (true) {
            size--;
            if (size <= 2) {
                return 0;
            }
            this.textPaint.setTextSize(size);
            float labelWidth = this.textPaint.measureText(text);
            if (labelWidth <= maxWidth) {
                return Math.max(0, size);
            }
        }
    }

    private RectF getLabelRect(String text) {
        Rect bounds = new Rect();
        RectF result = new RectF();
        RectF displayRect = this.getSelectRect();
        float maxWidth = Math.min(
                displayRect.width() - 10.0f - this.drawStyle.lineWidth * 2.0f,
                this.seekBar.getWidth() - displayRect.left - 10.0f - this.drawStyle.lineWidth * 2.0f);
        if (maxWidth < this.drawStyle.lineWidth * 2.0f) {
            return new RectF();
        }
        if (this.fitTextSize((int) maxWidth, text) == 0.0f) {
            return new RectF();
        }
        float textWidth = this.textPaint.measureText(text) + 10.0f;
        this.textPaint.getTextBounds(text, 0, text.length(), bounds);
        result.top = displayRect.top + this.drawStyle.lineWidth;
        result.bottom = result.top + bounds.height() + 10.0f;
        result.right = Math.min(this.seekBar.getWidth(), displayRect.right - this.drawStyle.lineWidth);
        result.left = result.right - textWidth;
        return result;
    }

    /**
     * Centres the text horizontally. The y value is the baseline, placed so the font box (top to
     * bottom metrics) sits centred in the label.
     */
    private Rect getLabelTextRect(RectF labelRect, String text) {
        Rect result = new Rect();
        Paint.FontMetricsInt metrics = this.textPaint.getFontMetricsInt();
        result.left = (int) (labelRect.left + (labelRect.width() - this.textPaint.measureText(text)) / 2.0f);
        result.top = (int) (labelRect.top + labelRect.height() / 2.0f
                + (metrics.bottom - metrics.top) / 2 - metrics.bottom);
        return result;
    }

    /**
     * Edit and preview layout: left is the stored x position, height is the cell's offsetPx below
     * topOffset, and width is its display width.
     */
    private RectF getItemRect(ClipThumbnail item) {
        if (item == null) {
            return new RectF();
        }
        RectF rect = new RectF();
        rect.left = item.scale;
        rect.top = this.topOffset;
        rect.bottom = rect.top + item.clipInfo.offsetPx;
        rect.right = rect.left + item.clipInfo.getDisplayWidth();
        return rect;
    }

    /**
     * Scales the item about the timeline centre. Example: centre 540, item at 340, scale 2 gives
     * left = 540 - 200 × 2 = 140, and the width doubles before progress is subtracted.
     */
    private RectF getVisibleItemRect(ClipThumbnail item) {
        if (item == null) {
            return new RectF();
        }
        float centerX = TrackDimens.getCenterX();
        float left = centerX - (centerX - item.scale) * this.scale;
        float width = item.clipInfo.widthPx * this.scale;
        RectF rect = new RectF();
        rect.left = left;
        rect.top = this.topOffset;
        rect.bottom = rect.top + item.clipInfo.offsetPx;
        rect.right = rect.left + width - item.clipInfo.progress;
        return rect;
    }

    private RectF getSelectRect() {
        return this.computeSelectRect(true);
    }

    private void offsetSelectRect(float dx) {
        if (this.selectRect != null) {
            this.selectRect.offset(dx, 0.0f);
        }
    }

    /**
     * Gives the selection as it looks now. The baseline rectangle is shifted by the pixel change
     * in start or end progress since the snapshot (progress × source length, converted to pixels).
     * During auto-scroll the dragged edge is pinned to the limit it crossed and the other edge
     * moves instead. In scrolling mode with adjustZoom, both edges are scaled about the centre. It
     * returns an empty rectangle when inactive or when no clip or snapshot exists.
     */
    private RectF computeSelectRect(boolean adjustZoom) {
        RectF rect = new RectF();
        if (this.clipSnapshot == null || this.currentClip == null || !this.isActive()) {
            return rect;
        }
        rect.set(this.selectRect);
        float leftDelta = CellItemHelper.timestampUsConvertOffset(
                (long) ((this.currentClip.getStartProgress() - this.clipSnapshot.getStartProgress()) * this.clipSnapshot.getSourceLength()));
        float rightDelta = CellItemHelper.timestampUsConvertOffset(
                (long) ((this.currentClip.getEndProgress() - this.clipSnapshot.getEndProgress()) * this.clipSnapshot.getSourceLength()));
        if (this.isLeftEdgeMode()) {
            // Scrolling toward the end: left stays at rightLimit, and right absorbs the progress
            // change minus the distance the left edge already travelled to reach the limit.
            if (this.dragEdge == 2) {
                rect.left = this.rightLimit;
                rect.right -= leftDelta - (this.rightLimit - this.selectRect.left);
            } else if (this.dragEdge == 1) {
                rect.left = this.leftLimit;
                rect.right += -leftDelta - (this.selectRect.left - this.leftLimit);
            } else {
                rect.left += leftDelta;
            }
        } else if (this.isRightEdgeMode()) {
            // For the right edge the same pinning applies, with the right edge held at the limit
            // and the left edge moved.
            if (this.dragEdge == 2) {
                rect.right = this.rightLimit;
                rect.left -= rightDelta - (this.rightLimit - this.selectRect.right);
            } else if (this.dragEdge == 1) {
                rect.right = this.leftLimit;
                rect.left += -rightDelta - (this.selectRect.right - this.leftLimit);
            } else {
                rect.right += rightDelta;
            }
        }
        if (this.isScrollingMode() && adjustZoom) {
            float centerX = TrackDimens.getCenterX();
            float left = centerX - (centerX - rect.left) * this.scale;
            float right = centerX + (rect.right - centerX) * this.scale;
            rect.left = left;
            rect.right = right;
        }
        return rect;
    }

    private void setSelectRect(RectF rect) {
        this.selectRect = rect;
    }

    private float getTimelineOffset() {
        return TrackDimens.getCenterX();
    }

    private boolean isLeftEdgeMode() {
        return this.drawStyle.getSelectedIndex() == 0;
    }

    private boolean isRightEdgeMode() {
        return this.drawStyle.getSelectedIndex() == 1;
    }

    private void initEdgeScroller() {
        this.edgeScroller = new ScrollSlopTracker(AppUtils.dpToPx(this.context2, 10), AppUtils.dpToPx(this.context2, 15));
    }

    /**
     * Measures from the timeline centre to whichever rectangle edge lies closer and lets
     * ScrollSlopTracker filter the raw delta by that distance. Example: left 100, right 400,
     * centre 300 gives anchor 400 and edge distance 100.
     */
    private float computeScrollDelta(float left, float right, float delta) {
        float center = this.getTimelineOffset();
        float anchor = Math.abs(left - center) > Math.abs(right - center) ? right : left;
        float edgeDistance = anchor - center;
        return this.edgeScroller.filterScroll(delta, edgeDistance);
    }

    /**
     * Converts total edge movement in pixels to time, scaled by clip speed, and adds it to the
     * snapshot start or end. The result is clamped to the trim range and to a minimum length of
     * 100000 × speed (200000 at speed 2). The clip is trimmed, and the clamped movement is
     * returned in pixels. It returns 0 without trimming when no clip or snapshot exists, or when
     * distance is 0.
     */
    private float computeClipOffset(float distance, int edge) {
        if (this.currentClip != null && this.clipSnapshot != null && distance != 0.0f) {
            long startTime = this.clipSnapshot.getStartTime();
            long endTime = this.clipSnapshot.getEndTime();
            long trimStart = this.clipSnapshot.getTrimStart();
            long trimEnd = this.clipSnapshot.getTrimEnd();
            long duration = this.currentClip.getEndTime() - this.currentClip.getStartTime();
            float scale = this.getClipScale();
            long minDuration = (long) (100000L * scale);

            if (this.isLeftEdgeMode()) {
                this.updateLeftTrimFlag();
                startTime = (long) (scale * CellItemHelper.offsetConvertTimestampUs(distance));
                startTime += this.clipSnapshot.getStartTime();
                // Hitting the trim start fires onLeftTrimStart once per reach, since the flag was
                // just refreshed from the clip.
                if (startTime < trimStart) {
                    if (!this.trimStart) {
                        this.beginLeftTrim();
                    }
                    startTime = trimStart;
                } else if (startTime + minDuration > this.clipSnapshot.getEndTime()) {
                    startTime = this.clipSnapshot.getEndTime() - minDuration;
                    // The limit event is skipped when the clip is already exactly at minimum
                    // length, so repeated drags at the minimum do not repeat it.
                    if (duration != minDuration) {
                        this.notifyTrimLimitReached();
                    }
                }
                long startDelta = startTime - this.clipSnapshot.getStartTime();
                distance = CellItemHelper.timestampUsConvertOffset(startDelta);
            } else if (this.isRightEdgeMode()) {
                this.updateRightTrimFlag();
                endTime = (long) (scale * CellItemHelper.offsetConvertTimestampUs(distance));
                endTime += this.clipSnapshot.getEndTime();
                if (endTime > trimEnd) {
                    if (!this.trimEnd) {
                        this.beginRightTrim();
                    }
                    endTime = trimEnd;
                } else if (endTime - minDuration < this.clipSnapshot.getStartTime()) {
                    endTime = this.clipSnapshot.getStartTime() + minDuration;
                    if (duration != minDuration) {
                        this.notifyTrimLimitReached();
                    }
                }
                long endDelta = endTime - this.clipSnapshot.getEndTime();
                distance = CellItemHelper.timestampUsConvertOffset(endDelta);
            } else {
                distance = 0.0f;
            }
            // The trim runs inside a TrimSession begin/end pair with false, and notifyTrimFinished
            // uses true.
            ClipEditHelper.TrimSession.begin(false);
            this.clipManager.trimClip(this.currentClip, startTime, endTime, false);
            ClipEditHelper.TrimSession.end(false);
            return distance;
        }
        return 0.0f;
    }

    /**
     * Ends an auto-scroll and takes the current computed rectangle and clip state as the new
     * baseline, so later deltas start from zero. It expects currentClip to be non-null.
     */
    private void finishDrag() {
        if (this.scrolling) {
            this.scrollHandler.removeMessages(scrollMessageWhat);
        }
        // Must run while dragEdge still holds the scroll direction, because computeSelectRect uses
        // it to pin the edge.
        this.setSelectRect(this.getSelectRect());
        this.dragEdge = 0;
        this.scrolling = false;
        this.clipSnapshot = this.currentClip.copyClip();
        this.dragDistance = 0.0f;
        this.scrollDistance = 0.0f;
    }

    /**
     * Resets the slop filter for the next drag and reports the final start and end inside a
     * TrimSession begin/end pair.
     */
    private void notifyTrimFinished() {
        if (this.currentClip == null) return;

        this.edgeScroller.reset();
        ClipEditHelper.TrimSession.begin(true);
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onClipTrimmed(this.index,
                    this.currentClip.getStartTime(),
                    this.currentClip.getEndTime());
        }
        ClipEditHelper.TrimSession.end(true);
    }

    private void beginLeftTrim() {
        this.trimStart = true;
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onLeftTrimStart(this.index);
        }
    }

    private void beginRightTrim() {
        this.trimEnd = true;
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onRightTrimStart(this.index);
        }
    }

    private void notifyTrimLimitReached() {
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onTrimLimit(this.index);
        }
    }

    /**
     * Queues the first auto-scroll tick: -40 pixels toward the start for edge 1, +40 toward the
     * end for edge 2. Edge 0 or no clip does nothing, which is how onDragMove cancels scrolling
     * against the drag direction.
     */
    private void startEdgeScroll(int edge) {
        if (this.currentClip == null || edge == 0) {
            return;
        }
        Message msg = new Message();
        this.dragEdge = edge;
        msg.what = scrollMessageWhat;
        msg.arg1 = edge;
        msg.arg2 = edge == 1 ? -40 : 40;
        this.scrollHandler.sendMessageDelayed(msg, this.messageDelay);
        this.scrolling = true;
    }

    private void setMode(int mode) {
        this.drawStyle.setSelectedIndex(mode);
    }

    /**
     * Keeps the old rectangle when the placer returns null for this index.
     */
    private void updateSelectRect() {
        RectF rect = this.itemPlacer.getClipRect(this.stateProvider, this.seekBar, this.index);
        if (rect != null) {
            this.setSelectRect(rect);
        }
    }

    private void notifySelectRectChanged() {
        RectF rect = this.getSelectRect();
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onSelectRectChanged(this.index, rect);
        }
    }

    /**
     * Blocks a drag step that pushes an edge outward while it already sits at its trim limit, or
     * that pulls it inward while the clip is at or below minimum length.
     */
    private boolean isAtEdge(float delta) {
        if (this.currentClip == null) {
            return false;
        }
        if (delta < 0.0f && this.isLeftEdgeMode()
                && this.currentClip.getTrimStart() == this.currentClip.getStartTime()) {
            return true;
        }
        long trimEnd = this.currentClip.getTrimEnd();
        if (delta > 0.0f && this.isRightEdgeMode()
                && trimEnd == this.currentClip.getEndTime()) {
            return true;
        }
        long minDuration = (long) (100000.0f * this.getClipScale());
        long duration = this.currentClip.getEndTime() - this.currentClip.getStartTime();
        return (delta > 0.0f && this.isLeftEdgeMode() && duration <= minDuration)
                || (delta < 0.0f && this.isRightEdgeMode() && duration <= minDuration);
    }

    /**
     * Uses the speed ratio from the time mapper when the snapshot has speed points, and the plain
     * playback speed otherwise. It requires clipSnapshot to be non-null.
     */
    private float getClipScale() {
        float speed = this.clipSnapshot.getPlaybackSpeed();
        if (this.clipSnapshot.hasSpeedPoints()) {
            speed = this.clipSnapshot.getTimeMapper().getSpeedRatio();
        }
        return speed;
    }

    private void notifyClipRangeChanged() {
        if (this.currentClip == null) {
            return;
        }
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onClipRangeChanged(this.index, this.currentClip.getStartTime(), this.currentClip.getEndTime());
        }
    }

    /**
     * Reported only in edit modes. The flag tells the listener whether the left edge is being
     * dragged.
     */
    private void notifyPositionChanged() {
        if (this.currentClip == null || !this.isEditable()) {
            return;
        }
        ClipEditHelper.TrimSession.prepare();
        TimelineSelectListener listener = (TimelineSelectListener) this.getListener();
        if (listener != null) {
            listener.onPositionChanged(this.index, this.isLeftEdgeMode());
        }
    }

    private Context context2;

    /**
     * One auto-scroll step: adds distance to the scrolled total and re-trims from the combined
     * movement. When the clip then sits at a limit in the scroll direction, scrolling stops.
     */
    private void onScrollTick(int edge, int distance) {
        this.dragEdge = edge;
        this.scrollDistance += distance;
        if (this.isEditable()) {
            this.clipOffset = this.computeClipOffset(this.dragDistance + this.scrollDistance, this.dragEdge);
        }

        if (this.isAtEdge(distance)) {
            this.finishDrag();
            this.requestRedraw();
        } else {
            this.requestRedraw();
            this.notifyClipRangeChanged();
            this.notifySelectRectChanged();
        }
        this.notifyChanged();
    }

    /**
     * Allocates the buffer once at the bar's current size. It is cleared to dark grey while a
     * selection mode is active and to transparent otherwise. Failures, such as a zero-size bar
     * before layout, are caught and leave the buffer unchanged.
     */
    private void createBitmapBuffer() {
        try {
            if (this.canvasBitmap == null) {
                this.canvasBitmap = Bitmap.createBitmap(this.seekBar.getWidth(), this.seekBar.getHeight(), Bitmap.Config.ARGB_8888);
            }
            if (this.isActive()) {
                this.canvasBitmap.eraseColor(Color.parseColor("#272727"));
            } else {
                this.canvasBitmap.eraseColor(Color.TRANSPARENT);
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * Copies the keys under the map lock so thumbnails replaced by onBitmapLoaded cannot break the
     * iteration.
     */
    private void drawItemsToBuffer() {
        if (!ImageUtils.isBitmapValid(this.canvasBitmap)) return;

        Canvas canvas = new Canvas(this.canvasBitmap);
        synchronized (this.nextVisibleItems) {
            List<Integer> clipTrackIndexList = new ArrayList<>(this.nextVisibleItems.keySet());
            for (int i = 0; i < clipTrackIndexList.size(); i++) {
                ClipThumbnail item = this.nextVisibleItems.get(clipTrackIndexList.get(i));
                if (item == null) continue;

                this.drawItem(canvas, item);
            }
        }
    }

    /**
     * Asks itemPlacer for the cells visible around the selection, as a map from x position to
     * cell. Edit and preview modes use the live rectangle. Scrolling mode uses the unscaled
     * rectangle, or the clip under the playhead when none is selected. The results replace the
     * thumbnail maps and split positions.
     */
    private void rebuildItems() {
        if (this.layoutManager == null || this.itemList == null || this.adapter == null) return;

        Map<Float, CellClipInfo> scaleMap = null;
        if (this.isEditable() || this.isPreviewMode()) {
            RectF selectRect = this.getSelectRect();
            if (this.currentClip != null && this.clipSnapshot != null) {
                scaleMap = this.itemPlacer.getVisibleCells(this.seekBar, this.stateProvider, this.host, selectRect,
                        this.indexMap, this.itemList, this.currentClip, this.index, this.drawStyle.getSelectedIndex());
            }
        } else if (this.isScrollingMode()) {
            RectF displayRect = this.computeSelectRect(false);
            EditableClip reference = null;
            Map<Integer, List<Integer>> markers;
            List<CellClipInfo> clipList;
            int targetPosition = this.index;
            if (targetPosition > -1) {
                markers = this.indexMap;
                clipList = this.itemList;
                reference = this.currentClip;
            } else {
                targetPosition = this.seekBar.getCurrentClipIndex();
                reference = this.clipManager.getClipAt(targetPosition);
                displayRect = this.itemPlacer.getItemRect(this.stateProvider, this.seekBar, targetPosition);
                // With no selection and no rectangle for the playhead clip, the current thumbnails
                // are kept.
                if (displayRect == null) return;
                markers = this.adapter.getMarkers();
                clipList = this.adapter.getClipList();
            }
            scaleMap = this.itemPlacer.getVisibleCells(this.seekBar, this.stateProvider, this.host, displayRect, markers, clipList, reference, targetPosition, this.drawStyle.getSelectedIndex());
        }
        if (scaleMap == null) {
            return;
        }
        // In-flight loads for the previous items are cancelled before the maps are cleared, while
        // visibleItems still lists them.
        this.cancelLoadingItems();
        this.nextVisibleItems.clear();
        this.splitPositions.clear();

        List<Float> scaleKeyList = new ArrayList<>(scaleMap.keySet());
        for (int i = 0; i < scaleKeyList.size(); i++) {
            CellClipInfo reference = scaleMap.get(scaleKeyList.get(i));
            CellClipInfo nextReference = i + 1 < scaleKeyList.size()
                    ? scaleMap.get(scaleKeyList.get(i + 1))
                    : null;
            if (reference == null) continue;

            ClipThumbnail item = new ClipThumbnail();
            item.clipInfo = reference;
            EditableClip mediaClip = this.clipManager.getClipAt(reference.position);
            if (mediaClip == null) continue;

            item.scale = scaleKeyList.get(i);
            this.nextVisibleItems.put(reference.trackIndex, item);
            // The item is put in the map before loading, so a synchronous load can find it through
            // onBitmapLoaded.
            item.thumbnail = this.loadItemBitmap(item, mediaClip);
            // Records a boundary where the next cell belongs to a different clip. Example: a cell
            // at 300 with width 60 records 360 for its clip position.
            if (nextReference != null && reference.position != nextReference.position) {
                this.splitPositions.put(reference.position, scaleKeyList.get(i) + reference.widthPx);
            }
        }
        this.visibleItems.clear();
        this.visibleItems.putAll(this.nextVisibleItems);
    }

    /**
     * Same boundary rule as rebuildItems, but used in scrolling mode. Keys are scaled right edges,
     * and the cell progress is added instead of width.
     */
    private void updateSplitPositions(Map<Float, CellClipInfo> scaleMap) {
        this.splitPositions.clear();
        List<Float> scaleKeyList = new ArrayList<>(scaleMap.keySet());
        for (int i = 0; i < scaleKeyList.size(); i++) {
            CellClipInfo reference = scaleMap.get(scaleKeyList.get(i));
            CellClipInfo nextReference = i + 1 < scaleKeyList.size()
                    ? scaleMap.get(scaleKeyList.get(i + 1))
                    : null;
            if (reference == null || nextReference == null) continue;
            if (reference.position != nextReference.position) {
                this.splitPositions.put(reference.position, scaleKeyList.get(i) + reference.progress);
            }
        }
    }

    /**
     * Flipped clips use the transparent icon without loading. Otherwise BitmapLoader returns a
     * bitmap at once or null, and later delivers it to the listener. A bitmap returned at once is
     * also passed to onBitmapLoaded so other cells of the same source get it. When nothing is
     * returned, the memory cache is tried and the result may be null, which drawItem shows as a
     * grey cell.
     */
    private Bitmap loadItemBitmap(ClipThumbnail item, EditableClip clip) {
        LoadListener listener = new LoadListener() {
            @Override
            public void onBitmapLoaded(RetrieveParams params, Bitmap resource) {
                TimelineSelectDrawer.this.onBitmapLoaded(clip, item.clipInfo, resource);
            }

            @Override
            public void onLoadFailed(RetrieveParams params, Throwable error) {
            }
        };
        RetrieveParams params = ThumbnailRequests.createVideoThumbnailRequest(item.clipInfo, null)
                .setForceSoftware(false)
                .setUseCache(true)
                .setForceRefresh(true);
        Bitmap bitmap = null;
        if (clip.isFlipped()) {
            bitmap = this.transparentIcon;
        } else {
            bitmap = BitmapLoader.getInstance().display(this.context2, params, listener);
        }

        if (bitmap != null) {
            listener.onBitmapLoaded(params, bitmap);
        } else {
            bitmap = BitmapMemoryCache.INSTANCE.get(params);
        }
        return bitmap;
    }

    /**
     * Rebuilds the same request parameters used for loading, with cache on and hardware allowed,
     * so cancelTask can match each pending load.
     */
    private void cancelLoadingItems() {
        for (Map.Entry<Integer, ClipThumbnail> entry : this.visibleItems.entrySet()) {
            RetrieveParams params = ThumbnailRequests.createVideoThumbnailRequest(entry.getValue().clipInfo, null);
            params.setUseCache(true);
            params.setForceSoftware(false);
            BitmapLoader.getInstance().cancelTask(params, false);
        }
    }

    /**
     * Gives a loaded bitmap to every visible cell with the same source path. Video cells must also
     * match endUs. For images the scan stops at the first item with a higher clip position,
     * treating later items as belonging to later clips. Unbound cells and invalid bitmaps are
     * ignored.
     */
    private void onBitmapLoaded(EditableClip clip, CellClipInfo clipInfo, Bitmap resource) {
        if (clipInfo == null) return;
        if (!ImageUtils.isBitmapValid(resource)) return;

        if (this.nextVisibleItems.isEmpty()) {
            return;
        }
        synchronized (this.nextVisibleItems) {
            for (Map.Entry<Integer, ClipThumbnail> entry : this.nextVisibleItems.entrySet()) {
                ClipThumbnail item = entry.getValue();
                if (item == null) continue;
                if (item.clipInfo == null || item.clipInfo.isUnbound()) {
                    continue;
                }
                if (clip.isImage()) {
                    if (!item.clipInfo.getSourcePath().equals(clipInfo.getSourcePath())) {
                        if (item.clipInfo.position > clipInfo.position) {
                            break;
                        }
                        continue;
                    }
                } else if (!item.clipInfo.getSourcePath().equals(clipInfo.getSourcePath())
                        || item.clipInfo.endUs != clipInfo.endUs) {
                    continue;
                }
                item.thumbnail = resource;
            }
        }
        this.notifyChanged();
    }

    /**
     * Only sets the flag; draw does the rebuild.
     */
    private void requestRedraw() {
        this.needsRedraw = true;
    }

    /**
     * Deselects the clip once its rectangle has scrolled off screen, and tells listeners the
     * rectangle changed.
     */
    public void checkSelectVisibility() {
        if (this.seekBar == null || this.selectRect == null) return;
        if (this.index == -1) return;

        if (this.isOffScreen(this.selectRect)) {
            this.seekBar.deselectCell(-1);
            this.notifySelectRectChanged();
            this.notifyChanged();
        }
    }
}

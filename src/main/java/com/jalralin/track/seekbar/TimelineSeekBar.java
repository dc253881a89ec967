/*
 * A horizontal RecyclerView timeline that scrolls clip cells under a fixed center line and
 * converts between scroll position and a clip index plus microsecond offset. It forwards taps,
 * handle drags, trims, pinches and scroll progress to listeners registered through
 * TimelineSeekBarDispatcher. Cell data comes from CellSourceProvider through syncTimelineState
 * into CellClipAdapter. An item decoration paints the select drawer, foreground drawable, link
 * layer and optional dense line over the cells, and the internal scroll listener moves them by
 * each scroll delta. A pinch records the time under the center when it starts, rescales the
 * helpers while it runs, and at its end rebuilds the layout, jumps back to that time and blocks
 * touch until a delayed message on the zoom handler thread resets scale state.
 */
package com.jalralin.track.seekbar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.instashot.common.PipClipListener;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.track.BaseTimelineItem;
import com.jalralin.track.ExternalTimeline;
import com.jalralin.track.TrackDimens;
import com.jalralin.track.TrackSizes;

import android.animation.AnimatorListenerAdapter;
import strings.StringDecoder;
import app.gesture.ScaleDetector;
import app.gesture.TouchEventListener;
import app.timeline.cell.CellTouchHandler;
import imageload.BitmapLoader;
import imageload.RetrieveParams;
import app.util.Logger;
import timeline.TimelinePosition;
import app.timeline.cell2.CellStyle;
import app.cache.ThumbnailRequests;
import app.timeline.FixedTouchListener;
import app.timeline.IntProperty;
import app.timeline.ItemViewHolder;
import app.timeline.ItemLinkLayer;
import app.timeline.cell.CellClipAdapter;
import app.timeline.cell.CellSnapHelper;
import braromex.CellTypeProvider;
import app.timeline.cell.CellClipInfo;
import app.timeline.cell.EmptyAnimator;
import app.timeline.cell.CellClipBundle;
import app.util3.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements four roles at once: it listens to clip list changes, to select drawer callbacks, to
 * layout completion, and, by registering itself in initView, to its own item touch events. Those
 * item touch events reach onInterceptTouchEvent before any child sees them.
 */
public class TimelineSeekBar extends RecyclerView
        implements PipClipListener, TimelineSelectDrawer.TimelineSelectListener,
        FixedLinearLayoutManager.LayoutCompletedListener, RecyclerView.OnItemTouchListener {

    private final String logTag = StringDecoder.decode("", "");

    /**
     * Callbacks are delivered through eventDispatcher. Where the shown code passes a "current"
     * clip index, it comes from resolveClipIndex, so an installed CellTypeProvider delegate
     * overrides the clip under the center line.
     */
    public interface OnSeekListener {
        void onClick(View view, int clipIndex);

        void onTouchDown(View view, int clipIndex, int currentClipIndex);

        void onAttached(View view, int clipIndex);

        void onTouchUp(View view, int clipIndex, int currentClipIndex);

        void onLayoutChanged(View view, int clipIndex, int currentClipIndex, int position);

        void onDetached(View view, int clipIndex);

        void onPlayStateChanged(View view, int clipIndex);

        void onDoubleTap(View view, int index);

        void onBoundsChanged(View view, RectF bounds, int currentClipIndex);

        void onSeekStarted(View view, int clipIndex, long timeUs);

        void onPositionScrolled(View view, int clipIndex, int currentClipIndex);

        void onSeekFinished(View view, int clipIndex, long timeUs);

        void onPressChanged(View view, int clipIndex, boolean isLeft);

        void onSeekChanged(View view, int clipIndex, long timeUs, int dx, boolean dispatchProgress);

        void onSeekTo(View view, int clipIndex, long timeUs);

        void onDragStart(View view, int clipIndex, long start, long end);

        void onLongPress(View view, int clipIndex);

        void onDragEnd(View view, int clipIndex, long start, long end);
    }

    /**
     * Builds the cell layout, creates each helper's style, and turns a cell plus a pixel scroll
     * offset into a time in microseconds; also used in reverse to find the scroll target for a
     * time.
     */
    private CellSourceProvider timeCalculator;
    private CellClipAdapter cellAdapter;
    /**
     * Finds the adapter position under the center line and that cell's scroll offset; nearly every
     * position lookup starts here.
     */
    private CellSnapHelper positionTracker;
    private TimelineSeekBarHelper timelineDuration;
    /**
     * Optional second timeline that mirrors this one; it receives every scroll delta through
     * notifyScroll, and while it reports busy, touch is claimed and seeks are blocked.
     */
    private ExternalTimeline externalTimeline;
    /**
     * Half the screen width in pixels, for example 540 on a 1080 pixel screen; it is recomputed in
     * onConfigurationChanged.
     */
    private int halfScreenWidth;
    private TimelineSelectDrawer clipSeekHelper;
    private TimelineForeDrawable foregroundHelper;
    private ItemLinkLayer zoomLinkedIcon;
    private BaseTimelineItem denseLine;
    private Context context;
    private FixedLinearLayoutManager layoutManager;
    /**
     * Holds the handle reported by the last onPositionChanged; onClipTrimmed reads it to decide
     * which edge of the trim goes under the center line.
     */
    private boolean isLeftHandle;
    private GestureDetectorCompat gestureDetector;
    private CellTouchHandler scaleDetector;
    /**
     * Per-second render size at the start of the current pinch; zoomTo divides by it, so each
     * frame's scale is relative to the gesture start and not to the previous frame.
     */
    private float lastRenderSize;
    private FixedTouchListener gestureHelper;
    /**
     * Last restored state; its offset stands in for the live scroll offset until the layout can
     * report a snap position.
     */
    private SavedState savedState;
    private CellTypeProvider findIndexDelegate;
    /**
     * Set when a drag starts through touchScrollListener and cleared on the next touch down; an up
     * or cancel seen in onInterceptTouchEvent without a drag runs cancel().
     */
    private boolean userScrolling = false;
    /**
     * True only while the animator from smoothScrollToTime runs; it is part of isExternallyBusy,
     * so it also blocks seeks and claims touch.
     */
    private boolean smoothScrolling = false;
    /**
     * X of the previous touch event, the base for the drag delta passed to the select drawer; it
     * is reset to 0 on up or cancel.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Clip under the center line when the pinch began, or -1 when none is recorded; finishZoom
     * scrolls back to it together with lastUs.
     */
    private int pendingClipIndex = -1;
    private boolean allowDoubleResetZoom = true;
    private Handler zoomHandler;
    private PendingSeekPosition pendingSeek;
    private TimelineSeekBarDispatcher eventDispatcher = new TimelineSeekBarDispatcher();
    /**
     * The third constructor argument makes the map access-ordered; each entry holds the wall-clock
     * time at which that scroll state was last entered, read by getScrollStateElapsed.
     */
    private Map<Integer, Long> scrollStateTimes = new LinkedHashMap<>(10, 0.75f, true);
    /**
     * Volatile because the zoom handler thread clears it while the main thread reads it in
     * onTouchEvent.
     */
    private volatile boolean ignoreAllTouch = false;
    /**
     * Started once in initView and quit in onDetachedFromWindow; its looper runs zoomHandler.
     */
    private final HandlerThread handlerThread = new HandlerThread(
            StringDecoder.decode("", ""));
    /**
     * Sum of horizontal deltas since the scroll last went idle, compared with the touch slop
     * before progress is flagged.
     */
    private float totalScrollX;
    /**
     * Mirrors the listeners added through addOnScrollListener, except internalScrollListener, so
     * the code can test whether touchScrollListener is currently attached.
     */
    private final List<RecyclerView.OnScrollListener> extraScrollListeners = new ArrayList<>();
    private long lastUs;
    /**
     * Target of the last seekToTime; seekToTimeSmooth compares against it to skip a second scroll
     * to the same spot.
     */
    private SeekInfo pendingScroll;
    /**
     * Runs on the main looper. With what 1000 it redraws the single adapter item whose index is in
     * arg1; with what 1001 it reopens touch and runs resetAfterScale.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                int index = msg.arg1;
                if (cellAdapter != null) {
                    cellAdapter.notifyItemChanged(index);
                }
            } else if (msg.what == 1001) {
                ignoreAllTouch = false;
                resetAfterScale();
            }
        }
    };

    /**
     * In the layout editor nothing is initialised, so the helpers stay null there and only the
     * bare RecyclerView draws.
     */
    public TimelineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView(context);
        }
    }

    private boolean isSeekMode() {
        return clipSeekHelper.isEditable();
    }

    /**
     * The render size is reset before the layout is rebuilt so the cells are built at that size.
     * The pending scroll is then dropped and seekToTime scrolls back to the given time.
     */
    private void refreshAtTime(int clipIndex, long timeUs) {
        CellItemHelper.resetPerSecondRenderSize();
        syncTimelineState();
        clearPendingScroll();
        seekToTime(clipIndex, timeUs);
    }

    /**
     * Called for each pinch frame. Outside scrolling mode it runs endScaleGesture instead of
     * scaling. For example, if the render size reads back as 75 and lastRenderSize is 50,
     * renderDelta is 1.5, which becomes the shared CellStyle.scale and is passed to every helper.
     */
    public void zoomTo(float renderSize) {
        if (!clipSeekHelper.isScrollingMode()) {
            endScaleGesture();
            return;
        }
        CellItemHelper.setPerSecondRenderSize(renderSize);
        float renderDelta = CellItemHelper.getPerSecondRenderSize() * 1.0f / lastRenderSize;
        CellStyle.scale = renderDelta;
        clipSeekHelper.activateScaled(renderDelta);
        applyZoom(renderDelta);
    }

    /**
     * Returns null when the snap position is outside the adapter range or no target exists for the
     * time. offset is the pixel distance from the current center position to the target: a target
     * at 1200 with the current cell offset at 900 gives 300, a scroll to the right.
     */
    private SeekBarLayoutInfo computeScrollInfo(int index, long timeUs) {
        int currentVisiblePos = positionTracker.findSnapPosition();
        if (currentVisiblePos <= -1 || currentVisiblePos >= cellAdapter.getItemCount()) {
            return null;
        }
        int[] scrollParam = computeCellPosition(index, timeUs);
        if (scrollParam == null) {
            return null;
        }
        SeekBarLayoutInfo scrollInfo = new SeekBarLayoutInfo();
        scrollInfo.segmentIndex = currentVisiblePos;
        scrollInfo.offsets = scrollParam;
        scrollInfo.offset =
                scrollParam[2] - getCellOffset(currentVisiblePos);
        return scrollInfo;
    }

    /**
     * Used on double tap: when the zoom differs from the default thumb size, it resets to it while
     * keeping the same time under the center line, then tells the external timeline and makes the
     * default size the new pinch base.
     */
    private void onRenderSizeChanged() {
        if (!allowDoubleResetZoom) {
            return;
        }
        if (CellItemHelper.getPerSecondRenderSize()
                != TrackSizes.getThumbSizeDp()) {
            TimelinePosition position = getCurrentUsInfo();
            if (position == null) {
                return;
            }
            refreshAtTime(position.clipIndex, position.offsetUs);
            if (externalTimeline != null) {
                externalTimeline.refreshRenderSize();
            }
            lastRenderSize = TrackSizes.getThumbSizeDp();
        }

    }

    /**
     * A valid result has at least three entries: [0] the adapter position of the target cell, [1]
     * the pixel offset inside that cell, and [2] the absolute offset that is compared with
     * getCellOffset.
     */
    private int[] computeCellPosition(int index, long timeUs) {
        CellClipBundle trackData = new CellClipBundle();
        trackData.cellClips = cellAdapter.getCellClips();
        trackData.markers = cellAdapter.getMarkers();
        int[] scrollParam = timeCalculator.locateScrollTarget(trackData,
                index,
                timeUs);
        if (scrollParam == null || scrollParam.length < 3) {
            return null;
        }
        return scrollParam;
    }

    /**
     * Jumps without animation, so the target pixel lands on the center x. A negative index, such
     * as pendingClipIndex still at -1, does nothing.
     */
    private void scrollToTime(int index, long timeUs) {
        if (index < 0) {
            return;
        }
        CellClipBundle trackData = new CellClipBundle();
        trackData.cellClips = cellAdapter.getCellClips();
        trackData.markers = cellAdapter.getMarkers();
        int[] scrollParam = timeCalculator.locateScrollTarget(trackData,
                index,
                timeUs);
        if (scrollParam == null || scrollParam.length < 3) {
            return;
        }
        float leftPadding = TrackDimens.getCenterX();
        layoutManager.scrollToPositionWithOffset(
                scrollParam[0],
                (int) (leftPadding - scrollParam[1]));
        int currentVisiblePos = positionTracker.findSnapPosition();
        // The external timeline cannot follow a layout jump, so it gets the distance between the
        // target and the offset computed from the current snap position.
        notifyExternalScroll((int) (scrollParam[2]
                - getCellOffset(currentVisiblePos)), 0);
    }

    private boolean isExternallyBusy() {
        return (externalTimeline != null && externalTimeline.isExternallyBusy())
                || smoothScrolling;
    }

    /**
     * Feeds a synthetic delta to the internal listener so the overlays move. The external timeline
     * is then told exactly once: through touchScrollListener when that is attached, since it
     * notifies it itself, or directly otherwise.
     */
    private void dispatchScrollDelta(int dx) {
        internalScrollListener.onScrolled(TimelineSeekBar.this, dx, 0);
        if (extraScrollListeners.contains(touchScrollListener)) {
            touchScrollListener.onScrolled(TimelineSeekBar.this, dx, 0);
        } else {
            notifyExternalScroll(dx, 0);
        }
    }

    /**
     * Called by OffsetProperty on each animation frame; the helper state is reset even when the
     * frame's delta is 0.
     */
    private void scrollByOffset(int dx) {
        if (dx != 0) {
            scrollBy(dx, 0);
            notifyExternalScroll(dx, 0);
        }
        resetHelperState();
    }

    /**
     * A programmatic seek goes ahead only when nothing external or animated is busy and the select
     * drawer is neither editable nor animating.
     */
    private boolean shouldBlockUpdate() {
        if (isExternallyBusy()) {
            Logger.error(logTag, StringDecoder.decode("", ""));
            return true;
        }
        if (!clipSeekHelper.isEditable() && clipSeekHelper.isAnimationIdle()) {
            return false;
        }
        return true;
    }

    /**
     * Deltas of at least four times the center x are applied by re-laying out instead of scrollBy.
     * With a center x of 540, any jump of 2160 pixels or more is laid out directly.
     */
    private void applyScrollInfo(int[] scrollParam, int dx) {
        if (dx != 0) {
            if (isFarScroll(dx)) {
                smoothScrollTo(scrollParam, dx);
                return;
            }
            scrollBy(dx, 0);
            notifyExternalScroll(dx, 0);
        }
        resetHelperState();
    }

    /**
     * Ignored while a handle is being edited or a pinch is active. Removing touchScrollListener
     * first keeps the zoom reset from being reported as a user seek. The track index stays -1 when
     * the cell is missing or unbound.
     */
    private void onDoubleTapCell(int adapterPosition) {
        if (clipSeekHelper.isEditable() || clipSeekHelper.isScrollingMode()) {
            return;
        }
        onRenderSizeChanged();
        removeOnScrollListener(touchScrollListener);
        CellClipInfo rect = cellAdapter.getCellClipAt(adapterPosition);
        int clipIndex = resolveClipIndex();
        int trackIndex = -1;
        if (rect != null && !rect.isUnbound()) {
            trackIndex = rect.position;
        }
        eventDispatcher.dispatchTouchDown(TimelineSeekBar.this, trackIndex, clipIndex);
    }

    private void notifyExternalScroll(int dx, int dy) {
        if (externalTimeline != null) {
            externalTimeline.notifyScroll(dx, dy);
        }
    }

    /**
     * Only a cell bound to a clip triggers the event; the reported index is that cell's clip
     * position.
     */
    private void onLongPressCell(int adapterPosition) {
        CellClipInfo rect = cellAdapter.getCellClipAt(adapterPosition);
        if (rect == null || rect.isUnbound()) {
            return;
        }
        int clipIndex = resolveClipIndex();
        eventDispatcher.dispatchTouchUp(TimelineSeekBar.this, rect.position, clipIndex);
    }

    /**
     * The layout jump places the cell; the offset still left between the target and the current
     * center is then dispatched, not scrolled, so the overlays and the external timeline catch up.
     */
    private void applyPendingScroll(SeekInfo scroll) {
        if (scroll == null || !scroll.isValid()) {
            return;
        }
        // getRelativeStartOffset is given half the screen width as the left inset for the target
        // cell.
        layoutManager.scrollToPositionWithOffset(scroll.position,
                (int) scroll.getRelativeStartOffset(halfScreenWidth));
        SeekBarLayoutInfo scrollInfo = computeScrollInfo(scroll.clipIndex, scroll.timestamp);
        if (scrollInfo != null) {
            dispatchScrollDelta((int) scrollInfo.offset);
        }
    }

    /**
     * Forwards the selected range only while the select drawer is editable.
     */
    private void dispatchProgress(int index, long start, long end) {
        if (clipSeekHelper.isEditable()) {
            eventDispatcher.dispatchDragStart(TimelineSeekBar.this, index, start, end);
        }
    }

    /**
     * Jumps through the layout manager and posts the delta, so listeners get it on a later pass of
     * the main loop instead of inside this call.
     */
    private void smoothScrollTo(int[] scrollParam, int dx) {
        float offset = TrackDimens.getCenterX() - scrollParam[1];
        layoutManager.scrollToPositionWithOffset(scrollParam[0], (int) offset);
        mainHandler.post(() -> dispatchScrollPost(dx));
    }

    /**
     * Dispatched only in selectable mode; the pending scroll is cleared first so the next
     * seekToTimeSmooth is not skipped.
     */
    private void dispatchDrag(int index, long start, long end) {
        if (clipSeekHelper.isSelectableMode()) {
            clearPendingScroll();
            eventDispatcher.dispatchDragEnd(TimelineSeekBar.this, index, start, end);
        }
    }

    private void dispatchSelectFlag(int index, boolean left) {
        if (clipSeekHelper.isEditable()) {
            eventDispatcher.dispatchPressChanged(TimelineSeekBar.this, index, left);
        }
    }

    private void dispatchCellAction(int adapterPosition) {
        if (clipSeekHelper.isEditable()) {
            eventDispatcher.dispatchClick(TimelineSeekBar.this, adapterPosition);
        }
    }

    /**
     * The link layer is told to refresh as soon as it exists, so its first draw uses the current
     * state.
     */
    private void initLinkedIcon() {
        this.zoomLinkedIcon = new ItemLinkLayer(context, this);
        this.zoomLinkedIcon.setListener(TimelineSeekBar.this);
        this.zoomLinkedIcon.notifyChanged();
    }

    private void dispatchCellPressed(int adapterPosition) {
        if (clipSeekHelper.isEditable()) {
            eventDispatcher.dispatchAttached(TimelineSeekBar.this, adapterPosition);
        }
    }

    /**
     * Needs positionTracker and timeCalculator already set, so it runs after both in initView.
     * Each helper gets its own style object from createSeekBarStyle.
     */
    private void initHelpers() {
        this.clipSeekHelper =
                new TimelineSelectDrawer(this.context, this,
                        this.timeCalculator.createSeekBarStyle(this.context),
                        this.timeCalculator,
                        positionTracker);
        this.clipSeekHelper.setListener(TimelineSeekBar.this);
        this.foregroundHelper =
                new TimelineForeDrawable(this.context, this, positionTracker,
                        this.timeCalculator.createSeekBarStyle(this.context));
        this.foregroundHelper.setListener(TimelineSeekBar.this);
    }

    private void dispatchCellChanged(int adapterPosition) {
        if (clipSeekHelper.isEditable()) {
            eventDispatcher.dispatchDetached(TimelineSeekBar.this, adapterPosition);
        }
    }

    /**
     * Only in selectable mode does the drawer move to the clip, at the current dense line offset;
     * the foreground always follows. The link layer offsets are cleared either way, and listeners
     * receive both the selected clip and the clip under the center line.
     */
    private void selectCell(int clipIndex) {
        if (clipSeekHelper.isSelectableMode()) {
            clipSeekHelper.setOffset(getDenseLineOffset());
            clipSeekHelper.setCurrentClip(clipIndex);
            if (zoomLinkedIcon != null) {
                zoomLinkedIcon.setIndex(clipIndex);
            }
        }
        if (foregroundHelper != null) {
            foregroundHelper.setIndex(clipIndex);
            foregroundHelper.notifyChanged();
        }
        if (zoomLinkedIcon != null) {
            zoomLinkedIcon.setOffsets(null);
        }
        int currClipIndex = resolveClipIndex();
        eventDispatcher.dispatchPositionScrolled(TimelineSeekBar.this, clipIndex, currClipIndex);
    }

    /**
     * Pushes the same ratio to every optional helper; the link layer first takes the drawer's
     * current split positions so its icons stay at clip boundaries.
     */
    private void applyZoom(float zoom) {
        if (externalTimeline != null) {
            externalTimeline.setPerSecondScale(zoom);
        }
        if (foregroundHelper != null) {
            foregroundHelper.activateScaled(zoom);
        }
        if (zoomLinkedIcon != null) {
            zoomLinkedIcon.setOffsets(clipSeekHelper.getSplitPositions());
            zoomLinkedIcon.activateScaled(zoom);
        }
        if (denseLine != null) {
            denseLine.activateScaled(zoom);
        }
    }

    /**
     * Stops this view's fling and the external timeline's motion together, so the two stay
     * aligned.
     */
    private void stopTimelineScroll() {
        TimelineSeekBar.this.stopScroll();
        if (externalTimeline != null) {
            externalTimeline.stop();
        }
    }

    /**
     * Deactivates every overlay that endScaleGesture or finishScrollIdle activated.
     */
    private void stopAllDrags() {
        if (this.externalTimeline != null) {
            this.externalTimeline.stopAllDrags();
        }
        if (this.foregroundHelper != null) {
            this.foregroundHelper.deactivate();
        }
        if (this.zoomLinkedIcon != null) {
            this.zoomLinkedIcon.deactivate();
        }
        if (this.denseLine != null) {
            this.denseLine.deactivate();
        }
    }

    /**
     * Ends a pinch: scale goes back to 1, the current render size becomes the base for the next
     * pinch, listeners hear of it if scrolling mode is still on, and long press is re-enabled
     * after endScaleGesture turned it off.
     */
    private void resetAfterScale() {
        clearPendingScroll();
        CellStyle.scale = 1.0f;
        lastRenderSize = CellItemHelper.getPerSecondRenderSize();
        if (clipSeekHelper.isScrollingMode()) {
            eventDispatcher.dispatchPlayStateChanged(TimelineSeekBar.this, pendingClipIndex);
        }
        gestureDetector.setIsLongpressEnabled(true);
    }

    /**
     * Field initializers such as touchScrollListener have already run when this body executes, so
     * they can be passed in here. Order matters: positionTracker and timeCalculator must exist
     * before the adapter and helpers are built.
     */
    private void initView(Context context) {
        this.context = context;
        setClipToPadding(false);
        setItemAnimator(null);
        this.positionTracker = new CellSnapHelper(this);
        this.timelineDuration = new TimelineSeekBarHelper(context, this);
        this.timeCalculator = new CellSourceProvider(context);
        this.gestureHelper = new FixedTouchListener(context, touchScrollListener);
        this.cellAdapter = new CellClipAdapter(context, timeCalculator);
        setAdapter(this.cellAdapter);
        this.layoutManager = new FixedLinearLayoutManager(context, HORIZONTAL,
                false);
        this.layoutManager.setLayoutCompletedListener(this);
        setLayoutManager(this.layoutManager);
        initLinkedIcon();
        initHelpers();
        setOnFlingListener(flingListener);
        addOnScrollListener(internalScrollListener);
        // Overlays are drawn after the cells, in this order: the drawer (only when active), the
        // foreground, the dense line, then the link layer on top.
        addItemDecoration(
                new RecyclerView.ItemDecoration() {
                    @Override
                    public void onDrawOver(Canvas c,
                                           RecyclerView parent,
                                           RecyclerView.State state) {
                        super.onDrawOver(c, parent, state);
                        if (clipSeekHelper.isActive()) {
                            clipSeekHelper.draw(c);
                        }
                        foregroundHelper.draw(c);
                        if (denseLine != null) {
                            denseLine.draw(c);
                        }
                        if (zoomLinkedIcon != null) {
                            zoomLinkedIcon.draw(c);
                        }
                    }
                });
        gestureDetector =
                new GestureDetectorCompat(TimelineSeekBar.this.context,
                        new TapGestureListener());
        scaleDetector =
                new CellTouchHandler(TimelineSeekBar.this.context,
                        new PinchZoomListener());
        // The starting pinch base is the render size already in effect.
        lastRenderSize = CellItemHelper.getPerSecondRenderSize();
        halfScreenWidth = AppUtils.getScreenWidth(TimelineSeekBar.this.getContext()) / 2;
        addOnItemTouchListener(this);
        startHandlerThread();
    }

    /**
     * The thread has to be started before getLooper returns a looper.
     */
    private void startHandlerThread() {
        this.handlerThread.start();
        this.zoomHandler = new Handler(handlerThread.getLooper()) {

            private void restoreScroll() {
                resetAfterScale();
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1001 is sent by finishZoom 200 ms after a zoom changes the layout. Touch
                // reopens here, and resetAfterScale is posted to the main thread because it
                // touches views and listeners.
                if (msg.what == 1001) {
                    ignoreAllTouch = false;
                    mainHandler.post(this::restoreScroll);
                }
            }
        };
    }

    /**
     * Posted through mainHandler rather than called inside deselectCell.
     */
    private void refreshAdapter() {
        this.cellAdapter.notifyDataSetChanged();
    }

    private void refreshForeground() {
        this.foregroundHelper.rebuildRects();
        this.foregroundHelper.notifyChanged();
    }

    private void applyTimelineStateOnMain(CellClipBundle data) {
        applyTimelineState(data);
    }

    /**
     * The dense line offset is measured from the left edge of the track. For example, with no
     * layout yet the scrolled offset is -1 and -1 - 540 is negative, so a saved offset of 2000 is
     * used instead and gives 1460. Any result that is still negative is clamped to 0.
     */
    private float getDenseLineOffset() {
        float scrolledOffset = getCurrentScrolledOffset() - halfScreenWidth;
        if (scrolledOffset < 0.0f && savedState != null && savedState.scrolledOffset > 0.0f) {
            scrolledOffset = savedState.scrolledOffset - halfScreenWidth;
        }
        return Math.max(0.0f, scrolledOffset);
    }

    /**
     * Requests thumbnails for one visible span past the last visible cell. With the first visible
     * at 3 and the last at 7, positions 7 to 10 are requested, from cache and without a forced
     * refresh. With nothing visible both ends are -1 and the loop does not run.
     */
    private void preloadNextCells() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int next = last;
        while (next < last - first + last) {
            CellClipInfo item = cellAdapter.findCellClip(next);
            if (item != null && !item.isUnbound()) {
                RetrieveParams imageRequest =
                        ThumbnailRequests.createThumbnailRequest(item);
                imageRequest.setUseCache(true);
                imageRequest.setForceRefresh(false);
                BitmapLoader.getInstance()
                        .display(context, imageRequest, BitmapLoader.emptyListener);
            }
            next++;
        }
    }

    private void dispatchScrollPost(int dx) {
        dispatchScrollDelta(dx);
    }

    private void setDarkenVisible(boolean visible) {
        foregroundHelper.setDimmed(visible);
    }

    private void setPencilVisible(boolean visible) {
        foregroundHelper.setSelected(visible);
    }

    private void setVolumeVisible(boolean visible) {
        foregroundHelper.setShowPercent(visible);
    }

    /**
     * A tap on a link icon is reported to listeners with that icon's index; any other tap goes to
     * selection handling.
     */
    private void handleSingleTap(MotionEvent e, RecyclerView.ViewHolder viewHolder, int position) {
        Logger.error(logTag, StringDecoder.decode("", ""));
        stopTimelineScroll();
        int iconIndex = zoomLinkedIcon.findItemAt(e.getX(), e.getY());
        if (iconIndex != -1) {
            eventDispatcher.dispatchDoubleTap(TimelineSeekBar.this, iconIndex);
        } else {
            handleCellSelect(e, viewHolder, position);
        }
    }

    /**
     * A touch down stops any fling. If the view was moving, listeners are told the time where it
     * stopped.
     */
    private void handleEmptyTouch(MotionEvent event) {
        userScrolling = false;
        int scrollState = getScrollState();
        this.stopTimelineScroll();
        if (scrollState != SCROLL_STATE_IDLE) {
            TimelinePosition currentUsInfo = this.getCurrentUsInfo();
            if (currentUsInfo != null) {
                eventDispatcher.dispatchSeekTo(TimelineSeekBar.this,
                        currentUsInfo.clipIndex, currentUsInfo.offsetUs);
            }
        }
    }

    /**
     * Only in selectable mode, and only when the touch lands on a handle, does the drawer start
     * tracking it; a drag is prepared only if the drawer is then editable.
     */
    private void handleSeekTouch(MotionEvent event) {
        if (clipSeekHelper.isSelectableMode()) {
            float x = event.getX();
            float y = event.getY();
            if (clipSeekHelper.isTouchOnEdge(x, y)) {
                clipSeekHelper.onTouchDown(x, y);
                if (clipSeekHelper.isEditable()) {
                    clipSeekHelper.prepareDrag();
                }
            }
        }
    }

    /**
     * Passes the delta since the previous event. For example, a last x of 100 and a new x of 112
     * give 12.
     */
    private void handleSeekMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        clipSeekHelper.onDragMove(event.getX(), x - lastTouchX);
        lastTouchX = x;
        lastTouchY = y;
    }

    /**
     * Tapping the clip that is already selected deselects it; any other tap selects the clip under
     * the finger. The drawer is the reference in selectable mode, the foreground otherwise.
     */
    private void handleCellSelect(MotionEvent e, RecyclerView.ViewHolder viewHolder, int position) {
        int index = findClipIndexAt(e.getX(), e.getY());
        BaseTimelineItem helper =
                clipSeekHelper.isSelectableMode() ? clipSeekHelper : foregroundHelper;
        if (clipSeekHelper.isSelectableMode() || foregroundHelper.isSelected()) {
            if (index == helper.getIndex()) {
                TimelineSeekBar.this.deselectCell(position);
            } else {
                TimelineSeekBar.this.selectCell(index);
            }
        } else {
            TimelineSeekBar.this.selectCell(index);
        }
    }

    /**
     * Compares the absolute distance, so large scrolls to the left also count.
     */
    private boolean isFarScroll(float distance) {
        return Math.abs(distance) >= TrackDimens.getCenterX() * 4.0f;
    }

    private boolean isPendingScrollAt(int clipIndex, long time) {
        return this.pendingScroll != null && this.pendingScroll.matches(clipIndex, time);
    }

    /**
     * X is shifted by the drawer's animated offset before hit testing. The selected range wins
     * over the cell under it, and -1 means no bound cell there.
     */
    private int findClipIndexAt(float x, float y) {
        x += clipSeekHelper.getAnimatedOffset();
        if (clipSeekHelper.isTouchOnSelect(x, y)) {
            return clipSeekHelper.getIndex();
        }
        int position = positionTracker.getPositionAt(x, y);
        if (position != -1) {
            CellClipInfo cell = cellAdapter.findCellClip(position);
            if (cell != null && !cell.isUnbound()) {
                return cell.position;
            }
        }
        return -1;
    }

    /**
     * Clears the drawer selection and puts it back in its trim mode after every programmatic
     * scroll.
     */
    private void resetHelperState() {
        clipSeekHelper.resetSelection();
        clipSeekHelper.onEnterTrimMode();
    }

    /**
     * A set delegate takes precedence over the clip under the center line.
     */
    private int resolveClipIndex() {
        if (this.findIndexDelegate != null) {
            return this.findIndexDelegate.getCellType();
        }
        return this.getCurrentClipIndex();
    }

    /**
     * Touches the adapter, so it must run on the main thread; syncTimelineState ensures that.
     */
    private void applyTimelineState(CellClipBundle data) {
        this.cellAdapter.setCellClips(data.cellClips);
        this.cellAdapter.setMarkers(data.markers);
        this.clipSeekHelper.refreshItems();
    }

    // Matches the synthetic cancel event sent by cancel()
    private boolean isCancelEvent(MotionEvent event) {
        // cancel() uses coordinates of -2.1474836E09, below this -1.0737418E09 threshold, while
        // real touches never are.
        return event.getAction() == MotionEvent.ACTION_CANCEL
                && event.getX() <= -1.0737418E09F
                && event.getY() <= -1.0737418E09F;
    }

    /**
     * Depends only on the drawer state; the event is not inspected.
     */
    private boolean isInteractingEvent(MotionEvent event) {
        return clipSeekHelper.isEditable();
    }

    /**
     * True only when the drawer is active, the touch is on a handle, and a clip is selected.
     */
    private boolean isOnSeekTarget(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean onHandle =
                clipSeekHelper.isActive() && clipSeekHelper.isTouchOnEdge(x, y);
        return onHandle && clipSeekHelper.getIndex() > -1;
    }

    private int findLinkedIconAt(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        return zoomLinkedIcon.findItemAt(x, y);
    }

    /**
     * Touch is swallowed while RecyclerView is computing layout, while an editable drawer is
     * animating, and while the drawer is suspended after a pinch.
     */
    private boolean shouldConsumeTouch() {
        if (isComputingLayout()) {
            return true;
        }
        return (clipSeekHelper.isEditable() && !clipSeekHelper.isAnimationIdle())
                || clipSeekHelper.isSuspended();
    }

    /**
     * Editing and a disabled scroll both block scaling. Otherwise two pointers, a scale already in
     * progress, or scrolling mode send the event to scaleDetector and claim it, so a pinch keeps
     * its events after one finger lifts.
     */
    private boolean shouldScaleTouch(MotionEvent event) {
        if (clipSeekHelper.isEditable()) {
            return false;
        }
        if (!clipSeekHelper.isScrollEnabled()) {
            return false;
        }
        if (event.getPointerCount() == 2
                || scaleDetector.isScaleInProgress()
                || clipSeekHelper.isScrollingMode()) {
            scaleDetector.onTouchEvent(event);
            return true;
        }
        return false;
    }

    /**
     * Screen-based sizes are refreshed before the layout is rebuilt. The last pending seek is then
     * replayed on a posted pass, after the new layout, and the helpers' baselines are recomputed.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TrackDimens.refreshScreenWidth(getContext());
        TrackSizes.refreshScreenWidth(getContext());
        Logger.error(logTag, StringDecoder.decode("", "") + AppUtils.getScreenWidth(
                TimelineSeekBar.this.getContext()));
        halfScreenWidth = AppUtils.getScreenWidth(TimelineSeekBar.this.getContext()) / 2;
        syncTimelineState();
        postRestoreScroll();
        if (denseLine != null) {
            denseLine.resetBaseline();
        }
        if (clipSeekHelper != null) {
            clipSeekHelper.resetBaseline();
        }
        if (foregroundHelper != null) {
            foregroundHelper.resetBaseline();
        }
    }

    /**
     * Absolute offset of the center line within the track: the total before the given position
     * plus the distance from that cell to the center. Seek targets and the saved offset are
     * compared against this value.
     */
    private float getCellOffset(int clipIndex) {
        return cellAdapter.totalDurationBefore(clipIndex) + positionTracker.calculateDistanceToCenter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timeCalculator != null) {
            timeCalculator.registerCallback(this);
        }
    }

    /**
     * Returns 0 for a state never entered; otherwise the milliseconds since it was last entered.
     */
    private Long getScrollStateElapsed(int state) {
        return !this.scrollStateTimes.containsKey(state)
                ? 0L
                : System.currentTimeMillis() - scrollStateTimes.get(state);
    }

    /**
     * Quitting the thread drops any pending zoom message, so a detached view never reopens touch
     * from it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.clipSeekHelper != null) {
            this.clipSeekHelper.onStart();
        }
        if (this.denseLine != null) {
            this.denseLine.onStart();
        }
        if (this.handlerThread != null) {
            this.handlerThread.quit();
        }
        if (this.timeCalculator != null) {
            this.timeCalculator.unregisterCallback(this);
        }
    }

    /**
     * Posted so that it runs after the layout pass a configuration change triggers. The external
     * timeline syncs after the replayed seek.
     */
    private void postRestoreScroll() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (pendingSeek != null) {
                    seekToTimeSmooth(pendingSeek.pendingPosition, pendingSeek.pendingPositionOffset);
                }
                if (externalTimeline != null) {
                    externalTimeline.sync();
                }
            }
        });
    }

    public void clearPendingScroll() {
        this.pendingScroll = null;
    }

    /**
     * Only the current scrolled offset is added to the default state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.scrolledOffset = getCurrentScrolledOffset();
        Logger.error(logTag, StringDecoder.decode("", "") + savedState.scrolledOffset);
        return savedState;
    }

    /**
     * Runs at pinch start. It records the clip and time under the center line so finishZoom can
     * return to them, and cancels a 1001 message still queued on mainHandler from a suspended
     * session. It turns long press off so the pinch cannot trigger one. If no position can be
     * read, it returns with pendingClipIndex at -1, and finishZoom's scroll then does nothing.
     */
    public void endScaleGesture() {
        this.pendingClipIndex = -1;
        TimelinePosition position = this.getCurrentUsInfo();
        if (position == null) {
            Logger.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        if (this.clipSeekHelper.isSuspended()) {
            this.clipSeekHelper.setSuspended(false);
            this.mainHandler.removeMessages(1001);
        }
        this.gestureDetector.setIsLongpressEnabled(false);
        this.lastRenderSize = CellItemHelper.getPerSecondRenderSize();
        this.pendingClipIndex = position.clipIndex;
        this.lastUs = position.offsetUs;
        TimelineSeekBar.this.stopScroll();
        CellStyle.scale = 1.0f;
        final int clipIndex = getCurrentClipIndex();
        // The overlays are activated either way; the drawer activation and the long press event
        // follow only when no external timeline is set or it reports finished.
        if (finishScrollIdle()) {
            this.clipSeekHelper.activate();
            eventDispatcher.dispatchLongPress(TimelineSeekBar.this, clipIndex);
        }
    }

    /**
     * The same listener is never registered twice through this method. The internal listener is
     * kept out of the mirror list so that list holds only added listeners.
     */
    @Override
    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (extraScrollListeners.contains(listener)) {
            return;
        }
        super.addOnScrollListener(listener);
        if (listener != internalScrollListener) {
            extraScrollListeners.add(listener);
        }
    }

    /**
     * The internal listener is added back at once, so overlays keep following the scroll.
     */
    @Override
    public void clearOnScrollListeners() {
        super.clearOnScrollListeners();
        this.extraScrollListeners.clear();
        addOnScrollListener(internalScrollListener);
    }

    /**
     * Foreign state types go straight to the superclass. Otherwise the dense line is placed right
     * away, using the same half-screen shift as getDenseLineOffset.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        Logger.error(logTag, StringDecoder.decode("", "") + savedState.scrolledOffset);
        if (denseLine != null) {
            denseLine.setOffset(savedState.scrolledOffset - halfScreenWidth);
        }
    }

    /**
     * The external timeline follows the same flag, so both sides block input during the animation.
     */
    private void setSmoothScrolling(boolean smooth) {
        smoothScrolling = smooth;
        if (externalTimeline != null) {
            externalTimeline.setSmoothScrolling(smooth);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Disallow requests from children are ignored.
    }

    /**
     * Checks run in order: pinch first, then this view's own cancel event, which is never
     * intercepted. External busy or an active seek claims the whole gesture. The checks below use
     * getAction, so pointer actions fall to default.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (shouldScaleTouch(e)) {
            return true;
        }
        if (isCancelEvent(e)) {
            return false;
        }
        if (isExternallyBusy()) {
            return true;
        }
        if (isSeekMode()) {
            return true;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // An up with no user drag also detaches touchScrollListener, so no seek events
                // arrive after a plain tap.
                if (!userScrolling) {
                    Logger.error(logTag, StringDecoder.decode("", ""));
                    TimelineSeekBar.this.cancel();
                    TimelineSeekBar.this.removeOnScrollListener(touchScrollListener);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                int iconIndex = TimelineSeekBar.this.findLinkedIconAt(e);
                if (iconIndex >= 0) {
                    zoomLinkedIcon.select(iconIndex, true);
                } else {
                    if (!TimelineSeekBar.this.isOnSeekTarget(e)) {
                        this.handleEmptyTouch(e);
                        break;
                    }
                    this.handleSeekTouch(e);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (TimelineSeekBar.this.isInteractingEvent(e)) {
                    this.handleSeekMove(e);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Once onInterceptTouchEvent returns true, RecyclerView sends the rest of the gesture here
     * instead of to its own scrolling, so only the gesture detector sees those events.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Losing window focus mid-edit ends the handle drag just as a lift would.
        if (clipSeekHelper.isEditable() && !hasWindowFocus) {
            clipSeekHelper.beginTrim();
        }
    }

    /**
     * The gesture detector is fed before the scale check, so taps are still recognised even while
     * pinch events are claimed. On a touch down on a handle the RecyclerView scroll never starts,
     * because the method returns before super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (shouldConsumeTouch()) {
            return true;
        }
        if (isCancelEvent(e)) {
            return false;
        }
        gestureDetector.onTouchEvent(e);
        if (shouldScaleTouch(e)) {
            return true;
        }
        if (isExternallyBusy()) {
            return true;
        }
        if (ignoreAllTouch) {
            return true;
        }
        int event = e.getActionMasked();
        float x = e.getX();
        float y = e.getY();
        switch (event) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchX = 0.0f;
                lastTouchY = 0.0f;
                // A visible link selection is cleared first; only without it does an editable
                // drawer finish its trim and claim the up.
                if (zoomLinkedIcon.isLinkVisible()) {
                    zoomLinkedIcon.clearSelection();
                } else if (clipSeekHelper.isEditable()) {
                    clipSeekHelper.beginTrim();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isInteractingEvent(e)) {
                    this.handleSeekMove(e);
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                int iconIndex = TimelineSeekBar.this.findLinkedIconAt(e);
                if (iconIndex >= 0) {
                    zoomLinkedIcon.select(iconIndex, true);
                } else {
                    if (isOnSeekTarget(e)) {
                        this.handleSeekTouch(e);
                        return true;
                    }
                    this.handleEmptyTouch(e);
                }
                break;
            default:
                break;
        }
        // Every event that reaches RecyclerView's own handling is also passed to
        // FixedTouchListener, which was built with touchScrollListener.
        if (gestureHelper != null) {
            gestureHelper.onTouchEvent(TimelineSeekBar.this, e);
        }
        return super.onTouchEvent(e);
    }

    /**
     * Creates the holder once and then overwrites it; postRestoreScroll replays the last values.
     */
    private void setPendingSeek(int clipIndex, long timeUs) {
        if (pendingSeek == null) {
            pendingSeek = new PendingSeekPosition();
        }
        pendingSeek.pendingPosition = clipIndex;
        pendingSeek.pendingPositionOffset = timeUs;
    }

    /**
     * The overlays are activated regardless; the result is true when no external timeline is set
     * or it reports finished.
     */
    private boolean finishScrollIdle() {
        boolean isBusy = externalTimeline != null ? externalTimeline.isFinished() : true;
        foregroundHelper.activate();
        if (zoomLinkedIcon != null) {
            zoomLinkedIcon.setOffsets(clipSeekHelper.getSplitPositions());
            zoomLinkedIcon.activate();
        }
        if (denseLine != null) {
            denseLine.activate();
        }
        return isBusy;
    }

    /**
     * Does something only while the drawer is suspended, which finishZoom sets. It undoes the
     * whole pinch state and forgets the anchor clip.
     */
    private void endScaleSession() {
        if (this.clipSeekHelper.isSuspended()) {
            this.resetAfterScale();
            this.clipSeekHelper.deactivate();
            this.clipSeekHelper.setSuspended(false);
            this.stopAllDrags();
            this.pendingClipIndex = -1;
        }
    }

    /**
     * Link offsets are hidden in selectable mode or when the drawer is inactive; the dense line is
     * moved to the current offset.
     */
    private void updateDenseLine() {
        if (clipSeekHelper.isSelectableMode() || !clipSeekHelper.isActive()) {
            zoomLinkedIcon.setOffsets(null);
        }
        if (denseLine != null) {
            denseLine.setOffset(getDenseLineOffset());
            denseLine.notifyChanged();
        }
    }

    /**
     * scrolledOffset is -1 when unknown. The parcel constructor reads it after the superclass has
     * consumed its part, matching writeToParcel's order.
     */
    static class SavedState extends AbsSavedState {

        float scrolledOffset = -1;

        SavedState(Parcel superState,
                   ClassLoader classLoader) {
            super(superState, classLoader);
            scrolledOffset = superState.readFloat();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(scrolledOffset);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new ClassLoaderCreator<TimelineSeekBar.SavedState>() {

                    @Override
                    public TimelineSeekBar.SavedState createFromParcel(Parcel source,
                                                                       ClassLoader loader) {
                        return new TimelineSeekBar.SavedState(source, loader);
                    }

                    @Override
                    public TimelineSeekBar.SavedState createFromParcel(Parcel in) {
                        return new TimelineSeekBar.SavedState(in, null);
                    }

                    @Override
                    public TimelineSeekBar.SavedState[] newArray(int size) {
                        return new TimelineSeekBar.SavedState[size];
                    }
                };
    }

    /**
     * Maps the pinch lifecycle onto the view: begin records the anchor, each step rescales, end
     * rebuilds. Only the scale callbacks have bodies.
     */
    private class PinchZoomListener implements TouchEventListener {

        @Override
        public void onDown(MotionEvent e) {
        }

        @Override
        public void onSingleTap(MotionEvent e) {
        }

        @Override
        public void onFling(MotionEvent e, float x, float y, float velocityX, float velocityY) {
        }

        @Override
        public void onScroll(MotionEvent e, float distanceX, float distanceY) {
        }

        @Override
        public void onScaleEnd(ScaleDetector detector) {
            finishZoom();
        }

        @Override
        public void onScale(MotionEvent e, float scale, float focusX, float focusY) {
            zoomTo(scale);
        }

        @Override
        public void onScaleBegin(ScaleDetector detector) {
            endScaleGesture();
        }
    }

    /**
     * The animator supplies absolute values from 0 to the target; setValue turns them into
     * per-frame deltas. Frames at 0, 120 and 300 scroll by 0, 120 and 180. Each smoothScrollToTime
     * creates a new instance, so it starts at 0.
     */
    private class OffsetProperty extends IntProperty<View> {

        private int offset = 0;

        OffsetProperty(String propertyName) {
            super(propertyName);
        }

        @Override
        public Integer get(View object) {
            return offset;
        }

        @Override
        public void setValue(View object, int value) {
            scrollByOffset(value - offset);
            offset = value;
        }
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returns null when no cell is under the point.
         */
        private RecyclerView.ViewHolder findHolderAt(float x, float y) {
            View child = findChildViewUnder(x, y);
            return child != null ? getChildViewHolder(child) : null;
        }

        /**
         * Fires only off the handles and link icons, and only while long press is enabled. A
         * holder without an adapter position (-1) is clamped to position 0.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            RecyclerView.ViewHolder holder = findHolderAt(e.getX(), e.getY());
            if (holder != null) {
                if (!isOnSeekTarget(e)) {
                    int iconIndex = TimelineSeekBar.this.findLinkedIconAt(e);
                    if (iconIndex < 0 && gestureDetector.isLongpressEnabled()) {
                        int adapterPosition = Math.max(holder.getAdapterPosition(), 0);
                        onLongPressCell(adapterPosition);
                    }
                }
            }
            if (zoomLinkedIcon.isLinkVisible()) {
                zoomLinkedIcon.clearSelection();
            }
        }

        /**
         * Returns true with no action; taps are handled in onSingleTapUp.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        /**
         * Acts on the up of the first tap without waiting for double-tap confirmation. A missing
         * holder gives position -1.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            RecyclerView.ViewHolder viewHolder = findHolderAt(e.getX(), e.getY());
            if (!isOnSeekTarget(e)) {
                int position = viewHolder != null ? viewHolder.getAdapterPosition() : -1;
                handleSingleTap(e, viewHolder, position);
            }
            return true;
        }

        /**
         * A double tap over empty space is ignored; a missing adapter position is clamped to 0.
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            Logger.error(StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            RecyclerView.ViewHolder viewHolder = findHolderAt(e.getX(), e.getY());
            if (viewHolder == null) {
                return true;
            }
            int adapterPosition = Math.max(viewHolder.getAdapterPosition(), 0);
            onDoubleTapCell(adapterPosition);
            return true;
        }
    }

    /**
     * Returning true consumes the fling, so RecyclerView flings only while touchScrollListener is
     * attached.
     */
    private final RecyclerView.OnFlingListener flingListener =
            new RecyclerView.OnFlingListener() {
                @Override
                public boolean onFling(int velocityX, int velocityY) {
                    return !extraScrollListeners.contains(touchScrollListener);
                }
            };

    private final RecyclerView.OnScrollListener touchScrollListener =
            new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // A call with no movement on either axis does nothing.
                    if (dx == 0) {
                        if (dy == 0) {
                            return;
                        }
                    }
                    notifyExternalScroll(dx, dy);
                    TimelinePosition position = getCurrentUsInfo();
                    if (position == null) {
                        Logger.error(StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""));
                        return;
                    }
                    totalScrollX += dx;
                    final int scrollState = getScrollState();
                    // Progress is flagged while settling or dragging only after the total drift
                    // reaches the touch slop. With a slop of 24, a total of 10 is not flagged and
                    // 30 is, unless the drag began more than 300 ms ago, which clears the flag.
                    boolean dispatchProgress =
                            scrollState == SCROLL_STATE_SETTLING
                                    || scrollState == SCROLL_STATE_DRAGGING;
                    if (dispatchProgress) {
                        dispatchProgress = Math.abs(totalScrollX) >=
                                ViewConfiguration.get(getContext()).getScaledTouchSlop();
                        if (scrollState == SCROLL_STATE_DRAGGING
                                && getScrollStateElapsed(scrollState) > 300L) {
                            dispatchProgress = false;
                        }
                    }
                    // Each frame's position is recorded so a configuration change can restore it.
                    setPendingSeek(position.clipIndex, position.offsetUs);
                    eventDispatcher.dispatchSeekChanged(TimelineSeekBar.this,
                            position.clipIndex,
                            position.offsetUs, dx,
                            dispatchProgress);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // The time is stored before the early returns so getScrollStateElapsed always
                    // sees every state change.
                    scrollStateTimes.put(newState, System.currentTimeMillis());
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        return;
                    }
                    TimelinePosition position = getCurrentUsInfo();
                    if (position == null) {
                        Logger.error(StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""));
                        return;
                    }
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        userScrolling = true;
                        eventDispatcher.dispatchSeekStarted(TimelineSeekBar.this,
                                position.clipIndex,
                                position.offsetUs);
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // At idle the drift resets and the listener detaches itself; touch
                        // handling attaches it again for the next drag.
                        totalScrollX = 0;
                        removeOnScrollListener(touchScrollListener);
                        clearPendingScroll();
                        eventDispatcher.dispatchSeekFinished(TimelineSeekBar.this,
                                position.clipIndex,
                                position.offsetUs);
                    }
                }
            };

    /**
     * Stays attached for the view's lifetime and moves every overlay by each delta, whether from a
     * user scroll or a synthetic dispatchScrollDelta.
     */
    private final RecyclerView.OnScrollListener internalScrollListener = new ItemViewHolder() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            eventDispatcher.dispatchScrollStateChanged(recyclerView, newState);

            // Each change of scroll state triggers a thumbnail prefetch for the next span.
            preloadNextCells();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            eventDispatcher.dispatchScrolled(recyclerView, dx, dy);
            if (clipSeekHelper.isActive()) {
                clipSeekHelper.addOffset(dx);
            }
            foregroundHelper.addOffset(dx);
            foregroundHelper.notifyChanged();
            if (zoomLinkedIcon != null) {
                zoomLinkedIcon.notifyChanged();
            }
            if (denseLine != null) {
                denseLine.setOffset(TimelineSeekBar.this.getDenseLineOffset());
            }
        }
    };

    /**
     * Every structural change in the clip list rebuilds the cells and clears the selection with
     * adapter position -1.
     */
    @Override
    public void onItemRemoved(int index, EditableClip item) {
        Logger.error(logTag, StringDecoder.decode("", ""));
        TimelineSeekBar.this.syncTimelineState();
        TimelineSeekBar.this.deselectCell(-1);
    }

    @Override
    public void onItemInserted(int index, EditableClip item) {
        Logger.error(logTag, StringDecoder.decode("", ""));
        TimelineSeekBar.this.syncTimelineState();
        TimelineSeekBar.this.deselectCell(-1);
    }

    @Override
    public void onItemMoved(EditableClip item, int fromIndex, int toIndex) {
        Logger.error(logTag, StringDecoder.decode("", ""));
        TimelineSeekBar.this.syncTimelineState();
        TimelineSeekBar.this.deselectCell(-1);
    }

    @Override
    public void onItemsReplaced(List<EditableClip> list) {
        Logger.error(logTag, StringDecoder.decode("", ""));
        TimelineSeekBar.this.syncTimelineState();
        TimelineSeekBar.this.deselectCell(-1);
    }

    /**
     * An index of -1 clears the selection; any other index selects that clip.
     */
    @Override
    public void onItemSelected(int index, EditableClip item) {
        if (index != -1) {
            TimelineSeekBar.this.setSelectIndex(index);
        } else {
            TimelineSeekBar.this.deselectCell(-1);
        }
    }

    /**
     * Gives haptic feedback and forwards the event only while editing.
     */
    @Override
    public void onTrimLimit(int what) {
        AppUtils.performHapticTick(TimelineSeekBar.this);
        this.dispatchCellAction(what);
    }

    /**
     * After a trim, the trimmed edge goes under the center line. For the left handle, that is the
     * end of the previous clip minus its overlap's valid duration, or time 0 of this clip when
     * there is no previous clip. For the right handle it is the last microsecond of this clip: a
     * duration of 5,000,000 gives 4,999,999.
     */
    @Override
    public void onClipTrimmed(int what, long trimStart, long trimEnd) {
        this.syncTimelineState();
        if (this.zoomLinkedIcon != null) {
            this.zoomLinkedIcon.clearTimestamp(what, trimStart, trimEnd);
            this.zoomLinkedIcon.setOffsets(this.clipSeekHelper.getSplitPositions());
        }
        CellClipBundle trackData = new CellClipBundle();
        trackData.cellClips = this.cellAdapter.getCellClips();
        trackData.markers = this.cellAdapter.getMarkers();
        int scrollIndex;
        long scrollTimeUs;
        if (this.isLeftHandle) {
            scrollIndex = what - 1;
            EditableClip previewClip =
                    MediaClipManager.getInstance(this.context)
                            .getClipAt(scrollIndex);
            if (previewClip != null) {
                scrollTimeUs =
                        previewClip.getTimelineDuration()
                                - previewClip.getOverlapInfo().getValidDurationUs();
            } else {
                scrollTimeUs = 0L;
                scrollIndex = what;
            }
        } else {
            EditableClip previewClip =
                    MediaClipManager.getInstance(this.context)
                            .getClipAt(what);
            scrollTimeUs = 0;
            if (previewClip != null) {
                scrollTimeUs = previewClip.getTimelineDuration() - 1;
            }
            scrollIndex = what;
        }
        this.scrollToTime(scrollIndex, scrollTimeUs);
        // Sent after the scroll, and only in selectable mode.
        this.dispatchDrag(what, trimStart, trimEnd);
    }

    @Override
    public void onLayoutDone() {
    }

    /**
     * Ends any suspended pinch before clearing the selection. The foreground rebuild is posted so
     * it runs after the current callback.
     */
    @Override
    public void onReset() {
        this.endScaleSession();
        this.updateDenseLine();
        this.clipSeekHelper.resetSelection();
        this.clipSeekHelper.setCurrentClip(-1);
        this.mainHandler.post(this::refreshForeground);
    }

    @Override
    public void onPositionChanged(int what, boolean isFlag) {
        if (zoomLinkedIcon != null) {
            zoomLinkedIcon.setIndex(what);
            zoomLinkedIcon.setOffsets(clipSeekHelper.getSplitPositions());
        }
        // Remembered for the next onClipTrimmed.
        isLeftHandle = isFlag;
        this.dispatchSelectFlag(what, isFlag);
    }

    @Override
    public void onClipRangeChanged(int index, long timeUs, long duration) {
        if (this.zoomLinkedIcon != null) {
            this.zoomLinkedIcon.setTimestamp(index, timeUs, duration);
            this.zoomLinkedIcon.setOffsets(this.clipSeekHelper.getSplitPositions());
        }
        // Forwarded to listeners only while editing.
        this.dispatchProgress(index, timeUs, duration);
    }

    @Override
    public void onLeftTrimStart(int what) {
        AppUtils.performHapticTick(TimelineSeekBar.this);
        this.dispatchCellPressed(what);
    }

    @Override
    public void onSelectRectChanged(int index, RectF rect) {
        // The new bounds are passed along with the clip under the center line.
        int clipIndex = resolveClipIndex();
        eventDispatcher.dispatchBoundsChanged(TimelineSeekBar.this, rect, clipIndex);
    }

    @Override
    public void onRightTrimStart(int what) {
        AppUtils.performHapticTick(TimelineSeekBar.this);
        this.dispatchCellChanged(what);
    }

    /**
     * Redraws on the next animation frame instead of at once.
     */
    @Override
    public void onItemInvalidated(BaseTimelineItem denseLineView) {
        ViewCompat.postInvalidateOnAnimation(TimelineSeekBar.this);
    }

    @Override
    public void onItemChanged(int what, EditableClip item) {
        Logger.error(logTag, StringDecoder.decode("", ""));
        this.syncTimelineState();
    }

    /**
     * Does nothing while busy or editing. It places the target through the layout, without
     * animation, and keeps the SeekInfo so a following seekToTimeSmooth to the same target only
     * resets helper state.
     */
    public void seekToTime(int index, long timeUs) {
        if (this.shouldBlockUpdate()) {
            return;
        }
        final List<CellClipInfo> rects = this.cellAdapter.getCellClips();
        this.pendingScroll =
                this.timeCalculator.locateSeekInfo(rects, index, timeUs);
        this.setPendingSeek(index, timeUs);
        this.applyPendingScroll(this.pendingScroll);
        this.resetHelperState();
    }

    /**
     * Selection indices are read before they are cleared, so listeners get the previous selection.
     * The adapter refresh is posted.
     */
    void deselectCell(int adapterPosition) {
        final int clipIndex = getSelectClipIndex();
        int trackIndex = resolveClipIndex();
        mainHandler.post(this::refreshAdapter);
        clipSeekHelper.setCurrentClip(-1);
        if (zoomLinkedIcon != null) {
            zoomLinkedIcon.setIndex(-1);
        }
        if (foregroundHelper != null) {
            foregroundHelper.setIndex(-1);
            foregroundHelper.notifyChanged();
        }
        eventDispatcher.dispatchLayoutChanged(TimelineSeekBar.this, clipIndex,
                trackIndex, adapterPosition);
    }

    public void setSelectIndex(int clipIndex) {
        if (clipIndex >= 0) {
            selectCell(clipIndex);
        } else {
            deselectCell(-1);
        }
    }

    /**
     * Repeating the last seekToTime target only resets the helpers. Otherwise the distance is
     * scrolled, or laid out directly when far.
     */
    public void seekToTimeSmooth(int clipIndex, long timeUs) {
        if (shouldBlockUpdate()) {
            return;
        }
        if (isPendingScrollAt(clipIndex, timeUs)) {
            resetHelperState();
            return;
        }
        clearPendingScroll();
        SeekBarLayoutInfo scrollInfo = computeScrollInfo(clipIndex, timeUs);
        if (scrollInfo == null) {
            return;
        }
        setPendingSeek(clipIndex, timeUs);
        applyScrollInfo(scrollInfo.offsets, (int) scrollInfo.offset);
    }

    public void setShowOverlay(boolean show) {
        foregroundHelper.setShowCutMode(show);
        foregroundHelper.notifyChanged();
    }

    /**
     * While an animation runs, a new call is dropped and its listener is never called. When no
     * target exists, the listener gets an immediate end with an empty animator. Otherwise the view
     * scrolls to the target over 100 ms.
     */
    public void smoothScrollToTime(int clipIndex, long timeUs, Animator.AnimatorListener listener) {
        if (smoothScrolling) {
            Logger.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        clearPendingScroll();
        SeekBarLayoutInfo scrollInfo = computeScrollInfo(clipIndex, timeUs);
        if (scrollInfo == null) {
            if (listener != null) {
                listener.onAnimationEnd(EmptyAnimator.EMPTY);
            }
            return;
        }
        setSmoothScrolling(true);
        setPendingSeek(clipIndex, timeUs);
        ObjectAnimator animator =
                ObjectAnimator.ofInt(this,
                        new OffsetProperty(StringDecoder.decode("", "")),
                        0, Math.round(scrollInfo.offset))
                        .setDuration(100);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setSmoothScrolling(false);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    /**
     * True when the first or last cell is fully visible.
     */
    public boolean isAtEdge() {
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        return firstVisible == 0 || lastVisible == cellAdapter.getItemCount() - 1;
    }

    /**
     * True only when this view is idle and the external timeline, if set, is idle too.
     */
    public boolean isIdle() {
        final boolean isBusy = externalTimeline != null ? externalTimeline.isIdle() : true;
        return getScrollState() != SCROLL_STATE_IDLE ? false : isBusy;
    }

    public void addScrollCallback(ItemViewHolder listener) {
        this.eventDispatcher.addScrollListener(listener);
    }

    public void removeScrollCallback(ItemViewHolder listener) {
        this.eventDispatcher.removeScrollListener(listener);
    }

    public void addTimelineListener(OnSeekListener listener) {
        this.eventDispatcher.addSeekBarListener(listener);
    }

    public void removeTimelineListener(OnSeekListener listener) {
        this.eventDispatcher.removeSeekBarListener(listener);
    }

    /**
     * The layout is built on the calling thread; applying it is moved to the main thread when
     * called from another thread.
     */
    public void syncTimelineState() {
        final CellClipBundle data = this.timeCalculator.buildCellLayout(-1);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyTimelineState(data);
        } else {
            this.mainHandler.post(() -> applyTimelineStateOnMain(data));
        }
    }

    /**
     * If the pinch left the size unchanged, the session ends at once. Otherwise the layout is
     * rebuilt at the new size and the view jumps back to the anchor time. Touch is blocked, and
     * the drawer stays suspended, until the zoom handler's 1001 message 200 ms later; a repeated
     * call restarts that delay.
     */
    public void finishZoom() {
        TimelineSeekBar.this.stopScroll();
        final float newRenderSize = CellItemHelper.getPerSecondRenderSize();
        clipSeekHelper.setSuspended(true);
        if (lastRenderSize == newRenderSize) {
            endScaleSession();
        } else {
            syncTimelineState();
            this.scrollToTime(pendingClipIndex, lastUs);
            ignoreAllTouch = true;
            zoomHandler.removeMessages(1001);
            zoomHandler.sendEmptyMessageDelayed(1001, 200);
        }
    }

    /**
     * Returns null when no cell is at the snap position, the cell is not bound to a clip, or the
     * scroll offset is Integer.MIN_VALUE. timestampUs adds the clip's start offset to the time
     * within the clip.
     */
    public TimelinePosition getCurrentUsInfo() {
        int trackIndex = positionTracker.findSnapPosition();
        CellClipInfo cell = cellAdapter.getCellClipAt(trackIndex);
        if (cell == null) {
            return null;
        }
        int scrollX = positionTracker.calculateScrollOffset();
        if (cell.position < 0 || scrollX == Integer.MIN_VALUE) {
            return null;
        }
        long timeUs = timeCalculator.calcCellPosition(cell, scrollX);
        TimelinePosition info = new TimelinePosition();
        info.clipIndex = cell.position;
        info.offsetUs = timeUs;
        info.timestampUs = timeCalculator.addClipStartOffset(info.clipIndex, timeUs);
        return info;
    }

    /**
     * Skipped while the drawer is active.
     */
    public void startFlingScroll() {
        if (this.clipSeekHelper.isActive()) return;
        this.clipSeekHelper.checkSelectVisibility();
    }

    /**
     * Uses the live layout when possible, then the saved offset, and -1 when neither is known.
     */
    public float getCurrentScrolledOffset() {
        int index = positionTracker.findSnapPosition();
        if (index > -1 && index < cellAdapter.getItemCount()) {
            return getCellOffset(index);
        }
        if (savedState != null && savedState.scrolledOffset != -1) {
            return savedState.scrolledOffset;
        }
        return -1;
    }

    public void setAllowZoom(boolean allow) {
        clipSeekHelper.setScrollable(allow);
    }

    public void setAllowForeDrawable(boolean allow) {
        foregroundHelper.setVisible(allow);
    }

    /**
     * An existing selection is cleared while the drawer is still in selectable mode, before the
     * flag changes.
     */
    public void setAllowSelected(boolean allow) {
        if (clipSeekHelper.isSelectableMode()) {
            deselectCell(-1);
        }
        clipSeekHelper.setSelectable(allow);
    }

    public void setAllowSeek(boolean allow) {
        clipSeekHelper.setEdgeVisible(allow);
    }

    public void setAllowDoubleResetZoom(boolean allow) {
        allowDoubleResetZoom = allow;
    }

    public void setAllowZoomLinkedIcon(boolean allow) {
        zoomLinkedIcon.setEnabled(-1, allow);
        zoomLinkedIcon.notifyChanged();
    }

    /**
     * The helper flag is set now; the foreground update is posted to the view's queue.
     */
    public void setShowDarken(boolean show) {
        timelineDuration.setDimmed(show);
        post(() -> setDarkenVisible(show));
    }

    public void setShowVolume(boolean show) {
        timelineDuration.setUnlinkMode(show);
        post(() -> setVolumeVisible(show));
    }

    public void setShowPencil(boolean show) {
        timelineDuration.setEditMode(show);
        post(() -> setPencilVisible(show));
    }

    /**
     * The previous dense line is stopped before it is replaced. The new one is positioned at once
     * so its first draw matches the scroll.
     */
    public void setDenseLine(BaseTimelineItem denseLine) {
        if (this.denseLine != null) {
            this.denseLine.onStart();
        }
        this.denseLine = denseLine;
        if (this.denseLine != null) {
            this.denseLine.setListener(this);
            this.denseLine.setOffset(getDenseLineOffset());
        }
    }

    /**
     * Selection and the double-tap zoom reset are only on when no external timeline is linked.
     */
    public void setExternalTimeline(ExternalTimeline externalTimeline) {
        this.externalTimeline = externalTimeline;
        setAllowSelected(this.externalTimeline == null);
        setAllowDoubleResetZoom(this.externalTimeline == null);
    }

    public void setIgnoreAllTouchEvent(boolean ignoreAllTouchEvent) {
        this.ignoreAllTouch = ignoreAllTouchEvent;
    }

    public boolean isSeekActive() {
        return clipSeekHelper.isEditable();
    }

    public void setFindIndexDelegate(CellTypeProvider delegate) {
        this.findIndexDelegate = delegate;
    }

    /**
     * The drawer's selection counts in selectable mode, otherwise the foreground's, and -1 when
     * neither has one.
     */
    public int getSelectClipIndex() {
        if (clipSeekHelper.isSelectableMode()) {
            return clipSeekHelper.getIndex();
        } else if (foregroundHelper.isSelected()) {
            return foregroundHelper.getIndex();
        }
        return -1;
    }

    /**
     * Returns -1 when no cell is at the snap position.
     */
    public int getCurrentClipIndex() {
        int index = positionTracker.findSnapPosition();
        CellClipInfo cell = cellAdapter.getCellClipAt(index);
        return cell != null ? cell.position : -1;
    }

    public long getTotalDuration() {
        return timelineDuration.getTotalTimestampUs();
    }

    /**
     * Detaching any touch listener also stops seek reporting from touchScrollListener.
     */
    @Override
    public void removeOnItemTouchListener(RecyclerView.OnItemTouchListener listener) {
        super.removeOnItemTouchListener(listener);
        removeOnScrollListener(touchScrollListener);
    }

    /**
     * Sends a cancel straight to RecyclerView's own onTouchEvent so its drag tracking ends, then
     * stops any fling. The far-negative coordinates let this view's handlers recognise the event
     * and skip it.
     */
    public void cancel() {
        if (externalTimeline != null) {
            externalTimeline.cancel();
        }
        long now = SystemClock.uptimeMillis();
        TimelineSeekBar.super.onTouchEvent(
                MotionEvent.obtain(now, now,
                        MotionEvent.ACTION_CANCEL,
                        -2.1474836E09F,
                        -2.1474836E09F, 0));
        TimelineSeekBar.this.stopScroll();
    }

    @Override
    public void removeOnScrollListener(RecyclerView.OnScrollListener listener) {
        super.removeOnScrollListener(listener);
        // The internal listener was never in the mirror list, so only other listeners are removed
        // from it.
        if (listener != internalScrollListener) {
            extraScrollListeners.remove(listener);
        }
    }
}

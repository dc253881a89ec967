/*
 * A vertically stacked timeline editor built on RecyclerView. Each child is itself a horizontal
 * RecyclerView row, as findPanelAt casts them. The panel registers itself as its own
 * OnItemTouchListener and feeds touches to a GestureDetectorCompat for taps, double taps and long
 * presses, and to a TimelineGestureDetector for two-finger zoom. The selected item lives in
 * selectedItem and touchState, which draws it floating over the rows while the real item view is
 * hidden. Scrolling any row is mirrored onto every other row and the linked view through
 * scrollAll. A drag ends in finishDrag, which turns the pixel displacement into a timestamp
 * through timelineDelegate and seeks there.
 */
package com.jalralin.track.layouts;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.animation.AnimatorListenerAdapter;
import app.timeline3.CellStyle;
import app.clip.ClipChangeListener;
import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.exception.ScrollPanelByException;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.track.TimelineListener;
import com.jalralin.track.TrackContainer;
import com.jalralin.track.TrackDelegate;
import com.jalralin.track.TrackEventListener;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.CellItemHelper;
import app.report.CrashReporter;
import app.gesture.ScaleDetector;
import gesture.ScaleListenerBase;
import app.editor.playback.HistoryManager;
import app.build.AttrIds;
import state.ScrollInfo;
import state.SeekState;
import state.SliderState;
import strings.StringDecoder;
import app.timeline.TrackListAdapter;
import app.track.view.CellLinesView;
import app.track.view.IntProperty;
import app.track.view.ScrollDirectionFilter;
import app.track.view.TouchScrollInterceptor;
import app.track.view.TrackLayoutUtils;
import app.util.AppLog;
import app.util.DensityUtils;
import app.util.ReflectionUtils;
import viewstate.ParcelableViewState;
import app.timeline2.TimelineGestureDetector;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimelinePanel extends RecyclerView implements TimelineListener, RecyclerView.OnItemTouchListener, ClipChangeListener, CellPosition.SelectionListener {
    /**
     * Constructor signature tried first by instantiateTrackView, so a delegate class with a
     * (Context) constructor is preferred over a no-argument one.
     */
    private final static Class<?>[] CONTEXT_ARG_TYPES = { Context.class };
    private final String tag = StringDecoder.decode("", "");
    /**
     * 1 s is 1,000,000 µs, and times 0.01 gives 10,000 µs. clampSeekRange and clampSeekTimestamp
     * use it to keep a seek this far inside the selected clip's start or end.
     */
    private static final long MIN_SEEK_STEP_US = (long) (TimeUnit.SECONDS.toMicros(1L) * 0.01F);
    private LinearLayoutManager layoutManager;
    private TrackListAdapter adapter;
    private TimelineDelegate timelineDelegate;
    private TimelineGestureDetector scaleDetector;
    private Runnable pendingScrollTask;
    private DragScrollTask dragScrollTask;
    private Runnable pendingLayoutTask;
    /**
     * -1 means no pending seek. Taps and double taps set it, and getSeekTimestampUsAfterActionUp
     * consumes it once on the next up or cancel.
     */
    private long pendingSeekUs = -1L;
    private TrackItemLayout selectedItem;
    private TrackItemLayout dragSourceItem;
    private CellPosition touchState;
    private CellLinesView decorator;
    private Handler mainHandler;
    /**
     * Pixel offset that scrollToSelection passes to scrollToPositionWithOffset. It stays
     * Integer.MIN_VALUE until setPendingScrollPositionOffset is called.
     */
    private int pendingScrollOffset = Integer.MIN_VALUE;
    /**
     * Horizontal extent of the item captured at long press. autoScrollEdge compares the dragged
     * extent against it to decide whether the item still sits over its own slot.
     */
    private float itemStartX = 0.0F;
    private float itemEndX = 0.0F;
    private boolean horizontalEnabled = true;
    private boolean verticalEnabled = true;
    /**
     * Both flags are chosen from the first movement in onInterceptTouchEvent. The layout manager's
     * canScrollVertically and canScrollHorizontally read them, and dragging an item overrides
     * both. By default only horizontal is allowed.
     */
    private boolean horizontalScrollAllowed = true;
    private boolean verticalScrollAllowed = false;
    /**
     * Set by a multi-touch gesture, or by a zoom that ends during a smooth scroll. While true,
     * onTouchEvent does no drag handling until up or cancel clears it.
     */
    private boolean interceptingTouch = false;
    /**
     * Set on each ACTION_DOWN. The first moveTo afterwards clears the rows' scroll listeners once
     * and resets it.
     */
    private boolean pendingVerticalCheck = false;
    /**
     * Sum of deltaX while a drag stays inside its original track cell. Once its magnitude passes
     * the delegate's drag threshold, auto scroll is switched off for the rest of the drag.
     */
    private float accumulatedScroll = 0.0F;
    private boolean autoScrollAllowed = true;
    /**
     * Completely visible row positions, refreshed on each vertical scroll and by
     * updateVisibleRange. isAtLastVisible reads lastVisibleIndex.
     */
    private int firstVisibleIndex = -1;
    private int lastVisibleIndex = -1;
    /**
     * Set when a highlight could not find its view yet. The next child attach, or the next
     * onItemSelected, retries the highlight.
     */
    private boolean scrollToItemPending = false;
    private float touchStartX;
    private float touchStartY;
    private int touchSlop;
    private ScrollDirectionFilter itemSpacing;
    private float perSecondSize;
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener;
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView.OnScrollListener stateScrollListener;
    /**
     * Seek timestamp when the drag started. getPendingScrollPx turns the gap to the current seek
     * into pixels, which is how far the content has scrolled under the drag.
     */
    private long seekStartUs;
    /**
     * Long.MIN_VALUE means no previous tick. computeEdgeScroll and handleEdgeDrag use these to
     * pace auto scroll over time.
     */
    private long lastFlingTimeMs;
    private long lastSeekTimeMs;
    private Context context;
    private androidx.core.view.GestureDetectorCompat gestureDetector;
    private float downX;
    private float downY;
    private SavedState savedState;
    /**
     * zooming and zoomFinishing track the zoom lifecycle between isDragging, onScrollStart and the
     * message-1000 handler. skipNextSeek makes the next bare up or cancel skip its seek.
     * longPressSuppressed swallows the long press that follows a two-finger gesture.
     */
    private boolean zooming = false;
    private boolean zoomFinishing = false;
    private boolean skipNextSeek = false;
    private boolean longPressSuppressed = false;
    private boolean smoothScrolling = false;
    /**
     * Persists the scroll offset plus the selected layer and track index, with -1 meaning none.
     * writeToParcel and the Parcel constructor must keep the same field order.
     */
    static class SavedState extends ParcelableViewState {
        int selectedIndex = -1;
        int selectedRow = -1;
        float scrollOffset = -1F;

        /**
         * A ClassLoaderCreator, so the framework can supply a loader. The plain variant passes
         * null to the constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.ClassLoaderCreator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in, null);
                    }

                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        SavedState(Parcel source, ClassLoader loader) {
            super(source, loader);
            // Reads in exactly the order writeToParcel writes, after the superclass state.
            this.selectedIndex = source.readInt();
            this.selectedRow = source.readInt();
            this.scrollOffset = source.readFloat();
        }

        /**
         * Wraps the superclass state. The fields keep their -1 defaults until onSaveInstanceState
         * fills them.
         */
        SavedState(Parcelable source) {
            super(source);
        }

        @Override
        public void writeToParcel(Parcel destination, int flags) {
            super.writeToParcel(destination, flags);
            destination.writeInt(this.selectedIndex);
            destination.writeInt(this.selectedRow);
            destination.writeFloat(this.scrollOffset);
        }
    }


    public TimelinePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructor paths go through initPanel, here with defStyleAttr 0.
        initPanel(context, attrs, 0);
    }

    /**
     * Most code calls this before reading selectedItem's clip or indices, since a hit test can
     * yield a layout with no item.
     */
    private boolean hasValidItem(TrackItemLayout item) {
        return item != null && item.isValid();
    }

    private boolean hasRect(TrackItemLayout item) {
        return item != null && item.hasRect();
    }

    private ClipItem getItemInfo(TrackItemLayout item) {
        return item != null ? item.clip : null;
    }

    private RectF getItemRect(TrackItemLayout item) {
        return item != null ? item.rect : null;
    }

    private int getItemIndex(TrackItemLayout item) {
        return item != null ? item.layerIndex : -1;
    }

    private int getItemRow(TrackItemLayout item) {
        return item != null ? item.trackIndex : -1;
    }

    /**
     * Creates at most one task, which resets the scroll flags and seeks to the current seek
     * timestamp, then nulls itself. runPendingScroll runs it when a row goes idle. While the task
     * exists, getSeekTimestamp and getSeekTimestampUsAfterActionUp return -1 and updateTouchTarget
     * does nothing.
     */
    private void postPendingScroll() {
        if (pendingScrollTask == null) {
            pendingScrollTask = () -> {
                AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                pendingScrollTask = null;
                SeekState seekState = timelineDelegate.getSeekState();
                resetScrollFlags();
                seekTo(seekState.timestamp);
            };
            AppLog.error(tag, StringDecoder.decode("", ""));
        }
    }

    /**
     * Loads the delegate class named in the layout attribute, expanding short names with
     * resolveClassName. A null or blank name returns null, and TimelineDelegate then gets a null
     * delegate. Any reflective failure becomes an IllegalStateException that carries the
     * attribute's position description.
     */
    private TrackDelegate instantiateTrackView(Context context, String className, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TrackDelegate trackView = null;

        Object[] args = null;
        if (className != null) {
            className = className.trim();
            if (!className.isEmpty()) {
                className = resolveClassName(context, className);

                try {
                    ClassLoader classLoader;
                    // In the layout editor the panel's own class loader is used instead of the
                    // context's.
                    if (isInEditMode()) {
                        classLoader = this.getClass().getClassLoader();
                    } else {
                        classLoader = context.getClassLoader();
                    }

                    Class<? extends TrackDelegate> viewClass =
                            classLoader.loadClass(className).asSubclass(TrackDelegate.class);

                    Constructor<? extends TrackDelegate> constructor;
                    try {
                        constructor = viewClass.getConstructor(CONTEXT_ARG_TYPES);
                        // For the no-argument constructor args stays null, which
                        // Constructor.newInstance accepts as zero arguments.
                        args = new Object[] {context};
                    } catch (NoSuchMethodException e) {
                        try {
                            constructor = viewClass.getConstructor();
                        } catch (NoSuchMethodException e2) {
                            // Chains the first lookup failure under the second, so both missing
                            // signatures show in the stack trace.
                            e2.initCause(e);
                            throw new IllegalStateException(
                                    attrs.getPositionDescription() + StringDecoder.decode("", "") + className, e2);
                        }
                    }

                    // Lets a non-public constructor be called.
                    constructor.setAccessible(true);
                    trackView = constructor.newInstance(args);

                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(
                            attrs.getPositionDescription() + StringDecoder.decode("", "") + className, e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(
                            attrs.getPositionDescription() + StringDecoder.decode("", "") + className, e);
                } catch (InstantiationException e) {
                    throw new IllegalStateException(
                            attrs.getPositionDescription() + StringDecoder.decode("", "") + className, e);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(
                            attrs.getPositionDescription() + StringDecoder.decode("", "") + className, e);
                } catch (ClassCastException e) {
                    throw new IllegalStateException(
                            attrs.getPositionDescription() + StringDecoder.decode("", "") + className, e);
                }
            }
        }
        return trackView;
    }

    /**
     * Builds at most one task that calls applyLayout for selectedItem with the current left-edge
     * flag. selectedItem is read when the task runs, not when it is built. runPendingLayout runs
     * it on the next select-mode move and then clears it.
     */
    private void scheduleLayoutTask() {
        if (pendingLayoutTask == null) {
            pendingLayoutTask = () -> {
                timelineDelegate.applyLayout(TimelinePanel.this, selectedItem.layerIndex, selectedItem.trackIndex,
                        touchState.isLeftEdge());
                AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            };
            AppLog.error(tag, StringDecoder.decode("", ""));
        }
    }

    private void postUpdateVisibleRange() {
        // Posted so the visible range is read after the adapter notifications above have had a
        // chance to lay out.
        mainHandler.post(this::updateVisibleRange);
    }

    /**
     * Shifts touches that land in the padding into row content. Example: height 500, paddingBottom
     * 40, y 480 becomes 480 - 40 - 5 = 435. The top padding shift is skipped in drag mode. The
     * event is changed in place, so RecyclerView sees the shifted coordinates too.
     */
    private void offsetEventForEdge(MotionEvent event) {
        float touchY = event.getY();
        int viewHeight = getHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        if (touchY < viewHeight && touchY > viewHeight - paddingBottom) {
            event.offsetLocation(0.0F, -paddingBottom - 5);
        } else if (touchY > 0.0F && touchY < paddingTop && !touchState.isDragMode()) {
            event.offsetLocation(0.0F, paddingTop + 5);
        }
    }

    private void postFinishDrag() {
        // Commits the selection five animation frame delays later, after the adapter refresh that
        // precedes it has been laid out.
        postDelayed(this::releaseSelection, ValueAnimator.getFrameDelay() * 5L);
    }

    private void restoreScrollPosition() {
        // This local is the delegate's float scroll offset, distinct from the int field
        // scrollToSelection uses. The saved state's offset is the fallback, and when both are
        // negative nothing is scrolled.
        float pendingScrollOffset = getPendingScrollOffset();
        float savedScrollOffset = savedState != null ? savedState.scrollOffset : -1F;
        if (pendingScrollOffset < 0.0F && savedScrollOffset >= 0) {
            pendingScrollOffset = savedScrollOffset;
        }
        if (pendingScrollOffset < 0.0F && savedScrollOffset < 0) {
            AppLog.error(tag, StringDecoder.decode("", ""));
            return;
        }
        scrollToSelection();
        adapter.setScrollFallback(pendingScrollOffset);
    }

    private void postDelayedAlign(int row, int itemIndex) {
        // A row that is not laid out gets no retry. The retry waits twenty frame delays and posts
        // on the row view itself.
        View child = findPanelAt(row);
        if (child == null) {
            return;
        }
        child.postDelayed(() -> scrollToAndSelect(row, itemIndex),
                ValueAnimator.getFrameDelay() * 20L);
    }

    /**
     * With no selected clip, or either index -1, the list scrolls to position 0, which reverse
     * layout places at the bottom. Otherwise it scrolls to the clip's layer and highlights the
     * clip once it is laid out.
     */
    private void scrollToSelection() {
        ClipItem selectedItem = timelineDelegate.getSelectedClip();
        if (selectedItem == null || selectedItem.getLayerIndex() == -1 || selectedItem.getTrackIndex() == -1) {
            layoutManager.scrollToPositionWithOffset(0, pendingScrollOffset);
        } else {
            layoutManager.scrollToPositionWithOffset(selectedItem.getLayerIndex(), pendingScrollOffset);
            postDelayedHighlight(this, selectedItem.getLayerIndex(), selectedItem.getTrackIndex());
        }
    }

    private void postDelayedHighlight(View child, int row, int itemIndex) {
        // Five frame delays give the row time to lay out its children. scrollToPending flags a
        // retry if the view is still missing.
        child.postDelayed(() -> scrollToPending(row, itemIndex),
                ValueAnimator.getFrameDelay() * 5L);
    }

    /**
     * Accumulates horizontal movement only while auto scroll is on and the delegate reports the
     * dragged time range inside the original cell. Otherwise the sum resets to 0. Example:
     * threshold 30 and deltas 12, 12, 12 reach 36, which turns auto scroll off and updates the
     * item's offsets. resetDragState or onLongPress turn it back on.
     */
    private void trackAutoScrollEdge(ItemMetrics metrics, long leftTimeUs, long rightTimeUs) {
        TrackItemLayout selectedItem = this.selectedItem;
        int row = selectedItem.layerIndex;
        int itemIndex = selectedItem.trackIndex;
        if (autoScrollAllowed && timelineDelegate.isInsideTrack(leftTimeUs, rightTimeUs, row, itemIndex)) {
            accumulatedScroll += metrics.deltaX;
        } else {
            accumulatedScroll = 0.0F;
        }
        if (Math.abs(accumulatedScroll) > timelineDelegate.getDragThreshold()) {
            autoScrollAllowed = false;
            selectedItem.updateOffsets(timelineDelegate, true);
        }
    }

    /**
     * Returns -1 with no drop target, so finishDrag does not seek. The start handle sends the item
     * to a new layer through dragToStart, and otherwise it moves onto the target. The result is
     * the delegate's seek timestamp after the move, not a value computed from the argument.
     */
    private long dragToTime(float timeUs) {
        if (dragSourceItem == null) {
            return -1L;
        }
        if (touchState.isStartHandle()) {
            dragToStart(timeUs);
        } else {
            dragTowardSource(timeUs);
        }
        SeekState seekState = timelineDelegate.getSeekState();
        return seekState.timestamp;
    }

    /**
     * Runs for every attached row but acts only while a highlight is pending, the child has an
     * adapter position and the selected clip has both indices. The flag is cleared before posting,
     * so each pending state gets one retry.
     */
    private void highlightPendingItem(View child) {
        if (!scrollToItemPending) return;
        int positionIndex = getAdapterPositionOf(child);
        ClipItem selectedClip = timelineDelegate.getSelectedClip();
        if (positionIndex == -1 || selectedClip == null
                || selectedClip.getLayerIndex() == -1 || selectedClip.getTrackIndex() == -1) {
            return;
        }
        scrollToItemPending = false;
        postDelayedHighlight(child, selectedClip.getLayerIndex(), selectedClip.getTrackIndex());
        AppLog.error(tag, StringDecoder.decode("", "") + selectedClip.getLayerIndex() + StringDecoder.decode("", "") + selectedClip.getTrackIndex());
    }

    /**
     * Restores the previous item's look, then hit-tests at the original down point with
     * forceRefresh. The real item view is hidden with alpha 0 because touchState draws it in
     * onDrawOver. The item enters mode 2 and the delegate is told the drag began.
     */
    private void startLongPressDrag(float startX, float startY) {
        refreshItemBackground(selectedItem);
        selectedItem = findItemAt(null, touchStartX, touchStartY, true);
        if (!hasValidItem(selectedItem)) return;
        itemStartX = selectedItem.startX;
        itemEndX = selectedItem.endX;
        selectedItem.viewHolder.itemView.setAlpha(0.0F);
        applyItemState(selectedItem, 2);
        timelineDelegate.onItemDragStart(this, selectedItem.layerIndex, selectedItem.trackIndex);
        updateItemUnderTouch(startX, startY);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    // Reaches the handler of the detector wrapped by GestureDetectorCompat via reflection
    private void stopFlingMessages() {
        // Removes messages with what 2 from that handler. Any reflection failure is only printed,
        // so touch handling goes on.
        try {
            Object mGestureDetector = ReflectionUtils.findField(GestureDetectorCompat.class, StringDecoder.decode("", "")).get(gestureDetector);
            Object mGestureDetector2 = ReflectionUtils.findField(mGestureDetector.getClass(), StringDecoder.decode("", "")).get(mGestureDetector);
            ((Handler) ReflectionUtils.findField(mGestureDetector2.getClass(), StringDecoder.decode("", "")).get(mGestureDetector2)).removeMessages(2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void sendCancelEvent(MotionEvent event) {
        // Indices are read before resetSelectionState, because the reset can null selectedItem.
        int itemIndex = selectedItem != null ? selectedItem.layerIndex : -1;
        int row = selectedItem != null ? selectedItem.trackIndex : -1;
        resetSelectionState(3);
        timelineDelegate.dispatchItemTouch(TimelinePanel.this,
                event, itemIndex, row);
    }

    /**
     * Copies into touchState what it needs to draw and move the floating item: mode, rect,
     * drawable, top, left and right pixels at zero offset, and row offset and width. getEdgeTime
     * picks the edge value by mode, and a missing clip gives an empty name.
     */
    private void applyItemState(TrackItemLayout item, int mode) {
        touchState.setMode(mode);
        touchState.setItem(item);
        touchState.setEdgeIndex(getEdgeTime(item, mode));
        touchState.setItemName(item.clip != null ? item.clip.getTypeName() : "");
        touchState.setRect(item.rect);
        touchState.setDrawable(timelineDelegate.getItemDrawable(item.viewHolder, item.clip, false));
        touchState.setTop(timelineDelegate.getItemTop(item.viewHolder));
        touchState.setLeft(timelineDelegate.getLeftPx(item.clip, 0.0F));
        touchState.setRight(timelineDelegate.getRightPx(item.clip, 0.0F));
        touchState.setEdgeOffset(timelineDelegate.getRowOffset(item.viewHolder, item.clip));
        touchState.setEdgeWidth(timelineDelegate.getRowWidth(item.viewHolder, item.clip));
    }

    /**
     * True only for a selected item in select or drag mode that has both indices. It then unlocks
     * scrolling on both axes through canScrollVertically and canScrollHorizontally.
     */
    private boolean isDraggingItem() {
        if (selectedItem == null) {
            return false;
        }
        if (!touchState.isSelectMode() && !touchState.isDragMode()) {
            return false;
        }
        return selectedItem.layerIndex != -1 && selectedItem.trackIndex != -1;
    }

    /**
     * Runs only while touchState's drag offset is 0 or less. It narrows the live item rect to the
     * minimum width, anchored on the side not being dragged. Example: rect 100..300, min width 20,
     * left edge gives 280..300, and right edge gives 100..120.
     */
    private void updateSelectionBounds() {
        if (touchState.getDragOffset() > 0) {
            return;
        }
        int trackIndex = selectedItem.layerIndex;
        int itemIndex = selectedItem.trackIndex;
        float minWidth = timelineDelegate.getMinWidth();
        RecyclerView.ViewHolder holder = findViewHolder(trackIndex, itemIndex);
        RectF rect = getTargetRect(holder, trackIndex, itemIndex);
        if (rect != null) {
            RectF rect2 = new RectF(rect);
            if (touchState.isLeftEdge()) {
                rect2.left = rect2.right - minWidth;

            } else {
                rect2.right = rect2.left + minWidth;
            }
            touchState.setRect(rect2);
        }
    }

    private void clearSelectionIfSame(int trackIndex, int itemIndex) {
        // Only the removed cell's own selection is cleared, and only then is the delegate told.
        if (selectedItem != null && selectedItem.layerIndex == trackIndex &&
                selectedItem.trackIndex == itemIndex) {
            resetSelectionState(3);
            timelineDelegate.onSelectionCleared(this);
        }
    }

    /**
     * Returns touchState's own rect object, overwritten in place with the item's live rect when
     * the item is still laid out.
     */
    private RectF getSelectionBounds() {
        RectF rect = touchState.getRect();
        if (hasValidItem(selectedItem)) {
            int trackIndex = selectedItem.layerIndex;
            int itemIndex = selectedItem.trackIndex;
            RecyclerView.ViewHolder holder = findViewHolder(trackIndex, itemIndex);
            RectF itemRect = getTargetRect(holder, trackIndex, itemIndex);
            if (itemRect != null) {
                rect.set(itemRect);
            }
        }
        return rect;
    }

    /**
     * The delegate's drag time is capped at the maximum time. The scroll then animates by the
     * pixel equivalent of its gap from the current seek, so the playhead lands on it. A zero gap
     * only logs. The capped time is returned for finishDrag to seek to.
     */
    private long seekToDragTime(float targetX) {
        long maxSeekUs = timelineDelegate.getMaxTime();
        long startTime = timelineDelegate.computeDragTime(this, selectedItem.layerIndex, selectedItem.trackIndex,
                targetX, touchState.isLeftEdge());
        long seekUs = Math.min(maxSeekUs, startTime);
        adapter.notifyItemChanged(selectedItem.layerPosition);
        long deltaUs = seekUs - timelineDelegate.getSeekState().timestamp;
        float deltaPx = CellItemHelper.timestampUsConvertOffset(deltaUs);
        if (deltaPx != 0.0F) {
            animateSeekBy(deltaPx);
        } else {
            AppLog.error(tag, String.format(Locale.ENGLISH, StringDecoder.decode("", ""), deltaPx, deltaUs));
        }
        return seekUs;
    }

    /**
     * Forces a seek inside the selected clip. Example: start 0, end 5,000,000, ts 5,200,000 gives
     * 4,990,000, and ts 0 gives 10,000. When a timestamp qualifies for both branches, the end
     * branch wins.
     */
    private long clampSeekRange(long timestamp) {
        long rangeStart = selectedItem.clip.getTimelineStart();
        long rangeEnd = selectedItem.clip.getTimelineEnd();

        long clamped = timestamp <= rangeStart ? rangeStart + MIN_SEEK_STEP_US : timestamp;
        return timestamp >= rangeEnd ? rangeEnd - MIN_SEEK_STEP_US : clamped;
    }

    private void startPressDrag(float startX, float startY) {
        // Runs on ACTION_DOWN only when horizontal editing is enabled and touchState reports a
        // touch. It does work only in select mode.
        if (!horizontalEnabled || !touchState.isTouching()) {
            return;
        }
        touchState.setTouchPoint(startX, startY);
        if (touchState.isSelectMode()) {
            // Records the seek start and re-hits the item at the centre of the current rect. It
            // hides the item view again and reapplies the current mode, so a new gesture keeps
            // editing the same handle.
            lastSeekTimeMs = Long.MIN_VALUE;
            SeekState seekState = timelineDelegate.getSeekState();
            seekStartUs = seekState.timestamp;
            updateItemUnderTouch(startX, startY);
            RectF itemRect = touchState.getRect();
            selectedItem = findItemAt(null, itemRect.centerX(), itemRect.centerY(), false);
            if (hasValidItem(selectedItem)) {
                int mode = touchState.getMode();
                selectedItem.viewHolder.itemView.setAlpha(0.0F);
                applyItemState(selectedItem, mode);
                scheduleLayoutTask();
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /**
     * Nudges only timestamps within one step beyond an edge. Example: start 2,000,000 and ts
     * 1,995,000 become 2,010,000. A ts of 1,900,000 stays as it is, and a negative result is
     * raised to 0.
     */
    private long clampSeekTimestamp(long timestamp) {
        if (!hasValidItem(selectedItem)) {
            return timestamp;
        }
        long rangeStart = selectedItem.clip.getTimelineStart();
        long rangeEnd = selectedItem.clip.getTimelineEnd();
        long minStep = MIN_SEEK_STEP_US;
        if (timestamp <= rangeEnd + minStep && timestamp >= rangeEnd) {
            timestamp = rangeEnd - minStep;

        } else if (timestamp >= rangeStart - minStep && timestamp <= rangeStart) {
            timestamp = rangeStart + minStep;
        }
        return Math.max(0, timestamp);
    }

    private void updateItemRect(Rect rect, int edgeIndex) {
        // Edge index 0 is passed on as the start-edge flag.
        boolean isStartEdge = edgeIndex == 0;
        if (hasValidItem(selectedItem)) {
            timelineDelegate.onItemRectUpdated(this, selectedItem.layerIndex, selectedItem.trackIndex,
                    rect.left, rect.top, isStartEdge);
        }
    }

    /**
     * The offset goes only to the dragged side: the left edge shifts the left pixel value, the
     * right edge the right one, and the other side gets 0.
     */
    private void updateDragOffset(float offset) {
        if (hasValidItem(selectedItem)) {
            boolean isStart = touchState.isLeftEdge();
            touchState.setLeft(timelineDelegate.getLeftPx(selectedItem.clip, isStart ? offset : 0));
            touchState.setRight(timelineDelegate.getRightPx(selectedItem.clip, (isStart ? 0 : offset)));
            timelineDelegate.onDragOffset(TimelinePanel.this, selectedItem.layerIndex, selectedItem.trackIndex,
                    offset, isStart);
        }
    }

    /**
     * If the layer is completely visible, the row is refreshed and a highlight retry is armed for
     * when it re-attaches. A layer at or past the last index is announced as inserted, and every
     * row is refreshed so positions in the reversed list stay correct. In every branch the visible
     * range is re-read after the post.
     */
    private void notifyItemRefreshed(ClipItem selectedItem) {
        int firstCompleteVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompleteVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        boolean isValidIndex = selectedItem.getLayerIndex() >= firstCompleteVisibleItem
                && selectedItem.getLayerIndex() <= lastCompleteVisibleItem;
        if (isValidIndex) {
            scrollToItemPending = true;
            adapter.notifyItemChanged(selectedItem.getLayerIndex());
            postUpdateVisibleRange();
        } else {
            if (selectedItem.getLayerIndex() >= timelineDelegate.getItemCount() - 1) {
                adapter.notifyItemInserted(selectedItem.getLayerIndex());
                adapter.notifyItemRangeChanged(0, timelineDelegate.getItemCount());
            } else {
                adapter.notifyItemChanged(selectedItem.getLayerIndex());
            }
            postUpdateVisibleRange();
        }
    }

    /**
     * Reached from a single tap that hit no handle. The tapped item gets mode 3 and the delegate
     * receives the press with its indices.
     */
    private void startTouchDrag(MotionEvent event, float touchX, float touchY) {
        selectedItem = findItemAt(null, touchX, touchY, false);
        if (hasValidItem(selectedItem)) {
            applyItemState(selectedItem, 3);
            timelineDelegate.onItemPressed(TimelinePanel.this,
                    event, selectedItem.layerIndex, selectedItem.trackIndex);
        }
    }

    private void updateEditPanelPosition() {
        // Reports the drag rect's top-left. It does nothing without a rect or a valid item.
        Rect itemRect = touchState.getDragRect();
        if (itemRect == null || !hasValidItem(selectedItem)) {
            return;
        }
        timelineDelegate.onItemPositioned(TimelinePanel.this,
                selectedItem.layerIndex, selectedItem.trackIndex, itemRect.left, itemRect.top);
    }

    /**
     * Applies the same scroll to every row but the one that produced it. A null currentPanel, as
     * in moveTo, scrolls them all. An exception is reported and logged rather than rethrown, but
     * rows after the failing one are skipped for that call.
     */
    private void scrollOtherPanels(RecyclerView currentPanel, int dx, int dy) {
        try {
            List<RecyclerView> allPanels = getPanels();
            for (RecyclerView panel : allPanels) {
                if (panel != currentPanel) {
                    panel.scrollBy(dx, dy);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringDecoder.decode("", "");
            CrashReporter.report(new ScrollPanelByException(StringDecoder.decode("", ""), e));
            AppLog.errorWithStack(tag, StringDecoder.decode("", ""), e);
        }
    }

    private void seekTo(long timestamp) {
        // Every seek from this panel passes through clampSeekTimestamp, so it never lands within
        // one step outside the selected clip's edges.
        long clampedTimestamp = clampSeekTimestamp(timestamp);
        timelineDelegate.seekToTime(TimelinePanel.this, clampedTimestamp);
        AppLog.error(tag, StringDecoder.decode("", "") + clampedTimestamp);
    }

    /**
     * A zero delta returns at once. Otherwise this panel, the floating selection, all other rows
     * and the linked view get the same delta, which keeps the tracks aligned.
     */
    private void scrollAll(RecyclerView source, int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        scrollBy(dx, dy);
        scrollSelectionBy(dx, dy);
        scrollOtherPanels(source, dx, dy);
        RecyclerView linkedTrack = timelineDelegate.getLinkedView();
        if (linkedTrack != null) {
            linkedTrack.scrollBy(dx, dy);
        }
    }

    /**
     * Also stores the completely visible positions in the fields read by isAtLastVisible.
     */
    private void dispatchScrollInfo(int dx, int dy) {
        ScrollInfo scrollInfo = new ScrollInfo();
        firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        lastVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition();
        scrollInfo.scrollX = dx;
        scrollInfo.scrollY = dy;
        scrollInfo.itemCount = timelineDelegate.getItemCount();
        scrollInfo.firstVisible = layoutManager.findFirstVisibleItemPosition();
        scrollInfo.firstCompletelyVisible = firstVisibleIndex;
        scrollInfo.lastVisible = layoutManager.findLastVisibleItemPosition();
        scrollInfo.lastCompletelyVisible = lastVisibleIndex;
        timelineDelegate.notifyScrollInfo(TimelinePanel.this, scrollInfo);
    }

    private void scrollSelectionBy(int dx, int dy) {
        // The floating selection moves opposite to the scroll so it stays over its content, and
        // its new position is reported. Only while touching.
        if (touchState.isTouching()) {
            touchState.onScroll(-dx, -dy);
            updateEditPanelPosition();
        }
    }

    /**
     * Clears a mode-3 selection and refreshes that cell in its row so the hidden view redraws. The
     * event then goes to the delegate with the old indices.
     */
    private void dispatchTouch(MotionEvent event) {
        int trackIndex = selectedItem != null ? selectedItem.layerIndex : -1;
        int itemIndex = selectedItem != null ? selectedItem.trackIndex : -1;
        resetSelectionState(3);
        RecyclerView.Adapter<?> targetAdapter = getAdapterAt(trackIndex);
        if (targetAdapter != null) {
            targetAdapter.notifyItemChanged(itemIndex);
        }
        timelineDelegate.dispatchItemTouch(TimelinePanel.this, event,
                trackIndex, itemIndex);
    }

    /**
     * Target indices of -1 abort the move. After a successful move, a same-layer drop refreshes
     * one row. A cross-layer drop refreshes the inclusive range between the positions. Example:
     * positions 2 and 5 refresh from 2 with count 4.
     */
    private void dragTowardSource(float timeUs) {
        int row = dragSourceItem.layerIndex;
        int itemIndex = dragSourceItem.trackIndex;
        if (row == -1 || itemIndex == -1) {
            AppLog.error(tag, StringDecoder.decode("", "")
                    + dragSourceItem.layerIndex + StringDecoder.decode("", "")
                    + dragSourceItem.trackIndex);
            return;
        }
        boolean moved = timelineDelegate.moveItem(this,
                selectedItem.layerIndex, selectedItem.trackIndex, row, itemIndex, timeUs, 0);
        if (moved) {
            if (selectedItem.layerIndex == dragSourceItem.layerIndex) {
                adapter.notifyItemChanged(selectedItem.layerPosition);
            } else {
                adapter.notifyItemRangeChanged(Math.min(selectedItem.layerPosition, dragSourceItem.layerPosition),
                        Math.abs(selectedItem.layerPosition - dragSourceItem.layerPosition) + 1);
            }
        }
    }

    /**
     * On each down and at zoom start, stops this panel. It sends every row and the linked view a
     * synthetic cancel and removes their scroll listeners, so no earlier synced scroll keeps
     * running.
     */
    private void resetScrollListeners() {
        stopScroll();
        List<RecyclerView> panels = getPanels();
        if (panels != null && panels.size() > 0) {
            for (RecyclerView v : panels) {
                cancelTouch(v);
                v.clearOnScrollListeners();
            }
        }
        RecyclerView linkedView = timelineDelegate.getLinkedView();
        if (linkedView != null) {
            cancelTouch(linkedView);
            linkedView.clearOnScrollListeners();
        }
    }

    /**
     * Runs at most once per ACTION_DOWN, since the flag is only set there.
     */
    private void clearPendingVerticalCheck() {
        if (pendingVerticalCheck) {
            clearAllScrollListeners();
            pendingVerticalCheck = false;
        }
    }

    /**
     * Moves the item to the layer index equal to the item count, one past the last, at column 0.
     * On success that layer is announced as inserted and all rows are refreshed.
     */
    private void dragToStart(float timeUs) {
        boolean moved = timelineDelegate.moveItem(this, selectedItem.layerIndex, selectedItem.trackIndex,
                timelineDelegate.getItemCount(), 0, timeUs, 0);
        if (moved) {
            adapter.notifyItemInserted(selectedItem.layerIndex);
            adapter.notifyItemRangeChanged(0, timelineDelegate.getItemCount());
        }
    }

    private void handleDragMove(float x, float y, float deltaX, float deltaY) {
        // Leaving the item's dragBounds inside the panel's height turns auto scroll off for this
        // drag, as crossing the threshold in trackAutoScrollEdge does.
        if (y >= 0.0F && y <= getHeight() && autoScrollAllowed && touchState.isDragMode()) {
            if (selectedItem.dragBounds != null && !selectedItem.dragBounds.contains(x, y)) {
                autoScrollAllowed = false;
                selectedItem.updateOffsets(timelineDelegate, true);
            }
        }
        ItemMetrics metrics = buildDragEvent(x, y, deltaX, deltaY);
        // In drag mode the floating item moves horizontally only, and vertical movement comes from
        // edge scrolling. In select mode the handle offset includes the content already scrolled.
        if (touchState.isDragMode()) {
            if (dragSourceItem != null && dragSourceItem.rect != null) {
                boolean offsetVisible = isAtLastVisible(y);
                touchState.setEdgeActive(offsetVisible);
                touchState.setBaseTop(dragSourceItem.rect.top);
            }
            touchState.onScroll(metrics.offsetX, 0.0F);
        } else if (touchState.isSelectMode()) {
            touchState.setScrollDelta(metrics.offsetX, metrics.scrolledPx);
            runPendingLayout();
            updateEditPanelPosition();
            updateDragOffset(metrics.edgeOffset + metrics.scrolledPx);
        }
    }

    private void resetScrollFlags() {
        horizontalScrollAllowed = true;
        verticalScrollAllowed = false;
    }

    /**
     * Called when a row scroll goes idle. The task clears its own field when it runs.
     */
    private void runPendingScroll() {
        if (pendingScrollTask != null) {
            pendingScrollTask.run();
            return;
        }
        AppLog.error(tag, StringDecoder.decode("",""));
    }

    /**
     * Restores the previous item's look, then hit-tests at the centre of the target cell and
     * selects it in mode 3. The rect is returned even if no valid item is found there. It is null
     * when the row or holder is not laid out, which callers use to schedule a retry.
     */
    private RectF highlightItem(int row, int itemIndex) {
        refreshItemBackground(selectedItem);
        RecyclerView.ViewHolder holder = findViewHolder(row, itemIndex);
        RectF target = getTargetRect(holder, row, itemIndex);
        if (target != null && hasValidItem(selectedItem = findItemAt(null, target.centerX(), target.centerY(), false))) {
            applyItemState(selectedItem, 3);
            AppLog.error(tag, StringDecoder.decode("", "") + getItemIndex(selectedItem) + StringDecoder.decode("", "") +
                    getItemRow(selectedItem) + StringDecoder.decode("", "") + getItemRect(selectedItem));
        }
        return target;
    }

    // Synthetic cancel events sent by this panel carry far negative coordinates
    private boolean isCancelEvent(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_CANCEL
            && event.getX() <= -1073741824.0F && event.getY() <= -1073741824.0F;
    }

    private void runPendingLayout() {
        if (pendingLayoutTask != null) {
            // Cleared after running, so the layout is applied at most once per schedule.
            pendingLayoutTask.run();
            pendingLayoutTask = null;
        }
    }

    private void notifyAllPanels() {
        // Cancels touches in every row and stops their scrolling. Their listeners are kept.
        List<RecyclerView> allPanels = adapter.getRecyclerViews();

        if (allPanels != null) {
            for (RecyclerView current : allPanels) {
                cancelTouch(current);
            }
        }
    }

    private void allowVerticalScroll() {
        horizontalScrollAllowed = false;
        verticalScrollAllowed = true;
    }

    private RectF getItemRectAt(int row, int itemIndex) {
        RecyclerView.ViewHolder holder = findViewHolder(row, itemIndex);
        return getTargetRect(holder, row, itemIndex);
    }

    private void animateSeekBy(float intValue) {
        // Only one seek animation runs at a time, and later requests are dropped while it does.
        // The animation drives an int property from 0 to the rounded delta over 100 ms. Example:
        // 37.6 px scrolls 38 px in total. When it ends the flag clears and the selection is
        // committed.
        if (smoothScrolling) {
            AppLog.error(tag,
                    StringDecoder.decode("",""));
            return;
        }
        AppLog.error(tag, StringDecoder.decode("", "") + intValue);
        smoothScrolling = true;
        resetScrollFlags();
        ObjectAnimator animator = ObjectAnimator.ofInt(
                this,
                new ScrollOffsetProperty(StringDecoder.decode("", "")),
                new int[]{0, Math.round(intValue)}
        ).setDuration(100L);
        animator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        smoothScrolling = false;
                        touchState.commitSelection();
                    }
                }
        );
        animator.start();
    }

    /**
     * Item bounds from TrackLayoutUtils are relative to the row, so they are shifted by the row's
     * top into this panel's coordinates. Null when the row, holder or bounds are missing.
     */
    private RectF getTargetRect(RecyclerView.ViewHolder holder, int row, int itemIndex) {
        RecyclerView panelView = findPanelAt(row);
        if (panelView == null || holder == null) {
            return null;
        }
        RectF panelBounds = new RectF(panelView.getLeft(), panelView.getTop(), panelView.getRight(), panelView.getBottom());
        RectF itemBounds = TrackLayoutUtils.getItemBoundsFor(timelineDelegate, panelView, holder, row, itemIndex);
        if (itemBounds == null) {
            return null;
        }
        itemBounds.offset(0.0F, panelBounds.top);
        return itemBounds;
    }

    /**
     * The delegate's snap limit for the range goes to the direction filter together with the
     * delta.
     */
    private float clampDelta(float clampMin, float clampMax, float deltaTime) {
        float adjustedTime = timelineDelegate.getSnapLimit(clampMin, clampMax);
        return itemSpacing.lockAxisDelta(deltaTime, adjustedTime);
    }

    private RectF getRowRect(TrackItemLayout item) {
        if (item == null) {
            return null;
        }
        return getItemRectAt(item.layerIndex, item.trackIndex);
    }

    /**
     * Keeps a rightward move within the space left after the current offset. Example: rightSpace
     * 100 and offset 30 leave 70, so a snapped delta of 90 becomes 70.
     */
    private float computeRightSnapDelta(ItemMetrics metrics) {
        float translation = metrics.deltaX;
        float currentOffset = metrics.edgeOffset + metrics.scrolledPx;
        float remainingExtent = selectedItem.rightSpace - currentOffset;
        float adjustedTime = clampDelta(selectedItem.minX + currentOffset, selectedItem.maxX + currentOffset, translation);
        return (remainingExtent - adjustedTime) < 0.0F ? remainingExtent : adjustedTime;
    }

    /**
     * The row must be laid out and use a LinearLayoutManager, and the column position must be laid
     * out in it. Otherwise the result is null.
     */
    private RecyclerView.ViewHolder findViewHolder(int row, int itemIndex) {
        RecyclerView hostView = findPanelAt(row);
        RecyclerView.ViewHolder holder = null;
        if (hostView != null && hostView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) hostView.getLayoutManager();
            View child = manager.findViewByPosition(itemIndex);
            if (child != null) {
                holder = hostView.getChildViewHolder(child);
            }
        }
        return holder;
    }

    /**
     * Keeps a leftward move within the room on the left. Example: leftSpace 50 and offset -10
     * leave 40 of room, so a snapped delta of -60 becomes -40.
     */
    private float computeLeftSnapDelta(ItemMetrics metrics) {
        float translation = metrics.deltaX;
        float currentOffset = metrics.edgeOffset + metrics.scrolledPx;
        float remainingExtent = selectedItem.leftSpace + currentOffset;
        float adjustedTime = clampDelta(selectedItem.minX + currentOffset, selectedItem.maxX + currentOffset, translation);
        float resultOffset = adjustedTime + remainingExtent;
        return resultOffset < 0.0F ? -remainingExtent : adjustedTime;
    }

    private RecyclerView.Adapter<?> getAdapterAt(int layout) {
        RecyclerView hostView = findPanelAt(layout);
        if (hostView != null) {
            return hostView.getAdapter();
        }
        return null;
    }

    private float computeItemEnd(float baseOffset, float verticalOffset) {
        return selectedItem.maxX + baseOffset + verticalOffset;
    }

    /**
     * Null before the layout manager exists during initPanel, for rows not laid out, and for
     * children that are not RecyclerViews.
     */
    private RecyclerView findPanelAt(int row) {
        if (layoutManager == null) {
            return null;
        }
        View child = layoutManager.findViewByPosition(row);
        if (child instanceof RecyclerView) {
            return (RecyclerView) child;
        }
        return null;
    }

    /**
     * A zero deltaX is returned unchanged, and each sign goes to its own edge clamp.
     */
    private float computeSnapDelta(ItemMetrics metrics) {
        float deltaTime = metrics.deltaX;
        if (metrics.deltaX < 0.0F) {
            deltaTime = computeLeftSnapDelta(metrics);
        }
        if (metrics.deltaX > 0.0F) {
            deltaTime = computeRightSnapDelta(metrics);
        }
        return deltaTime;
    }

    /**
     * Runs on every up or cancel. It re-anchors the touch points and clears both timers, then
     * clears only a mode-2 selection. It drops the drop target, re-enables auto scroll and resets
     * the direction filter.
     */
    private void resetDragState(float touchX, float touchY) {
        downX = touchX;
        touchStartX = touchX;
        downY = touchY;
        touchStartY = touchY;
        lastSeekTimeMs = Long.MIN_VALUE;
        lastFlingTimeMs = Long.MIN_VALUE;
        updateTouchTarget(touchX, touchY);
        resetSelectionState(2);
        dragSourceItem = null;
        autoScrollAllowed = true;
        itemSpacing.reset();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * The delegate's scroll offset, measured from the screen's horizontal centre.
     */
    private float getCurrentScrolledOffset() {
        float currentOffset = timelineDelegate.getScrollOffset();
        float centeredOffset = TrackSizes.getScreenCenterX();

        return currentOffset - centeredOffset;
    }

    private float getPendingScrollOffset() {
        return timelineDelegate.getScrollOffset();
    }

    /**
     * -1 while a pending scroll task exists. Otherwise pendingSeekUs is used once and reset, with
     * the current seek timestamp as the fallback.
     */
    private long getSeekTimestampUsAfterActionUp() {
        if (pendingScrollTask != null) {
            return -1L;
        }
        long seekUs = pendingSeekUs;
        pendingSeekUs = -1L;
        if (seekUs == -1L) {
            SeekState seekState = timelineDelegate.getSeekState();
            return seekState.timestamp;
        }
        return seekUs;
    }

    private float clampDeltaToTime(float timestamp, float deltaTime) {
        // The delegate's frame step at this position goes to the direction filter together with
        // the delta.
        float snapLimit = timelineDelegate.getFrameDelta(timestamp);
        return itemSpacing.lockAxisDelta(deltaTime, snapLimit);
    }

    private void finishDrag(float touchX, float touchY) {
        // Stops queued gesture messages before committing. Without a selected item, its bounds and
        // a rect nothing is committed.
        stopFlingMessages();
        if (selectedItem == null || selectedItem.bounds == null || touchState.getRect() == null) {
            AppLog.error(tag, StringDecoder.decode("", ""));
            return;
        }
        float scrollOffset = getPendingScrollPx();
        float edgeOffset = getHorizontalOffset();
        // The total is the content scrolled during the drag plus the rect's shift from its start.
        // Example: 40 px scrolled and 15 px moved give 55.
        float totalOffset = edgeOffset + scrollOffset;
        long seekTimestampUs = -1L;
        if (touchState.isDragMode()) {
            seekTimestampUs = dragToTime(totalOffset);
        }
        if (touchState.isSelectMode()) {
            seekTimestampUs = seekToDragTime(totalOffset);
        }
        if (seekTimestampUs != -1L) {
            decorator.notifyListener();
            seekTo(seekTimestampUs);
        }
        AppLog.error(tag, StringDecoder.decode("", "") + scrollOffset
                + StringDecoder.decode("", "") + edgeOffset
                + StringDecoder.decode("", "") + seekTimestampUs);
    }

    /**
     * Right-handle clamp. Shrinking cannot drop the width below the minimum. Example: width 60,
     * min 20, delta -50 becomes -40. Growing cannot exceed the remaining right space.
     */
    private float computeClampRight(ItemMetrics metrics) {
        float translation;
        float minWidth = timelineDelegate.getMinWidth();
        translation = metrics.deltaX;
        float clipOffset = metrics.edgeOffset + metrics.scrolledPx;
        float adjustedTime = selectedItem.rightSpace - clipOffset;
        float clampedTime = clampDeltaToTime(selectedItem.maxX + clipOffset, translation);
        if (metrics.deltaX < 0.0F) {
            if (metrics.selectionWidth + clampedTime < minWidth) {
                clampedTime = minWidth - metrics.selectionWidth;
            }
        } else {
            if ((adjustedTime - clampedTime) < 0.0F) {
                clampedTime = adjustedTime;
            }
        }
        return clampedTime;
    }

    /**
     * Left-handle clamp. Moving right shrinks the item. Example: width 60, min 20, delta 50
     * becomes 40. Moving left is limited to leftSpace plus the offset.
     */
    private float computeClampLeft(ItemMetrics metrics) {
        float translation;
        float minWidth = timelineDelegate.getMinWidth();
        translation = metrics.deltaX;
        float clipOffset = metrics.edgeOffset + metrics.scrolledPx;
        float adjustedTime = selectedItem.leftSpace + clipOffset;
        float clampedTime = clampDeltaToTime(selectedItem.minX + clipOffset, translation);
        if (metrics.deltaX > 0.0F) {
            if (metrics.selectionWidth - clampedTime < minWidth) {
                clampedTime = metrics.selectionWidth - minWidth;
            }
        } else {
            if ((adjustedTime + clampedTime) < 0) {
                clampedTime = -adjustedTime;
            }
        }
        return clampedTime;
    }

    /**
     * The cancel carries coordinates below isCancelEvent's threshold and is sent straight to the
     * row's onTouchEvent, and the row's fling is stopped.
     */
    private void cancelTouch(RecyclerView rv) {
        if (rv != null) {
            long clock = SystemClock.uptimeMillis();
            MotionEvent cancelEvent = MotionEvent.obtain(clock, clock, MotionEvent.ACTION_CANCEL,
                    -2.1474836E09F,
                    -2.1474836E09F, 0);
            rv.onTouchEvent(cancelEvent);
            rv.stopScroll();
        }
    }

    /**
     * -1 while a pending scroll task exists. Without a valid item the raw base timestamp is
     * returned. Otherwise it is forced inside the clip, then nudged off its edges.
     */
    private long getSeekTimestamp() {
        if (pendingScrollTask != null) {
            return -1L;
        }
        SeekState seekState = timelineDelegate.getSeekState();
        if (!hasValidItem(selectedItem)) {
            return seekState.baseTimestamp;
        }
        return clampSeekTimestamp(clampSeekRange(seekState.baseTimestamp));
    }

    /**
     * A leading dot prefixes the app package. A name failing the contains check gets
     * RecyclerView's package with a dot. Any other name is used as given.
     */
    private String resolveClassName(Context context, String className) {
        String result = className;
        if (className.charAt(0) == '.') {
            result = context.getPackageName() + className;
        } else if (!className.contains(StringDecoder.decode("",""))) {
            result = RecyclerView.class.getPackage().getName() + '.' + className;
        }
        return result;
    }

    /**
     * How far the floating rect has moved from the item's bounds: centre in drag mode, left for
     * the left edge, right for the right edge, and 0 otherwise. Example: rect left 130 and bounds
     * left 100 give 30.
     */
    private float getHorizontalOffset() {
        float dragValue;
        float rectValue;
        if (touchState.isDragMode()) {
            dragValue = touchState.getRect().centerX();
            rectValue = selectedItem.bounds.centerX();
        } else if (touchState.isLeftEdge()) {
            dragValue = touchState.getRect().left;
            rectValue = selectedItem.bounds.left;
        } else {
            if (!touchState.isRightEdge()) {
                return 0.0F;
            }
            dragValue = touchState.getRect().right;
            rectValue = selectedItem.bounds.right;
        }
        return dragValue - rectValue;
    }

    /**
     * Mode 2 uses the clip's start offset, and every other mode uses its layout offset.
     */
    private int getEdgeTime(TrackItemLayout item, int mode) {
        return mode == 2
            ? timelineDelegate.getStartOffsetFor(item.clip)
            : timelineDelegate.getLayoutOffset(item.clip);
    }

    /**
     * Floored at 0, so the dragged start is never before the timeline start.
     */
    private float computeMinX(float translation, float newZoom) {
        return Math.max(0.0F, selectedItem.minX + translation + newZoom);
    }

    /**
     * -1 when the view has no holder or the holder has no adapter position.
     */
    private int getAdapterPositionOf(View child) {
        RecyclerView.ViewHolder holder = getChildViewHolder(child);
        int position = -1;
        if (holder != null) {
            position = holder.getAdapterPosition();
        }
        return position;
    }

    /**
     * Drag mode only. Clamping Y into the panel keeps the target row valid while the finger is
     * above or below it. If the dragged extent still fits the item's original extent on its own
     * layer, the column is kept and the threshold is tracked. Otherwise the delegate resolves a
     * column in the target layer. ceil and floor let fractional pixels count as still inside.
     */
    private void autoScrollEdge(ItemMetrics metrics) {
        if (!touchState.isDragMode()) {
            return;
        }
        float clampedY = Math.max(0.0F, Math.min(metrics.touchY, getHeight()));
        float minX = computeMinX(metrics.edgeOffset, metrics.scrolledPx);
        float maxX = computeItemEnd(metrics.edgeOffset, metrics.scrolledPx);
        long leftTimeUs = timelineDelegate.pxToTime(minX);
        long rightTimeUs = timelineDelegate.pxToTime(maxX);
        dragSourceItem = findItemAt(dragSourceItem, metrics.touchX, clampedY, true);
        if ((dragSourceItem.layerIndex == selectedItem.layerIndex)
                && (Math.ceil(minX) >= itemStartX)
                && (Math.floor(maxX) <= itemEndX)) {
            dragSourceItem.trackIndex = selectedItem.trackIndex;
            trackAutoScrollEdge(metrics, leftTimeUs, rightTimeUs);
        } else {
            dragSourceItem.trackIndex = timelineDelegate.resolveGridIndex(dragSourceItem.layerIndex, leftTimeUs, rightTimeUs,
                    selectedItem.clip);
        }
        if (dragSourceItem.trackIndex < 0 && (metrics.touchY > 0.0F || !verticalEnabled)) {
            touchState.setEdgeIndex(timelineDelegate.getClampedStart(selectedItem.clip));
        } else {
            touchState.setEdgeIndex(timelineDelegate.getStartOffsetFor(selectedItem.clip));
            touchState.setEndIndex(timelineDelegate.getEndOffsetFor(selectedItem.clip));
        }
    }

    /**
     * The order matters: the delegate comes from the attributes, touchState needs the delegate's
     * cell style, and the adapter is created last with the scroll listener it wraps.
     */
    private void initPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;

        TrackDelegate delegate;
        if (attrs != null) {
            TypedArray a =
                    context.obtainStyledAttributes(attrs,
                            AttrIds.timelinePanelAttrs, defStyleAttr, 0);

            // Styled attribute indices 1, 0 and 2 give horizontal editing, vertical editing and
            // the delegate class name.
            horizontalEnabled = a.getBoolean(1, true);
            verticalEnabled = a.getBoolean(0, true);
            delegate = instantiateTrackView(context, a.getString(2), attrs, defStyleAttr, 0);
            a.recycle();
        } else {
            delegate = null;
        }

        timelineDelegate = new TimelineDelegate(context, this, delegate);
        touchState = new CellPosition(context, this,
                timelineDelegate.getCellStyle());
        touchState.setSelectionListener(this);
        touchState.setHorizontal(horizontalEnabled);
        decorator = new CellLinesView(this.context, timelineDelegate);
        // Message 1000 comes from onLayoutCompleted while a zoom is finishing. On arrival it
        // leaves zoom mode and skips the next seek, then rebinds all rows.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Finishes zooming once the layout posted after the zoom has settled
                if (message.what == 1000 && zooming && zoomFinishing) {
                    setZooming(false);
                    zoomFinishing = false;
                    timelineDelegate.setZoomMode(TimelinePanel.this, false);
                    skipNextSeek = true;
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Built from 5 dp and 10 dp converted to pixels, and reset at the end of each drag.
        itemSpacing = new ScrollDirectionFilter(DensityUtils.dpToPx(context, 5.0F),
                DensityUtils.dpToPx(context, 10.0F));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dragScrollTask = new DragScrollTask();
        scaleDetector = new TimelineGestureDetector(context, new ScaleListener());
        // With no item animator, row refreshes during a drag apply at once.
        setItemAnimator(null);
        // Without splitting, a two-finger gesture reaches this panel with both pointers instead of
        // being split among the rows.
        setMotionEventSplittingEnabled(false);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setSaveEnabled(true);
        addOnItemTouchListener(this);
        // Each newly attached row gets a chance to run a pending highlight.
        childAttachListener = new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View childView) {
                highlightPendingItem(childView);
            }

            @Override
            public void onChildViewDetachedFromWindow(View childView) {
            }
        };

        addOnChildAttachStateChangeListener(childAttachListener);
        // On this panel's vertical scroll the floating selection moves and scroll info is
        // published.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollSelectionBy(dx, dy);
                dispatchScrollInfo(dx, dy);
            }
        };

        addOnScrollListener(scrollListener);
        // Handed to the adapter through TouchScrollInterceptor. A drag or settle creates the
        // pending scroll task, and idle removes that view's listeners and runs the task. Any state
        // change clears a mode-2 selection.
        stateScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                            || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        postPendingScroll();
                    }
                } else {
                    AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    clearListeners(recyclerView);
                    runPendingScroll();
                }
                resetSelectionState(2);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    stopFlingMessages();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Mirroring is skipped while zooming, so a scale gesture does not move the other
                // tracks. Only finger-driven scrolls are reported as user scrolls.
                if (!scaleDetector.isScaling() && !zooming) {
                    if (dx == 0 && dy == 0) {
                        return;
                    }
                    scrollAll(recyclerView, dx, dy);
                    if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                        return;
                    }
                    timelineDelegate.onUserScroll(TimelinePanel.this);
                }
            }
        };
        // Draws touchState's floating item above all rows on each frame.
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(canvas, parent, state);
                if (touchState != null) {
                    touchState.draw(canvas);
                }
            }
        });
        gestureDetector = new GestureDetectorCompat(context, new GestureHandler());
        setLayoutManager(layoutManager = (new FixedLinearLayoutManager(this.context) {
            private Rect rootRect = new Rect();
            private Rect parentRect = new Rect();

            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling is allowed by the gesture's chosen axis or by an item drag.
                return verticalScrollAllowed || isDraggingItem();
            }

            @Override
            public void onLayoutCompleted(RecyclerView.State layout) {
                super.onLayoutCompleted(layout);
                // Each completed layout during a finishing zoom pushes message 1000 back by 200
                // ms, so the zoom ends only after layouts stop for that long.
                if (zooming && zoomFinishing) {
                    mainHandler.removeMessages(1000);
                    mainHandler.sendEmptyMessageDelayed(1000, 200L);
                }
            }

            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
                parent.getHitRect(this.rootRect);
                child.getHitRect(this.parentRect);
                // A child that already overlaps the panel causes no scroll toward it, so focus
                // changes do not move the tracks.
                if (Rect.intersects(this.rootRect, this.parentRect)) {
                    return false;
                } else {
                    return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
                }
            }
        }));

        // Reverse layout with stack from end puts position 0 at the bottom, so higher layers
        // appear above.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        adapter = new TrackListAdapter(context, timelineDelegate,
                new TouchScrollInterceptor(this.context, stateScrollListener));

        setAdapter(adapter);
    }

    /**
     * The seek change since the drag began, converted to pixels.
     */
    private float getPendingScrollPx() {
        SeekState origin = timelineDelegate.getSeekState();
        long durationUs = origin.timestamp - seekStartUs;
        return timelineDelegate.timeToPixels(durationUs);
    }

    /**
     * True when every row is idle, including when there are no rows. Null entries are skipped.
     */
    private boolean isIdle() {
        List<RecyclerView> panels = adapter.getRecyclerViews();

        for (RecyclerView rv : panels) {
            if (rv != null && rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * The order matters. Bounds are narrowed first, then scroll and edge offsets are read.
     * autoScrollEdge updates the drop target, and the edge clamps or the drag snap then set
     * offsetX, with drag mode adding the vertical edge scroll.
     */
    private ItemMetrics buildDragEvent(float x, float y, float dx, float dy) {
        updateSelectionBounds();
        ItemMetrics event = new ItemMetrics();
        event.touchX = x;
        event.touchY = y;
        event.deltaX = dx;
        event.deltaY = dy;
        event.scrolledPx = getPendingScrollPx();
        event.edgeOffset = getHorizontalOffset();
        event.selectionWidth = touchState.getDragOffset();
        autoScrollEdge(event);
        if (touchState.isLeftEdge()) {
            event.offsetX = computeClampLeft(event);
        }
        if (touchState.isRightEdge()) {
            event.offsetX = computeClampRight(event);
        }
        if (touchState.isDragMode()) {
            event.offsetX = computeSnapDelta(event);
            event.offsetY = computeEdgeScroll(event);
        }
        return event;
    }

    /**
     * Fires at most once per delegate interval, and the first call always qualifies. A finger
     * below the panel gives positive speed, one above gives negative, and anything else 0.
     */
    private float computeEdgeScroll(ItemMetrics metrics) {
        float fingerX = metrics.touchX;
        float fingerY = metrics.touchY;

        long currentTime = System.currentTimeMillis();

        long s = lastFlingTimeMs == Long.MIN_VALUE ? 0L : currentTime - lastFlingTimeMs;
        float scrollY = 0.0F;
        if (lastFlingTimeMs == Long.MIN_VALUE || s >= timelineDelegate.getAutoScrollInterval()) {
            lastFlingTimeMs = currentTime;
            if (fingerY > getHeight()) {
                scrollY = timelineDelegate.getAutoScrollSpeed();
            } else if (fingerY < 0.0F) {
                scrollY = -timelineDelegate.getAutoScrollSpeed();
            }
        }
        return scrollY;
    }

    /**
     * True when vertical editing is on, the finger is at or above the top, and the highest layer
     * is completely visible, which reverse layout places at the top.
     */
    private boolean isAtLastVisible(float fingerY) {
        int itemCount = timelineDelegate.getItemCount();
        return verticalEnabled && fingerY <= 0.0F && lastVisibleIndex >= itemCount - 1;
    }

    private boolean canScrollHorizontally() {
        return horizontalScrollAllowed || isDraggingItem();
    }

    private boolean isVerticalDragAllowed() {
        return verticalScrollAllowed || isDraggingItem();
    }

    private void clearAllScrollListeners() {
        List<RecyclerView> allPanels = getPanels();
        if (allPanels != null && allPanels.size() > 0) {
            for (RecyclerView current : allPanels) {
                current.clearOnScrollListeners();
            }
        }
    }

    private void updateVisibleRange() {
        firstVisibleIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        lastVisibleIndex = layoutManager.findLastCompletelyVisibleItemPosition();
    }

    /**
     * Undoes the drag look. The drawable is applied only if the holder still shows the item's
     * column. A recycled holder is just made visible. A different holder now showing the same cell
     * is restored too.
     */
    private void refreshItemBackground(TrackItemLayout item) {
        if (item == null) {
            return;
        }
        ViewHolder viewHolder = item.viewHolder;
        if (viewHolder == null || item.clip == null) {
            return;
        }
        Drawable drawable = null;
        if (viewHolder.getAdapterPosition() == item.trackIndex) {
            drawable = timelineDelegate.getItemDrawable(item.viewHolder, item.clip, true);
        }
        setItemHighlight(item.viewHolder, drawable);
        if (item.isValid()) {
            RecyclerView.ViewHolder target = findViewHolder(item.layerIndex, item.trackIndex);
            if (target != null && target != item.viewHolder) {
                setItemHighlight(target, drawable);
            }
        }
    }

    private void releaseSelection() {
        touchState.commitSelection();
    }

    private void setItemHighlight(RecyclerView.ViewHolder holder, Drawable drawable) {
        // Alpha 1 reverses the hiding done when a drag or selection starts.
        holder.itemView.setAlpha(1.0F);
        if (drawable != null) {
            holder.itemView.setBackground(drawable);
        }
        holder.itemView.invalidate();
    }

    /**
     * If no item is found at the target, a synthetic cancel clears the selection and tells the
     * delegate.
     */
    private void scrollToAndSelect(int row, int itemIndex) {
        highlightItem(row, itemIndex);
        if (!hasValidItem(selectedItem)) {
            long clock = SystemClock.uptimeMillis();
            MotionEvent cancelEvent = MotionEvent.obtain(clock, clock,
                    MotionEvent.ACTION_CANCEL,
                    -2.1474836E09F,
                    -2.1474836E09F, 0);
            sendCancelEvent(cancelEvent);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private void updateItemUnderTouch(float x, float y) {
        TrackItemLayout item = findItemAt(null, x, y, false);
        if (hasRect(item)) {
            item.resetRect();
        }
    }

    private void scrollToPending(int row, int itemIndex) {
        // A null rect means the cell was not laid out, so a highlight retry is armed for the next
        // child attach.
        scrollToItemPending = highlightItem(row, itemIndex) == null;
        AppLog.error(tag, StringDecoder.decode("", "") + row
                + StringDecoder.decode("", "") + itemIndex +
                StringDecoder.decode("", "") + scrollToItemPending);
    }

    private void clearListeners(RecyclerView rv) {
        if (rv != null) {
            rv.clearOnScrollListeners();
        }
    }

    private void selectPendingItem(int row, int itemIndex) {
        scrollAndSelect(row, itemIndex);
    }

    private void updateTouchTarget(float touchX, float touchY) {
        if (pendingScrollTask != null) {
            return;
        }
        updateItemUnderTouch(touchX, touchY);
    }

    /**
     * Clears the current selection, then tries to highlight. A visible row with a missing rect
     * retries after a short delay. An off-screen row unlocks vertical scrolling, smooth-scrolls
     * there, and highlights from a one-shot idle listener that also restores the scroll flags. Row
     * -1 adds the listener without scrolling.
     */
    private void scrollAndSelect(int row, int itemIndex) {
        resetSelectionState(3);
        int firstVisibleItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisibleItemIndex = layoutManager.findLastCompletelyVisibleItemPosition();
        RectF rect = highlightItem(row, itemIndex);
        boolean isVisible = row >= firstVisibleItemIndex && row <= lastVisibleItemIndex;
        if (isVisible) {
            if (rect == null) {
                postDelayedHighlight(this, row, itemIndex);
                return;
            }
            return;
        }
        allowVerticalScroll();
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resetScrollFlags();
                    recyclerView.removeOnScrollListener(this);
                    highlightItem(row, itemIndex);
                }
            }
        });
        if (row != -1) {
            smoothScrollToPosition(row);
        }
    }

    /**
     * A select-mode item is switched to mode 3 and kept. Otherwise the selection clears only if
     * its mode equals expectedState. Example: resetSelectionState(2) after a scroll leaves a
     * mode-3 selection in place.
     */
    private void resetSelectionState(int expectedState) {
        refreshItemBackground(touchState.getItemLayout());
        if (touchState.isSelectMode()) {
            touchState.setMode(3);
            AppLog.error(tag,
                    StringDecoder.decode("",""));
            return;
        }
        if (selectedItem != null && touchState.getMode() == expectedState) {
            if (touchState.getRect() != null) {
                touchState.setRect(null);
                ViewCompat.postInvalidateOnAnimation(this);
            }
            if (touchState.getItemLayout() != selectedItem) {
                refreshItemBackground(selectedItem);
            }
            selectedItem = null;
            touchState.setItem(null);
            touchState.setEdgeActive(false);
            touchState.setMode(-1);
        }
    }

    /**
     * Above or below the panel, the current layout is kept. A point inside the current bounds
     * reuses it. Any other point builds a new hit-test layout.
     */
    private TrackItemLayout findItemAt(TrackItemLayout currentItem, float x, float y, boolean forceRefresh) {
        if (y < 0.0F || y > getHeight()) {
            return currentItem;
        }
        if (currentItem != null && currentItem.bounds != null && currentItem.bounds.contains(x, y)) {
            return currentItem;
        }
        return new TrackItemLayout(this, timelineDelegate, x, y, forceRefresh);
    }

    @Override
    public void onItemRemoved(TimelineItem item) {
        if (decorator != null) {
            decorator.notifyListener();
        }
        // A row or column of -1 only logs. Otherwise every row is rebound and the selection is
        // cleared if it was the removed cell.
        if (item.getRow() == -1 || item.getColumn() == -1) {
            AppLog.error(tag, StringDecoder.decode("", "") + item.getRow()
                    + StringDecoder.decode("", "") + item.getColumn());
            return;
        }
        adapter.notifyDataSetChanged();
        clearSelectionIfSame(item.getRow(), item.getColumn());
    }

    @Override
    public void onItemChanged(TimelineItem item) {
        if (decorator != null) {
            decorator.notifyListener();
        }
        // A null item only refreshes the decorator.
        if (item != null) {
            notifyItemRefreshed(item);
        }
    }

    @Override
    public boolean isSmoothScrolling() {
        return smoothScrolling;
    }

    @Override
    public void onScrollEnd() {
        notifyAllPanels();
        stopScroll();
        if (touchState.getMode() != -1) {
            long clock = SystemClock.uptimeMillis();
            MotionEvent upEvent = MotionEvent.obtain(clock, clock,
                    MotionEvent.ACTION_UP,
                    -2.1474836E09F, -2.1474836E09F, 0);
            dispatchTouch(upEvent);
            pendingSeekUs = -1L;
        }
        adapter.notifyDataSetChanged();
    }

    private void setZooming(boolean zooming) {
        this.zooming = zooming;
        // Also switches the global compact cell style, which every row's rendering reads.
        CellStyle.useCompact = zooming;
    }

    /**
     * External scroll: every row and the floating selection move. This panel itself does not, and
     * a mode-2 selection is cleared.
     */
    @Override
    public void moveTo(int dx, int dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        resetScrollFlags();
        clearPendingVerticalCheck();
        scrollSelectionBy(dx, dy);
        scrollOtherPanels(null, dx, dy);
        resetSelectionState(2);
    }

    @Override
    public void onUpdate() {
        stopScroll();
        List<RecyclerView> viewList = getPanels();
        if (viewList != null && viewList.size() > 0) {
            for (RecyclerView rv : viewList) {
                rv.clearOnScrollListeners();
                cancelTouch(rv);
            }
        }
    }

    @Override
    public void onScrollStart() {
        zoomFinishing = true;
        CellStyle.scale = 1.0F;
        CellStyle.useCompact = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isDragging() {
        if (zoomFinishing) {
            mainHandler.removeMessages(1000);
            zoomFinishing = false;
        }
        setZooming(true);
        CellStyle.scale = 1.0F;
        CellStyle.perSecondSize = CellItemHelper.getPerSecondRenderSize();
        timelineDelegate.setZoomMode(TimelinePanel.this, true);
        notifyAllPanels();
        stopScroll();
        if (touchState.getMode() != -1) {
            long clock = SystemClock.uptimeMillis();
            MotionEvent cancelEvent = MotionEvent.obtain(clock, clock, MotionEvent.ACTION_CANCEL,
                    -2.1474836E09F,
                    -2.1474836E09F, 0);
            sendCancelEvent(cancelEvent);
        }
        return true;
    }

    @Override
    public void onItemSelected(TimelineItem clipItem) {
        AppLog.error(tag, StringDecoder.decode("", ""));
        // A null item counts as row and column -1, which clears the selection. Only both being
        // negative clears. One negative index goes on to scrollAndSelect.
        int layoutIndex = clipItem != null ? clipItem.getRow() : -1;
        int itemIndex = clipItem != null ? clipItem.getColumn() : -1;

        if (touchState.isDragMode()) {
            return;
        }

        if (layoutIndex < 0 && itemIndex < 0) {
            AppLog.error(tag, StringDecoder.decode("", ""));
            resetSelectionState(3);
            return;
        }

        // Re-selecting the current cell does nothing, so no flicker or scroll.
        if (selectedItem != null && selectedItem.layerIndex == layoutIndex
                && selectedItem.trackIndex == itemIndex) {
            AppLog.error(tag,
                    StringDecoder.decode("",""));
            return;
        }

        // With a highlight retry pending, the selection is posted to the next loop turn instead of
        // running now.
        if (scrollToItemPending) {
            scrollToItemPending = false;
            mainHandler.post(() -> selectPendingItem(layoutIndex, itemIndex));
            return;
        }

        scrollAndSelect(layoutIndex, itemIndex);
    }


    @Override
    public void onItemSizeChanged(TimelineItem oldItem, int startX, int startY, int endX, int endY) {
    }

    @Override
    public void onCleared() {
        onScrollEnd();
    }

    @Override
    public void onZoomChanged(float perSecondSize) {
        CellStyle.scale = perSecondSize;
        timelineDelegate.setZoomMode(TimelinePanel.this, true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDragEnd() {
        if (zooming) {
            return;
        }
        long clock = System.currentTimeMillis();
        MotionEvent cancelEvent = MotionEvent.obtain(clock, clock, MotionEvent.ACTION_CANCEL,
                -2.1474836E09F,
                -2.1474836E09F, 0);
        sendCancelEvent(cancelEvent);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemAdded(TimelineItem clipItem) {
        if (clipItem == null || clipItem.getRow() == -1) {
            AppLog.error(tag, StringDecoder.decode("", ""));
            return;
        }
        RecyclerView.Adapter<?> adapter = getAdapterAt(clipItem.getRow());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        postFinishDrag();
        if (decorator != null) {
            decorator.notifyListener();
        }
    }

    /**
     * Called back by touchState. The item under the live rect's centre is adopted if valid.
     * Otherwise the old selection is realigned later.
     */
    @Override
    public void onSelectionChanged(CellPosition sliderState) {
        RectF rect = getSelectionBounds();
        TrackItemLayout item = findItemAt(null, rect.centerX(), rect.centerY(), false);
        if (hasValidItem(item)) {
            selectedItem = item;
            applyItemState(selectedItem, touchState.getMode());
        } else if (hasValidItem(selectedItem)) {
            postDelayedAlign(selectedItem.layerIndex, selectedItem.trackIndex);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Edge auto scroll, run each move and each frame by DragScrollTask. The dominant axis comes
     * from the gesture since down. Horizontal triggers within the edge size of either side,
     * vertical beyond the top or bottom. Example: width 1000, edge 60, x 970 moving right gives
     * padding 30. The delegate then sizes the step from that padding and elapsed time.
     */
    boolean handleEdgeDrag(float x, float y) {
        if (selectedItem == null) {
            lastSeekTimeMs = Long.MIN_VALUE;
            return false;
        }

        float deltaX = x - touchStartX;
        float deltaY = y - touchStartY;
        float bias = Math.abs(deltaX) - Math.abs(deltaY);
        float startPadding = timelineDelegate.getEdgeSize();
        long sinceLast = System.currentTimeMillis();
        long deltaTime = lastSeekTimeMs == Long.MIN_VALUE ? 0L : sinceLast - lastSeekTimeMs;
        float dx = 0F, dy = 0F, padding = 0F;
        if (bias > 0.0F && canScrollHorizontally()) {
            if (deltaX < 0.0F && x < startPadding) {
                dx = -startPadding;
                padding = x - startPadding;
            } else if (deltaX > 0.0F && x > getWidth() - startPadding) {
                padding = x - (getWidth() - startPadding);
                dx = startPadding;
            }
        }
        if (bias < 0.0F && isVerticalDragAllowed()) {
            if (deltaY < 0.0F && y < 0.0F) {
                dy = -startPadding;
                padding = y - startPadding;
            } else if (deltaY > 0.0F && y > getHeight()) {
                padding = y - (getHeight() - startPadding);
                dy = startPadding;
            }
        }
        dx = (dx != 0.0F) ? timelineDelegate.computeAutoScroll(this, startPadding, padding, getWidth(), deltaTime)
                : dx;
        dy = (dy != 0.0F) ? timelineDelegate.computeAutoScroll(this, startPadding, padding, getHeight(), deltaTime)
                : dy;
        // No scroll resets the timer, so the next edge entry starts its elapsed time from zero.
        if (dx == 0 && dy == 0) {
            lastSeekTimeMs = Long.MIN_VALUE;
            return false;
        }
        if (lastSeekTimeMs == Long.MIN_VALUE) {
            lastSeekTimeMs = sinceLast;
        }
        if (touchState.isDragMode()) {
            timelineDelegate.onUserScroll(this);
        }

        ItemMetrics scrollInfo = buildDragEvent(x, y, dx, dy);
        if (touchState.isSelectMode()) {
            touchState.setScrollDelta(0, scrollInfo.scrolledPx);
        }
        // Offsets are truncated to int before scrolling every track.
        scrollAll(this, (int) scrollInfo.offsetX, (int) scrollInfo.offsetY);
        return true;
    }

    /**
     * Turns the animator's absolute values into deltas. Example: values 0, 10, 25 scroll by 10,
     * then 15.
     */
    private class ScrollOffsetProperty extends IntProperty<View> {
        private int lastValue = 0;

        ScrollOffsetProperty(String name) {
            super(name);
        }

        @Override
        public Integer get(View view) {
            return lastValue;
        }

        @Override
        public void setIntValue(View view, int newValue) {
            scrollAll(TimelinePanel.this, newValue - lastValue, 0);
            lastValue = newValue;
        }
    }

    /**
     * Re-posts itself each animation frame while handleEdgeDrag keeps scrolling, so a finger held
     * still at an edge keeps the content moving. removeCallbacks stops copies from piling up.
     */
    private class DragScrollTask implements Runnable {
        private float touchX = -1F;
        private float touchY = -1F;

        void setTouchPoint(float x, float y) {
            touchX = x;
            touchY = y;
        }

        @Override
        public void run() {
            if (selectedItem != null && selectedItem.layerIndex != -1 &&
                    selectedItem.trackIndex != -1 && handleEdgeDrag(touchX, touchY)) {
                removeCallbacks(dragScrollTask);
                ViewCompat.postOnAnimation(TimelinePanel.this, DragScrollTask.this);
            }
        }
    }

    private class ScaleListener extends ScaleListenerBase {
        @Override
        public void onScaleBegin(ScaleDetector e) {
            // The size at the start lets onScaleEnd report a ratio. Example: 100 to 150 px per
            // second gives 1.5.
            perSecondSize = CellItemHelper.getPerSecondRenderSize();
            resetScrollListeners();
            timelineDelegate.onZoomStart(TimelinePanel.this);
        }

        @Override
        public void onScaleEnd(ScaleDetector e) {
            float s = 1.0F * CellItemHelper.getPerSecondRenderSize();
            float scale = s / perSecondSize;
            timelineDelegate.onZoomEnd(TimelinePanel.this, scale);
            // Touch stays intercepted after a zoom only if a smooth scroll is running.
            interceptingTouch = smoothScrolling;
        }

        @Override
        public void onScale(MotionEvent event, float offsetX, float offsetY, float distance) {
            timelineDelegate.onZoomScroll(TimelinePanel.this, offsetX);
        }
    }

    /**
     * Return values are not read, since onInterceptTouchEvent ignores
     * gestureDetector.onTouchEvent's result. Only the side effects matter.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        GestureHandler() {
        }

        /**
         * Queues a clamped seek. With a live selection, a handle or rect hit updates the item
         * rect, and a miss clears the selection through dispatchTouch. A tap that hit neither
         * falls through to select the tapped item.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            float x = event.getX();
            float y = event.getY();
            if (pendingScrollTask == null) {
                updateItemUnderTouch(x, y);
            }
            updatePendingSeek();
            if (touchState.isTouching() || touchState.isSelectMode()) {
                boolean handled = touchState.hitTestHandle(x, y);
                Rect rect = touchState.hitTestRect(x, y);
                if (rect != null) {
                    int edgeIndex = touchState.hitTestEdge(x, y);
                    updateItemRect(rect, edgeIndex);
                } else {
                    dispatchTouch(event);
                }
                if (rect != null || handled) {
                    return false;
                }
            }
            startTouchDrag(event, x, y);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            // Acts only on the second tap's ACTION_UP. A hit selects the item with a clamped seek.
            // A miss queues a seek and clears the selection.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            float x = event.getX();
            float y = event.getY();
            TrackItemLayout item = findItemAt(null, x, y, false);
            if (hasValidItem(item) && item.bounds.contains(x, y)) {
                selectedItem = item;
                pendingSeekUs = getSeekTimestamp();
                applyItemState(selectedItem, 3);
                timelineDelegate.onItemSelected(TimelinePanel.this, event, selectedItem.layerIndex, selectedItem.trackIndex, pendingSeekUs);
                AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + getItemIndex(selectedItem) +
                        StringDecoder.decode("", "") + getItemRow(selectedItem) + StringDecoder.decode("", "") + getItemInfo(selectedItem));
                return true;
            }
            updatePendingSeek();
            dispatchTouch(event);
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            // Suppressed during smooth scroll, zoom, select mode or right after a two-finger
            // gesture, and the suppression is consumed by this one call.
            if (smoothScrolling || zooming || longPressSuppressed ||
                    touchState.isSelectMode()) {
                longPressSuppressed = false;
                AppLog.error(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + SliderState.describe(touchState.getMode()));
                return;
            }
            SeekState seekState = timelineDelegate.getSeekState();
            autoScrollAllowed = true;
            lastSeekTimeMs = Long.MIN_VALUE;
            lastFlingTimeMs = Long.MIN_VALUE;
            seekStartUs = seekState.timestamp;
            TrackItemLayout item = findItemAt(null, touchStartX, touchStartY, true);
            // A hit with no clip ends here. A null result still goes on to startLongPressDrag,
            // which checks validity.
            if (item != null && item.clip == null) {
                return;
            }
            startLongPressDrag(event.getX(), event.getY());
        }
    }

    private void updatePendingSeek() {
        SeekState state = timelineDelegate.getSeekState();
        // The base timestamp is nudged off the selected clip's edges before being queued for the
        // next up.
        pendingSeekUs = clampSeekTimestamp(state.baseTimestamp);
    }

    @Override
    public void onDragStart() {
        notifyAllPanels();
        long clock = SystemClock.uptimeMillis();
        MotionEvent cancelEvent = MotionEvent.obtain(clock, clock, MotionEvent.ACTION_CANCEL,
                -2.1474836E09F,
                -2.1474836E09F, 0);
        onTouchEvent(cancelEvent);
        stopScroll();
    }

    @Override
    public boolean isScrolling() {
        // True only when every row and this panel are idle.
        return isIdle() && getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    @Override
    public int[] getDraggedPosition() {
        return hasValidItem(selectedItem) ? new int[]{selectedItem.layerIndex, selectedItem.trackIndex} : new int[]{-1, -1};
    }

    @Override
    public void setSmoothScrolling(boolean isSmooth) {
        smoothScrolling = isSmooth;
    }

    public void attachToTrack(TrackContainer trackContainer, TrackEventListener trackEventListener) {
        // HistoryManager is disabled during the wiring and re-enabled afterwards, and only then is
        // the scroll position restored.
        HistoryManager.getInstance(context).setEnabled(false);
        timelineDelegate.setContainer(trackContainer);
        timelineDelegate.setEventListener(trackEventListener);
        timelineDelegate.setLinesView(decorator);
        timelineDelegate.setPanel(this);
        timelineDelegate.attachPanel(this);
        if (timelineDelegate.getPanelView() != null) {
            timelineDelegate.getPanelView().setMotionEventSplittingEnabled(false);
        }
        HistoryManager.getInstance(context).setEnabled(true);
        restoreScrollPosition();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView parent, MotionEvent e) {
        offsetEventForEdge(e);
        if (isCancelEvent(e)) {
            return false;
        }
        if (shouldInterceptMultiTouch(e)) {
            interceptingTouch = true;
            return true;
        }
        if (handleMultiTouch(e)) {
            return true;
        }
        gestureDetector.onTouchEvent(e);
        float x = e.getX();
        float y = e.getY();
        int action = e.getActionMasked();
        int deltaX;
        int deltaY;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pendingVerticalCheck = true;
                downX = x;
                touchStartX = x;
                downY = y;
                touchStartY = y;
                resetScrollListeners();
                timelineDelegate.onTouchDown(this);
                startPressDrag(x, y);
                AppLog.error(tag, StringDecoder.decode("", ""));
                break;
            case MotionEvent.ACTION_MOVE:
                // x + 0.5 is rounded to int, then the float start is subtracted and truncated.
                // Example: x 10.6 and start 3.2 give 11 - 3.2 = 7.8, which becomes 7.
                deltaX = (int) ((int) (x + 0.5F) - touchStartX);
                deltaY = (int) ((int) (y + 0.5F) - touchStartY);
                if (getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The axis is chosen only before RecyclerView starts dragging. Within the
                    // slop, or with equal movement, both flags are false.
                    horizontalScrollAllowed = Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > touchSlop;
                    verticalScrollAllowed = Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) > touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetDragState(x, y);
                long seekTimestampUs = getSeekTimestampUsAfterActionUp();
                if (seekTimestampUs != -1L) {
                    seekTo(seekTimestampUs);
                }
                AppLog.error(tag, StringDecoder.decode("", ""));
        }
        // The stream is taken only after the finger passes the slop while an item is being dragged
        // or edited.
        return (Math.abs(x - touchStartX) > touchSlop || Math.abs(y - touchStartY) > touchSlop) && isDraggingItem();
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        if (handleMultiTouch(e)) {
            return;
        }
        float x = e.getX();
        float y = e.getY();
        int action = e.getActionMasked();
        float deltaX;
        float deltaY;
        SeekState snap;
        if (!hasValidItem(selectedItem) || interceptingTouch) {
            AppLog.error(tag, StringDecoder.decode("", "") + action
                    + StringDecoder.decode("", "") + getItemIndex(selectedItem)
                    + StringDecoder.decode("", "") + getItemRow(selectedItem)
                    + StringDecoder.decode("", "") + interceptingTouch);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                interceptingTouch = false;
                updateItemUnderTouch(x, y);
                resetSelectionState(2);
                snap = timelineDelegate.getSeekState();
                if (skipNextSeek) {
                    skipNextSeek = false;
                } else {
                    seekTo(snap.timestamp);
                    return;
                }
            }
            return;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Deltas are from the previous move, which is re-anchored below. Edge auto scroll runs
            // at once and then every frame.
            deltaX = x - downX;
            deltaY = y - downY;
            handleDragMove(x, y, deltaX, deltaY);
            dragScrollTask.setTouchPoint(x, y);
            removeCallbacks(dragScrollTask);
            dragScrollTask.run();
            downX = x;
            downY = y;
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The drag is committed before resetDragState clears the anchors and selection it
            // reads.
            finishDrag(x, y);
            resetDragState(x, y);
            AppLog.error(tag, StringDecoder.decode("", ""));
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean shouldDisallow) {
    }

    private boolean shouldInterceptMultiTouch(MotionEvent event) {
        return interceptingTouch || event.getPointerCount() > 1;
    }

    /**
     * Two pointers reach the scale detector only with no mode, a touch, or a scale already under
     * way. Ending actions set longPressSuppressed for the next long press.
     */
    private boolean handleMultiTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        int action = event.getActionMasked();
        if (pointerCount == 2 && (touchState.getMode() == -1 || touchState.isTouching() ||
                scaleDetector.isScaling())) {
            scaleDetector.onTouchEvent(event);
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_POINTER_UP) {
                longPressSuppressed = true;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Other state types go straight to the superclass. The saved offset is handed to the
        // adapter, and a saved selection is highlighted after a short delay.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        AppLog.error(tag, StringDecoder.decode("", "") + savedState.scrollOffset
                + StringDecoder.decode("", "") + savedState.selectedIndex
                + StringDecoder.decode("", "") + savedState.selectedRow);
        adapter.setScrollFallback(this.savedState.scrollOffset);
        if (savedState.selectedIndex != -1 && savedState.selectedRow != -1) {
            postDelayedHighlight(this, savedState.selectedIndex, savedState.selectedRow);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The scroll offset comes from the delegate, and the indices stay -1 without a selected
        // clip.
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.scrollOffset = getPendingScrollOffset();
        ClipItem item = timelineDelegate.getSelectedClip();
        if (item != null) {
            savedState.selectedIndex = item.getLayerIndex();
            savedState.selectedRow = item.getTrackIndex();
        }
        AppLog.error(tag, StringDecoder.decode("", "") + savedState.scrollOffset +
                StringDecoder.decode("", "") + savedState.selectedIndex + StringDecoder.decode("", "") + savedState.selectedRow);
        return savedState;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timelineDelegate.release();
        timelineDelegate.detachPanel(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (decorator != null) {
            decorator.updateDensity();
        }
    }

    public void setPendingScrollPositionOffset(int offset) {
        pendingScrollOffset = offset;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HistoryManager.getInstance(context).setEnabled(false);
        timelineDelegate.setLinesView(decorator);
        timelineDelegate.setPanel(this);
        timelineDelegate.attachPanel(this);
        if (timelineDelegate.getPanelView() != null) {
            timelineDelegate.getPanelView().setMotionEventSplittingEnabled(false);
        }
        HistoryManager.getInstance(context).setEnabled(true);
    }

    /**
     * touchState takes its slider state from the new delegate.
     */
    public void setLayoutDelegate(TrackDelegate delegate) {
        timelineDelegate.setTrackDelegate(delegate);
        if (touchState != null) {
            touchState.setSliderState(delegate.getSliderState());
        }
    }

    public void applyTrimOffset(int offset) {
        // Widens the live row rect by the delegate's trim offsets, refreshes the row, and commits
        // after a few frames.
        if (selectedItem == null || selectedItem.layerIndex == -1 || selectedItem.trackIndex == -1) {
            return;
        }
        RectF rect = getRowRect(selectedItem);
        RectF offsets = timelineDelegate.getTrimOffset(selectedItem.layerIndex, selectedItem.trackIndex, offset);
        if (offsets != null && rect != null) {
            rect.left += offsets.left;
            rect.right += offsets.right;
            touchState.setRect(rect);
        }
        decorator.notifyListener();
        adapter.notifyItemChanged(selectedItem.layerPosition);
        postFinishDrag();
    }

    /**
     * Only rows that are TrackView receive the flag.
     */
    public void setIgnoreAllTouchEvent(boolean intercept) {
        List<RecyclerView> panels = getPanels();
        for (RecyclerView panel : panels) {
            if (panel instanceof TrackView) {
                ((TrackView) panel).setIgnoreAllTouchEvent(intercept);
            }
        }
    }

    private List<RecyclerView> getPanels() {
        return adapter.getRecyclerViews();
    }
}

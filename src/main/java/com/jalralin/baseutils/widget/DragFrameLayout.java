/*
 * FrameLayout that lets one chosen child, the drag view, be dragged vertically through a
 * ViewDragHelper, while a DragCallback supplies regions and limits and receives the drag distance.
 * onInterceptTouchEvent and onTouchEvent route each touch: points in the callback's pass-through
 * region get normal FrameLayout handling, and the rest feed the helper. The helper callback
 * records the child's top once per drag and reports each move relative to it; resetState must run
 * before a new starting top is taken. lastRect holds the bounds the child should keep, and after
 * each layout the child is moved back onto them. animateReturn steps that rect to animate the
 * child.
 */
package com.jalralin.baseutils.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import app.util.AppLog;

import strings.StringDecoder;

/**
 * 上下拖动子view控制类
 */

public class DragFrameLayout extends FrameLayout {

    private final String logTag = StringDecoder.decode("", "");
    /**
     * Touch-down coordinates in this layout's space, refreshed on each ACTION_DOWN.
     */
    private float downX = -1;
    private float downY = -1;
    private int initialLeft = -1;
    private int initialTopPosition = -1;
    private float lastDownY = -1;
    /**
     * Top of the drag view when the current drag began. Distances passed to onDragged are measured
     * from it.
     */
    private int initialTop;
    /**
     * Set once initialTop is recorded, and stays true until resetState, so later captures keep the
     * first starting top.
     */
    private boolean dragStarted;
    /**
     * 是否禁止回调
     */
    private boolean dragDisabled = false;
    /**
     * When true, nothing is intercepted. It is checked before allowIntercept, so it wins if both
     * are set.
     */
    private boolean disallowIntercept;
    /**
     * When true, every event is intercepted and the whole gesture goes to onTouchEvent.
     */
    private boolean allowIntercept = false;
    private ViewDragHelper dragHelper;
    private View dragView;
    private ObjectAnimator dragAnimator;
    private DragCallback dragCallback;
    private Rect viewRect = new Rect();
    /**
     * Bounds the drag view should keep. Empty means no target, so layout leaves the child where it
     * is placed. It is set on release and by offsetDragView, and cleared by resetRect and
     * setDragCallback.
     */
    private Rect lastRect = new Rect();
    private ViewDragHelper.Callback dragHelperCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the registered drag view can be captured, and only while a callback is set and
            // no pass-through move has disabled dragging in this gesture.
            boolean canDrag = !dragDisabled && dragCallback != null
                    && dragView == child;

            if (canDrag && dragCallback != null) {
                dragCallback.setDragState(ViewDragHelper.STATE_IDLE);
            }

            return canDrag;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top keeps the child still while dragging is off.
            if (dragDisabled || dragCallback == null) {
                return child.getTop();
            }

            return dragCallback.clampTop(top, dy);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal movement is locked by always returning the current left.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A zero range makes ViewDragHelper treat the child as not vertically draggable, so it
            // does not claim the gesture past the slop.
            if (dragDisabled || dragCallback == null) {
                return 0;
            }

            return dragCallback.getDragRange();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);

            recordCapturedTop(changedView);

            int cappedTop = dragCallback.clampTop(top, dy);

            // Distance is the clamped top minus the starting top. For example, a start of 200 and
            // a clamped top of 150 give -50, an upward drag of 50 px.
            int dragHeight = (cappedTop - initialTop);

            dragCallback.onDragged(dragHeight, true);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            recordCapturedTop(capturedChild);
            super.onViewCaptured(capturedChild, activePointerId);
        }

        private void recordCapturedTop(View capturedChild) {
            // Records only the first call after resetState and ignores a null child.
            if (dragStarted || capturedChild == null) return;
            dragStarted = true;
            initialTop = capturedChild.getTop();
        }

        @Override
        public int getOrderedChildIndex(int index) {
            // Mirrors each index, reversing the order in which ViewDragHelper checks children
            // under a touch. With 3 children, index 0 maps to 2.
            return getChildCount() - 1 - index;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            super.onEdgeDragStarted(edgeFlags, pointerId);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // Saves the released child's bounds, so the next layout puts it back where the finger
            // left it instead of at its laid-out position.
            lastRect.set(releasedChild.getLeft(), releasedChild.getTop(), releasedChild.getRight(), releasedChild.getBottom());
        }
    };

    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper(context);
    }

    private boolean isTouchInPassRegion(float x, float y) {
        // With no callback every touch counts as pass-through, so no drag can start.
        return dragCallback == null || dragCallback.isOutsideDragRegion(x, y);
    }

    private void offsetToRect(Rect currRect, Rect lastRect) {
        // Moves the drag view by the difference between the centres, on each axis only when
        // nonzero. For example, a current centre y of 300 and a target of 250 shift it up 50.
        int xOffset = lastRect.centerX() - currRect.centerX();
        int yOffset = lastRect.centerY() - currRect.centerY();
        if (xOffset != 0) {
            ViewCompat.offsetLeftAndRight(dragView, xOffset);
        }
        if (yOffset != 0) {
            ViewCompat.offsetTopAndBottom(dragView, yOffset);
        }
    }

    private void updateRect(View dragView) {
        if (dragView == null) {
            return;
        }
        viewRect.set(dragView.getLeft(), dragView.getTop(), dragView.getRight(), dragView.getBottom());
        // Corrects only when both rects are non-empty, so nothing moves before a target is saved
        // or while the child has no size.
        if (!lastRect.isEmpty() && !viewRect.isEmpty()) {
            if (!lastRect.equals(viewRect)) {
                AppLog.error(logTag, StringDecoder.decode("", "") + viewRect + StringDecoder.decode("", "") + lastRect);
                offsetToRect(viewRect, lastRect);
            }
        }
    }

    private void initDragHelper(Context context) {
        // A sensitivity of 1.0 keeps ViewDragHelper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, dragHelperCallback);
    }

    private boolean isInDragZone(float x, float y) {
        return dragCallback != null && dragCallback.isInDragRegion(x, y);
    }

    private boolean isInLockedZone(float x, float y) {
        return dragCallback != null && dragCallback.isInLockedRegion(x, y);
    }

    private void setEnabledLockedItem(boolean enabled) {
        if (dragCallback != null) {
            dragCallback.setLockedItemEnabled(enabled);
        }
    }

    public View getDragView() {
        return dragView;
    }

    /**
     * Shifts the target rect by topOffset, seeding it from the view's current bounds when empty.
     * updateRect then moves the view to match, so successive offsets accumulate.
     */
    private void offsetDragView(View dragView, int topOffset) {
        if (lastRect.isEmpty()) {
            lastRect.set(dragView.getLeft(), dragView.getTop(), dragView.getRight(), dragView.getBottom());
        }
        lastRect.offset(0, topOffset);
        updateRect(this.dragView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (disallowIntercept) {
            return false;
        }
        if (allowIntercept) return true;
        if (dragView == null) return super.onInterceptTouchEvent(ev);

        int action = ev.getActionMasked();

        // A new gesture re-enables dragging that a pass-through move in the previous gesture
        // turned off.
        if (action == MotionEvent.ACTION_DOWN) {
            dragDisabled = false;
            downX = ev.getX();
            downY = ev.getY();
            lastDownY = downY;
        }

        // Makes the point relative to the drag view's top-left, the space the callback's region
        // checks use. For example, touch y 500 with child top 300 gives 200.
        float absoluteX = ev.getX() - dragView.getLeft();
        float absoluteY = ev.getY() - dragView.getTop();
        if (isTouchInPassRegion(absoluteX, absoluteY)) {
            // A move in the pass-through region disables dragging for the rest of the gesture, so
            // capture and clamping refuse it.
            if (action == MotionEvent.ACTION_MOVE) {
                dragDisabled = true;
            }
            return super.onInterceptTouchEvent(ev);
        }
        // A down outside the locked region enables the locked item, and ACTION_UP disables it
        // again.
        if (action == MotionEvent.ACTION_DOWN && !isInLockedZone(absoluteX, absoluteY)) {
            setEnabledLockedItem(true);
        }

        // A down in the drag region is not intercepted and is not given to the helper here,
        // leaving children free to receive it.
        if (action == MotionEvent.ACTION_DOWN && isInDragZone(absoluteX, absoluteY)) {
            return false;
        }

        if (action == MotionEvent.ACTION_UP) {
            setEnabledLockedItem(false);
        }
        // Ending a gesture cancels the helper and reports state 1 to the callback, whatever the
        // helper was doing.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragDisabled = false;
            dragHelper.cancel();
            dragCallback.setDragState(1);
            return false;
        }

        try {
            // If the helper throws, the trace is printed and the event falls back to FrameLayout's
            // default.
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-applies lastRect after every layout, so a relayout does not snap a dragged child back
        // to its laid-out position.
        updateRect(dragView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragView == null || dragCallback == null) return super.onTouchEvent(event);

        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            dragDisabled = false;
            downX = event.getX();
            downY = event.getY();
        }

        float absoluteX = event.getX() - dragView.getLeft();
        float absoluteY = event.getY() - dragView.getTop();
        if (isTouchInPassRegion(absoluteX, absoluteY)) {
            if (action == MotionEvent.ACTION_MOVE) {
                dragDisabled = true;
            }
            return super.onTouchEvent(event);
        }

        // Gesture end reports state 1 before the helper processes the up or cancel.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragCallback.setDragState(1);
        }
        if (action == MotionEvent.ACTION_UP) {
            setEnabledLockedItem(false);
        }

        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Consumes every event that reaches the helper, so the rest of the gesture keeps arriving
        // here.
        return true;
    }

    public void resetRect() {
        // Once cleared, layout stops repositioning the child until a new target is saved.
        lastRect.setEmpty();
    }

    public void resetState() {
        // Lets the next capture record a fresh starting top. Until this is called, distances stay
        // relative to the first recorded top.
        initialTop = 0;
        dragStarted = false;
    }

    /**
     * 动画 ofInt (dragView,vtProperty,value) 根据set方法改变View的属性
     */
    private class OffsetProperty extends Property<View, Integer> {

        /**
         * Last animated value. set turns absolute values into step deltas; for example, values 0,
         * 40 and 100 give steps of 0, 40 and 60, ending 100 px from the start.
         */
        private int currentOffset = 0;

        private OffsetProperty(String name) {
            super(Integer.class, name);
        }

        @Override
        public Integer get(View view) {
            return currentOffset;
        }

        @Override
        public void set(View object, Integer value) {
            int offset = value;
            offsetDragView(object, offset - currentOffset);
            currentOffset = offset;
        }
    }

    public void animateReturn(int topOffset) {
        if (dragView == null) return;
        // Each call uses a new property starting at 0, so the view moves topOffset pixels over 200
        // ms relative to lastRect, or to its own bounds when lastRect is empty.
        dragAnimator = ObjectAnimator.ofInt(dragView, new OffsetProperty(StringDecoder.decode("", "")), 0, topOffset).setDuration(200);
        dragAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        dragAnimator.start();
    }

    public void setAllowInterceptTouchEvent(boolean allowInterceptTouchEvent) {
        allowIntercept = allowInterceptTouchEvent;
    }

    public void setDisallowInterceptTouchEvent(boolean disallowInterceptTouchEvent) {
        disallowIntercept = disallowInterceptTouchEvent;
    }

    public void setDragCallback(DragCallback callback) {
        // Clears the saved bounds and the drag start, so nothing from the previous callback
        // carries over.
        dragCallback = callback;
        lastRect.setEmpty();
        resetState();
    }

    public void setDragView(View dragView) {
        View v = dragView;
        // A null view is ignored and keeps the current drag view. Otherwise the view's position at
        // this moment is stored.
        if (v != null) {
            this.dragView = v;
            initialLeft = v.getLeft();
            initialTopPosition = v.getTop();
        }
    }

    /**
     * Supplies regions, limits and state sinks. The layout passes region checks points relative to
     * the drag view's top-left corner.
     */
    public interface DragCallback {

        /**
         * 当视图开始在Y轴上拖动时
         */
        void onDragged(float dragY, boolean fingerStillDown);

        /**
         * 检查拖动范围内手指是否下降
         */
        boolean isInDragRegion(float x, float y);

        /**
         * 检查触摸是否位于锁定区域内
         */
        boolean isInLockedRegion(float x, float y);

        /**
         * 检查触摸位于视图之外
         */
        boolean isOutsideDragRegion(float x, float y);

        /**
         * 获取拖动范围( 如果在拖动区域)
         */
        int getDragRange();

        /**
         * 获取上方间距
         */
        int clampTop(int top, int dy);

        /**
         * 设置状态
         */
        void setDragState(int state);

        /**
         * 设置锁定项是否启用
         */
        void setLockedItemEnabled(boolean enabled);
    }
} // class end

/*
 * Shows the track as a horizontal RecyclerView whose layout manager catches and reports exceptions
 * from onLayoutChildren instead of letting them propagate. An internal scroll listener records
 * whether a drag is under way and forwards every scroll event to a ScrollDelegate, where callers
 * subscribe through registerScrollListener. Listeners added with addOnScrollListener are also
 * counted, and that count decides whether flings run. Touch handling feeds one
 * TouchScrollInterceptor, swallows multi-pointer events and, when told to, all events, and turns
 * an up with no drag into a cancel.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.exception.LayoutChildrenException;

import java.util.ArrayList;
import java.util.List;

import app.report.CrashReporter;
import app.util.AppLog;
import scroll.DefaultScrollDelegate;
import scroll.ScrollDelegate;
import strings.StringDecoder;
import app.track.view.TouchScrollInterceptor;

public class TrackView extends RecyclerView implements ScrollDelegate {
    private static final String TAG = StringDecoder.decode("", "");
    private FixedLinearLayoutManager trackLayoutManager;
    private TouchScrollInterceptor touchListener;
    private boolean isScrolling = false;
    /**
     * Volatile so a write from another thread is seen by the next touch event.
     */
    private volatile boolean ignoreAllTouch = false;
    private final ScrollDelegate scrollDelegate = new DefaultScrollDelegate();
    /**
     * External listeners only; the internal scrollListener is never added here, so it does not
     * count toward enabling flings.
     */
    private final List<RecyclerView.OnScrollListener> scrollListeners = new ArrayList<>();
    private final RecyclerView.OnFlingListener flingHandler = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // Returning true marks the fling as handled, so RecyclerView skips it: with no
            // external listeners registered, flings are suppressed entirely.
            return scrollListeners.size() <= 0;
        }
    };

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Only dragging sets the flag and only idle clears it; settling leaves it as it
                // was.
                isScrolling = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isScrolling = false;

            }
            // Every state change reaches the delegate, whatever branch ran above.
            scrollDelegate.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollDelegate.onScrolled(recyclerView, dx, dy);
        }
    };

    public TrackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnFlingListener(flingHandler);
        addOnScrollListener(scrollListener);
        // Keeps all pointers of a gesture with one target.
        setMotionEventSplittingEnabled(false);
        setLayoutDirection(RecyclerView.LAYOUT_DIRECTION_LTR);
        // Disable change animations
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
        // Any exception from the layout pass is printed, reported and logged, then swallowed, so
        // that pass simply ends early.
        trackLayoutManager = new FixedLinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.report(new LayoutChildrenException(e));
                    AppLog.errorWithStack(getLogTag(), StringDecoder.decode("", ""), e);
                }
            }
        };
        // Prefetch is off, so items are bound only while laying out.
        trackLayoutManager.setItemPrefetchEnabled(false);
        setLayoutManager(trackLayoutManager);
    }

    private String getLogTag() {
        return StringDecoder.decode("", "") + getTag();
    }

    private boolean isTouchBlocked(@NonNull MotionEvent ev) {
        return ev.getPointerCount() > 1 || ignoreAllTouch;
    }

    private void cancelTouchSequence() {
        long now = SystemClock.uptimeMillis();
        // Sent back through this class's own onTouchEvent. It is single-pointer and not an up, so
        // it reaches the interceptor and RecyclerView, ending the gesture far off-screen.
        onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL,
                -2.1474836E9f, -2.1474836E9f, 0));
    }

    @Override
    public void addOnItemTouchListener(@NonNull RecyclerView.OnItemTouchListener listener) {
        // Only one interceptor is kept and a later one replaces it; it never joins RecyclerView's
        // item-touch list and is called directly from the touch methods below.
        if (listener instanceof TouchScrollInterceptor) {
            touchListener = (TouchScrollInterceptor) listener;
        } else {
            super.addOnItemTouchListener(listener);
        }
    }

    @Override
    public void addOnScrollListener(@NonNull OnScrollListener listener) {
        // A listener already added is rejected with an error log and is not attached a second
        // time.
        if (scrollListeners.contains(listener)) {
            AppLog.error(getLogTag(), StringDecoder.decode("", ""));
            return;
        }
        super.addOnScrollListener(listener);
        if (listener != scrollListener) {
            scrollListeners.add(listener);
            AppLog.error(getLogTag(), StringDecoder.decode("", "") + scrollListeners.size());
        }
    }

    @Override
    public void clearOnScrollListeners() {
        super.clearOnScrollListeners();
        scrollListeners.clear();
        // Re-attaches the internal listener so drag tracking and delegate forwarding survive a
        // clear.
        addOnScrollListener(scrollListener);
    }

    @Override
    public void registerScrollListener(@NonNull OnScrollListener listener) {
        scrollDelegate.registerScrollListener(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (null != touchListener) {
            // The interceptor's result is ignored; only RecyclerView's own logic decides
            // interception. The ignore-all flag is not checked here.
            touchListener.onInterceptTouchEvent(this, e);
        }

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (isTouchBlocked(e)) {
            // Blocked events are consumed without reaching the interceptor or RecyclerView.
            return true;
        }
        if (null != touchListener) {
            touchListener.onTouchEvent(this, e);
        }

        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (isScrolling) {
                isScrolling = false;
                // A real drag ends normally, which lets RecyclerView start a fling subject to
                // flingHandler.
                return super.onTouchEvent(e);
            } else {
                // An up that ends a touch with no drag is replaced by a cancel, so RecyclerView
                // never processes it as an up.
                cancelTouchSequence();
                return true;
            }
        } else {
            return super.onTouchEvent(e);
        }
    }

    @Override
    public void unregisterScrollListener(@NonNull OnScrollListener listener) {
        scrollDelegate.unregisterScrollListener(listener);
    }

    @Override
    public void removeOnScrollListener(@NonNull OnScrollListener listener) {
        super.removeOnScrollListener(listener);
        // The internal listener is not in the list, so only external removals change the count.
        if (listener != scrollListener) {
            scrollListeners.remove(listener);
            AppLog.error(getLogTag(), StringDecoder.decode("", "") + scrollListeners.size());
        }
    }

    public void setIgnoreAllTouchEvent(boolean ignore) {
        // When true, onTouchEvent consumes every event until cleared.
        ignoreAllTouch = ignore;
    }
}

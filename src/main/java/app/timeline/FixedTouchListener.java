/*
 * Watches touch events on a RecyclerView and registers a given scroll listener once a drag is
 * recognized. It follows a single active pointer by its id, switching to another finger when that
 * one lifts. A move starts a drag only when the RecyclerView is not already dragging and the
 * pointer has traveled more than the system touch slop on an axis the layout manager can scroll.
 * Interception is left to the base class, so this listener only reacts to events delivered through
 * onTouchEvent.
 */
package app.timeline;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;

public class FixedTouchListener extends RecyclerView.SimpleOnItemTouchListener {
   private final String tag = "FixedMotionRegistrationMisplacement";
   private int activePointerId;
   private int lastX;
   private int downX;
   private int lastY;
   private int downY;
   private RecyclerView.OnScrollListener scrollListener;
   /**
    * Scaled touch slop in pixels for this context; movement must exceed it before a drag counts.
    */
   private int touchSlop;

   public FixedTouchListener(Context context, RecyclerView.OnScrollListener scrollListener) {
      this.scrollListener = scrollListener;
      ViewConfiguration vc = ViewConfiguration.get(context);
      touchSlop = vc.getScaledTouchSlop();
   }

   @Override
   public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
      return super.onInterceptTouchEvent(recyclerView, motionEvent);
   }

   @Override
   public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
      super.onTouchEvent(recyclerView, motionEvent);
      final int action = motionEvent.getActionMasked();
      final int actionIndex = motionEvent.getActionIndex();
      RecyclerView.LayoutManager mLayout = recyclerView.getLayoutManager();
      // Without a layout manager the scroll axes are unknown, so the event is ignored.
      if (mLayout == null) {
         return;
      }

      switch (action) {
         case MotionEvent.ACTION_DOWN:
            activePointerId = motionEvent.getPointerId(0);
            // Adding 0.5 before the int cast rounds positive coordinates to the nearest pixel,
            // e.g. 10.6 becomes 11 and 10.4 becomes 10.
            downX = lastX = (int) (motionEvent.getX() + 0.5f);
            downY = lastY = (int) (motionEvent.getY() + 0.5f);
            break;
         case MotionEvent.ACTION_POINTER_DOWN:
            // A newly pressed finger becomes the tracked pointer, and its position becomes the new
            // reference point.
            activePointerId = motionEvent.getPointerId(actionIndex);
            downX = lastX = (int) (motionEvent.getX(actionIndex) + 0.5f);
            downY = lastY = (int) (motionEvent.getY(actionIndex) + 0.5f);
            break;
         case MotionEvent.ACTION_MOVE:
            final int index = motionEvent.findPointerIndex(activePointerId);
            // A negative index means the tracked id is absent from this event, so no delta can be
            // computed.
            if (index < 0) {
               Logger.error(tag, "Error processing scroll; pointer index for id "
                     + activePointerId + " not found. Did any MotionEvents get skipped?");
               return;
            }

            final int x = (int) (motionEvent.getX(index) + 0.5f);
            final int y = (int) (motionEvent.getY(index) + 0.5f);
            // The delta is positive when the finger moves left or up, measured from the last
            // accepted point.
            int dx = lastX - x;
            int dy = lastY - y;
            boolean startScroll = false;
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
               if (mLayout.canScrollHorizontally() && Math.abs(dx) > touchSlop) {
                  startScroll = true;
               }
               if (mLayout.canScrollVertically() && Math.abs(dy) > touchSlop) {
                  startScroll = true;
               }
               if (startScroll) {
                  recyclerView.addOnScrollListener(scrollListener);
               }
            }

            // lastX/lastY advance only once a drag has started, so before then the delta keeps
            // growing from the down point until it passes the slop. For example, with slop 8,
            // moves of 3, 6 and 9 px all measure from the down point, and only the third starts a
            // drag.
            if (startScroll || recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
               lastX = x;
               lastY = y;
            }
            break;
         case MotionEvent.ACTION_POINTER_UP:
            if (motionEvent.getPointerId(actionIndex) == activePointerId) {
               // With two fingers the other one sits at the opposite index, so lifting index 0
               // hands tracking to index 1 and lifting any other index hands it to index 0.
               final int newIndex = actionIndex == 0 ? 1 : 0;
               activePointerId = motionEvent.getPointerId(newIndex);
               downX = lastX = (int) (motionEvent.getX(newIndex) + 0.5f);
               downY = lastY = (int) (motionEvent.getY(newIndex) + 0.5f);
            }
            break;
      }
   }
}

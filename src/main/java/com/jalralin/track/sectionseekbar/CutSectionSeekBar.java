/*
 * Shows a clip as a scrollable strip of thumbnail cells and turns the strip's scroll offset into a
 * playback time. setClip must come first: it builds a SectionItemBuilder whose pixels-per-second
 * ratio makes the whole duration fill the width between the two paddings, then loads the cells
 * asynchronously and hands them to CutSectionAdapter. While the user scrolls, the inner listener
 * reads getCurrentPosition, which is the time under the section start marker, and reports start,
 * seeking and stop to each registered SectionScrollListener. setProgress pushes a playback
 * fraction to CutSectionDecoration; until setClip runs, getCurrentPosition returns -1 and
 * setProgress does nothing.
 */
package com.jalralin.track.sectionseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DeviceUtils;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.layouts.TrackView;
import strings.StringDecoder;
import i.a_2;
import listener.SectionScrollListener;
import styleable.Styleables;
import app.timeline.CellItem;
import touch.GestureHelper;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CutSectionSeekBar extends TrackView {
  /**
   * Handed to GestureHelper in the constructor. When scrolling goes idle, it removes itself from
   * this view's scroll listeners, so it reports nothing more until it is added back.
   */
  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // Callbacks with zero deltas are skipped, so listeners only hear about actual movement. A
      // position of -1 means no checked cell covers the marker or no clip is set; it is logged
      // instead of dispatched.
      if (!(dx == 0 && dy == 0)) {
        long currentPosition = CutSectionSeekBar.this.getCurrentPosition();
        if (currentPosition == -1) {
          Logger.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        else {
          CutSectionSeekBar.this.dispatchScrolled(currentPosition);
        }
      }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      long currentPosition = CutSectionSeekBar.this.getCurrentPosition();
      // Only DRAGGING starts a seek. SETTLING falls through silently, and IDLE ends the seek; the
      // position read above is the one reported in both cases.
      if (newState != RecyclerView.SCROLL_STATE_IDLE) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          CutSectionSeekBar.this.dispatchScrollStarted(currentPosition);
        }
      }
      else {
        Logger.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        CutSectionSeekBar cutSectionSeekBar = CutSectionSeekBar.this;
        // Removal comes before onSeekStop, so this listener sends no further onScrolled reports
        // after the stop.
        cutSectionSeekBar.removeOnScrollListener(cutSectionSeekBar.scrollListener);
        CutSectionSeekBar.this.dispatchScrollStopped(currentPosition);
      }
    }
  };
  private final CutSectionDecoration decoration;
  /**
   * Null until setClip; getCurrentPosition and setProgress check it before converting between
   * pixels and time.
   */
  private SectionItemBuilder builder;
  /**
   * Result of the latest loadSectionsAsync call, kept so onDetachedFromWindow can act on it and
   * then clear it.
   */
  private fh.b_2 loadSubscription;
  private final CutSectionAdapter adapter;
  /**
   * Created on the first addScrollListener. The dispatch methods accept null, and a listener added
   * twice is notified twice.
   */
  private List<SectionScrollListener> scrollListeners;
  private final String TAG = StringDecoder.decode("", "");
  /**
   * The total pixels of the section area.
   */
  private final float density;

  /**
   * The scale of section area's padding start.
   *
   *       Recyclerview
   * |  - - - - - - - - - - -   |
   * |- |                    -|-|
   * || |     █ █ █ █ █      |||  Padding start
   * || |     █ █ █ █ █      |||  /         end
   * |- |                    -|-|
   * |  - - - - - - - - - - -   |
   */
  private float paddingStartRatio,
          /**
           * The scale of section area's padding end.
           *
           *       Recyclerview
           * |  - - - - - - - - - - -   |
           * |- |                    -|-|
           * || |     █ █ █ █ █      |||  Padding start
           * || |     █ █ █ █ █      |||  /         end
           * |- |                    -|-|
           * |  - - - - - - - - - - -   |
           */
          paddingEndRatio;

  public CutSectionSeekBar(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public CutSectionSeekBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
    SectionStyle sectionStyle = new SectionStyle();
    // Taken once from DeviceUtils.getScreenWidth and used as the base for both padding ratios and
    // the section width, so later size changes of this view do not affect them.
    this.density = DeviceUtils.getScreenWidth(context);
    // Without attributes the ratios stay 0, which gives no padding and lets the sections span the
    // full base width.
    if (attributeSet != null) {
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, Styleables.CUT_SECTION_SEEK_BAR, defStyleAttr, 0);
      sectionStyle.indicatorColor = obtainStyledAttributes.getColor(2, Color.parseColor(StringDecoder.decode("", "")));
      sectionStyle.indicatorWidth = obtainStyledAttributes.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, displayMetrics));
      sectionStyle.indicatorHeight = obtainStyledAttributes.getDimensionPixelSize(4, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, displayMetrics));
      int resourceId = obtainStyledAttributes.getResourceId(1, -1);
      if (resourceId != -1) {
        sectionStyle.startDrawable = a_2.b(context, resourceId);
      }
      int resourceId2 = obtainStyledAttributes.getResourceId(3, -1);
      if (resourceId2 != -1) {
        sectionStyle.endDrawable = a_2.b(context, resourceId2);
      }
      // The defaults are 0.2 on each side. With a base width of 1080 px, each padding is 216 px
      // and 648 px remain for the sections.
      this.paddingStartRatio = obtainStyledAttributes.getFloat(6, 0.2f);
      this.paddingEndRatio = obtainStyledAttributes.getFloat(5, 0.2f);
      sectionStyle.paddingStart = this.paddingStartRatio * this.density;
      sectionStyle.paddingEnd = this.paddingEndRatio * this.density;
      obtainStyledAttributes.recycle();
    }
    this.decoration = new CutSectionDecoration(context, sectionStyle);
    // Turning off padding clipping lets cells draw inside the padding areas, so the first and last
    // cells can be scrolled under the section start marker.
    setClipToPadding(false);
    setPadding((int) (this.paddingStartRatio * this.density), 0, (int) (this.paddingEndRatio * this.density), 0);
    this.adapter = new CutSectionAdapter(context);
    setAdapter(this.adapter);
    addItemDecoration(this.decoration);
    addOnItemTouchListener(new GestureHelper(context, this.scrollListener));
  }

  private void dispatchScrolled(long position) {
    if (this.scrollListeners != null) {
      // Listeners are walked from the last added to the first, so the newest registration hears
      // each event first; the start and stop dispatchers below use the same order.
      for (int size = this.scrollListeners.size() - 1; size >= 0; size--) {
        this.scrollListeners.get(size).onSeeking(this, position);
      }
    }
  }

  private void dispatchScrollStarted(long position) {
    if (this.scrollListeners != null) {
      for (int size = this.scrollListeners.size() - 1; size >= 0; size--) {
        this.scrollListeners.get(size).onSeekStart(this, position);
      }
    }
  }

  private void dispatchScrollStopped(long position) {
    if (this.scrollListeners != null) {
      for (int size = this.scrollListeners.size() - 1; size >= 0; size--) {
        this.scrollListeners.get(size).onSeekStop(this, position);
      }
    }
  }

  private void notifyLoaded(hh.c_2<? super fh.b_2> consumer, fh.b_2 disposable) {
    if (consumer != null) {
      consumer.accept(disposable);
    }
    Logger.error(this.TAG, StringDecoder.decode("", ""));
  }

  private void updateSections(List<CellItem> list) {
    // The decoration is un-hidden when the cells arrive, just before the adapter's data is
    // replaced.
    this.decoration.setHidden(false);
    this.adapter.setNewData(list);
  }

  private void notifyLoadFinished(hh.a_2 action) {
    if (action != null) {
      action.run();
    }
    Logger.error(this.TAG, StringDecoder.decode("", ""));
  }

  private List<CellItem> buildSections() {
    return this.builder.getCells();
  }

  /**
   * Gets the width left for the sections between both paddings.
   *
   */
  private float getAvailableSectionWidth() {
    // With ratios 0.2 and 0.2 and a base width of 1080 px, this is 0.6 × 1080 = 648 px; setClip
    // maps the whole clip duration onto this width.
    return (1 - this.paddingStartRatio - this.paddingEndRatio) * this.density;
  }

  /**
   * Finds the visible child that spans the section start.
   *
   */
  private View getClosestChild() {
    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
    if (linearLayoutManager == null) {
      return null;
    }
    View view = null;
    float sectionPaddingStart = getSectionPaddingStart();
    int findFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
    int findLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
    while (true) {
      // The scan stops at the first child whose bounds contain the marker, and yields null when no
      // checked child contains it.
      if (findFirstVisibleItemPosition >= findLastVisibleItemPosition) {
        break;
      }
      View findViewByPosition = linearLayoutManager.findViewByPosition(findFirstVisibleItemPosition);
      // Both bounds are inclusive, so when the marker sits exactly on the boundary between two
      // cells, the earlier cell is chosen.
      if (findViewByPosition.getLeft() <= sectionPaddingStart && findViewByPosition.getRight() >= sectionPaddingStart) {
        view = findViewByPosition;
        break;
      }
      findFirstVisibleItemPosition++;
    }
    return view;
  }

  private float getSectionPaddingStart() {
    return this.paddingStartRatio * this.density;
  }

  // Load errors are ignored.
  private static void handleError(Throwable th) {}

  private fh.b_2 loadSectionsAsync(VideoClip2 videoClip2, hh.c_2<? super fh.b_2> consumer, hh.c_2<List<CellItem>> consumer2, hh.a_2 action) {
    // buildSections is passed as a deferred supplier. The consumer receives the returned handle,
    // consumer2 receives the finished list, errors go to handleError, and action is passed last.
    return bh.h_2.l(() -> buildSections()).A(vh.a_2.a()).q(eh.a_2.a()).i(consumer).x(consumer2, e -> handleError(e), action);
  }

  public void addScrollListener(SectionScrollListener sectionScrollListener) {
    if (this.scrollListeners == null) {
      this.scrollListeners = new ArrayList();
    }
    this.scrollListeners.add(sectionScrollListener);
  }

  public long getCurrentPosition() {
    View closestChild = getClosestChild();
    if (closestChild == null || this.builder == null) {
      return -1;
    }
    int position = ((LinearLayoutManager) getLayoutManager()).getPosition(closestChild);
    CellItem item = this.adapter.getItem(position);
    // The marker's offset into the cell (paddingStart − left) is clamped to [0, cell width],
    // converted to microseconds and added to the cell's start timestamp. Example: a marker at 216
    // and a cell left edge at 180 give 36 px; at 64.8 px per second, toDuration turns that into
    // 555,555 µs past the timestamp.
    return this.builder.toDuration(Math.min(item.getWidth(), Math.max(getSectionPaddingStart() - ((float) closestChild.getLeft()), 0.0f))) + item.getTimestampUs();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The handle is read into a local before the checks, and the field is cleared whatever h()
    // returns, so a second detach finds nothing.
    fh.b_2 disposable = this.loadSubscription;
    if (disposable != null && !disposable.h()) {
      this.loadSubscription.c();
    }
    this.loadSubscription = null;
  }

  public void setClip(VideoClip2 videoClip2, long duration, hh.c_2<? super fh.b_2> consumer, hh.a_2 action) {
    // Pixels per second of clip time: available width × 10^6 / duration in microseconds. Example:
    // 648 px over 10,000,000 µs gives 64.8. The duration must be positive for this ratio to be
    // finite.
    float availableSectionWidth = ((getAvailableSectionWidth() * 1000000.0f) / ((float) duration));
    this.builder = new SectionItemBuilder(videoClip2).setDuration(duration).setRatio(availableSectionWidth);
    // The three lambdas route the handle to the caller's consumer, the cell list to
    // updateSections, and the final callback to the caller's action.
    this.loadSubscription = loadSectionsAsync(videoClip2,
            disposable -> notifyLoaded(consumer, disposable),
            list -> updateSections(list),
            () -> notifyLoadFinished(action));
  }

  public void setProgress(long position) {
    if (this.builder != null) {
      // The progress is a fraction of the builder's duration: 2,500,000 of 10,000,000 µs gives
      // 0.25. postInvalidate schedules the redraw and may be called off the UI thread.
      float c = ((float) position) / this.builder.getDuration();
      this.decoration.setProgress(c);
      postInvalidate();
    }
  }

  @Override
  public void stopScroll() {
    long uptimeMillis = SystemClock.uptimeMillis();
    // A synthetic ACTION_CANCEL is sent through the superclass touch handling to end any drag in
    // progress before the scroll itself is halted.
    super.onTouchEvent(MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, -2.14748365E9f, -2.14748365E9f, 0));
    super.stopScroll();
  }
}

/*
 * Shows a clip's thumbnails as a fixed row spanning the screen width minus the side paddings, with
 * colored bands over its start and end. setupSections derives a pixels-per-time scale, configures
 * a SectionCellBuilder and loads its cells through a reactive chain into SectionThumbnailAdapter.
 * The bands stay hidden until the first cell list arrives. Overlay start and end durations become
 * band widths through the builder's duration, so they have no effect before setupSections. Touches
 * become fractions of the view width and go to the listener, and detaching the view acts on the
 * pending load.
 */
package com.jalralin.track.sectionseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.util3.AppUtils;
import com.jalralin.baseutils.widget.FixedLinearLayoutManager;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.layouts.TrackView;
import app.util.DensityUtils;
import strings.StringDecoder;
import app.timeline3.CellItem;
import app.timeline3.CellRange;
import app.util.AppLog;

import java.util.List;

public class RangeOverLayerSeekBar extends TrackView {
    private static final String TAG = StringDecoder.decode("", "");
    private final SectionThumbnailAdapter thumbnailAdapter;
    private SectionEdgeDecoration edgeDecoration;
    private SectionCellBuilder sectionBuilder;
    private oh.b_2 loadDisposable;

    public interface PositionChangeListener {
        void onDragStart();

        void onPositionChange(float position);

        void onPositionCommit(float position);
    }

    private final float screenWidth;
    private final int frameWidth;
    private PositionChangeListener positionListener;
    /**
     * These side paddings are stored only for width calculations; they are not applied as view
     * padding.
     */
    private int leftPadding;
    private int rightPadding;

    public RangeOverLayerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeOverLayerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        screenWidth = AppUtils.getScreenWidth(context);
        // This is the pixel width of one thumbnail cell, and it is also handed to the builder as
        // the cell height.
        frameWidth = DensityUtils.dpToPx(context, 44f);
        //屏幕两边留白
        setClipToPadding(false);

        setLayoutManager(new FixedLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });

        thumbnailAdapter = new SectionThumbnailAdapter(context);
        setAdapter(thumbnailAdapter);
        edgeDecoration = new SectionEdgeDecoration(context, new EdgeStyle());
        addItemDecoration(edgeDecoration);
    }

    public void onOverlayEndChanged(long overlayEnd) {
        setOverlayEndDuration(overlayEnd);
        postInvalidate();
    }

    public void onOverlayStartChanged(long progress) {
        setOverlayStartDuration(progress);
        postInvalidate();
    }

    public long calculateDuration(float frameWidthPx, float pixelsPerUs) {
        // Converts a pixel width to time using the scale from setupSections. For example, 132 px
        // at a scale of 100 gives 132 × 1,000,000 / 100 = 1,320,000.
        return (long) (frameWidthPx * 1000.0F * 1000.0F / pixelsPerUs);
    }

    public void setupSections(VideoClip2 videoClip, io.reactivex.functions.Consumer<? super oh.b_2> onSubscribe, qh.a_2 onComplete) {
        // The scale is a float: available width × 1,000,000 / timeline duration. For example, 1000
        // px over 10,000,000 gives 100.
        float pixelsPerUs = 1000L * 1000L * getAvailableSectionWidth() / videoClip.getTimelineDuration();

        sectionBuilder = new SectionCellBuilder(videoClip)
                .setPixelsPerUs(pixelsPerUs)
                .setColor(frameWidth)
                .setCellWidth(frameWidth)
                .setDuration(videoClip.getTimelineDuration())
                .setInfo(buildSectionInfo(videoClip, pixelsPerUs));
        loadDisposable = subscribeSections(disposable -> dispatchPosition(onSubscribe, disposable), this::updateThumbnails,
                () -> dispatchComplete(onComplete));
    }

    private CellRange buildSectionInfo(VideoClip2 videoClip, float pixelsPerUs) {
        CellRange range = new CellRange();
        // Each cell spans the time of one frameWidth. For example, frameWidth 132 at scale 100
        // gives 1,320,000 per cell, so a 10,000,000 duration ends at cell 7.58.
        long defaultDuration = getFrameDuration(pixelsPerUs);
        float count = getFrameCount();
        float startCell = 0L / (float) defaultDuration;
        float endCell = videoClip.getTimelineDuration() / (float) defaultDuration;
        long timestampPerCell = defaultDuration;
        range.cellCount = count;
        range.startCell = startCell;
        range.endCell = endCell;
        range.timestampPerCell = timestampPerCell;
        range.durationUs = videoClip.getStartTime();
        return range;
    }

    private long getFrameDuration(float pixelsPerUs) {
        return calculateDuration(frameWidth, pixelsPerUs);
    }

    /**
     * Call this before setupSections, because the scale and the cell count read these values only
     * at that time.
     */
    public void setSidePadding(int leftPadding, int rightPadding) {
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If the handle exists and its i() check returns false, b() is called on it; the field is
        // cleared either way.
        if (loadDisposable != null && !loadDisposable.i()) {
            loadDisposable.b();
        }
        loadDisposable = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event returns true, and actions other than down, move and up are consumed with no
        // callback. The handlers call positionListener without a null check, so a listener must be
        // set before touches arrive.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(ev);
                break;
        }
        return true;
    }

    private static void dispatchPosition(io.reactivex.functions.Consumer<? super oh.b_2> onSubscribe, oh.b_2 disposable) {
        if (onSubscribe != null) {
            onSubscribe.accept(disposable);
        }
        AppLog.error(TAG, StringDecoder.decode("", ""));
    }

    private void updateThumbnails(List<CellItem> newData) {
        // The bands are revealed only once data exists, so they are not drawn over an empty row.
        edgeDecoration.setHidden(false);
        thumbnailAdapter.setNewData(newData);
    }

    private static void dispatchComplete(qh.a_2 onComplete) {
        if (onComplete != null) {
            onComplete.run();
        }
        AppLog.error(TAG, StringDecoder.decode("", ""));
    }

    private List<CellItem> loadSections() {
        return sectionBuilder.getCells();
    }

    /**
     * Load errors are dropped, so a failed load leaves the row empty and the bands hidden.
     */
    private static void ignoreError(Throwable throwable) {
        //IGNORE
    }

    private float toSeekBarRatio(float pos) {
        // The result is clamped below at 0 only. For example, x 540 on a 1080 px view gives 0.5, x
        // −20 gives 0, and x past the right edge gives more than 1.
        return Math.max(0f, pos / getSeekBarWidth());
    }

    private void handleTouchDown() {
        positionListener.onDragStart();
    }

    private float getAvailableSectionWidth() {
        return screenWidth - rightPadding - leftPadding;
    }

    private int getFrameCount() {
        int totalWidth = (int) getAvailableSectionWidth();
        int count = totalWidth % frameWidth;
        int result = totalWidth / frameWidth;
        // Rounds up. For example, 1000 px with a frameWidth of 132 is 7 whole cells plus 76 px, so
        // the count is 8.
        return count != 0 ? result + 1 : result;
    }

    private float getSeekBarWidth() {
        float viewWidth = getWidth();
        // Before layout, getWidth() returns 0, so the padded screen width is used instead.
        return viewWidth > 0f ? viewWidth : screenWidth - leftPadding - rightPadding;
    }

    private void handleTouchMove(MotionEvent ev) {
        float newPosition = toSeekBarRatio(ev.getX());
        positionListener.onPositionChange(newPosition);
    }

    private void handleTouchUp(MotionEvent ev) {
        float newPosition = toSeekBarRatio(ev.getX());
        positionListener.onPositionCommit(newPosition);
    }

    public void setStartColor(int startColor) {
        edgeDecoration.setStartColor(startColor);
    }

    public void setEndColor(int endColor) {
        edgeDecoration.setEndColor(endColor);
    }

    public void setOnPositionChangeListener(PositionChangeListener listener) {
        // Only the first listener is kept, and later calls are ignored.
        if (positionListener == null) {
            positionListener = listener;
        }
    }

    private oh.b_2 subscribeSections(io.reactivex.functions.Consumer<? super oh.b_2> onSubscribe, io.reactivex.functions.Consumer<List<CellItem>> onSuccess, qh.a_2 onComplete) {
        // Wraps loadSections in the chain; z is given onSuccess, ignoreError and onComplete, and
        // the result is stored in loadDisposable.
        return kh.h_2.n(this::loadSections)
                .C(ei.a_2.a())
                .s(nh.a_2.a())
                .k(onSubscribe)
                .z(onSuccess, RangeOverLayerSeekBar::ignoreError, onComplete);
    }

    public void setOverlayEndDuration(long endDuration) {
        if (sectionBuilder == null) {
            return;
        }
        // The duration is scaled to the view width by the builder's duration. For example,
        // 2,500,000 of 10,000,000 on a 1080 px view gives a 270 px band at the right edge; the
        // start band is measured the same way from the left edge.
        float ratio = endDuration * 1.0f / sectionBuilder.getDuration();
        float px = ratio * getSeekBarWidth();
        edgeDecoration.setEndWidth(px);
    }

    public void setOverlayStartDuration(long startDuration) {
        if (sectionBuilder == null) {
            return;
        }
        float ratio = startDuration * 1.0f / sectionBuilder.getDuration();
        float px = ratio * getSeekBarWidth();
        edgeDecoration.setStartWidth(px);
    }

}

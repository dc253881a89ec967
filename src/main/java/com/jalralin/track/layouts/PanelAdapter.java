/*
 * Connects a track layout to its clip data: it looks up clips by row and column in a TrackManager,
 * asks a ClipBoundaryPolicy to change clip times on align, drag and trim, and turns the results
 * into pixel offsets, rects and callbacks. Drawing pieces such as view holders, drawables, colors
 * and slider state pass straight through to a TrackLayoutDelegate, which also supplies the data
 * source and policy once, in attachDataSource. Touch, drag, seek and scroll events arrive as a row
 * and column, are resolved to a clip and its flat index, and go to an optional TrackEventListener.
 * A TrackHost, set after construction, supplies the RecyclerView, viewport width, slider position
 * and align bounds; alignClip uses it without a null check, so the host must be set before
 * aligning.
 */
package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.clip.ClipChangeListener;

import androidx.collection.ArrayMap;

import com.jalralin.graphicproc.utils.TrackManager;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.common.ClipBoundaryPolicy;
import com.jalralin.track.TimelineCallback;
import com.jalralin.track.TouchCallback;
import com.jalralin.track.TrackConfig;
import com.jalralin.track.TrackEventListener;
import com.jalralin.track.TrackHost;
import com.jalralin.track.TrackLayoutDelegate;
import com.jalralin.track.seekbar.CellItemHelper;
import com.hjq.toast.R;

import display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import layout.ItemWidthUtils;

import app.util.Logger;

import slider.SliderInfo;
import slider.SliderState;
import slider.TrackState;

import state.SliderStates;

public class PanelAdapter {

    /**
     * Shared by every instance and returned as-is by getCurrentSliderInfo when there is no host or
     * the host has no slider info, so a write to it would be seen by all adapters.
     */
    private static final SliderInfo defaultSliderInfo = new SliderInfo().reset();
    /**
     * Ease-out curve 1 + (v-1)^5: f(0)=0, f(1)=1, f(0.5)=0.96875, so scroll speed rises quickly as
     * a drag moves past the edge and then levels off.
     */
    private static final Interpolator decelerateInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float v) {
            return (v -= 1.0f) * v * v * v * v + 1.0f;
        }
    };
    /**
     * Ease-in curve t^5: f(0.5)=0.03125, f(1)=1, so auto-scroll starts very slowly and reaches
     * full speed only near the end of the ramp.
     */
    private static final Interpolator accelerateInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            return t * t * t * t * t;
        }
    };
    private Context context;
    /**
     * Set only by attachDataSource from the delegate, together with conversionTimeProvider; both
     * stay null if the constructor got a null delegate.
     */
    private TrackManager dataSourceProvider;
    private TrackHost trackHost;
    private TrackEventListener eventListener;
    private TimelineCallback timelineCallback;
    private ClipBoundaryPolicy conversionTimeProvider;
    /**
     * The three values below use -1 to mean not yet computed; their getters fill them in on first
     * use.
     */
    private int maxDragScroll = -1;
    private float dragThreshold = -1;
    private long autoScrollDelay = -1;
    private TrackLayoutDelegate delegate;

    /**
     * The delegate is attached here, and because attachDataSource ignores later calls while one is
     * set, it cannot be replaced afterwards.
     */
    PanelAdapter(Context context, TimelineCallback callback, TrackLayoutDelegate delegate) {
        this.context = context;
        this.timelineCallback = callback;
        attachDataSource(delegate);
    }

    /**
     * Flat index of the clip across all rows; listener callbacks receive this index rather than a
     * row and column.
     */
    private int getClipIndex(TimelineItem clip) {
        return dataSourceProvider.indexOfItem(clip);
    }

    /**
     * Per-frame scroll cap in pixels, read from resources on the first call and cached for later
     * calls.
     */
    private int getMaxDragScroll(RecyclerView recyclerView) {
        if (maxDragScroll == -1) {
            maxDragScroll = recyclerView.getResources()
                    .getDimensionPixelSize(R.dimen.item_touch_helper_max_drag_scroll_per_frame);
        }
        return maxDragScroll;
    }

    /**
     * Count of cached placeholder items in the row; snap and offset calculations for placeholder
     * rows take it in their height parameter.
     */
    private int getGroupHeight(int row) {
        return dataSourceProvider.getCachedCount(row);
    }

    private void bindClipItem(XBaseViewHolder holder, TimelineItem clip) {
        delegate.onBindClipItem(timelineCallback, holder, clip);
    }

    private void bindPlaceholderItem(XBaseViewHolder holder, TimelineItem clip) {
        delegate.onBindPlaceholderItem(holder, clip);
    }

    /**
     * Remembers the old end, lets the policy move the end toward targetUs, reports whether it
     * changed, and returns the signed shift in µs, e.g. end 5,000,000 moved to 4,800,000 returns
     * -200,000. If the policy leaves the clip alone the result is 0.
     */
    private long alignEndDelta(int align, TimelineItem curClip, TimelineItem nextClip, long targetUs) {
        long prevUs = curClip.getEndTime();
        final boolean updated = conversionTimeProvider.updateTimeAfterAlignEnd(curClip, nextClip, targetUs);
        if (eventListener != null) {
            eventListener.onClipAligned(curClip, nextClip, align, updated);
        }
        return curClip.getEndTime() - prevUs;
    }

    /**
     * Same as alignEndDelta but for the start time, measured against prevClip; a start moved from
     * 1,000,000 to 1,200,000 returns 200,000.
     */
    private long alignStartDelta(int align, TimelineItem curClip, TimelineItem prevClip, long targetUs) {
        long prevUs = curClip.getStartTime();
        final boolean updated = conversionTimeProvider.updateTimeAfterAlignStart(curClip, prevClip, targetUs);
        if (eventListener != null) {
            eventListener.onClipAligned(curClip, prevClip, align, updated);
        }
        return curClip.getStartTime() - prevUs;
    }

    // One clip per row that covers the time or starts less than 100 ms after it
    private List<TimelineItem> getVisibleClips(long startDisplayUs) {
        // Keyed by the clip's own row, so only the first qualifying clip per row is kept and later
        // matches in that row are skipped.
        Map<Integer, TimelineItem> clipMap = new ArrayMap<>();
        for (int row = 0; row < dataSourceProvider.getMaxTracks(); row++) {
            List<TimelineItem> items = dataSourceProvider.getTrackItems(row);
            if (items != null && items.size() > 0) {
                for (TimelineItem clip : items) {
                    if (clip == null || clipMap.containsKey(clip.getRow())) {
                        continue;
                    }
                    // Both ends of a covering clip count, and lookahead is strict: with the
                    // display at 2,000,000 µs a clip starting at 2,050,000 qualifies but one
                    // starting at 2,100,000 does not.
                    if ((clip.getStartTime() <= startDisplayUs && startDisplayUs <= clip.getEndTime()) ||
                            (clip.getStartTime() > startDisplayUs && (clip.getStartTime() - startDisplayUs) < 100000)) {
                        clipMap.put(clip.getRow(), clip);
                    }
                }
            }
        }
        return new ArrayList<>(clipMap.values());
    }

    /**
     * Item count of the row; passed as the height argument for rows that have live clips.
     */
    private int getTrackItemHeight(int row) {
        return dataSourceProvider.getItemCount(row);
    }

    /**
     * Null until setTrackHost has been called.
     */
    RecyclerView getRecyclerView() {
        return trackHost != null ? trackHost.getRecyclerView() : null;
    }

    void registerDataSetCallback(ClipChangeListener callback) {
        delegate.setOnListChangedCallback(callback);
        Logger.debug("PanelAdapter", "setOnDataSetChangedCallback register callback");
    }

    Drawable getIconDrawable(RecyclerView.ViewHolder holder, TimelineItem clip) {
        return delegate.getIconDrawable(holder, clip);
    }

    void setEventListener(TrackEventListener eventListener) {
        this.eventListener = eventListener;
    }

    void setTrackHost(TrackHost trackHost) {
        this.trackHost = trackHost;
    }

    /**
     * Always 0, whatever the row and column.
     */
    public int getLayoutOffset(int row, int column) {
        return 0;
    }

    /**
     * µs to pixels through CellItemHelper; offsetToTimestampUs does the reverse conversion.
     */
    float timeToOffset(long timestamp) {
        return CellItemHelper.timestampUsConvertOffset(timestamp);
    }

    Drawable getKeyFrameDrawable(RecyclerView.ViewHolder holder, TimelineItem clip) {
        return delegate.getKeyFrameDrawable(holder, clip);
    }

    float getMinSliderSize() {
        return delegate.getMinSliderSize();
    }

    float getSliderPadding() {
        return TrackConfig.getSliderPadding();
    }

    public int getRowCount() {
        return dataSourceProvider.getTrackSlotCount();
    }

    float getSliderOffset() {
        return TrackConfig.getSliderOffset();
    }

    int getSelectedColor(TimelineItem clip) {
        return delegate.getSelectedColor(clip);
    }

    /**
     * The delegate is null only when the constructor got none; a default state built from the
     * context is returned then.
     */
    SliderState getSliderState() {
        if (delegate == null) {
            return SliderStates.createDefault(context);
        }
        return delegate.getSliderState();
    }

    Paint getTextPaint(RecyclerView.ViewHolder holder) {
        return delegate.getTextPaint(holder);
    }

    public long getTimelineDuration() {
        return dataSourceProvider.getDuration();
    }

    public int getMaxCellCount() {
        return dataSourceProvider.getTotalItemCount();
    }

    /**
     * Space kept after the last clip: the track end padding plus the slider offset.
     */
    float getContentEndOffset() {
        return TrackConfig.getTrackEndPadding() + TrackConfig.getSliderOffset();
    }

    /**
     * 250 ms, computed on first use; the <= 0 test also catches the initial -1.
     */
    long getAutoScrollDelay() {
        if (autoScrollDelay <= 0) {
            autoScrollDelay = TimeUnit.SECONDS.toMillis(1) / 4;
        }
        return autoScrollDelay;
    }

    /**
     * 42 dp converted to pixels for this context's screen density, computed on first use.
     */
    float getDragThreshold() {
        if (dragThreshold <= 0) {
            dragThreshold = DisplayUtils.dpToPx(context, 42.0f);
        }
        return dragThreshold;
    }

    /**
     * Step = sign × cap × decelerate(min(1, |outOfBounds|/viewSize)) × accelerate(min(1,
     * elapsed/2000)). With a 20 px cap, viewSize 1000, outOfBounds 500 and 1000 ms elapsed: 20 ×
     * 0.96875 × 0.03125 ≈ 0.6, truncated to 0 and forced to 1; after 2000 ms the step is 19. A
     * result of 0 is never returned, and outOfBounds of exactly 0 yields -1.
     */
    int computeScrollStep(RecyclerView recyclerView, float viewSize, float outOfBounds, int totalSize, long elapsedMillis) {
        float maxDragScroll = getMaxDragScroll(recyclerView);
        float absOutOfBounds = Math.abs(outOfBounds);
        int multiplier = (int) Math.signum(outOfBounds);
        float interval = multiplier * maxDragScroll * decelerateInterpolator.getInterpolation(Math.min(1.f, absOutOfBounds * 1.f / viewSize));
        float acceInterval = elapsedMillis <= 2000 ? elapsedMillis / 2000f : 1.f;
        int scrollStep = (int) (interval * accelerateInterpolator.getInterpolation(acceInterval));
        if (scrollStep == 0) {
            scrollStep = outOfBounds > 0 ? 1 : -1;
        }
        return scrollStep;
    }

    /**
     * Asks the policy whether a handle at this pixel offset has reached the clip's end bound.
     */
    public boolean isAtEndBound(TimelineItem clip, float offset) {
        return conversionTimeProvider.isArrivedEndBoundTime(clip, offset);
    }

    public boolean isAtStartBound(TimelineItem clip, float offsetX) {
        return conversionTimeProvider.isArrivedStartBoundTime(clip, offsetX);
    }

    long offsetToTimestampUs(float offset) {
        return CellItemHelper.offsetConvertTimestampUs(offset);
    }

    /**
     * A live clip takes precedence over a cached placeholder at the same position; with neither,
     * the holder is left as it was.
     */
    public void bindItem(XBaseViewHolder holder, int row, int column) {
        final TimelineItem clip = dataSourceProvider.getItemInTrack(row, column);
        final TimelineItem placeholder = dataSourceProvider.getCachedItem(row, column);
        if (clip != null) {
            bindClipItem(holder, clip);
        } else if (placeholder != null) {
            bindPlaceholderItem(holder, placeholder);
        }
    }

    /**
     * Align codes 0 and 1 move the start to bounds[0] or bounds[1]; codes 2 and 3 move the end to
     * bounds[2] or bounds[3]. -1, a missing clip or bad bounds give null; any other code skips all
     * four branches and returns a rect of zero deltas.
     */
    RectF alignClip(int row, int column, int align) {
        final TimelineItem prevClip = dataSourceProvider.getItemInTrack(row, column - 1);
        final TimelineItem curClip = dataSourceProvider.getItemInTrack(row, column);
        final TimelineItem nextClip = dataSourceProvider.getItemInTrack(row, column + 1);
        if (curClip == null) {
            Logger.debug("PanelAdapter", "align clip failed, curClip=" + curClip);
            return null;
        }
        if (align == -1) {
            Logger.debug("PanelAdapter", "align clip failed, align is unknown");
            return null;
        }
        long startDeltaUs = 0;
        long endDeltaUs = 0;
        final int clipIndex = getClipIndex(curClip);
        // The host supplies four µs targets indexed by align code; any other array shape aborts
        // without changing the clip.
        final long[] bounds = trackHost.getAlignBounds(clipIndex);
        if (bounds == null || bounds.length != 4) {
            return null;
        }
        if (align == 0) {
            startDeltaUs = alignStartDelta(align, curClip, prevClip, bounds[0]);
        }
        if (align == 1) {
            startDeltaUs = alignStartDelta(align, curClip, prevClip, bounds[1]);
        }
        if (align == 2) {
            endDeltaUs = alignEndDelta(align, curClip, nextClip, bounds[2]);
        }
        if (align == 3) {
            endDeltaUs = alignEndDelta(align, curClip, nextClip, bounds[3]);
        }
        // left carries the start shift and right the end shift, both converted to pixels; only one
        // of them comes from an align call, top and bottom stay 0.
        return new RectF(timeToOffset(startDeltaUs), 0, timeToOffset(endDeltaUs), 0);
    }

    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }

    void onItemTouch(View view, MotionEvent event, int row, int column, long timestamp) {
        TimelineItem clip = dataSourceProvider.getItemInTrack(row, column);
        if (eventListener != null && clip != null) {
            int index = getClipIndex(clip);
            eventListener.onClipTouch(view, event, index, timestamp);
        }
    }

    /**
     * A move is accepted when maxRow is negative or toRow is at most maxRow - 1, so with 3 tracks
     * rows 0–2 are accepted and row 3 returns false. On acceptance the policy resets times from x
     * first, then the data source moves the clip, then widths are fitted to the new neighbours,
     * then the change is announced.
     */
    boolean onItemMoved(View view, int fromRow, int fromColumn, int toRow, int toColumn, float x, float y) {
        final int maxRow = dataSourceProvider.getMaxTracks();
        final TimelineItem clip = dataSourceProvider.getItemInTrack(fromRow, fromColumn);
        boolean result = true;
        if (maxRow < 0 || toRow <= (maxRow - 1)) {
            if (clip != null) {
                conversionTimeProvider.resetTimestampAfterDragging(clip, x);
            }
            if (fromRow != toRow || fromColumn != toColumn) {
                dataSourceProvider.moveItem(fromRow, fromColumn, toRow, toColumn);
            }
            if (clip != null) {
                // Neighbours are read using the clip's own row and column after moveItem, so they
                // come from wherever the data source placed it.
                final TimelineItem prevClip = dataSourceProvider.getItemInTrack(clip.getRow(), clip.getColumn() - 1);
                final TimelineItem nextClip = dataSourceProvider.getItemInTrack(clip.getRow(), clip.getColumn() + 1);
                ItemWidthUtils.adjustClipBounds(prevClip, clip, nextClip);
            }
            // Called on every accepted move, even when no clip was found at the source position.
            dataSourceProvider.notifyItemTransformed(clip, fromRow, fromColumn, toRow, toColumn);
        } else {
            result = false;
        }
        // The listener hears about rejected moves too, with the requested target row and column.
        if (eventListener != null && clip != null) {
            eventListener.onClipMoved(view, clip, fromRow, fromColumn, toRow, toColumn);
        }
        return result;
    }

    void onItemClicked(View view, int row, int column) {
        TimelineItem clip = dataSourceProvider.getItemInTrack(row, column);
        if (eventListener != null && clip != null) {
            int index = getClipIndex(clip);
            eventListener.onClipClick(view, index);
        }
    }

    void onItemSelected(View view, int row, int column, boolean triggered) {
        TimelineItem clip = dataSourceProvider.getItemInTrack(row, column);
        if (eventListener != null && clip != null) {
            int index = getClipIndex(clip);
            eventListener.onClipSelected(view, index, triggered);
        }
    }

    void onItemDragStart(View view, MotionEvent event, int row, int column) {
        TimelineItem clip = dataSourceProvider.getItemInTrack(row, column);
        if (eventListener != null && clip != null) {
            int index = getClipIndex(clip);
            eventListener.onClipDragStart(view, event, index);
        }
    }

    void onItemDragging(View view, int row, int column, float dx, float dy) {
        TimelineItem clip = dataSourceProvider.getItemInTrack(row, column);
        if (eventListener != null && clip != null) {
            int index = getClipIndex(clip);
            eventListener.onClipDragging(view, dx, dy, index);
        }
    }

    void onItemTouchUp(View view, MotionEvent event, int row, int column) {
        TimelineItem clip = dataSourceProvider.getItemInTrack(row, column);
        if (eventListener != null && clip != null) {
            int index = getClipIndex(clip);
            eventListener.onClipTouchUp(view, event, index);
        }
    }

    /**
     * Rows with live clips snap to those clips with the row's item count; empty rows fall back to
     * cached placeholders with the cached count.
     */
    public float[] computeSnapPoints(int row, float currentPositionMs) {
        List<TimelineItem> clips = dataSourceProvider.getTrackItems(row);
        List<TimelineItem> clipCaches = dataSourceProvider.getCachedList(row);
        if (clips != null && clips.size() > 0) {
            return ItemWidthUtils.computeSnapPoints(context, clips, currentPositionMs, getTrackItemHeight(row), getTimelineDuration());
        } else {
            return ItemWidthUtils.computeSnapPoints(context, clipCaches, currentPositionMs, getGroupHeight(row), getTimelineDuration());
        }
    }

    /**
     * Reverse of getClipIndex: looks a clip up by its flat index.
     */
    public TimelineItem getClipAt(int order) {
        return dataSourceProvider.getItemByIndex(order);
    }

    TimelineItem getClipByPos(int row, int column) {
        return dataSourceProvider.getItemInTrack(row, column);
    }

    // Column at which the range fits in the row, ignoring excludedClip; -1 if it overlaps a clip
    int findInsertColumn(int row, long startUs, long endUs, TimelineItem excludedClip) {
        List<TimelineItem> clips = dataSourceProvider.getTrackItems(row);
        int column = 0;
        if (clips != null && clips.size() > 0) {
            // Becomes 1 once excludedClip has been passed, so returned columns count as if that
            // clip were already removed.
            int skipped = 0;
            // The scan stops at the first clip starting after startUs, so it expects the row
            // sorted by start time. With A 0–1 s, B 1–2 s, C 3–4 s, B excluded and range 2–3 s, A
            // and B are passed, C starts at 3 s and endUs 3 s ≤ 3 s, so it returns 2 - 1 = 1.
            for (; column < clips.size(); column++) {
                TimelineItem clip = clips.get(column);
                if (clip == excludedClip) {
                    skipped = 1;
                } else {
                    if (startUs < clip.getStartTime()) {
                        if (endUs <= clip.getStartTime()) {
                            return column - skipped;
                        }
                        return -1;
                    }
                    // A range may start exactly at a clip's end; starting strictly inside a clip
                    // rejects the row.
                    if (startUs < clip.getEndTime()) {
                        return -1;
                    }
                }
            }
            column -= skipped;
        }
        // Null or empty rows give 0; a range after every clip gives the row size minus any skipped
        // clip.
        return column;
    }

    TimelineItem findClipAtOffset(int row, float offset) {
        final SliderInfo sliderInfo = getCurrentSliderInfo();
        // The offset is measured from the track start offset, converted to µs and added to the
        // slider's current timestamp to get the time under that point.
        float offsetUs = CellItemHelper.offsetConvertTimestampUs(offset - TrackConfig.getStartOffset());
        float timestampUs = sliderInfo.timestampUs + offsetUs;
        List<TimelineItem> clips = dataSourceProvider.getTrackItems(row);
        if (clips != null) {
            for (int i = 0; i < clips.size(); i++) {
                TimelineItem clip = clips.get(i);
                // Both ends are inclusive, so at a shared boundary the earlier clip in the list
                // wins.
                if (timestampUs >= clip.getStartTime() && timestampUs <= clip.getEndTime()) {
                    return clip;
                }
            }
        }
        return null;
    }

    long finishSeekClip(View view, int row, int column, float offsetMs, boolean left) {
        final TimelineItem selectedClip = dataSourceProvider.getItemInTrack(row, column);
        // Without a listener the policy is not applied either, and -1 is returned.
        if (selectedClip == null || eventListener == null) {
            Logger.debug("PanelAdapter", "seek clip finished failed, content=" + selectedClip);
            return -1;
        }
        final int clipIndex = getClipIndex(selectedClip);
        if (left) {
            conversionTimeProvider.updateTimeAfterSeekStart(selectedClip, offsetMs);
        } else {
            conversionTimeProvider.updateTimeAfterSeekEnd(selectedClip, offsetMs);
        }
        eventListener.onSeekClipFinished(view, clipIndex, left);
        // The new start for a left-handle trim, otherwise the new end, as set by the policy.
        return left ? selectedClip.getStartTime() : selectedClip.getEndTime();
    }

    void onSeekingClip(View view, int row, int column, float offsetX, boolean left) {
        final TimelineItem clip = dataSourceProvider.getItemInTrack(row, column);
        if (clip == null || eventListener == null) {
            Logger.debug("PanelAdapter", "seeking clip changed failed, content=" + clip);
            return;
        }
        final int clipIndex = getClipIndex(clip);
        // offsetX is a pixel delta, converted here to a µs delta from the edge being dragged.
        final long currentUs = offsetToTimestampUs(offsetX);
        final long startUs = left ? 0 : clip.getStartTime();
        final long endUs = left ? clip.getStartTime() : clip.getEndTime();
        // Left handle reports start + delta clamped at 0; right handle reports end + delta clamped
        // at the start. Right handle with start 1,000,000, end 3,000,000 and delta -2,500,000
        // gives max(1,000,000, 500,000) = 1,000,000.
        eventListener.onSeekingClip(view, clipIndex, Math.max(startUs, endUs + currentUs));
    }

    /**
     * Candidate edges are the viewport width minus the start offset and the delegate's clip start
     * and end offsets. The result is the signed offset - edge with the smallest magnitude; with
     * offset 100 and edges 300, 90, 250 the deltas are -200, 10, -150, so 10 is returned. A tie
     * keeps the earlier edge.
     */
    float findNearestEdgeDistance(float offset) {
        final float[] occurEdges = new float[3];
        occurEdges[0] = getViewportWidth() - TrackConfig.getStartOffset();
        occurEdges[1] = delegate.getClipStartOffset(offset);
        occurEdges[2] = delegate.getClipEndOffset(offset);
        float nearest = Float.MAX_VALUE;
        float deltaOffsetMs;
        for (int i = 0; i < occurEdges.length; i++) {
            deltaOffsetMs = offset - occurEdges[i];
            if (Math.abs(deltaOffsetMs) < Math.abs(nearest)) {
                nearest = deltaOffsetMs;
            }
        }
        return nearest;
    }

    /**
     * Both references are measured against the same edges; a tie favours referOffset.
     */
    float pickCloserEdgeDistance(float referOffset, float referOffsetMs) {
        final float referOffsetDelta = findNearestEdgeDistance(referOffset);
        final float referOffsetMsDelta = findNearestEdgeDistance(referOffsetMs);
        if (Math.abs(referOffsetMsDelta) < Math.abs(referOffsetDelta)) {
            return referOffsetMsDelta;
        }
        return referOffsetDelta;
    }

    /**
     * 0 while no host is set.
     */
    public float getViewportWidth() {
        return trackHost != null ? trackHost.getViewportWidth() : 0;
    }

    TimelineItem getSelectedClip() {
        return dataSourceProvider.getCurrentItem();
    }

    void onScrollDistanceChanged(View view, float distance) {
        if (eventListener != null) {
            eventListener.onScrollDistanceChanged(view, distance);
        }
    }

    void onScrollOffsetChanged(View view, float offset) {
        if (eventListener != null) {
            eventListener.onScrollOffsetChanged(view, offset);
        }
    }

    void onItemScrolled(View view, int row, int column, float dx, float dy, boolean forward) {
        final TimelineItem clip = dataSourceProvider.getItemInTrack(row, column);
        if (eventListener == null || clip == null) {
            return;
        }
        final int clipIndex = getClipIndex(clip);
        eventListener.onClipScrolled(view, dx, dy, clipIndex, forward);
    }

    void onLayoutCompleted(View view) {
        if (eventListener != null) {
            eventListener.onLayoutCompleted(view);
        }
    }

    void onSelectionUpdated(View view, boolean hasSelect) {
        if (eventListener != null) {
            eventListener.onSelectionUpdated(view, hasSelect);
        }
    }

    float getHandleWidth() {
        return TrackConfig.getHandleWidth();
    }

    /**
     * True when timestamp reaches or passes the previous clip's end, or endTimestamp reaches or
     * passes the next clip's start; e.g. prev ending at 2,000,000 and timestamp 2,000,000 gives
     * true. With no neighbours it is false.
     */
    boolean canExpandClip(long timestamp, long endTimestamp, int row, int column) {
        final TimelineItem prevClip = getClipByPos(row, column - 1);
        final TimelineItem nextClip = getClipByPos(row, column + 1);
        if (prevClip != null && timestamp <= prevClip.getEndTime()) {
            return true;
        }
        return nextClip != null && endTimestamp >= nextClip.getStartTime();
    }

    ViewGroup getParentView() {
        return trackHost != null ? trackHost.getParentView() : null;
    }

    public void onStateChanged(View view, TrackState state) {
        if (eventListener != null) {
            eventListener.onStateChanged(view, state);
        }
    }

    public long calculateEndBoundTime(TimelineItem curClip, TimelineItem nextClip, boolean ignoreBorder) {
        // The timeline duration is passed as the outer limit for the end bound.
        return conversionTimeProvider.calculateEndBoundTime(curClip, nextClip, getTimelineDuration(), ignoreBorder);
    }

    public long calculateStartBoundTime(TimelineItem curClip, TimelineItem prevClip, boolean ignoreBorder) {
        return conversionTimeProvider.calculateStartBoundTime(curClip, prevClip, ignoreBorder);
    }

    void onItemRelease(View view) {
        if (eventListener != null) {
            eventListener.onRelease(view);
        }
    }

    public void onTimeChanged(View view, long timeUs) {
        if (eventListener != null) {
            eventListener.onTimeChanged(view, timeUs);
        }
    }

    /**
     * The slider timestamp and visible clips are computed only when a listener is set, and the
     * same timestamp is used for both the query and the callback.
     */
    public void notifyRangeChanged(View view) {
        if (eventListener != null) {
            final SliderInfo currentSliderInfo = getCurrentSliderInfo();
            final List<TimelineItem> visibleClips = getVisibleClips(currentSliderInfo.timestampUs);
            eventListener.onVisibleClipsChanged(view, visibleClips, currentSliderInfo.timestampUs);
        }
    }

    public void onScrollStopped(View view) {
        if (eventListener != null) {
            eventListener.onScrollStopped(view);
        }
    }

    /**
     * Updates the host's SliderInfo in place: timestampUs becomes offsetUs plus the track length
     * at the slider's index.
     */
    SliderInfo getCurrentSliderInfo() {
        if (trackHost == null) {
            return defaultSliderInfo;
        }
        SliderInfo sliderInfo = trackHost.getSliderInfo();
        if (sliderInfo != null) {
            final long startUs = dataSourceProvider.getTrackLength(sliderInfo.index);
            sliderInfo.timestampUs = sliderInfo.offsetUs + startUs;
            // lastTimestampUs follows only jumps of more than 100 ms: from 1,000,000 a new value
            // of 1,050,000 leaves it alone, 1,150,000 replaces it.
            if (Math.abs(sliderInfo.lastTimestampUs - sliderInfo.timestampUs) > 100000) {
                sliderInfo.lastTimestampUs = sliderInfo.timestampUs;
            }
        } else {
            sliderInfo = defaultSliderInfo;
        }
        return sliderInfo;
    }

    /**
     * A null callback is ignored here, while registerDataSetCallback forwards whatever it gets.
     */
    void unregisterDataSetCallback(ClipChangeListener callback) {
        if (callback != null) {
            delegate.removeOnListChangedCallback(callback);
            Logger.debug("PanelAdapter", "setOnDataSetChangedCallback unregister callback");
        }
    }

    Drawable getBackgroundDrawable(RecyclerView.ViewHolder holder, TimelineItem clip, boolean drawAll) {
        return delegate.getBackgroundDrawable(holder, clip, drawAll);
    }

    float getSliderBorderWidth() {
        return TrackConfig.getSliderBorderWidth();
    }

    /**
     * Without a host the callback is dropped silently; setTimelineCallback below behaves the same
     * way.
     */
    void setTouchCallback(TouchCallback callback) {
        if (trackHost != null) {
            trackHost.setTouchCallback(callback);
        }
    }

    int getDraggedColor(TimelineItem clip) {
        return delegate.getDraggedColor(clip);
    }

    void setTimelineCallback(TimelineCallback callback) {
        if (trackHost != null) {
            trackHost.setTimelineCallback(callback);
        }
    }

    public int getRowSize(int row) {
        return dataSourceProvider.getItemCountFor(row);
    }

    int getEllipticalColor(TimelineItem clip) {
        return delegate.getEllipticalColor(clip);
    }

    public void getItemOffsets(Rect outRect, int row, int column) {
        // A live clip takes precedence; otherwise the cached placeholder is used, and its
        // neighbours and height come from the same cache so the two sources are never mixed. With
        // neither, outRect is left untouched.
        final TrackManager dataSourceProvider = this.dataSourceProvider;
        final TimelineItem prevClip = dataSourceProvider.getItemInTrack(row, column - 1);
        final TimelineItem curClip = this.dataSourceProvider.getItemInTrack(row, column);
        final TimelineItem nextClip = this.dataSourceProvider.getItemInTrack(row, column + 1);
        final TimelineItem prevCache = this.dataSourceProvider.getCachedItem(row, column - 1);
        final TimelineItem curCache = this.dataSourceProvider.getCachedItem(row, column);
        final TimelineItem nextCache = this.dataSourceProvider.getCachedItem(row, column + 1);
        final long maxDurationUs = getTimelineDuration();
        TimelineItem clip, prev, next;
        int itemHeight;
        if (curClip != null) {
            clip = curClip;
            prev = prevClip;
            next = nextClip;
            itemHeight = getTrackItemHeight(row);
        } else if (curCache != null) {
            clip = curCache;
            prev = prevCache;
            next = nextCache;
            itemHeight = getGroupHeight(row);
        } else {
            return;
        }
        ItemWidthUtils.calculateItemOffsets(prev, clip, next, outRect, column, itemHeight, maxDurationUs);
    }

    /**
     * Only the first non-null delegate is kept; later calls do nothing, so the data source and
     * policy cannot be swapped.
     */
    void attachDataSource(TrackLayoutDelegate delegate) {
        if (delegate == null || this.delegate != null) {
            return;
        }
        this.delegate = delegate;
        this.dataSourceProvider = delegate.getDataSourceProvider();
        this.conversionTimeProvider = delegate.getConversionTimeProvider();
    }

    /**
     * Needs a delegate. Releases it, clears both host callbacks (a no-op without a host) and turns
     * motion event splitting back on for the parent view.
     */
    public void release() {
        delegate.release();
        setTouchCallback(null);
        setTimelineCallback(null);
        if (getParentView() != null) {
            getParentView().setMotionEventSplittingEnabled(true);
        }
    }

    int getDisabledColor(TimelineItem clip) {
        return delegate.getDisabledColor(clip);
    }

}

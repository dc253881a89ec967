/*
 * Turns handle drags on a clip cell into a trimmed working copy of the clip, plus waveform lines
 * for that copy. trim() first asks canSeek whether the latest rect needs new lines. If it does,
 * applyTrim clamps the rect to boundRange, restores the original trim, shifts it by the handle's
 * pixel delta and cuts off what lies outside the bound. leftRange, rightRange and gesture carry
 * the last raw span, clamped span and cut offsets from one call to the next, so calls must follow
 * drag order.
 */
package app.timeline3;

import android.graphics.RectF;
import android.view.View;

import com.jalralin.track.seekbar.CellItemHelper;

import app.export.FileRecord;
import slider.SliderState;
import strings.StringDecoder;

// 클립 시작/끝 핸들 이동에 맞춰 작업 클립의 구간을 조정하고 파형 라인을 얻는다.
class ClipTrimmer {

	private final String tag = StringDecoder.decode("", "");

	private final View view;
	private final com.jalralin.instashot.videoengine.VideoClip clipWork;
	private final com.jalralin.instashot.videoengine.VideoClip clipStart;
	private final boolean fromStart;
	private final SliderState trimmer;
	/**
	 * Both start at (0, 0), which Span.isEmpty treats as unset, so the first trim always proceeds.
	 */
	private final Span leftRange;
	private final Span rightRange;
	/**
	 * Reaches one screen width beyond each side of the screen: (-1000, 2000) for a screen width of
	 * 1000.
	 */
	private final Span boundRange;
	private final WaveformLoader loader;
	private final OffsetPair gesture = new OffsetPair();
	private final com.jalralin.instashot.common.DefaultConversionTimeProvider timestampHelper;

	private WaveLines lines;
	private long lastSeekTime;

	ClipTrimmer(View view, com.jalralin.instashot.videoengine.VideoClip clip, SliderState trimmer, androidx.core.util.Consumer<FileRecord> listener, boolean fromStart) {
		this.view = view;
		this.trimmer = trimmer;
		this.clipStart = clip;
		this.clipWork = new com.jalralin.instashot.videoengine.VideoClip(clip);
		this.fromStart = fromStart;
		this.leftRange = new Span();
		this.rightRange = new Span();
		this.boundRange = createBoundRange();
		this.lastSeekTime = clipWork.getDuration();
		this.timestampHelper = new com.jalralin.instashot.common.DefaultConversionTimeProvider();
		this.loader = WaveformCache.INSTANCE.getLoader(clip, listener);
	}

	public Span getBoundRange() {
		return boundRange;
	}

	/**
	 * Keeps the previous lines when nothing is recomputed, and stays null until the first
	 * recompute.
	 */
	public WaveLines trim(RectF start, RectF end) {
		if (canSeek(end)
				&& applyTrim(start, end)) {
			lines = loader.obtainLines(clipWork);
		}
		return lines;
	}

	public com.jalralin.instashot.videoengine.VideoClip getWorkClip() {
		return clipWork;
	}

	public com.jalralin.instashot.videoengine.VideoClip getClip() {
		return clipStart;
	}

	/**
	 * Example: the right edge moving from 500 to 550 with the left edge fixed gives 50.
	 */
	private float deltaRight(RectF start, RectF end) {
		float leftOffset = start.left - end.left;
		float widthOffset = end.right - start.right;
		return widthOffset + leftOffset;
	}

	/**
	 * Example: the left edge moving from 100 to 130 with the right edge fixed gives 30.
	 */
	private float deltaLeft(RectF start, RectF end) {
		float leftOffset = end.left - start.left;
		float widthOffset = start.right - end.right;
		return widthOffset + leftOffset;
	}

	private Span createBoundRange() {
		float seekTime = CellStyle.screenWidth;
		return new Span(-seekTime, seekTime + seekTime);
	}

	private Span rangeOf(RectF rect) {
		float seekTime = rect.left;
		float timeEnd = rect.right;
		if (fromStart) {
			// The rect is ignored here: the span starts at the view's left and lasts the original
			// clip's full duration in pixels.
			int duration = (int) CellItemHelper.timestampUsConvertOffset(clipStart.getDuration());
			return new Span(view.getLeft(), view.getLeft() + duration);
		}
		return new Span(seekTime, timeEnd);
	}

	/**
	 * @param end 가장 최신의 Rect
	 * @see #boundRange
	 */
	private boolean canSeek(RectF end) {
		if (!loader.hasSamples()) {
			return false;
		}
		if (leftRange.isEmpty()
				|| rightRange.isEmpty()) {
			return true;
		}
		// Without fromStart, a drag while neither scrolling nor zooming always recomputes; only
		// scrolling or zooming goes through the coverage check below.
		if (!fromStart
				&& !trimmer.isScrolling()
				&& !trimmer.isZooming()) {
			return true;
		}
		// Shifts the last clamped span by how far the raw span moved, and recomputes only if the
		// shifted span would leave part of the screen bare. Example: bound (-1000, 2000), old raw
		// start -1500 and new raw (-1200, 3300) give dx 300 and a shifted span of (-700, 2300).
		// That still covers 0..1000, so the result is false.
		Span swap = rangeOf(end);
		Span visible = new Span(
				Math.max(boundRange.start, swap.start),
				Math.min(boundRange.end, swap.end));
		float dx = swap.start - leftRange.start;
		float rightStart = rightRange.start + dx;
		float rightEnd = rightRange.end + dx;
		if (!boundRange.overlaps(swap)) {
			return false;
		}
		if (boundRange.contains(swap)
				&& gesture.isNearZero()) {
			return false;
		}
		if (Math.abs(rightStart - visible.start) < 1.0e-3
				&& rightEnd >= CellStyle.screenWidth) {
			return false;
		}
		if (Math.abs(rightEnd - visible.end) < 1.0e-3
				&& rightStart <= 0.0f) {
			return false;
		}
		return rightStart > 0.0f
				|| rightEnd < CellStyle.screenWidth;
	}

	private boolean applyTrim(RectF start, RectF end) {
		Span swap = clampRanges(end);
		if (swap.start > boundRange.end || swap.end < boundRange.start) {
			return false;
		}
		// Starts from the original trim so the offsets apply once instead of piling up over calls.
		clipWork.setTrimRange(clipStart.getStartTime(), clipStart.getEndTime());
		updateSeekTime(start, end);
		lastSeekTime = clipWork.getDuration();
		syncClipTime();
		return true;
	}

	private void updateSeekTime(RectF start, RectF end) {
		if (fromStart) {
			return;
		}
		if (trimmer.isSeekingStart()) {
			float offset = deltaLeft(start, end);
			timestampHelper.updateTimeAfterSeekStart(clipWork, offset);
		} else if (trimmer.isSeekingEnd()) {
			float offset = deltaRight(start, end);
			timestampHelper.updateTimeAfterSeekEnd(clipWork, offset);
		}
	}

	private Span clampRanges(RectF final2) {
		Span swap = rangeOf(final2);
		rightRange.start = Math.max(boundRange.start, swap.start);
		rightRange.end = Math.min(boundRange.end, swap.end);
		leftRange.start = swap.start;
		leftRange.end = swap.end;
		// Pixels cut from each end: left is never negative, right never positive. Raw (-1500,
		// 2500) against bound (-1000, 2000) gives 500 and -500.
		gesture.left = Math.max(rightRange.start - swap.start, 0.0f);
		gesture.right = Math.min(rightRange.end - swap.end, 0.0f);
		return swap;
	}

	private void syncClipTime() {
		// Converts the cut pixels to time scaled by clip speed and narrows the trim by them, so
		// the working clip covers only the part inside boundRange.
		long start = (long) (CellItemHelper.offsetConvertTimestampUs(gesture.left) * clipWork.getSpeed());
		long end = (long) (CellItemHelper.offsetConvertTimestampUs(gesture.right) * clipWork.getSpeed());
		long swap = clipWork.getStartTime() + start;
		long swap2 = clipWork.getEndTime() + end;
		clipWork.setTrimRange(swap, swap2);
	}

	public float getLeftOffset() {
		return gesture.left;
	}
}

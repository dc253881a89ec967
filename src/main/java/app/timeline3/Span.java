/*
 * Float interval used for the pixel ranges of the trim window and its bounds.
 */
package app.timeline3;

import strings.StringDecoder;

// 시간축/프레임 범위 구간.
class Span {
	float start;
	float end;

	Span() {
	}

	Span(float start, float end) {
		this.start = start;
		this.end = end;
	}

	boolean contains(Span inner) {
		return start < end && start <= inner.start && end >= inner.end;
	}

	boolean overlaps(Span other) {
		// Strict comparison: spans that only touch at an edge do not overlap.
		return start < other.end && other.start < end;
	}

	/**
	 * Empty means both ends are near zero, not zero length: (5, 5) is not empty.
	 */
	boolean isEmpty() {
		return Math.abs(start) <= 1.0e-4 && Math.abs(end) <= 1.0e-4;
	}

	@Override
	public String toString() {
		return StringDecoder.decode("", "") + start + StringDecoder.decode("", "") + end + '}';
	}
}

/*
 * Passes or suppresses one axis of scroll deltas. When both axis deltas nearly cancel it locks,
 * then yields zero until deltas seen while locked sum past maxDistance.
 */
package app.track.view;

public class ScrollDirectionFilter {
	private float accumulatedDelta;
	private final int maxDistance;
	private final int threshold;
	private boolean locked = false;
	private boolean allowed = true;

	public ScrollDirectionFilter(int threshold, int maxDistance) {
		accumulatedDelta = 0.0f;
		this.threshold = threshold;
		this.maxDistance = maxDistance;
		reset();
	}

	/**
	 * Example, threshold 10, maxDistance 30, unlocked: deltas 3 and -2 sum to 1, so it locks and
	 * returns 2; later calls return 0 until accumulated deltas exceed 30.
	 */
	public float lockAxisDelta(float delta, float otherDelta) {
		float result = 0.0f;
		if (!locked) {
			if (Math.abs(delta + otherDelta) < ((float) threshold)) {
				locked = true;
				accumulatedDelta = 0.0f;
				allowed = false;
				return -otherDelta;
			}

			allowed = true;
		} else {
			accumulatedDelta += delta;
			if (Math.abs(delta + otherDelta) > ((float) threshold)) {
				locked = false;
			}

			if (Math.abs(accumulatedDelta) > ((float) maxDistance)) {
				allowed = true;
			}
		}

		if (allowed) {
			result = delta;
		}
		return result;
	}

	public void reset() {
		accumulatedDelta = 0.0f;
		locked = true;
		allowed = true;
	}
}

/*
 * Reusable buffer of waveform line coordinates, filled by WaveformLoader and handed back to
 * ClipTrimmer.
 */
package app.timeline3;

import strings.StringDecoder;

class WaveLines {
	int start;
	/** number of used vertex values */
	int count;
	/** 4 values a line (startX, startY, endX, endY) */
	float[] vertices;
	boolean ready;

	/**
	 * Valid needs a non-empty array whose length is a multiple of 4, a positive count and a
	 * non-negative start; after reset it is invalid.
	 */
	boolean isValid() {
		return vertices != null
				&& vertices.length > 0
				&& vertices.length % 4 == 0
				&& count > 0
				&& start >= 0;
	}

	void reset() {
		start = 0;
		count = 0;
		vertices = null;
		ready = false;
	}

	@Override
	public String toString() {
		return StringDecoder.decode("", "") +
				start +
				StringDecoder.decode("", "") +
				count +
				StringDecoder.decode("", "") +
				(vertices != null ? vertices.length : -1) +
				'}';
	}
}

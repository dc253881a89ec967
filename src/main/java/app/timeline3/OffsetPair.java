/*
 * Holds the left and right edge offsets that the trim helper computes and later converts to time.
 */
package app.timeline3;

import strings.StringDecoder;

class OffsetPair {
    float left;
    float right;

    /*当左右偏移量很小时，认为是0*/
    boolean isNearZero() {
        return Math.abs(left) <= 0.0001 && Math.abs(right) <= 0.0001;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("", "") + left + StringDecoder.decode("", "") + right + "}";
    }
}

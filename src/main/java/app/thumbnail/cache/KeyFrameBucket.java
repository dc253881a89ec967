/*
 * Holds one minute's key-frame timestamps under a begin time, with lookups for the nearest key
 * frame at or before a timestamp and strictly after it. Equality and hashing use only beginTime.
 */
package app.thumbnail.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 关键帧缓存桶，按分钟分割
 */
public class KeyFrameBucket {
    /**
     * Begin time matches the keys that KeyFrameCache uses to look buckets up.
     */
    @com.google.gson.annotations.SerializedName("BeginTime")
    public int beginTime;

    /**
     * Synchronized list; the floor search assumes it is in ascending order.
     */
    @com.google.gson.annotations.SerializedName("KeyFrames")
    public List<Long> keyFrames = Collections.synchronizedList(new ArrayList<>());

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof KeyFrameBucket)) {
            return false;
        }
        KeyFrameBucket other = (KeyFrameBucket) obj;
        // Key frames are ignored, so two buckets with the same begin time are equal.
        return other.beginTime == beginTime;
    }

    @Override
    public int hashCode() {
        return beginTime;
    }

    /**
     * 查找时间戳之前的最近关键帧
     */
    public Long findFloorKeyFrame(long timestamp) {
        if (keyFrames.isEmpty()) {
            return null;
        }

        // Binary search over an ascending list: with [10, 20, 30] and 25, mid 1 holds 20 and the
        // next value 30 is above 25, so 20 is returned. A timestamp at or below the first entry
        // returns it only on an exact match.
        if (timestamp > keyFrames.get(0)) {
            int low = 0;
            int high = keyFrames.size() - 1;
            int range = high;

            while (true) {
                int half = (range + 1) / 2;
                int mid = low + half;
                if (keyFrames.get(mid) <= timestamp) {
                    int next = mid + 1;
                    if (next == keyFrames.size() || timestamp < keyFrames.get(next)) {
                        return keyFrames.get(mid);
                    }
                }
                if (keyFrames.get(mid) < timestamp) {
                    low = mid;
                } else {
                    high -= half;
                }
                range = high - low;
            }
        } else {
            return timestamp == keyFrames.get(0) ? keyFrames.get(0) : null;
        }
    }

    /**
     * 查找时间戳之后的最近关键帧
     */
    public Long findCeilKeyFrame(long timestamp) {
        if (keyFrames.isEmpty()) {
            return null;
        }
        for (int i = 0; i < keyFrames.size(); i++) {
            // Strictly greater, so an exact match is skipped: 20 in [10, 20, 30] gives 30.
            if (keyFrames.get(i) > timestamp) {
                return keyFrames.get(i);
            }
        }
        return null;
    }
}

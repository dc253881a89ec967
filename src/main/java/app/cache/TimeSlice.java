/*
 * Key-frame timestamps for one minute, identified by beginTime and serialized by Gson under the
 * names BeginTime and KeyFrames. The find methods search the list for the nearest frame at or
 * below a timestamp, or strictly above it. Equality and hashing use beginTime only, so two slices
 * for the same minute are equal whatever frames they hold.
 */
package app.cache;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeSlice {
    @SerializedName(value = "BeginTime")
    public int beginTime;
    @SerializedName(value = "KeyFrames")
    public List<Long> keyFrames;

    public TimeSlice() {
        this.keyFrames = Collections.synchronizedList(new ArrayList<Long>());
    }

    public Long findFloorKeyFrame(long timestamp)
    {
        // A timestamp at the first frame returns it; one before it returns null, so the caller
        // searches the previous minute. The search assumes
        // keyFrames is ascending: with [0, 330, 660], 500 returns 330.
        if (keyFrames.isEmpty()) return null;
        Long result;
        if (timestamp > keyFrames.get(0)) {
            int i = 0;
            int j = keyFrames.size() - 1;
            while (true) {
                // m is the upper middle of the range; with [0, 330, 660] and 700, m is 1, and 330
                // is below 700 but 660 is not above it, so i becomes 1; then m is 2, the last
                // index, and 660 is returned.
                int m = i + (j - i + 1) / 2;
                int nextM = m + 1;
                if (keyFrames.get(m) <= timestamp
                        && (nextM == keyFrames.size() || timestamp < keyFrames.get(nextM))) {
                    result = keyFrames.get(m);
                    break;
                }
                if (keyFrames.get(m) < timestamp) {
                    i = m; // 更新区间
                } else {
                    j -= m - i;
                }
            }
        } else {
            result = timestamp == keyFrames.get(0) ? keyFrames.get(0) : null;
        }
        return result;
    }

    public Long findCeilKeyFrame(long timestamp) {
        if (keyFrames.isEmpty()) return null;

        for (int i = 0; i < keyFrames.size(); i++) {
            // Strictly greater, so a timestamp equal to a frame returns the following frame, and
            // null comes back when no later frame exists.
            if (keyFrames.get(i) > timestamp) {
                return keyFrames.get(i);
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof TimeSlice)) return false;
        return ((TimeSlice) obj).beginTime == beginTime;
    }

    @Override
    public int hashCode() {
        return beginTime;
    }
}

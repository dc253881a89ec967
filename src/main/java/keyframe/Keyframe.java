/*
 * Holds one keyframe: a map of captured values, an int type and a time, serialized by Gson under
 * short field names. clone gives a copy whose map can be edited independently.
 */
package keyframe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class Keyframe implements Cloneable {
    @SerializedName("BKF_1")
    private Map<String, Object> values = new HashMap<>();
    @SerializedName("BKF_2")
    private int type;
    @SerializedName("BKF_3")
    private long time;

    public int getType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public Object clone() {
        Keyframe k = new Keyframe();
        k.type = type;
        k.time = time;

        // The copy is shallow except for ArrayList values, which get new lists so edits to a
        // copied list don't reach the original; list elements and other values stay shared.
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : this.values.entrySet()) {
            if (entry.getValue() instanceof ArrayList) {
                ArrayList<Object> arrayList = new ArrayList<>((ArrayList<Object>) entry.getValue());
                values.put(entry.getKey(), arrayList);
            } else {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        k.values = values;
        return k;
    }

    public long getTime() {
        return time;
    }

    public void setValues(Map<String, Object> values) {
        this.values = values;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

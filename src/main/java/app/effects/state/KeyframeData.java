/*
 * Holds one keyframe: an index handed to Interpolators, a time offset that KeyframeLayout adds to
 * the item's start time, and a string-keyed property map read and written through PropertyUtils.
 * Gson maps the fields by the serialized names.
 */
package app.effects.state;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KeyframeData implements Cloneable {

    @SerializedName("BKF_2")
    private int index;

    @SerializedName("BKF_3")
    private long offset;

    @SerializedName("BKF_1")
    private Map<String, Object> properties;

    /**
     * Starting with an empty map lets callers put properties without a null check.
     */
    public KeyframeData() {
        this.properties = new HashMap<>();
    }


    public int getIndex() {
        return index;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        KeyframeData clone = new KeyframeData();
        clone.index = this.index;
        clone.offset = this.offset;

        HashMap<String, Object> newProperties = new HashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            // Only ArrayList values get a new list; their elements and every other value stay
            // shared with the original.
            if ((entry.getValue() instanceof ArrayList)) {
                ArrayList<Object> newArrayList = new ArrayList<>((ArrayList) entry.getValue());
                newProperties.put(entry.getKey(), newArrayList);
            } else {
                newProperties.put(entry.getKey(), entry.getValue());
            }
        }

        clone.properties = newProperties;
        return clone;
    }

    public long getOffset() {
        return offset;
    }

    public void setProperties(Map<String, Object> map) {
        this.properties = map;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}

package keyframe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class Keyframe implements Cloneable {
    @SerializedName("BKF_1")
    private Map<String, Object> type = new HashMap<>();
    @SerializedName("BKF_2")
    private int type2;
    @SerializedName("BKF_3")
    private long time;

    public int getType() {
        return type2;
    }

    public Map<String, Object> getValues() {
        return type;
    }

    @Override
    public Object clone() {
        Keyframe k = new Keyframe();
        k.type2 = type2;
        k.time = time;

        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : type.entrySet()) {
            if (entry.getValue() instanceof ArrayList) {
                ArrayList<Object> arrayList = new ArrayList<>((ArrayList<Object>) entry.getValue());
                values.put(entry.getKey(), arrayList);
            } else {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        k.type = values;
        return k;
    }

    public long getTime() {
        return time;
    }

    public void setValues(Map<String, Object> values) {
        this.type = values;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

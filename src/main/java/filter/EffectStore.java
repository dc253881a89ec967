package filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.e_2;

/**
 * Holds the filter settings of the clips last loaded, so that they can be looked up without the
 * clips.
 */
public class EffectStore {
    public static final EffectStore instance = new EffectStore();

    private final List<e_2> filterProperties = new ArrayList<>();

    private EffectStore() {
    }

    public synchronized void saveFilterProperties(Context context, List<e_2> properties) {
        filterProperties.clear();
        if (properties != null) {
            filterProperties.addAll(properties);
        }
    }
}

package filter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.crop2.EffectProperty;

/**
 * Holds the filter settings of the clips last loaded, so that they can be looked up without the
 * clips.
 */
public class EffectStore {
    public static final EffectStore instance = new EffectStore();

    private final List<EffectProperty> filterProperties = new ArrayList<>();

    private EffectStore() {
    }

    public synchronized void saveFilterProperties(Context context, List<EffectProperty> properties) {
        filterProperties.clear();
        if (properties != null) {
            filterProperties.addAll(properties);
        }
    }

    public synchronized void clear() {
        filterProperties.clear();
    }
}

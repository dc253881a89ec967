/*
 * Process-wide singleton cache of one CellBuilder per picture-in-picture item, keyed by media path
 * plus the clip's hashCode. Loaders for the same item therefore share a builder along with its
 * previous and removed cell lists. clear releases every cached builder and then empties the map.
 */
package app.timeline.cell2;

import com.jalralin.instashot.videoengine.PipItem;

import java.util.Map;

import androidx.collection.ArrayMap;

public class CellBuilderFactory {
    public static final CellBuilderFactory INSTANCE = new CellBuilderFactory();

    private final String name = "CellBuilderFactory";
    private final Map<String, CellBuilder> builders = new ArrayMap<>();

    private CellBuilderFactory() {
    }

    private String buildKey(PipItem item) {
        var key = item.getMediaPath()
                + "|"
                + item.getClip().hashCode();

        return key;
    }

    public CellBuilder getBuilder(PipItem item) {
        var key = buildKey(item);
        var builder = builders.get(key);
        if (builder == null) {
            builder = new CellBuilder(item);
            builders.put(key, builder);
        }

        return builder;
    }

    /**
     * Releases and drops all cached builders.
     */
    public void clear() {
        for (var builder : builders.values()) {
            if (builder != null) {
                builder.release();
            }
        }

        builders.clear();
    }
}

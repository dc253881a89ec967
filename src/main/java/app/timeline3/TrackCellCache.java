/*
 * Process-wide registry that hands out one TrackCellBuilder per clip, keyed by the clip's pip
 * index and its inner clip's hash code. The trim helper therefore reuses cell state across drags
 * of the same clip.
 */
package app.timeline3;

import androidx.collection.ArrayMap;

import com.jalralin.instashot.videoengine.PipItem;

import strings.StringDecoder;

import java.util.Map;

public class TrackCellCache {
    private final String TAG = StringDecoder.decode("", "");
    public static final TrackCellCache INSTANCE = new TrackCellCache();
    private final Map<String, TrackCellBuilder> builders = new ArrayMap<>();

    private TrackCellCache() {
    }

    /**
     * Items with the same pip index and the same inner clip hash share one builder.
     */
    private String buildKey(PipItem clip) {
        return clip.getPipIndex() + StringDecoder.decode("", "") + clip.getClip().hashCode();
    }

    public TrackCellBuilder get(PipItem clip) {
        String key = buildKey(clip);
        TrackCellBuilder builder = builders.get(key);
        if (builder != null) {
            return builder;
        }
        builder = new TrackCellBuilder(clip);
        builders.put(key, builder);
        return builder;
    }

    /**
     * Clears each builder's lists before dropping the builders, so lists already handed out become
     * empty too.
     */
    public void clear() {
        for (TrackCellBuilder entry : builders.values()) {
            if (entry != null) {
                entry.clear();
            }
        }
        builders.clear();
    }

}

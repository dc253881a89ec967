package app.timeline3;

import androidx.collection.ArrayMap;

import com.jalralin.instashot.videoengine.VideoClip3;

import strings.StringDecoder;

import java.util.Map;

public class TrackCellCache {
    private final String TAG = StringDecoder.decode("", "");
    public static final TrackCellCache INSTANCE = new TrackCellCache();
    private final Map<String, TrackCellBuilder> builders = new ArrayMap<>();

    private TrackCellCache() {
    }

    private String buildKey(VideoClip3 clip) {
        return clip.getId() + StringDecoder.decode("", "") + clip.getVideoClip().hashCode();
    }

    public TrackCellBuilder get(VideoClip3 clip) {
        String key = buildKey(clip);
        TrackCellBuilder builder = builders.get(key);
        if (builder != null) {
            return builder;
        }
        builder = new TrackCellBuilder(clip);
        builders.put(key, builder);
        return builder;
    }

    public void clear() {
        for (TrackCellBuilder entry : builders.values()) {
            if (entry != null) {
                entry.clear();
            }
        }
        builders.clear();
    }

}

/*
 * Process-wide singleton mapping each clip to one WaveformLoader, so trimmers for the same clip
 * share decoded samples.
 */
package app.timeline3;

import java.util.Map;

import app.export.FileRecord;
import strings.StringDecoder;

// 클립별 파형 로더를 캐시한다.
public class WaveformCache {

	public static final WaveformCache INSTANCE = new WaveformCache();

	private final String tag = StringDecoder.decode("", "");
	private final Map<String, WaveformLoader> loaders = new androidx.collection.ArrayMap<>();

	private WaveformCache() {
	}

	private String cacheKey(com.jalralin.instashot.videoengine.VideoClip clip) {
		// The key joins the path and hashCode, so one path can hold several loaders.
		return clip.getPath() + StringDecoder.decode("", "") + clip.hashCode();
	}

	public WaveformLoader getLoader(com.jalralin.instashot.videoengine.VideoClip clip, androidx.core.util.Consumer<FileRecord> listener) {
		String key = cacheKey(clip);
		WaveformLoader loader = loaders.get(key);
		if (loader == null) {
			loader = new WaveformLoader(clip, listener);
			loaders.put(key, loader);
		}
		// Set on cache hits as well, so the latest caller's listener receives decode
		// notifications.
		loader.setListener(listener);
		return loader;
	}

	/** 내부 캐시를 모두 초기화한다. */
	public void clearAll() {
		// Releasing each loader unregisters it from the decoder before the map is emptied.
		for (WaveformLoader loader : loaders.values()) {
			if (loader != null) {
				loader.release();
			}
		}
		loaders.clear();
	}
}

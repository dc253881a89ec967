// Stand-in for the theme effect engine (draws a downloaded theme effect over the rendered frames
// and plays its sound; not rebuilt). It keeps the effect the app chooses (path, how it mixes
// over video and image clips, volume) and tells its listeners when the effect is dropped, but
// draws and plays nothing.
package app.config;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigManager {
    private static volatile ConfigManager instance;

    private final List<EffectListener> listeners = new CopyOnWriteArrayList<>();
    private String effectPath;
    private int videoMixedType;
    private int imageMixedType;
    private float volume = 1f;

    public interface EffectListener {
        void onEffectStopped();
    }

    private ConfigManager() {
    }

    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void addListener(EffectListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The effect's files, or null for no effect; dropping an effect stops it. */
    public void setEffectPath(String path) {
        boolean stopped = effectPath != null && path == null;
        effectPath = path;
        if (stopped) {
            for (EffectListener listener : listeners) {
                listener.onEffectStopped();
            }
        }
    }

    public String getEffectPath() {
        return effectPath;
    }

    public void setVideoMixedType(int type) {
        videoMixedType = type;
    }

    public void setImageMixedType(int type) {
        imageMixedType = type;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void release() {
        setEffectPath(null);
    }
}

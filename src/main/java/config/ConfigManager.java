package config;

import android.content.Context;

/**
 * Keeps the last frame the export renderer drew while recording is enabled, so the recovery
 * service can tell how far an interrupted export got.
 */
public class ConfigManager {
    private static ConfigManager instance;

    private boolean enabled;
    private int framebufferId;
    private int width;
    private int height;
    private int textureId;
    private long timestampMs;

    private ConfigManager() {
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onFrameRendered(int framebufferId, int width, int height, int textureId, long timestampMs) {
        if (!enabled) {
            return;
        }
        this.framebufferId = framebufferId;
        this.width = width;
        this.height = height;
        this.textureId = textureId;
        this.timestampMs = timestampMs;
    }
}

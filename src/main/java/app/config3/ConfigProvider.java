/*
 * Process-wide singleton that forwards configuration and tracking calls to a ConfigSource
 * installed through setSource. Until a source is set, every getter returns a fallback instead: an
 * empty string, one of the StringDecoder constants, a fixed tag list, a value from ConfigFallback,
 * or null for the locale list. Callers can therefore query it before a source exists, and the
 * answers change once setSource runs.
 */
package app.config3;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import strings.StringDecoder;

public class ConfigProvider {
    public static final String defaultKey = StringDecoder.decode("", "");
    public static final String fallbackChannel = StringDecoder.decode("", "");
    public static final String fallbackRegion = StringDecoder.decode("", "");
    private static ConfigProvider instance;
    private ConfigSource source;

    public interface ConfigSource {
        List<String> getTagList();
        String getChannel();
        String getDeviceIdRaw();
        void track(Context context, String event);
        List<String> loadTags(Context context);
        String getAppVersion();
        String getRegion();
        String getSessionId(Context context);
        boolean isOptedOut();
        String getAndroidId();
        String getBuild();
    }

    private ConfigProvider() {}

    public static ConfigProvider getInstance() {
        if (instance == null) {
            instance = new ConfigProvider();
        }
        return instance;
    }

    /**
     * Only the first non-null source is kept. Later calls are ignored, while a null argument
     * leaves the slot open for another call.
     */
    public void setSource(ConfigSource src) {
        if (this.source == null) {
            this.source = src;
        }
    }

    /**
     * With no source installed this reports opted out, so work gated on it stays off until
     * setSource runs.
     */
    public boolean isOptedOut() {
        return source == null || source.isOptedOut();
    }

    public void track(Context ctx, String event) {
        if (source != null) {
            source.track(ctx, event);
        }
    }

    public String getSessionId(Context ctx) {
        if (source != null) {
            return source.getSessionId(ctx);
        }
        return StringDecoder.decode("", "");
    }

    public String getAppVersion() {
        return source != null ? source.getAppVersion() : "";
    }

    public List<String> getTags(Context ctx) {
        if (source != null) return source.loadTags(ctx);
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove fallback tags.
        return Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public String getChannel() {
        return source != null ? source.getChannel() : fallbackChannel;
    }

    public String getBuild() {
        return source != null ? source.getBuild() : "";
    }

    public String getRegion() {
        return source != null ? source.getRegion() : fallbackRegion;
    }

    public String getDeviceId(Context ctx) {
        // The fallback has a side effect: resolveValue asks FileUtils2 to ensure the directory
        // named by the returned value.
        return source != null ? source.getDeviceIdRaw() : ConfigFallback.resolveValue(ctx);
    }

    public String getAndroidId(Context ctx) {
        return source != null ? source.getAndroidId() : ConfigFallback.loadBaseValue(ctx);
    }

    public List<String> getSupportedLocales() {
        return source != null ? source.getTagList() : null;
    }
}

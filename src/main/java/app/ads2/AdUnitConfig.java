/*
 * Names an ad slot by a preference key and a fixed list of unit ids, and resolves which ids to
 * try. The parent's ids come first when remote config allows it and they are non-empty. Next comes
 * a comma-separated override stored in AdConfig preferences under the key, and last the fixed ids.
 */
package app.ads2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import adsdk.AdConfig;
import remoteconfig.RemoteConfig;

public class AdUnitConfig {
    @NonNull
    private final String key;
    @NonNull
    private final String[] ids;

    @Nullable
    private final AdUnitConfig parent;

    public AdUnitConfig(String key, String... ids) {
        this.key = key;
        this.ids = ids;
        this.parent = null;
    }

    @NonNull
    public static AdUnitConfig of(String id) {
        return new AdUnitConfig("", id);
    }

    public static final AdUnitConfig EMPTY = new AdUnitConfig("");

    public Queue<String> getIdQueue() {
        // Builds a new deque on each call, so each loader consumes its own copy in order.
        return new ArrayDeque<>(Arrays.asList(resolveIds()));
    }

    @NonNull
    public String[] resolveIds() {
        final RemoteConfig remoteConfig = RemoteConfig.get();
        if (remoteConfig.shouldUseRemoteIds() && parent != null) {
            final String[] remoteIds = parent.resolveIds();
            if (remoteIds.length > 0) {
                return remoteIds;
            }
        }
        if (!key.isEmpty()) {
            final String overrideIds = AdConfig.getPrefs().getString(key, null);
            if (overrideIds != null && !overrideIds.isEmpty()) {
                // A value such as "a,,b" yields an empty middle entry, which NativeAdLoader skips.
                return overrideIds.split(",");
            }
        }
        return ids;
    }


    @NonNull
    public String getKey() {
        return key;
    }
}

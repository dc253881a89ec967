/*
 * Shared constants for the media loader: metadata keys to skip, a default delay and type codes,
 * plus static timestamps for the last query, refresh, load and dispatch.
 */
package media.loader;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MediaConstants {

    public static final List<String> IGNORED_KEYS = Arrays.asList("", null, "compilation", "genre",
            "_count", "width", "height", "_size", "xmp", "title_resource_uri", "media_scanner_new_object_id");

    /**
     * Three seconds converted to 3000 milliseconds.
     */
    public static final long DEFAULT_DELAY_MS = TimeUnit.SECONDS.toMillis(3);

    public static final int[] TYPES = new int[] {
            1, 0, 3
    };

    /**
     * Each timestamp starts at zero until loader code records a time.
     */
    public static long lastQueryTimeMs = 0L;
    public static long lastRefreshMs = 0L;
    public static long lastLoadMs = 0L;
    public static long lastDispatchMs = 0L;

}

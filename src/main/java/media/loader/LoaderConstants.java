/*
 * Shared loader constants plus mutable static load timestamps that start at zero.
 */
package media.loader;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoaderConstants {

    public static final List<String> IGNORED_KEYS = Arrays.asList("", null, "compilation", "genre", "_count", "width", "height", "_size", "xmp", "title_resource_uri", "media_scanner_new_object_id");

    /**
     * Three seconds, that is 3000 ms, set as the duration limit of the type 1 and type 3
     * templates.
     */
    public static final long timeoutMillis = TimeUnit.SECONDS.toMillis(3);

    public static final int[] typeOrder = new int[]{1, 0, 3};

    public static long lastLoadedAtA = 0;
    public static long lastLoadedAtB = 0;
    public static long lastLoadedAtC = 0;
    public static long lastLoadedAtD = 0;
}

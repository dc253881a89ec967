/*
 * Builds ExoPlayer progressive media source factories; getSourceType tells network addresses from
 * local ones. The factories differ only in their data source: a default one, a network one that
 * reports transfers to a listener, and that network one wrapped in a disk cache shared by the
 * process.
 */
package media;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Builds the player's media source factories: plain ones for local files, network ones for http
 * addresses, and a cached network one that keeps what it fetched on disk.
 */
public class MediaSourceHelper {
    /**
     * 256 MiB; past this size the least recently used content is evicted.
     */
    private static final long CACHE_SIZE = 256L * 1024 * 1024;
    private static SimpleCache cache;

    /**
     * 1 for an http or https address, 0 for anything else.
     */
    public static int getSourceType(Uri uri) {
        // A null uri, or one with no scheme, counts as local; the match ignores case, so HTTPS is
        // 1.
        String scheme = uri == null ? null : uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) ? 1 : 0;
    }

    public static ProgressiveMediaSource.Factory createFactory(Context context) {
        return new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(context));
    }

    public static ProgressiveMediaSource.Factory createDefaultFactory(Context context) {
        return createFactory(context);
    }

    public static ProgressiveMediaSource.Factory createNetworkFactory(Context context, TransferListener listener) {
        return new ProgressiveMediaSource.Factory(networkDataSource(context, listener));
    }

    public static ProgressiveMediaSource.Factory createCacheFactory(Context context, TransferListener listener) {
        // FLAG_IGNORE_CACHE_ON_ERROR makes a cache failure fall back to the network rather than
        // fail playback.
        CacheDataSource.Factory factory = new CacheDataSource.Factory()
                .setCache(getCache(context))
                .setUpstreamDataSourceFactory(networkDataSource(context, listener))
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        return new ProgressiveMediaSource.Factory(factory);
    }

    /**
     * The listener is set on both the http factory and the outer source, so transfer events reach
     * it whichever source serves the uri. Cross-protocol redirects let http and https redirect to
     * each other.
     */
    private static DataSource.Factory networkDataSource(Context context, TransferListener listener) {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setTransferListener(listener);
        return new DefaultDataSource.Factory(context, http).setTransferListener(listener);
    }

    /**
     * ExoPlayer allows one SimpleCache per directory, so a single instance is kept, and
     * synchronized stops two threads from both creating one. The application context keeps the
     * cache from holding an activity.
     */
    private static synchronized SimpleCache getCache(Context context) {
        if (cache == null) {
            File dir = new File(context.getApplicationContext().getCacheDir(), "media");
            cache = new SimpleCache(dir, new LeastRecentlyUsedCacheEvictor(CACHE_SIZE),
                    new StandaloneDatabaseProvider(context.getApplicationContext()));
        }
        return cache;
    }
}

package app.ui3;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalralin.baseutils.network.retrofit.UrlReplacer;
import com.jalralin.instashot.InstashotApplication;

/**
 * Builds the URLs of server resources. Paths are relative to BASE_URL; the host that remote config
 * hands to update() replaces the scheme and host of every URL built here, and is kept for the next
 * start.
 */
public class ServerPathUtils {
    public static final String BASE_URL = "https://app-config.example/SlideShow/";
    private static final String KEY_HOST = "server_host";

    private static volatile String host = "";

    /** Loads the host saved by the last update(). */
    public static void initPaths() {
        host = PreferenceManager.getDefaultSharedPreferences(context()).getString(KEY_HOST, "");
    }

    /** An empty host is ignored. */
    public static void update(String newHost) {
        if (TextUtils.isEmpty(newHost) || newHost.equals(host)) {
            return;
        }
        host = newHost;
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString(KEY_HOST, newHost).apply();
    }

    /** Full URL of a path below BASE_URL. */
    public static String resolve(String path) {
        return replaceHost(BASE_URL + path);
    }

    /** The URL with the configured scheme and host; unchanged while no host is set. */
    public static String replaceHost(String url) {
        return UrlReplacer.replaceHost(url, host);
    }

    /** URL of a downloadable resource: one folder per resource type, one entry per server id. */
    public static String getDownloadUrl(int type, String serverId) {
        return resolve(type + "/" + serverId);
    }

    private static Context context() {
        return InstashotApplication.getAppContext();
    }
}

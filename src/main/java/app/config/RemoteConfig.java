/*
 * A lazily created singleton that answers configuration queries. It delegates to a ConfigSource
 * once one is installed, and otherwise returns built-in defaults. setSource keeps only the first
 * non-null source, so later calls cannot swap it. Without a source, isConfigReady reports true,
 * getBackupHosts returns null and reportError does nothing.
 */
package app.config;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class RemoteConfig {
    private static RemoteConfig instance;
    private ConfigSource source;

    private RemoteConfig() {
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public String getHost(Context context) {
        if (source != null) {
            return source.getHost(context);
        }
        return "api.primary.example";
    }


    public List<String> getHosts(Context context) {
        if (source != null) {
            return source.getHosts(context);
        }
        // The default list comes from Arrays.asList, so it has a fixed size: add or remove on it
        // throws UnsupportedOperationException.
        return Arrays.asList("api.primary.example", "primary.example", "backup.example");
    }

    public String getSupportEmail() {
        if (source != null) {
            return source.getEmail();
        }
        return "support@mail.example";
    }

    public String getLogFilePath(Context context) {
        if (source != null) {
            return source.getLogFilePath();
        }
        // The default also goes through LogFileHelper, so ensureFile is called on the path on
        // every call.
        return LogFileHelper.getLogFilePath(context);//XXX:默认值
    }

    public List<String> getBackupHosts() {
        if (source != null) {
            return source.getBackupHosts();
        }
        // Without a source, callers get null here, not an empty list.
        return null;
    }

    public String getErrorServiceUrl() {
        if (source != null) {
            return source.getErrorServiceUrl();
        }
        return "http://feedback.service.example/error_service_zip.php";//XXX:默认值
    }

    public String getCacheDirectory(Context context) {
        if (source != null) {
            return source.getCacheDirectory();
        }
        return LogFileHelper.getCacheDirectory(context);
    }

    public String getAppKey() {
        if (source != null) {
            return source.getAppKey();
        }
        return "";//XXX:默认值
    }

    public String getSecretKey() {
        if (source != null) {
            return source.getSecretKey();
        }
        return "";//XXX:默认值
    }

    public boolean isConfigReady() {
        if (source == null) {
            return true;
        }
        return source.isReady();
    }

    /**
     * Passing null while no source is set leaves it unset, so a later non-null source can still be
     * installed.
     */
    public void setSource(ConfigSource source) {
        if (this.source == null) {
            this.source = source;
        }
    }

    /**
     * Each getter backs the matching RemoteConfig method, and getEmail backs getSupportEmail. The
     * Context-taking methods receive the caller's context unchanged.
     */
    public interface ConfigSource {
        String getHost(Context context);

        String getEmail();

        String getLogFilePath();

        List<String> getBackupHosts();

        String getErrorServiceUrl();

        String getCacheDirectory();

        String getAppKey();

        String getSecretKey();

        boolean isReady();

        void reportError(Context context, String errrMsg);

        List<String> getHosts(Context context);
    }

    public void reportError(Context context, String errrMsg) {
        if (source != null) {
            source.reportError(context, errrMsg);
        }
    }
}

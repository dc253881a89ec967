/*
 * Supplies RemoteConfig.ConfigSource with values read from the app: directory paths from AppUtils,
 * readiness from AppConfig, values stored in AppPreferences, and host data from HostConfig. Each
 * getter asks its source again on every call, and nothing is cached apart from the Context.
 */
package app.util3;

import android.content.Context;

import app.config.RemoteConfig;
import app.settings.AppPreferences;

import com.jalralin.instashot.AppConfig;
import com.jalralin.instashot.HostConfig;

import java.util.Arrays;
import java.util.List;

public class AppInfoProvider implements RemoteConfig.ConfigSource {

    /**
     * The getters with no parameters use this Context. Methods that take their own Context
     * parameter shadow the field and use the caller's instead.
     */
    private final Context context;

    public AppInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getLogFilePath() {
        return AppUtils.getLogDir(context);
    }

    @Override
    public boolean isReady() {
        return AppConfig.isReady(context);
    }

    @Override
    public String getAppKey() {
        return AppUtils.getScreenCaptureDir(context);
    }

    @Override
    public List<String> getBackupHosts() {
        // Arrays.asList gives a fixed-size list, so a caller that calls add or remove on it gets
        // UnsupportedOperationException.
        return Arrays.asList("instashot0", "instashot1", "instashotservice0", "instashotservice1", "Player0", "Player1");
    }

    @Override
    public List<String> getHosts(Context context) {
        return HostConfig.getHostList(context);
    }

    @Override
    public String getSecretKey() {
        return AppPreferences.getUuid(context);
    }

    @Override
    public String getErrorServiceUrl() {
        return "";
    }

    @Override
    public String getCacheDirectory() {
        return AppPreferences.getSavePathOrDefault(context);
    }

    @Override
    public String getEmail() {
        return "contact@mail.example";
    }

    @Override
    public void reportError(Context context, String info) {
        // The info string goes straight to HostConfig.saveHost with the caller's Context, and
        // nothing is logged here.
        HostConfig.saveHost(context, info);
    }

    @Override
    public String getHost(Context context) {
        return HostConfig.getHost(context);
    }
}

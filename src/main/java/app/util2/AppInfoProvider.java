/*
 * Supplies values to ConfigProvider through the ConfigSource interface by forwarding each getter
 * to a static helper in AppUtils, AppPrefs, AppConfig or FeatureToggle, or to StringDecoder.
 * Methods without a Context parameter use the context stored at construction. loadTags, track and
 * getSessionId use the context the caller passes in.
 */
package app.util2;

import android.content.Context;

import app.config3.ConfigProvider;
import app.export.AppPrefs;
import com.jalralin.instashot.AppConfig;
import com.jalralin.instashot.FeatureToggle;
import strings.StringDecoder;

import java.util.Arrays;
import java.util.List;

public class AppInfoProvider implements ConfigProvider.ConfigSource {
    private final Context appContext;

    public AppInfoProvider(Context context) {
        this.appContext = context;
    }

    @Override
    public String getAppVersion() {
        // The result is whatever AppUtils.getExternalAppDir returns for the stored context; no
        // package information is read here.
        return AppUtils.getExternalAppDir(appContext);
    }

    @Override
    public List<String> getTagList() {
        // Builds a fixed-size list of six decoded strings. Arrays.asList throws
        // UnsupportedOperationException on add or remove, so callers must copy the list before
        // changing its size.
        return Arrays.asList(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        );
    }

    @Override
    public List<String> loadTags(Context context) {
        return AppConfig.getValues(context);
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public String getDeviceIdRaw() {
         return AppUtils.getExportCacheDir(appContext);
    }

    @Override
    public boolean isOptedOut() {
        return FeatureToggle.isEnabled(appContext);
    }

    @Override
    public String getRegion() {
        return AppPrefs.getSubtitle(appContext);
    }

    @Override
    public String getAndroidId() {
        return AppPrefs.getDefaultPath(appContext);
    }

    @Override
    public String getBuild() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void track(Context context, String str) {
        // Writes the string through AppConfig.setValue with the caller's context. Nothing is
        // returned or checked here.
        AppConfig.setValue(context, str);
    }

    @Override
    public String getSessionId(Context context) {
        return AppConfig.getValue(context);
    }
}

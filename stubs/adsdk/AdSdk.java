// Stand-in for the ad SDK's entry point (ad service, not rebuilt): keeps the app context and
// options for AdConfig; start() lets the work waiting for the SDK run.
package adsdk;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import adconfig.AdOptions;

public class AdSdk {
    private static String appName;

    public static void init(Application application, String name, FlagSource consentFlag,
                            Object rateSource, Object callback, ImageLoader imageLoader,
                            AdOptions options) {
        appName = name;
        AdConfig.init(application, options);
    }

    public static void start(Context context) {
        AdConfig.start();
    }

    public static String getAppName() {
        return appName;
    }

    public interface FlagSource {
        boolean get();
    }

    public interface ImageLoader {
        void load(Context context, ImageView imageView, String url);
    }
}

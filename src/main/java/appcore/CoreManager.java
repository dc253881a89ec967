/*
 * Holds process-wide state in one static instance: init stores the main-thread handler, config,
 * strategy, logger, reporter and context, and it must run before postCallback, removeCallback or
 * the getters are used. Mobile Ads SDK startup goes through startOnce, which a static flag limits
 * to one run. setCacheDir, initSync and initAsync can each trigger it. When the SDK reports
 * completion, applyPending mutes ads if AdConfig asks for it. setCacheDir also picks a cache
 * folder for FileStore.
 */
package appcore;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import ads.OhFullAdProvider;

import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.initialization.InitializationStatus;

import app.adconfig.AdConfig;
import app.adconfig.AdConfigBuilder;
import app.adconfig.FileStore;

import app.util4.Callback;
import app.util4.Initializer;

import config.Config;
import config.Logger;
import config.Reporter;
import config.Strategy;

public class CoreManager {

    /**
     * Stays empty until init overwrites it with the supplied id.
     */
    public static String appId = "";
    private static final CoreManager INSTANCE = new CoreManager();

    private Handler handler;
    private Config config;
    private Logger logger;
    private Context context;
    private Strategy provider;
    private Reporter listener;
    private Callback scheduler;
    /**
     * Set before any prefetch work starts, so a second call returns at once even while the first
     * SDK initialization is still in progress.
     */
    private static boolean initialized;

    public static Context getContext() {
        return INSTANCE.context;
    }

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public static Strategy getProvider() {
        return INSTANCE.provider;
    }

    public static void init(Application app, String id, Config cfg,
                            Strategy strategy, Logger logger, Reporter listener,
                            AdConfigBuilder builder) {
        final CoreManager mgr = INSTANCE;
        // Bound to the main looper, so tasks given to postCallback run on the UI thread. Before
        // init this field is null and those methods throw.
        mgr.handler = new Handler(Looper.getMainLooper());
        mgr.config = cfg;
        mgr.provider = strategy;
        mgr.logger = logger;
        mgr.listener = listener;
        mgr.context = app;
        appId = id;
        Initializer.start(app);
        AdConfig.init(app, builder);
    }

    // Runs at most once; on the calling thread when sameThread is set, else on a new thread.
    private static void startOnce(final Context context, boolean sameThread) {
        if (initialized) return;
        initialized = true;

        if (sameThread) {
            prefetch(context);
            return;
        }

        final Thread t = new Thread() {
            @Override
            public void run() {
                prefetch(context);
            }
        };

        t.start();
    }

    private static void prefetch(final Context context) {
        // The result callback runs on whatever thread MobileAds.initialize delivers it on.
        MobileAds.initialize(context, result -> applyPending(result));
    }

    public static boolean isReady() {
        Config config = INSTANCE.config;
        // Returns false until init supplies a non-null Config. After that it depends only on
        // isEnabled.
        return config != null && config.isEnabled();
    }

    /**
     * The status argument is ignored; only the mute setting from AdConfig is applied.
     */
    private static void applyPending(InitializationStatus result) {
        AdConfig cfg = AdConfig.getInstance();
        if (cfg.isMute()) {
            MobileAds.setAppMuted(true);
        }
    }

    public static void trimCache(boolean start) {
        // With start false nothing happens; with true the full-screen ad provider resumes showing.
        if (!start) return;
        OhFullAdProvider provider = OhFullAdProvider.getInstance();
        provider.resumeShow();
    }

    public static void setCacheDir(Context context, String directory) {
        // When lazy AdMob init is off, SDK startup begins here on a background thread. When it is
        // on, startup waits for initSync or initAsync.
        if (!AdConfig.getInstance().isLazyInitAdmob()) {
            startOnce(context, false);
        }

        // External cache is preferred, with internal cache as fallback. If both are null,
        // FileStore is left unconfigured.
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();

        if (dir == null) return;
        FileStore.configure(context, directory, dir.getAbsolutePath());
    }

    public static void initSync(Context context) {
        startOnce(context, true);
    }

    public static void initAsync(Context context) {
        startOnce(context, false);
    }

    public void removeCallback(Runnable task) {
        handler.removeCallbacks(task);
    }

    public void onStart() {
        // Read into a local so the null check and the call see the same reference. Nothing happens
        // while no scheduler is set.
        Callback s = scheduler;
        if (s != null) s.onBegin();
    }

    public void onStop() {
        Callback s = scheduler;
        if (s != null) s.onEnd();
    }

    public void postCallback(Runnable task, long delayMs) {
        // The same Runnable instance must be passed to removeCallback to cancel it before it
        // fires.
        handler.postDelayed(task, delayMs);
    }
}

/*
 * Base for the app's activities. On creation it resets the animator scale and force-dark, may
 * store a draft cache path, sets up the media listener manager, observes its own lifecycle to
 * query notch info and registers with the event bus. Registration repeats in onStart; onStop drops
 * it only while finishing, and onDestroy always drops it. exitToMain releases shared singletons
 * and, outside MainActivity, starts MainActivity and finishes. On tablet layouts, configuration
 * changes are compared with a saved snapshot, so the display hooks run only on a real change.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.EasyPermissions;

import app.draft.WorkspaceHelper;
import app.editor.ThumbnailCacheManager;
import app.export.AppPrefs;
import app.export.EditorPrefs;
import app.startup.NotificationInitializer;
import app.ui3.ImmersiveUtils;
import app.util.AppLog;
import app.util2.AppUtils;
import app.util2.DialogCallbacks;
import app.util2.EventBusHelper;
import app.util2.InputMethodLeakFixer;
import com.jalralin.graphicproc.graphicsitems.ItemMediaChecker;
import com.jalralin.instashot.common.ActivityTask;
import com.jalralin.instashot.common.ConfigurationSnapshot;
import com.jalralin.instashot.common.MediaListenerManager;
import com.jalralin.track.TrackSizes;
import notch.NotchManager;
import notch.NotchSupport;
import strings.StringDecoder;

import java.util.List;

public abstract class BaseActivity extends PauseHookActivity implements EasyPermissions.PermissionCallbacks, NotchSupport.NotchInfoListener {
    protected final String logTag = StringDecoder.decode("", "");
    protected boolean checked = false;
    protected NotchManager notchManager;
    protected EventBusHelper eventBusHelper;
    private ConfigurationSnapshot lastConfig;
    /**
     * Added during onCreate, so it receives the create event and starts the first notch query.
     */
    private final DefaultLifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onCreate(LifecycleOwner owner) {
            BaseActivity.this.refreshNotchInfo(true);
        }
    };

    {
        // Set in an instance initializer, so notchManager is non-null before any lifecycle
        // callback uses it.
        notchManager = NotchManager.getInstance();
    }

    private void initSavePathIfNeeded() {
        // Runs only when no device id is stored; only VideoEditActivity supplies a path, and an
        // empty path leaves the preference unchanged.
        if (TextUtils.isEmpty(AppPrefs.getDeviceId(this))) {
            String target = null;
            if (this instanceof VideoEditActivity) {
                target = WorkspaceHelper.getDraftProfilePath(this);
            }
            if (!TextUtils.isEmpty(target)) {
                AppPrefs.setCachePath(this, target);
            }
        }
    }

    private void initActivityTasks() {
        // A MainActivity that is not the task root leaves the manager untouched. Every other
        // activity either installs an ActivityTask layout calculator (VideoEditActivity) or clears
        // the manager.
        if (!isTaskRoot() && this instanceof MainActivity) {
            return;
        }
        final MediaListenerManager manager = MediaListenerManager.getInstance(this);
        boolean isVideoEdit = this instanceof VideoEditActivity;
        if (isVideoEdit) {
            manager.setLayoutCalculator(new ActivityTask(this));
        }
        if (!isVideoEdit) {
            manager.clear();
        }
    }

    private void refreshNotchInfo(boolean query) {
        // VideoToolActivity skips notch handling. Otherwise the previous registration is always
        // released first. query is true from the lifecycle observer and false from window focus,
        // so focus changes only release.
        if (this instanceof VideoToolActivity) {
            return;
        }
        notchManager.release(this);
        if (query) {
            notchManager.queryNotch(this, this);
        }
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        AppLog.error(logTag, StringDecoder.decode("", "") + notchInfo.hasNotch + StringDecoder.decode("", "") + notchInfo.getNotchHeight());
        // Immersive mode is enabled only when the reported notch height is 0.
        if (notchInfo.getNotchHeight() == 0) {
            ImmersiveUtils.enableImmersiveMode(getWindow());
        }
    }

    protected void onFlowFallback() {
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        AppLog.debug(logTag, StringDecoder.decode("", "") + i + StringDecoder.decode("", "") + list);
    }

    protected boolean shouldUseMainFlow() {
        return true;
    }

    protected void clearPendingState() {
        // Clears the premium flag only while crop lock is set; exitToMain calls this for
        // VideoToolActivity after starting MainActivity.
        if (AppPrefs.isCropLocked(this)) {
            AppPrefs.setPremiumFlag(this, false);
        }
    }

    protected DialogCallbacks createFlowCallback() {
        // With shouldUseMainFlow true (the default), every button goes to exitToMain. Otherwise
        // negative calls onFlowFallback, positive calls onFlowDismissed and cancel does nothing
        // more.
        return new DialogCallbacks() {
            @Override
            public void onNegativeClick() {
                super.onNegativeClick();
                if (BaseActivity.this.shouldUseMainFlow()) {
                    BaseActivity.this.exitToMain();
                } else {
                    BaseActivity.this.onFlowFallback();
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                if (BaseActivity.this.shouldUseMainFlow()) {
                    BaseActivity.this.exitToMain();
                }
            }

            @Override
            public void onPositiveClick() {
                super.onPositiveClick();
                if (BaseActivity.this.shouldUseMainFlow()) {
                    BaseActivity.this.exitToMain();
                } else {
                    BaseActivity.this.onFlowDismissed();
                }
            }
        };
    }

    protected boolean isSpecialDevice() {
        return EditorPrefs.isVisible(this) || EditorPrefs.isPendingSave(this);
    }

    protected void killPreviousInstance() {
        // Kill the stored process when it is not this one
        int pid = EditorPrefs.getDefaultState(this);
        try {
            EditorPrefs.setDefaultState(this, -100);
        } catch (Throwable e2) {
            AppLog.error(logTag, StringDecoder.decode("", "") + e2);
        }
        AppLog.error(logTag, StringDecoder.decode("", "") + pid);
        if (pid > 0 && pid != android.os.Process.myPid()) {
            try {
                AppLog.error(logTag, StringDecoder.decode("", "") + android.os.Process.myPid());
                android.os.Process.killProcess(pid);
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // Runs only when another pid was targeted, even if killProcess threw.
            new NotificationInitializer().init(this);
        }
    }

    protected void onFlowDismissed() {
    }

    protected void onDisplayChanged() {
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        AppLog.debug(logTag, StringDecoder.decode("", "") + i + StringDecoder.decode("", "") + list);
    }

    public void onPrepareExit() {
    }

    /**
     * Order matters: the stale process is handled first, then the subclass hook runs, then the
     * shared singletons are released and the scale reset to 1, all before the navigation decision.
     * MainActivity stops after these steps.
     */
    public void exitToMain() {
        AppLog.error(logTag, StringDecoder.decode("", ""));
        killPreviousInstance();
        onPrepareExit();
        MediaListenerManager.getInstance(this).clear();
        ItemMediaChecker.getInstance(this).release();
        ThumbnailCacheManager.getInstance(this).release();
        AppPrefs.setScale(this, 1.0f);
        if (getClass().equals(MainActivity.class)) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.decode("", ""), false);
        intent.putExtra(StringDecoder.decode("", ""), false);
        intent.setFlags(67108864);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
        System.gc();
        // Runs last, after finish and gc, and only for VideoToolActivity.
        if (this instanceof VideoToolActivity) {
            clearPendingState();
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Keeps only the requested uiMode and copies every other field from the base context's
        // current configuration before passing it on; a null override is passed through unchanged.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen by the stored selection index, so every
        // subclass resolves resources in that locale.
        super.attachBaseContext(LocaleWrapper.wrap(newBase, AppUtils.getLocaleByIndex(newBase, AppPrefs.getSelectedIndex(newBase))));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean changed = false;
        // On non-tablet layouts the change goes straight to super, with no snapshot comparison and
        // no display hooks.
        if (!AppUtils.isTabletLayout(this)) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        final ConfigurationSnapshot snapshot = new ConfigurationSnapshot(newConfig);
        // A snapshot that differs from the last one resets font scale and locale and becomes the
        // new reference. Track widths and onDisplayChanged are refreshed only after super has
        // handled the change.
        if (!snapshot.equals(lastConfig)) {
            AppUtils.resetFontScaleAndLocale(this, newConfig);
            lastConfig = snapshot;
            changed = true;
        }
        super.onConfigurationChanged(newConfig);
        if (changed) {
            TrackSizes.refreshScreenWidth(this);
            onDisplayChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.resetAnimatorDurationScale();
        AppUtils.setForceDarkAllowed(this, false);
        initSavePathIfNeeded();
        initActivityTasks();
        getLifecycle().addObserver(lifecycleObserver);
        eventBusHelper = EventBusHelper.getInstance();
        eventBusHelper.registerIfAbsent(this);
        // First reference snapshot for onConfigurationChanged to compare against.
        lastConfig = new ConfigurationSnapshot(getResources().getConfiguration());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InputMethodLeakFixer.fix(this);
        // onStop unregisters only when finishing, so this covers destruction in every other case;
        // clearAll then runs on the shared helper.
        eventBusHelper.unregisterIfPresent(this);
        eventBusHelper.clearAll();
    }

    @Subscribe
    public void onEvent(Object event) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Debug logging is switched off on every pause.
        AppLog.setDebugMode(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which reports back through onPermissionsGranted
        // or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // registerIfAbsent makes it harmless to repeat the onCreate registration on each start.
        eventBusHelper.registerIfAbsent(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a finishing activity unregisters here; one that is merely stopped keeps receiving
        // events.
        if (isFinishing()) {
            eventBusHelper.unregisterIfPresent(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only gaining focus triggers the notch step, and it releases without starting a new
        // query.
        if (hasFocus) {
            refreshNotchInfo(false);
        }
        super.onWindowFocusChanged(hasFocus);
    }
}

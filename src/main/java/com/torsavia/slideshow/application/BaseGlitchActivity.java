/*
 * Serves as a base activity that sets the locale from a stored index and runs AppBootstrap before
 * the superclass onCreate. It forwards permission results to PermissionUtils, logs notch info and
 * turns on immersive mode when the notch height is 0. On tablet layouts it compares configuration
 * snapshots to refresh sizes and call a subclass hook. The notch query starts when the lifecycle
 * observer sees ON_CREATE and is released the first time the window gains focus.
 */
package com.torsavia.slideshow.application;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.LocaleWrapper;
import com.jalralin.instashot.common.ConfigurationSnapshot;
import com.jalralin.track.TrackSizes;

import permissions.PermissionUtils;

import app.image.GlLog;
import app.util.AppLog;
import app.util2.AppUtils;
import app.util2.InputMethodLeakFixer;
import app.ui3.ImmersiveUtils;
import app.export.AppPrefs;

import notch.NotchManager;
import notch.NotchSupport;

import strings.StringDecoder;

import java.util.List;

public class BaseGlitchActivity extends AppCompatActivity implements PermissionUtils.PermissionCallback, NotchSupport.NotchInfoListener {

    protected final String tag = StringDecoder.decode("", "");
    private ConfigurationSnapshot lastConfiguration;
    protected boolean pendingRefresh = false;
    /**
     * Holds a NotchManager used for the notch query, not for permissions.
     */
    protected NotchManager permissionManager = NotchManager.getInstance();
    /**
     * Added in onCreate; the ON_CREATE event it waits for is dispatched after onCreate, which
     * starts the notch query.
     */
    private final LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        
        @Override
        public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_CREATE) {
                updatePermissionListening(true);
            }
        }
    };

    private void updatePermissionListening(boolean enable) {
        // Releasing first keeps repeated calls from stacking queries; with enable false this only
        // releases.
        this.permissionManager.release(this);
        if (enable) {
            this.permissionManager.queryNotch(this, this);
        }
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        AppLog.error(this.tag, StringDecoder.decode("", "") + notchInfo.hasNotch + StringDecoder.decode("", "") + notchInfo.getNotchHeight());
        // Immersive mode is enabled only when no notch height is reported.
        if (notchInfo.getNotchHeight() == 0) {
            ImmersiveUtils.enableImmersiveMode(getWindow());
        }
    }

    /**
     * Empty hook for subclasses, called after a real configuration change on tablet layouts.
     */
    protected void onConfigurationUpdated() {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        GlLog.logMessageWithTag(this.tag, StringDecoder.decode("", "") + requestCode + StringDecoder.decode("", "") + perms);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        AppLog.debug(this.tag, StringDecoder.decode("", "") + requestCode + StringDecoder.decode("", "") + perms);
    }

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        // Copies everything from the base context's configuration except the incoming uiMode, so
        // the override changes only uiMode; null is passed through unchanged.
        if (configuration != null) {
            int uiMode = configuration.uiMode;
            configuration.setTo(getBaseContext().getResources().getConfiguration());
            configuration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale comes from the index stored in AppPrefs, the same index SplashActivity checks
        // against -1.
        super.attachBaseContext(LocaleWrapper.wrap(base, AppUtils.getLocaleByIndex(base, AppPrefs.getSelectedIndex(base))));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Phone layouts pass straight through and never update lastConfiguration.
        if (!AppUtils.isTabletLayout(this)) {
            super.onConfigurationChanged(configuration);
            return;
        }
        ConfigurationSnapshot state = new ConfigurationSnapshot(configuration);
        // The first comparison uses the snapshot taken in onCreate as its baseline.
        boolean hasChanged = !state.equals(this.lastConfiguration);
        if (hasChanged) {
            // Runs before the superclass handles the change, while the width refresh and the hook
            // run after it.
            AppUtils.resetFontScaleAndLocale(this, configuration);
            this.lastConfiguration = state;
        }
        super.onConfigurationChanged(configuration);
        if (hasChanged) {
            TrackSizes.refreshScreenWidth(this);
            onConfigurationUpdated();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate, so app setup and AppBootstrap finish before AppCompat
        // creates anything.
        InstashotApplication.initAppContext(this);
        AppBootstrap.initActivity(this);
        super.onCreate(savedInstanceState);
        AppUtils.resetAnimatorDurationScale();
        AppUtils.setForceDarkAllowed(this, false);
        getLifecycle().addObserver(this.lifecycleObserver);
        this.lastConfiguration = new ConfigurationSnapshot(getResources().getConfiguration());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown, on each destroy.
        InputMethodLeakFixer.fix(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Debug logging is switched off at every pause.
        AppLog.setDebugMode(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the callback for the handled result.
        PermissionUtils.handleResult(requestCode, permissions, grantResults, this);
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
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only gaining focus releases the notch query; losing focus leaves it as is.
        if (hasFocus) {
            updatePermissionListening(false);
        }
        super.onWindowFocusChanged(hasFocus);
    }
}

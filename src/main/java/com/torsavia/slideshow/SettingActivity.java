/*
 * Drives the settings screen. onCreate binds rows to the shared onClick handler, fills the
 * version, language and account labels, and registers with the event bus and the preference
 * listener, both of which onDestroy undoes. Clicks open other screens, show the language fragment
 * in place, or count taps on the version text, which a later long press reads. A language change
 * event closes the screen, and a preference change can hide the remove-ads row once the user is
 * pro. The back key and the up arrow share handleBack, whose route depends on the fromOtherPage
 * intent flag.
 */
package com.torsavia.slideshow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.billing.PurchaseManager;
import app.export.AppPrefs;
import app.settings.AppConfig;
import app.log.AppLogger;
import app.ui3.PrefsHelper;
import app.ui3.PrefsSettings;
import app.ui3.SettingsLauncher;
import app.ui4.FragmentChecks;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.util2.EventBusHelper;
import app.util2.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

import com.jalralin.instashot.BaseActivity;
import app.dialog.LanguageFragment;

import events.LanguageChangeEvent;

import notch.NotchPadding;
import notch.NotchSupport;

import org.greenrobot.eventbus.ThreadMode;

import settinghook.SettingActivityHook;

import settinglifecycle.SettingLifecycleHook;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import ui.fragment.FragmentUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Key of an intent boolean extra that onCreate reads into fromOtherPage; it is public so
     * callers can set it.
     */
    public static final String extraFromOtherPage = StringDecoder.decode("", "");

    private Toolbar toolbar;
    private TextView versionText;
    private TextView languageText;
    private TextView accountText;

    private View feedbackView;
    private View privacyView;
    private View termsView;
    private View removeAdsView;

    /**
     * Each click on the version text increments this, and the long-press handler reads it; nothing
     * in this class resets it.
     */
    private int tapCount;

    /**
     * Set once in onCreate from extraFromOtherPage. When true, leaving goes through exitToMain
     * instead of a plain finish.
     */
    private boolean fromOtherPage;

    private void handleBack() {
        if (fromOtherPage) {
            exitToMain();
        } else {
            finish();
        }
    }

    // After seven taps on the version text, a long press flips the stored flag
    private boolean toggleHiddenOption(View view) {
        // Acts only at exactly seven taps, so after eight or more taps a long press does nothing.
        // Subscribed users get the watermark turned off and all others get it turned on. Returning
        // false leaves the long press unconsumed.
        if (tapCount == 7) {
            if (AppPrefs.isSubscribed(view.getContext())) {
                AppPrefs.setShowWatermark(view.getContext(), false);
            } else {
                AppPrefs.setShowWatermark(view.getContext(), true);
            }
            AppToast.showText(this, StringDecoder.decode("", ""));
        }
        return false;
    }

    private void showLanguageFragment() {
        // Returns early while a LanguageFragment is already visible, so repeated taps do not stack
        // copies.
        if (FragmentChecks.hasVisibleFragment(this, LanguageFragment.class)) {
            return;
        }
        try {
            // Adds the fragment on top of container r9 rather than replacing it. The fragment is
            // tagged and back-stacked under its class name, state loss is allowed, and any failure
            // is only printed.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.r9, Fragment.instantiate(this, LanguageFragment.class.getName()), LanguageFragment.class.getName())
                    .addToBackStack(LanguageFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        // The toolbar is only assigned in onCreate, so it is checked before the top margin is
        // added.
        if (toolbar != null) {
            NotchPadding.addTopMargin(toolbar, notchInfo);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // There are two nested switches: the outer one handles only a5a, and every other id falls
        // through to the inner one. Cases that build an intent break out to the single
        // startActivity below; cases that act directly return.
        switch (v.getId()) {
            case R.id.a5a:
                SettingsLauncher.launch(this);
                return;
            default:
                switch (v.getId()) {
                    case R.id.a9f:
                        showLanguageFragment();
                        return;
                    case R.id.agk:
                        // Sets the logger's schedule and selected modes to 1 around the event. It
                        // then opens ProBActivity if the tutorial has been shown and ProActivity
                        // otherwise, both with int extra 5.
                        AppLogger.scheduleMode = 1;
                        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        AppLogger.selectedMode = 1;
                        AppLogger.reportByType(0);
                        intent = new Intent(this, PrefsSettings.isTutorialShown() ? ProBActivity.class : ProActivity.class)
                                .putExtra(StringDecoder.decode("", ""), 5);
                        break;
                    case R.id.a_4:
                        AppUtils.shareAppLink(this);
                        return;
                    case R.id.pa:
                        intent = new Intent(this, FeedbackActivity.class);
                        break;
                    case R.id.a3r:
                        intent = new Intent();
                        intent.setClass(this, SettingWebViewActivity.class);
                        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        break;
                    case R.id.abx:
                        intent = new Intent();
                        intent.setClass(this, SettingWebViewActivity.class);
                        intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        break;
                    case R.id.aio:
                        // This only counts taps; the long-press listener applies the hidden
                        // option.
                        tapCount++;
                        return;
                    default:
                        return;
                }
                startActivity(intent);
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingActivityHook.attach(this);
        SettingLifecycleHook.attach(this);

        AppLogger.sendWithPrefix(StringDecoder.decode("", ""));
        setContentView(R.layout.ac);
        this.toolbar = findViewById(R.id.af_);
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.c5);
        }
        versionText = findViewById(R.id.aio);
        findViewById(R.id.a5a).setOnClickListener(this);
        findViewById(R.id.a_4).setOnClickListener(this);
        feedbackView = findViewById(R.id.pa);
        privacyView = findViewById(R.id.a3r);
        termsView = findViewById(R.id.abx);
        languageText = findViewById(R.id.wu);
        accountText = findViewById(R.id.agk);
        removeAdsView = findViewById(R.id.a4c);

        feedbackView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        accountText.setOnClickListener(this);

        // The version string is formatted into string resource vc.
        versionText.setText(getString(R.string.vc, StringDecoder.decode("", "")));

        // getIntent() is null-checked, and a missing extra defaults to false.
        fromOtherPage = getIntent() != null && getIntent().getBooleanExtra(extraFromOtherPage, false);

        findViewById(R.id.a9f).setOnClickListener(this);

        try {
            // A stored index outside LANGUAGE_NAMES throws. The catch keeps the screen up, with
            // the label left as the layout sets it.
            int index = AppPrefs.getSelectedIndex(this);
            String languageName = AppConfig.LANGUAGE_NAMES[index];
            languageText.setText(languageName);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The remove-ads row shows only for non-pro users. onSharedPreferenceChanged can hide it
        // later, but nothing here shows it again.
        ViewUtils.setVisibleOrGone(removeAdsView, !PurchaseManager.isPro());

        // Paired with unregisterIfPresent in onDestroy, so onLanguageChange is only delivered
        // while the activity exists.
        EventBusHelper.getInstance().registerIfAbsent(this);

        versionText.setOnClickListener(this);
        // Short taps go to onClick, which counts them; a long press runs toggleHiddenOption.
        versionText.setOnLongClickListener(this::toggleHiddenOption);

        // Paired with unregisterPrefListener in onDestroy; this registration feeds
        // onSharedPreferenceChanged.
        PrefsHelper.registerPrefListener(this);

        // An empty or missing preference (default null) selects label oz; any other value selects
        // du.
        if (TextUtils.isEmpty(PrefsHelper.getStringPref(StringDecoder.decode("", ""), null))) {
            accountText.setText(R.string.oz);
        } else {
            accountText.setText(R.string.du);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.getInstance().unregisterIfPresent(this);
        PrefsHelper.unregisterPrefListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed. While a fragment is visible the key does nothing here;
            // otherwise handleBack chooses between exitToMain and finish.
            if (FragmentUtils.activityHasVisibleFragments(this)) {
                return true;
            }
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChange(LanguageChangeEvent event) {
        // Skips finish when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow takes the same route as the back key, and super is still called
            // afterward.
            handleBack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.getBoolean(StringDecoder.decode("", ""));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores fromOtherPage in the saved state under a decoded key.
        outState.putBoolean(StringDecoder.decode("", ""), fromOtherPage);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only hides the row, and only when the changed key matches and the user is pro; changes
        // to other keys are ignored.
        if (TextUtils.equals(key, StringDecoder.decode("", "")) && PurchaseManager.isPro()) {
            ViewUtils.setVisibleOrGone(removeAdsView, false);
        }
    }
}

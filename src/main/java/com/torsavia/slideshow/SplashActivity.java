/*
 * Shows a splash screen with a Lottie animation sized to the screen, then starts one of three next
 * screens and finishes itself. onCreate picks a delay and posts jumpRunnable through ThreadUtils.
 * When that timer fires, or when the PauseResumeCallback hooks onPause2 or onResume2 are called,
 * launchNextScreen chooses the target from stored prefs and AdConfig. The launched flag lets only
 * the first of these paths start a screen. The resumed and pendingLaunch flags let onResume2 wait
 * until onResume, and startTime is shared so the elapsed time is reported at most once.
 */
package com.torsavia.slideshow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.ads.AdController;
import app.bridge.Watcher;
import app.export.AppPrefs;
import app.log.AppLogger;
import app.ui3.PrefsHelper;
import app.ui3.PrefsSettings;
import app.util.DisplayUtils;
import app.util.ThreadUtils;
import app.util2.EmptyAttachListener;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.MainActivity;
import com.jalralin.instashot.PlaybackView;
import com.jalralin.instashot.widget.SafeLottieAnimationView;
import com.torsavia.slideshow.application.AppBootstrap;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import adconfig.AdConfig;
import adcallbacks.PauseResumeCallback;
import adsettings.RemoteConfig;
import theme.ThemeInitializer;
import layout.LayoutInitializer;

public class SplashActivity extends PlaybackView implements PauseResumeCallback, Watcher {

    public static final String EXTRA_FROM_TIMEOUT = StringDecoder.decode("", "");
    public static final String EXTRA_FROM_SPLASH = StringDecoder.decode("", "");
    private static final String KEY_FIRST_LAUNCH_DONE = StringDecoder.decode("", "");
    private static final String KEY_PRO_GUIDE_SHOWN = StringDecoder.decode("", "");
    private SafeLottieAnimationView lottieView;
    private boolean resumed;
    private boolean pendingLaunch;
    private long startTime;
    private boolean launched;
    /**
     * Kept as one field instance so the same reference posted in onCreate can be removed in
     * onPause2, onResume2, onPause and onDestroy; a new lambda would not match the posted one.
     */
    private final Runnable jumpRunnable = () -> goNext();

    private void goNext() {
        launchNextScreen(false);
    }

    /**
     * fromTimeout goes into every target intent as EXTRA_FROM_TIMEOUT; goNext passes false and
     * launchNextAfterResume passes true.
     */
    private void launchNextScreen(boolean fromTimeout) {
        // The next screen is only started once
        if (launched) {
            return;
        }
        launched = true;
        // startTime is zeroed after reporting, so a later onResume2 does not report the same
        // duration again.
        if (startTime > 0) {
            AppLogger.reportDurationFlag(isActive(), System.currentTimeMillis() - startTime);
            startTime = 0;
        }
        // launched is already true here, so a finishing activity drops the launch for good instead
        // of retrying it.
        if (isFinishing()) {
            return;
        }
        Intent nextIntent;
        // isActive is true when AppPrefs has no selected index (-1), and then LanguageActivity
        // comes first.
        if (isActive()) {
            nextIntent = new Intent(this, LanguageActivity.class).putExtra(EXTRA_FROM_TIMEOUT, fromTimeout);
        } else if (AdConfig.isDisabled() || PrefsHelper.getBooleanPref(KEY_PRO_GUIDE_SHOWN, false)) {
            nextIntent = new Intent(this, MainActivity.class).putExtra(EXTRA_FROM_TIMEOUT, fromTimeout).putExtra(StringDecoder.decode("", ""), true);
        } else {
            // Set before starting the pro screen, so on the next splash run this branch is skipped
            // and MainActivity is chosen.
            PrefsHelper.putBoolPref(KEY_PRO_GUIDE_SHOWN, true);
            // 4 when KEY_FIRST_LAUNCH_DONE was stored on an earlier run, otherwise 3.
            AppLogger.selectedMode = PrefsHelper.getBooleanPref(KEY_FIRST_LAUNCH_DONE, false) ? 4 : 3;
            AppLogger.scheduleMode = 9;
            AppLogger.reportByType(0);
            nextIntent = new Intent(this, PrefsSettings.isTutorialShown() ? ProBActivity.class : ProActivity.class).putExtra(EXTRA_FROM_SPLASH, true).putExtra(StringDecoder.decode("", ""), 1).putExtra(EXTRA_FROM_TIMEOUT, fromTimeout);
        }
        startActivity(nextIntent);
        finish();
        // Zero for both animations removes the transition between the splash and the next screen.
        overridePendingTransition(0, 0);
    }

    private boolean isSplashAdReady() {
        return AdController.getRewardedInstance().isCooldownElapsed();
    }

    private void releaseAnimation() {
        if (lottieView != null) {
            lottieView.setVisibility(View.GONE);
            lottieView.cancelAnimation();
            lottieView.clearAnimation();
            lottieView = null;
        }
    }

    private void launchNextAfterResume() {
        launchNextScreen(true);
    }

    @Override
    public void onPause2() {
        // Cancels the pending timer, then launches at once with fromTimeout false; does nothing
        // more if a launch already happened.
        ThreadUtils.removeCallbacks(jumpRunnable);
        goNext();
    }

    /**
     * If setAnimation or playAnimation throws, the animation is hidden and fallbackView shown
     * instead, so fallbackView must be non-null then. The attach listener restarts playback on
     * reattach and cancels it on detach.
     */
    public void playLottieWithFallback(SafeLottieAnimationView lottie, View fallbackView) {
        if (lottie == null) {
            return;
        }
        try {
            lottie.setAnimation(StringDecoder.decode("", ""));
            lottie.playAnimation();
            lottie.addOnAttachStateChangeListener(new EmptyAttachListener() {

                @Override
                public void onViewAttachedToWindow(View v) {
                    lottie.playAnimation();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    lottie.cancelAnimation();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            lottie.setVisibility(View.GONE);
            fallbackView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume2() {
        if (startTime > 0) {
            AppLogger.reportDurationFlag(isActive(), System.currentTimeMillis() - startTime);
            startTime = 0;
        }
        ThreadUtils.removeCallbacks(jumpRunnable);
        // Defer the launch until the activity is in the foreground again
        if (!resumed) {
            pendingLaunch = true;
        } else {
            launchNextAfterResume();
        }
    }

    public boolean isActive() {
        return AppPrefs.getSelectedIndex(this) == -1;
    }

    /**
     * Empty body ignores the back button, so the splash cannot be left before the launch.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeInitializer.apply(this);
        LayoutInitializer.apply(this);
        // A failed setContentView is only logged; the null check on bgImageView and the catch
        // below keep onCreate going.
        try {
            setContentView(R.layout.ad);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        InstashotApplication.initAppContext(this);
        AppBootstrap.initActivity(this);
        ImageView bgImageView = (ImageView) findViewById(R.id.aa5);
        int screenW = DisplayUtils.getScreenWidth(this);
        int screenH = DisplayUtils.getScreenHeight(this);
        try {
            if (bgImageView != null) {
                // A reported size of 0 leaves the layout's own size unchanged.
                if (screenW != 0 && screenH != 0) {
                    bgImageView.getLayoutParams().width = screenW;
                    bgImageView.getLayoutParams().height = screenH;
                }
                bgImageView.setImageResource(R.drawable.a7k);
            }
            AppLogger.resolveState();
            AppLogger.logInfo(StringDecoder.decode("", ""));
            AppLogger.logLine(StringDecoder.decode("", ""));
            AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            PrefsHelper.toggleBoolSetting();
            // The animation side is 0.3462 of the screen width; for a width of 1080 px that is
            // 373.896, cast to 373 px. With width 0, 720 dp converted to pixels is used instead.
            int size = (int) (0.3462f * (screenW == 0 ? DisplayUtils.dpToPx(this, (float) 720) : screenW));
            View fallbackView = findViewById(R.id.aa6);
            if (fallbackView != null) {
                // Only sized and played when the fallback view exists, because
                // playLottieWithFallback needs it on failure.
                SafeLottieAnimationView lottie = (SafeLottieAnimationView) findViewById(R.id.aa4);
                lottie.getLayoutParams().width = size;
                lottie.getLayoutParams().height = size;
                playLottieWithFallback(lottie, fallbackView);
                lottieView = lottie;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Watcher.Companion.set(this);
        // On a first run the flag is stored now, which affects both the delay below and
        // selectedMode in launchNextScreen.
        if (RemoteConfig.getInstance().isFirstRun()) {
            PrefsHelper.putBoolPref(KEY_FIRST_LAUNCH_DONE, true);
        }
        // Delay choice: 2000 ms when the cooldown has not elapsed, 3600000 ms (one hour) for
        // isActive, the remote delay when the pro guide was shown or this is not a first run, else
        // a remote value in seconds with default 30, giving 30000 ms.
        long delay;
        Runnable callback;
        if (!isSplashAdReady()) {
            callback = jumpRunnable;
            delay = 2000;
        } else if (isActive()) {
            callback = jumpRunnable;
            delay = 3600000;
        } else if (PrefsHelper.getBooleanPref(KEY_PRO_GUIDE_SHOWN, false) || !PrefsHelper.getBooleanPref(KEY_FIRST_LAUNCH_DONE, false)) {
            callback = jumpRunnable;
            delay = RemoteConfig.getInstance().getDelayMillis();
        } else {
            callback = jumpRunnable;
            delay = AdConfig.getConfig().getRemoteInt(StringDecoder.decode("", ""), 30) * 1000L;
        }
        ThreadUtils.postDelayed(callback, delay);
        // Recorded after posting; launchNextScreen or onResume2 report the time since this point.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Watcher.Companion.clear();
        releaseAnimation();
        // Stops the timer from firing for a destroyed activity.
        ThreadUtils.removeCallbacks(jumpRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // An ordinary pause keeps the timer, and goNext does not check resumed, so it can still
        // launch while paused.
        if (isFinishing()) {
            ThreadUtils.removeCallbacks(jumpRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Completes a launch that onResume2 deferred while the activity was paused.
        if (pendingLaunch) {
            pendingLaunch = false;
            launchNextAfterResume();
        }
    }
}

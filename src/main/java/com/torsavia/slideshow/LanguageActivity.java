/*
 * Shows a language picker screen. On creation it attaches two hooks and logs, shows a rewarded ad
 * when an intent flag is set, inflates its layout and places a LanguageFragment, built from
 * another intent flag, into container e6. The back key only leaves the screen when a separate
 * intent flag is true.
 */
package com.torsavia.slideshow;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.AdController;
import app.dialog.LanguageFragment;
import app.log.AppLogger;

import com.jalralin.instashot.PlaybackView;

import languagehook.ActivityHook;

import languagelifecycle.LifecycleHook;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class LanguageActivity extends PlaybackView {
    /**
     * Swaps whatever fragment sits in e6 for the given one. commitAllowingStateLoss avoids an
     * exception if this runs after state was saved, at the cost of losing the change on restore.
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.e6, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // When the extra is absent or false, back presses are swallowed and the screen stays open.
        if (getIntent().getBooleanExtra(StringDecoder.decode("", ""), false)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHook.attach(this);
        LifecycleHook.attach(this);
        AppLogger.logInfo(StringDecoder.decode("", ""));
        AppLogger.logLine(StringDecoder.decode("", ""));

        if (getIntent() != null && getIntent().getBooleanExtra(StringDecoder.decode("", ""), false)) {
            AdController.getRewardedInstance().tryShow(this);
        }
        // Must run before replaceFragment so that container e6 exists when the transaction
        // executes.
        setContentView(R.layout.a5);
        replaceFragment(getSupportFragmentManager(),
                LanguageFragment.newInstance(getIntent().getBooleanExtra(StringDecoder.decode("", ""), false)));
    }
}

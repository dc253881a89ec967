/*
 * Requests one ad per screen instance and finishes when the ad is dismissed. Two flags saved in
 * the Bundle stop a recreated instance from requesting again and make it close on resume instead.
 */
package com.torsavia.slideshow;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdDismissListener;
import ads.AdEventListener;
import ads.AdManager;
import strings.StringDecoder;

public class AdActivity extends AppCompatActivity
    implements AdDismissListener, AdEventListener {

  public static final String KEY_AD_REQUESTED =
      StringDecoder.decode("", "");
  public static final String KEY_WAS_SAVED =
      StringDecoder.decode("", "");

  private boolean wasSaved = false;
  private boolean adRequested = false;

  /**
   * Both dismissal and onResume can reach this, and the check keeps finish from being called
   * twice.
   */
  private void closeIfNeeded() {
    if (!isFinishing()) {
      finish();
    }
  }

  @Override
  public void onAdDismissed() {
    closeIfNeeded();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A fresh start has a null Bundle, so both flags are false and the ad is requested once below.
    wasSaved = savedInstanceState != null &&
               savedInstanceState.getBoolean(KEY_WAS_SAVED, false);
    adRequested = savedInstanceState != null &&
                  savedInstanceState.getBoolean(KEY_AD_REQUESTED, false);

    if (!adRequested) {
      adRequested = true;
      AdManager.getInstance().show(this, this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (wasSaved && adRequested) {
      // Restored after the ad was already requested: just close.
      closeIfNeeded();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean(KEY_AD_REQUESTED, adRequested);
    // Always true here, so any restored instance sees wasSaved. For example, after a rotation
    // following the request, both flags come back true and onResume finishes.
    outState.putBoolean(KEY_WAS_SAVED, true);
  }
}

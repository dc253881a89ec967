/*
 * Shows a single text screen. The toolbar becomes the action bar with an up arrow that finishes
 * the activity, and one string resource fills the text view. Notch info adds a top margin to the
 * toolbar.
 */
package com.torsavia.slideshow;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.torsavia.slideshow.application.BaseGlitchActivity;

import notch.NotchPadding;
import notch.NotchSupport;
import slideshow.videomaker.music.photoslideshow.R;

public class IabDetailsActivity extends BaseGlitchActivity {

  private Toolbar toolbar;

  @Override
  public void onNotchInfo(NotchSupport.NotchInfo info) {
    super.onNotchInfo(info);

    // toolbar is null until onCreate assigns it, so notch info that arrives earlier is skipped.
    if (toolbar != null) {
      NotchPadding.addTopMargin(toolbar, info);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.a4);

    toolbar = findViewById(R.id.af_);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.c4);
    }

    TextView textView = findViewById(com.hjq.toast.R.id.text);
    textView.setText(getString(R.string.tz));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow finishes the activity, and the item is still passed to the superclass.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
}

/*
 * Checks that PopupPanel puts its primary view at the same vertical offset on every show after the
 * first. The panel's container sits 100 px below the top of the activity's content, and the panel
 * is anchored at (50, 600). The primary view's translationY is recorded on the second show and
 * must match on the third show within half a pixel.
 */
package com.jalralin.instashot.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import slideshow.videomaker.music.photoslideshow.R;

@RunWith(RobolectricTestRunner.class)
public class PopupPanelTest {

    @Test
    public void aPanelShownAgainStaysAtItsAnchor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.topMargin = 100;
        root.addView(container, params);
        activity.setContentView(root);
        FrameLayout panelView = new FrameLayout(activity);
        panelView.setId(R.id.ui);
        View primary = new View(activity);
        primary.setId(R.id.jk);
        panelView.addView(primary);
        View secondary = new View(activity);
        secondary.setId(R.id.m9);
        panelView.addView(secondary);
        // Running pending main-looper work lets the added views attach before the panel is built
        // against the container.
        shadowOf(Looper.getMainLooper()).idle();
        PopupPanel panel = new PopupPanel.Builder(activity).setContainer(container).setAnchorPoint(new PointF(50, 600)).build();
        panel.bindViews(panelView);

        // The first show lays the panel out; the later ones place it at its laid-out size.
        panel.show();
        panel.hide();
        // Advances the main looper by 300 ms so that delayed work posted by hide runs before the
        // panel is shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        panel.show();
        float first = primary.getTranslationY();
        panel.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        panel.show();

        assertEquals(first, primary.getTranslationY(), 0.5f);
    }
}

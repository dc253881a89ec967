/*
 * Builds the view tree the controller looks up by id: a container holding the overlay frame, with
 * the animation view inside it. It then ends the view's animation while the platform level reads
 * as API 25 and checks that the overlay is gone afterwards.
 */
package app.ui3;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieDrawable;
import com.jalralin.instashot.widget.SafeLottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * The guide overlay over the video selection screen, once its animation has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class LottieOverlayControllerTest {

    @Test
    public void overlayHidesWhenItsAnimationEndsBeforeApi26() {
        // setup() runs the activity through create, start and resume, so the views below get a
        // live context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setId(R.id.lottie_overlay_layout);
        SafeLottieAnimationView animationView = new SafeLottieAnimationView(activity);
        animationView.setId(R.id.lottie_overlay_view);
        overlay.addView(animationView);
        container.addView(overlay);
        // The controller is built for its effect on the container, and no reference to it is kept.
        new LottieOverlayController(activity, container);

        // The real level is saved so the finally block can put it back; the field is static and
        // later tests read it.
        int sdk = Build.VERSION.SDK_INT;
        // Level 25 is below 26, so any version check run by the end callbacks takes its pre-26
        // branch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            // The drawable is read from the view's private field. Calling endAnimation on it fires
            // the end listeners without running any frames.
            LottieDrawable drawable = ReflectionHelpers.getField(animationView, "lottieDrawable");
            drawable.endAnimation();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        assertEquals(View.GONE, overlay.getVisibility());
    }
}

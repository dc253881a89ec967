/*
 * Shows or hides up to three views with a slide animation. A view about to appear gets bottom_in,
 * a view about to disappear gets bottom_out, and a view already in the requested state gets no
 * animation. Each chosen animation is attached to its view and also added to one AnimationSet,
 * which then starts. Visibility is set only after every check, because the checks compare the
 * current state with the requested one.
 */
package app.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import app.util3.ViewUtils2;

import slideshow.videomaker.music.photoslideshow.R;

public class AnimationHelper {

    /**
     * Each view is paired with the flag that follows it, so v2 goes with visibility1 and v3 with
     * visibility2.
     */
    public static void animateViews(Context context, View v1, boolean visibility, View v2, boolean visibility1, View v3, boolean visibility2) {
        AnimationSet as = new AnimationSet(true);
        if (v1 != null) {
            if (!ViewUtils2.isVisible(v1) && visibility) {
                Animation am = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
                v1.setAnimation(am);
                as.addAnimation(am);
            }

            if (ViewUtils2.isVisible(v1) && !visibility) {
                Animation am = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
                v1.setAnimation(am);
                as.addAnimation(am);
            }
        }

        if (v2 != null) {
            if (!ViewUtils2.isVisible(v2) && visibility1) {
                Animation am = AnimationUtils.loadAnimation(context,
                        R.anim.bottom_in);
                v2.setAnimation(am);
                as.addAnimation(am);
            }

            if (ViewUtils2.isVisible(v2) && !visibility1) {
                Animation am = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
                v2.setAnimation(am);
                as.addAnimation(am);
            }
        }

        if (v3 != null) {
            if (!ViewUtils2.isVisible(v3) && visibility2) {
                Animation am = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
                v3.setAnimation(am);
                as.addAnimation(am);
            }

            if (ViewUtils2.isVisible(v3) && !visibility2) {
                Animation am = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
                v3.setAnimation(am);
                as.addAnimation(am);
            }
        }

        // A null view skips the animation checks above but is still passed to setVisible here.
        ViewUtils2.setVisible(v1, visibility);
        ViewUtils2.setVisible(v2, visibility1);
        ViewUtils2.setVisible(v3, visibility2);

        // Setting the duration on the set gives all of its added animations the same 300 ms.
        as.setDuration(300);
        as.start();
    }
}

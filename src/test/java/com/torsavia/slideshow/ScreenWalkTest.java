/*
 * Walks the app's first screens the way a user would, on a 360 x 740 dp configuration. Each screen
 * is built from the intent the previous screen started. Each control is reached by a synthetic tap
 * at its centre, sent to its window rather than through performClick. Before a tap, assertUsable
 * checks that the control is shown, has a size, lies fully inside its window and is the topmost
 * clickable view at its centre, so a control that is covered or off screen fails the walk. touched
 * reproduces that hit test by trying children from last to first.
 */
package com.torsavia.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.dialog.LanguageFragment;
import app.ui2.ConfirmDialog;

import slideshow.videomaker.music.photoslideshow.R;

/** The first screens on a 360 x 740 dp phone, followed by touch from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {

    @Test
    public void eachWayInIsReachedByTouch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity language = next(splash, LanguageActivity.class);
        RecyclerView languages = language.findViewById(R.id.a60);
        // Child 1 is the second row of the language list; after it is picked, the a1z control is
        // tapped, and the language screen is then expected to start GuideActivity.
        touch(languages.getChildAt(1));
        touch(language.findViewById(R.id.a1z));

        Activity guide = next(language, GuideActivity.class);
        // Three taps: two page turns and then the tap on the last page that starts MainActivity.
        for (int i = 0; i < 3; i++) {
            touch(guide.findViewById(R.id.guide_action));
        }

        FragmentActivity home = (FragmentActivity) next(guide, MainActivity.class);
        touch(home.findViewById(R.id.main_setting));
        FragmentActivity settings = (FragmentActivity) next(home, SettingActivity.class);
        touch(settings.findViewById(R.id.pa));
        // Settings stays the screen being tapped; each next call only takes the one intent that
        // the row before it started.
        next(settings, FeedbackActivity.class);
        touch(settings.findViewById(R.id.a3r));
        next(settings, SettingWebViewActivity.class);
        touch(settings.findViewById(R.id.a9f));
        // The language row shows a fragment inside settings instead of starting an activity, so it
        // is looked up by its tag.
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag(LanguageFragment.class.getName()).isAdded());

        touch(home.findViewById(R.id.main_create));
        DialogFragment permission = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.class.getName());
        // A dialog draws in its own window, so its buttons are found under the dialog's decor view
        // and are checked there rather than tapped.
        View dialog = permission.getDialog().getWindow().getDecorView();
        // Both buttons ask for the storage permission, whose hidden names the platform refuses.
        assertUsable(dialog.findViewById(R.id.fu));
        assertUsable(dialog.findViewById(R.id.g_));
    }

    /** Opens the screen that the last one started, as the system does. */
    private static Activity next(Activity from, Class<? extends Activity> expected) {
        // Runs posted and delayed work up to 3 seconds ahead, so a screen that starts the next one
        // after a delay has already done so.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The new screen is built from that same intent, so its extras reach it as they would on a
        // device.
        Activity next = Robolectric.buildActivity(expected, intent).setup().get();
        // A second idle lets the new screen's own startup work run before it is used.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return next;
    }

    /** A real tap at the control's centre, given to its window. */
    private static void touch(View control) {
        assertUsable(control);
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // Centre in window coordinates: a 100 x 40 control at (20, 300) is tapped at (70, 320).
        float x = at[0] + control.getWidth() / 2f;
        float y = at[1] + control.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Dispatching from the root lets any overlapping view take the event, as it would on a
        // device.
        View window = control.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP follows DOWN at the same point 50 ms later, which makes a tap rather than a drag.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers that the view posts after the UP event.
        ShadowLooper.idleMainLooper();
    }

    /** Shown, with a size, inside its window, and the view that a touch at its centre reaches. */
    private static void assertUsable(View control) {
        String name = control.toString();
        assertTrue(name + " is not shown", control.isShown());
        assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        View window = control.getRootView();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        // The whole rectangle must lie inside the window, not just its origin.
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + control.getWidth() <= window.getWidth() && at[1] + control.getHeight() <= window.getHeight());
        // Integer centre: for a width of 101, the offset is 50.
        View reached = touched(window, at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2);
        // If a clickable parent or an overlapping sibling is returned instead, a touch there would
        // go to that view.
        assertEquals(name + " is covered", control, reached);
    }

    /** The topmost clickable view at a point of the window, the one that a touch there reaches. */
    private static View touched(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Views that are not VISIBLE, or that don't contain the point, give null; the right and
        // bottom edges are exclusive.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Later children draw on top, so they are tried first, and the first hit wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View reached = touched(group.getChildAt(i), x, y);
                if (reached != null) {
                    return reached;
                }
            }
        }
        // A view with no clickable child at the point answers only if it is clickable itself; null
        // lets earlier siblings or the parent claim the point.
        return view.isClickable() ? view : null;
    }
}

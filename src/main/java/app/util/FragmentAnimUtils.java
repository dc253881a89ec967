/*
 * Hides fragments with a shrinking circular reveal and reveals views with a growing one, finding
 * fragments by a tag equal to their class's full name. A hide looks the fragment up, pops the back
 * stack at once if the fragment is missing or its view is absent or detached, and otherwise
 * animates the radius from the view's longer side down to 0. When that animation ends, it shrinks
 * the view to zero size and then pops. Lookups and pops only work if fragments were added under
 * the tag fragmentClass.getName().
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import strings.StringDecoder;

public class FragmentAnimUtils {

    private final static String TAG = StringDecoder.decode("", "");

    public static Fragment findFragmentInActivity(AppCompatActivity activity, Class fragmentClass) {
        // The tag searched for is the class's fully qualified name, so a fragment added under any
        // other tag is not found.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
        return fragment == null ? null : fragment;
    }

    public static Fragment findFragmentInManager(FragmentManager fragmentManager, Class fragmentClass) {
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        return fragment == null ? null : fragment;
    }

    /**
     * Circular reveal animators need API 21.
     */
    @TargetApi(21)
    public static void circularHideFragmentInActivity(final AppCompatActivity activity,
                                                      final Class fragmentClass,
                                                      int x, int y,
                                                      long duration) {
        if (fragmentClass == null || activity == null) {
            return;
        }

        final Fragment fragment = findFragmentInActivity(activity, fragmentClass);

        if (fragment == null) {
            // Just pop the fragment
            popFragmentInActivity(activity, fragmentClass);
            return;
        }

        final View view = fragment.getView();
        // A fragment can exist without a view, before its view is created or after it is
        // destroyed, and an animator cannot run on a detached view, so both cases skip straight to
        // the pop.
        if (view == null || !view.isAttachedToWindow()) {
            // Already gone. Just pop it.
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            popFragmentInActivity(activity, fragment.getClass());
            return;
        }

        // Do the reverse circular reveal animated
        // from view size, down to 0.
        Animator anim = ViewAnimationUtils.createCircularReveal(
                view,
                x,
                y,
                Math.max(view.getWidth(), view.getHeight()),
                0
        );

        // The listener is attached before start() so that the end callback is in place for the
        // whole run.
        anim.setDuration(duration);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Shrink the fragment view to zero size.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Zero width and height keep the view hidden after the reveal finishes, until the
                // queued back-stack pop takes effect.
                params.width = 0;
                params.height = 0;
                view.setLayoutParams(params);

                // The pop runs only after the animation ends, so the fragment stays in place while
                // it visibly shrinks.
                popFragmentInActivity(activity, fragmentClass);
            }
        });
        anim.start();
    }

    /**
     * Same flow as circularHideFragmentInActivity, but it works on a given FragmentManager, such
     * as a child manager, instead of the activity's support manager.
     */
    @TargetApi(21)
    public static void circularHideFragmentInManager(final FragmentManager fragmentManager,
                                                     final Class fragmentClass,
                                                     int x, int y,
                                                     long duration) {
        if (fragmentClass == null || fragmentManager == null) {
            return;
        }

        final Fragment fragment = findFragmentInManager(fragmentManager, fragmentClass);

        if (fragment == null) {
            // Just pop the fragment
            popFragmentInManager(fragmentManager, fragmentClass);
            return;
        }

        final View view = fragment.getView();
        if (view == null || !view.isAttachedToWindow()) {
            // Already gone. Just pop it.
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            popFragmentInManager(fragmentManager, fragment.getClass());
            return;
        }

        // Do the reverse circular reveal animated
        // from view size, down to 0.
        Animator anim = ViewAnimationUtils.createCircularReveal(
                view,
                x,
                y,
                Math.max(view.getWidth(), view.getHeight()),
                0
        );

        anim.setDuration(duration);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Shrink the fragment view to zero size.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = 0;
                params.height = 0;
                view.setLayoutParams(params);

                popFragmentInManager(fragmentManager, fragmentClass);
            }
        });
        anim.start();
    }

    /**
     * Pops only when a fragment tagged with the class name exists. popBackStack() removes the top
     * back-stack entry, whichever fragment that entry belongs to.
     */
    public static void popFragmentInActivity(AppCompatActivity activity, Class fragmentClass) {
        if (activity == null || fragmentClass == null) {
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(fragmentClass.getName()) == null) {
            return;
        }

        // popBackStack can throw IllegalStateException, for example once the manager's state has
        // been saved. It is caught and printed so that callers, including animation end callbacks,
        // do not crash.
        try {
            fm.popBackStack();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void popFragmentInManager(FragmentManager fragmentManager, Class fragmentClass) {
        if (fragmentManager == null || fragmentClass == null) {
            return;
        }

        if (fragmentManager.findFragmentByTag(fragmentClass.getName()) == null) {
            return;
        }

        try {
            fragmentManager.popBackStack();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the view visible and runs a circular reveal on it once it has been laid out.
     */
    public static void circularRevealView(final View view, final int x, final int y, final long duration) {
        // The view is made visible first so that it is laid out and gets a nonzero size for the
        // radius.
        view.setVisibility(View.VISIBLE);
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {

                        // Layout callbacks can fire before the view has a size or is attached. The
                        // listener stays registered and retries on each pass until all three
                        // conditions hold.
                        if (view.getWidth() > 0 && view.getHeight() > 0 && view.isAttachedToWindow()) {
                            // The end radius is the longer side, for example 1920 for a 1080x1920
                            // view.
                            int radius = Math.max(view.getWidth(), view.getHeight());

                            // Reveal the view from radius 0 to its full size
                            Animator git = ViewAnimationUtils.createCircularReveal(
                                    view,
                                    x,
                                    y,
                                    0,
                                    radius
                            );
                            git.setDuration(duration);
                            git.start();
                            // The listener is removed only after the animation starts, so later
                            // layout passes do not restart the reveal.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }
}

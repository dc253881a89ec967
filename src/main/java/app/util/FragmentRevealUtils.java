/*
 * Finds fragments whose tag equals their class's full name, plays circular reveal animations on
 * views, and removes fragments by popping the back stack. The hide path looks the fragment up,
 * shrinks a circle over its view, and removes it when the animation ends. If the fragment's view
 * is missing or detached, it skips the animation and removes the fragment at once. The show path
 * makes a view visible and expands a circle once the view has been laid out. Every lookup depends
 * on fragments having been added with `f.getName()` as their tag. Each operation has two matching
 * overloads: one takes an activity's support manager, the other takes a `FragmentManager`
 * directly.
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

/**
 * 动画扩散帮助类
 */
public class FragmentRevealUtils {

    /**
     * Looks up the fragment by tag `f.getName()`, so it finds only fragments added with their
     * class's full name as the tag; it returns null when there is no match.
     */
    public static Fragment findFragment(AppCompatActivity activity, Class f) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(f.getName());
        if (fragment == null) {
            return null;
        }
        return fragment;
    }

    /**
     * Performs the same tag lookup as the activity overload, but against the given manager.
     */
    public static Fragment findFragment(FragmentManager fragmentManager, Class f) {
        Fragment fragment = fragmentManager.findFragmentByTag(f.getName());
        if (fragment == null) {
            return null;
        }
        return fragment;
    }

    /**
     * The circle is centred at x,y in the view's own coordinates and shrinks to nothing over
     * duration milliseconds. Circular reveal needs API 21.
     */
    @TargetApi(21)
    public static void hideFragmentWithReveal(final AppCompatActivity activity, final Class f, final int x, final int y, long duration) {
        if (f == null || activity == null) {
            return;
        }
        final Fragment fragment = findFragment(activity, f);
        // With no matching fragment, `removeFragment` repeats the lookup, also finds nothing and
        // returns, so nothing is popped.
        if (fragment == null) {
            FragmentRevealUtils.removeFragment(activity, f);
            return;
        }
        final View view = fragment.getView();
        // The reveal animator cannot run on a view that is not attached to a window, so that case
        // falls through to immediate removal.
        if (view != null && view.isAttachedToWindow()) {
            // The start radius is the larger side; for a 1080x1920 view the circle starts at 1920
            // and closes to 0 around x,y.
            int startRadius = Math.max(view.getWidth(), view.getHeight());
            Animator animator = ViewAnimationUtils.createCircularReveal(view,
                    x, y, startRadius, 0);
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Circular reveal drops its clip once it ends, so the view would flash back
                    // before the asynchronous pop runs; zero width and height keep it hidden until
                    // then.
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                    view.setLayoutParams(layoutParams);
                    FragmentRevealUtils.removeFragment(activity, f);
                }
            });
            animator.start();
        } else {
            Logger.error("AnimationUtils", "failed, view is null or not AttachedToWindow");
            // Without an animation, the fragment is removed at once, looked up by its runtime
            // class name rather than by f.
            FragmentRevealUtils.removeFragment(activity, fragment.getClass());
        }
    }

    /**
     * Follows the same steps as the activity overload, against the given manager; fragment, view
     * and manager are captured by the end listener.
     */
    @TargetApi(21)
    public static void hideFragmentWithReveal(final FragmentManager fragmentManager, final Class f, final int x, final int y, long duration) {
        if (f == null || fragmentManager == null) {
            return;
        }
        final Fragment fragment = findFragment(fragmentManager, f);
        if (fragment == null) {
            FragmentRevealUtils.removeFragment(fragmentManager, f);
            return;
        }
        final View view = fragment.getView();
        if (view != null && view.isAttachedToWindow()) {
            int startRadius = Math.max(view.getWidth(), view.getHeight());
            Animator animator = ViewAnimationUtils.createCircularReveal(view,
                    x, y, startRadius, 0);
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.height = 0;
                    view.setLayoutParams(layoutParams);
                    FragmentRevealUtils.removeFragment(fragmentManager, f);
                }
            });
            animator.start();
        } else {
            Logger.error("AnimationUtils", "failed, view is null or not AttachedToWindow");
            FragmentRevealUtils.removeFragment(fragmentManager, fragment.getClass());
        }
    }

    /**
     * Pops the top back-stack entry only when a fragment tagged with the class name exists.
     * `popBackStack` is asynchronous, so removal happens on a later frame.
     */
    public static void removeFragment(AppCompatActivity activity, Class f) {
        if (activity == null) {
            return;
        }
        if (f == null) {
            return;
        }
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(f.getName());
        if (fragment == null) {
            return;
        }
        try {
            fragmentManager.popBackStack();
        } catch (IllegalStateException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Applies the same existence check and top-of-stack pop to a supplied manager.
     */
    public static void removeFragment(FragmentManager fragmentManager, Class f) {
        if (fragmentManager == null) {
            return;
        }
        if (f == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(f.getName());
        if (fragment == null) {
            return;
        }
        try {
            fragmentManager.popBackStack();
        } catch (IllegalStateException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * The view is made visible first so it gets laid out. The listener then waits for a layout
     * pass with a positive size while attached, because the final radius needs real dimensions.
     */
    public static void showWithReveal(final View view, final int x, final int y, long duration) {
        view.setVisibility(View.VISIBLE);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 && view.getHeight() > 0 && view.isAttachedToWindow()) {
                    int finalRadius = Math.max(view.getWidth(), view.getHeight());
                    Animator animator =
                            ViewAnimationUtils.createCircularReveal(view, x, y, 0, finalRadius);
                    animator.setDuration(duration);
                    animator.start();
                    // The listener unregisters itself after starting, so each call runs the reveal
                    // only once. If the view never gets a size, the listener stays registered.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

}

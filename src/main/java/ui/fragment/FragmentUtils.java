/*
 * Checks whether any fragment is showing to the user, among a fragment's children, an activity's
 * fragments, a FragmentManager's fragments or the current ViewPager page. Every path ends in
 * isFragmentVisibleToUser, which requires the fragment to be added, visible, and a
 * VisibilityCheckable that reports true.
 */
package ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class FragmentUtils {
    public static boolean fragmentHasVisibleChildren(Fragment fragment) {
        return managerHasVisibleFragments(fragment.getChildFragmentManager());
    }

    public static boolean activityHasVisibleFragments(FragmentActivity activity) {
        return managerHasVisibleFragments(activity.getSupportFragmentManager());
    }

    public static boolean managerHasVisibleFragments(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null) {
            return false;
        }
        // Scans from the end of the list and stops at the first visible fragment; an empty list
        // gives false.
        for (int size = fragments.size() - 1; size >= 0; size--) {
            if (isFragmentVisibleToUser(fragments.get(size))) {
                return true;
            }
        }
        return false;
    }

    public static boolean pagerHasVisibleFragment(ViewPager viewPager) {
        if (viewPager == null) {
            return false;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return false;
        }
        // FragmentPagerAdapter and FragmentStatePagerAdapter are asked for the fragment at the
        // current position; any other adapter leaves the fragment null, which gives false.
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = null;
        if (adapter instanceof FragmentPagerAdapter) {
            fragment = ((FragmentPagerAdapter) adapter).getItem(currentItem);
        } else if (adapter instanceof FragmentStatePagerAdapter) {
            fragment = ((FragmentStatePagerAdapter) adapter).getItem(currentItem);
        }
        return isFragmentVisibleToUser(fragment);
    }

    public static boolean isFragmentVisibleToUser(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || !fragment.isVisible()) {
            return false;
        }
        // A fragment that does not implement VisibilityCheckable counts as not visible, even when
        // it is added and shown.
        if (fragment instanceof VisibilityCheckable && ((VisibilityCheckable) fragment).isUserVisible()) {
            return true;
        }
        return false;
    }
}

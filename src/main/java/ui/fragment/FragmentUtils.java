package ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.e0_2;
import androidx.fragment.app.j_2;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class FragmentUtils {
    public static boolean fragmentHasVisibleChildren(Fragment fragment) {
        return managerHasVisibleFragments(fragment.n9());
    }

    public static boolean activityHasVisibleFragments(j_2 activity) {
        return managerHasVisibleFragments(activity.n9());
    }

    public static boolean managerHasVisibleFragments(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.t0();
        if (fragments == null) {
            return false;
        }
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
        int currentItem = viewPager.getCurrentItem();
        Fragment fragment = null;
        if (adapter instanceof b0_2) {
            fragment = ((b0_2) adapter).v(currentItem);
        } else if (adapter instanceof e0_2) {
            fragment = ((e0_2) adapter).v(currentItem);
        }
        return isFragmentVisibleToUser(fragment);
    }

    public static boolean isFragmentVisibleToUser(Fragment fragment) {
        if (fragment == null || !fragment.ka() || !fragment.W9()) {
            return false;
        }
        if (fragment instanceof VisibilityCheckable && ((VisibilityCheckable) fragment).isUserVisible()) {
            return true;
        }
        return false;
    }
}

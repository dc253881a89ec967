package backpress;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * Hands a back press down to the child fragments that can consume it.
 */
public final class BackPressUtils {

    private BackPressUtils() {
    }

    /**
     * Offers the back press to the fragment's visible children, last added first; when none
     * consumes it, pops the child back stack if it holds an entry.
     */
    public static boolean handleBackPress(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        FragmentManager manager = fragment.getChildFragmentManager();
        if (dispatch(manager.getFragments())) {
            return true;
        }
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Offers the back press to the pager's current page.
     */
    public static boolean handleViewPagerBackPress(ViewPager viewPager) {
        if (viewPager == null) {
            return false;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return false;
        }
        Object page = adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
        if (page instanceof Fragment && !((Fragment) page).isVisible()) {
            return false;
        }
        return page instanceof BackPressable && ((BackPressable) page).onBackPressed();
    }

    private static boolean dispatch(List<Fragment> fragments) {
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment child = fragments.get(i);
            if (child instanceof BackPressable && child.isVisible()
                    && ((BackPressable) child).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}

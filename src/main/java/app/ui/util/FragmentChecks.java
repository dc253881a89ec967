/*
 * Checks whether an activity currently holds a fragment, using FragmentUtils lookups that ignore
 * fragments being removed. The class-based checks look for a tag equal to the class's full name,
 * so they only see fragments added under that tag, as addFragment does. An empty or null tag
 * returns false without a lookup.
 */
package app.ui.util;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * 用来检查fragment的状态
 *
 **/
public class FragmentChecks {

    public static boolean hasFragment(FragmentActivity activity, Class fragmentClass) {
        Fragment findFragment = FragmentUtils.findFragment(activity, fragmentClass);
        return findFragment != null;
    }

    public static boolean hasFragmentOfType(FragmentActivity activity, Class fragmentClass) {
        Fragment findFragment = FragmentUtils.findFragment(activity, fragmentClass);
        return findFragment != null;
    }

    public static boolean hasFragmentByTag(FragmentActivity activity, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }

        Fragment findFragment = FragmentUtils.findFragmentByTag(activity, tag);
        return findFragment != null;
    }
}

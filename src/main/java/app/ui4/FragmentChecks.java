/*
 * Answers whether an activity holds a fragment, by class name or by tag, through FragmentUtils
 * lookups that treat fragments being removed as absent.
 */
package app.ui4;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import strings.StringDecoder;

public class FragmentChecks {
    private static final String TAG = StringDecoder.decode("", "");

    public static boolean hasFragment(FragmentActivity activity, Class cls) {
        return FragmentUtils.findActiveFragment(activity, cls) != null;
    }

    public static boolean hasVisibleFragment(FragmentActivity activity, Class cls) {
        return FragmentUtils.findActiveFragment(activity, cls) != null;
    }

    public static boolean hasFragmentByTag(FragmentActivity activity, String tag) {
        // A null or empty tag returns false without querying the fragment manager.
        return !TextUtils.isEmpty(tag) && FragmentUtils.findFragmentByTag(activity, tag) != null;
    }
}

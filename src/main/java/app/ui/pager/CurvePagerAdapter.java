/*
 * Pager adapter whose fragment classes come from the caller and whose two tabs are titled standard
 * and curve. Each page fragment is instantiated by class name with its own copy of the shared
 * arguments. Fragments attached to the pager are tracked by position so the host can reach them.
 */
package app.ui.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.BundleBuilder;
import app.util.StringUtils2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * 曲线适配器
 */
public class CurvePagerAdapter extends FragmentPagerAdapter {
    private final List<Class<?>> fragmentClasses;


    /**
     * Holds only the fragments currently attached: entries are added in instantiateItem and
     * removed in destroyItem, so getCachedFragment returns null for any other position.
     */
    private final Map<Integer, Fragment> fragments = new HashMap<>();

    private Context context;
    private Bundle arguments;
    private List<String> titles;

    public CurvePagerAdapter(Context context, Bundle arguments, FragmentManager fm, List<Class<?>> fragment) {
        super(fm);
        this.context = context;
        this.arguments = arguments;
        titles = Arrays.asList(
                StringUtils2.capitalize(context.getResources().getString(R.string.standard)),
                StringUtils2.capitalize(context.getResources().getString(R.string.curve)));
        fragmentClasses = fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    /**
     * Position must be 0 or 1, matching the two titles built in the constructor.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Recording here rather than in getItem also catches fragments the fragment manager restores,
     * since getItem runs only when no existing fragment is found.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        final Bundle bundle = BundleBuilder.create().build();
        // Cloning gives each fragment its own top-level Bundle, so one page changing its arguments
        // does not affect the others; the built bundle is used only when arguments is null.
        final Bundle arguments1 = arguments != null ? (Bundle) arguments.clone() : bundle;
        return Fragment.instantiate(context, fragmentClasses.get(position).getName(), arguments1);
    }

    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }
}

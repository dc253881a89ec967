/*
 * Builds pager pages by creating fragments by reflection from a list of classes, gives each one a
 * copy of a shared argument bundle, and labels the pages with two fixed upper-cased titles.
 * instantiateItem and destroyItem keep a position-to-fragment map in step with what the pager
 * holds. getCachedFragment can then return the live fragment for a page, or null when that page is
 * not attached.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.BundleBuilder;
import app.util.TextUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import slideshow.videomaker.music.photoslideshow.R;

public class CachedFragmentPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private Bundle arguments;

    private List<String> titles;
    private final Map<Integer, Fragment> fragmentCache = new HashMap<>();
    private final List<Class<?>> classes;

    public CachedFragmentPagerAdapter(Context context, Bundle arguments, FragmentManager fm,
                                      List<Class<?>> classes) {
        super(fm);
        this.context = context;
        this.arguments = arguments;
        // There are only two titles, so getPageTitle works for positions 0 and 1; a classes list
        // longer than two throws for the later tabs.
        this.titles = Arrays.asList(
                TextUtil.toUpperCaseSafe(context.getResources().getString(R.string.tr)),
                TextUtil.toUpperCaseSafe(context.getResources().getString(R.string.dp)));
        this.classes = classes;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentCache.remove(position);
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // super.instantiateItem returns the fragment the FragmentManager already has for this
        // position and calls getItem only when there is none, so the cached entry is the instance
        // actually shown.
        fragmentCache.put(position, (Fragment) item);
        return item;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = BundleBuilder.create().getBundle();
        if (arguments != null) {
            // Each fragment gets its own clone, so a fragment that changes its top-level arguments
            // does not change the shared bundle or another page's bundle.
            args = (Bundle) arguments.clone();
        }

        return Fragment.instantiate(context, classes.get(position).getName(), args);
    }

    public Fragment getCachedFragment(int position) {
        return fragmentCache.get(position);
    }
}

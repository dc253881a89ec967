/*
 * ViewPager2 adapter with one page for each class in fragmentClasses, which holds only
 * ImageWallFragment. Each page is created from its class name, using the constructor bundle plus
 * two flags. Wall fragments receive this adapter's item list and the initial position read from
 * the bundle. Each created fragment is recorded so getFragment can return it.
 */
package app.slideshow.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.util.BundleBuilder;
import app.util.TextUtil;
import strings.StringDecoder;

import model.MediaItem2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import wall.ImageWallFragment;
import wall.BaseWallFragment;

public class MediaPagerAdapter extends FragmentStateAdapter {
    private List<String> titles;
    /**
     * This list sets the page count and order; titles holds one entry to match it.
     */
    private List<Class<?>> fragmentClasses = Arrays.asList(ImageWallFragment.class);
    private Bundle args;
    private Context context;
    private boolean showFirst;
    private List<MediaItem2> items;
    private List<Fragment> fragments;
    private final int selectedIndex;
    private final int initialPosition;

    public MediaPagerAdapter(Context context, Fragment fragment, Bundle bundle, boolean hasButton, int selectedIndex) {
        super(fragment);
        this.context = context;
        this.args = bundle;
        this.showFirst = hasButton;
        this.selectedIndex = selectedIndex;
        titles = Arrays.asList(TextUtil.toUpperCaseSafe(context.getResources().getString(R.string.on)));
        // 0 when no bundle is given.
        initialPosition = bundle != null ? bundle.getInt(StringDecoder.decode("", "")) : 0;
        items = new ArrayList<>();
        fragments = new ArrayList<>();
    }

    @Override
    public Fragment createFragment(int position) {
        // Starts from the caller's args and adds the showFirst flag plus whether this position
        // equals selectedIndex.
        Bundle newArgs = BundleBuilder.create()
                .putAll(args)
                .putBoolean(StringDecoder.decode("", ""), showFirst)
                .putBoolean(StringDecoder.decode("", ""), position == selectedIndex)
                .getBundle();
        Fragment fragment = Fragment.instantiate(context, fragmentClasses.get(position).getName(), newArgs);
        if (fragment instanceof BaseWallFragment) {
            BaseWallFragment mediaFragment = (BaseWallFragment) fragment;
            // Every wall page gets the same list object that getItems returns.
            mediaFragment.setSelectedItems(items);
            mediaFragment.setReservedCount(initialPosition);
        }
        // Fragments are appended in creation order, so a position lines up with its list index
        // only while each page is created once, in order.
        fragments.add(fragment);
        return fragment;
    }

    @Override
    public int getItemCount() {
        return fragmentClasses.size();
    }

    public Fragment getFragment(int position) {
        // Returns null for any position with no recorded fragment.
        if (fragments == null || fragments.size() == 0 || position > fragments.size() - 1) {
            return null;
        }
        return fragments.get(position);
    }

    public List<MediaItem2> getItems() {
        return items;
    }
}

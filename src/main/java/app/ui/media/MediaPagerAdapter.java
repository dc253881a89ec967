/*
 * Feeds a ViewPager2 with one page per listed fragment class; here that is only the image wall,
 * titled with the upper-cased photo string. Each created fragment gets the caller's arguments plus
 * a blank-selection flag and a scroll-by-record flag. Wall fragments also share this adapter's
 * selected-items list and the selection limit read from the arguments, so choices made in a page
 * show up through getSelectedItems.
 */
package app.ui.media;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.util.BundleBuilder;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.MediaItem2;

import slideshow.videomaker.music.photoslideshow.R;

import wall.BaseWallFragment;
import wall.ImageWallFragment;

public class MediaPagerAdapter extends FragmentStateAdapter {

    /**
     * Pager positions index this list, and its size is the page count.
     */
    private List<Class<?>> fragmentClasses = Arrays.asList(ImageWallFragment.class);
    private Context context;
    private Bundle args;
    private List<Fragment> fragments;
    private boolean supportsSelectionBlank;
    private final int recordPosition;

    private List<String> titles;

    private final int selectionLimit;

    private List<MediaItem2> selectedItems;

    public MediaPagerAdapter(Context context, Fragment fragment, Bundle args, boolean blank, int clipPathIndex) {
        super(fragment);
        this.context = context;
        this.args = args;
        this.supportsSelectionBlank = blank;
        this.recordPosition = clipPathIndex;

        titles = Arrays.asList(StringUtils2.toUpperSafe(context.getResources().getString(R.string.photo)));
        // Selection limit taken from the arguments; 0 when args is null or the key is missing.
        selectionLimit = args != null ? args.getInt("EWVW03v") : 0;
        selectedItems = new ArrayList<>();
        fragments = new ArrayList<>();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // For example, with recordPosition 0 only page 0 gets Key.Need.Scroll.By.Record set to
        // true.
        final Bundle fragmentArgs = BundleBuilder.create().putAll(args)
                .putBoolean("Key.Is.Support.Selection.Blank", supportsSelectionBlank)
                .putBoolean("Key.Need.Scroll.By.Record", position == recordPosition)
                .build();

        Fragment fragment = Fragment.instantiate(context, fragmentClasses.get(position).getName(), fragmentArgs);

        // prepare items for selection
        if (fragment instanceof BaseWallFragment) {
            ((BaseWallFragment) fragment).setSelectedItems(selectedItems);
            ((BaseWallFragment) fragment).setReservedCount(selectionLimit);
        }
        // Fragments are appended in creation order, so getFragmentAt matches pager positions only
        // while pages are created in position order.
        fragments.add(fragment);

        return fragment;
    }

    @Override
    public int getItemCount() {
        return fragmentClasses.size();
    }

    @Nullable
    public Fragment getFragmentAt(int position) {
        // Returns null for any position past the fragments created so far.
        if (fragments == null || fragments.size() == 0 || position > fragments.size() - 1) {
            return null;
        }
        return fragments.get(position);
    }

    public List<MediaItem2> getSelectedItems() {
        return selectedItems;
    }
}

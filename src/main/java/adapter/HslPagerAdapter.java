/*
 * Supplies three pager pages that all use VideoHslDetailPanel and differ only in the position
 * argument each one receives. Each page also gets an index and a flag read once from the host
 * fragment's arguments. Pages live in the host's child fragment manager, so they are nested under
 * that fragment.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.BundleBuilder;
import app.util.TextUtil;

import com.jalralin.instashot.fragment.video.VideoHslDetailPanel;

import java.util.Arrays;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class HslPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    private List<String> titles;

    private List<String> fragmentNames = Arrays.asList(
            VideoHslDetailPanel.class.getName(),
            VideoHslDetailPanel.class.getName(),
            VideoHslDetailPanel.class.getName()
    );

    private final boolean allowSelect;

    private int selectedIndex;

    public HslPagerAdapter(Context context, Fragment fragment) {
        super(fragment.getChildFragmentManager());
        this.context = context;
        this.titles = Arrays.asList(
                TextUtil.toUpperCaseSafe(context.getResources().getString(R.string.it)),
                TextUtil.toUpperCaseSafe(this.context.getResources().getString(R.string.rm)),
                TextUtil.toUpperCaseSafe(this.context.getResources().getString(R.string.k6))
        );
        // Both values are read only here, so later changes to the host's arguments do not reach
        // pages created afterwards.
        selectedIndex = readIndex(fragment.getArguments());
        allowSelect = readBoolean(fragment.getArguments());
    }

    private int readIndex(Bundle args) {
        // Falls back to -1 both when the host has no arguments and when the key is absent.
        return args != null ? args.getInt(StringDecoder.decode("", ""), -1) : -1;
    }

    private boolean readBoolean(Bundle args) {
        // Yields false when there are no arguments or the key is missing.
        return args != null && args.getBoolean(StringDecoder.decode("", ""), false);
    }

    @Override
    public int getCount() {
        return fragmentNames.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Every page gets the same selectedIndex and allowSelect and differs only in its position
        // value; for example, page 2 receives position 2.
        Bundle bundle = BundleBuilder.create()
                .putInt(StringDecoder.decode("", ""), position)
                .putInt(StringDecoder.decode("", ""), selectedIndex)
                .putBoolean(StringDecoder.decode("", ""),
                        allowSelect)
                .getBundle();
        return Fragment.instantiate(context, fragmentNames.get(position), bundle);
    }
}

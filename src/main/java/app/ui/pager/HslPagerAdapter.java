/*
 * Pager adapter for three tabs, hue, saturation and luminance, which all show the same panel
 * class. The host fragment's arguments are read once in the constructor, and every page gets its
 * tab position plus the selected clip index and the pipHsl flag.
 */
package app.ui.pager;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.BundleBuilder;
import app.util.StringUtils2;

import com.jalralin.instashot.fragment.video.VideoHslDetailPanel;

import java.util.Arrays;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class HslPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * All three entries name the same class; pages differ only by the Key.Tab.Position argument,
     * and the list size sets the tab count.
     */
    private List<String> fragmentNames = Arrays.asList(VideoHslDetailPanel.class.getName(),
            VideoHslDetailPanel.class.getName(), VideoHslDetailPanel.class.getName());
    private List<String> titles;
    private int selectedClipIndex;
    private final boolean pipHsl;

    public HslPagerAdapter(Context context, Fragment fragment) {
        super(fragment.getChildFragmentManager());
        this.context = context;
        // Title order must match the tab positions 0, 1 and 2 passed to each panel.
        titles = Arrays.asList(
                StringUtils2.capitalize(context.getResources().getString(R.string.hue)),
                StringUtils2.capitalize(this.context.getResources().getString(R.string.saturation)),
                StringUtils2.capitalize(this.context.getResources().getString(R.string.luminance)));

        // Read once here, so later changes to the host fragment's arguments do not reach newly
        // created pages.
        selectedClipIndex = readSelectedClipIndex(fragment.getArguments());
        pipHsl = readPipHsl(fragment.getArguments());
    }


    private int readSelectedClipIndex(Bundle bundle) {
        // A missing bundle or key gives -1.
        return bundle != null ? bundle.getInt("Key.Selected.Clip.Index", -1) : -1;
    }

    private boolean readPipHsl(Bundle bundle) {
        // A missing bundle or key gives false.
        return bundle != null && bundle.getBoolean("Key.Is.Pip.Hsl", false);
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
        Bundle bundle = BundleBuilder.create().putInt("Key.Tab.Position", position)
                .putInt("Key.Selected.Clip.Index", selectedClipIndex)
                .putBoolean("Key.Is.Pip.Hsl", pipHsl)
                .build();
        return Fragment.instantiate(context, fragmentNames.get(position), bundle);
    }
}

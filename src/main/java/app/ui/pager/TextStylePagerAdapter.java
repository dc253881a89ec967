/*
 * Pager adapter for five text styling tabs, each backed by its own fragment class and titled from
 * string resources in the same order. Every page is created by class name and receives its tab
 * position and the selected item index given at construction.
 */
package app.ui.pager;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.BundleBuilder;
import app.util.StringUtils2;

import com.jalralin.instashot.fragment.image.ImageTextBorderFragment;
import com.jalralin.instashot.fragment.image.ImageTextColorFragment;
import com.jalralin.instashot.fragment.image.ImageTextLabelFragment;
import com.jalralin.instashot.fragment.image.ImageTextOpacityFragment;
import com.jalralin.instashot.fragment.image.ImageTextShadowFragment;

import java.util.Arrays;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class TextStylePagerAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * Index i here pairs with title i in the constructor; reordering one list without the other
     * mislabels the tabs.
     */
    private List<Class<?>> fragmentClasses = Arrays.asList(
            ImageTextColorFragment.class,
            ImageTextBorderFragment.class,
            ImageTextShadowFragment.class,
            ImageTextLabelFragment.class,
            ImageTextOpacityFragment.class);
    private List<String> titles;
    /**
     * Fixed for the adapter's lifetime and handed to every page, since nothing sets it after
     * construction.
     */
    private int selectedItemIndex;

    public TextStylePagerAdapter(Context context, FragmentManager fm, int selectedItemIndex) {
        super(fm);
        this.context = context;
        this.selectedItemIndex = selectedItemIndex;
        titles = Arrays.asList(
                StringUtils2.capitalize(context.getString(R.string.text)),
                StringUtils2.capitalize(this.context.getString(R.string.border)),
                StringUtils2.capitalize(this.context.getString(R.string.shadow)),
                StringUtils2.capitalize(this.context.getString(R.string.label)),
                StringUtils2.capitalize(this.context.getString(R.string.opacity)));
    }

    @Override
    public int getCount() {
        return fragmentClasses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Builds fresh arguments on every call; for example, position 2 yields the shadow fragment
     * with Key.Tab.Position 2 and the stored selected item index.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle arguments = BundleBuilder.create().putInt("Key.Tab.Position", position)
                .putInt("Key.Selected.Item.Index", selectedItemIndex)
                .build();
        return Fragment.instantiate(context, fragmentClasses.get(position).getName(), arguments);
    }
}

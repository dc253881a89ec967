/*
 * Provides five text-styling pages, each created by reflection from its class with a bundle that
 * holds its own position and the index passed to the constructor. Titles are matched to classes
 * only by list position, so the two lists must keep the same length and order.
 */
package adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.BundleBuilder;
import app.util.TextUtil;

import com.jalralin.instashot.fragment.image.ImageTextBorderFragment;
import com.jalralin.instashot.fragment.image.ImageTextColorFragment;
import com.jalralin.instashot.fragment.image.ImageTextLabelFragment;
import com.jalralin.instashot.fragment.image.ImageTextOpacityFragment;
import com.jalralin.instashot.fragment.image.ImageTextShadowFragment;

import java.util.Arrays;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class ImageTextPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    private List<String> titles;

    /**
     * Order matters: ImageTextColorFragment is position 0 and ImageTextOpacityFragment is position
     * 4, and the titles below are read in the same order.
     */
    private List<Class<?>> classes = Arrays.asList(
            ImageTextColorFragment.class,
            ImageTextBorderFragment.class,
            ImageTextShadowFragment.class,
            ImageTextLabelFragment.class,
            ImageTextOpacityFragment.class
    );

    /**
     * Passed unchanged to every page; the adapter does not range-check it.
     */
    private int index;

    public ImageTextPagerAdapter(Context context, FragmentManager fm, int index) {
        super(fm);
        this.context = context;
        this.index = index;
        this.titles = Arrays.asList(
                TextUtil.toUpperCaseSafe(context.getString(R.string.ub)),
                TextUtil.toUpperCaseSafe(this.context.getString(R.string.bd)),
                TextUtil.toUpperCaseSafe(this.context.getString(R.string.so)),
                TextUtil.toUpperCaseSafe(this.context.getString(com.hjq.toast.R.string.label)),
                TextUtil.toUpperCaseSafe(this.context.getString(R.string.nr))
        );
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
    public Fragment getItem(int position) {
        // For position 3 with index 7, ImageTextLabelFragment receives 3 and 7 under the two keys.
        Bundle bundle = BundleBuilder.create()
                .putInt(StringDecoder.decode("", ""), position)
                .putInt(StringDecoder.decode("", ""), index)
                .getBundle();
        return Fragment.instantiate(context, classes.get(position).getName(), bundle);
    }
}

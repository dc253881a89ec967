/*
 * Pager adapter for the five text-styling tabs: text, border, shadow, label and opacity. getItem
 * creates each tab's fragment by class name, passing a bundle with the tab position and the
 * selected item index, and records it in fragmentCache so callers can reach it through
 * getCachedFragment. Titles are upper-cased string resources that parallel the class list.
 * Failures while restoring pager state are logged rather than rethrown.
 */
package app.textedit;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.BundleBuilder;
import app.util.StringUtils2;

import com.jalralin.exception.RestoreStateException;
import com.jalralin.instashot.fragment.image.ImageTextBorderFragment;
import com.jalralin.instashot.fragment.image.ImageTextColorFragment;
import com.jalralin.instashot.fragment.image.ImageTextLabelFragment;
import com.jalralin.instashot.fragment.image.ImageTextOpacityFragment;
import com.jalralin.instashot.fragment.image.ImageTextShadowFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics2.ToastUtils2;
import slideshow.videomaker.music.photoslideshow.R;

public class TextToolPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private List<Class<?>> fragmentClasses = Arrays.asList(
            ImageTextColorFragment.class,
            ImageTextBorderFragment.class,
            ImageTextShadowFragment.class,
            ImageTextLabelFragment.class,
            ImageTextOpacityFragment.class);
    private Context context;
    /**
     * Fixed at construction and passed to every tab fragment under "Key.Selected.Item.Index".
     */
    private int selectedIndex;
    /**
     * Maps each position to the last fragment getItem created there, overwriting older ones.
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for that
     * position, so fragments it restores by itself are never added here.
     */
    private final Map<Integer, Fragment> fragmentCache = new HashMap<>();

    public TextToolPagerAdapter(Context context, FragmentManager fm, int selectedIndex) {
        super(fm);
        this.context = context;
        this.selectedIndex = selectedIndex;
        // Titles must stay in the same order and count as fragmentClasses, since getPageTitle() indexes
        // titles by the same position.
        titles = Arrays.asList(
                StringUtils2.toUpperSafe(context.getString(R.string.text)),
                StringUtils2.toUpperSafe(this.context.getString(R.string.border)),
                StringUtils2.toUpperSafe(this.context.getString(R.string.shadow)),
                StringUtils2.toUpperSafe(this.context.getString(R.string.label)),
                StringUtils2.toUpperSafe(this.context.getString(R.string.opacity)));
    }

    @Override
    public int getCount() {
        // The tab count comes from the fragment classes, so adding a class without a title makes
        // getPageTitle() throw for that position.
        return this.fragmentClasses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // If restoring the saved state throws, the exception is printed and reported wrapped in
        // RestoreStateException. The pager then carries on without the restored state.
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.logException(new RestoreStateException(e));
        }
    }

    @Override
    public Fragment getItem(int position) {
        // These bundle keys must match the keys the tab fragments read from their arguments.
        Bundle bundle = BundleBuilder.create()
                .putInt("Key.Tab.Position", position)
                .putInt("Key.Selected.Item.Index", this.selectedIndex)
                .build();
        // The fragment is created by reflection from the class name, with the bundle as its
        // arguments, so each tab class needs a public no-argument constructor.
        Fragment fragment = Fragment.instantiate(this.context, this.fragmentClasses.get(position).getName(), bundle);
        this.fragmentCache.put(position, fragment);
        return fragment;
    }

    /**
     * Returns null for any position getItem has not created in this adapter.
     */
    public Fragment getCachedFragment(int position) {
        return this.fragmentCache.get(position);
    }
}

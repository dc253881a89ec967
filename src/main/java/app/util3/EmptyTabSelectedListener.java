package app.util3;

import com.google.android.material.tabs.TabLayout;

/**
 * No-op tab listener; subclasses override only the callbacks they use.
 */
public class EmptyTabSelectedListener implements TabLayout.OnTabSelectedListener {
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}

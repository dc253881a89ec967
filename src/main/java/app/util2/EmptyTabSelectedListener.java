/*
 * Implements TabLayout.OnTabSelectedListener with all three callbacks empty, so a subclass
 * overrides only the ones it uses.
 */
package app.util2;

import com.google.android.material.tabs.TabLayout;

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

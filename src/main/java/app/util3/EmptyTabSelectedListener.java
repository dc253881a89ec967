package app.util3;

import com.google.android.material.tabs.TabLayout;

/**
 * No-op tab listener; subclasses override only the callbacks they use.
 */
public class EmptyTabSelectedListener implements TabLayout.d_2 {
    @Override
    public void l3(TabLayout.g_2 tab) {

    }

    @Override
    public void S7(TabLayout.g_2 tab) {

    }

    @Override
    public void U4(TabLayout.g_2 tab) {

    }
}

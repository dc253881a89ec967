package app.util2;

import com.google.android.material.tabs.TabLayout;

public class EmptyTabSelectedListener implements TabLayout.d_2 {
    @Override
    public void Q3(TabLayout.g_2 tab) {

    }

    @Override
    public void X5(TabLayout.g_2 tab) {

    }

    @Override
    public void Y4(TabLayout.g_2 tab) {

    }
}

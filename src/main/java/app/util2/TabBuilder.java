/*
 * Creates one tab per name from a shared custom layout and passes each tab, a view holder on its
 * custom view and its index to a caller-supplied binder before adding the tab.
 */
package app.util2;

import android.view.View;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class TabBuilder {
    
    private final TabLayout tabLayout;
    private final TabBinder binder;
    
    public TabBuilder(TabLayout tabLayout, TabBinder binder) {
        this.tabLayout = tabLayout;
        this.binder = binder;
    }
    
    public void addTabs(int layoutResId, List<String> tabNames) {
        for (int i = 0; i < tabNames.size(); i++) {
            String tabName = tabNames.get(i);
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(layoutResId);
            View tabView = tab.getCustomView();
            XBaseViewHolder holder = new XBaseViewHolder(tabView);
            binder.bind(tab, holder, tabName, i);
            // Passing false adds the tab without selecting it.
            tabLayout.addTab(tab, false);
        }
    }
    
    public interface TabBinder {
        void bind(TabLayout.Tab tab, XBaseViewHolder holder, String tabName, int position);
    }
}

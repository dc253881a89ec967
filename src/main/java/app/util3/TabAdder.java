/*
 * Fills a TabLayout with one custom-view tab per title, letting the caller bind each tab's view
 * before the tab is added.
 */
package app.util3;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class TabAdder {

    private TabLayout tabLayout;
    private TabBindCallback callback;

    public interface TabBindCallback {
        void onBindTab(TabLayout.Tab tab, XBaseViewHolder holder, String title, int position);
    }

    public TabAdder(TabLayout tabLayout, TabBindCallback callback) {
        this.tabLayout = tabLayout;
        this.callback = callback;
    }

    public void addTabs(int layoutId, List<String> titles) {
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            TabLayout.Tab tab = tabLayout.newTab();
            // Inflates layoutId as the tab's custom view, and the holder wraps that view for the
            // callback.
            tab.setCustomView(layoutId);
            XBaseViewHolder holder = new XBaseViewHolder(tab.getCustomView());
            callback.onBindTab(tab, holder, title, i);
            // Tabs are added unselected and in title order, so position i matches the index in
            // titles. The callback has already run before the tab joins the layout.
            tabLayout.addTab(tab, false);
        }
    }
}

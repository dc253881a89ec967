/*
 * Keeps a TabLayout's tabs in step with a ViewPager's adapter. bindAdapter observes the current
 * adapter and builds one custom-view tab per page, and each tab is filled by the TabBinder
 * callback. Any change or invalidation the adapter reports rebuilds all tabs from scratch, and
 * only one adapter is observed at a time.
 */
package app.util3;

import android.database.DataSetObserver;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.google.android.material.tabs.TabLayout;

public class ViewPagerTabBinder {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabBinder binder;
    private DataSetObserver observer;
    private PagerAdapter observedAdapter;

    public ViewPagerTabBinder(ViewPager viewPager, TabLayout tabLayout, TabBinder binder) {
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
        this.binder = binder;
    }

    private void populateTabs(int tabLayoutId) {
        // Every tab is removed before rebuilding, so the tab count always equals the adapter
        // count.
        tabLayout.removeAllTabs();

        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        
        final int tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            final TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabLayoutId);
            binder.bindTab(tab, new XBaseViewHolder(tab.getCustomView()), i);
            // Tabs are added unselected so adding them does not change the selection; the tab
            // matching the current page is selected afterwards.
            tabLayout.addTab(tab, false);
        }
        
        if (viewPager != null && tabCount > 0) {
            final int curItem = viewPager.getCurrentItem();
            // Selects only when the selection differs and the current page has a tab, e.g. page 2
            // of 3 tabs selects tab 2.
            if (curItem != tabLayout.getSelectedTabPosition() && curItem < tabLayout.getTabCount()) {
                final TabLayout.Tab fix = tabLayout.getTabAt(curItem);
                if (null != fix) {
                    fix.select();
                }
            }
        }
    }

    public void bindAdapter(int layoutId) {
        final PagerAdapter adapter = viewPager.getAdapter();

        // The previous adapter is unregistered first, so an earlier adapter no longer triggers
        // rebuilds.
        if (observedAdapter != null && observer != null) {
            observedAdapter.unregisterDataSetObserver(observer);
            observedAdapter = null;
        }

        if (adapter != null) {
            // The observer is created once and keeps its first layoutId, so later calls with
            // another id still rebuild from the first layout on data changes.
            if (observer == null) {
                observer = new PageChangeObserver(layoutId);
            }
            adapter.registerDataSetObserver(observer);
            observedAdapter = adapter;
        }

        populateTabs(layoutId);
    }

    private class PageChangeObserver extends DataSetObserver {
        private int layoutId;

        PageChangeObserver(int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        public void onChanged() {
            populateTabs(layoutId);
        }

        @Override
        public void onInvalidated() {
            populateTabs(layoutId);
        }
    }

    public interface TabBinder {
        void bindTab(TabLayout.Tab tab, XBaseViewHolder holder, int position);
    }
}

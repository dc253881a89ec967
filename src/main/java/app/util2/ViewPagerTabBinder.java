/*
 * Keeps a TabLayout in step with a ViewPager's adapter by creating one custom-view tab per page
 * and letting a TabBinder fill each tab's views. bindTabs registers an AdapterChangeObserver on
 * the current adapter, so every later data-set change rebuilds all tabs through populateTabs.
 * Calling bindTabs again moves the observer from the adapter it watched before to the current one.
 */
package app.util2;

import android.database.DataSetObserver;

import androidx.viewpager.widget.ViewPager;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.google.android.material.tabs.TabLayout;

public class ViewPagerTabBinder {

   private TabLayout tabLayout;
   private ViewPager viewPager;
   private TabBinder tabBinder;
   private DataSetObserver observer;
   private androidx.viewpager.widget.PagerAdapter observedAdapter;

   public ViewPagerTabBinder(ViewPager viewPager, TabLayout tabLayout, TabBinder tabBinder) {
       this.viewPager = viewPager;
       this.tabLayout = tabLayout;
       this.tabBinder = tabBinder;
   }

   public interface TabBinder {

      void onBindTab(TabLayout.Tab tab, XBaseViewHolder holder, int position);
   }

    public void bindTabs(int layoutResId) {
        androidx.viewpager.widget.PagerAdapter adapterPager = viewPager.getAdapter();
        // Unregistering first keeps the observer on at most one adapter, so an adapter swap does
        // not leave the old one rebuilding tabs.
        if (observedAdapter != null && observer != null) {
       observedAdapter.unregisterDataSetObserver(observer);
       observedAdapter = null;
        }
        if (adapterPager != null) {
          // The observer is created once and reused, so it keeps the layout id from the first
          // call.
          if (observer == null)
              observer = new AdapterChangeObserver(layoutResId);
          adapterPager.registerDataSetObserver(observer);
          observedAdapter = adapterPager;
       }
        populateTabs(layoutResId);
    }

    private void populateTabs(int layoutResId) {
        // Every rebuild starts from an empty strip; no tab is reused.
        tabLayout.removeAllTabs();
        androidx.viewpager.widget.PagerAdapter adapterPager = viewPager.getAdapter();
        if (adapterPager != null) {
          int count = adapterPager.getCount();
          for (int i = 0;i<count;i++) {
              TabLayout.Tab tab = tabLayout.newTab().setCustomView(layoutResId);
              tabBinder.onBindTab(tab, new XBaseViewHolder(tab.getCustomView()), i);
              // Added without selecting, so the loop does not move the selection through each tab.
              tabLayout.addTab(tab, false);
           }
         // Make sure we reflect the currently set ViewPager item
         if (viewPager != null && count > 0) {
            int currItem = viewPager.getCurrentItem();
            // For example, with 3 pages and the pager on page 2, tab 2 is selected here. The count
            // check skips a current item that lies beyond the tab list.
            if (currItem != tabLayout.getSelectedTabPosition() && currItem < tabLayout.getTabCount()) {
                TabLayout.Tab tab = tabLayout.getTabAt(currItem);
                if (tab != null)
                  tab.select();
            }
         }
      }
   }

   private class AdapterChangeObserver extends DataSetObserver {

       /**
        * Holds the layout resource id passed from bindTabs, not a page position.
        */
       private int position;

       AdapterChangeObserver(int position) {
           this.position = position;
       }

       @Override
       public void onChanged() {
          populateTabs(position);
       }

       @Override
       public void onInvalidated() {
          populateTabs(position);
       }
   }
}

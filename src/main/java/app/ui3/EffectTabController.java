/*
 * Keeps a horizontal tab strip in step with a vertical list of effects, where each tab covers the
 * item range from effectStartIndex up to, but not including, effectEndIndex. Each scroll of the
 * effect list calls onScrolled, which reselects the tab whose range holds the first visible item.
 * It selects the last tab once the last visible item equals lastPosition. Clicking a normal tab
 * selects it and scrolls the list to that tab's first item. Clicking the tab named by the decoded
 * string instead sets specialTabActive and scrollSuppressed, which stops scroll syncing until
 * another tab is clicked, and the listener hears every change of that state.
 */
package app.ui3;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.GlLog;
import app.util.DisplayUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsavia.slideshow.edit.adapter.VideoEffectAdapter;
import com.torsavia.slideshow.edit.adapter.VideoEffectTabAdapter;
import com.torsavia.slideshow.edit.loaddata.data.TabData;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the tab-based category selection logic for the video effect
 * picker: keeps the tab RecyclerView in sync with the currently visible effect
 * group, handles tab clicks, and exposes the "special" tab state.
 */
public class EffectTabController implements VideoEffectAdapter.ScrollListener {

    /** Notified when the "special" tab becomes active/inactive. */
    public interface OnSpecialTabListener {
        void onSpecialTabChanged(boolean isSpecial);
    }

    private final Context context;
    private final RecyclerView tabRecycler;
    private final LinearLayoutManager layoutManager;
    private final VideoEffectTabAdapter tabAdapter;
    private List<TabData> tabs;
    private TabData selectedTab;
    private boolean specialTabActive;
    private boolean scrollSuppressed;
    private int lastPosition;

    /**
     * @param context        host context
     * @param effectRecycler the effect list RecyclerView (source of truth for scroll position)
     * @param tabRecycler    the tab list RecyclerView
     * @param lastPosition   index of the last effect item (used to detect end-of-list)
     * @param tabData        tab metadata describing each effect group
     * @param scrollListener callback for special-tab state changes
     */
    public EffectTabController(Context context, RecyclerView effectRecycler, RecyclerView tabRecycler,
                               int lastPosition, List<TabData> tabData, OnSpecialTabListener scrollListener) {
        this.context = context;
        this.tabRecycler = tabRecycler;
        // Only the list is copied; the TabData objects are shared, so the isTabSelect flags
        // written here also show in the caller's objects.
        this.tabs = new ArrayList<>(tabData);
        this.lastPosition = lastPosition;
        // The effect list must use a LinearLayoutManager, otherwise this cast throws.
        layoutManager = (LinearLayoutManager) effectRecycler.getLayoutManager();

        tabRecycler.addItemDecoration(new ItemSpacingDecoration(context,
                DisplayUtils.dpToPx(context, 14f), DisplayUtils.dpToPx(context, 8f)));
        tabRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        tabAdapter = new VideoEffectTabAdapter(context);
        tabAdapter.setData(tabs);
        tabRecycler.setAdapter(tabAdapter);

        tabAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the same list that was given to the adapter, so taps and tabs
                // line up.
                selectedTab = tabs.get(position);
                if (selectedTab == null) {
                    return;
                }
                // The special tab is marked as selected, but the effect list is not scrolled, and
                // refreshSelection returns early until a normal tab is clicked.
                if (selectedTab.tabName.equals(StringDecoder.decode("", ""))) {
                    scrollSuppressed = true;
                    specialTabActive = true;
                    scrollListener.onSpecialTabChanged(true);
                    selectTab(position);
                } else {
                    selectTab(position);
                    specialTabActive = false;
                    scrollListener.onSpecialTabChanged(false);
                    scrollSuppressed = false;
                    // An offset of 0 puts the group's first effect at the top of the list, so the
                    // next refreshSelection keeps this tab.
                    int startIndex = selectedTab.effectStartIndex;
                    layoutManager.scrollToPositionWithOffset(startIndex, 0);
                }
            }
        });
    }

    /** Syncs tab selection to the first/last visible effect item. */
    private void refreshSelection() {
        // While the special tab is active, scrolling leaves the selection alone.
        if (scrollSuppressed) {
            return;
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int tabCount = tabs.size();
        if (tabCount == 0) {
            return;
        }

        TabData current = selectedTab;
        // Searches only when the first visible item has left the selected tab's range. For
        // example, with ranges 0–10 and 10–25, a first visible item of 12 selects tab 1.
        if (current == null || first < current.effectStartIndex || first >= current.effectEndIndex) {
            int tabPosition = 0;
            for (int i = 0; i < tabCount; i++) {
                TabData tab = tabs.get(i);
                if (tab != null && first >= tab.effectStartIndex && first < tab.effectEndIndex) {
                    tab.isTabSelect = true;
                    selectedTab = tab;
                    tabPosition = i;
                    break;
                }
            }
            // Reaching the end of the list forces the last tab, so that tab is reached even when
            // its first item can never become the first visible one.
            if (last == lastPosition) {
                tabPosition = tabCount - 1;
                selectedTab = tabs.get(tabPosition);
            }

            for (int i = 0; i < tabCount; i++) {
                TabData tab = tabs.get(i);
                if (tab != null) {
                    tab.isTabSelect = false;
                }
            }
            if (selectedTab != null) {
                selectedTab.isTabSelect = true;
            }

            // For the first two tabs the strip is kept scrolled to its start.
            if (tabPosition < 2) {
                tabRecycler.scrollToPosition(0);
            } else {
                tabRecycler.scrollToPosition(tabPosition);
            }
            tabAdapter.notifyDataSetChanged();
        } else if (last == lastPosition) {
            int tabPosition = tabCount - 1;
            selectedTab = tabs.get(tabPosition);
            for (int i = 0; i < tabCount; i++) {
                tabs.get(i).isTabSelect = false;
            }
            if (selectedTab != null) {
                selectedTab.isTabSelect = true;
            }
            tabRecycler.scrollToPosition(tabPosition);
            tabAdapter.notifyDataSetChanged();
        }
        // Logs the first and last visible positions together with lastPosition.
        GlLog.logMessage(StringDecoder.decode("", "") + first + StringDecoder.decode("", "") + last + StringDecoder.decode("", "") + lastPosition);
    }

    /** Selects the tab at {@code position} and deselects all others. */
    private void selectTab(int position) {
        for (TabData tab : tabs) {
            tab.isTabSelect = tab.tabName.equals(StringDecoder.decode("", ""));
        }
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).isTabSelect = i == position;
        }
        // The whole strip is redrawn, because flags on several tabs change.
        tabAdapter.notifyDataSetChanged();
    }

    public boolean isSpecialTabActive() {
        return specialTabActive;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        refreshSelection();
    }
}

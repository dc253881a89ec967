/*
 * Lists templates by group: a horizontal tab strip of groups and a two-column grid showing the
 * templates of the selected tab. A synthetic group holding the load client's getTemplates() list
 * is inserted in front of the client's groups. The starting tab comes from the group-name
 * argument. Tapping a tab swaps the grid's data and restarts its downloads; tapping a template
 * posts a Selection with the flag false and logs the choice. If there is no load client or no
 * groups, the fragment pops itself.
 */
package com.torsavia.slideshow.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalralin.baseutils.widget.CenterLayoutManager;
import com.jalralin.instashot.fragment.common.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsavia.slideshow.edit.adapter.ThemeListAdapter;
import com.torsavia.slideshow.edit.adapter.ThemeTabAdapter;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.TemplateLoadClient;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;
import com.torsavia.slideshow.edit.loaddata.data.TemplateGroupData;
import com.torsavia.slideshow.utils.WrapContentGridLayoutManager;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;

import app.log.AppLogger;
import app.ui.decoration.GridSpacingDecoration;
import app.model.Selection;
import app.ui4.FragmentUtils;
import notch.NotchPadding;
import notch.NotchSupport;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.util.DensityUtils;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ThemeListFragment extends BaseFragment {

    /**
     * Argument key for the name of the group to preselect.
     */
    public static final String groupNameKey = StringDecoder.decode("", "");
    @BindView(R.id.a7s)
    RecyclerView rvTab;
    @BindView(R.id.af_)
    Toolbar toolbar;
    @BindView(R.id.a7p)
    RecyclerView rvList;
    private Disposable disposable;
    private ThemeListAdapter listAdapter;

    /**
     * Returns the index of the first group whose name equals the argument, scanning linearly. Null
     * arguments, an empty name or no match all give 0, which is the leading all-templates group
     * because it is inserted before this call. For example, with groups [all, A, B], the name B
     * gives 2.
     */
    private int findGroupIndex(Bundle arguments, List<TemplateGroupData> groupList) {
        String groupName = arguments == null ? null : arguments.getString(groupNameKey);
        if (!TextUtils.isEmpty(groupName)) {
            for (int i = 0; i < groupList.size(); i++) {
                TemplateGroupData groupData = groupList.get(i);
                if (groupData != null && groupData.groupName.equals(groupName)) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void scrollTabTo(int index) {
        rvTab.smoothScrollToPosition(index);
    }

    private void removeSelf() {
        FragmentUtils.popFragmentByClass(mActivity, ThemeListFragment.class);
    }

    /**
     * The analytics label is set before the Selection is posted; the flag is false here.
     */
    private void selectTheme(TemplateData data) {
        AppLogger.extraLabel = data.name;
        EventBus.getDefault().post(new Selection(null, data.serverData, false));
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        NotchPadding.addTopMargin(toolbar, notchInfo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        AppLogger.setStateName(StringDecoder.decode("", ""));
        AppLogger.setStateName(StringDecoder.decode("", ""));
        // The toolbar becomes the action bar; the navigation click that pops this fragment is
        // wired only when an action bar is available.
        mActivity.setSupportActionBar(toolbar);
        ActionBar supportActionBar = mActivity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setHomeAsUpIndicator(R.drawable.c5);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeSelf();
                }
            });
        }
        TemplateLoadClient loadClient = LoadManager.getInstance().templateClient;
        if (loadClient == null) {
            removeSelf();
            return;
        }
        // Copying the groups lets the synthetic group be inserted without changing the client's
        // own list.
        List<TemplateGroupData> groupList = new ArrayList<>(loadClient.getGroups());
        if (groupList.isEmpty()) {
            removeSelf();
            return;
        }
        // leading group that holds the full template list
        List<TemplateData> templates = loadClient.getTemplates();
        // The synthetic group takes its display name from a string resource. Inserting it at index
        // 0 shifts every real group up by one, and both findGroupIndex and the tab adapter work on
        // this shifted list.
        TemplateGroupData firstGroup = new TemplateGroupData();
        firstGroup.groupNameID = R.string.a_;
        firstGroup.dataList = templates;
        firstGroup.groupName = StringDecoder.decode("", "");
        groupList.add(0, firstGroup);
        // 8dp base spacing: the tab strip gets three times and one times this value, and the grid
        // gets twice it. At a density of 2.0 that is 16px, 48px and 32px.
        int spacing = DensityUtils.dpToPx(mContext, 8.0F);
        rvTab.setLayoutManager(new CenterLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        rvTab.addItemDecoration(new ItemSpacingDecoration(mContext, spacing * 3, spacing));
        ThemeTabAdapter tabAdapter = new ThemeTabAdapter(mContext, groupList);
        int selectedIndex = findGroupIndex(getArguments(), groupList);
        tabAdapter.setSelectedPosition(selectedIndex);
        rvTab.setAdapter(tabAdapter);
        // Only indices above 2 are scrolled to, 200 ms after posting, by which time the strip has
        // an adapter and can lay out; lower indices stay at the strip's start.
        if (selectedIndex > 2) {
            rvTab.postDelayed(() -> scrollTabTo(selectedIndex), 200L);
        }
        rvList.setLayoutManager(new WrapContentGridLayoutManager(mContext, 2));
        rvList.addItemDecoration(new GridSpacingDecoration(2, spacing * 2, true, mContext));
        // The grid starts with the selected group's list, and its downloads are started before it
        // is attached.
        listAdapter = new ThemeListAdapter(this, mContext, groupList.get(tabAdapter.getSelectedPosition()).dataList, rvList);
        listAdapter.startDownloads();
        rvList.setAdapter(listAdapter);
        tabAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View itemView, int position) {
                // The order is: mark the tab, swap the grid's list, restart downloads, redraw the
                // whole grid, then scroll the tapped tab into view.
                tabAdapter.setSelectedPosition(position);
                listAdapter.setData(groupList.get(tabAdapter.getSelectedPosition()).dataList);
                listAdapter.startDownloads();
                listAdapter.notifyDataSetChanged();
                rvTab.smoothScrollToPosition(position);
            }
        });
        listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View itemView, int position) {
                // Read from the adapter's current list, so the position belongs to whichever group
                // is shown now.
                TemplateData data = (TemplateData) listAdapter.getData().get(position);
                selectTheme(data);
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                // The label is set again before sendDefault, repeating the value selectTheme
                // already stored.
                AppLogger.extraLabel = data.name;
                AppLogger.sendDefault(StringDecoder.decode("", ""));
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        removeSelf();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ed;
    }

    /**
     * The adapter exists only if onViewCreated got past its early returns, hence the null check
     * before unregistering its listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listAdapter != null) {
            listAdapter.unregisterListener();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }
}

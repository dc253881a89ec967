/*
 * Shows template groups as rows, each holding a horizontal list of templates. setData creates one
 * HomeThemeListAdapter per group, keyed by group index, and convert attaches the matching adapter
 * to the row's inner RecyclerView. A tap on a template logs analytics events and posts a Selection
 * carrying that template's server data on the default EventBus. release unregisters the inner
 * adapters, empties the map and disposes the stored disposable.
 */
package com.torsavia.slideshow.edit.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.AppLogger;

import io.reactivex.disposables.Disposable;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;
import com.torsavia.slideshow.edit.loaddata.data.TemplateGroupData;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;

import app.model.Selection;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.image.GlLog;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import app.util.DensityUtils;

public class HomeThemeAdapter extends XBaseAdapter<TemplateGroupData> {

  /**
   * Maps group index to that group's inner adapter; it is filled by setData and read by convert.
   */
  HashMap<Integer, HomeThemeListAdapter> listAdapters = new HashMap<>();
  private final int itemSpacing;
  private final int edgeSpacing;

  private Disposable disposable;

  public HomeThemeAdapter(Context context) {
    super(context);
    // Spacing is converted from dp to pixels once and shared by every inner adapter's decoration.
    itemSpacing = DensityUtils.dpToPx(context, 24.0f);
    edgeSpacing = DensityUtils.dpToPx(context, 16.0f);
  }

  @Override
  protected int getLayoutRes(int i) {
    return R.layout.gn;
  }

  @Override
  public void setData(List<TemplateGroupData> data) {
    super.setData(data);
    // data must not be null, since its size is read after it is passed to the superclass.
    for (int i = 0; i < data.size(); i++) {
      TemplateGroupData groupData = data.get(i);
      HomeThemeListAdapter adapter = new HomeThemeListAdapter(mContext, groupData.dataList);
      adapter.setItemDecoration(new ItemSpacingDecoration(mContext, itemSpacing, edgeSpacing));
      listAdapters.put(i, adapter);
    }
    GlLog.logMessage(StringDecoder.decode("", "") + data.size());
  }

  @Override
  protected void convert(XBaseViewHolder baseViewHolder, TemplateGroupData item) {
    // The group key is the holder's adapter position minus 1, so position 1 maps to group 0; a key
    // with no stored adapter leaves the inner list without an adapter.
    final int absPosition = baseViewHolder.getAdapterPosition() - 1;
    GlLog.logMessage(StringDecoder.decode("", "") + absPosition);
    baseViewHolder.setText(R.id.ah_, item.groupNameID)
      .addOnClickListener(R.id.w1);
    RecyclerView listView = baseViewHolder.getView(R.id.a7p);
    final HomeThemeListAdapter listAdapter = listAdapters.get(absPosition);
    listView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
    if (listAdapter != null) {
      // Every bind cancels the inner adapter's downloads and then points it at this row's
      // RecyclerView.
      listAdapter.cancelDownloads();
      listAdapter.setRecyclerView(listView);
      ItemSpacingDecoration itemDecoration = listAdapter.getItemDecoration();
      // Removing before adding keeps a rebind of the same RecyclerView from stacking the
      // decoration twice.
      listView.removeItemDecoration(itemDecoration);
      listView.addItemDecoration(itemDecoration);
      listView.setAdapter(listAdapter);
      // The click listener is replaced on every bind, and position indexes the inner adapter's own
      // data.
      listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
          final TemplateData templateData = (TemplateData) listAdapter.getData().get(position);
          AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
          // sourceTag is a shared static field and is set before sendDefault.
          AppLogger.sourceTag = StringDecoder.decode("", "") + templateData.name;
          AppLogger.sendDefault(StringDecoder.decode("", ""));
          onThemeSelected(templateData);
        }
      });
    }
  }

  public void release() {
    releaseListAdapters();
    if (disposable != null) {
      if (!disposable.isDisposed()) {
        disposable.dispose();
      }
    }
    // disposable is set to null even when it was already disposed or never set.
    disposable = null;
  }

  private void releaseListAdapters() {
    if (listAdapters.isEmpty()) return;
    for (Map.Entry<Integer, HomeThemeListAdapter> next : listAdapters.entrySet()) {
      // Each inner adapter is unregistered before the map is cleared, so later binds find no
      // adapter.
      next.getValue().unregisterListener();
    }
    listAdapters.clear();
  }

  private void onThemeSelected(TemplateData data) {
    AppLogger.extraLabel = data.name;
    // Sets the static extraLabel, then posts a Selection with a null first value, the template's
    // server data and false.
    EventBus.getDefault().post(new Selection(null, data.serverData, false));
  }
}

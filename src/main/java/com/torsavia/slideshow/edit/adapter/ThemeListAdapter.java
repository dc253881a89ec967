/*
 * Binds template previews into a two-column grid and mirrors download state for type-2 server data
 * onto the visible cells. convert sizes each cell, loads its preview through the fragment's Glide
 * request manager, and shows a "new" badge while an expiry time is still ahead and a preference
 * allows it. Every DataListener callback goes through updateItemState, which maps a serverID to a
 * list index with findPosition, finds the bound ViewHolder in the shared RecyclerView, and
 * switches the state views in updateProgressView. startDownloads asks the shared LoadManager to
 * refresh the state of each item that has server data, and unregisterListener detaches the adapter
 * from that manager.
 */
package com.torsavia.slideshow.edit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.GlideProvider;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.widget.CircularProgressView;
import com.torsavia.slideshow.edit.loaddata.DataListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.DeviceUtils;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import strings.StringDecoder;

import app.util2.AppToast;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.ui3.PrefsHelper;
import app.ui3.ServerPathUtils;

public class ThemeListAdapter extends XBaseAdapter<TemplateData> implements DataListener {
    /**
     * When null or not added, convert skips image loading entirely and the ImageView keeps
     * whatever it last showed.
     */
    private final Fragment fragment; // 所属Fragment，用于图片加载
    private final LoadManager downloadManager; // 下载管理器单例
    /**
     * Only used to look up bound ViewHolders for download updates; if it is null, every state
     * callback becomes a no-op.
     */
    private RecyclerView recyclerView; // RecyclerView引用，用于更新UI
    /**
     * Computed once in the constructor and reused both as the layout size and as the Glide
     * override size, so decoded bitmaps match the cell.
     */
    private int itemWidth;  // 每个item的宽度
    private int itemHeight; // 每个item的高度

    /**
     * 构造函数
     *
     * @param fragment        所属Fragment，用于图片加载
     * @param context         上下文对象
     * @param data            模板数据列表
     * @param recyclerView    RecyclerView引用
     */
    public ThemeListAdapter(Fragment fragment, Context context, List<TemplateData> data, RecyclerView recyclerView) {
        super(context, data);
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        // 计算item尺寸：屏幕宽度减去边距后除以2得到单个item宽度，宽高比固定为0.56
        itemWidth = (int) ((DeviceUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 64.0f)) * 1.0f / 2.0f);
        // Example: a 1080 px wide screen at density 3 gives 64 dp = 192 px, so width = (1080 -
        // 192) / 2 = 444 and height = 444 / 0.56 ≈ 792.86, truncated to 792.
        itemHeight = (int) (itemWidth * 1.0f / 0.56f);
        downloadManager = LoadManager.getInstance();
    }

    /**
     * 数据绑定方法
     *
     * @param holder 视图持有者
     * @param item   当前绑定的数据
     */
    @Override
    protected void convert(XBaseViewHolder holder, TemplateData item) {
        // 获取item视图
        View frameLayout = holder.getView(R.id.va);
        ImageView imageView = holder.getView(R.id.we);

        // 设置item尺寸
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        // Recycled rows may come from any earlier bind, so the size is reapplied on every bind
        // rather than relying on the layout XML.
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        frameLayout.setLayoutParams(layoutParams);

        // 设置图片加载参数
        DrawableCrossFadeFactory builder = new DrawableCrossFadeFactory.Builder()
                .setCrossFadeEnabled(true)
                .build();

        // 解析图片路径并使用Glide加载图片
        String path = ServerPathUtils.resolve(StringDecoder.decode("", "") + item.imgPrv);
        // Glide's fragment request manager needs an attached fragment, so the load is skipped
        // while the fragment is detached.
        if (fragment != null && fragment.isAdded()) {
            // Clearing first cancels any request still pending for the item previously bound to
            // this recycled view, so a late result cannot land in the wrong cell.
            GlideProvider.getFragmentRequestManager(fragment).clear(imageView);
            GlideProvider.getFragmentRequestManager(fragment)
                    .load(path)
                    .transition(DrawableTransitionOptions.withCrossFade(builder))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ot)
                    .error(R.drawable.ot)
                    .override(itemWidth, itemHeight)
                    .into(imageView);
        }

        // 处理新标签显示逻辑
        long newTimeMillis = DateUtils.parseToMillis(item.newTime, StringDecoder.decode("", "")); // 解析标签过期时间
        // A non-positive parse result is treated as having no expiry time, and the badge is
        // hidden; it is also hidden once the current time reaches the expiry.
        if (newTimeMillis <= 0 || System.currentTimeMillis() >= newTimeMillis) {
            holder.setVisible(R.id.w2, false);
        } else {
            // 从偏好设置中获取新标签显示状态
            boolean newFeature = PrefsHelper.getBooleanPref(StringDecoder.decode("", "") + item.serverData.serverID, true);
            // The preference key is a fixed prefix plus the item's serverID, and it defaults to
            // true, so the badge stays visible until that key is stored as false.
            holder.setVisible(R.id.w2, newFeature);
        }
    }

    @Override
    protected int getLayoutRes(int itemType) {
        return R.layout.go;
    }

    /**
     * 移除下载监听器
     */
    public void unregisterListener() {
        // Detaches this adapter from the LoadManager singleton; after this, no callbacks reach it.
        downloadManager.removeListener(this);
    }

    /**
     * 下载完成回调
     *
     * @param serverData 服务器数据
     * @param string     回调附带的字符串
     */
    @Override
    public void onDownloaded(ServerData serverData, String string) {
        // 仅处理type为2的数据
        if (serverData != null && serverData.type != 2) {
            // Only type-2 events update this grid; other types, such as the type 3 that
            // VideoEffectAdapter handles, stop here.
            return;
        }
        // 更新item状态为已下载
        updateItemState(serverData, (byte) 1, 0);
    }

    /**
     * 下载进度回调
     *
     * @param serverData     服务器数据
     * @param progress       下载进度(0-100)
     */
    @Override
    public void onDownloadProgress(ServerData serverData, int progress) {
        // 仅处理type为2的数据
        if (serverData != null && serverData.type != 2) {
            // Reported progress is forwarded as state 2; a value of 0 shows the indeterminate
            // spinner, and any other value shows that percentage.
            return;
        }
        // 更新下载进度状态
        updateItemState(serverData, (byte) 2, progress);
    }

    /**
     * 下载开始回调
     *
     * @param serverData 服务器数据
     */
    @Override
    public void onDownloadStarted(ServerData serverData) {
        // 仅处理type为2的数据
        if (serverData != null && serverData.type != 2) {
            // Start is shown as state 2 with progress 0, which puts the ring into indeterminate
            // mode until real progress arrives.
            return;
        }
        // 更新下载状态为下载中
        updateItemState(serverData, (byte) 2, 0);
    }

    /**
     * 下载取消回调
     *
     * @param serverData 服务器数据
     * @param state     回调参数
     */
    @Override
    public void onDownloadCancelled(ServerData serverData, int state) {
        // 仅处理type为2的数据
        if (serverData != null && serverData.type != 2) {
            // The toast is posted to the main thread, and the row returns to state 0 with its
            // not-downloaded view visible.
            return;
        }
        // 显示提示
        AppToast.showTextOnMain(mContext, mContext.getString(R.string.e6));
        // 更新状态为未开始
        updateItemState(serverData, (byte) 0, 0);
    }

    /**
     * 根据服务器数据查找item位置
     *
     * @param serverData 服务器数据
     * @return 找到的位置索引，未找到返回-1
     */
    private int findPosition(ServerData serverData) {
        List<TemplateData> list = getData();
        // An empty list returns -1 at once, which makes updateItemState a no-op.
        if (list.isEmpty()) {
            return -1;
        }
        // 遍历数据列表查找匹配的serverID
        for (int i = 0; i < list.size(); i++) {
            TemplateData pipEffectData = list.get(i);
            if (pipEffectData == null || pipEffectData.serverData == null
                    || TextUtils.isEmpty(pipEffectData.serverData.serverID)) {
                // Entries that are null, have no serverData, or have an empty serverID can never
                // match and are skipped.
                continue;
            }
            if (TextUtils.equals(pipEffectData.serverData.serverID, serverData.serverID)) {
                // The first matching index wins, so with duplicate serverIDs only the earliest row
                // is updated.
                return i;
            }
        }
        return -1;
    }

    /**
     * 更新下载状态和进度UI
     *
     * @param serverData     服务器数据
     * @param downloadState  下载状态
     * @param totalPercent   下载进度
     */
    private void updateItemState(ServerData serverData, byte downloadState, int totalPercent) {
        // 查找item位置
        int position = findPosition(serverData);
        // A serverID missing from the list, or a missing RecyclerView, drops the update.
        if (position == -1 || recyclerView == null) {
            return;
        }
        // 获取对应位置的ViewHolder
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
        // There is no holder when the row is off screen or not yet laid out; the update is then
        // lost, because convert does not redraw these state views.
        if (viewHolder == null) {
            return;
        }
        updateProgressView(downloadState, viewHolder.itemView, totalPercent);
    }

    /**
     * 更新进度UI显示状态
     *
     * @param downloadState 下载状态
     * @param itemView  视图容器
     * @param totalPercent     下载进度
     */
    private void updateProgressView(byte downloadState, View itemView, int totalPercent) {
        // 获取各状态对应的视图组件
        View noneGroup = itemView.findViewById(R.id.vo);    // 未下载状态视图
        View progressGroup = itemView.findViewById(R.id.m5);// 下载中状态父视图
        TextView tv_progress = itemView.findViewById(R.id.agx);//进度
        CircularProgressView circularProgress = itemView.findViewById(R.id.m8); // 圆形进度条

        // The row layout must contain all four views; if any lookup fails, nothing changes.
        if (noneGroup == null || progressGroup == null || circularProgress == null || tv_progress == null) {
            return;
        }

        // 根据下载状态切换视图显示
        switch (downloadState) {
            case 0://未下载
                noneGroup.setVisibility(View.VISIBLE);
                circularProgress.setVisibility(View.GONE);
                tv_progress.setVisibility(View.GONE);
                progressGroup.setVisibility(View.GONE);
                break;
            case 1://已下载
                noneGroup.setVisibility(View.GONE);
                circularProgress.setVisibility(View.GONE);
                progressGroup.setVisibility(View.GONE);
                tv_progress.setVisibility(View.GONE);
                break;
            case 2: // 下载中
                noneGroup.setVisibility(View.GONE);
                progressGroup.setVisibility(View.VISIBLE);
                circularProgress.setVisibility(View.VISIBLE);
                tv_progress.setVisibility(View.VISIBLE);
                boolean indeterminateBefore = circularProgress.isIndeterminate();
                // Zero means no measurable progress yet. For example, 0 makes the ring
                // indeterminate, while 45 switches it to determinate and sets 45. The mode is
                // switched only when it differs, so repeated callbacks do not toggle it.
                if (totalPercent == 0) {//不确定
                    if (!indeterminateBefore)
                        circularProgress.setIndeterminate(true);
                } else {
                    if (indeterminateBefore)
                        circularProgress.setIndeterminate(false);
                    circularProgress.setProgress(totalPercent); // 更新进度
                }
                // The text shows the raw number plus a decoded suffix, so it reads 0 during the
                // indeterminate phase as well.
                tv_progress.setText(totalPercent + StringDecoder.decode("", ""));
                break;
        }
    }

    /**
     * 刷新所有数据的下载状态
     */
    public void startDownloads() {
        List<TemplateData> list = getData();
        // Items without serverData are skipped; every other item, downloaded or not, is passed to
        // refreshDownloadState.
        if (!list.isEmpty()) {
            // 遍历所有数据，刷新下载状态
            for (TemplateData pipEffectData : list) {
                if (pipEffectData == null || pipEffectData.serverData == null) {
                    continue;
                }
                downloadManager.refreshDownloadState(pipEffectData.serverData);
            }
        }
    }
}

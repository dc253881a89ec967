/*
 * Lists picture-in-picture effects with a thumbnail, selection highlight, favorite marker and a
 * download overlay, and drives a download-then-select flow for type-3 server data. The constructor
 * registers with the shared LoadManager. Its callbacks go through updateItemState, which finds the
 * row by serverID and redraws its overlay when the row is bound. If a click started a download, a
 * completion posts delayedFocusTask, which asks the hosting VideoEffectFragment to select that row
 * 500 ms later. onItemClick checks free storage and network before requesting a download for an
 * item in state 0. cancelPendingAction and unregisterListener undo the pending selection and the
 * registration.
 */
package com.torsavia.slideshow.edit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.widget.CircularProgressView;
import com.torsavia.slideshow.edit.VideoEffectFragment;
import com.torsavia.slideshow.edit.loaddata.DataListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.UserSelectionStore;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import utils.NetworkUtils;
import app.util.ThreadUtils;

import app.pip.PipEffectStore;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import strings.StringDecoder;

import app.image.GlLog;

import app.util2.FileUtils;
import app.util2.AppToast;

import app.ui3.ServerPathUtils;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class VideoEffectAdapter extends XBaseAdapter<PipEffectData> implements DataListener {
    private final RecyclerView recyclerView;              // 关联的RecyclerView
    private final RecyclerView.OnScrollListener scrollListener; // 内部滚动监听器
    private ScrollListener externalScrollListener;       // 外部滚动监听器
    private final LoadManager downloadManager;           // 下载管理器单例
    /**
     * Set by onItemClick when it requests a download, and cleared by the next type-3 completion
     * whose row is found, whichever item that is, or by cancelPendingAction.
     */
    private boolean waitingForDownload;  // 是否正在等待下载完成
    private Fragment fragment;          // 关联的Fragment
    /**
     * Written just before delayedFocusTask is posted; the task reads it when it runs, not when it
     * is posted.
     */
    private int pendingPosition; // 待处理的特效位置
    // 延迟任务：选中下载完成后的特效
    private Runnable delayedFocusTask = new Runnable() {
        @Override
        public void run() {
            // Selection only happens when the host fragment is a VideoEffectFragment; with any
            // other fragment the task only logs.
            GlLog.logMessage(StringDecoder.decode("", ""));
            // 如果Fragment是VideoEffectFragment，则自动选中下载完成的特效
            if (fragment instanceof VideoEffectFragment) {
                ((VideoEffectFragment) fragment).selectItem(pendingPosition, true);
            }
        }
    };

    public VideoEffectAdapter(Context context, Fragment fragment, RecyclerView recyclerView) {
        super(context);
        this.fragment = fragment;
        this.recyclerView = recyclerView;

        // 创建滚动监听器，将事件转发给外部监听器
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (externalScrollListener != null) {
                    externalScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        };

        downloadManager = LoadManager.getInstance(); // 获取下载管理器实例
        // Registration happens in the constructor, so unregisterListener must be called when the
        // adapter is discarded, or the singleton keeps delivering callbacks to it.
        downloadManager.addListener(this); // 注册下载监听器
    }

    /**
     * 更新下载进度UI
     *
     * @param state 下载状态：0-未下载，1-已下载，2-下载中
     * @param view  视图容器
     * @param progress     下载进度
     */
    private void updateProgressView(byte state, View view, int progress) {
        // 获取各状态视图组件
        View noneView = view.findViewById(R.id.aic);    // 未下载状态视图
        View groupView = view.findViewById(R.id.yy);  // 下载中状态父视图
        CircularProgressView progressView = view.findViewById(R.id.m8);

        // If any of the three overlay views is missing from the searched view, nothing changes.
        if (noneView == null || groupView == null || progressView == null) {
            return;
        }

        switch (state) {
            case 0: // 未下载
                noneView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                groupView.setVisibility(View.GONE);
                break;
            case 1: // 已下载
                noneView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                groupView.setVisibility(View.GONE);
                break;
            case 2: // 下载中
            {
                noneView.setVisibility(View.GONE);
                groupView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);

                boolean indeterminateBefore = progressView.isIndeterminate();
                // Zero progress puts the ring in indeterminate mode. A value such as 30 switches
                // it to determinate and shows 30. Unlike the theme grid, this overlay has no
                // percentage text.
                if (progress == 0) {//不确定
                    if (!indeterminateBefore)
                        progressView.setIndeterminate(true);
                } else {
                    if (indeterminateBefore)
                        progressView.setIndeterminate(false);
                    progressView.setProgress(progress); // 更新进度
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 根据服务器数据更新对应item的状态
     *
     * @param serverData 服务器数据
     * @param downloadState     下载状态
     * @param totalPercent     下载进度
     */
    private void updateItemState(ServerData serverData, byte downloadState, int totalPercent) {
        // 查找数据位置
        int position = findPosition(serverData);
        // Unknown serverIDs or a missing RecyclerView end here, before the pending-selection
        // check.
        if (position == -1 || recyclerView == null) {
            return;
        }

        // 获取对应位置的ViewHolder，存在时更新进度UI
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        // Even without a bound holder, because the row is off screen, the completion handling
        // below still runs.
        if (holder != null) {
            updateProgressView(downloadState, holder.itemView, totalPercent);
        }

        // 下载完成且等待下载状态为true时，处理待下载项
        if (downloadState == 1) {
            // The flag is cleared before posting, so one click leads to at most one automatic
            // selection.
            if (waitingForDownload) {
                waitingForDownload = false;
                pendingPosition = position;
                // The 500 ms delay runs on ThreadUtils' handler; cancelPendingAction removes the
                // task if it has not run yet.
                ThreadUtils.postDelayed(delayedFocusTask, 500L); // 延迟500ms执行
            }
        }
    }

    /**
     * 加载封面图到ImageView
     *
     * @param imageView 目标ImageView
     * @param path      图片路径
     */
    private void loadThumbnail(ImageView imageView, String path) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        Glide.with(mContext).load(path).placeholder(R.drawable.x0).error(R.drawable.x0).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(new DrawableTransitionOptions().crossFade()) // 添加淡入淡出效果
                .into(imageView);
    }

    /**
     * 检查下载文件是否存在
     *
     * @param serverData 服务器数据
     * @return true-文件已存在，false-文件不存在
     */
    private boolean isDownloaded(ServerData serverData) {
        // Checks the path ServerPathBuilder gives for this data; it is only an existence test, not
        // a size or integrity check.
        File file = new File(ServerPathBuilder.getPathForData(serverData));
        return file.exists();
    }

    /**
     * 获取服务器数据的下载状态
     *
     * @param serverData 服务器数据
     * @return 下载状态
     */
    private byte getDownloadState(ServerData serverData) {
        if (serverData == null) {
            // Items without server data are built in and always count as downloaded, state 1.
            return 1; // 无服务器数据视为已下载
        }
        // Returns the manager's byte state, using the same 0, 1 and 2 meanings as
        // updateProgressView.
        return downloadManager.getDownloadState(serverData);
    }

    /**
     * 根据服务器数据查找在数据列表中的位置
     *
     * @param serverData 服务器数据
     * @return 数据位置，未找到返回-1
     */
    private int findPosition(ServerData serverData) {
        List<PipEffectData> list = getData();
        if (list.isEmpty()) {
            return -1;
        }

        // 遍历数据列表，比较serverID
        for (int i = 0; i < list.size(); i++) {
            // Null entries, entries without serverData and entries with an empty serverID are
            // skipped; the first matching serverID wins.
            PipEffectData pipEffectData = list.get(i);
            if (pipEffectData != null) {
                ServerData data = pipEffectData.serverData;
                if (data != null && !TextUtils.isEmpty(data.serverID)) {
                    if (TextUtils.equals(data.serverID, serverData.serverID)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 查找当前选中的特效位置
     *
     * @return 选中特效位置，未找到返回-1
     */
    public int findSelectedPosition() {
        // 获取当前选中的特效数据
        PipEffectData currentEffect = PipEffectStore.getInstance(mContext)
                .getPipEffectData();
        // When nothing is selected in PipEffectStore, there is no row to return.
        if (currentEffect == null) {
            return -1;
        }

        // 遍历数据列表，比较effectId
        List<PipEffectData> list = getData();
        for (int i = 0; i < list.size(); i++) {
            PipEffectData pipEffectData = list.get(i);
            // Rows are matched on effectId, not serverID, so the first row with an equal id is
            // returned.
            if (currentEffect.effectId == pipEffectData.effectId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 检查特效是否可用（已下载）
     *
     * @param effectData 特效数据
     * @return true-可用，false-不可用
     */
    public boolean isAvailable(PipEffectData effectData) {
        ServerData serverData = effectData.serverData;
        if (serverData == null) {
            // Effects with no server data need no download and are always available.
            return true; // 无服务器数据视为可用
        }

        // 获取下载状态
        byte downloadState = getDownloadState(serverData);
        // The manager's state is cross-checked against the file system. For example, state 1 with
        // the file deleted becomes 0, and the method returns false.
        if (downloadState == 1 && !isDownloaded(serverData)) {
            downloadState = 0; // 文件不存在视为未下载
        }

        return downloadState == 1;
    }

    /**
     * 移除下载监听器
     */
    public void unregisterListener() {
        downloadManager.removeListener(this);
    }

    /**
     * 取消待处理的操作
     */
    public void cancelPendingAction() {
        // The flag is cleared first so a completion arriving afterwards posts nothing, then any
        // task already posted is removed.
        this.waitingForDownload = false;
        ThreadUtils.removeCallbacks(delayedFocusTask);
    }

    /**
     * 获取内部滚动监听器
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * 设置外部滚动监听器
     */
    public void setExternalScrollListener(ScrollListener listener) {
        this.externalScrollListener = listener;
    }

    // 下载监听器实现 - 监听下载完成事件
    @Override
    public void onDownloaded(ServerData serverData, String filePath) {
        // 仅处理type为3的数据
        if (serverData != null && serverData.type != 3) {
            // Only type-3 events reach this adapter's rows; type 2 is the theme grid's.
            return;
        }

        // 更新item状态为已下载
        updateItemState(serverData, (byte) 1, 0);
    }

    @Override
    protected int getLayoutRes(int itemType) {
        return R.layout.i1;
    }

    // 下载监听器实现 - 监听下载开始事件
    @Override
    public void onDownloadStarted(ServerData serverData) {
        // 仅处理type为3的数据
        if (serverData != null && serverData.type != 3) {
            // Start is shown as state 2 with progress 0, which puts the ring into indeterminate
            // mode.
            return;
        }

        // 更新item状态为下载中
        updateItemState(serverData, (byte) 2, 0);
    }

    // 下载监听器实现 - 监听下载取消事件
    @Override
    public void onDownloadCancelled(ServerData serverData, int state) {
        // 仅处理type为3的数据
        if (serverData != null && serverData.type != 3) {
            // After the toast on the main thread, the row returns to state 0. waitingForDownload
            // stays set, so a later completion can still trigger auto-selection.
            return;
        }

        // 显示提示
        AppToast.showTextOnMain(mContext, mContext.getString(R.string.e6));

        // 更新item状态为未下载
        updateItemState(serverData, (byte) 0, 0);
    }

    /**
     * 刷新所有数据的下载状态
     */
    public void startDownloads() {
        List<PipEffectData> list = getData();
        // Items without serverData are skipped, and every other item is passed to
        // refreshDownloadState regardless of its current state.
        if (!list.isEmpty()) {
            // 遍历数据列表，刷新下载状态
            for (PipEffectData pipEffectData : list) {
                if (pipEffectData == null || pipEffectData.serverData == null) {
                    continue;
                }
                downloadManager.refreshDownloadState(pipEffectData.serverData);
            }
        }
    }

    /**
     * 数据绑定方法
     *
     * @param holder 视图持有者
     * @param item   特效数据
     */
    @Override
    protected void convert(XBaseViewHolder holder, PipEffectData item) {
        // 确定当前特效是否被选中
        PipEffectData currentData = PipEffectStore.getInstance(mContext).getPipEffectData();
        // With no current effect the id falls back to 0, so any item whose effectId is 0 is drawn
        // as selected in that case.
        int currentEffectId = currentData == null ? 0 : currentData.effectId;

        boolean selected = currentEffectId == item.effectId;
        // This is the R.id.aff view, not holder.itemView. The bind below searches for the overlay
        // views inside it, while download callbacks search from holder.itemView, so the overlay
        // views must sit under aff to be drawn on bind.
        View itemView = (ViewGroup) holder.getView(R.id.aff);
        itemView.setSelected(selected); // 设置选中状态

        // 设置特效名称和背景色
        holder.setBackgroundColor(R.id.afz, Color.parseColor(item.colorMask)) // 设置背景色
                .setText(R.id.afz, item.effectName) // 设置名称
                .setVisible(R.id.a4e, item.isPro); // 设置Pro标记可见性

        // 加载特效封面图
        ImageView thumbnail = holder.getView(R.id.afv);
        // The thumbnail loads only while the fragment is attached, and the path is the decoded
        // prefix plus imgPrv, resolved by ServerPathUtils.
        loadThumbnail(thumbnail, ServerPathUtils.resolve(StringDecoder.decode("", "") + item.imgPrv));

        // 配置标记的可见性
        View recentMarker = holder.getView(R.id.uu);
        // The marker uses the favorite IDs, keyed by effectId; INVISIBLE keeps its space reserved.
        boolean isRecent = UserSelectionStore.getInstance(mContext).containsFavoriteId(item.effectId);
        recentMarker.setVisibility(isRecent ? View.VISIBLE : View.INVISIBLE);

        // 更新下载进度UI
        updateProgressView(getDownloadState(item.serverData), itemView, 0);
    }

    // 下载监听器实现 - 监听下载进度
    @Override
    public void onDownloadProgress(ServerData serverData, int totalPercent) {
        // 仅处理type为3的数据
        if (serverData != null && serverData.type != 3) {
            // Progress for other types is ignored; for type 3 the value reaches the ring
            // unchanged.
            return;
        }

        // 更新item状态为下载中
        updateItemState(serverData, (byte) 2, totalPercent);
    }

    /**
     * 点击事件处理，处理特效选择和下载逻辑
     *
     * @param item 被点击的特效数据
     */
    public void onItemClick(PipEffectData item) {
        ServerData serverData = item.serverData;
        if (serverData == null) {
            // Built-in effects have nothing to download, and the click produces no toast.
            return; // 无服务器数据无法处理
        }

        // 检查存储空间是否足够
        if (FileUtils.getAvailableStorageMb() < 10.0f) {
            // 存储空间不足提示
            AppToast.showText(mContext.getApplicationContext(), mContext.getString(R.string.s4));
            // Below 10 MB of free storage, for example 9.5, the click ends here after the toast.
            return;
        }

        // 检查网络是否可用
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            // 网络不可用提示
            AppToast.showText(mContext.getApplicationContext(), mContext.getString(R.string.v3));
            // Without a network connection, the click ends after the toast and nothing is queued.
            return;
        }

        // 获取下载状态并处理
        byte downloadState = getDownloadState(item.serverData);
        // Only state 0 starts a download; clicks in state 1 or 2 do nothing here.
        if (downloadState == 0) { // 未下载时开始下载
            if (!waitingForDownload) {
                // Marks that the next type-3 completion should auto-select its row.
                waitingForDownload = true;
            }

            // 开始下载
            LoadManager.getInstance().downloadData(serverData);
        }
    }

    // 外部滚动监听器接口
    public interface ScrollListener {
        /**
         * Receives the same arguments RecyclerView passes to onScrolled.
         */
        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }
}

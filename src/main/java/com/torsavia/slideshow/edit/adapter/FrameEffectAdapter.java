/*
 * Lists frame effects with a preview, a download indicator, a "used" mark and a selection
 * highlight. It registers with the LoadManager singleton on construction, and each download
 * callback finds the row by serverID. The callback then updates the visible holder in place, or
 * refreshes the whole list when no holder is laid out for that row. downloadEffect sets
 * waitingDownload, and the next completed download posts a delayed task that asks a
 * FrameEffectFragment to select that row. cancelPendingPlay undoes that wait, and
 * unregisterDownloadListener detaches the adapter from LoadManager.
 */
package com.torsavia.slideshow.edit.adapter;

import android.content.Context;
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
import com.torsavia.slideshow.edit.FrameEffectFragment;
import com.torsavia.slideshow.edit.loaddata.DataListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.UserSelectionStore;
import com.torsavia.slideshow.edit.loaddata.data.EffectData;

import app.util2.AppToast;
import app.util2.FileUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import app.image.GlLog;

import slideshow.videomaker.music.photoslideshow.R;

import app.ui3.EffectCache;
import app.ui3.ServerPathUtils;

import strings.StringDecoder;

import utils.NetworkUtils;
import app.util.ThreadUtils;

public class FrameEffectAdapter extends XBaseAdapter<EffectData> implements DataListener {
  private final Fragment fragment;
  private final RecyclerView recyclerView;

  /**
   * Receives scroll events forwarded by scrollListener; while it is null, those events are
   * dropped.
   */
  private VideoEffectAdapter.ScrollListener externalScrollListener;
  private final RecyclerView.OnScrollListener scrollListener;
  /**
   * True from a started download until the next onDownloaded for any listed item, or until
   * cancelPendingPlay.
   */
  private boolean waitingDownload;

  /**
   * Written just before delayedPlayTask is posted and read when it runs.
   */
  private int pendingPosition;
  /**
   * Does nothing unless the fragment is a FrameEffectFragment; it selects pendingPosition, passing
   * true.
   */
  private Runnable delayedPlayTask = new Runnable() {
    @Override
    public void run() {
      GlLog.logMessage(StringDecoder.decode("", ""));
      if (fragment instanceof FrameEffectFragment) {
        ((FrameEffectFragment) fragment).selectFrame(pendingPosition, true);
      }
    }
  };

  public FrameEffectAdapter(Context context, Fragment fragment, RecyclerView rv) {
    super(context);
    this.fragment = fragment;
    LoadManager.getInstance().addListener(this);
    recyclerView = rv;
    scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView v, int dx, int dy) {
        if (externalScrollListener != null) {
          externalScrollListener.onScrolled(v, dx, dy);
        }
      }
    };
  }

  // States: 0 = not downloaded, 1 = ready, 2 = downloading; other values leave the views unchanged.
  private void updateProgressState(View view, byte downloadState, int progress) {
    // flag is the not-downloaded marker, and mProgress is the spinner shown while a download runs.
    View flag = view.findViewById(R.id.aic);
    CircularProgressView mProgress = view.findViewById(R.id.m8);
    switch (downloadState) {
      case 2: {
        flag.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        boolean indeterminate = mProgress.isIndeterminate();
        // Progress 0 shows an indeterminate spinner. A later value such as 40 switches it to
        // determinate and displays 40.
        if (progress == 0) {
          if (!indeterminate) {
            mProgress.setIndeterminate(true);
          }
        } else {
          if (indeterminate) {
            mProgress.setIndeterminate(false);
          }
          mProgress.setProgress(progress);
        }
        break;
      }
      case 1: {
        flag.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        break;
      }
      case 0: {
        flag.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        break;
      }
    }
  }

  private boolean isDownloaded(ServerData data) {
    // An item counts as downloaded only when a file exists at the path ServerPathBuilder gives for
    // it.
    File file = new File(ServerPathBuilder.getPathForData(data));
    return file.exists();
  }

  private byte getDownloadState(ServerData data) {
    // Items without server data report state 1, ready.
    if (data == null) return 1;
    return LoadManager.getInstance().getDownloadState(data);
  }

  /**
   * Matches on a non-empty serverID and returns the first hit, or -1. Entries that are null or
   * have no serverData are skipped, and data itself must not be null.
   */
  private int indexOfServerData(ServerData data) {
    List<EffectData> dataList = getData();
    if (dataList.isEmpty()) {
      return -1;
    }
    for (int i = 0; i < dataList.size(); i++) {
      EffectData effectData = dataList.get(i);
      if (effectData == null) {
        continue;
      }
      ServerData serverData = effectData.serverData;
      if (serverData != null) {
        if (!TextUtils.isEmpty(serverData.serverID)
          && TextUtils.equals(serverData.serverID, data.serverID)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Finds the row whose id equals the effect currently held by EffectCache, or returns -1 if there
   * is none.
   */
  public int getSelectedIndex() {
    EffectData effectData = EffectCache.getInstance(mContext).getEffectData();
    if (effectData == null) {
      return -1;
    }
    List<EffectData> data = getData();
    for (int i = 0; i < data.size(); i++) {
      EffectData data1 = data.get(i);
      if (effectData.id == data1.id) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Ready requires LoadManager state 1 and an existing file; a state of 1 without the file is
   * treated as 0. Negative or out-of-range positions return false.
   */
  public boolean isItemReady(int position) {
    if (position < 0) {
      return false;
    }
    List<EffectData> data = getData();
    if (data.size() > position) {
      EffectData effectData = data.get(position);
      byte state = getDownloadState(effectData.serverData);
      if (state == 1) {
        if (!isDownloaded(effectData.serverData)) {
          state = 0;
        }
      }
      return state == 1;
    }
    return false;
  }

  @Override
  protected int getLayoutRes(int i) {
    return R.layout.gg;
  }

  @Override
  protected void convert(XBaseViewHolder baseViewHolder, EffectData data) {
    EffectData effectData = EffectCache.getInstance(mContext).getEffectData();
    boolean isSelected = effectData != null && effectData.id == data.id;
    ViewGroup layout = baseViewHolder.getView(R.id.aff);
    layout.setSelected(isSelected);
    // convert always passes progress 0, so a downloading row shows the indeterminate spinner until
    // the next progress callback reaches a visible holder.
    updateProgressState(layout, getDownloadState(data.serverData), 0);

    View mark = baseViewHolder.getView(R.id.uu);
    boolean used = UserSelectionStore.getInstance(mContext).containsId(data.id);
    // INVISIBLE rather than GONE keeps the mark's space in the layout.
    mark.setVisibility(!used ? View.INVISIBLE : View.VISIBLE);

    ImageView iv = baseViewHolder.getView(R.id.r5);
    Glide.with(mContext).load(ServerPathUtils.resolve(StringDecoder.decode("", "") + data.previewUrl))
      .placeholder((R.drawable.x0))
      .error(R.drawable.x0)
      .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
      .transition(new DrawableTransitionOptions().crossFade())
      .into(iv);
  }

  @Override
  public void onDownloaded(ServerData data, String path) {
    int index = indexOfServerData(data);
    if (index != -1 && recyclerView != null) {
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(index);
      if (holder != null) {
        updateProgressState(holder.itemView, (byte) 1, 0);
      } else {
        // If the row has no laid-out holder, a full refresh lets convert redraw the row from
        // LoadManager's state.
        notifyDataSetChanged();
      }
      if (waitingDownload) {
        waitingDownload = false;
        pendingPosition = index;
        // The row is selected 500 ms after the download completes, through delayedPlayTask.
        ThreadUtils.postDelayed(delayedPlayTask, 500L);
      }
    }
  }

  @Override
  public void onDownloadProgress(ServerData data, int progress) {
    int index = indexOfServerData(data);
    if (index != -1 && recyclerView != null) {
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(index);
      if (holder != null) {
        // Progress for an off-screen row is dropped; convert will redraw it later from
        // LoadManager.
        updateProgressState(holder.itemView, (byte) 2, progress);
      }
    }
  }

  @Override
  public void onDownloadStarted(ServerData data) {
    int index = indexOfServerData(data);
    if (index != -1 && recyclerView != null) {
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(index);
      if (holder != null) {
        updateProgressState(holder.itemView, (byte) 2, 0);
      } else {
        notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onDownloadCancelled(ServerData data, int code) {
    int index = indexOfServerData(data);
    if (index != -1 && recyclerView != null) {
      RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(index);
      if (holder != null) {
        updateProgressState(holder.itemView, (byte) 0, 0);
        // The cancellation toast shows only when the row is visible.
        AppToast.showTextRes(mContext, R.string.e6);
      } else {
        notifyDataSetChanged();
      }
    }
  }

  /**
   * Despite its name, this leaves the listener registered; it asks LoadManager to refresh the
   * download state of every item that has server data.
   */
  public void removeDownloadListeners() {
    List<EffectData> dataList = getData();
    if (dataList.isEmpty()) {
      return;
    }
    for (EffectData effectData : dataList) {
      if (effectData == null) {
        continue;
      }
      ServerData serverData = effectData.serverData;
      if (serverData != null) {
        LoadManager.getInstance().refreshDownloadState(serverData);
      }
    }
  }

  public void unregisterDownloadListener() {
    // Must be called when the adapter is discarded, because the LoadManager singleton otherwise
    // keeps referencing it.
    LoadManager.getInstance().removeListener(this);
  }

  public void downloadEffect(int position) {
    if (position < 0) return;
    // The storage check (under 10 MB free) and the network check each show a toast and stop, and
    // both run before the position is bounds-checked.
    if (FileUtils.getAvailableStorageMb() < 10.0f) {
      AppToast.showText(mContext.getApplicationContext(),
        mContext.getString(R.string.s4));
      return;
    }
    if (!NetworkUtils.isNetworkAvailable(mContext)) {
      AppToast.showText(mContext.getApplicationContext(),
        mContext.getString(R.string.v3));
      return;
    }
    List<EffectData> dataList = getData();
    if (dataList.size() <= position) {
      return;
    }
    EffectData data = dataList.get(position);
    // Only items in state 0 start a download; items already downloading or ready are ignored.
    if (getDownloadState(data.serverData) != 0) {
      return;
    }
    if (!waitingDownload) {
      waitingDownload = true;
    }
    LoadManager.getInstance().downloadDataTo(data.serverData, ServerPathBuilder.musicDir);
  }

  public void cancelPendingPlay() {
    // Clearing the flag stops a later onDownloaded from scheduling a selection, and
    // removeCallbacks drops one already posted.
    waitingDownload = false;
    ThreadUtils.removeCallbacks(delayedPlayTask);
  }

  public void setExternalScrollListener(VideoEffectAdapter.ScrollListener listener) {
    externalScrollListener = listener;
  }

  public RecyclerView.OnScrollListener getScrollListener() {
    return scrollListener;
  }
}

/*
 * Backs a RecyclerView of music items. Each row shows a cover and either the duration or the
 * selection views, and the selected row also shows a Lottie visualizer whose animation follows the
 * playing flag. The adapter registers with the shared LoadManager in its constructor, and
 * callbacks for type 0 data move the matching visible row between states 0 (not downloaded), 2
 * (downloading) and 1 (downloaded). Clicking a not-downloaded item starts its download and arms
 * pendingAutoPlay; when a listed download then finishes, a task posted 500 ms later asks the
 * owning PhotoMusicFragment to select that row. unregisterListener and cancelPendingAutoPlay undo
 * the registration and the pending task.
 */
package com.torsavia.slideshow.edit.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.widget.CircularProgressView;
import com.torsavia.slideshow.edit.OnlineMusicClassifyFragment;
import com.torsavia.slideshow.edit.PhotoMusicFragment;
import com.torsavia.slideshow.edit.loaddata.DataListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.data.MusicData;


import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import utils.NetworkUtils;
import app.util.ThreadUtils;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import strings.StringDecoder;

import app.image.GlLog;

import app.util2.AppToast;
import app.util2.EmptyAttachListener;
import app.util2.FileUtils;
import app.util2.ThumbnailLoader2;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.ui3.ServerPathUtils;

import app.ui4.FragmentChecks;

public class MusicRecommendAdapter extends XBaseAdapter<MusicData> implements DataListener {

    /**
     * The owning fragment. It ties Glide loads to its lifecycle, gates cover loading through
     * isAdded, and receives the delayed select call only if it is a PhotoMusicFragment.
     */
    private Fragment fragment;
    private final LoadManager downloadManager;
    /**
     * Set once at construction; download events find their row in it by layout position.
     */
    private final RecyclerView recyclerView;
    /**
     * -1 means no row is selected; setSelectedPosition changes it and rebinds the whole list.
     */
    private int selectedPosition = -1;
    /**
     * Whether the selected row's visualizer should animate; bindAnimation and its attach listener
     * both read it.
     */
    private boolean playing;

    /**
     * Armed by onItemClick when it starts a download, and consumed by the next state-1 event for
     * any row found in this list.
     */
    private boolean pendingAutoPlay;
    /**
     * Row index handed to the delayed task; written just before the task is posted.
     */
    private int pendingPosition;

    /**
     * Posted 500 ms after a pending download completes; cancelPendingAutoPlay removes it.
     */
    private final Runnable delayedScrollTask = new Runnable() {
        @Override
        public void run() {
            GlLog.logMessage(StringDecoder.decode("", ""));
            // For any other fragment type nothing is selected, so the task only logs.
            if (fragment instanceof PhotoMusicFragment) {
                ((PhotoMusicFragment) fragment).handleItemSelect(pendingPosition);
            }
        }
    };


    public MusicRecommendAdapter(Context context, Fragment fragment, RecyclerView recyclerView) {
        super(context);
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        downloadManager = LoadManager.getInstance();
        // This registration is undone by unregisterListener.
        downloadManager.addListener(this);
    }

    @Override
    public void onDownloadProgress(ServerData serverData, int progress) {
        // Only type 0 data belongs to this list; events for a non-null ServerData of any other
        // type are dropped.
        if (serverData != null && serverData.type != 0) {
            return;
        }
        updateStateForServer(serverData, (byte) 2, progress);
    }

    @Override
    public void onDownloadStarted(ServerData serverData) {
        if (serverData != null && serverData.type != 0) {
            return;
        }
        updateStateForServer(serverData, (byte) 2, 0);
    }

    @Override
    public void onDownloaded(ServerData serverData, String savePath) {
        if (serverData != null && serverData.type != 0) {
            return;
        }
        updateStateForServer(serverData, (byte) 1, 0);
    }

    @Override
    public void onDownloadCancelled(ServerData serverData, int progress) {
        if (serverData != null && serverData.type != 0) {
            return;
        }
        // The toast needs an attached fragment whose activity exists and is not finishing, and it
        // is skipped while an OnlineMusicClassifyFragment is visible. The row reset below runs in
        // every case.
        if (fragment != null && fragment.isAdded() && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            if (!FragmentChecks.hasVisibleFragment(fragment.getActivity(), OnlineMusicClassifyFragment.class)) {
                AppToast.showTextOnMain(mContext, mContext.getString(R.string.e6));
            }
        }
        updateStateForServer(serverData, (byte) 0, 0);
    }

    @Override
    protected int getLayoutRes(int type) {
        return R.layout.hf;
    }

    @Override
    protected void convert(XBaseViewHolder holder, MusicData item) {
        // Every selection-dependent view below compares this holder position with
        // selectedPosition.
        LottieAnimationView visualizer = holder.getView(R.id.a3i);
        int position = holder.getAdapterPosition();
        // Local items without ServerData count as downloaded (state 1).
        byte state = getDownloadState(item.serverData);
        if (selectedPosition == position) {
            visualizer.setVisibility(View.VISIBLE);
            bindAnimation(visualizer);
        } else {
            visualizer.setVisibility(View.GONE);
            // Unselected rows stop their visualizer, so a recycled holder does not keep animating.
            visualizer.pauseAnimation();
            visualizer.cancelAnimation();
        }
        View txtName = holder.getView(R.id.e0);
        View content = holder.getView(R.id.a9e);

        txtName.setSelected(selectedPosition == position);
        // Passes progress 0, so a row in state 2 shows an indeterminate ring until the next
        // progress callback.
        updateItemViewState(state, content, 0);

        // These calls set the same two views (R.id.mk and R.id.yy) that updateItemViewState just
        // set, and override them. At bind time selection, not download state, decides them until a
        // download callback redraws the row.
        holder.setText(R.id.mk, item.duration)
                .setVisible(R.id.kn, selectedPosition == position)
                .setVisible(R.id.yy, selectedPosition == position);
        holder.setVisible(R.id.mk, selectedPosition != position);
        // Cover loading needs an attached fragment, because Glide.with(fragment) binds the request
        // to that fragment's lifecycle.
        if (fragment.isAdded()) {

            ImageView ivCover = holder.getView(R.id.aej);
            // A local item takes its thumbnail from the file at localPath, and the view shown for
            // pro items stays hidden.
            if (item.serverData == null) {
                ThumbnailLoader2.getInstance().loadThumbnail(mContext.getApplicationContext(), new File(item.localPath), ivCover);
                holder.setVisible(R.id.a4e, false);
            } else {
                RequestOptions glideOptions = new RequestOptions()
                        .centerCrop();
                // Cover URL is a decoded prefix plus item.previewUrl, resolved by ServerPathUtils,
                // cached on disk and center-cropped.
                Glide.with(fragment)
                        .load(ServerPathUtils.resolve(StringDecoder.decode("", "") + item.previewUrl))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.a7i).error(R.drawable.a7i)
                        .apply(glideOptions)
                        .into(ivCover);
                holder.setVisible(R.id.a4e, item.isPro);
            }
        }
    }

    public void bindAnimation(LottieAnimationView animation) {
        try {
            // Loads a decoded asset name and loops it forever. Any Throwable while setting it up
            // hides the visualizer instead of failing the bind.
            animation.setAnimation(StringDecoder.decode("", ""));
            animation.setRepeatCount(ValueAnimator.INFINITE);
            if (playing) {
                animation.playAnimation();
            } else {
                animation.pauseAnimation();
            }
            // Reattaching to a window replays or pauses by the current playing flag, and detaching
            // cancels the animation.
            animation.addOnAttachStateChangeListener(new EmptyAttachListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (playing) {
                        animation.playAnimation();
                    } else {
                        animation.pauseAnimation();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    animation.cancelAnimation();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            animation.setVisibility(View.GONE);
        }
    }

    // state: 0 = not downloaded, 1 = downloaded, 2 = downloading
    private void updateItemViewState(byte state, View view, int progress) {
        // Looks up four status views of a music row; if any is missing, the method returns without
        // changes.
        View defaultIcon = view.findViewById(R.id.aic);
        View downloadingIcon = view.findViewById(R.id.yy);
        View txtTimeLength = view.findViewById(R.id.mk);
        CircularProgressView circularProgressView = view.findViewById(R.id.m8);
        if (defaultIcon == null
                || downloadingIcon == null
                || txtTimeLength == null
                || circularProgressView == null) {
            return;
        }

        // Same state scheme as the comment above; other values change nothing.
        switch (state) {
            case 0:
                defaultIcon.setVisibility(View.VISIBLE);
                circularProgressView.setVisibility(View.GONE);
                downloadingIcon.setVisibility(View.GONE);
                txtTimeLength.setVisibility(View.VISIBLE);
                break;
            // Downloaded differs from not-downloaded only in hiding the default icon; the duration
            // stays visible in both.
            case 1:
                defaultIcon.setVisibility(View.GONE);
                circularProgressView.setVisibility(View.GONE);
                downloadingIcon.setVisibility(View.GONE);
                txtTimeLength.setVisibility(View.VISIBLE);
                break;
            case 2:
                defaultIcon.setVisibility(View.GONE);
                downloadingIcon.setVisibility(View.VISIBLE);
                circularProgressView.setVisibility(View.VISIBLE);
                txtTimeLength.setVisibility(View.GONE);
                boolean indeterminate = circularProgressView.isIndeterminate();
                // Progress 0 spins the ring indeterminately; any other value sets a fixed ring at
                // that value.
                if (progress == 0) {
                    if (!indeterminate) {
                        circularProgressView.setIndeterminate(true);
                    }
                } else {
                    if (indeterminate) {
                        circularProgressView.setIndeterminate(false);
                    }
                    circularProgressView.setProgress(progress);
                }
                break;
        }
    }

    private void updateStateForServer(ServerData serverData, byte state, int progress) {
        // Returns -1 when no listed item has a non-empty serverID equal to the event's.
        int position = findPositionByServerId(serverData);
        if (position == -1) {
            return;
        }

        if (recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(position);
            // The row view is redrawn only when on screen, but the auto-play check below runs for
            // off-screen rows too.
            if (viewHolder != null) {
                updateItemViewState(state, viewHolder.itemView, progress);
            }
            // Example: a click arms pendingAutoPlay, and the download later finishes for position
            // 3. pendingPosition becomes 3 and the select runs 500 ms later. The flag is cleared
            // first, so one arming leads to at most one select.
            if (state == 1 && pendingAutoPlay) {
                pendingAutoPlay = false;
                pendingPosition = position;
                ThreadUtils.postDelayed(delayedScrollTask, 500L);
            }
        }
    }

    private boolean isDownloaded(ServerData serverData) {
        // Checks the file at the path ServerPathBuilder derives from the data; isReady uses this
        // to confirm a state-1 report.
        String localPath = ServerPathBuilder.getPathForData(serverData);
        return new File(localPath).exists();
    }

    private byte getDownloadState(ServerData serverData) {
        // No ServerData means a local item, which is treated as available.
        if (serverData == null) {
            return 1;
        }
        return downloadManager.getDownloadState(serverData);
    }

    private int findPositionByServerId(ServerData serverData) {
        List<MusicData> list = getData();
        if (list.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            MusicData templateData = list.get(i);
            if (templateData == null) {
                continue;
            }
            ServerData theme = templateData.serverData;
            if (theme == null) {
                continue;
            }

            if (!TextUtils.isEmpty(theme.serverID)
                    && TextUtils.equals(theme.serverID, serverData.serverID)) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void unregisterListener() {
        downloadManager.removeListener(this);
    }

    /**
     * True for local items, or when LoadManager reports state 1 and the file exists. A state-1
     * item whose file is gone counts as not ready.
     */
    public boolean isReady(MusicData item) {
        ServerData serverData = item.serverData;
        if (serverData == null) {
            return true;
        }

        byte state = getDownloadState(serverData);
        if (state == 1) {
            if (!isDownloaded(serverData)) {
                state = 0;
            }
        }

        if (state == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void onItemClick(MusicData item) {
        ServerData serverData = item.serverData;
        if (serverData == null) {
            return;
        }

        // Needs at least 10.0 from getAvailableStorageMb and an available network before any
        // download; each failed check shows its own toast and returns.
        float storage = FileUtils.getAvailableStorageMb();
        if (storage < 10.0f) {
            AppToast.showText(mContext.getApplicationContext(), mContext.getString(R.string.s4));
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            AppToast.showText(mContext.getApplicationContext(), mContext.getString(R.string.v3));
            return;
        }
        byte state = getDownloadState(item.serverData);
        // Only state 0 starts a download; a click while downloading or after the download finishes
        // does nothing here.
        if (state == 0) {
            if (!pendingAutoPlay) {
                pendingAutoPlay = true;
            }
            LoadManager.getInstance().downloadData(serverData);
        }
    }


    public MusicData getDataAt(int position) {
        List<MusicData> mData = getData();
        // Out-of-range positions, including -1 for no selection, return null instead of throwing.
        if (position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row, since both the previously selected row and the new one need
        // redrawing.
        notifyDataSetChanged();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Updates the visible visualizer directly, without a rebind. If the selected row's view is
        // not available, the new flag takes effect at its next bind or window attach.
        int position = this.selectedPosition;
        if (position != -1) {
            LottieAnimationView visualizer = (LottieAnimationView) getViewByPosition(position, R.id.a3i);
            if (visualizer == null) {
                return;
            }
            if (playing) {
                visualizer.playAnimation();
            } else {
                visualizer.pauseAnimation();
            }
        }
    }

    public void cancelDownloads() {
        // Asks LoadManager to refresh the state of each item that has ServerData; null items and
        // local items are skipped.
        List<MusicData> list = getData();
        if (list.isEmpty()) {
            return;
        }
        for (MusicData templateData : list) {
            if (templateData == null) {
                continue;
            }
            ServerData serverData = templateData.serverData;
            if (serverData == null) {
                continue;
            }

            downloadManager.refreshDownloadState(serverData);
        }
    }

    public void cancelPendingAutoPlay() {
        // Clears the armed flag and removes an already posted select task, so no auto-select runs
        // after this call.
        pendingAutoPlay = false;
        ThreadUtils.removeCallbacks(delayedScrollTask);
    }
}

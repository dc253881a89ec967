/*
 * Binds downloadable music entries into a RecyclerView list and keeps each row's download,
 * selection and playback visuals in step with the shared LoadManager. The adapter registers itself
 * as a DataListener in its constructor. Its download start, progress, finish and cancel callbacks
 * find the matching row by server ID and repaint only that row's visible holder. One row is
 * treated as selected through selectedServerId, and only that row shows the animation, the extra
 * view and active click targets. Clicks go to a MusicActionListener, and a download begun through
 * startDownload triggers a delayed row click in the owning fragment once it finishes.
 */
package com.torsavia.slideshow.edit.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.instashot.widget.CircularProgressView;
import com.torsavia.slideshow.edit.OnlineMusicClassifyFragment;
import com.torsavia.slideshow.edit.OnlineMusicFragment;
import com.torsavia.slideshow.edit.loaddata.DataListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.UserSelectionStore;
import com.torsavia.slideshow.edit.loaddata.data.MusicData;
import com.torsavia.slideshow.utils.view.MarqueeTextView;

import app.ui3.ServerPathUtils;
import app.ui4.FragmentUtils;
import app.util.ThreadUtils;
import utils.NetworkUtils;
import app.util2.AppToast;
import app.util2.EmptyAttachListener;
import app.util2.FileUtils;

import options.CellStyle;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class OnlineMusicAdapter extends XBaseAdapter<MusicData> implements DataListener, View.OnClickListener {
    private final RecyclerView recyclerView;
    private final LoadManager downloadManager;
    private final Fragment fragment;
    private MusicActionListener listener;
    /**
     * Server ID of the selected row; null, or an ID missing from the list, leaves no row selected
     * because indexOfServerId then returns -1.
     */
    private String selectedServerId;
    /**
     * Drives the play/pause icon and the Lottie animation of the selected row; setPlaying changes
     * it and rebinds every row.
     */
    private boolean isPlaying;
    /**
     * View placed in the selected row's container on each bind of that row.
     */
    private View extraView;
    /**
     * Armed by startDownload and cleared either by cancelPendingTask or by the first DOWNLOADED
     * update that reaches any visible row, so one arming produces at most one delayed row click.
     */
    private boolean pendingAutoPlay;
    /**
     * Kept so that cancelPendingTask can remove the delayed row click before it runs.
     */
    private Runnable pendingRunnable;

    public OnlineMusicAdapter(Context context,
                              MusicActionListener musicListener,
                              Fragment fragment,
                              RecyclerView recyclerView, View emtpyView) {
        super(context);
        this.emptyView = emtpyView;
        this.listener = musicListener;
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        downloadManager = LoadManager.getInstance();
        // The constructor registers with the shared LoadManager instance; unregisterListener
        // removes this registration.
        downloadManager.addListener(this);
    }

    // Download states reported by LoadManager
    private static final byte UNDOWNLOAD = 0;
    private static final byte DOWNLOADED = 1;
    private static final byte DOWNLOADING = 2;
    private View emptyView;

    /**
     * Linear scan returning the first row whose non-empty serverID equals the given one, or -1.
     * Rows with null MusicData or null ServerData are skipped, and an empty ID never matches, so
     * entries without IDs are not mistaken for each other.
     */
    private int indexOfServerData(ServerData serverData) {
        final List<MusicData> data = getData();
        if (data.isEmpty()) return -1;
        for (int i = 0; i < data.size(); i++) {
            MusicData musicData = data.get(i);
            if (musicData == null) continue;
            ServerData data1 = musicData.serverData;
            if (data1 != null && !TextUtils.isEmpty(data1.serverID)
                    && TextUtils.equals(data1.serverID, serverData.serverID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Forwards a row index to whichever of the two fragment types owns the list, but only while
     * that fragment is added; any other fragment type is ignored.
     */
    private void scrollFragmentTo(final int position) {
        if (!(fragment instanceof OnlineMusicFragment) &&
                (!(fragment instanceof OnlineMusicClassifyFragment))) {
            return;
        }

        if (fragment instanceof OnlineMusicFragment && fragment.isAdded()) {
            ((OnlineMusicFragment) fragment).onMusicItemClick(position);
        } else if (fragment instanceof OnlineMusicClassifyFragment && fragment.isAdded()) {
            ((OnlineMusicClassifyFragment) fragment).onItemClicked(position);
        }
    }

    /**
     * Repaints the select marker, download button and progress ring of one row for a download
     * state. position is compared with the selected row's index, so a finished download shows the
     * select marker only on the selected row. If the layout lacks any of the three views, nothing
     * changes.
     */
    private void updateItemState(byte status, View view, int progress, int position) {
        final View select = view.findViewById(R.id.ail);
        final View download = view.findViewById(R.id.aib);
        final CircularProgressView progressView = view.findViewById(R.id.m8);
        int selectedIndex = indexOfServerId(selectedServerId);
        if (select == null || download == null || progressView == null) {
            return;
        }
        switch (status) {
            case DOWNLOADING:
                download.setVisibility(View.GONE);
                select.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                boolean indeterminate = progressView.isIndeterminate();
                // Progress 0 means no amount is known yet, and onDownloadStarted passes 0, so the
                // ring spins indeterminately; a later progress of 40 switches it to determinate
                // and sets it to 40.
                if (progress == 0) {
                    if (!indeterminate) {
                        progressView.setIndeterminate(true);
                    }
                } else {
                    if (indeterminate) {
                        progressView.setIndeterminate(false);
                    }
                    progressView.setProgress(progress);
                }
                break;
            case DOWNLOADED:
                download.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                select.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
                break;
            case UNDOWNLOAD:
                download.setVisibility(View.VISIBLE);
                select.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only a row that is currently laid out has a holder. Rows off screen are not touched here and
     * take their state from getDownloadState when convert binds them.
     */
    private void updateItemForServer(ServerData serverData, byte status, int progress) {
        int index = indexOfServerData(serverData);
        if (index != -1 && recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(index);
            if (holder != null) {
                updateItemState(status, holder.itemView, progress, index);
                // The lambda captures the row index at the moment the download finished, and the
                // click reaches the fragment 500 ms later. Clearing the flag stops later finished
                // downloads from triggering another click.
                if (status == DOWNLOADED && pendingAutoPlay) {
                    pendingRunnable = () -> scrollFragmentTo(index);
                    ThreadUtils.postDelayed(pendingRunnable, 500);
                    pendingAutoPlay = false;
                }
            }
        }
    }


    /**
     * Checks the expected local file path for the data; isMusicReady uses it to reject a
     * DOWNLOADED state whose file no longer exists.
     */
    private boolean isDownloaded(ServerData data) {
        final File file = new File(ServerPathBuilder.getPathForData(data));
        return file.exists();
    }

    /**
     * Null data counts as not downloaded; otherwise the state is whatever LoadManager reports.
     */
    private byte getDownloadState(ServerData data) {
        if (data == null) return UNDOWNLOAD;
        return downloadManager.getDownloadState(data);
    }


    /**
     * Returns the list position of the first entry with this server ID, or -1 for a null or empty
     * ID or no match; indexOf locates that entry by equality.
     */
    public int indexOfServerId(String musicId) {
        final List<MusicData> data = getData();
        final MusicData musicData = findMusicByServerId(musicId);
        if (musicData != null && data.contains(musicData)) {
            return data.indexOf(musicData);
        }
        return -1;
    }

    public String getSelectedServerId() {
        return selectedServerId;
    }


    /**
     * Ready only when LoadManager reports DOWNLOADED and the file still exists on disk. For
     * example, a DOWNLOADED entry whose file was deleted is downgraded to UNDOWNLOAD and reports
     * false. musicData must not be null.
     */
    public boolean isMusicReady(MusicData musicData) {
        final ServerData data = musicData.serverData;
        byte state = getDownloadState(data);
        state = state == DOWNLOADED && !isDownloaded(data) ? UNDOWNLOAD : state;
        return state == DOWNLOADED;
    }

    /**
     * Loads the animation, loops it forever and matches it to isPlaying. The attach listener
     * re-applies isPlaying whenever the view is attached again and cancels the animation on
     * detach. Any failure during setup is logged and the view is hidden.
     */
    public void bindLottieAnimation(LottieAnimationView animationView) {
        try {
            animationView.setAnimation(StringDecoder.decode("", ""));
            animationView.setRepeatCount(ValueAnimator.INFINITE);
            if (isPlaying) {
                animationView.playAnimation();
            } else {
                animationView.pauseAnimation();
            }
            animationView.addOnAttachStateChangeListener(new EmptyAttachListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (isPlaying) {
                        animationView.playAnimation();
                    } else {
                        animationView.pauseAnimation();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    animationView.cancelAnimation();
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            animationView.setVisibility(View.GONE);
        }
    }

    /**
     * Disarms auto-play and removes the queued row click if one was posted; with nothing pending
     * it only clears the flag.
     */
    public void cancelPendingTask() {
        pendingAutoPlay = false;
        if (pendingRunnable != null) {
            ThreadUtils.removeCallbacks(pendingRunnable);
        }
    }

    /**
     * Full rebind so the selected row swaps its play icon and starts or pauses its animation.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
        notifyDataSetChanged();
    }


    public void setExtraView(View extraView) {
        this.extraView = extraView;
    }

    /**
     * Full rebind because both the old and the new selected row must be redrawn.
     */
    public void setSelectedServerId(String selectedServerId) {
        this.selectedServerId = selectedServerId;
        notifyDataSetChanged();
    }

    @Override
    public void onDownloaded(ServerData serverData, String path) {
        // Only ServerData of type 0 is handled; every download callback here has the same guard.
        if (serverData != null && serverData.type != 0) return;
        updateItemForServer(serverData, DOWNLOADED, 0);
        // Notify Fragment
        try {
            OnlineMusicClassifyFragment musicClassifyFragment;
            if (fragment instanceof OnlineMusicFragment) {
                musicClassifyFragment = (OnlineMusicClassifyFragment) FragmentUtils.findActiveFragment(
                        ((OnlineMusicFragment) fragment).getActivity(), OnlineMusicClassifyFragment.class);
                if (musicClassifyFragment == null) return;
            } else if (fragment instanceof OnlineMusicClassifyFragment) {
                if (((OnlineMusicClassifyFragment) fragment).getTabIndex() != 1) return;
                musicClassifyFragment = (OnlineMusicClassifyFragment) fragment;
            } else {
                return;
            }
            musicClassifyFragment.reloadMusicList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.h3;
    }

    @Override
    public void onDownloadStarted(ServerData serverData) {
        if (serverData != null && serverData.type != 0) return;
        updateItemForServer(serverData, DOWNLOADING, 0);
    }


    @Override
    public void onClick(View v) {
        Object data = v.getTag();
        switch (v.getId()) {
            case R.id.ail:
                if (data instanceof MusicData && listener != null) {
                    listener.onUseMusic((MusicData) data);
                }
                break;
            case R.id.sb:
                if (data instanceof MusicData && listener != null) {
                    listener.onPlayPauseMusic((MusicData) data);
                }
                break;
            case R.id.a19:
                if (data instanceof MusicData && listener != null) {
                    listener.onSelectMusic((MusicData) data);
                }
                break;
            case R.id.je:
                if (data instanceof MusicData && listener != null) {
                    listener.onFavoriteMusic((MusicData) data);
                }
                break;
        }
    }

    @Override
    public void onDownloadCancelled(ServerData serverData, int reason) {
        if (serverData != null && serverData.type != 0) return;
        // Only the category fragment shows a cancellation toast; in either case the row goes back
        // to the not-downloaded look.
        if (fragment instanceof OnlineMusicClassifyFragment) {
            AppToast.showTextOnMain(mContext, mContext.getString(R.string.e6));
        }
        updateItemForServer(serverData, UNDOWNLOAD, 0);
    }

    /**
     * Asks LoadManager to refresh the download state of every entry's ServerData, skipping null
     * entries and null data.
     */
    public void cancelAllDownloads() {
        final List<MusicData> data = getData();
        if (data.isEmpty()) return;
        for (MusicData musicData : data) {
            if (musicData == null) continue;
            ServerData serverData = musicData.serverData;
            if (serverData == null) continue;
            downloadManager.refreshDownloadState(serverData);
        }
    }

    @Override
    protected void convert(XBaseViewHolder helper, MusicData item) {
        final LottieAnimationView lottieView = helper.getView(R.id.a3i);
        final ViewGroup llContainer = helper.getView(R.id.a92);
        final View itemLayout = helper.getView(R.id.vf);
        final View select = helper.getView(R.id.ail);
        final ImageView download = helper.getView(R.id.sb);
        final View util = helper.getView(R.id.a19);
        final MarqueeTextView tvName = helper.getView(R.id.a18);
        final View layout = helper.getView(R.id.je);
        final ImageView ivLike = helper.getView(R.id.ut);
        // A row is selected when its adapter position equals the list index of selectedServerId;
        // with no match that index is -1 and no row is selected.
        int itemPosition = helper.getAdapterPosition();
        boolean isPlaySelected = indexOfServerId(selectedServerId) == itemPosition;
        boolean isShowDownload = !isPlaySelected;


        helper.setText(R.id.a18, item.musicName)
                .setText(R.id.mk, item.duration)
                .setVisible(R.id.ail, isPlaySelected)
                .setVisible(R.id.yy, isPlaySelected)
                .setVisible(R.id.a13, isPlaySelected)
                .setVisible(R.id.a4e, item.isPro)
                .setVisible(R.id.aib, isShowDownload);

        tvName.setMarqueeEnable(isPlaySelected);
        boolean enable = isPlaySelected;
        // Only the selected row keeps listeners and tags on these three views; other rows get
        // neither, so they are not clickable through onClick.
        if (enable) {
            select.setOnClickListener(this);
            download.setOnClickListener(this);
            util.setOnClickListener(this);
            select.setTag(item);
            download.setTag(item);
            util.setTag(item);
        } else {
            select.setOnClickListener(null);
            download.setOnClickListener(null);
            util.setOnClickListener(null);
            select.setTag(null);
            download.setTag(null);
            util.setTag(null);
        }
        util.setClickable(enable);
        // The favorite icon shows whether the user selection store holds this entry's server ID;
        // entries without ServerData always get the second icon.
        ivLike.setImageResource(item.serverData != null && UserSelectionStore.getInstance(mContext).containsName(item.serverData.serverID)
                ? R.drawable.ps
                : R.drawable.pt
        );

        // This view stays clickable on every row, selected or not.
        layout.setTag(item);
        layout.setOnClickListener(this);

        llContainer.setVisibility(isPlaySelected ? View.VISIBLE : View.GONE);
        download.setVisibility(isPlaySelected ? View.VISIBLE : View.GONE);
        itemLayout.setSelected(isPlaySelected);

        // Image loading is tied to the fragment through Glide.with(fragment), so it is skipped
        // once the fragment is no longer added.
        if (fragment.isAdded()) {
            ImageView imageView = helper.getView(R.id.icon);
            final CellStyle shape = new CellStyle().applyShape();
            Glide.with(fragment)
                    .load(ServerPathUtils.resolve(StringDecoder.decode("", "") + item.previewUrl))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.a7i)
                    .error(R.drawable.a7i)
                    .apply(shape)
                    .into(imageView);
        }

        int iconRes = R.drawable.a1a;
        if (isPlaySelected) {
            lottieView.setVisibility(View.VISIBLE);
            bindLottieAnimation(lottieView);
            download.setImageResource(isPlaying ? R.drawable.zv : iconRes);
            // A View can have only one parent, so extraView is removed from the row that held it
            // before it is added here.
            if (extraView != null) {
                if (extraView.getParent() != null) {
                    ((ViewGroup) extraView.getParent()).removeView(extraView);
                }
                llContainer.removeAllViews();
                llContainer.addView(extraView);
            }
        } else {
            download.setImageResource(R.drawable.a1a);
            lottieView.setVisibility(View.GONE);
            lottieView.pauseAnimation();
            lottieView.cancelAnimation();
            llContainer.removeAllViews();
        }
        // Runs last, so the download-state visibility of the select marker and download button
        // overrides the values set in the setVisible chain above.
        updateItemState(getDownloadState(item.serverData), itemLayout, 0, itemPosition);
    }

    public void unregisterListener() {
        downloadManager.removeListener(this);
    }

    @Override
    public void onDownloadProgress(ServerData serverData, int progress) {
        if (serverData != null && serverData.type != 0) return;
        updateItemForServer(serverData, DOWNLOADING, progress);
    }

    /**
     * Requires at least 10 MB of free storage and an available network, and shows a toast when
     * either is missing. Only an entry not yet downloaded is queued. The auto-play flag is then
     * armed, so the next finished download of a visible row opens that row.
     */
    public void startDownload(MusicData data) {
        ServerData serverData = data.serverData;
        if (serverData == null) return;
        if (FileUtils.getAvailableStorageMb() < 10) {
            AppToast.showText(mContext.getApplicationContext(), mContext.getString(R.string.s4));
        } else {
            boolean hasAvailableNetwork = NetworkUtils.isNetworkAvailable(mContext);
            if (hasAvailableNetwork) {
                if ((getDownloadState(data.serverData)) == UNDOWNLOAD) {
                    if (!pendingAutoPlay) {
                        pendingAutoPlay = true;
                    }
                    LoadManager.getInstance().downloadData(serverData);
                }
            } else {
                AppToast.showText(mContext.getApplicationContext(), mContext.getString(R.string.v3));
            }
        }
    }

    /**
     * Bounds-checked access; any index outside 0..size-1 returns null.
     */
    public MusicData getMusicAt(int startIndex) {
        List<MusicData> data = getData();
        if (startIndex >= 0 && startIndex < data.size()) {
            return data.get(startIndex);
        }
        return null;
    }


    /**
     * Returns the first entry whose ServerData has exactly this ID, or null for a null or empty
     * ID, an empty list or no match.
     */
    public MusicData findMusicByServerId(String serverId) {
        List<MusicData> data = getData();
        if (!TextUtils.isEmpty(serverId)) {
            if (data.size() > 0) {
                for (MusicData musicData : data) {
                    ServerData serverData = musicData.serverData;
                    if (serverData != null && serverId.equals(serverData.serverID)) {
                        return musicData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Callbacks for row actions; each one receives the MusicData stored in the tag of the clicked
     * view.
     */
    public interface MusicActionListener {
        void onUseMusic(MusicData data);

        void onSelectMusic(MusicData data);

        void onFavoriteMusic(MusicData data);

        void onPlayPauseMusic(MusicData data);
    }

}

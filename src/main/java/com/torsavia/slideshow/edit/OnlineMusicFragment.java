/*
 * Shows one category's online tracks in a list headed by a playback seek bar and time label, and
 * lets the user download, play, favourite, inspect or pick a track. MusicPlayPresenter drives
 * playback and reports back through the MusicPlayView methods here, while the adapter calls the
 * MusicActionListener methods and the header seek bar calls the SeekCallbacks methods. The
 * adapter, header view and seek bar are created in onViewCreated and shared by those callbacks,
 * most of which skip their work while adapter or seekBar is null. Tracks from the presenter pass
 * through filterByClassify, using the category read from the fragment arguments.
 */
package com.torsavia.slideshow.edit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalralin.baseutils.widget.ScrollOnOFFLinearLayoutManager;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsavia.slideshow.edit.adapter.OnlineMusicAdapter;
import com.torsavia.slideshow.edit.loaddata.data.MusicData;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.utils.view.AudioSeekBar;
import com.torsavia.slideshow.utils.view.InputSurface;

import app.util.DensityUtils;
import app.util.DisplayUtils;

import app.model.SelectMusicEvent;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.util2.EventBusHelper;
import app.util2.ViewUtils;
import app.image.GlLog;
import app.ui3.LabelResolver;
import app.ui4.FragmentUtils;
import app.edit.presenter.MusicPlayPresenter;
import notch.NotchPadding;
import notch.NotchSupport;
import views.MusicPlayView;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class OnlineMusicFragment extends BaseMvpFragment<MusicPlayView, MusicPlayPresenter> implements MusicPlayView, InputSurface.SeekCallbacks, OnlineMusicAdapter.MusicActionListener {
    private View headerView;
    private TextView tvTime;
    private AudioSeekBar seekBar;
    private OnlineMusicAdapter adapter;
    @BindView(R.id.af_)
    View toolbar;
    @BindView(R.id.wi)
    View ivBack;
    @BindView(R.id.aht)
    TextView tvOnlineClassify;
    @BindView(R.id.yj)
    View loadingView;
    @BindView(R.id.a7p)
    RecyclerView rvList;
    private String classify;

    // Keeps only the tracks whose classify (single or multi-valued) matches the selected category
    private List<MusicData> filterByClassify(List<MusicData> list) {
        // With no category, or with a null or empty list, the input list is returned as is, so
        // every track shows.
        if(TextUtils.isEmpty(classify) || list == null || list.size() <= 0) {
            return list;
        } else {
            List<MusicData> newList = new ArrayList<>();
            for(MusicData data : list) {
                if(!TextUtils.isEmpty(data.classify)) {
                    // A classify string that contains the separator is split into several category
                    // names, and each part is compared case-sensitively with the selected
                    // category.
                    if(data.classify.contains(StringDecoder.decode("", ""))) {
                        String[] classifyArray = data.classify.split(StringDecoder.decode("", ""));
                        if(classifyArray != null && classifyArray.length > 0) {
                            for (String temp : classifyArray) {
                                // There is no break, so a track whose parts repeat the category is
                                // added once per matching part.
                                if(temp.equals(classify)) {
                                    newList.add(data);
                                }
                            }
                        }
                    } else {
                        // A single-valued classify is compared ignoring case, and tracks with an
                        // empty classify never match.
                        if(classify.equalsIgnoreCase(data.classify)) {
                            newList.add(data);
                        }
                    }
                }
            }
            return newList;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.da;
    }

    @Override
    protected MusicPlayPresenter createPresenter(MusicPlayView view) {
        return new MusicPlayPresenter(view);
    }

    // Swallows touches so they do not reach the views below this fragment
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(OnlineMusicFragment::consumeTouch);
        // The header is inflated once here and handed both to the adapter and, later, to
        // setExtraView in updatePlayingTrack, so tvTime and seekBar live in the list's header
        // rather than in the fragment layout.
        headerView = View.inflate(context, R.layout.ic, null);
        tvTime = headerView.findViewById(R.id.kf);
        seekBar = headerView.findViewById(R.id.da);
        seekBar.setOnSeekBarChangeListener(this);
        rvList.setLayoutManager(new ScrollOnOFFLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rvList.setAdapter(adapter = new OnlineMusicAdapter(context, this, this, rvList, headerView));
        ivBack.setOnClickListener(this::onBackClick);
        adapter.bindToRecyclerView(rvList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                onMusicItemClick(position);
            }
        });

        // The category is read only when its key is present; otherwise classify stays null, the
        // title is left unchanged and filterByClassify keeps every track.
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey(StringDecoder.decode("", ""))) {
            classify = bundle.getString(StringDecoder.decode("", ""));
            tvOnlineClassify.setText(LabelResolver.getTransitionLabel(context, classify));
        }
    }

    private void onBackClick(View view) {
        openActivity(OnlineMusicFragment.class);
    }

    /**
     * A track that is not ready starts downloading. A ready track whose server id differs from the
     * selected one becomes selected and is toggled through the presenter. Tapping the already
     * selected track, or one without server data, does nothing.
     */
    public void onMusicItemClick(int position) {
        MusicData data = adapter.getMusicAt(position);
        if(data != null) {
            if(!adapter.isMusicReady(data)) {
                adapter.startDownload(data);
            } else if(data.serverData != null && data.serverData.serverID != null
                    && !data.serverData.serverID.equals(adapter.getSelectedServerId())) {
                adapter.setSelectedServerId(data.serverData.serverID);
                presenter.togglePlay(ServerPathBuilder.getPathForData(data.serverData));
            }
        }
    }

    @Override
    public void onSelectMusic(MusicData musicData) {
        showMusicInfoDialog(musicData);
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    private void copyTextToClipboard(TextView tvContent, AlertDialog dialog, View view) {
        // Copies the dialog's full info text (name, musician and link, formatted by the string
        // resource) as plain text with an empty label, confirms with a toast, and closes the
        // dialog.
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(StringDecoder.decode("", ""));
        ClipData cData = ClipData.newPlainText("", tvContent.getText());
        cm.setPrimaryClip(cData);
        AppToast.showText(this.context, this.context.getString(R.string.d9));
        dialog.dismiss();
    }

    private void showMusicInfoDialog(MusicData data) {
        if(data == null) {
           return;
        }
        // show() runs before the lookups below because the dialog's content view is installed when
        // it is shown. The width is then set to the screen width minus the pixels returned for 48
        // dp, and the transparent window background leaves only the layout's own drawing visible.
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(R.layout.bt).show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (DisplayUtils.getScreenWidth(this.context) - DensityUtils.dpToPx(this.context, 48.0F));
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = dialog.findViewById(R.id.ah_);
        TextView tvContent = dialog.findViewById(R.id.age);
        TextView btnClose = dialog.findViewById(R.id.ew);
        TextView btnCopy = dialog.findViewById(R.id.ez);
        // If any of the four views is missing, the dialog still appears, but empty and without
        // button handlers.
        if(tvTitle != null && tvContent != null && btnClose != null && btnCopy != null) {
            tvTitle.setText(data.musicName);
            tvContent.setText(getString(R.string.mg, data.musicName, data.musician, data.link));
            btnClose.setOnClickListener(view -> dismissDialog(dialog, view));
            btnCopy.setOnClickListener(view -> copyTextToClipboard(tvContent, dialog, view));
        }
    }

    @Override
    public void onNotchInfo(NotchSupport.NotchInfo notchInfo) {
        super.onNotchInfo(notchInfo);
        NotchPadding.addTopMargin(toolbar, notchInfo);
    }

    @Override
    public void showMusicList(List<MusicData> list) {
        // New data is filtered before it reaches the adapter, and any downloads still running for
        // the old list are then cancelled.
        if(adapter != null) {
            adapter.setNewData(filterByClassify(list));
            adapter.cancelAllDownloads();
        }
    }

    @Override
    public void updatePlaybackProgress(int playbackTime) {
        boolean isPlaying = presenter.isAudioPlaying();
        GlLog.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + playbackTime + StringDecoder.decode("", "") + isPlaying);
        // Progress is the playback time divided by the presenter's getProgress value as a float;
        // for example, 1500 over 6000 gives 0.25.
        seekBar.setProgress((float) playbackTime / presenter.getProgress());
        tvTime.setText(AppUtils.formatDuration(playbackTime));
        // When playback is not running and the time is zero, hideLoading clears the adapter's
        // playing flag.
        if(!isPlaying && playbackTime == 0) {
            hideLoading();
        }
    }

    @Override
    public void showLoadingIndicator(boolean isLoading) {
        if(adapter != null) {
            // The loading flag is forwarded to the adapter's setPlaying, which hideLoading also
            // calls with false.
            adapter.setPlaying(isLoading);
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        ViewUtils.setVisibleOrGone(loadingView, visible);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adapter != null) {
            adapter.cancelPendingTask();
        }
    }

    @Override
    public void hideLoading() {
        if(adapter != null) {
            adapter.setPlaying(false);
        }
    }

    @Override
    public void updatePlayingTrack(int musicDuration, String musicPath) {
        GlLog.logErrorWithTag(StringDecoder.decode("", ""), StringDecoder.decode("", "") + musicDuration);
        if(seekBar != null && !TextUtils.isEmpty(musicPath)) {
            // The duration is multiplied by 1000 before it reaches the seek bar, so 30 becomes
            // 30000; an empty path leaves the seek bar's audio unchanged.
            seekBar.setAudio(musicPath, musicDuration * 1000);
        }
        if(adapter != null) {
            // Re-attaching the header and refreshing every row lets the list show the header for
            // the new track.
            adapter.setExtraView(headerView);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProgressChanged(InputSurface timelineView, float progress) {
        presenter.seekAudio(progress);
    }

    @Override
    public void onDragStateChanged(InputSurface timelineView, boolean scrubbing) {
        // Any drag-state change turns off vertical list scrolling, whatever the value of
        // scrubbing, so the list stays still while the seek bar is dragged; onSeek turns scrolling
        // back on.
        if(rvList != null && rvList.getLayoutManager() != null
                && rvList.getLayoutManager() instanceof ScrollOnOFFLinearLayoutManager) {
            ((ScrollOnOFFLinearLayoutManager) rvList.getLayoutManager()).setVerticalScrollEnabled(false);
        }
    }

    @Override
    public void onSeek(InputSurface timelineView, float progress, int state) {
        if(rvList != null && rvList.getLayoutManager() != null
                && rvList.getLayoutManager() instanceof ScrollOnOFFLinearLayoutManager) {
            ((ScrollOnOFFLinearLayoutManager) rvList.getLayoutManager()).setVerticalScrollEnabled(true);
        }
    }

    @Override
    public void onUseMusic(MusicData data) {
        // The chosen track's server path, name and duration are posted on the event bus before the
        // two openActivity calls run.
        SelectMusicEvent event = new SelectMusicEvent(ServerPathBuilder.getPathForData(data.serverData),
                data.musicName, data.duration);
        EventBusHelper.getInstance().postEvent(event);
        openActivity(OnlineMusicFragment.class);
        openActivity(OnlineMusicClassifyFragment.class);
    }

    @Override
    public void onPlayPauseMusic(MusicData data) {
        presenter.togglePlay(ServerPathBuilder.getPathForData(data.serverData));
    }

    @Override
    public void onFavoriteMusic(MusicData data) {
        // After the favourite is toggled, this list is redrawn and an active
        // OnlineMusicClassifyFragment, if one is found, reloads its list so both screens show the
        // change.
        presenter.toggleFavorite(data);
        adapter.notifyDataSetChanged();
        Fragment collectionFragment = FragmentUtils.findActiveFragment(activity,
                OnlineMusicClassifyFragment.class);
        if(collectionFragment instanceof OnlineMusicClassifyFragment) {
            ((OnlineMusicClassifyFragment) collectionFragment).reloadMusicList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(adapter != null) {
            // Teardown unregisters the adapter's listener and releases the seek bar's audio.
            adapter.unregisterListener();
        }
        if(seekBar != null) {
            seekBar.releaseAudio();
        }
    }
}

/*
 * Shows a horizontal list of music and lets the user pick a track for the edit, open a local
 * picker, browse online categories, extract audio from a video, or choose no music. A tap goes
 * through onItemClick and handleItemSelect to selectMusic, which marks the item and publishes the
 * choice through the presenter or EventBus. EventBus events from other screens rebuild the list or
 * insert a track at the top and select it. Child screens are added to container R.id.r9 on the
 * back stack, each guarded by a check that it is not already visible.
 */
package com.torsavia.slideshow.edit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;

import butterknife.BindView;

import com.jalralin.baseutils.widget.SmoothScrollerLinearLayoutManager;
import com.jalralin.instashot.VideoEditActivity;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.fragment.video.VideoAudioCutFragment;
import com.jalralin.instashot.fragment.video.VideoPickerFragment;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsavia.slideshow.edit.adapter.MusicRecommendAdapter;
import com.torsavia.slideshow.edit.event.ExtralAudioEvent;
import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ServerPathBuilder;
import com.torsavia.slideshow.edit.loaddata.data.MusicData;
import com.torsavia.slideshow.pick.MusicPickerActivity;
import com.torsavia.slideshow.utils.view.ItemSpacingDecoration;

import app.billing.PurchaseManager;
import app.editor.presenter.MusicPresenter;
import app.log.AppLogger;
import app.model.SelectMusicEvent;
import app.model.Timeline;
import app.ui3.ServerPathUtils;
import app.ui4.FragmentChecks;
import app.util.BundleBuilder;
import app.util.DensityUtils;
import app.util.DisplayUtils;
import app.util.ThreadUtils;
import app.util2.AppToast;
import app.util2.SpeedScale;
import app.util2.EventBusHelper;
import app.util2.ViewUtils;

import views.PhotoMusicView;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class PhotoMusicFragment extends BaseMvpFragment<PhotoMusicView, MusicPresenter>
        implements PhotoMusicView, View.OnClickListener {
    @BindView(R.id.f7)
    View btnOnline;
    @BindView(R.id.f5)
    View btnLocal;
    @BindView(R.id.a9h)
    View selectNone;
    @BindView(R.id.a7p)
    RecyclerView rvList;
    /**
     * While this view is VISIBLE, most clicks and handleItemSelect return early.
     */
    @BindView(R.id.yj)
    View loadingView;
    @BindView(R.id.f2)
    View btnExtractAudio;

    /**
     * Kept so that selections can be scrolled to with an offset.
     */
    private LinearLayoutManager layoutManager;
    private MusicRecommendAdapter adapter;

    @Override
    protected String getLogTag() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dg;
    }

    @Override
    protected MusicPresenter createPresenter(PhotoMusicView view) {
        return new MusicPresenter(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending auto-play is cancelled when the fragment leaves the foreground.
        this.stopAdapterPlayback();
    }

    public void stopAdapterPlayback() {
        if (this.adapter != null) {
            this.adapter.cancelPendingAutoPlay();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnOnline.setOnClickListener(this);
        btnLocal.setOnClickListener(this);
        btnExtractAudio.setOnClickListener(this);
        selectNone.setOnClickListener(this);

        adapter = new MusicRecommendAdapter(this.context, this, rvList);
        layoutManager = new SmoothScrollerLinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL,
                false);
        // The decoration uses 12 dp for both spacing values.
        ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(this.context, DensityUtils.dpToPx(context, 12),
                DensityUtils.dpToPx(context, 12));
        rvList.setLayoutManager(layoutManager);
        rvList.addItemDecoration(itemDecoration);

        rvList.setAdapter(adapter);
        adapter.bindToRecyclerView(rvList);
        adapter.setOnItemClickListener((adapter_, view_, position) -> onItemClick(adapter_, view_, position));
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The event is reported only when a different item is tapped. Tapping the selected item
        // again opens the cut screen in handleItemSelect.
        if (this.adapter.getSelectedPosition() != position) {
            AppLogger.reportEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
        handleItemSelect(position);
        SmoothScrollerLinearLayoutManager.scrollToNearbyPosition(rvList,
                position, true);
    }

    @Override
    public void showMusicList(List<MusicData> musicList) {
        adapter.setNewData(musicList);
        adapter.cancelDownloads();
        // Two sources are combined: the music built for the current clip, and the music saved as
        // the edit music.
        MusicData selectedMusic = presenter.createMusicForClip();
        MusicData clipSelect = presenter.getEditMusic();
        if (selectedMusic != null) {
            // The download state is refreshed so the server item shows correctly in the new list.
            if (selectedMusic.serverData != null) {
                LoadManager.getInstance().refreshDownloadState(selectedMusic.serverData);
            }
            // For a recommended track, any saved edit music goes to the top, and the track is
            // found by its server path. An index of -1 leaves the selection and scroll unchanged.
            if (selectedMusic.isRecommend) {
                if (clipSelect != null) {
                    insertMusicAtTop(clipSelect, false);
                }
                int index = presenter.indexOfMusic(adapter.getData(), ServerPathBuilder.getPathForData
                        (selectedMusic.serverData));
                if (index >= 0) {
                    // The offset of a third of the screen width keeps the selected item away from
                    // the left edge.
                    layoutManager.scrollToPositionWithOffset(index,
                            (int) (DisplayUtils.getScreenWidth(context) /
                                    3F));
                    adapter.setSelectedPosition(index);
                }
            } else {
                // For a non-recommended track, it is saved as the edit music when none is saved
                // yet or when it carries an extracted-audio event. It is then placed first and
                // selected without publishing, because scrollTo is false.
                if (clipSelect == null || selectedMusic.extralAudioEvent != null) {
                    presenter.saveEditMusic(selectedMusic);
                }
                insertMusicAtTop(selectedMusic, false);
                selectMusic(selectedMusic, 0, false);
            }
        } else {
            // With nothing chosen, the saved edit music stays at the top and the "none" control is
            // shown selected.
            if (clipSelect != null) {
                insertMusicAtTop(clipSelect, false);
            }
            selectNone.setSelected(true);
        }

        // The play state shown follows the shared player.
        adapter.setPlaying(MediaPlayerWrapper.getInstance().isPlaying());
    }

    /**
     * Slot 0 holds at most one non-recommended item, which is replaced rather than stacked. For
     * example, [A, r1, r2] plus B gives [B, r1, r2], while [r1, r2] plus B gives [B, r1, r2].
     */
    private void insertMusicAtTop(MusicData musicData, boolean scrollTop) {
        if (adapter == null) {
            return;
        }
        List<MusicData> dataList = adapter.getData();
        MusicData top = dataList.get(0);
        if (top != null && !top.isRecommend) {
            dataList.remove(0);
        }
        dataList.add(0, musicData);
        adapter.setNewData(dataList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f5:
                // The player and pending auto-play are paused before the picker activity opens.
                // The transition must follow startActivity.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    return;
                }
                presenter.pausePlayer();
                adapter.cancelPendingAutoPlay();
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                startActivity(new Intent(context, MusicPickerActivity.class));
                activity.overridePendingTransition(R.anim.v, R.anim.w);
                break;
            case R.id.f7:
                if (loadingView.getVisibility() == View.VISIBLE) {
                    return;
                }
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                adapter.cancelPendingAutoPlay();
                openOnlineClassify();
                break;
            case R.id.f2:
                // Unlike the other buttons, this one is not blocked by the loading view.
                adapter.cancelPendingAutoPlay();
                AppLogger.sendEvent(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                openVideoPicker();
                break;
            case R.id.a9h:
                if (loadingView.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Choosing no music clears the list selection, marks audio as picked, posts an
                // empty Timeline event and resumes the player.
                adapter.setSelectedPosition(-1);
                selectNone.setSelected(true);
                markAudioPicked();
                EventBusHelper.getInstance().postEvent(new Timeline());
                presenter.resumePlayer();
                if (activity instanceof VideoEditActivity) {
                    if (((VideoEditActivity) activity).isAudioPanelVisible() && !PurchaseManager.isPro()) {
                        ((VideoEditActivity) activity).setAudioPanelVisible(true);
                    }
                }
                break;
        }
    }

    @Subscribe
    public void onEvent(ExtralAudioEvent event) {
        // The clearCache flag is consumed. The saved edit music is reset and the flag is cleared,
        // so the same event object does not clear it again.
        if (event.event.clearCache) {
            presenter.saveEditMusic(null);
            event.event.clearCache = false;
        }
        // The list is rebuilt from a copy, so insertMusicAtTop edits the copy rather than the
        // client's list.
        showMusicList(new ArrayList<>(LoadManager.getInstance().musicClient.getMusicList()));
        layoutManager.scrollToPosition(0);
        // With null, no pro dialog can appear, and only the audio panel is refreshed.
        checkProMusic(null);
    }

    @Subscribe
    public void onEvent(SelectMusicEvent event) {
        // After 200 ms this calls openOnlineClassify. That pauses the player and adds the screen
        // only if it is not visible by then.
        if (FragmentChecks.hasVisibleFragment(activity, OnlineMusicClassifyFragment.class)) {
            ThreadUtils.postDelayed(() -> showOnlineClassify(), 200);
        }

        // In both branches, a track already in the list is selected in place and the method
        // returns. Only tracks not in the list are inserted.
        MusicData musicData = presenter.findMusicByPath(event.path);
        checkProMusic(musicData);
        if (musicData == null) {
            int index = presenter.indexOfMusic(adapter.getData(), event.path);
            if (index != -1) {
                selectMusic(adapter.getDataAt(index), index, true);
                layoutManager.scrollToPositionWithOffset(index,
                        (int) (DisplayUtils.getScreenWidth(context) /
                                3F));
                AppToast.showText(context, "");
                return;
            }
            // A track unknown to the presenter is built from the event's name and path, with
            // event.detail as its duration.
            musicData = new MusicData();
            musicData.musicName = event.name;
            musicData.localPath = event.path;
            musicData.duration = event.detail;
        } else {
            int index = presenter.indexOfMusic(adapter.getData(), event.path);
            if (index != -1) {
                selectMusic(adapter.getDataAt(index), index, true);
                layoutManager.scrollToPositionWithOffset(index,
                        (int) (DisplayUtils.getScreenWidth(context) /
                                3F));
                return;
            }
        }

        // The new track goes first, becomes the edit music and is selected at index 0 with
        // publishing. The list then scrolls to the start.
        insertMusicAtTop(musicData, true);
        presenter.saveEditMusic(musicData);
        selectMusic(musicData, 0, true);
        rvList.scrollToPosition(0);
    }

    private void markAudioPicked() {
        if (activity instanceof VideoEditActivity) {
            ((VideoEditActivity) activity).musicPicked = true;
        }
    }

    public void handleItemSelect(int position) {
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        MusicData data = adapter.getDataAt(position);
        // A second tap on the selected item opens the cut screen. Server tracks pass a path
        // resolved from previewUrl, and local tracks pass null.
        if (adapter.getSelectedPosition() == position) {
            openMusicCut(data.serverData == null ? null : ServerPathUtils.resolve(StringDecoder.decode("", "") + data.previewUrl));
        } else {
            if (adapter.isReady(data)) {
                // A non-recommended item becomes the edit music only if none is saved yet. Items
                // that are not ready go to adapter.onItemClick instead of being selected.
                if (!data.isRecommend && presenter.getEditMusic() == null) {
                    presenter.saveEditMusic(data);
                }
                selectMusic(data, position, true);
            } else {
                adapter.onItemClick(data);
            }
        }
    }

    private void openMusicCut(String song) {
        adapter.cancelPendingAutoPlay();
        presenter.pausePlayer();

        // This guard stops a second cut screen from stacking, and the player is already paused
        // even when it returns.
        if (FragmentChecks.hasVisibleFragment(activity, MusicCutFragment.class))
            return;

        try {
            Bundle bundle = BundleBuilder.create()
                    .putString(StringDecoder.decode("", ""), song)
                    .getBundle();
            // commitAllowingStateLoss lets the commit go through after state is saved. Any
            // exception is printed and swallowed.
            activity.getSupportFragmentManager().beginTransaction().add(R.id.r9,
                    Fragment.instantiate(context, MusicCutFragment.class.getName(), bundle),
                    MusicCutFragment.class.getName()).addToBackStack(MusicCutFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectMusic(MusicData data, int index, boolean scrollTo) {
        adapter.setSelectedPosition(index);
        selectNone.setSelected(false);
        // The selection is always marked on screen. Only with scrollTo does the choice get
        // published, flagged as picked and checked for pro.
        if (scrollTo) {
            markAudioPicked();

            // An extracted-audio item re-posts its stored event instead of a path-based one.
            if (data.extralAudioEvent != null) {
                EventBusHelper.getInstance().postEvent(data.extralAudioEvent.event);
            } else {
                // A local track sends its local path with flag 1. A server track sends its server
                // path with flag 0.
                boolean local = data.serverData == null;
                String musicPath = local ? data.localPath : ServerPathBuilder.getPathForData(data.serverData);
                presenter.postMusicEvent(musicPath, data.musicName, local ? 1 : 0);
                AppLogger.sendEvent(StringDecoder.decode("", ""),
                        (TextUtils.isEmpty(data.classify) ? StringDecoder.decode("", "") : data.classify) +
                                StringDecoder.decode("", "") + data.musicName);
            }
            checkProMusic(data);
        }
    }

    private void checkProMusic(MusicData data) {
        if (activity instanceof VideoEditActivity) {
            // A non-pro user who selects pro music sees the pro dialog. Otherwise a visible audio
            // panel is set visible again.
            if (data != null && !PurchaseManager.isPro() && data.isPro) {
                ((VideoEditActivity) activity).showProDialog(true);
            } else if (((VideoEditActivity) activity).isAudioPanelVisible()) {
                ((VideoEditActivity) activity).setAudioPanelVisible(true);
            }
        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        ViewUtils.setVisibleOrGone(loadingView, false);
    }

    private void openOnlineClassify() {
        presenter.pausePlayer();
        if (FragmentChecks.hasVisibleFragment(activity, OnlineMusicClassifyFragment.class))
            return;

        try {
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.v, R.anim.w, R.anim.v, R.anim.w)
                    .add(R.id.r9,
                            Fragment.instantiate(context, OnlineMusicClassifyFragment.class.getName(),
                                    null), OnlineMusicClassifyFragment.class.getName())
                    .addToBackStack(OnlineMusicClassifyFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOnlineClassify() {
        openOnlineClassify();
    }

    private void openVideoPicker() {
        if (FragmentChecks.hasVisibleFragment(activity, VideoPickerFragment.class))
            return;

        try {
            presenter.pausePlayer();
            long progress = presenter.getCurrentPosition();
            // The video picker receives the player's current position.
            Bundle arguments = BundleBuilder.create().putLong(StringDecoder.decode("", ""), progress).getBundle();
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.v, R.anim.w, R.anim.v, R.anim.w)
                    .add(R.id.r9,
                            Fragment.instantiate(context, VideoPickerFragment.class.getName(), arguments),
                            VideoPickerFragment.class.getName())
                    .addToBackStack(VideoPickerFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isViewReady() {
        // This is true only while the fragment is attached and still has a view.
        return isAdded() && getView() != null;
    }

    public void updatePlayingState(boolean playing) {
        // Calls that arrive after the view is gone are ignored.
        if (!this.isViewReady()) {
            return;
        }
        if (adapter != null)
            adapter.setPlaying(playing);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Adapter listeners are unregistered when the view is destroyed.
            adapter.unregisterListener();
        }
    }

    @Override
    public void openAudioCut(Uri uri) {
        // The duplicate check comes before the pause here, so the player keeps running if the
        // screen is already visible.
        if (FragmentChecks.hasVisibleFragment(activity, VideoAudioCutFragment.class))
            return;
        presenter.pausePlayer();
        try {
            long progress = presenter.getCurrentPosition();
            int videoEditTotal = SpeedScale.getMaxDuration();
            // The arguments carry the URI, two false flags, the current position, the maximum
            // duration from SpeedScale and a style resource.
            Bundle arguments = BundleBuilder.create()
                    .putParcelable(StringDecoder.decode("", ""), uri)
                    .putBoolean(StringDecoder.decode("", ""), false)
                    .putBoolean(StringDecoder.decode("", ""), false)
                    .putLong(StringDecoder.decode("", ""), progress)
                    .putInt(StringDecoder.decode("", ""), videoEditTotal)
                    .putInt(StringDecoder.decode("", ""), R.style.j5)
                    .getBundle();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.r9,
                            Fragment.instantiate(context, VideoAudioCutFragment.class.getName(),
                                    arguments), VideoAudioCutFragment.class.getName())
                    .addToBackStack(VideoAudioCutFragment.class.getName())
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

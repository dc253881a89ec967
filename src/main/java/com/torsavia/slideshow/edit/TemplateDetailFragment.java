/*
 * Shows a looping video preview for one template and mirrors that template's download progress on
 * screen. The template comes in as a parcelable argument from newInstance and is read in
 * onViewCreated, which then waits 800 ms before building the ExoPlayer and preparing a cached or
 * plain progressive source. Playback runs only while the fragment is resumed and no
 * VideoSelectionCenterFragment exists in the activity's fragment manager. The isResumed and
 * isSelectionShowing flags carry that state between the lifecycle overrides and the registered
 * lifecycle callbacks. Download callbacks are filtered by server ID, then update the overlay,
 * LoadManager and the presenter's template mode.
 */
package com.torsavia.slideshow.edit;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.greenrobot.eventbus.Subscribe;

import butterknife.BindView;

import com.jalralin.appwall.fragment.VideoSelectionCenterFragment;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.instashot.widget.CircularProgressView;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;
import com.torsavia.slideshow.edit.loaddata.LoadManager;

import app.util.ThreadUtils;

import app.model.Badge;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import app.edit.presenter.TemplatePresenter;

import strings.StringDecoder;

import app.util2.AppToast;
import app.util2.ViewUtils;

import app.image.GlLog;

import app.ui3.ServerPathUtils;

import media.MediaSourceHelper;

import mvp.TemplateDetailView;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Acts as the TemplateDetailView handed to TemplatePresenter in createPresenter, and as the touch
 * listener on its own root view.
 */
public class TemplateDetailFragment extends BaseMvpFragment<TemplateDetailView, TemplatePresenter> implements TemplateDetailView, View.OnTouchListener {

    /**
     * Bundle key under which newInstance stores the template and parseTemplateData reads it back.
     */
    public static final String ARG_TEMPLATE_DATA = StringDecoder.decode("", "");
    public static final String ARG_POSITION = StringDecoder.decode("", "");
    @BindView(R.id.aiv)
    View videoGroup;
    @BindView(R.id.aiy)
    PlayerView mVideoView;
    @BindView(R.id.aix)
    View videoPriviewProgress;
    @BindView(R.id.aiw)
    ImageView videoPreview;
    @BindView(R.id.m6)
    View downloadView;
    @BindView(R.id.m8)
    CircularProgressView downloadingProgress;
    @BindView(R.id.agx)
    TextView tvProgress;

    /**
     * Set in onViewCreated and cleared in onDestroyView; the delayed init task checks it so no
     * player is built after the view is gone.
     */
    private boolean isViewCreated;
    /**
     * Tracks onResume and onPause so the lifecycle callbacks can tell whether the fragment is in
     * the foreground before starting playback.
     */
    private boolean isResumed;
    private SimpleExoPlayer player;
    private Player.Listener playerListener;
    private String videoUrl;
    /**
     * True from the creation to the destruction of a VideoSelectionCenterFragment; playback is
     * held off while it is set.
     */
    private boolean isSelectionShowing;
    private TemplateData templateData;
    private CacheDataSource.EventListener cacheListener;
    /**
     * Registered on the activity's manager with recursive set to false, so it sees only fragments
     * added directly to that manager, not nested child fragments.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                    super.onFragmentCreated(fm, f, savedInstanceState);
                    if (f instanceof VideoSelectionCenterFragment) {
                        if (player != null) {
                            player.setPlayWhenReady(false);
                        }
                        isSelectionShowing = true;
                    }
                }

                @Override
                public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                    super.onFragmentDestroyed(fm, f);
                    if (f instanceof VideoSelectionCenterFragment) {
                        // Resumes only if this fragment is itself resumed; otherwise onResume
                        // starts playback later.
                        if (isResumed && player != null) {
                            player.setPlayWhenReady(true);
                        }
                        isSelectionShowing = false;
                    }
                }
            };

    /**
     * Puts the template and position into the arguments, so they survive when the system
     * re-creates the fragment.
     */
    public static TemplateDetailFragment newInstance(TemplateData data, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_TEMPLATE_DATA, data);
        bundle.putInt(ARG_POSITION, position);
        TemplateDetailFragment fragment = new TemplateDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The first call builds the player, binds it to mVideoView and prepares the source. Later
     * calls only reapply the play condition, so the recomputed URL takes effect only when the
     * player is new.
     */
    private void initPlayer() {
        videoUrl = ServerPathUtils.resolve(StringDecoder.decode("", "")
                + templateData.videoPrv);
        if (player == null) {
            playerListener = new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.Listener.super.onPlaybackStateChanged(playbackState);
                    // The spinner shows only while buffering; ready, idle and ended all hide it.
                    if (playbackState == Player.STATE_BUFFERING) {
                        setPreviewLoading(true);
                    }
                    else {
                        setPreviewLoading(false);
                    }
                    GlLog.logMessage(StringDecoder.decode("", "") + playbackState);
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                    // Hides the spinner on error, so it does not stay visible with nothing
                    // playing.
                    setPreviewLoading(false);
                }
            };
            player = new SimpleExoPlayer.Builder(mContext.getApplicationContext())
                    .build();
            player.addListener(playerListener);
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            mVideoView.setPlayer(player);
            mVideoView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            preparePlayer();
        }
        else {
            player.setPlayWhenReady(isResumed && !isSelectionShowing);
        }
    }

    /**
     * Defers player creation by 800 ms. If onDestroyView runs first, isViewCreated is false and
     * the task does nothing, so no player is left attached to a torn-down view.
     */
    private void schedulePlayerInit() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isViewCreated) return;

                initPlayer();
            }
        }, 800);
    }

    /**
     * Picks the source factory from MediaSourceHelper's type for the URI: type 1 uses the caching
     * factory, and any other value uses the plain one.
     */
    private void preparePlayer() {
        final Uri vUri = Uri.parse(videoUrl);
        player.setPlayWhenReady(isResumed && !isSelectionShowing);
        MediaItem mediaItem = MediaItem.fromUri(vUri);
        // This is the MediaSource representing the media to be played.
        ProgressiveMediaSource vMsource = null;
        final int sType = MediaSourceHelper.getSourceType(vUri);
        if (sType == 1) {
            vMsource = MediaSourceHelper.createCacheFactory(mContext, null)
                    .createMediaSource(mediaItem);
        }
        else {
            vMsource = MediaSourceHelper.createFactory(mContext)
                    .createMediaSource(mediaItem);
        }

        // Prepare the player with the source.
        player.setMediaSource(vMsource);
        player.setPlayWhenReady(isResumed && !isSelectionShowing);
        player.prepare();
    }

    private void setPreviewLoading(boolean show) {
        ViewUtils.setVisibleOrGone(videoPriviewProgress, show);
    }

    /**
     * Pauses without releasing; the player is freed only in onDestroyView.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            // isResumed is not yet true at this point, so the condition checks isSelectionShowing
            // alone. For example, with the selection screen open, playback stays paused.
            player.setPlayWhenReady(!isSelectionShowing);
        }
        isResumed = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(this);

        // Arguments are read here rather than in onCreate, so templateData is null until the view
        // exists; each download callback checks for that.
        templateData = parseTemplateData(getArguments());
        // Clips the video container to its outline, so the video follows the container's shape.
        videoGroup.setClipToOutline(true);
        isViewCreated = true;
        schedulePlayerInit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e5;
    }

    @Override
    protected TemplatePresenter createPresenter(TemplateDetailView view) {
        return new TemplatePresenter(view);
    }

    @Override
    public void onDownloadFinished(ServerData data, boolean success) {
        if (!isAlive()) return;
        // Ignores events for other templates. On failure it shows a toast, then records state 1 or
        // 0 in LoadManager, hides the overlay and sets mode 1 for success or 0 for failure.
        if (templateData != null && templateData.serverData != null && templateData.serverData.serverID.equals(data.serverID)) {
            if (!success) {
                AppToast.showText(mContext, mContext.getResources().getString(R.string.e6));
            }
            LoadManager.getInstance().setDownloadState(data, success ? (byte) 1 : (byte) 0);
            downloadView.setVisibility(View.GONE);
            presenter.setTemplateMode(success ? 1 : 0);
        }
    }

    @Override
    public void onDownloadProgress(ServerData data, int progress) {
        if (!isAlive()) return;
        if (templateData != null && templateData.serverData != null && templateData.serverData.serverID.equals(data.serverID)) {
            GlLog.logMessage(StringDecoder.decode("", "") + data.serverID + StringDecoder.decode("", "") + progress);
            if (downloadView.getVisibility() == View.GONE) {
                downloadView.setVisibility(View.VISIBLE);
            }
            // Values under 5 make the ring spin indeterminately and leave the label as it was.
            // From 5 up, the exact value is shown: for example, 42 sets the ring to 42 and formats
            // 42 into the label.
            if (progress < 5) {
                if (!downloadingProgress.isIndeterminate()) {
                    downloadingProgress.setIndeterminate(true);
                }
            }
            else {
                if (downloadingProgress.isIndeterminate()) {
                    downloadingProgress.setIndeterminate(false);
                }
                downloadingProgress.setProgress(progress);
                tvProgress.setText(String.format(StringDecoder.decode("", ""), progress));
            }
            // Mode 2 is sent on every matching progress event, the same mode onDownloadStarted
            // sets.
            presenter.setTemplateMode(2);
        }
    }

    @Override
    public void onDownloadStarted(ServerData data) {
        if (!isAlive()) return;
        if (templateData != null && templateData.serverData != null && templateData.serverData.serverID.equals(data.serverID)) {
            downloadView.setVisibility(View.VISIBLE);
            presenter.setTemplateMode(2);
        }
    }

    @Subscribe
    public void onEvent(Badge event) {
        throw null;
    }

    // Consume all touches so they don't reach the views below this fragment.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState
    ) {
        // Paired with the unregister in onDestroyView, so each view lifetime registers exactly
        // once.
        mActivity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentCallbacks, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the player is released below, so no callback reaches it afterwards.
        mActivity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        super.onDestroyView();
        // Detaches the presenter from LoadManager, so download events stop arriving once the views
        // are gone.
        LoadManager.getInstance().removeListener(presenter);
        isViewCreated = false;
        if (player != null) {
            // Stops the player, drops the listener and releases it, then nulls the field so a
            // later initPlayer builds a fresh one.
            player.stop();
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
        cacheListener = null;
    }

    /**
     * Returns null when there are no arguments; getParcelable also gives null if the key is
     * absent.
     */
    public TemplateData parseTemplateData(Bundle bundle) {
        return bundle != null ? bundle.getParcelable(ARG_TEMPLATE_DATA) : null;
    }
}

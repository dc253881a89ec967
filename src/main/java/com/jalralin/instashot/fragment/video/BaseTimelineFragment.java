package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalralin.graphicproc.graphicsitems.ItemView;
import com.jalralin.mvp.presenter.VideoPlaybackPresenter;
import com.jalralin.track.seekbar.TimelineSeekBar;

import app.util.BundleBuilder;
import app.util.TextUtil;
import app.util.TimeUtils;

import events.PlaybackLockEvent;
import events.TimelineEvent;

import app.theme2.Theme;

import app.util2.DialogHelper;
import app.util2.ViewUtils;

import app.export.AppPrefs;

import app.mvp.view.BaseMvpView;

import app.ui3.MessageDialog;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

abstract public class BaseTimelineFragment<V extends BaseMvpView, P extends VideoPlaybackPresenter<V>> extends BaseVideoFragment<V, P> implements BaseMvpView<P>, View.OnClickListener {
    private static final String TAG2 = StringDecoder.decode("", "");
    protected TextView currentTimeText;
    protected ItemView itemView;
    protected TimelineSeekBar timelineSeekBar;
    protected TextView totalTimeText;

    private boolean isTimelineVisible() {
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""), false);
    }

    protected boolean isBottomEnabled() {
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""), false);
    }

    protected boolean shouldPrepareOnCreate() {
        return true;
    }

    private void onActionClick(View v) {
        ((VideoPlaybackPresenter)this.presenter).releasePlayer();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setCurrentTime(long us) {
        ViewUtils.setTextSafe(this.currentTimeText, TimeUtils.format(us));
    }

    @Override
    public void setTotalTime(long us) {
        ViewUtils.setTextSafe(this.totalTimeText, TimeUtils.format(us));
    }

    @Override
    public int getCurrentClipIndex() {
        return this.timelineSeekBar.getCurrentClipIndex();
    }

    @Override
    public void setVideoReady(boolean planar) {
        boolean isSupportsSeek = ((VideoPlaybackPresenter)this.presenter).supportsSeek();
        if (isSupportsSeek) {
            ((VideoPlaybackPresenter)this.presenter).isTrimmable();
        }
        ViewStateBuilder.setChecked(R.id.aiz, false);
    }

    @Override
    public void animateTimeline(int lastIndex, long position, Animator.AnimatorListener listener) {
        this.timelineSeekBar.animateSeekToTime(lastIndex, position, listener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (!isUiDisabled()) {
            ViewStateBuilder.setVisible(false).setClickAction(R.id.gs, null).setChecked(R.id.a11, true).setChecked(R.id.ja, true);
        }
        this.eventBus.register(new TimelineEvent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (shouldPrepareOnCreate()) {
            ((VideoPlaybackPresenter)this.presenter).registerPlayerListeners();
        }
        this.itemView = this.hostActivity.findViewById(R.id.vf);
        this.timelineSeekBar = this.hostActivity.findViewById(R.id.aeu);
        this.currentTimeText = this.hostActivity.findViewById(R.id.afm);
        this.totalTimeText = this.hostActivity.findViewById(R.id.kh);
        if (!isUiDisabled()) {
            ViewStateBuilder.setVisible(isTimelineVisible()).setClickAction(R.id.gs, (v)-> onActionClick(v)).setChecked(R.id.a11, isBottomEnabled()).setChecked(R.id.ja, isBottomEnabled());
        }
    }

    @Override
    public void setBottomVisible(boolean visible) {
        ViewStateBuilder.setChecked(R.id.gs, visible);
    }

    @Override
    public void showError(int code, String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogHelper.showMessageOnUi(getActivity(), Theme.alternateThemeClass, true, getString(R.string.ny), code, createPermissionCallback());
        }
    }

    @Override
    public void showErrorDialog(int title, int type, String hint) {
        MessageDialog builder = new MessageDialog(this.hostActivity).setTitle(null).setMessage(hint).setPositiveText("").setNegativeText(TextUtil.toUpperCaseSafe(requireContext().getString(R.string.n_)));
        builder.getDialog().show();
    }

    @Override
    public void updateClipTime(int clipIndex, long timestamp) {
        this.timelineSeekBar.seekToTimeChecked(clipIndex, timestamp);
    }

    @Override
    public void updateClipOffset(int clipIndex, long offset) {
        this.timelineSeekBar.seekToClip(clipIndex, offset);
    }

    @Override
    public void refreshItemView() {
        if (this.itemView != null) {
            this.itemView.refresh();
        }
    }

    @Override
    public int getSelectedClipIndex() {
        return this.timelineSeekBar.getSelectClipIndex();
    }

    @Override
    public void setPlaybackLocked(boolean locked) {
        eventBus.unregister(new PlaybackLockEvent(locked));
    }

    public void startApplyAllFragment(int previousClipIndex, int selectedClipIndex) {
        try {
            String paramValue = StringDecoder.decode("", "");
            AppPrefs.disableFlag(this.appContext, paramValue);
            BundleBuilder bundle = BundleBuilder.create().putInt(StringDecoder.decode("", ""), previousClipIndex).putInt(StringDecoder.decode("", ""), selectedClipIndex);
            Fragment fragment = Fragment.instantiate(this.appContext, VideoApplyAllFragment.class.getName(), bundle.getBundle());


            this.hostActivity.getSupportFragmentManager().beginTransaction().add(R.id.r9, fragment, VideoApplyAllFragment.class.getName()).addToBackStack(VideoApplyAllFragment.class.getName()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Resources getResourcesSafe() {
        Context context = requireContext();
        if (context == null) {
            context = this.appContext;
        }
        return context.getResources();
    }
}

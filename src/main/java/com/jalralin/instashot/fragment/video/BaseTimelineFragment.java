/*
 * Abstract fragment that connects a playback presenter's view callbacks to timeline widgets owned
 * by the host activity: the seek bar, two time labels, the item view and the play button. On view
 * creation it looks those widgets up in the activity, registers player listeners unless a subclass
 * opts out, and configures the host through viewHelper from argument flags. onDestroyView puts
 * those host settings back and posts a TimelineEvent. Seek requests from the presenter go to the
 * seek bar, and time values are formatted into the labels. It can also push the apply-all fragment
 * onto the activity's back stack.
 */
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
    private static final String TAG = StringDecoder.decode("", "");
    protected TextView currentTimeText;
    protected ItemView itemView;
    protected TimelineSeekBar timelineSeekBar;
    protected TextView totalTimeText;

    /**
     * Boolean argument flag that is false when there are no arguments or the key is absent;
     * onViewCreated passes it to setTouchAllowed on the host.
     */
    private boolean shouldAllowItemTouch() {
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Same false-by-default lookup; it decides whether host views R.id.a11 and R.id.ja are shown
     * while this fragment is up. Subclasses may override it.
     */
    protected boolean isBottomEnabled() {
        return getArguments() != null && getArguments().getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * Subclasses return false to skip registering player listeners in onViewCreated.
     */
    protected boolean shouldPrepareOnCreate() {
        return true;
    }

    /**
     * Bound to host view R.id.gs in onViewCreated and unbound in onDestroyView; a tap releases the
     * presenter's player.
     */
    private void onActionClick(View v) {
        this.presenter.releasePlayer();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Formats the value with TimeUtils and puts it in the current-time label that onViewCreated
     * found in the activity.
     */
    @Override
    public void setAnimationTime(long us) {
        ViewUtils.setTextSafe(this.currentTimeText, TimeUtils.format(us));
    }

    @Override
    public void setDuration(long us) {
        ViewUtils.setTextSafe(this.totalTimeText, TimeUtils.format(us));
    }

    /**
     * timelineSeekBar is assigned in onViewCreated, so this must not be called before then.
     */
    @Override
    public int getCurrentIndex() {
        return this.timelineSeekBar.getCurrentClipIndex();
    }

    @Override
    public void setInteractive(boolean planar) {
        boolean isSupportsSeek = this.presenter.supportsSeek();
        if (isSupportsSeek) {
            this.presenter.isTrimmable();
        }
        // Host view R.id.aiz is hidden no matter what the presenter reports.
        viewHelper.setVisible(R.id.aiz, false);
    }

    /**
     * Scrolls the seek bar to the clip and position with animation and reports progress to the
     * listener.
     */
    @Override
    public void startAnimation(int lastIndex, long position, Animator.AnimatorListener listener) {
        this.timelineSeekBar.smoothScrollToTime(lastIndex, position, listener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same guard as onViewCreated, so host state is restored only when it was
        // changed.
        if (!isUiDisabled()) {
            // Reverses onViewCreated: touch is disallowed, the R.id.gs listener is cleared and
            // both bottom views are shown again.
            viewHelper.setTouchAllowed(false).setOnClickListener(R.id.gs, null).setVisible(R.id.a11, true).setVisible(R.id.ja, true);
        }
        this.eventBus.post(new TimelineEvent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first because BaseVideoFragment creates the presenter there, so presenter is
        // set before the next line uses it.
        super.onViewCreated(view, savedInstanceState);
        if (shouldPrepareOnCreate()) {
            this.presenter.registerPlayerListeners();
        }
        // These widgets belong to the activity layout, not to this fragment's view, so other
        // fragments on the same screen share them.
        this.itemView = this.hostActivity.findViewById(R.id.vf);
        this.timelineSeekBar = this.hostActivity.findViewById(R.id.aeu);
        this.currentTimeText = this.hostActivity.findViewById(R.id.afm);
        this.totalTimeText = this.hostActivity.findViewById(R.id.kh);
        if (!isUiDisabled()) {
            viewHelper.setTouchAllowed(shouldAllowItemTouch()).setOnClickListener(R.id.gs, (v)-> onActionClick(v)).setVisible(R.id.a11, isBottomEnabled()).setVisible(R.id.ja, isBottomEnabled());
        }
    }

    @Override
    public void setVisible(boolean visible) {
        viewHelper.setVisible(R.id.gs, visible);
    }

    @Override
    public void setText(int code, String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Runs only while the activity exists and is not finishing, so no dialog is opened on
            // a window that is going away.
            DialogHelper.showMessageOnUi(getActivity(), Theme.alternateThemeClass, true, getString(R.string.ny), code, createPermissionCallback());
        }
    }

    @Override
    public void setLabel(int title, int type, String hint) {
        MessageDialog builder = new MessageDialog(this.hostActivity).setTitle(null).setMessage(hint).setPositiveText("").setNegativeText(TextUtil.toUpperCaseSafe(requireContext().getString(R.string.n_)));
        builder.getDialog().show();
    }

    @Override
    public void showFrame(int clipIndex, long timestamp) {
        // Jumps straight to the clip and time, while updateFrame below uses the seek bar's smooth
        // variant.
        this.timelineSeekBar.seekToTime(clipIndex, timestamp);
    }

    @Override
    public void updateFrame(int clipIndex, long offset) {
        this.timelineSeekBar.seekToTimeSmooth(clipIndex, offset);
    }

    @Override
    public void hideLoading() {
        // itemView comes from findViewById on the activity and may be null when the layout lacks
        // it; the redraw is posted for the next animation frame.
        if (this.itemView != null) {
            this.itemView.postInvalidateOnAnimation();
        }
    }

    @Override
    public int getAnimationType() {
        // Returns the seek bar's selected clip index, which can differ from getCurrentIndex, the
        // clip under the playhead.
        return this.timelineSeekBar.getSelectClipIndex();
    }

    @Override
    public void setAnimating(boolean locked) {
        // Posts the lock state on the shared event bus so that its subscribers can react.
        eventBus.post(new PlaybackLockEvent(locked));
    }

    @Override
    public void setPlaying(boolean playing) {
        // Looked up on every call; when the activity has no such view, nothing changes. Icon zv is
        // used while playing and a1a otherwise.
        android.widget.ImageView play = this.hostActivity.findViewById(R.id.play_button);
        if (play != null) {
            play.setImageResource(playing ? R.drawable.zv : R.drawable.a1a);
        }
    }

    @Override
    public void setSeeking(boolean seeking) {
        viewHelper.setVisible(R.id.progress_layout, seeking);
    }

    @Override
    public void setPaused(boolean paused) {
        setPlaying(!paused);
    }

    @Override
    public void selectClip(int clipIndex, long offset) {
        this.timelineSeekBar.seekToTime(clipIndex, offset);
    }

    @Override
    public void updatePosition(long us) {
        setAnimationTime(us);
    }

    @Override
    public void setTotalDuration(long us) {
        setDuration(us);
    }

    /**
     * Clears a preference flag, then adds VideoApplyAllFragment to container R.id.r9 with both
     * clip indices as arguments. The class name is used as both tag and back-stack name so it can
     * be found and popped later. commitAllowingStateLoss lets the commit go through even after
     * state was saved. Any exception is printed and the fragment is then not shown.
     */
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

/*
 * Lists voice effects from the presenter's resource groups as text rows labelled by config id,
 * highlights the one whose id equals selectedId, and sends each tap to the presenter to apply or
 * fetch. It also mirrors playback: the play icon, a position over total-duration label, and one
 * loading view shared by loading and seeking. Many ItemListView methods map onto the same few
 * views or fields, e.g. the clip index from selectClip, showFrame and updateFrame is only stored
 * and read back by getCurrentIndex.
 */
package com.jalralin.instashot.fragment.video;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.instashot.common.ResourceGroup;
import com.jalralin.instashot.common.VoiceChangeConfig;
import com.jalralin.mvp.presenter.VideoVoiceChangePresenter;

import java.util.List;

import app.mvp.view.ItemListView;
import app.ui4.FragmentUtils;
import app.util.TimeUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The voice change panel of a timeline clip: the voice effects of the material groups, each a
 * button that VideoVoiceChangePresenter applies to the clip, and an apply button that ends the
 * edit; play button and time label follow the player.
 */
public class VideoVoiceChangeFragment extends BaseVideoFragment<ItemListView, VideoVoiceChangePresenter>
        implements ItemListView {
    private static final String TAG = "VideoVoiceChangeFragment";

    private View rootView;
    private ImageView playButton;
    private TextView timeText;
    private View loadingView;
    private LinearLayout itemList;
    /**
     * Id of the highlighted effect, kept across setGroups so rebuilt rows keep their highlight; -1
     * lights nothing unless some config has that id.
     */
    private int selectedId = -1;
    /**
     * Clip index last given by selectClip; getCurrentIndex returns it.
     */
    private int selectedIndex;
    /**
     * Total shown after the slash in the time label; 0 until setTotalDuration or setDuration runs.
     */
    private long totalDuration;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_voice_change;
    }

    @Override
    protected VideoVoiceChangePresenter createPresenter(ItemListView view) {
        return new VideoVoiceChangePresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view.findViewById(R.id.voice_change_root);
        playButton = view.findViewById(R.id.voice_change_play);
        timeText = view.findViewById(R.id.voice_change_time);
        loadingView = view.findViewById(R.id.voice_change_loading);
        itemList = view.findViewById(R.id.voice_change_list);
        playButton.setOnClickListener(v -> presenter.togglePlay());
        view.findViewById(R.id.voice_change_btn_apply).setOnClickListener(v -> presenter.canSwitch());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setGroups(List<ResourceGroup> groups) {
        itemList.removeAllViews();
        for (ResourceGroup group : groups) {
            if (group.items == null) {
                continue;
            }
            for (VoiceChangeConfig config : group.items) {
                TextView item = new TextView(getContext());
                item.setPadding(24, 16, 24, 16);
                // The row's text is the config id.
                item.setText(String.valueOf(config.getId()));
                item.setTag(config);
                item.setOnClickListener(v -> {
                    // The highlight moves at once, before the presenter applies or fetches the
                    // effect.
                    setSelectedIndex(config.getId());
                    presenter.applyClipOrFetch(config);
                });
                itemList.addView(item);
            }
        }
        // Reapplies the stored id to the freshly built rows.
        setSelectedIndex(selectedId);
    }

    /** Marks the effect with this id (the clip's voice change id) as chosen. */
    @Override
    public void setSelectedIndex(int index) {
        selectedId = index;
        for (int i = 0; i < itemList.getChildCount(); i++) {
            // Each child must be a TextView tagged with a VoiceChangeConfig, which setGroups
            // guarantees; any other child would fail the cast.
            TextView item = (TextView) itemList.getChildAt(i);
            boolean selected = ((VoiceChangeConfig) item.getTag()).getId() == index;
            item.setBackgroundColor(selected ? Color.DKGRAY : Color.TRANSPARENT);
            item.setTextColor(selected ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    public void removeFragment(Class<?> cls) {
        FragmentUtils.popFragmentByClass(hostActivity, cls);
    }

    @Override
    public boolean isViewReady() {
        // Unlike its siblings, only the view is checked, not isAdded.
        return getView() != null;
    }

    @Override
    public void setPlaying(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    @Override
    public void setSeeking(boolean seeking) {
        // Seeking shows the same loading view as loading.
        setLoading(seeking);
    }

    @Override
    public void setPaused(boolean paused) {
        setPlaying(!paused);
    }

    @Override
    public void selectClip(int index, long offset) {
        // The offset is not kept.
        selectedIndex = index;
    }

    @Override
    public void updatePosition(long position) {
        // Formats both the position and the stored total with TimeUtils.formatTime.
        timeText.setText(TimeUtils.formatTime(position) + " / " + TimeUtils.formatTime(totalDuration));
    }

    @Override
    public void setTotalDuration(long duration) {
        totalDuration = duration;
    }

    @Override
    public void startAnimation(int count, long duration, Animator.AnimatorListener listener) {
        // Counts from 0 to count over the duration; no update listener is added, so only the given
        // listener's start, end, cancel and repeat callbacks have an effect.
        ValueAnimator animator = ValueAnimator.ofInt(0, count);
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
    }

    @Override
    public void showFrame(int index, long time) {
        selectClip(index, time);
    }

    @Override
    public void setInteractive(boolean interactive) {
        // Every effect row follows the flag.
        for (int i = 0; i < itemList.getChildCount(); i++) {
            itemList.getChildAt(i).setEnabled(interactive);
        }
    }

    @Override
    public int getCurrentIndex() {
        return selectedIndex;
    }

    @Override
    public void setDuration(long duration) {
        setTotalDuration(duration);
    }

    @Override
    public void setAnimationTime(long time) {
        updatePosition(time);
    }

    @Override
    public void setAnimating(boolean animating) {
        // The effect rows are disabled for as long as an animation runs.
        setInteractive(!animating);
    }

    @Override
    public void hideLoading() {
        setLoading(false);
    }

    @Override
    public void updateFrame(int index, long time) {
        selectClip(index, time);
    }

    @Override
    public void setText(int index, String text) {
        // The index is not used; the text stays until the next updatePosition replaces it.
        timeText.setText(text);
    }

    @Override
    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLabel(int index, int color, String text) {
        // The colour persists after later updatePosition calls, since those change only the text.
        timeText.setTextColor(color);
        timeText.setText(text);
    }

    @Override
    public int getAnimationType() {
        // Always 0.
        return 0;
    }
}

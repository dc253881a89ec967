/*
 * Lets the user reorder clips by moving the selected one a step left or right, showing every clip
 * as a numbered row with its timeline duration. VideoSwapPresenter is created once the widgets are
 * bound, and it drives the screen. It delivers the clip list with setClips, the selection with
 * setSelectedIndex, and the playing clip and time with seekTo and showClipTime. Row taps and the
 * move buttons only call the presenter, and the rows repaint after each update, with the selected
 * row highlighted over the playing one. Apply pauses playback and pops this screen off the back
 * stack.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.VideoSwapPresenter;

import java.util.ArrayList;
import java.util.List;

import app.mvp.view2.ClipListView;
import app.util.TimeUtils;
import app.util2.ViewUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The clip order screen, driven by VideoSwapPresenter: the clips in a row, the selected one moved
 * one place left or right (the presenter swaps it in the timeline), and the playback time.
 */
public class VideoSwapFragment2 extends Fragment implements ClipListView {
    private VideoSwapPresenter presenter;
    private LinearLayout listLayout;
    private TextView timeText;
    private View loadingView;
    private View moveLeftButton;
    private View moveRightButton;
    /**
     * Own copy of the presenter's clip list; its order and size decide the rows and the bounds for
     * moves.
     */
    private final List<VideoClip2> clips = new ArrayList<>();
    /**
     * Row highlighted as selected; -1 means none, which also makes the move buttons do nothing.
     */
    private int selectedIndex = -1;
    /**
     * Row of the clip now playing, drawn in a lighter gray unless it is also the selected one.
     */
    private int currentIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_swap2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listLayout = view.findViewById(R.id.swap_list);
        timeText = view.findViewById(R.id.swap_time);
        loadingView = view.findViewById(R.id.swap_loading);
        moveLeftButton = view.findViewById(R.id.swap_move_left);
        moveRightButton = view.findViewById(R.id.swap_move_right);
        moveLeftButton.setOnClickListener(v -> moveSelected(-1));
        moveRightButton.setOnClickListener(v -> moveSelected(1));
        view.findViewById(R.id.swap_apply).setOnClickListener(v -> {
            presenter.pausePlayer();
            getParentFragmentManager().popBackStack();
        });
        // The listeners above read the presenter field only when clicked, so creating it after
        // binding them is enough; onCreate gets the activity's intent, or null when detached.
        presenter = new VideoSwapPresenter(this);
        presenter.onCreate(getActivity() != null ? getActivity().getIntent() : null, getArguments(), savedInstanceState);
    }

    private void moveSelected(int step) {
        // Out-of-range moves are dropped: with three clips, stepping +1 from the last (2) gives 3,
        // which fails target < size, and stepping -1 from 0 gives -1.
        int target = selectedIndex + step;
        if (selectedIndex >= 0 && target >= 0 && target < clips.size()) {
            presenter.seekToClip(selectedIndex, target);
        }
    }

    private void renderList() {
        // Rows are rebuilt from scratch, so each click listener captures the index its row has in
        // the current list.
        listLayout.removeAllViews();
        for (int i = 0; i < clips.size(); i++) {
            final int index = i;
            TextView itemView = new TextView(getContext());
            // A row reads as its 1-based position and formatted duration, so the first clip shows
            // "1 " followed by its time.
            itemView.setText((i + 1) + " " + TimeUtils.format(clips.get(i).getTimelineDuration()));
            // setPadding takes raw pixels, so this spacing does not scale with screen density.
            itemView.setPadding(24, 24, 24, 24);
            itemView.setOnClickListener(v -> presenter.selectClipImmediately(index));
            listLayout.addView(itemView);
        }
        refreshSelection();
    }

    private void refreshSelection() {
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            // The cast holds because renderList only adds TextViews to this layout.
            TextView itemView = (TextView) listLayout.getChildAt(i);
            itemView.setSelected(i == selectedIndex);
            // Selection takes precedence: a row that is both selected and playing gets the blue
            // selected color.
            itemView.setBackgroundColor(i == selectedIndex ? 0xFF3D7BF7 : (i == currentIndex ? 0xFF555555 : 0xFF333333));
            itemView.setTextColor(0xFFFFFFFF);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded so saving state works even before onViewCreated has created the presenter.
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
    }

    @Override
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        refreshSelection();
    }

    @Override
    public void setSwapEnabled(boolean enabled) {
        moveLeftButton.setEnabled(enabled);
        moveRightButton.setEnabled(enabled);
    }

    @Override
    public void seekTo(long playTime, int position, long offsetBeg) {
        setTimeText(TimeUtils.format(playTime));
        setCurrentClip(position);
    }

    @Override
    public void showClipTime(int index, long time) {
        setCurrentClip(index);
    }

    @Override
    public void setClips(List<VideoClip2> clipList, int position) {
        clips.clear();
        // The incoming entries are copied in, so later changes to the caller's list leave the rows
        // unchanged until the next setClips.
        clips.addAll(clipList);
        selectedIndex = position;
        renderList();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCurrentClip(int position) {
        currentIndex = position;
        refreshSelection();
    }

    @Override
    public void refreshList() {
        renderList();
    }

    @Override
    public void setExtra(int index, Object payload) {
        // The index and payload are not used; only the highlight is repainted.
        refreshSelection();
    }

    @Override
    public void setTimeText(String text) {
        ViewUtils.setTextSafe(timeText, text);
    }

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isViewAlive() {
        return isAdded() && !isRemoving();
    }

    @Override
    public boolean isDestroyed() {
        // With no activity the screen counts as destroyed.
        return getActivity() == null || getActivity().isDestroyed();
    }

    @Override
    public void startActivity(Class<?> cls) {
        if (getActivity() != null && !hasActivity(cls)) {
            // The new fragment covers the whole content area, reuses this fragment's arguments,
            // and is tagged and stacked under its class name, which hasActivity looks up.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, Fragment.instantiate(getActivity(), cls.getName(), getArguments()), cls.getName())
                    .addToBackStack(cls.getName()).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean hasActivity(Class<?> cls) {
        // True when this fragment is itself of that class and attached, or when the manager holds
        // a fragment tagged with the class name.
        return (cls.isInstance(this) && isAdded())
                || (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag(cls.getName()) != null);
    }
}

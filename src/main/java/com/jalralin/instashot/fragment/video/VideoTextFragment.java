package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jalralin.graphicproc.graphicsitems.GalreRa2;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.mvp.presenter.VideoTextPresenter;

import app.mvp.view.OptionsView;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * The text editor: the text input of the selected text item and its edit options, driven by
 * VideoTextPresenter over the editor's timeline.
 */
public class VideoTextFragment extends BaseTimelineFragment<OptionsView, VideoTextPresenter>
        implements OptionsView {
    private static final String TAG = "VideoTextFragment";

    private View optionPanel;
    private View deleteButton;
    private View editButton;
    private View copyButton;
    private View applyButton;
    private GalreRa2 currentItem;
    private TimelineSnapshot lastSnapshot;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_text;
    }

    @Override
    protected VideoTextPresenter createPresenter(OptionsView view) {
        EditText input = getView().findViewById(R.id.text_input);
        return new VideoTextPresenter(view, input);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        optionPanel = view.findViewById(R.id.text_option_panel);
        deleteButton = view.findViewById(R.id.text_btn_delete);
        editButton = view.findViewById(R.id.text_btn_edit);
        copyButton = view.findViewById(R.id.text_btn_copy);
        applyButton = view.findViewById(R.id.text_btn_apply);
        view.findViewById(R.id.text_btn_cancel).setOnClickListener(v -> presenter.cancel());
        editButton.setOnClickListener(v -> presenter.showEditor());
        deleteButton.setOnClickListener(v -> {
            if (currentItem != null) {
                presenter.removeItem(currentItem);
            }
        });
        applyButton.setOnClickListener(v -> presenter.apply());
    }

    private void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    @Override
    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public void setDeleteEnabled(boolean enabled) {
        setEnabled(deleteButton, enabled);
    }

    @Override
    public void setEditEnabled(boolean enabled) {
        setEnabled(editButton, enabled);
    }

    @Override
    public void restoreState(Bundle state) {
        if (state != null) {
            presenter.onRestoreInstanceState(state);
        }
    }

    @Override
    public void setCopyEnabled(boolean enabled) {
        if (copyButton != null) {
            copyButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setCurrentItem(GalreRa2 item) {
        currentItem = item;
        setDeleteEnabled(item != null);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        setEnabled(applyButton, enabled);
    }

    @Override
    public void hideEditor() {
        presenter.hideEditor();
    }

    @Override
    public void showEditor() {
        presenter.showEditor();
    }

    @Override
    public void updateSnapshot(int index, TimelineSnapshot snapshot) {
        lastSnapshot = snapshot;
        if (timelineSeekBar != null) {
            timelineSeekBar.syncTimelineState();
        }
    }

    @Override
    public void setOptionVisible(boolean visible) {
        if (optionPanel != null) {
            optionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}

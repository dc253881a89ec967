/*
 * Edits the text item selected in the editor through an input field, four option tabs (font,
 * color, style, animation) and delete, edit, copy, apply and cancel buttons. Clicks go to
 * VideoTextPresenter, which owns the item and calls back to enable, hide or dim the controls, set
 * the current item and refresh the timeline. The presenter gets the same EditText the fragment
 * binds, so both work on one input. Tapping a tab closes the keyboard. The timeline screen is
 * opened, and screens are removed, through the editor's fragment helpers.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.mvp.presenter.VideoTextPresenter;

import app.mvp.view.OptionsView;
import app.ui4.FragmentUtils;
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
    private EditText textInput;
    private View[] tabButtons;
    /**
     * Item the presenter last set; delete acts on it and stays dimmed while it is null.
     */
    private GraphicItem currentItem;
    /**
     * Latest timeline snapshot from the presenter; it is kept here, while the redraw itself is
     * left to the timeline bar.
     */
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
        // getView() must already be non-null when the base class calls this; the input is read
        // straight from the view because textInput is assigned only later in onViewCreated.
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
        textInput = view.findViewById(R.id.text_input);
        // The order of this array fixes the tab indices used by the setters below: 0 font, 1
        // color, 2 style, 3 animation.
        tabButtons = new View[]{view.findViewById(R.id.text_btn_font), view.findViewById(R.id.text_btn_color),
                view.findViewById(R.id.text_btn_style), view.findViewById(R.id.text_btn_animation)};
        for (View tab : tabButtons) {
            tab.setOnClickListener(this::selectTab);
        }
        view.findViewById(R.id.text_btn_cancel).setOnClickListener(v -> presenter.onBackPressed());
        editButton.setOnClickListener(v -> presenter.showEditor());
        deleteButton.setOnClickListener(v -> {
            // The tap is ignored when no item is selected.
            if (currentItem != null) {
                presenter.removeItem(currentItem);
            }
        });
        applyButton.setOnClickListener(v -> presenter.canSwitch());
    }

    /** Marks the tapped option tab as the selected one and hides the keyboard while a tab is open. */
    private void selectTab(View selected) {
        for (View tab : tabButtons) {
            tab.setSelected(tab == selected);
        }
        closeInputPanel();
    }

    /**
     * A disabled control stays visible but dims to 40% opacity; null views are skipped, so calls
     * made before binding do nothing.
     */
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
            // Copy is hidden rather than dimmed when unavailable.
            copyButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setCurrentItem(GraphicItem item) {
        currentItem = item;
        // Delete follows the item: enabled with an item, dimmed when cleared to null.
        setDeleteEnabled(item != null);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        setEnabled(applyButton, enabled);
    }

    @Override
    public void hideEditor() {
        // Editor visibility is owned by the presenter, so the view only forwards the request.
        presenter.hideEditor();
    }

    @Override
    public void showEditor() {
        presenter.showEditor();
    }

    @Override
    public void updateSnapshot(int index, TimelineSnapshot snapshot) {
        lastSnapshot = snapshot;
        // The index is not used; the timeline bar is resynced so it shows the new state.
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

    @Override
    public void setEditingMode(boolean editing) {
        // Editing mode only shows or hides the option panel.
        setOptionVisible(editing);
    }

    @Override
    public void resetTabs() {
        // Null until onViewCreated binds the tabs, so an early call does nothing.
        if (tabButtons != null) {
            for (View tab : tabButtons) {
                tab.setSelected(false);
            }
        }
    }

    @Override
    public void setFontButtonEnabled(boolean enabled) {
        setEnabled(tabButtons[0], enabled);
    }

    @Override
    public void setColorButtonEnabled(boolean enabled) {
        setEnabled(tabButtons[1], enabled);
    }

    @Override
    public void setStyleButtonEnabled(boolean enabled) {
        setEnabled(tabButtons[2], enabled);
    }

    @Override
    public void setAnimationButtonEnabled(boolean enabled) {
        setEnabled(tabButtons[3], enabled);
    }

    @Override
    public void invalidateView() {
        if (itemView != null) {
            // postInvalidate queues the redraw on the UI thread, so this may be called from any
            // thread.
            itemView.postInvalidate();
        }
    }

    @Override
    public void closeInputPanel() {
        if (textInput != null) {
            KeyboardUtil.hideKeyboard(textInput);
        }
    }

    @Override
    public void removeFragment(Class<?> cls) {
        FragmentUtils.popFragmentByClass(hostActivity, cls);
    }

    @Override
    public void openTimelineFragment(Bundle args) {
        // Opens the timeline screen in R.id.r9, the same container where that screen adds its item
        // editors.
        FragmentUtils.showFragment(hostActivity, VideoTimelineFragment.class, 0, 0, R.id.r9, args, true, false);
    }
}

/*
 * Builds the tab row and item row by hand from the store groups the presenter hands in. The item
 * row is rebuilt whenever the tab or the current voice id changes. tabIndex, currentVoiceId and
 * interactive are kept here so every rebuild restores the highlight and enabled state. A tap on an
 * item goes to applyVoiceEffect, and apply closes the panel only when applyVoiceChange returns
 * true.
 */
package com.jalralin.instashot.fragment.video;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalralin.instashot.common.ResourceGroup;
import com.jalralin.instashot.common.VoiceChangeConfig;
import com.jalralin.instashot.fragment.common.BaseMvpFragment;
import com.jalralin.mvp.presenter.AudioVoiceChangePresenter;

import java.util.ArrayList;
import java.util.List;

import app.mvp.view2.SpeedView;
import app.ui4.FragmentUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * Voice change panel of the selected audio track clip, opened over the track: the voice effects
 * of one store group at a time (a tab per group), a tap applies an effect through
 * AudioVoiceChangePresenter, apply keeps it and closes the panel.
 */
public class AudioVoiceChangeFragment extends BaseMvpFragment<SpeedView, AudioVoiceChangePresenter>
        implements SpeedView {
    private LinearLayout tabLayout;
    private LinearLayout itemLayout;
    private View applyButton;
    /**
     * This panel's own copy of the groups, cleared and refilled on each setGroups; tabs and items
     * are built from it.
     */
    private final List<ResourceGroup> groups = new ArrayList<>();
    private int tabIndex;
    /**
     * Stays -1 until setCurrentVoiceId is called. An item is shown in yellow only when its id
     * equals this value.
     */
    private int currentVoiceId = -1;
    /**
     * Kept so that items built by a later setTabIndex get the same enabled state as those present
     * when setInteractive ran.
     */
    private boolean interactive = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_voice_change;
    }

    @Override
    protected AudioVoiceChangePresenter createPresenter(SpeedView view) {
        return new AudioVoiceChangePresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.audio_voice_change_tabs);
        itemLayout = view.findViewById(R.id.audio_voice_change_list);
        applyButton = view.findViewById(R.id.audio_voice_change_apply);
        applyButton.setOnClickListener(v -> {
            if (presenter.applyVoiceChange()) {
                FragmentUtils.popFragmentByClass(activity, AudioVoiceChangeFragment.class);
            }
        });
    }

    @Override
    public void setInteractive(boolean enabled) {
        interactive = enabled;
        applyButton.setEnabled(enabled);
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            itemLayout.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public void setGroups(List<ResourceGroup> storeGroupList) {
        groups.clear();
        // A null list counts as empty, giving no tabs and an empty item row.
        if (storeGroupList != null) {
            groups.addAll(storeGroupList);
        }
        tabLayout.removeAllViews();
        for (int i = 0; i < groups.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setPadding(24, 16, 24, 16);
            tab.setText(groups.get(i).title);
            tab.setOnClickListener(v -> setTabIndex(index));
            tabLayout.addView(tab);
        }
        // The old tab index is kept but clamped to the new group count. For example, index 3 with
        // 2 groups becomes 1. With 0 groups it becomes 0, which the range check in setTabIndex
        // then treats as nothing to show.
        setTabIndex(Math.min(tabIndex, Math.max(groups.size() - 1, 0)));
    }

    @Override
    public void setTabIndex(int index) {
        tabIndex = index;
        // Tab colours are updated before the range check, so an out-of-range index leaves every
        // tab grey.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == index ? Color.WHITE : Color.GRAY);
        }
        itemLayout.removeAllViews();
        // An out-of-range index, or a group whose items are null, leaves the item row empty.
        if (index < 0 || index >= groups.size() || groups.get(index).items == null) {
            return;
        }
        for (VoiceChangeConfig config : groups.get(index).items) {
            TextView item = new TextView(getContext());
            item.setPadding(24, 16, 24, 16);
            // Each item is labelled with its effect id, and its colour marks whether it is the
            // current voice.
            item.setText(String.valueOf(config.getId()));
            item.setTextColor(config.getId() == currentVoiceId ? Color.YELLOW : Color.WHITE);
            item.setEnabled(interactive);
            item.setOnClickListener(v -> presenter.applyVoiceEffect(config));
            itemLayout.addView(item);
        }
    }

    @Override
    public void setCurrentVoiceId(int voiceId) {
        currentVoiceId = voiceId;
        // Rebuilding the current tab is what makes the new highlight show.
        setTabIndex(tabIndex);
    }
}

/*
 * Lists every voice of the loaded resource groups as a tappable entry and keeps one of them
 * highlighted by voice id. A tap records the id, highlights the matching entry and hands the
 * voice's config to PipVoiceChangePresenter.onTextEdited. Through the view methods the presenter
 * toggles loading, sets the selection and closes the panel.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashot.common.ResourceGroup;
import com.jalralin.instashot.common.VoiceChangeConfig;
import com.jalralin.mvp.presenter.PipVoiceChangePresenter;

import java.util.List;

import app.mvp.view.PipVoiceChangeView;
import app.ui4.FragmentUtils;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * Voice effect of a picture-in-picture clip: one entry per voice of the loaded groups; a tap
 * applies that voice through PipVoiceChangePresenter, apply keeps it.
 */
public class PipVoiceChangeFragment extends BaseTimelineFragment<PipVoiceChangeView, PipVoiceChangePresenter>
        implements PipVoiceChangeView {
    private static final String TAG = "PipVoiceChangeFragment";

    private ViewGroup voiceList;
    private View loadingView;
    /**
     * Id of the highlighted voice, -1 until one is chosen; it outlives list rebuilds, so
     * showVoiceList can restore the highlight.
     */
    private int selectedVoiceId = -1;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pip_voice_change;
    }

    @Override
    protected PipVoiceChangePresenter createPresenter(PipVoiceChangeView view) {
        return new PipVoiceChangePresenter(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Bound before super.onViewCreated so setters reached from the base call find them.
        voiceList = view.findViewById(R.id.pip_voice_list);
        loadingView = view.findViewById(R.id.pip_voice_loading);
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.pip_voice_apply).setOnClickListener(v -> presenter.canSwitch());
    }

    @Override
    public boolean isViewReady() {
        return isAdded() && getView() != null;
    }

    @Override
    public void removeFragment(Class<?> cls) {
        FragmentUtils.popFragmentByClass(hostActivity, cls);
    }

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isFinishing() {
        return hostActivity == null || hostActivity.isFinishing() || !isAdded();
    }

    @Override
    public void showVoiceList(List<ResourceGroup> groups) {
        voiceList.removeAllViews();
        for (ResourceGroup group : groups) {
            // Groups with no item list are skipped instead of being iterated.
            if (group.items == null) {
                continue;
            }
            for (VoiceChangeConfig config : group.items) {
                TextView item = new TextView(getContext());
                // The padding is 16 raw pixels on each side.
                item.setPadding(16, 16, 16, 16);
                item.setText(String.valueOf(config.getId()));
                // The id is stored as the tag so setSelectedVoice can find this entry later.
                item.setTag(config.getId());
                item.setSelected(config.getId() == selectedVoiceId);
                item.setOnClickListener(v -> {
                    setSelectedVoice(config.getId());
                    presenter.onTextEdited(config);
                });
                voiceList.addView(item);
            }
        }
    }

    @Override
    public void setSelectedVoice(int voiceId) {
        selectedVoiceId = voiceId;
        for (int i = 0; i < voiceList.getChildCount(); i++) {
            View child = voiceList.getChildAt(i);
            // equals on the boxed id compares values, so the match holds for any id; entries whose
            // tag is not an Integer are never selected.
            child.setSelected(Integer.valueOf(voiceId).equals(child.getTag()));
        }
    }
}

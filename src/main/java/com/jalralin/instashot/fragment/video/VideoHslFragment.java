/*
 * Hosts the HSL tabs and a reset button, and forwards the fragment lifecycle to one presenter. The
 * presenter is built first, the reset listener and pager adapter are set next, and the presenter's
 * create call comes last, after the pager has its adapter. The view interface answers liveness
 * questions and opens other screens as fragments over the activity content, tagged by class name.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalralin.mvp.presenter.VideoHslPresenter;

import app.mvp.view.EmptyView;
import app.ui.pager.HslPagerAdapter;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * HSL panel of the selected clip (or pip clip, "Key.Is.Pip.Hsl"), driven by VideoHslPresenter:
 * the reset button clears the clip's HSL settings; the pager holds the hue, saturation and
 * luminance tabs (VideoHslDetailPanel).
 */
public class VideoHslFragment extends Fragment implements EmptyView {
    private VideoHslPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_hsl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new VideoHslPresenter(this);
        view.findViewById(R.id.hsl_reset).setOnClickListener(v -> presenter.clearHsl());
        ((ViewPager) view.findViewById(R.id.hsl_pager)).setAdapter(new HslPagerAdapter(requireContext(), this));
        presenter.onCreate(getActivity() != null ? getActivity().getIntent() : null, getArguments(), savedInstanceState);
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
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
    }

    @Override
    public boolean isViewAlive() {
        // Alive only while the fragment is attached and not being removed.
        return isAdded() && !isRemoving();
    }

    @Override
    public boolean isDestroyed() {
        // Counts as destroyed when there is no activity or when that activity is destroyed.
        return getActivity() == null || getActivity().isDestroyed();
    }

    @Override
    public void startActivity(Class<?> cls) {
        // Skips the add when hasActivity reports the class as already shown.
        if (getActivity() != null && !hasActivity(cls)) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, Fragment.instantiate(getActivity(), cls.getName(), getArguments()), cls.getName())
                    .addToBackStack(cls.getName()).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean hasActivity(Class<?> cls) {
        // True when this fragment is itself of the requested class and attached, or when a
        // fragment tagged with the class name is in the activity's manager.
        return (cls.isInstance(this) && isAdded())
                || (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag(cls.getName()) != null);
    }
}

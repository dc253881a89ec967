/*
 * Shows a dialog the user cannot dismiss while ReversePresenter transcodes one clip in reverse,
 * and passes the fragment lifecycle on to the presenter. The presenter is created in onViewCreated
 * and given the activity's intent, the arguments and the saved state. Every later lifecycle
 * callback checks the presenter for null, because it stays null until a view has been created.
 * Through AlertView the presenter sets the title, message, progress and error, enables the cancel
 * button, shows retry and closes the dialog.
 */
package com.jalralin.instashot.fragment.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.jalralin.mvp.presenter.ReversePresenter;

import app.mvp.view2.AlertView;
import slideshow.videomaker.music.photoslideshow.R;

/**
 * Progress dialog of reversing one clip: shows the clip, the progress of ReversePresenter's
 * transcoding, and a cancel button that turns into retry after an error.
 */
public class ReverseFragment extends AppCompatDialogFragment implements AlertView, View.OnClickListener {
    private ReversePresenter presenter;
    private TextView titleText;
    private TextView messageText;
    private TextView hintText;
    private TextView errorText;
    private ProgressBar progressBar;
    private TextView cancelButton;
    private TextView retryButton;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reverse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and outside touches do not dismiss the dialog, so it is left through the
        // cancel button and the presenter.
        setCancelable(false);
        titleText = view.findViewById(R.id.reverse_title);
        messageText = view.findViewById(R.id.reverse_message);
        hintText = view.findViewById(R.id.reverse_hint);
        errorText = view.findViewById(R.id.reverse_error);
        progressBar = view.findViewById(R.id.reverse_progress);
        cancelButton = view.findViewById(R.id.reverse_cancel);
        retryButton = view.findViewById(R.id.reverse_retry);
        cancelButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        presenter = new ReversePresenter(this);
        presenter.processCreate(requireActivity().getIntent(), getArguments(), savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.processStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.processResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.processPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.processStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Saved state reaches the presenter only when there is some; a first start passes nothing.
        if (presenter != null && savedInstanceState != null) {
            presenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.processDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            presenter.cancelTranscode(true);
        } else if (v == retryButton) {
            // Retry clears the error and hides itself before restarting, so a new failure can show
            // both again through showError and showRetry.
            errorText.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
            presenter.retryTranscode();
        }
    }

    @Override
    public void showTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void showMessage(String message) {
        messageText.setText(message);
    }

    @Override
    public void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHint(String hint) {
        hintText.setText(hint);
    }

    @Override
    public void setProgressValue(float progress) {
        // Progress arrives as a fraction: 0.37 becomes 37, which sets the bar and replaces the
        // hint text with "37%".
        int percent = Math.round(progress * 100);
        progressBar.setProgress(percent);
        hintText.setText(percent + "%");
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
    }

    @Override
    public void dismiss() {
        // Does nothing when the fragment is not added. A shown dialog closes with
        // dismissAllowingStateLoss; otherwise the fragment is removed in a transaction. Both allow
        // state loss, so a call after the state has been saved does not throw.
        if (isAdded()) {
            if (getShowsDialog()) {
                super.dismissAllowingStateLoss();
            } else {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void showRetry() {
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isSaving() {
        return false;
    }

    @Override
    public Bundle getSavedState() {
        // The fragment's arguments serve as its saved state.
        return getArguments();
    }

    @Override
    public void openActivity(Class<?> cls) {
        startActivity(new android.content.Intent(requireContext(), cls));
    }

    @Override
    public boolean isActivityOpen(Class<?> cls) {
        // Returns false when the fragment has no activity, since isInstance(null) is false.
        return cls.isInstance(getActivity());
    }
}

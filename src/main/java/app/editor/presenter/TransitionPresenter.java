/*
 * Applies a chosen transition style to the timeline and announces the resulting total duration to
 * listeners.
 */
package app.editor.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.model.LongValue;
import app.util2.TransitionManager;

import com.jalralin.instashot.common.MediaClipManager;

import ui.TransitionView;

import presenter.BasePresenter;

public class TransitionPresenter extends BasePresenter<TransitionView> {

    private final String tag = TransitionPresenter.class.getName();

    public TransitionPresenter(TransitionView view) {
        super(view);
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedState) {
        super.processCreate(intent, args, savedState);
    }

    public void applyStyle(int transitionName) {
        // Stores the index, reapplies transitions, then posts the timeline's new total duration so
        // listeners can refresh.
        TransitionManager.getInstance(context).setTransitionIndex(transitionName);
        TransitionManager.getInstance(context).applyTransitions(true);
        sessionManager.post(new LongValue(MediaClipManager.getInstance(context).getTotalDuration()));
    }
}

package app.mvp.view;

import com.jalralin.mvp.presenter.PipVoiceChangePresenter;

/**
 * Voice effect panel of a picture-in-picture clip.
 */
public interface PipVoiceChangeView extends AnimationView<PipVoiceChangePresenter> {
    void showFragment(Class<?> cls);
}

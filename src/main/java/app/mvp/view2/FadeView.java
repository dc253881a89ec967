/*
 * View contract for PipVolumePresenter: fade on/off, fade type as a checked radio button id, fade
 * duration, volume enable, progress and percent, and a full refresh.
 */
package app.mvp.view2;

import com.jalralin.mvp.presenter.PipVolumePresenter;

public interface FadeView extends MvpView<PipVolumePresenter> {

    void setFadeEnabled(boolean enabled);

    void setFadeType(int checkedRadioButtonId);

    void setFadeDuration(float duration);

    void setVolumeEnabled(boolean enabled);

    void setVolumeProgress(float progress);

    void setVolumePercent(float percent);

    void updateView();
}

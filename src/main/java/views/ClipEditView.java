package views;

import androidx.appcompat.app.AppCompatActivity;

import app.edit.presenter.ClipEditPresenter;
import app.mvp.view.BaseMvpView;

/**
 * Canvas screen of a clip: follows the playback position and shows the chosen ratio.
 */
public interface ClipEditView extends BaseMvpView<ClipEditPresenter> {

    AppCompatActivity getHostActivity();

    void seekTo(long timeInMs);

    void selectRatio(boolean selectFirst, float ratio, int index);
}

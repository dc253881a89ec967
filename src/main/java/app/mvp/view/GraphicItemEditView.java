package app.mvp.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.jalralin.mvp.presenter.GraphicItemEditPresenter;

import mvp.MvpView;

/**
 * Editor of one graphic item over the video.
 */
public interface GraphicItemEditView extends MvpView<GraphicItemEditPresenter> {
    FragmentActivity getActivity();

    Bundle getArguments();

    void navigateBack();

    void closeEditor(boolean resumePlayback);

    void setSeekPosition(int index, long clipTime);

    void setItemSupported(boolean supported);

    void refreshItems();

    void requestRender();
}

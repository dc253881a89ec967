/*
 * View contract for VideoPressPresenter exposing its TextureView and a preview View, a ready flag
 * that can be set and read back, visibility, a labeled frame progress and a frame size.
 */
package app.mvp.view2;

import android.view.TextureView;
import android.view.View;

import app.mvp.view.BaseView;
import com.jalralin.mvp.presenter.VideoPressPresenter;

public interface FrameView extends BaseView<VideoPressPresenter> {

    void setVisible(boolean visible);

    void setReady(boolean ready);

    boolean isReady();

    TextureView getTextureView();

    View getPreviewView();

    void setFrameLabel(int progress, String label);

    void setFrameSize(int width, int height);
}

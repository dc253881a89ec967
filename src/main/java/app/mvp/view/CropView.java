/*
 * Declares a player view bound to VideoPlayerPresenter through views.BaseView. It exposes a
 * TextureView and a preview Rect, and it takes path, size, rotation, looping, time and control
 * visibility updates.
 */
package app.mvp.view;

import android.graphics.Rect;
import android.view.TextureView;

import com.jalralin.mvp.presenter.VideoPlayerPresenter;

import views.BaseView;

public interface CropView extends BaseView<VideoPlayerPresenter> {
    boolean isPlaying();

    void setTitle(String title);

    void setRotation(int rotation);

    void setLooping(boolean looping);

    void setControlsVisible(boolean visible);

    /**
     * Takes an int, whereas the other views here pass times as long.
     */
    void setTime(int time);

    void setPlayIcon(int icon);

    void setPath(String path);

    boolean isReady();

    TextureView getTextureView();

    void setSize(int width, int height);

    void setLoading(boolean loading);

    void setVisible(boolean visible);

    Rect getPreviewRect();
}

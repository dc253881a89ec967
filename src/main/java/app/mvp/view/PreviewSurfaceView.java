/*
 * Declares a preview view bound to VideoTrimPresenter2 through views.BaseView. It exposes its
 * TextureView and takes a VideoClipItem, a render size, float start, end and overall progress, and
 * position updates.
 */
package app.mvp.view;

import android.view.TextureView;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.mvp.presenter.VideoTrimPresenter2;

import views.BaseView;

public interface PreviewSurfaceView extends BaseView<VideoTrimPresenter2> {
    void setLoading(boolean loading);

    void setStartPosition(long position);

    void showClip(VideoClipItem clip);

    void setEndProgress(float progress);

    void setPlaying(boolean playing);

    void setPosition(long position);

    void setRenderSize(int width, int height);

    void setStartProgress(float progress);

    void setVisible(boolean visible);

    void showText(int index, String text);

    void setProgress(float progress);

    TextureView getTextureView();
}

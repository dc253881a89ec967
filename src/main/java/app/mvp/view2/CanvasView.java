/*
 * View contract for VideoDetailsPresenter around a canvas preview. The presenter pushes canvas and
 * background indices, title and detail text, progress, sizes and playback state. It can read back
 * the canvas and container rectangles, texture views, the hosting activity, readiness and
 * visibility flags.
 */
package app.mvp.view2;

import android.graphics.Rect;
import android.view.TextureView;

import app.mvp.view.BaseView;

import com.jalralin.mvp.presenter.VideoDetailsPresenter;

public interface CanvasView extends BaseView<VideoDetailsPresenter> {

    void setCanvasIndex(int index);

    void setBackgroundIndex(int index);

    void setTitle(String name);

    boolean isRenderReady();

    void setProgressValue(int progress);

    void setDetailText(String text);

    void setClipEnabled(boolean enabled);

    void setSaveEnabled(boolean enabled);

    Rect getCanvasRect();

    void setCanvasSize(int width, int height);

    void setCanvasVisible(boolean isColorPickerFragmentShow);

    boolean isCanvasVisible();

    /**
     * getTextureView and getPreviewSurface are separate getters that both return a TextureView;
     * each implementation decides which surface each one hands back.
     */
    TextureView getTextureView();

    void setPlaying(boolean playing);

    Rect getContainerSize();

    TextureView getPreviewSurface();

    androidx.fragment.app.FragmentActivity getActivity();

    void setControlsVisible(boolean visible);

    void setPlayBarVisible(boolean visible);

    boolean isPlayBarVisible();

    void setSeekEnabled(boolean enabled);

    boolean isSeekEnabled();

    void setSeekBarVisible(boolean visible);

    void setSeekProgress(int progress);

    void setCurrentTime(String time);

    void setDurationText(String time);

    void setPlayButtonIcon(int resId);

    void showLoadingProgress(int progress);
}

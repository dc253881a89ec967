/*
 * View contract for VideoCutPresenter: shows an EditableClip on a TextureView, tracks position,
 * duration, selection range and trim handles, and reports playing, seeking, loading and errors
 * carrying a code and message.
 */
package app.mvp.view2;

import android.view.TextureView;

import app.mvp.view.BaseView;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.mvp.presenter.VideoCutPresenter;

public interface VideoCutView extends BaseView<VideoCutPresenter> {

    void setCuttingEnabled(boolean enabled);

    void seekTo(long position);

    void setSelectionRange(int min, int max);

    void setProgressValue(float progress);

    void setCurrentPosition(long position);

    void setZoomLevel(float zoom);

    void setReady(boolean ready);

    void setScaleValue(float scale);

    void showClip(EditableClip videoClip);

    void setLoading(boolean enabled);

    void setMarkerLabel(int progress, String label);

    TextureView getTextureView();

    void setPlaying(boolean playing);

    void setSeeking(boolean seeking);

    void showError(int code, String message);

    void setPreviewSize(int width, int height);

    /** Positions of the trim handles, as fractions of the whole source. */
    void setStartProgress(float progress);

    void setEndProgress(float progress);

    /**
     * Duration is a long like seekTo and setCurrentPosition, whereas the trim handles take floats.
     */
    void setDuration(long duration);
}

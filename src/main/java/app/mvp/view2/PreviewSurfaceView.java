/*
 * View contract for VideoCutSectionPresenter. It shows an editable clip at a time, the video size,
 * cut and range state, the seek position, play and loading state and coded errors, and exposes its
 * TextureView.
 */
package app.mvp.view2;

import android.view.TextureView;

import app.mvp.view.BaseView;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.mvp.presenter.VideoCutSectionPresenter;

public interface PreviewSurfaceView extends BaseView<VideoCutSectionPresenter> {

    void showClip(EditableClip clip, long currentTime);

    void setVideoSize(int width, int height);

    void setCutEnabled(boolean enabled);

    void setRangeVisible(boolean visible);

    void setSeekPosition(long position);

    TextureView getTextureView();

    void showError(int code, String message);

    void setPlaying(boolean playing);

    void setLoading(boolean loading);
}

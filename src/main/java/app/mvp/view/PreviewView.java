/*
 * Declares a preview view bound to AudioCutPresenter through views.BaseView. Unlike in
 * PreviewSurfaceView, showClip here takes a starting position along with the VideoClipItem.
 */
package app.mvp.view;

import android.view.TextureView;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.mvp.presenter.AudioCutPresenter;

import views.BaseView;

public interface PreviewView extends BaseView<AudioCutPresenter> {
    void setPlayEnabled(boolean enabled);

    void setRenderSize(int width, int height);

    void setPosition(long position);

    void showClip(VideoClipItem clip, long position);

    void setLoading(boolean loading);

    TextureView getTextureView();

    void showText(int index, String text);

    void setVisible(boolean visible);
}

/*
 * View contract for VideoSpeedPresenter: visibility, Bundle restore, a preset index, four bound
 * integers, seeking to a long position and a preset alpha.
 */
package app.mvp.view2;

import android.os.Bundle;

import com.jalralin.mvp.presenter.VideoSpeedPresenter;

public interface TextPresetView extends MvpView<VideoSpeedPresenter> {

    void setVisible(boolean enabled);

    void restoreState(Bundle args);

    void setPresetIndex(int position);

    void setPresetBounds(int x, int y, int kind, int kind2);

    void seekTo(long position);

    void setPresetAlpha(int progress);
}

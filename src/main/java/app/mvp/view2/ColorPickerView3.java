/*
 * View contract for PipSpeedPresenter2: Bundle restore, a color, four crop integers, a seek
 * position, visibility and an alpha progress.
 */
package app.mvp.view2;

import android.os.Bundle;

import com.jalralin.mvp.presenter.PipSpeedPresenter2;

public interface ColorPickerView3 extends MvpView<PipSpeedPresenter2> {

    void restoreState(Bundle args);

    void setColor(int color);

    void setCrop(int offset, int pitch, int direcion, int kind);

    void seekTo(long position);

    void setVisible(boolean enabled);

    void setAlpha(int progress);
}

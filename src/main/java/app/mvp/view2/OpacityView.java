/*
 * View contract for VideoCutPresenter2 that both shows and reports fade and opacity settings. The
 * presenter pushes start and end opacity, fade values, clip info, position and duration. It reads
 * back fade-in and fade-out values, the selected tab, the fade value list, the curve points and
 * whether the fades changed.
 */
package app.mvp.view2;

import java.util.List;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.widget.FloatPair;
import com.jalralin.mvp.presenter.VideoCutPresenter2;

public interface OpacityView extends MvpView<VideoCutPresenter2>{

    void setSelectedMode(int mode);

    void setStartOpacity(float position);

    void setEndOpacity(float position);

    void setProgress(float progress);

    void setFadeValue(float value);

    float getFadeInValue();

    float getFadeOutValue();

    void showClipInfo(EditableClip clip);

    void showClipAnimation(EditableClip clip);

    void setSelectedTab(int tab);

    void setItemEnabled(int i, boolean b);

    void setPosition(long position);

    void setDuration(long duration);

    int getSelectedTab();

    List<Float> getFadeValues();

    void setFadeValues(List<Float> fadeValues);

    void resetFade();

    void setFadeEnabled(boolean enabled);

    void setOpacityEnabled(boolean enabled);

    List<FloatPair> getCurvePoints();

    boolean isFadeChanged();

    void seekTo(long position);
}

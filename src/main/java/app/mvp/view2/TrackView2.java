/*
 * View contract for ClipAnimationPresenter that takes animation categories, a clip, a current
 * time, a selected index, range changes and seeks. onRangeChanged has the same signature as in
 * EventView, though this interface does not extend it.
 */
package app.mvp.view2;

import java.util.List;

import app.settings.AnimationCategory;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.mvp.presenter.ClipAnimationPresenter;

public interface TrackView2 extends MvpView<ClipAnimationPresenter> {

    void setScrollEnabled(boolean enabled);

    void setEditable(boolean derivativeType);

    void setCurrentTime(long current);

    void setCategories(List<AnimationCategory> animationCategories);

    void setAnimating(boolean animating);

    void onRangeChanged(int selectedIndex, int startValue, int stopValue, int duration);

    void setSelectedIndex(int selectedClipIndex);

    void seekTo(long time);

    void setClip(EditableClip clip);
}

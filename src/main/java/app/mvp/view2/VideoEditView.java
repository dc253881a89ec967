/*
 * View contract for ClipAnimationPresenter2 that repeats TrackView2's range, seek, current time,
 * selection and category calls. It takes a VideoClip instead of an EditableClip and adds edit,
 * preview and seek flags.
 */
package app.mvp.view2;

import java.util.List;

import app.settings.AnimationCategory;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.ClipAnimationPresenter2;

public interface VideoEditView extends MvpView<ClipAnimationPresenter2> {
    void setEditEnabled(boolean enabled);

    void setPreviewEnabled(boolean enabled);

    void showClipInfo(VideoClip clip);

    void setCategories(List<AnimationCategory> animationCategories);

    void setSeekEnabled(boolean enabled);

    void setCurrentTime(long current);

    void onRangeChanged(int selectedIndex, int startValue, int stopValue, int duration);

    void setSelectedIndex(int selectedClipIndex);

    void seekTo(long time);
}

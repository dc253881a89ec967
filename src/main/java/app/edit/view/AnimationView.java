package app.edit.view;

import app.edit.presenter.AnimationPresenter;
import app.mvp.view.BaseView;

import com.torsavia.slideshow.edit.loaddata.data.AnimationData;

import java.util.List;

/**
 * Screen that lists clip animations and shows the selected one with its duration.
 */
public interface AnimationView extends BaseView<AnimationPresenter> {

    boolean isDetached();

    void showAnimations(List<AnimationData> list, int animationType, int animationStyle, float duration);

    void updateProgress(int animationType, int animationStyle, float duration);
}

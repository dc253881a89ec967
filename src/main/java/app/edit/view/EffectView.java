/*
 * View side of the frame effect picker: the presenter switches the loading state and hands over
 * the effects together with the tabs that group them.
 */
package app.edit.view;

import app.edit.presenter.EffectPresenter;
import app.mvp.view.BaseView;

import com.torsavia.slideshow.edit.loaddata.data.EffectData;
import com.torsavia.slideshow.edit.loaddata.data.TabData;

import java.util.List;

/**
 * Screen that lists the frame effects in tabs.
 */
public interface EffectView extends BaseView<EffectPresenter> {

    void showLoading(boolean show);

    void showFrames(List<EffectData> effects, List<TabData> tabs);
}

/*
 * Lets PipEffectPresenter deliver the loaded effects and their tab data to the screen in a single
 * call.
 */
package views;

import app.edit.presenter.PipEffectPresenter;
import app.mvp.view.BaseView;

import jp.co.cyberagent.android.gpuimage.entity.PipEffectData;
import com.torsavia.slideshow.edit.loaddata.data.TabData;

import java.util.List;

/**
 * Screen that lists the picture-in-picture effects in tabs.
 */
public interface PipEffectView extends BaseView<PipEffectPresenter> {

    void showEffects(List<PipEffectData> list, List<TabData> tabs);
}

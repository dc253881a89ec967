/*
 * Lets EffectTabPresenter hand over the loaded items together with their tab data, switch the
 * loading state, and read the host activity and whether the view is being removed.
 */
package views;

import androidx.fragment.app.FragmentActivity;

import app.edit.presenter.EffectTabPresenter;
import app.mvp.view.BaseView;

import com.jalralin.instashot.common.StickerInfo;
import com.torsavia.slideshow.edit.loaddata.data.TabData;

import java.util.List;

/**
 * Screen that lists the transitions in tabs.
 */
public interface EffectTabView extends BaseView<EffectTabPresenter> {

    boolean isRemoving();

    void setLoading(boolean loading);

    FragmentActivity getActivity();

    void showTransitions(List<StickerInfo> list, List<TabData> tabs);
}

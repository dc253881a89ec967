/*
 * View contract for FilterManagePresenter that receives the FilterState items to display.
 */
package app.mvp.view;

import app.effect.FilterInfoLoader;
import app.video.FilterManagePresenter;

import java.util.List;

public interface ListView extends BaseView<FilterManagePresenter> {
    void showItems(List<FilterInfoLoader.FilterState> items);
}

/*
 * View contract driven by MainPresenter: exposes its hosting activity and shows VideoItem lists
 * with an index.
 */
package app.mvp.view;

import app.video.MainPresenter;
import model.VideoItem;

import java.util.List;

import mvp.MvpView;

public interface ActivityListView extends MvpView<MainPresenter> {
    androidx.appcompat.app.AppCompatActivity getActivity();

    void showEntriesAt(List<VideoItem> items, int index);
}

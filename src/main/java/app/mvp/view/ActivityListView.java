package app.mvp.view;

import app.video.MainPresenter;
import ne.e_2;

import java.util.List;

import mvp.MvpView;

/**
 * View that shows a list of entries and which index to place them at.
 */
public interface ActivityListView extends MvpView<MainPresenter> {
    androidx.appcompat.app.c_2 getActivity();

    void showEntriesAt(List<e_2> items, int index);
}

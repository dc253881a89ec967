package views;

import androidx.fragment.app.FragmentActivity;

import app.editor.presenter.MediaSharePresenter;
import app.mvp.view.BaseView;

import model.VideoItem;

import java.util.List;

/**
 * Screen that lists the saved videos and lets the user select some of them.
 */
public interface VideoListView extends BaseView<MediaSharePresenter> {

    FragmentActivity getActivity();

    boolean isDetached();

    void showLoading(boolean show);

    void showEmptyState(boolean isEmpty);

    void onDraftsLoaded(List<VideoItem> items);

    void onSelectionCountChanged(int total, int selected);

    void onSelectionModeChanged(boolean selectionMode);
}

/*
 * View contract through which a ListPresenter delivers groups of audio resources to show.
 */
package views;

import java.util.List;

import com.jalralin.instashot.entity.ResourceGroup;

import presenter.ListPresenter;

public interface MediaListView extends BaseView<ListPresenter> {
    void showAudioList(List<ResourceGroup> list);
}

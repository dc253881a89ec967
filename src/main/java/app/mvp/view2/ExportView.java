/*
 * View contract for VideoFilterPresenter. It shows remote resources, filter properties, a name and
 * a preview bitmap. The presenter can ask for the selected index, whether a given index is
 * selected and whether the filter list is empty.
 */
package app.mvp.view2;

import android.graphics.Bitmap;

import app.crop2.FilterProperty;
import app.model.resource.RemoteResource;

import com.jalralin.mvp.presenter.VideoFilterPresenter;

import java.util.List;

public interface ExportView extends MvpView<VideoFilterPresenter> {
    void resetFilters();

    boolean isFilterSelected(int index);

    void setRemoteResources(List<RemoteResource> remoteResources, int index);

    void setFilterName(String selectedName);

    void setFilterEnabled(boolean enabled);

    void showFilter(FilterProperty filterProperty, int selectedItem);

    void setFilter(FilterProperty filterProperty);

    int getSelectedIndex();

    void setLoading(boolean loading);

    boolean isFilterEmpty();

    void refreshFilters();

    void setPreview(Bitmap copyBitmap);
}

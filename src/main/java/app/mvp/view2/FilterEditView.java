/*
 * View contract for PipFilterPresenter listing RemoteResource presets with a position, a preview
 * Bitmap and FilterProperty curves; isSelected, getSelectedIndex and isApplied let the presenter
 * read selection state back.
 */
package app.mvp.view2;

import android.graphics.Bitmap;

import app.crop2.FilterProperty;
import app.model.resource.RemoteResource;
import com.jalralin.mvp.presenter.PipFilterPresenter;

import java.util.List;

public interface FilterEditView extends MvpView<PipFilterPresenter> {

    boolean isSelected(int pos);

    void reset();

    void showPresets(List<RemoteResource> resources, int pos);

    void showBitmap(Bitmap bitmap);

    void setApplyAll(boolean applyAll);

    void setEnabled(boolean enabled);

    void setPresetName(String name);

    void setCurve(FilterProperty fp);

    void showCurve(FilterProperty fp, int pos);

    int getSelectedIndex();

    boolean isApplied();

    void clearFilter();
}

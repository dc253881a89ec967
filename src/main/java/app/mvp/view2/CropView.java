/*
 * View contract for VideoTextFontPresenter: it takes the font list as package resources, the
 * selected font name, and reset or refresh calls.
 */
package app.mvp.view2;

import app.mvp.view.BaseView;
import store.PackageResource;

import com.jalralin.mvp.presenter.VideoTextFontPresenter;

import java.util.List;

public interface CropView extends BaseView<VideoTextFontPresenter> {
    void resetFontList();

    void setFonts(List<PackageResource> allFonts);

    void refresh();

    void setSelectedFont(String font);
}

/*
 * View contract for VideoEffectPresenter that shows template categories and their resource items,
 * with a selected category or item index, per-item selection updates and a loading flag.
 */
package app.mvp.view2;

import java.util.List;

import app.model.resource.ResourceItem;
import app.model.resource.TemplateCategory;

import com.jalralin.mvp.presenter.VideoEffectPresenter;

public interface MaterialView extends MvpView<VideoEffectPresenter> {
    void setMaterialIndex(int matTab);

    void showCategory(TemplateCategory category, int itemIndex);

    void setLoading(boolean loading);

    void updateItem(TemplateCategory category, ResourceItem dataReferred, boolean selected);

    void setCategories(List<TemplateCategory> categories, int selectedCategoryIndex);
}

/*
 * View contract for AudioEffectPresenter. It takes resource groups and a selection, reports
 * whether it is removing, and removes a panel identified by its class.
 */
package app.mvp.view2;

import java.util.List;

import com.jalralin.instashot.common.ResourceGroup;
import com.jalralin.mvp.presenter.AudioEffectPresenter;

public interface MaskView extends MvpView<AudioEffectPresenter> {

    void setMaskEnabled(boolean enabled);

    void setStoreGroups(List<ResourceGroup> groups);

    void setSelectedIndex(int index);

    boolean isRemoving();

    void removePanel(Class<?> panelClass);
}

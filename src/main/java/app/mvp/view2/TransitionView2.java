/*
 * View contract for PipVoiceChangePresenter: shows StoreGroup lists, selects an entry by position
 * and enables or disables the choice.
 */
package app.mvp.view2;

import com.jalralin.instashot.common.StoreGroup;
import com.jalralin.mvp.presenter.PipVoiceChangePresenter;

import java.util.List;

public interface TransitionView2 extends MvpView<PipVoiceChangePresenter> {

    void showTransitions(List<StoreGroup> storeGroups);

    void setTransitionIndex(int position);

    void setTransitionEnabled(boolean enabled);
}

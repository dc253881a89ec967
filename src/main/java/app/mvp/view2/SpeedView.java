/*
 * View contract for AudioVoiceChangePresenter taking resource groups, a tab index, an int voice id
 * and an interactive flag.
 */
package app.mvp.view2;

import app.mvp.view.BaseView;

import com.jalralin.instashot.common.ResourceGroup;
import com.jalralin.mvp.presenter.AudioVoiceChangePresenter;

import java.util.List;

public interface SpeedView extends BaseView<AudioVoiceChangePresenter> {

    void setInteractive(boolean interactive);

    void setGroups(List<ResourceGroup> storeGroupList);

    void setTabIndex(int index);

    void setCurrentVoiceId(int voiceId);
}

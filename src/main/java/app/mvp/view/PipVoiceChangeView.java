package app.mvp.view;

import com.jalralin.instashot.common.ResourceGroup;
import com.jalralin.mvp.presenter.PipVoiceChangePresenter;

import java.util.List;

/**
 * Voice effect panel of a picture-in-picture clip.
 */
public interface PipVoiceChangeView extends BaseMvpView<PipVoiceChangePresenter> {
    void removeFragment(Class<?> cls);

    void setLoading(boolean loading);

    boolean isFinishing();

    void showVoiceList(List<ResourceGroup> groups);

    void setSelectedVoice(int voiceId);
}

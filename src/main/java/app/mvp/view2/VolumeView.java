package app.mvp.view2;

import java.util.List;

import com.jalralin.instashot.common.TemplateGroupInfo;
import com.jalralin.instashot.common.StickerInfo;
import com.jalralin.mvp.presenter.VideoTransitionPresenter;

/**
 * View contract for transitions driven by VideoTransitionPresenter.
 */
public interface VolumeView extends MvpView<VideoTransitionPresenter> {

    void setVolume(float currentVolume);

    void setMuteEnabled(boolean b);

    void setBalance(float v);

    void setDuration(long duration);

    void setRange(int selectedIndex, int position);

    /**
     * Reports a download result for a URL at a list position.
     */
    void setDownloadStatus(boolean success, String url, int position);

    void setTransitionItem(StickerInfo transitionItem);

    void setLoading(boolean b);

    void setButtonsEnabled(boolean b, boolean b1);

    void setPreviewEnabled(boolean b);

    /**
     * updateAll asks for the transition to be applied to all clips.
     */
    void updateTransition(StickerInfo currentTransition, boolean updateAll);

    void setSaveEnabled(boolean b);

    void setPathText(String url, boolean transitionExists);

    void setSeekEnabled(boolean b);

    void setGroups(List<TemplateGroupInfo> groupList);
}

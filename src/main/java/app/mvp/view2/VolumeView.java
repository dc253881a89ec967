/*
 * View contract for VideoTransitionPresenter that combines volume and balance with transition
 * picking. It takes template groups, a transition item and updates as StickerInfo, a download
 * status with url and position, a path text and several enable flags. Every method it declares
 * returns void.
 */
package app.mvp.view2;

import java.util.List;

import com.jalralin.instashot.common.TemplateGroupInfo;
import com.jalralin.instashot.common.StickerInfo;
import com.jalralin.mvp.presenter.VideoTransitionPresenter;

public interface VolumeView extends MvpView<VideoTransitionPresenter> {

    void setVolume(float currentVolume);

    void setMuteEnabled(boolean enabled);

    void setBalance(float balance);

    void setDuration(long duration);

    void setRange(int selectedIndex, int position);

    void setDownloadStatus(boolean success, String url, int position);

    void setTransitionItem(StickerInfo transitionItem);

    void setLoading(boolean loading);

    void setButtonsEnabled(boolean b, boolean b1);

    void setPreviewEnabled(boolean enabled);

    void updateTransition(StickerInfo currentTransition, boolean updateAll);

    void setSaveEnabled(boolean enabled);

    void setPathText(String url, boolean transitionExists);

    void setSeekEnabled(boolean enabled);

    void setGroups(List<TemplateGroupInfo> groupList);
}

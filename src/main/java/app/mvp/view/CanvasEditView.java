/*
 * Declares the view bound to VideoTransitionPresenter through BaseMvpView. It covers per-id
 * download flags, loading and retry state, sticker and template-group display, float progress and
 * speed setters, and transition panel toggles.
 */
package app.mvp.view;

import com.jalralin.instashot.common.StickerInfo;
import com.jalralin.instashot.common.TemplateGroupInfo;
import com.jalralin.mvp.presenter.VideoTransitionPresenter;

import java.util.List;

public interface CanvasEditView extends BaseMvpView<VideoTransitionPresenter> {
    void setDownloading(String id, boolean downloading);

    void setButtonsEnabled(boolean enabled, boolean visible);

    void setLoading(boolean loading);

    void setSeekEnabled(boolean enabled);

    void setRetryVisible(boolean visible);

    void showStickerDetail(StickerInfo info);

    void setGroups(List<TemplateGroupInfo> groups);

    void setPosition(long position);

    void setProgress(float progress);

    void setTrimEnabled(boolean enabled);

    void setProgressVisible(boolean visible);

    void showSticker(StickerInfo info, boolean selected);

    void setDownloadProgress(float progress);

    /**
     * Takes a success flag together with a message and an int code; VideoEditActivityView declares
     * the same showResult signature.
     */
    void showResult(boolean success, String message, int code);

    void setProgressRange(int min, int max);

    boolean isPreviewing();

    boolean isRemoving();

    void setSpeedProgress(float progress);

    void setApplyAllVisible(boolean visible);

    void showTransitionPanel(boolean show);

    void enableTransitionList(boolean enabled);

    /**
     * Takes a Class<?>. ColorListView, ItemListView, OptionsView, ProgressMvpView, ToolsView and
     * TransitionView declare the identical removeFragment signature.
     */
    void removeFragment(Class<?> cls);
}

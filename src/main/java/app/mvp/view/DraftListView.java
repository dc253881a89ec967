package app.mvp.view;

import java.util.List;

import app.profile.ProfileItem;
import app.profile.VideoProjectProfile;
import app.video.DraftPresenter;

/**
 * View of the draft list that DraftPresenter drives: the drafts, their selection and the busy and
 * loading states.
 */
public interface DraftListView extends BaseView<DraftPresenter> {
    void showGroups(List<ProfileItem<VideoProjectProfile>> drafts);

    void showMessage(String message);

    void setSelectedIndex(int index);

    void setProgress(int selected, int total);

    void setSaveEnabled(boolean enabled);

    void clearSelection();

    void setBusy(boolean busy);

    boolean isLoading();

    void showLoading();

    void setPlaying(boolean playing);

    void hideStickers();

    void showResult(boolean error, String message, int code, String draftName);
}

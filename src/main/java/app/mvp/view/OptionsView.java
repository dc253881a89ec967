package app.mvp.view;

import android.os.Bundle;

import com.jalralin.graphicproc.graphicsitems.GalreRa2;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.mvp.presenter.VideoTextPresenter;

public interface OptionsView extends BaseMvpView<VideoTextPresenter> {
    void setDeleteEnabled(boolean enabled);

    void setEditEnabled(boolean enabled);

    void restoreState(Bundle state);

    void setCopyEnabled(boolean enabled);

    void setCurrentItem(GalreRa2 item);

    void setSaveEnabled(boolean enabled);

    void hideEditor();

    void showEditor();

    void updateSnapshot(int index, TimelineSnapshot snapshot);

    void setOptionVisible(boolean visible);
}

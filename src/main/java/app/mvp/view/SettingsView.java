package app.mvp.view;

import app.video.StickerOutlinePresenter;
import com.jalralin.instashot.entity.ColorEntity;
import com.jalralin.instashot.entity.Outline;
import app.edit.model.ItemState;

import java.util.List;

/**
 * Settings view with toggles, a position mode, and font or track lists to show.
 */
public interface SettingsView extends BaseView<StickerOutlinePresenter> {
    void setChecked(boolean checked);

    void setLocked(boolean locked);

    void setPosition(int mode);

    void setVisible(boolean visible);

    void showEmpty();

    void showFonts(List<Outline> entities, ItemState config);

    void showTracks(List<ColorEntity> entities);
}

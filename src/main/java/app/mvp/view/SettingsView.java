package app.mvp.view;

import app.video.StickerOutlinePresenter;
import com.jalralin.instashot.entity.ColorEntity;
import com.jalralin.instashot.entity.Outline;
import app.edit.model.ItemState;

import java.util.List;

/**
 * Outline panel of a sticker: toggles, the outline width, a loading state, and the outline and colour lists.
 */
public interface SettingsView extends BaseView<StickerOutlinePresenter> {
    void setChecked(boolean checked);

    void setLocked(boolean locked);

    void setOutlineWidth(int width);

    void setLoading(boolean loading);

    void showEmpty();

    void showOutlines(List<Outline> entities, ItemState config);

    void showColors(List<ColorEntity> entities);
}

/*
 * View contract for ColorBoardPresenter that receives the ColorInfo entries to display.
 */
package app.mvp.view;

import app.video.ColorBoardPresenter;
import com.jalralin.instashot.entity.ColorInfo;

import java.util.List;

public interface AudioEntryView extends BaseView<ColorBoardPresenter> {
    void showEntries(List<ColorInfo> entries);
}

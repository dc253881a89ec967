/*
 * View contract for ClipListPresenter covering messages, draft entries of clips, size, position,
 * visibility, mute state and reset. It also reports a result carrying success, path, media type
 * and extra text.
 */
package views;

import java.util.List;

import app.draft2.DraftEntry;
import app.draft2.VideoClip;

import presenter.ClipListPresenter;

public interface PlayerView2 extends BaseView<ClipListPresenter> {
    void showMessage(String message);

    void setEnabled(boolean isEnabled);

    void showTexts(List<DraftEntry<VideoClip>> items);

    void hideOverlay();

    void setSize(int width, int height);

    void showResult(boolean isSuccess, String path, int mediaType, String extra);

    void setVisible(boolean isVisible);

    void setPosition(int position);

    void setMuted(boolean isMuted);

    void onReset();
}

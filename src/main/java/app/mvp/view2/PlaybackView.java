/*
 * View contract for StickerEditPresenter covering play button visibility, a position paired with a
 * long progress, looping, mute state and an end-of-playback call.
 */
package app.mvp.view2;

import app.mvp.view.BaseView;
import com.jalralin.mvp.presenter.StickerEditPresenter;

public interface PlaybackView extends BaseView<StickerEditPresenter> {

    void showPlayButton();

    /** The host activity (a fragment's getActivity()). */
    androidx.fragment.app.FragmentActivity getActivity();

    void hidePlayButton();

    void setPosition(int position, long progress);

    void setLooping(boolean enabled);

    void onPlaybackEnd();

    void setMuted(boolean enabled);
}

/*
 * Lets MusicPlayPresenter fill the music list, show or hide loading in three separate ways, and
 * report the playing track's duration and path and then its playback time.
 */
package views;

import app.edit.presenter.MusicPlayPresenter;
import app.mvp.view.BaseView;

import com.torsavia.slideshow.edit.loaddata.data.MusicData;

import java.util.List;

/**
 * Screen that lists the online music and plays the picked track.
 */
public interface MusicPlayView extends BaseView<MusicPlayPresenter> {

    void showMusicList(List<MusicData> list);

    void setLoadingVisible(boolean visible);

    void showLoadingIndicator(boolean isLoading);

    void hideLoading();

    void updatePlayingTrack(int musicDuration, String musicPath);

    void updatePlaybackProgress(int playbackTime);
}

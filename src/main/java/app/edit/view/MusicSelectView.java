package app.edit.view;

import app.edit.presenter.MusicSelectPresenter;
import app.mvp.view.BaseView;

import com.torsavia.slideshow.edit.loaddata.data.MusicData;

import java.util.List;

/**
 * Screen that lists the music of one category and plays the picked track.
 */
public interface MusicSelectView extends BaseView<MusicSelectPresenter> {

    void showMusicList(List<MusicData> musicDataList);

    void setLoading(boolean isLoading);

    void hideLoading();

    void updatePlayingTrack(int duration, String path);

    void updatePlaybackProgress(int progress);
}

package views;

import app.editor.presenter.OnlineMusicPresenter;
import app.mvp.view.BaseView;

import com.torsavia.slideshow.edit.loaddata.data.MusicData;

import java.util.List;

/**
 * Screen that lists the online music and plays the chosen track.
 */
public interface OnlineMusicView extends BaseView<OnlineMusicPresenter> {

    void setMusicList(List<MusicData> list);

    void showLoading(boolean show);

    void setPlaying(boolean playing);

    void updateProgress(int position);

    void onAudioPrepared(int duration, String path);

    void onAudioCompleted();
}

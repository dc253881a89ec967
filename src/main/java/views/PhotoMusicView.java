package views;

import android.net.Uri;

import app.editor.presenter.MusicPresenter;
import app.mvp.view.BaseView;

import com.torsavia.slideshow.edit.loaddata.data.MusicData;

import java.util.List;

/**
 * Screen that lists the music for a photo slideshow and opens the cut panel for a picked file.
 */
public interface PhotoMusicView extends BaseView<MusicPresenter> {

    void showMusicList(List<MusicData> musicList);

    void setLoadingVisible(boolean visible);

    void openAudioCut(Uri uri);
}

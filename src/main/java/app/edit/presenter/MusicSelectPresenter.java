/*
 * Lets the user pick and preview music on a selection screen. onCreate only registers with the
 * shared LoadManager. playSelected shows the music list when it is loaded and otherwise starts a
 * load. togglePlay creates one AudioPlayer on first use and chooses play, pause or resume by
 * comparing the path with the last one. Player callbacks send duration and progress to the view,
 * and favorites are toggled by server ID in UserSelectionStore. onPause pauses playback, and
 * onDestroy removes the listener and releases the player.
 */
package app.edit.presenter;

import android.content.Intent;
import android.os.Bundle;

import presenter.BasePresenter;
import app.ui3.AudioPlayer;
import app.util2.AppToast;

import com.torsavia.slideshow.edit.loaddata.LoadManager;
import com.torsavia.slideshow.edit.loaddata.ModelListener;
import com.torsavia.slideshow.edit.loaddata.UserSelectionStore;
import com.torsavia.slideshow.edit.loaddata.data.MusicData;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

import app.edit.view.MusicSelectView;

import slideshow.videomaker.music.photoslideshow.R;

public class MusicSelectPresenter extends BasePresenter<MusicSelectView> implements ModelListener, AudioPlayer.PlayerListener {
    private AudioPlayer audioPlayer;
    /**
     * Compared with each new path in togglePlay to choose between resuming or pausing and playing
     * a new track.
     */
    private String lastPath = "";

    public MusicSelectPresenter(MusicSelectView view) {
        super(view);
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle extra) {
        super.onCreate(intent, savedInstanceState, extra);
        // Only registers; no list is shown until playSelected runs.
        LoadManager.getInstance().addModelListener(this);

    }

    public int getProgress() {
        // Gives the player's duration, or 0 before any track has been toggled.
        return audioPlayer != null ? audioPlayer.getDuration() : 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoadManager.getInstance().removeModelListener(this);
        if(audioPlayer != null){
            audioPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAudio();
    }

    public boolean isAudioPlaying() {
        return audioPlayer != null && audioPlayer.isPlaying();
    }

    public void toggleFavorite(MusicData data) {
        // Entries without server info are skipped, because the server ID is the stored key.
        if (data == null || data.serverData == null) {
            return;
        }
        // Adds the ID when absent and removes it when present, each with its own message.
        if (!UserSelectionStore.getInstance(context).containsName(data.serverData.serverID)) {
            UserSelectionStore.getInstance(context).addName(data.serverData.serverID);
            AppToast.showText(context, context.getString(R.string.uj));
        } else {
            UserSelectionStore.getInstance(context).removeName(data.serverData.serverID);
            AppToast.showText(context, context.getString(R.string.uk));
        }
    }

    @Override
    public void onModelLoaded(int type, BaseData data) {
    }

    @Override
    public void onPlayerPrepared(int duration) {
        view.updatePlayingTrack(duration, lastPath);
    }

    @Override
    public void onPlaybackProgress(int pos) {
        view.updatePlaybackProgress(pos);
    }

    @Override
    public void onPlaybackCompleted() {
        view.hideLoading();
    }

    public void playSelected() {
        // Shows the already loaded list; otherwise it only starts loading.
        if(LoadManager.getInstance().isMusicLoaded()){
            view.showMusicList(LoadManager.getInstance().musicClient.getMusicList());
        }else {
            LoadManager.getInstance().loadMusic();
        }

    }

    public void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        // The loading state is cleared even when no player exists.
        view.setLoading(false);
    }

    public void seekAudio(float ratio) {
        if (audioPlayer != null) {
            audioPlayer.seekToFraction(ratio);
        }
    }

    /**
     * The same path toggles between pause and resume, and a different path always starts a fresh
     * play. For example, tapping A, then B, then B plays A, switches to B, and pauses B.
     */
    public void togglePlay(String path) {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.removeListener(this);
            audioPlayer.addListener(this);
        }

        try {
            if (!audioPlayer.isPlaying()) {
                if (lastPath.equals(path)) {
                    audioPlayer.resume();
                } else {
                    audioPlayer.play(path);
                }
            } else {
                if (lastPath.equals(path)) {
                    audioPlayer.pause();
                } else {
                    audioPlayer.play(path);
                }
            }
            // Updated only when the player call does not throw.
            lastPath = path;
            // Reflects the player's actual state after the toggle.
            view.setLoading(isAudioPlaying());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

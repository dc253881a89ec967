/*
 * Lists online music and previews tracks. The list comes either from cached load-manager data or
 * from a load that reports back through onModelLoaded. Previews run on an AudioPlayer that is
 * created on first use. Its progress, prepared and completion callbacks are passed on to the view.
 */
package app.editor.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.util2.AudioPlayer;

import com.torsavia.slideshow.edit.loaddata.ModelListener;
import com.torsavia.slideshow.edit.loaddata.LoadManager;

import views.OnlineMusicView;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

import presenter.BasePresenter;

public class OnlineMusicPresenter extends BasePresenter<OnlineMusicView> implements ModelListener, AudioPlayer.PlaybackListener {
    private AudioPlayer musicPlayer;
    /**
     * Last path passed to playOrResume. It decides whether a tap toggles the current track or
     * starts a new one.
     */
    private String lastPath = "";

    @Override
    public void onProgress(int position) {
        view.updateProgress(position);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        LoadManager.getInstance().removeModelListener(this);

        // The player exists only after the first playOrResume, so it may be null.
        if (musicPlayer != null){
            musicPlayer.release();
        }
    }

    @Override
    public String getPresenterTag() {
        return null;
    }

    public OnlineMusicPresenter(OnlineMusicView view) {
        super(view);
    }

    public int getAudioDuration() {
        // Returns 0 when no player has been created yet.
        return musicPlayer != null ? musicPlayer.getDuration() : 0;
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle bundle2) {
        super.processCreate(intent, bundle, bundle2);
        LoadManager.getInstance().addModelListener(this);
        if (LoadManager.getInstance().hasMusicData()) {
            view.showLoading(false);
            view.setMusicList(LoadManager.getInstance().musicClient.getMusicList());
        } else {
            LoadManager.getInstance().loadMusic();
        }
    }

    @Override
    public void processPause() {
        super.processPause();
        pauseAudio();
    }

    public boolean isAudioPlaying() {
        return musicPlayer != null && musicPlayer.isPlaying();
    }

    public void pauseAudio() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
        // The view is marked as not playing even when there is no player.
        view.setPlaying(false);
    }

    public void seekToRatio(float ratio) {
        if (musicPlayer != null) {
            musicPlayer.seekToRatio(ratio);
        }
    }

    public void playOrResume(String path) {
        if (musicPlayer == null){
            musicPlayer = new AudioPlayer();
            // Removing before adding keeps exactly one registration of this presenter.
            musicPlayer.removeListener(this);
            musicPlayer.addListener(this);
        }
        try {
            // Playing with the same path pauses, and playing with a new path starts it. When
            // stopped, the same path resumes and a new path plays.
            if (musicPlayer.isPlaying()) {
                if (lastPath.equals(path)) {
                    musicPlayer.pause();
                } else {
                    musicPlayer.play(path);
                }
            } else {
                if (lastPath.equals(path)) {
                    musicPlayer.resume();
                } else {
                    musicPlayer.play(path);
                }
            }
            // The path and view state update only if no exception was thrown; a failure is printed
            // and leaves both unchanged.
            lastPath = path;
            view.setPlaying(isAudioPlaying());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onModelLoaded(int i, BaseData data) {
        // Only load results of type 1 with data are handled.
        if (i != 1 || data == null) {
            return;
        }
        view.showLoading(false);
        if (LoadManager.getInstance().musicClient != null) {
            view.setMusicList(LoadManager.getInstance().musicClient.getMusicList());
        }
    }

    @Override
    public void onPlaybackCompleted() {
        view.onAudioCompleted();
    }

    @Override
    public void onPlaybackPrepared(int duration) {
        view.onAudioPrepared(duration, lastPath);
    }
}

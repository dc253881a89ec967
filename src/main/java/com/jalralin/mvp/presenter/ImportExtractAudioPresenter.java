/*
 * Manages a list of imported or extracted audio files and plays them for preview on one screen.
 * The list and the selection live in the shared SelectedMediaManager, keyed by the import type
 * read from the screen arguments, and each manager callback pushes the resulting list back to the
 * MusicView. A single AudioPlayer plays one track at a time, and currentAudioPath decides whether
 * a tap toggles the current track or loads a new one. Playback results are shown through
 * setLoadingState, with 3 after a start and 2 after a pause, completion or teardown. Choosing an
 * extracted file posts a StringIntPair on the event bus.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import app.model.StringIntPair;
import app.util.StringUtils2;
import app.util3.AlbumCoverLoader;
import app.util3.AppUtils;
import app.util3.ToastHelper;

import com.jalralin.instashot.common.SelectedMediaManager;
import com.jalralin.instashot.fragment.video.ImportExtractAudioFragment;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

import presenter.BasePresenter;

import u6.AudioPlayer;

import app.mvp.view2.MusicView;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Presenter for the imported or extracted audio list. Playback goes through AudioPlayer, and path
 * selection goes through the shared SelectedMediaManager.
 */
public class ImportExtractAudioPresenter extends BasePresenter<MusicView> implements AudioPlayer.Listener {
    /**
     * Holds the path last passed to playAudio, which the next call compares against. It is cleared
     * on a load error so that the same path is loaded again rather than resumed.
     */
    private String currentAudioPath;
    private AudioPlayer audioPlayer;
    private SelectedMediaManager audioLoader;
    /**
     * Set in loadAudioList from the arguments, and 0 when they are absent. It picks the list the
     * shared manager serves and the color and type that addExtractedAudio posts.
     */
    private int importType;
    /**
     * A value of -1 means no selection was restored from saved state.
     */
    private int selectedItemIndex = -1;

    public ImportExtractAudioPresenter(MusicView view) {
        super(view);
        this.audioPlayer = new AudioPlayer();
        this.audioPlayer.init();
        // This presenter receives the player's callbacks, such as onPlaybackCompleted.
        this.audioPlayer.setListener(this);
        // This is a shared instance, so the page index and the selection outlive this presenter,
        // which is why processDestroy resets both.
        this.audioLoader = SelectedMediaManager.INSTANCE;
    }

    private int getImportType(Bundle bundle) {
        return bundle != null ? bundle.getInt("Key_Extract_Audio_Import_Type", 0) : 0;
    }

    private void showAudioList(List list) {
        ((MusicView) this.view).setAudioList(list);
    }

    /**
     * Called with the refreshed list from loadAudioFiles. The import button follows whether
     * anything is selected, not the list size.
     */
    private void onAudioListLoaded(List list) {
        ((MusicView) this.view).setAudioList(list);
        if (list.isEmpty()) {
            this.view.showEmptyState();
        }
        this.view.setImportEnabled(audioLoader.hasSelected());
    }

    private static void noOpConsumer(Disposable disposable) {
        // No-op
    }

    /**
     * The success flag is ignored: any completed load starts playback and sets state 3, the same
     * as startPlayback.
     */
    private void onLoadFinished(Boolean success) {
        audioPlayer.start();
        this.view.setLoadingState(3);
    }

    /**
     * The error goes to the caller first, then currentAudioPath is cleared and a toast reports
     * that the file is not supported.
     */
    private void onExtractError(Consumer<Throwable> errorCallback, Throwable throwable) throws Exception {
        if (errorCallback != null) {
            errorCallback.accept(throwable);
        }
        this.currentAudioPath = null;
        ToastHelper.showStringResWithGravity(this.context, R.string.file_not_support, 0);
    }

    private static void noOpAction() {
        // No-op
    }

    private void updateImportEnabled(List list) {
        this.view.setImportEnabled(list.size() > 0);
    }

    private void loadAudioList(Bundle bundle) {
        // importType is assigned inside the argument list, which runs before loadPaths is called,
        // so setPageIndex below uses the same value. The Boolean callback does nothing.
        this.audioLoader.loadPaths(
                this.context,
                new androidx.core.util.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean value) {
                    }
                },
                new androidx.core.util.Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> list) {
                        ((MusicView) ImportExtractAudioPresenter.this.view).setAudioList(list);
                    }
                },
                this.importType = getImportType(bundle)
        );
        this.audioLoader.setPageIndex(this.importType);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        // Teardown releases the player, sets the page index to -1 and clears the selection, so the
        // shared manager is not left holding this screen's state.
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
            this.view.setLoadingState(2);
            this.audioLoader.setPageIndex(-1);
            cancelLoading();
        }
    }

    @Override
    public String getPresenterTag() {
        return "ImportExtractAudioPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle extras) {
        super.processCreate(intent, bundle, extras);
        loadAudioList(bundle);
        if (this.selectedItemIndex != -1) {
            this.view.restoreSelectedItem(this.selectedItemIndex);
        }
        this.view.setLoadingState(2);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.selectedItemIndex = savedInstanceState.getInt("mCurrentSelectedItem", -1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the view's current index under the key that onRestoreInstanceState reads
        // back.
        outState.putInt("mCurrentSelectedItem", this.view.getSelectedItemIndex());
    }

    @Override
    public void processPause() {
        super.processPause();
        pausePlayback();
    }

    public void addAudioPath(String path) {
        this.audioLoader.addPath(path, new androidx.core.util.Consumer<List<String>>() {
            @Override
            public void accept(List<String> list) {
                ImportExtractAudioPresenter.this.showAudioList(list);
            }
        }, this.importType);
    }

    public void cancelLoading() {
        this.audioLoader.clearSelected();
    }

    public void loadAudioFiles() {
        // The refreshed list for the current import type is routed through onAudioListLoaded.
        this.audioLoader.removeMissingAsync(new androidx.core.util.Consumer<List<String>>() {
            @Override
            public void accept(List<String> list) {
                ImportExtractAudioPresenter.this.onAudioListLoaded(list);
            }
        }, this.importType);
    }

    public boolean isAudioReady() {
        return this.audioLoader.hasSelected();
    }

    @Override
    public void onPlaybackCompleted() {
        this.view.setLoadingState(2);
        // Rewinding to 0 means a later startPlayback on the same path plays from the beginning.
        this.audioPlayer.seekTo(0L);
    }

    public void pausePlayback() {
        if (this.audioPlayer != null) {
            this.audioPlayer.pause();
            this.view.setLoadingState(2);
        }
    }

    public void playAudio(String path, Consumer<Throwable> errorCallback) {
        // Same path: a playing track is paused; otherwise playback is resumed. A different path
        // pauses the old track and starts the new one.
        if (TextUtils.equals(this.currentAudioPath, path)) {
            if (this.audioPlayer.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        } else {
            if (this.audioPlayer.isPlaying()) {
                this.audioPlayer.pause();
            }
            // For example, if A is playing and B is tapped, A is paused and B is loaded. On
            // success onLoadFinished starts B; on failure onExtractError runs.
            this.audioPlayer.play(
                    this.context,
                    path,
                    new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            noOpConsumer(disposable);
                        }
                    },
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean value) {
                            onLoadFinished(value);
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable value) throws Exception {
                            onExtractError(errorCallback, value);
                        }
                    },
                    () -> noOpAction()
            );
        }
        // The path is recorded as soon as the load is requested, before any result arrives.
        this.currentAudioPath = path;
    }

    public void startPlayback() {
        audioPlayer.start();
        this.view.setLoadingState(3);
    }

    public void searchAudio(boolean selected, String path) {
        // Import is enabled only while the list returned by the manager is non-empty. If
        // deselecting leaves an empty list, the button is disabled.
        this.audioLoader.setSelected(selected, path, new androidx.core.util.Consumer<List<String>>() {
            @Override
            public void accept(List<String> list) {
                ImportExtractAudioPresenter.this.updateImportEnabled(list);
            }
        });
    }

    public void addExtractedAudio(String path) {
        ((MusicView) this.view).openActivity(ImportExtractAudioFragment.class);
        StringIntPair pair = new StringIntPair();
        pair.path = path;
        // The color is chosen by import type: the first value for type 0, the second for any other
        // type.
        pair.color = Color.parseColor(this.importType == 0 ? "#9c72b9" : "#BD6295");
        // The name is the part of the path between the separator and ".", with the extension
        // stripped and then passed through base64Decode.
        pair.encodedName = AppUtils.base64Decode(AlbumCoverLoader.stripExtension(StringUtils2.substringBetween(File.separator, path, ".")));
        // Import type 0 maps to pair type 0, and every other import type maps to 2.
        pair.type = this.importType == 0 ? 0 : 2;
        eventBus.post(pair);
    }
}

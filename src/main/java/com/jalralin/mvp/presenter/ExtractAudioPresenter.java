/*
 * Presenter for a list of extracted audio files. It loads, searches, pages and filters that list
 * through the shared AudioExtractManager singleton. It previews a chosen file with its own
 * VideoPlayer and posts an AudioImportArgs event when a file is picked. The player is set up in
 * the constructor, paused in onPause and released in onDestroy. Each playback change is mirrored
 * to the view as state 2 after a pause or stop and state 3 after a start. The scroll position goes
 * into the state Bundle and is applied in onCreate only if onRestoreInstanceState ran first.
 */
package com.jalralin.mvp.presenter;

import strings.StringDecoder;

import io.reactivex.disposables.Disposable;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.instashot.common.AudioExtractManager;
import com.jalralin.instashot.fragment.video.ImportExtractAudioFragment;

import app.util.StringUtils2;

import java.io.File;
import java.util.List;

import event.AudioImportArgs;

import app.presenter.BasePresenter;

import app.util2.AppToast;
import app.util.TextUtil;
import app.util2.ThumbnailLoader2;

import slideshow.videomaker.music.photoslideshow.R;

import app.mvp.view.ListSelectView;
import audio.VideoPlayer;

/**
 * Registers itself as its player's listener, so stop events from that player arrive in
 * onPlayerStopped.
 */
public class ExtractAudioPresenter extends BasePresenter<ListSelectView> implements VideoPlayer.PlaybackListener {

    private static final String TAG = StringDecoder.decode("", "");

    private VideoPlayer player;
    /**
     * A value of -1 means no saved scroll position.
     */
    private int savedIndex = -1;
    /**
     * Path last passed to playAudio. A repeated path toggles play and pause instead of reopening
     * the file, and onError clears it.
     */
    private String currentPath;
    /**
     * Set in initExtractor. Value 0 selects import type 0, and any other value selects type 2.
     */
    private int sourceType;
    /**
     * Singleton instance, so state set on it outlives this presenter; onDestroy resets it with
     * setSourceType(-1) and cancel.
     */
    private AudioExtractManager extractor;

    public ExtractAudioPresenter(ListSelectView view) {
        super(view);
        player = new VideoPlayer();
        player.init();
        player.setListener(this);
        extractor = AudioExtractManager.INSTANCE;
    }

    private int readSourceType(Bundle savedInstanceState) {
        // Falls back to 0 when no Bundle is given.
        int sourceType = 0;
        if (savedInstanceState != null) {
            sourceType = savedInstanceState.getInt(StringDecoder.decode("", ""), 0);
        }
        return sourceType;
    }

    private void onLoadedList(List result) {
        view.showAudioList(result);
    }

    /**
     * Handles pages from loadMore. An empty page shows the empty view, and the load-more control
     * follows the extractor's hasMore after each page.
     */
    private void onExtractedList(List result) {
        view.showAudioList(result);
        if (result.isEmpty()) {
            view.showEmptyView();
        }
        view.setLoadMoreVisible(extractor.hasMore());
    }

    private static void ignoreTask(Disposable task) {
    }

    /**
     * Runs once a newly opened file is ready: playback starts at once and the view shows the
     * playing state.
     */
    private void onStopped(Boolean stopped) {
        player.start();
        view.setPlaybackState(3);
    }

    /**
     * Forwards the error to the caller's consumer when there is one. It then forgets the path, so
     * the next playAudio call on the same file reopens it instead of toggling.
     */
    private void onError(io.reactivex.functions.Consumer<Throwable> consumer, Throwable error) {
        if (consumer != null) {
            consumer.accept(error);
        }

        currentPath = null;
        AppToast.showTextResDuration(context, R.string.hc, Toast.LENGTH_SHORT);
    }

    private static void onComplete() {
    }

    private void updateEmptyState(List result) {
        // The load-more control is shown only for a non-empty filtered result.
        view.setLoadMoreVisible(result.size() > 0);
    }

    private void initExtractor(Bundle savedInstanceState) {
        // The sourceType field is assigned inside the argument list, so it already holds the read
        // value when setSourceType runs below.
        extractor.load(context,
                result1 -> {
                },
                result -> {
                    view.showAudioList(result);
                },
                sourceType = readSourceType(savedInstanceState));
        extractor.setSourceType(sourceType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view and extractor are reset only while a player exists.
        if (player != null) {
            player.release();
            view.setPlaybackState(2);

            extractor.setSourceType(-1);
            cancelExtract();
        }
    }

    @Override
    public void onPlayerStopped() {
        view.setPlaybackState(2);
        // Rewinds so the next start plays from the beginning.
        player.setPosition(0);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        initExtractor(args);
        // Applied only when a saved index was restored before this call.
        if (savedIndex != -1) {
            view.restoreScrollPosition(savedIndex);
        }
        view.setPlaybackState(2);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedIndex = savedInstanceState.getInt(StringDecoder.decode("", ""), -1);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(StringDecoder.decode("", ""), view.getScrollPosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    public void fetchSearch(String q) {
        extractor.search(q,
                result -> onLoadedList(result),
                sourceType);
    }

    public void cancelExtract() {
        extractor.cancel();
    }

    public void loadMore() {
        extractor.loadNext(
                result -> onExtractedList(result),
                sourceType);
    }

    public boolean hasMore() {
        return extractor.hasMore();
    }

    public void stopPlayback() {
        if (player != null) {
            player.pause();
            view.setPlaybackState(2);
        }
    }

    public void playAudio(String path, io.reactivex.functions.Consumer<Throwable> error) {
        // For the same path, toggles between pause and resume. For a new path, any playback is
        // paused and the file is opened, and onStopped then starts it.
        if (TextUtils.equals(currentPath, path)) {
            if (player.isPlaying()) {
                stopPlayback();
            } else {
                startPlayback();
            }
        } else {
            if (player.isPlaying()) {
                player.pause();
            }
            player.open(
                    context,
                    path,
                    task -> ignoreTask(task),
                    stopped -> onStopped(stopped),
                    e -> onError(error, e),
                    () -> onComplete());
        }
        // Set before the asynchronous open completes, so a second tap on the same file toggles
        // instead of reopening; onError clears it again.
        currentPath = path;
    }

    public void startPlayback() {
        player.start();
        view.setPlaybackState(3);
    }

    public void loadCategory(boolean override, String c) {
        extractor.filter(override,
                c,
                result -> updateEmptyState(result));
    }

    public void openExtractedAudio(String c) {
        // Closes the import screen first, then builds and posts the event.
        view.removeFragment(ImportExtractAudioFragment.class);
        AudioImportArgs audioImportArgs = new AudioImportArgs();
        audioImportArgs.path = c;
        String colorData;
        String colorKey;
        if (sourceType == 0) {
            colorData = "";
            colorKey = "";
        } else {
            colorData = "";
            colorKey = "";
        }
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        audioImportArgs.color = Color.parseColor(StringDecoder.decode(colorData, colorKey));
        // The title is built from the path by StringUtils2.substringBetween, then
        // ThumbnailLoader2.getFileName, then TextUtil.formatTitle.
        audioImportArgs.title = TextUtil.formatTitle(ThumbnailLoader2.getFileName(StringUtils2.substringBetween(File.separator, c, StringDecoder.decode("", ""))));
        audioImportArgs.type = sourceType == 0 ? 0 : 2;

        // Delivered through sessionManager to whatever handles the audio import.
        sessionManager.post(audioImportArgs);

    }

}

/*
 * Drives the audio panel for the clip being edited. It keeps the imported file path, builds the
 * option list and thumbnail loader for the view, and writes a chosen path and mode into the clip's
 * media path and layer index. importAudio resolves a picked Uri on an io thread and applies it on
 * the main thread, setAudioOption applies or clears a mode, and applyToAll copies the current
 * clip's settings to every other clip. refreshAudio must run after audioPath changes so the
 * options, thumbnail loader and clear button follow it.
 */
package app.presenter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.instashot.common.VideoClipItem;

import app.mvp.view.MediaSelectView;
import app.ratio.ValueHolder;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.FileUtils;
import app.util2.AppToast;
import app.util2.AppUtils;
import app.util2.ThumbnailLoader;
import app.util2.TimedBitmapLoader;
import app.util2.VideoThumbnailLoader;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import slideshow.videomaker.music.photoslideshow.R;

public class AudioEditPresenter extends ClipEditPresenter {

    private final String TAG =  StringDecoder.decode("", "");

    private String audioPath;
    /**
     * Rebuilt by every refreshAudio call and handed straight to the view.
     */
    private ThumbnailLoader mediaSource;

    /**
     * The selection starts from the clip's layer index, with -1 shown as -10. audioPath is seeded
     * only when the clip reports its media ready, so otherwise the clear control starts disabled.
     */
    public AudioEditPresenter(Context context, MediaSelectView view, ClipEditView data) {
        super(context, view, data);
        if (currentClip != null) {
            int selectedId = getSelectedId();
            view.setSelectedId(selectedId);
            if (currentClip.isMediaReady()) {
                audioPath = currentClip.getMediaPath();
            }
        }
        refreshAudio();
    }

    /**
     * Picks the loader by media state. A ready clip loads from its media path, image media loads
     * from its Uri converted to a path, and anything else goes through a TimedBitmapLoader that
     * also takes the clip's start time. Every loader gets 42dp converted to pixels as its size.
     */
    private ThumbnailLoader createSource() {
        int thumbnailSize = DensityUtils.dpToPx(context, 42.0F);
        if (currentClip.isMediaReady()) {
            return new VideoThumbnailLoader(
                    context,
                    currentClip.getMediaPath(),
                    thumbnailSize
            );
        } else if (currentClip.isImageMedia()) {
            return new VideoThumbnailLoader(
                    context,
                    FileUtils.uriToPath(
                            currentClip.getMediaUri()
                    ),
                    thumbnailSize
            );
        }
        return new TimedBitmapLoader(
                context,
                FileUtils.uriToPath(
                        currentClip.getMediaUri()
                ),
                thumbnailSize,
                currentClip.getStartTime()
        );
    }

    /**
     * With no clip the list is empty. A horizontally flipped clip with no audio path gets only the
     * -1 and -2 entries. Every other case gets those two plus 0 through 4, seven entries in all.
     */
    private List<ValueHolder> buildOptionList() {
        if (currentClip == null) {
            return new ArrayList<>();
        }
        if (currentClip.isFlipHorizontal()
                && TextUtils.isEmpty(audioPath)
        ) {
            return Arrays.asList(
                    new ValueHolder(-1),
                    new ValueHolder(-2)
            );
        }
        return Arrays.asList(
                new ValueHolder(-1),
                new ValueHolder(-2),

                new ValueHolder(0),
                new ValueHolder(1),
                new ValueHolder(2),
                new ValueHolder(3),
                new ValueHolder(4)
        );
    }

    /**
     * The mode importAudio writes: -10 without a clip, 0 for a flipped clip, 2 otherwise.
     */
    private int getAudioMode() {
        if (currentClip == null) {
            return -10;
        } else if (currentClip.isFlipHorizontal()) {
            return 0;
        }
        return 2;
    }

    /**
     * Maps a layer index of -1 to -10, the same id getAudioMode returns without a clip; any other
     * index passes through unchanged.
     */
    private int getSelectedId() {
        if (currentClip.getLayerIndex() == -1) {
            return -10;
        }
        return currentClip.getLayerIndex();
    }

    /**
     * Clears the old path first, then writes the layer index and the new path in that order.
     */
    private void applyAudioTo(String path, int audioMode, VideoClipItem target) {
        target.clearMediaPath();
        target.setLayerIndex(audioMode);
        target.setMediaPath(path);
    }

    /**
     * Rebuilds the loader from the clip and refreshes the option list. It enables the clear
     * control only when an audio path is set, so it must follow any change to audioPath.
     */
    private void refreshAudio() {
        mediaSource = createSource();
        view.setValueHolders(buildOptionList());
        view.setThumbnailLoader(mediaSource);
        view.setClearEnabled(!TextUtils.isEmpty(audioPath));
    }

    /**
     * The view shows loading from the moment of subscription. The Uri is resolved to a local file,
     * copied if needed, on an io thread, and the result is applied on the main thread.
     */
    @SuppressLint("CheckResult")
    public void importAudio(final Uri uri) {
        io.reactivex.Observable.fromCallable(new Callable<String>() {
                    @Override
                    public String call() {
                        String videoPath = AppUtils.resolveFileOrCopy(context, uri);
                        // Returning null makes RxJava 2 deliver a NullPointerException to the
                        // error consumer below, so an unusable file ends in the toast and is never
                        // applied.
                        if (!BitmapUtils.isValidImage(context, videoPath)) {
                            return null;
                        }
                        return videoPath;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe(new io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>() {
                    @Override
                    public void accept(io.reactivex.disposables.Disposable disposable) {
                        view.setLoading(true);
                    }
                }).subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String path) {
                        AppLog.error(StringDecoder.decode("", ""),
                                StringDecoder.decode("", "") + path
                        );
                        // Read before the clip is touched. With no clip it stays -10, and only the
                        // selection and loading state are updated.
                        int audioMode = getAudioMode();
                        if (currentClip != null) {
                            rotateOrFit();
                            audioPath = path;
                            applyAudioTo(
                                    audioPath, audioMode,
                                    currentClip
                            );
                            // Runs after audioPath is stored, so the options and clear control
                            // reflect the new file.
                            refreshAudio();
                            data.refreshView();
                        }
                        data.hideLoading();

                        view.setSelectedId(audioMode);
                        view.setLoading(false);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        view.setLoading(false);
                        AppToast.showText(
                                context,
                                context.getString(R.string.gy)
                        );
                        AppLog.errorWithStack(
                                StringDecoder.decode("", ""),
                                StringDecoder.decode("", ""),
                                e
                        );
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() {

                    }
                });
    }

    /**
     * Copies the current clip's media path and layer index to every other clip, skipping null
     * entries and the current clip itself. audioPath is not consulted.
     */
    public void applyToAll() {
        if (currentClip == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            VideoClipItem item = clipManager.getClip(i);
            if (item == null || item == currentClip) {
                continue;
            }
            applyAudioTo(
                    currentClip.getMediaPath(),
                    currentClip.getLayerIndex(),
                    item
            );
        }
        data.hideLoading();
    }

    /**
     * -2 is a clear-or-close entry. With no audio path it pauses playback and closes the panel;
     * otherwise it drops the path from the presenter and the clip and refreshes. Any other value
     * becomes the layer index, written together with the existing audioPath.
     */
    public void setAudioOption(int audioMode) {
        if (audioMode == -2) {
            if (TextUtils.isEmpty(audioPath)) {
                pausePlayer();
                view.closePanel();
            } else {
                audioPath = null;
                currentClip.setMediaPath(null);
                refreshAudio();
                data.refreshView();
            }
        } else {
            rotateOrFit();
            applyAudioTo(
                    audioPath, audioMode,
                    currentClip
            );
            view.setSelectedId(audioMode);
            data.refreshView();
        }
        // Both branches end by passing the timeline's content flag to the data view and hiding
        // loading.
        data.setLoading(clipManager.hasContent());
        data.hideLoading();
    }
}

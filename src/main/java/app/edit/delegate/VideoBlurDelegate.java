/*
 * Drives the blur background picker for the current clip. The constructor syncs the picker
 * selection from the clip's layer index and, for a layer file, remembers its path as the blur
 * image. refreshBlur then builds a renderer matching the clip type and pushes the option list and
 * the image-enabled flag to the view. User actions reset the clip's transform, write a path and
 * layer index into it, and refresh both the views and the editor. applyBlurImage resolves a picked
 * image on an IO thread and applies it on the main thread.
 */
package app.edit.delegate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.util.DimensionUtils;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.PathUtils;

import app.util3.AppUtils;
import app.util3.BlurFilterApplier;
import app.util3.ImageBlurFilterApplier;
import app.util3.ToastHelper;
import app.util3.VideoBlurFilter;

import app.clip.IntBox;
import app.mvp.view2.ColorPickerView2;

import com.jalralin.instashot.common.EditableClip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import app.rx.android.MainThreadSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoBlurDelegate extends BaseBackgroundDelegate {
    private final String tag = "VideoBlurDelegate";

    /**
     * Rebuilt on every refreshBlur so it always matches the current clip's source; null when there
     * is no clip.
     */
    private BlurFilterApplier blurRenderer;
    /**
     * Path of a user-chosen blur image; empty or null means no custom image, which narrows the
     * options for flipped clips.
     */
    private String blurImagePath;

    public VideoBlurDelegate(Context context, ColorPickerView2 view, BackgroundView data) {
        super(context, view, data);

        // With no clip, only refreshBlur runs, and it publishes an empty option list and a null
        // renderer.
        if (currentClip != null) {
            int clipId = getClipId();
            view.setSelectedIndex(clipId);
            if (currentClip.isLayerFile()) {
                blurImagePath = currentClip.getPath();
            }
        }
        refreshBlur();
    }

    private BlurFilterApplier createBlurRenderer() {
        if (currentClip == null) {
            return null;
        }
        // 42 dp is converted to pixels for the current density before it is handed to either
        // renderer.
        int vignetteRadius = DimensionUtils.dpToPx(context, 42.0f);
        // Layer files use their own path, images use their media URI, and anything else is treated
        // as video and decoded from the clip's start time.
        if (currentClip.isLayerFile()) {
            return new ImageBlurFilterApplier(context, currentClip.getPath(), vignetteRadius);
        } else if (currentClip.isImage()) {
            return new ImageBlurFilterApplier(context, PathUtils.uriToPath(currentClip.getMediaUri()), vignetteRadius);
        } else {
            return new VideoBlurFilter(context, PathUtils.uriToPath(currentClip.getMediaUri()), vignetteRadius, currentClip.getStartTime());
        }
    }

    private List<IntBox> createBlurOptions() {
        if (currentClip == null) {
            return new ArrayList();
        }

        // A flipped clip without a custom image gets only the two negative options; once an image
        // path is set, all seven are offered.
        if (currentClip.isFlipped() && TextUtils.isEmpty(blurImagePath)) {
            return Arrays.asList(
                    new IntBox(-1),
                    new IntBox(-2)
            );
        } else {
            return Arrays.asList(
                    new IntBox(-1),
                    new IntBox(-2),
                    new IntBox(0),
                    new IntBox(1),
                    new IntBox(2),
                    new IntBox(3),
                    new IntBox(4)
            );
        }
    }

    /**
     * Returns -10 with no clip, 2 for an unflipped clip and 0 for a flipped one; used as the layer
     * index when a new image is applied.
     */
    private int getBlurType() {
        if (currentClip == null) {
            return -10;
        }

        return !currentClip.isFlipped() ? 2 : 0;
    }

    private int getClipId() {
        // A layer index of -1 is reported to the picker as -10; any other index passes through
        // unchanged.
        if (currentClip.getLayerIndex() == -1) {
            return -10;
        } else {
            return currentClip.getLayerIndex();
        }
    }

    private void applyBlur(String path, int layerIndex, EditableClip clip) {
        // The path is cleared before the layer index is set, and the new path is written last, so
        // a null path leaves the clip with no path.
        clip.clearPath();
        clip.setLayerIndex(layerIndex);
        clip.setPath(path);
    }

    private void refreshBlur() {
        blurRenderer = createBlurRenderer();
        view.setBlurOptions(createBlurOptions());
        view.setBlurRenderer(blurRenderer);
        view.setBlurEnabled(!TextUtils.isEmpty(blurImagePath));
    }

    public void applyAll() {
        if (currentClip == null) {
            Logger.error(tag, "applyAll failed: currentClip == null");
            return;
        }
        // Copies the current clip's path and layer index onto every other clip; identity
        // comparison skips the current clip, and null entries are skipped.
        for (int i = 0; i < clipManager.getClipCount(); i++) {
            EditableClip clip = clipManager.getClipAt(i);
            if (clip != null && clip != currentClip) {
                applyBlur(currentClip.getPath(), currentClip.getLayerIndex(), clip);
            }
        }

        data.refresh();
    }

    public void applyBlurType(int blurType) {
        // For -2 without a custom image, playback pauses and the selection clears. With an image,
        // the image is dropped from both delegate and clip, and the options are rebuilt.
        if (blurType == -2) {
            if (TextUtils.isEmpty(blurImagePath)) {
                pausePlayback();
                view.clearSelection();
            } else {
                blurImagePath = null;
                currentClip.setPath(null);
                refreshBlur();
                data.refreshEditor();
            }
        } else {
            // Any other type resets the transform first, then stores the type as the clip's layer
            // index, keeping the current blur image path.
            resetTransform();
            applyBlur(blurImagePath, blurType, currentClip);
            view.setSelectedIndex(blurType);
            data.refreshEditor();
        }

        // Runs for every branch, so enablement always reflects whether any clip exists.
        data.setEnabledState(clipManager.hasAnyClip());
        data.refresh();
    }

    @SuppressLint("CheckResult")
    public void applyBlurImage(Uri uri) {
        // Resolves the URI to a file path off the main thread and results come back on the main
        // thread. In RxJava 2 a null from the callable is delivered as an error, so a non-image
        // file ends in the failure toast.
        Observable.fromCallable(
                new Callable<String>() {
                    @Override
                    public String call() {
                        String path = AppUtils.resolveFilePath(context, uri);
                        if (!ImageUtils.isImageFile(context, path)) {
                            return null;
                        }

                        return path;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        ((ColorPickerView2) view).setLoading(true);
                    }
                })
                .subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String path) {
                                Logger.error(tag, "apply blur background path " + path);
                                // Taken before the null check, so the picker still gets -10 when
                                // there is no clip.
                                int blurType = getBlurType();

                                if (currentClip != null) {
                                    // The transform is reset before the new path is stored.
                                    // refreshBlur then rebuilds the renderer and options; with a
                                    // non-empty path, a flipped clip now gets all seven options.
                                    resetTransform();
                                    blurImagePath = path;
                                    applyBlur(blurImagePath, blurType, currentClip);
                                    refreshBlur();
                                    data.refreshEditor();
                                }

                                data.refresh();
                                view.setSelectedIndex(blurType);
                                view.setLoading(false);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                ((ColorPickerView2) view).setLoading(false);
                                ToastHelper.showText(context, context.getString(R.string.failed_to_load_blur_image));
                                Logger.errorWithThrowable(tag, "apply blur exception", throwable);
                            }
                        },
                        new Action() {
                            @Override
                            public void run() {
                            }
                        }
                );
    }
}

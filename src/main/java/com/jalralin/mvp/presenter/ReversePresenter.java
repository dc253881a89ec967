/*
 * Shows a dialog while one clip, passed as JSON in the create parameters, is reversed by
 * ReverseHelper. processCreate rebuilds the clip and its index, sets up the progress display and
 * creates the helper with a SimpleReverseListener subclass; each override forwards to the base
 * listener and then updates the view: progress goes to the progress bar, an error shows a retry
 * option, low space opens the clear-cache tips, and a ready or skipped clip closes the dialog.
 * cancelTranscode and retryTranscode forward to the helper, whose state is saved and restored with
 * the activity bundle and whose timer stops on destroy.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;

import app.util.Logger;

import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.util3.DialogHelper;
import app.mvp.view2.AlertView;
import presenter.BasePresenter;
import app.geometry.Size2;

import slideshow.videomaker.music.photoslideshow.R;

public class ReversePresenter extends BasePresenter<AlertView> {
    private final String TAG = "ReversePresenter";

    private EditableClip clip;
    private ReverseHelper transcoder;
    /**
     * Set by restoreClip and passed to both the helper and its listener, so it must be read before
     * they are built.
     */
    private int clipIndex;

    public ReversePresenter(AlertView view) {
        super(view);
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    @Override
    public void processCreate(Intent intent, Bundle params, Bundle savedInstanceState) {
        super.processCreate(intent, params, savedInstanceState);

        // Must run first: showProgressStart and the start log read clip, and the helper needs
        // clipIndex.
        clip = restoreClip(params);

        showProgressStart();
        transcoder = new ReverseHelper(context, clipIndex, clip, new SimpleReverseListener(clipIndex, clip) {
            @Override
            public void onError(Throwable throwable) {
                // While the view reports loading, errors are dropped entirely, without reaching
                // the base listener or showing retry.
                if (view.isLoading()) {
                    return;
                }
                super.onError(throwable);

                view.showRetry();
            }

            @Override
            public void onNoSpace(long requiredSpace) {
                super.onNoSpace(requiredSpace);

                showLowStorage(requiredSpace);
            }

            @Override
            public void onSkipped() {
                super.onSkipped();

                view.dismiss();
            }

            @Override
            public void onClipReady(EditableClip clip) {
                // Same loading guard as onError: a ready clip is ignored while the view is loading
                // and the dialog stays open.
                if (view.isLoading()) {
                    return;
                }
                super.onClipReady(clip);

                view.dismiss();
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);

                view.setProgressValue(progress);
            }
        });
        // The start event goes through the error logger with no throwable.
        logTranscodeError("transcoding clip start", null);
    }

    private EditableClip restoreClip(Bundle bundle) {
        // Bundle.getInt returns 0 when the key is missing, so an absent index becomes clip 0.
        clipIndex = bundle.getInt("Key.Current.Clip.Index");
        String obj = bundle.getString("Key.Media.Clip.Json");
        // Matrix fields are read through MatrixTypeConverter, and fields with the listed modifier
        // flags are left out of deserialization.
        VideoClip clip = (new GsonBuilder())
                .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                .excludeFieldsWithModifiers(16, 128, 8)
                .create()
                .fromJson(obj, new TypeToken<VideoClip>() {
                }.getType());
        return new EditableClip(clip);
    }

    private void logTranscodeError(String message, Throwable th) {
        String clipPath = clip.getPath();
        Size2 size = new Size2(clip.getMediaWidth(), clip.getMediaHeight());
        Logger.errorWithThrowable(TAG, message +
                ", transcoding file=" + clipPath +
                ", resolution=" + size +
                "，cutDuration=" + clip.getDuration() +
                ", totalDuration=" + clip.getSourceDuration(), th);
    }

    /**
     * Fills the dialog with the low-storage hint, error and OK title, dismisses it, then opens the
     * clear-cache tips for the required space.
     */
    private void showLowStorage(long requiredSpace) {
        final String msg = context.getString(R.string.sd_card_space_not_enough_hint);
        view.setHint(msg);
        view.showError(context.getString(R.string.low_storage_space));
        view.showTitle(context.getString(R.string.ok));
        view.dismiss();
        DialogHelper.showClearCacheTips(view.getActivity(), requiredSpace, true);
    }

    private void showProgressStart() {
        view.setButtonEnabled(true);
        view.showMessage(clip.getPath());
        view.setHint("0%");
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Relies on processCreate having already created transcoder.
        transcoder.restoreState(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        transcoder.saveState(outState);
    }

    /**
     * A click cancel leaves the dialog open; any other cancel also dismisses it here.
     */
    public void cancelTranscode(boolean isClick) {
        transcoder.cancel(isClick);
        if (!isClick) {
            view.dismiss();
        }

        Logger.error(TAG, "cancel, isClick " + isClick);
    }

    public void retryTranscode() {
        transcoder.retry();

        Logger.error(TAG, "retry transcoding");
    }

    @Override
    public void processDestroy() {
        super.processDestroy();

        // Guarded because destroy can come without processCreate having built the helper.
        if (transcoder != null) {
            transcoder.stopTimer();
        }
    }
}

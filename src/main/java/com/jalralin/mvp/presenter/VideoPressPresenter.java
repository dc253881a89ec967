/*
 * Plays one selected video as a looping preview and sizes its frame to fit the crop area. The
 * constructor connects the player to the view's texture view and attaches a crop delegate that
 * resizes the frame whenever the crop changes. processCreate sets the player to loop and to start
 * on its own, hides the frame, and opens the uri taken from the arguments. When the clip is
 * prepared, the listener stores it and sizes the frame. Pause and resume pause the player and
 * restart it, and player state changes set the view's ready flag.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import app.mvp.view2.FrameView;
import app.util.Logger;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MeasureCropDelegate;

import presenter.BasePresenter;

import slideshow.videomaker.music.photoslideshow.R;

import app.player.VideoAudioPlayer;

public class VideoPressPresenter extends BasePresenter<FrameView> implements VideoPlayer.StateListener {
    private final String tag = "VideoPressPresenter";
    private VideoAudioPlayer pressHelper;
    private MeasureCropDelegate clipProvider;
    private EditableClip mediaClip;
    private boolean hasSelection;
    /**
     * Hides the frame and marks the view ready, so the first onPrepared passes the ready check.
     */
    private Runnable resetUiRunnable = new Runnable() {
        @Override
        public void run() {
            view.setVisible(false);
            view.setReady(true);
        }
    };
    private final PlayerHelper.LoadListener listener = new EmptyPlaybackListener() {
        @Override
        public void onPrepared(EditableClip clip) {
            // If the view is not ready, the clip is neither stored nor passed to the superclass,
            // and hasSelection stays false, so resume will not start playback.
            if (!view.isReady()) {
                return;
            }

            mediaClip = clip;
            hasSelection = true;
            updateSizeRect();

            super.onPrepared(clip);
        }

        @Override
        public void onError(int what) {
            view.setFrameLabel(what, getErrorMessage(what));
        }
    };

    public VideoPressPresenter(FrameView view) {
        super(view);
        pressHelper = new VideoAudioPlayer();
        pressHelper.setTextureView(view.getTextureView());

        clipProvider = new MeasureCropDelegate(context, true);
        clipProvider.attach(view.getPreviewView(), new MeasureCropDelegate.CropChangeListener() {
            @Override
            public void onCropChanged(MeasureCropDelegate delegate, int width, int height) {
                updateSizeRect();
            }
        });
    }

    private Uri getSelectedUri(Bundle state) {
        Uri uri = null;
        if (state != null) {
            // Missing arguments give a null uri, which is passed on to openUri.
            uri = state.getParcelable("Key.Selected.Uri");
        }

        if (uri != null) {
            // The selected uri is swapped for its transcoded form when PreTranscodingInfoLoader
            // returns one.
            uri = PreTranscodingInfoLoader.sharedInstance.getTranscodedUri(uri);
        }
        Logger.error(tag, "uri=" + uri);
        return uri;
    }

    private String getErrorMessage(int resultCode) {
        // 6404 maps to the missing-music string, 6406 to the missing-image string, and any other
        // code to the missing-video string.
        switch (resultCode) {
            case 6404:
                return context.getString(R.string.original_music_not_found);
            case 6406:
                return context.getString(R.string.original_image_not_found);
            default:
                return context.getString(R.string.original_video_not_found);
        }
    }

    private void updateSizeRect() {
        if (mediaClip == null) {
            return;
        }

        float whRatio = mediaClip.getDisplayRatio();
        // The crop delegate turns the clip's width-to-height ratio into a rectangle, and the frame
        // takes that rectangle's width and height.
        Rect rect = clipProvider.getCropRect(whRatio);
        view.setVisible(true);
        view.setFrameSize(rect.width(), rect.height());
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
        pressHelper.release();
    }

    @Override
    public String getPresenterTag() {
        return tag;
    }

    @Override
    public void processCreate(Intent intent, Bundle args, Bundle savedToken) {
        super.processCreate(intent, args, savedToken);
        pressHelper.setLoop(true);
        pressHelper.setPlayWhenReady(true);
        pressHelper.setStateListener(this);

        resetUiRunnable.run();
        pressHelper.openUri(getSelectedUri(args), listener);
    }

    @Override
    public void processPause() {
        super.processPause();
        pressHelper.pause();
    }

    @Override
    public void processResume() {
        super.processResume();
        pressHelper.requestRender();
        // Playback restarts only after a clip has been prepared, and only when the player is not
        // already playing.
        if (hasSelection && !pressHelper.isPlayingState()) {
            pressHelper.startPlayback();
        }
    }

    @Override
    public void onStateChanged(int state, int what, int extra, int value) {
        // Only state 1 marks the view as ready; every other state clears the flag, which makes
        // onPrepared skip the clip.
        view.setReady(state == 1);
    }
}

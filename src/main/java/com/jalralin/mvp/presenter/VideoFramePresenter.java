/*
 * Plays one video in a texture view with autoplay and looping, and sizes the visible frame to the
 * clip's display aspect ratio. onCreate hides the frame, sets up the player and loads the Uri from
 * the saved bundle. The import listener shows status text on errors. Once a clip arrives,
 * updateRect sizes the frame, and it runs again whenever the root view's layout size changes.
 * Player state changes switch the controls on or off.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import com.jalralin.instashot.common.FrameRectProvider;
import com.jalralin.instashot.common.LayoutSizeTracker;
import com.jalralin.instashot.common.VideoClipItem;

import app.playback.VideoPlayer;
import presenter.BasePresenter;
import strings.StringDecoder;
import ui.VideoPreviewView;
import app.util.AppLog;

public class VideoFramePresenter extends BasePresenter<VideoPreviewView> implements com.jalralin.mvp.presenter.VideoPlayer.StateListener {

  private final String tag = StringDecoder.decode("", "");
  /**
   * Hides the frame and enables the controls. onCreate runs this before loading, so the frame
   * stays hidden until updateRect shows it at its final size.
   */
  private Runnable restoreUiRunnable =
      new Runnable() {
        @Override
        public void run() {
          view.setFrameVisible(false);
          view.setControlsEnabled(true);
        }
      };

  /**
   * Passed to loadVideo; it stores the ready clip and sets clipReady, which onStart checks.
   */
  private final VideoImportPresenter.ImportListener importListener =
      new NoOpCallback() {
        @Override
        public void onError(int errorCode) {
          // Maps the numeric error code to text and passes both to the view.
          String message = getStatusText(errorCode);
          view.setStatusText(errorCode, message);
        }

        @Override
        public void onClipReady(VideoClipItem clipItem) {
          if (!view.isDestroyed()) {
            return;
          }
          clip = clipItem;
          clipReady = true;
          updateRect();
          super.onClipReady(clipItem);
        }
      };

  private VideoClipItem clip;
  private VideoPlayer player;
  private boolean clipReady;
  private LayoutSizeTracker rectProvider;

  public VideoFramePresenter(VideoPreviewView textureView) {
    super(textureView);
    player = new VideoPlayer();
    player.attachTextureView(view.getTextureView());
    rectProvider = new FrameRectProvider(context, true);

    // Each layout size change of the root view re-runs updateRect, so the frame keeps the clip's
    // aspect ratio when the available space changes.
    rectProvider.attach(view.getRootView(), new LayoutSizeTracker.SizeChangeListener() {
      @Override
      public void onSizeChanged(LayoutSizeTracker tracker, int width, int height) {
        updateRect();
      }
    });
  }

  /**
   * Returns null when there is no saved bundle or the key is absent; otherwise the stored Uri is
   * mapped through MediaPathCache. The result, null or not, goes straight to loadVideo.
   */
  private Uri getSavedUri(Bundle savedInstanceState) {
    Uri savedUri = null;
    if (savedInstanceState != null) {
      savedUri = savedInstanceState.getParcelable(StringDecoder.decode("", ""));
    }
    if (savedUri != null) {
      savedUri = MediaPathCache.INSTANCE.toTranscodedUri(savedUri);
    }
    AppLog.error(tag, StringDecoder.decode("", "") + savedUri);
    return savedUri;
  }

  /**
   * Does nothing until a clip has been received. The provider fits the clip's aspect ratio into
   * the tracked layout size, and the frame is shown at that width and height.
   */
  private void updateRect() {
    if (clip == null) {
      return;
    }
    float ratio = clip.getDisplayAspectRatio();
    Rect rect = rectProvider.getScaledRect(ratio);
    view.setFrameVisible(true);
    view.setRectSize(rect.width(), rect.height());
  }

  @Override
  public void onResume() {
    super.onResume();
    player.release();
  }

  @Override
  public String getPresenterTag() {
    return tag;
  }

  @Override
  public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
    super.onCreate(intent, savedInstanceState, bundle);
    player.setAutoPlay(true);
    player.setLooping(true);
    // Registers this presenter as the state listener, so onStateChanged drives the controls.
    player.setProgressListener(this);
    restoreUiRunnable.run();
    player.loadVideo(getSavedUri(savedInstanceState), importListener);
  }

  @Override
  public void onPause() {
    super.onPause();
    player.pause();
  }

  @Override
  public void onStart() {
    super.onStart();
    player.flushGlView();
    if (clipReady && !player.isReady()) {
      player.play();
    }
  }

  @Override
  public void onStateChanged(int state, int extra1, int extra2, int extra3) {
    // Controls are enabled only while the player reports state 1; every other state disables them.
    view.setControlsEnabled(state == 1);
  }
}

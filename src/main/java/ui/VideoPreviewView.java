package ui;

import android.view.TextureView;
import android.view.View;

/**
 * Screen that plays one imported video in a frame sized to its aspect ratio, driven by
 * VideoFramePresenter.
 */
public interface VideoPreviewView {
    TextureView getTextureView();

    View getRootView();

    boolean isDestroyed();

    void setFrameVisible(boolean visible);

    void setControlsEnabled(boolean enabled);

    void setRectSize(int width, int height);

    void setStatusText(int errorCode, String message);
}

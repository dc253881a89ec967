package app.videoselection;

import app.view.PlayerView;

/**
 * Presenter of the image wall.
 */
public class ImageWallPresenter extends BaseWallPresenter<PlayerView> {

    public ImageWallPresenter(PlayerView view) {
        super(view);
    }

    @Override
    public String getPresenterTag() {
        return "ImageWallPresenter";
    }
}

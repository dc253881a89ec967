/*
 * Concrete image grid: it supplies ImageWallPresenter, its layout and a grid adapter whose
 * delegate gets the full-scale flag, the thumbnail loader, the shared selection list and GIF flags
 * from the arguments. Setting the visibility hint only logs the value.
 */
package wall;

import android.os.Bundle;
import android.view.View;

import app.util.Logger;

import app.videoselection.ImageWallPresenter;

import app.view.PlayerView;

import app.wall.ThumbnailRequester;

import app.wall.adapter.DiffImageAdapterDelegate;

import app.ui.media.MediaSelectAdapter;

import slideshow.videomaker.music.photoslideshow.R;

public class ImageWallFragment extends BaseWallFragment<PlayerView, ImageWallPresenter>
        implements PlayerView {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.error("ImageWallFragment", "isVisibleToUser=" + isVisibleToUser);

    }
    @Override
    protected ImageWallPresenter createPresenter(PlayerView view) {
        return new ImageWallPresenter(view);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getLogTag() {
        return "ImageWallFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_wall_layout;
    }

    @Override
    MediaSelectAdapter createWallAdapter(ThumbnailRequester iImageLoader) {
        // Called from the base onViewCreated, so selectedItems is whatever setSelectedItems stored
        // before then, possibly null. The delegate is kept in wallDataSource so scale-type events
        // can update it later.
        wallDataSource = new DiffImageAdapterDelegate(context, isTablet(), iImageLoader, selectedItems);
        wallDataSource.setSelectionMode(isShowGifMode());
        wallDataSource.setAllowSelect(isShowGif());
        return new MediaSelectAdapter(context, wallDataSource, 0) {
            @Override
            public boolean canAccessStorage() {
                return isSelectionBlankSupported();
            }
        };
    }

}

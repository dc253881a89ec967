/*
 * Shows one sticker pack as a list of text rows, one per image path the presenter hands in, or
 * clears the list and shows the empty note instead. Nothing is added from this panel itself. A tap
 * looks up the active StickerFragment at that moment and passes the row's path, turned into a Uri,
 * to that fragment's presenter.
 */
package com.jalralin.instashot.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalralin.instashot.fragment.common.BaseMvpFragment;

import java.util.List;

import app.util.FileUtils;
import app.ui4.FragmentUtils;
import slideshow.videomaker.music.photoslideshow.R;
import store.StoreItem;
import sticker.ImageStickerPresenter;
import sticker.ImageStickerView;

/**
 * One sticker pack of the sticker panel: the pack's images loaded by ImageStickerPresenter, or
 * an empty note; a tap adds that image as a sticker through the open StickerFragment.
 */
public class ImageStickerPanel extends BaseMvpFragment<ImageStickerView, ImageStickerPresenter>
        implements ImageStickerView {
    private static final String TAG = "ImageStickerPanel";

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_sticker_panel;
    }

    @Override
    protected ImageStickerPresenter createPresenter(ImageStickerView view) {
        return new ImageStickerPresenter(view);
    }

    @Override
    public boolean isActive() {
        return activity instanceof com.jalralin.instashot.VideoEditActivity;
    }

    @Override
    public void showStickerList(List<String> resPaths, StoreItem itemBean) {
        // Without a view there are no rows to fill, so the call is dropped.
        View root = getView();
        if (root == null) {
            return;
        }
        ViewGroup list = root.findViewById(R.id.image_sticker_list);
        // The empty note is hidden and the old rows are removed first. A pack shown after an empty
        // one, or a second call for the same pack, then neither keeps the note nor piles rows on
        // top of the old ones.
        root.findViewById(R.id.image_sticker_empty).setVisibility(View.GONE);
        list.removeAllViews();
        for (String path : resPaths) {
            TextView item = new TextView(getContext());
            item.setPadding(16, 16, 16, 16);
            item.setText(path);
            item.setOnClickListener(v -> {
                // StickerFragment is looked up on each tap rather than kept in a field. A row
                // therefore only adds a sticker while that panel is active; with none found, the
                // tap does nothing.
                StickerFragment panel = (StickerFragment) FragmentUtils.findActiveFragment(activity, StickerFragment.class);
                if (panel != null) {
                    panel.presenter.applyImageSticker(FileUtils.pathToUri(path));
                }
            });
            list.addView(item);
        }
    }

    @Override
    public void showEmptySticker(StoreItem itemBean) {
        View root = getView();
        if (root != null) {
            ((ViewGroup) root.findViewById(R.id.image_sticker_list)).removeAllViews();
            root.findViewById(R.id.image_sticker_empty).setVisibility(View.VISIBLE);
        }
    }
}

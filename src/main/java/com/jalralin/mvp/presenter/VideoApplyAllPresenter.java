/*
 * Shows thumbnails of at most the first six media clips in the image views of an ImageCutoutView.
 * Each thumbnail is the clip's frame at its start time, requested from BitmapLoader at 72 dp
 * square. It is set when the loader succeeds, and a failure leaves the view as it was.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.mvp.view2.ImageCutoutView;
import app.util3.AppUtils;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.MediaClipManager;

import imageload.BitmapLoader;
import imageload.LoadListener;
import imageload.RetrieveParams;

import java.util.List;

import presenter.BasePresenter;

public class VideoApplyAllPresenter extends BasePresenter<ImageCutoutView> {
    private final String tag = "VideoApplyAllPresenter";
    private final int thumbnailSize;
    private MediaClipManager clipManager;

    public VideoApplyAllPresenter(ImageCutoutView imageCutoutView) {
        super(imageCutoutView);
        // 72 dp is converted to pixels once and used for both width and height.
        this.thumbnailSize = AppUtils.dpToPx(context, 72.0F);
        this.clipManager = MediaClipManager.getInstance(context);
    }

    @Override
    public String getPresenterTag() {
        return "VideoApplyAllPresenter";
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.processCreate(intent, savedInstanceState, args);
        final List<EditableClip> videoTrackInfos = clipManager.getClipList();

        // At most six clips are shown. Clip i goes to view 5−i, so the first clip fills the last
        // slot: with 3 clips, views 5, 4 and 3 are used. Views without a clip keep their
        // visibility.
        for (int i = 0; i < Math.min(videoTrackInfos.size(), 6); i++) {

            final ImageView imageView = view.getImageView(reverseIndex(i));
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
                final EditableClip clip = videoTrackInfos.get(i);
                RetrieveParams params = new RetrieveParams()
                        .setPath(clip.getMediaInfo().getFilePath())
                        .setTimestamp(clip.getStartTime())
                        .setWidth(thumbnailSize)
                        .setHeight(thumbnailSize)
                        .setUseCache(false)
                        .setForceSoftware(false)
                        .setImage(clip.isImage() || clip.isPatternImage());

                BitmapLoader.getInstance().display(context, params, new LoadListener() {
                    @Override
                    public void onBitmapLoaded(RetrieveParams params, Bitmap bitmap) {
                        // A null bitmap leaves whatever image the view already had.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(RetrieveParams params, Throwable error) {
                    }
                });
            }
        }
    }

    private int reverseIndex(int viewIndex) {
        return 5 - viewIndex;
    }
}

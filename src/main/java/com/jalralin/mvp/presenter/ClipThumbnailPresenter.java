/*
 * Loads thumbnails for up to six timeline clips into the view's image slots in reverse order, so
 * the first clip lands in slot 5. Each clip gets its own asynchronous ImageLoader request for a
 * square bitmap at the clip's start time. A non-null result is set on its slot, and a failed load
 * leaves the slot visible but unchanged.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;

import app.presenter.BasePresenter;

import app.imageloader2.ImageLoader;
import app.imageloader2.ImageRequest;
import app.imageloader2.LoadListener;

import strings.StringDecoder;

import app.util2.AppUtils;

import app.mvp.view.ImageLoadView;

import java.util.List;

public class ClipThumbnailPresenter extends BasePresenter<ImageLoadView> {
    private final String pageTag = StringDecoder.decode("", "");

    /**
     * Field initializers run after the BasePresenter constructor returns, so this reads the
     * context that constructor assigned and turns 72 dp into pixels for the square thumbnail.
     */
    private final int thumbSize = AppUtils.dpToPx(context, 72.0F);

    private TimelineManager clipManager;

    public ClipThumbnailPresenter(ImageLoadView view) {
        super(view);

        clipManager = TimelineManager.getInstance(context);
    }

    /**
     * Maps a clip position to a slot from the other end: 0 becomes 5, 2 becomes 3, and 5 becomes
     * 0. Only inputs 0 to 5 give valid slots, which the loop bound in onCreate guarantees.
     */
    private int toReverseIndex(int i) {
        return (6-1) - i;
    }

    @Override
    public String getLogTag() {
        return pageTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle savedInstanceState, Bundle bundle) {
        super.onCreate(intent, savedInstanceState, bundle);

        List<VideoClipItem> clips = clipManager.getClips();
        // show 6 clip
        for (int i = 0; i < Math.min(clips.size(), 6); i++) {
            ImageView imageView = view.getImageView(toReverseIndex(i));
            // A missing slot only skips this clip, and later clips still load into their own
            // slots.
            if (null == imageView) {
                continue;
            }

            imageView.setVisibility(View.VISIBLE);

            VideoClip2 clip = clips.get(i);
            ImageRequest request = new ImageRequest()
                    .setKey(clip.getMediaInfo().getPath())
                    .setTimestamp(clip.getStartTime())
                    .setWidth(thumbSize)
                    .setHeight(thumbSize)
                    .setDisplay(false)
                    .setNoCache(false)
                    .setRemote(clip.isFlipHorizontal() || clip.isImageMedia());

            ImageLoader.getInstance().displayImage(context, request, new LoadListener() {
                @Override
                public void onSuccess(ImageRequest request, Bitmap bitmap) {
                    // The listener captures this iteration's imageView, so each result goes to its
                    // own clip's slot even if callbacks arrive out of order.
                    if (null != bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(ImageRequest request, Throwable e) {

                }
            });
        }
    }
}

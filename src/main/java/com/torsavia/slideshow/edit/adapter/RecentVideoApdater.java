/*
 * Shows recent videos as cells that are each one third of the screen wide, with a square thumbnail
 * and the formatted duration. Thumbnails are loaded through the supplied ThumbnailLoader, but only
 * while the context still resolves to an Activity that is not finishing or destroyed.
 */
package com.torsavia.slideshow.edit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import app.gallery.ThumbnailLoader;
import app.util.DeviceUtils;
import app.util3.AppUtils;

import model.MediaItem2;
import model.VideoItem;

import slideshow.videomaker.music.photoslideshow.R;

public class RecentVideoApdater extends XBaseAdapter<VideoItem> {

    private int imageSize;
    private int itemBackground;
    private ThumbnailLoader imageLoader;

    /**
     * Follows the ContextWrapper chain through base contexts until it finds an Activity; a context
     * that is neither returns null.
     */
    private static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(
                    ((ContextWrapper) context).getBaseContext());
        } else {
            return null;
        }
    }

    /**
     * True when no Activity backs the context or that Activity is finishing or destroyed;
     * thumbnail loading is then skipped.
     */
    protected boolean isContextUnavailable(Context context) {
        Activity activity = getActivity(context);
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }


    private void loadThumbnail(final ImageView view, MediaItem2 mediaItem2) {
        if (isContextUnavailable(mContext)) return;
        imageLoader.loadThumbnail(mediaItem2, view, imageSize, imageSize);
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.i7;
    }

    @Override
    protected void convert(XBaseViewHolder helper, VideoItem item) {
        helper.setViewWidth(R.id.layout, itemBackground);
        helper.setText(R.id.mk, AppUtils.formatDuration(item.getDuration()));
        ImageView imageView = helper.getView(R.id.image);
        loadThumbnail(imageView, item);
    }

    public RecentVideoApdater(Context context, ThumbnailLoader loader) {
        super(context);
        imageLoader = loader;
        // Cell width and thumbnail size are both a third of the screen width; for example, 1080 px
        // gives 360 px square thumbnails.
        itemBackground = DeviceUtils.getScreenWidth(context) / 3;
        imageSize = itemBackground;
    }
}

/*
 * Binds video entries to list rows. convert fills each row's check box, date, duration, file name
 * and size, then asks the thumbnail loader for a square image. The thumbnail size is computed once
 * at construction and reused for every row. A thumbnail is requested only when walking the
 * ContextWrapper chain reaches an Activity that is neither finishing nor destroyed. Switching edit
 * mode swaps which of two views is hidden and redraws the whole list.
 */
package com.torsavia.slideshow.edit.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;

import app.gallery.ImageLoader;
import app.gallery.ThumbnailLoader;
import app.util2.AppUtils;

import model.MediaItem2;
import model.VideoItem;

import java.text.SimpleDateFormat;
import java.util.Locale;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class VideoListAapter extends XBaseAdapter<VideoItem> {

    private boolean editMode;
    private ThumbnailLoader imageLoader;
    private int thumbSize;
    public VideoListAapter(Context context, ThumbnailLoader imageLoader) {
        super(context);
        this.imageLoader = imageLoader;
        thumbSize = ImageLoader.computeThumbnailSize(mContext);
    }

    /**
     * Recurses through each wrapper's base context. It returns null when the chain ends at a
     * context that is neither an Activity nor a wrapper, such as the base of an application
     * context.
     */
    private static Activity unwrapActivity(Context context) {
        // Search up the context chain until we find an Activity instance
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            return unwrapActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
   
    /**
     * When there is no live Activity, the row keeps whatever image the ImageView already shows.
     */
    private void loadThumbnail(ImageView target, MediaItem2 item) {
        if (isContextInvalid(mContext)) {
            return;
        }
        imageLoader.loadThumbnail(item, target, this.thumbSize, this.thumbSize);
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.ia;
    }

    @Override
    protected void convert(XBaseViewHolder helper, VideoItem item) {
        // the item stores its date in seconds
        long durationMs = item.getDateAdded() * 1000L;
        // View a9i is hidden in edit mode and view a03 is shown only in edit mode, so exactly one
        // of the two is visible. Clicks on a03 are registered with the adapter.
        helper.setGone(R.id.a9i, editMode)
                .setChecked(R.id.a9i, item.selected)
                .setText(R.id.ww, formatTime(StringDecoder.decode("", ""), durationMs))
                .setText(R.id.mk, AppUtils.formatDuration(item.getDuration()))
                .setText(R.id.wr, AppUtils.getLastPathSegment(item.getPath()))
                .setText(R.id.a_o, AppUtils.formatFileSize(item.getSize()))
                .setGone(R.id.a03, !editMode)
                .addOnClickListener(R.id.a03);
        loadThumbnail((ImageView) helper.getView(R.id.image), item);
    }

    /**
     * SimpleDateFormat reads the long as milliseconds since the epoch, which is why the caller
     * multiplies seconds by 1000. A new formatter with English names is built on every call.
     */
    public String formatTime(String type,long time){
        SimpleDateFormat ss = new SimpleDateFormat(type, Locale.ENGLISH);
        return ss.format(time);
    }

    /**
     * Any failure, such as an out-of-range position, is printed and becomes a null return, so
     * callers must check for null.
     */
    public VideoItem getVideoItem(int position) {
        try {
            return getData().get(position);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * A context with no Activity behind it counts as invalid, so rows bound from such a context
     * get no thumbnail.
     */
    protected boolean isContextInvalid(Context context) {
        Activity activity = unwrapActivity(context);
        if (activity == null) {
            return true;
        }
        return activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * Redraws only when the mode actually changes, so repeated calls with the same value trigger
     * no refresh.
     */
    public void setEditMode(boolean edit) {
        if (this.editMode != edit) {
            this.editMode = edit;
            notifyDataSetChanged();
        }
    }
}

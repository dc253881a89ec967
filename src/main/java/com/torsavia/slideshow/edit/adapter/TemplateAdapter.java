/*
 * Binds template entries into rows that show the name with a type icon and a preview image loaded
 * with Glide, which cross-fades in and uses a placeholder while loading or on failure.
 */
package com.torsavia.slideshow.edit.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalralin.instashot.adapter.base.XBaseAdapter;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import androidx.core.content.ContextCompat;

import app.ui3.ServerPathUtils;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class TemplateAdapter extends XBaseAdapter<TemplateData> {

    public TemplateAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.hx;
    }

    @Override
    protected void convert(XBaseViewHolder holder, TemplateData item) {
        // A null entry leaves the recycled row as it was last bound.
        if (item == null) return;
        // Clips the row's content to its outline, so the preview follows the row's background
        // shape.
        holder.itemView.setClipToOutline(true);
        TextView name = holder.getView(R.id.a18);
        name.setText(item.name);
        // Types 1 to 4 each pick their own start icon; any other type keeps the default icon.
        int iconRes = R.drawable.or;
        if (item.type == 1) {
            iconRes = R.drawable.a8m;
        } else if (item.type == 3) {
            iconRes = R.drawable.a8l;
        } else if (item.type == 2) {
            iconRes = R.drawable.a8n;
        } else if (item.type == 4) {
            iconRes = R.drawable.a8o;
        }
        name.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, iconRes), null, null, null);

        ImageView imageView = holder.getView(R.id.icon);
        // The result of StringDecoder.decode is prepended to imgPrv, and ServerPathUtils resolves
        // the combined string into the load path.
        Glide.with(mContext)
                .load(ServerPathUtils.resolve(StringDecoder.decode("", "")  + item.imgPrv))
                .placeholder(R.drawable.x0)
                .error(R.drawable.x0)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(new DrawableTransitionOptions().crossFade())
                .into(imageView);
    }
}

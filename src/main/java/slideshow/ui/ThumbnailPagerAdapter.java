/*
 * PagerAdapter that always reports 100 pages and maps each page onto the entry list by remainder,
 * building a fresh view for every page it instantiates. A page shows the entry's value with its
 * index field as a left compound drawable resource, and loads its key field through Glide with
 * placeholder and error drawables, full disk caching and a cross-fade.
 */
package slideshow.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.torsavia.slideshow.edit.loaddata.data.TextEntry;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ThumbnailPagerAdapter extends PagerAdapter {

    private List<TextEntry> items;
    private Context context;

    public ThumbnailPagerAdapter(List<TextEntry> infos, Context context){
        this.items = infos;
        this.context = context;
    }

    @Override
    public int getCount() {
        // With 4 entries, page 10 shows entry 10 % 4 = 2; the list must not be empty.
        return 100;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = View.inflate(context, R.layout.h_, null);

        TextEntry item = items.get(position % items.size());

        ImageView thumbnailView = layout.findViewById(R.id.we);
        TextView textView = layout.findViewById(R.id.agc);
        textView.setText(item.value);
        textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, item.index),null,null,null);
        thumbnailView.setVisibility(View.VISIBLE);

        RequestBuilder original = (RequestBuilder) Glide.with(context).load(item.key).placeholder(R.drawable.g5);
        ((RequestBuilder) ((RequestBuilder) original.error(R.drawable.g5)).diskCacheStrategy(DiskCacheStrategy.ALL)).transition(new DrawableTransitionOptions().crossFade()).into(thumbnailView);

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view created for that page; nothing is kept for reuse.
        container.removeView((View)object);
    }
}

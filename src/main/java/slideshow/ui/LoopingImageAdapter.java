/*
 * RecyclerView adapter that claims 9999 rows and maps each position onto the entry list by
 * remainder, so a short list repeats as the user scrolls. Each row shows the entry's value as text
 * and loads its index field through Glide into a center-cropped image with a placeholder and error
 * drawable and full disk caching.
 */
package slideshow.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.RequestBuilder;
import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.torsavia.slideshow.edit.loaddata.data.TextEntry;

import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class LoopingImageAdapter extends RecyclerView.Adapter<XBaseViewHolder> {

    private Context context;
    private List<TextEntry> items;

    public LoopingImageAdapter(List<TextEntry> items, Context context){
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Fixed count whatever the list size; the list must hold at least one entry, since getItem
        // divides by its size.
        return 9999;
    }

    protected void bindItem(XBaseViewHolder helper, TextEntry item){
        ImageView thumbnailView = helper.getView(R.id.we);
        helper.setText(R.id.agc, item.value);
        RequestBuilder original = (RequestBuilder) Glide.with(context).load(item.index).placeholder(R.drawable.a5n);
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) original.error(R.drawable.a5n)).transform(new CenterCrop())).diskCacheStrategy(DiskCacheStrategy.ALL)).into(thumbnailView);
    }

    public TextEntry getItem(int position) {
        // With 3 entries, position 7 gives 7 % 3 = 1, the second entry.
        return items.get(position % items.size());
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new XBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ha, parent, false));
    }

    @Override
    public void onBindViewHolder(XBaseViewHolder viewHolder, int position) {
        bindItem(viewHolder, getItem(position));
    }

    @Override
    public void onBindViewHolder(XBaseViewHolder viewHolder, int position, List<Object> payloads){
        // Payloads are ignored and the row is bound in full.
        bindItem(viewHolder, getItem(position));
    }
}

/*
 * PagerAdapter over a caller-supplied list of ready-made views: each page is its view from the
 * list, attached to the container when shown and detached when dropped, so views are reused rather
 * than rebuilt.
 */
package slideshow.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {

    List<View> views;

    public ViewListPagerAdapter(List<View> views){
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}

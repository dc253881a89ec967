/*
 * Contract for loading, cancelling and pausing thumbnails in grid views; Factory.create always
 * returns the Glide-backed fetcher for the given context.
 */
package app.wall;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ThumbFetcher {

    final class Factory {
        public static ThumbFetcher create(Context context) {
            return new GlideThumbFetcher(context);
        }
    }

    void loadThumbnail(Object mediaItem, ImageView imageView, int w, int h);

    void cancelLoad(View imageView);

    void setScrollPaused(boolean isScrolling);

    void pause(boolean isScrolling);

    void destroy();

    void loadPathThumbnail(String edit, ImageView imageView, int w, int h);

    void flush();
}

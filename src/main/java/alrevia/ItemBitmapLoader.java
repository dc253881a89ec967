/*
 * Loads bitmaps for grid and shape items on a small background pool, and caches GPU textures by
 * path. One process-wide instance is created lazily. load records the latest callback, then either
 * marks the renderer busy for video requests or starts a LoadBitmapTask. That task decodes at a
 * size based on the screen and the item layout, then hands the bitmap to the item's setBitmap
 * through a BitmapTarget. Tasks join pendingTasks when built and leave it on normal completion.
 * The texture cache is filled by getCacheItem and emptied by clearCache or removeCacheItem.
 */
package alrevia;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.DeviceUtils;
import app.util.ImageUtils;
import app.image.TextureHolder;
import android.os.AsyncTask;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ItemBitmapLoader {
    /**
     * Created on the first getInstance call; later calls ignore their context argument and return
     * this same object.
     */
    private static ItemBitmapLoader instance;
    /**
     * Maps a path to its uploaded texture holder; both removal paths release a holder before
     * dropping it.
     */
    private HashMap<String, TextureHolder> bitmapCache;
    /**
     * Only the most recent load's callback is kept, so a task that finishes after a newer load
     * reports to the newer caller.
     */
    private LoadCallback loadCallback;
    private Context context;
    private ItemRenderer.RenderListener renderer;
    /**
     * Tasks add themselves in their constructor and remove themselves in onPostExecute when not
     * cancelled.
     */
    private List<LoadBitmapTask> pendingTasks;

    private final ExecutorService executor;

    private ItemBitmapLoader(Context context) {
        this.context = context;
        pendingTasks = new ArrayList<>();
        bitmapCache = new HashMap<>();
        // Zero core threads with an unbounded queue: requests queue up, and idle workers end after
        // 60 seconds.
        executor = new ThreadPoolExecutor(0, 3, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    public static ItemBitmapLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ItemBitmapLoader.class) {
                if (instance == null) {
                    instance = new ItemBitmapLoader(context);
                }
            }
        }

        return instance;
    }

    /**
     * Cancelled tasks reach onCancelled, which reports to the current callback and keeps
     * them out of the removal path, so the list is cleared here.
     */
    public void cancelPendingTasks() {
        for (LoadBitmapTask task : pendingTasks) {
            if (task != null) {
                // Passing true lets AsyncTask interrupt a task that is already decoding in
                // doInBackground.
                task.cancel(true);
            }
        }
        pendingTasks.clear();
    }

    public void clearCache() {
        synchronized (ItemBitmapLoader.class) {
            for (String key : bitmapCache.keySet()) {
                // Each texture is released before the map is emptied, so the holders are freed and
                // not just dropped from the map.
                bitmapCache.get(key).release();
            }
            bitmapCache.clear();
        }
    }

    public TextureHolder getCacheItem(String path, Bitmap bitmap) {
        TextureHolder holder = bitmapCache.get(path);
        // A cached holder whose texture id is not -1 is returned as is and the bitmap is ignored;
        // for example, a second call for path "a" with a null bitmap still returns the texture
        // uploaded by the first call.
        if (holder == null || holder.getTextureId() == -1) {
            // With no usable cached texture, an invalid bitmap yields null and nothing is cached.
            if (!ImageUtils.isBitmapValid(bitmap)) {
                return null;
            }
            holder = new TextureHolder();
            bitmapCache.put(path, holder);
            holder.upload(bitmap, true);
        }

        return holder;
    }

    public void loadBitmap(boolean mIsVideo, String path, GridImageItem item, LoadCallback callback) {
        // The item's setBitmap becomes the BitmapTarget, so both item types share one task path.
        load(mIsVideo, path, item, item::setBitmap, callback);
    }

    /** The same load for a shape item that ItemManager restores. */
    public void loadBitmap(boolean mIsVideo, String path, ShapeGraphicItem item, LoadCallback callback) {
        load(mIsVideo, path, item, item::setBitmap, callback);
    }

    private void load(boolean mIsVideo, String path, GraphicItem item, BitmapTarget target, LoadCallback callback) {
        // The callback is replaced before the video check, so even a video request redirects the
        // reports of tasks still running.
        loadCallback = callback;
        if (mIsVideo) {
            // Video paths are not decoded here: only the renderer is flagged busy, no task starts,
            // and this request never calls the callback.
            setRendererBusy(true);
            return;
        }
        if (renderer != null) {
            renderer.onLoadRequested();
        }

        LoadBitmapTask task = new LoadBitmapTask(path, item, target);
        // Runs on this class's pool instead of AsyncTask's default serial executor.
        task.executeOnExecutor(executor);
    }

    public void setRendererBusy(boolean busy) {
        if (renderer != null) {
            renderer.setBusy(busy);
        }
    }

    public void removeCacheItem(String iconPath) {
        synchronized (ItemBitmapLoader.class) {
            TextureHolder holder = bitmapCache.get(iconPath);
            if (holder != null) {
                holder.release();
            }
            bitmapCache.remove(iconPath);
        }
    }

    private class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final GraphicItem item;
        private final BitmapTarget target;

        public LoadBitmapTask(String path, GraphicItem mItem, BitmapTarget target) {
            this.path = path;
            // Registering here means a task is tracked while it is still queued, so
            // cancelPendingTasks can reach it before it runs.
            pendingTasks.add(this);
            this.item = mItem;
            this.target = target;
            // The layout is refreshed on the calling thread before doInBackground reads the item's
            // layout size.
            this.item.refreshLayout();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (renderer != null) {
                renderer.onLoadStarted();
            }
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }

            // The request size is the larger of half the screen width and the item's longer layout
            // side; for a 1080-wide screen and a 400x700 item, max(540, 700) gives a 700x700
            // request.
            int reqSize = Math.max(DeviceUtils.getScreenWidth(context) / 2, Math.max(item.getLayoutWidth(), item.getLayoutHeight()));
            Bitmap bitmap = ItemImageLoader.decodeBitmap(context,
                    path, reqSize,
                    reqSize,
                    false);
            // A second check discards a bitmap that finished decoding after cancellation.
            if (isCancelled()) {
                return null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                if (loadCallback != null) {
                    loadCallback.onLoaded(bitmap != null);
                }
                return;
            }

            // A null bitmap is still passed to the target; the callback's flag tells whether
            // decoding produced one.
            target.setBitmap(bitmap);
            pendingTasks.remove(this);
            if (loadCallback != null) {
                loadCallback.onLoaded(bitmap != null);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // Reports false whenever doInBackground stopped at a cancellation check, since those
            // checks return null.
            if (loadCallback != null) {
                loadCallback.onLoaded(bitmap != null);
            }
        }
    }

    /**
     * Lets one task class deliver to different item classes.
     */
    private interface BitmapTarget {
        void setBitmap(Bitmap bitmap);
    }

    /**
     * success is true exactly when the decoded bitmap was non-null.
     */
    public interface LoadCallback {
        void onLoaded(boolean success);
    }
}

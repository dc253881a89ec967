/*
 * Process-wide singleton that runs a one-shot MediaStore video query and passes the filtered
 * results to registered listeners. initLoader starts the loader under loaderId on a LoaderManager
 * tied to an always-resumed LifecycleViewModelOwner; the activity passed in only supplies the
 * Context for VideoCursorLoader. When the cursor arrives, onLoadFinished hands it to VideoScanner
 * together with the current search paths. The scanner's callback, observed on
 * MainThreadSchedulers.get(), notifies listeners and then destroys the loader, so each later
 * initLoader call starts a fresh query.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import callbacks.ResultCallback;

import com.jalralin.instashot.InstashotApplication;

import java.util.ArrayList;
import java.util.List;

import model.VideoItem;
import app.util3.StoragePaths;

public class VideoLoaderManager {

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * pass the unlocked first check in getInstance.
     */
    private static volatile VideoLoaderManager instance;

    private final LoaderManager loaderManager;
    private List<VideoListener> listeners = new ArrayList<>();
    private VideoScanner scanner;

    private List<String> excludedPaths = new ArrayList<>();

    private List<String> searchPaths = new ArrayList<>();

    /**
     * The only id this manager uses: onCreateLoader rejects any other id, and the same value is
     * used to notify listeners and to destroy the loader.
     */
    private int loaderId = 1;

    private VideoLoaderManager() {
        initPaths();
        initFilters();
        scanner = new VideoScanner();
        loaderManager = LoaderManager.getInstance(new LifecycleViewModelOwner());
    }

    private void notifyListeners(int loaderId, List<VideoItem> videos) {
        if (listeners == null) {
            return;
        }
        // Walking backward notifies the most recently added listener first and lets a listener
        // remove itself inside onVideosLoaded without shifting the indices still to be visited;
        // null entries are skipped.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            VideoListener listener = listeners.get(i);
            if (listener == null) {
                continue;
            }
            listener.onVideosLoaded(loaderId, videos);
        }
    }

    /**
     * Double-checked locking: the lock is taken only while instance is null, and the second check
     * stops two racing threads from both constructing an instance.
     */
    public static VideoLoaderManager getInstance() {
        if (null == instance) {
            synchronized (VideoLoaderManager.class) {
                if (null == instance) {
                    instance = new VideoLoaderManager();
                }
            }
        }
        return instance;
    }

    private void initPaths() {
    }

    private void initFilters() {
    }

    public void addListener(VideoListener listener) {
        // Null and any listener already present (compared with equals) are ignored, so registering
        // twice still gives one callback per load.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Any Throwable from LoaderManager is printed and swallowed, so callers never see a failure
     * here.
     */
    public void destroyLoader(int id) {
        try {
            loaderManager.destroyLoader(id);
            System.out.println("destroyLoader");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Rebuilds the shared searchPaths list on every call with the single directory from
     * StoragePaths, so a list returned earlier also changes for whoever holds it.
     */
    public List<String> getSearchPaths() {
        String dir = StoragePaths.getMoviesDirWithSlash(InstashotApplication.getAppContext());
        searchPaths.clear();
        searchPaths.add(dir);
        return searchPaths;
    }

    public void initLoader(FragmentActivity activity, Bundle bundle) {
        try {
            // With no loader under loaderId, LoaderManager creates one through onCreateLoader; if
            // one still exists, it is reused and its current cursor may be delivered again.
            // Exceptions are printed and swallowed.
            loaderManager.initLoader(loaderId, bundle,
                    new VideoLoaderCallbacks(activity, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeListener(VideoListener listener) {
        listeners.remove(listener);
    }

    private class VideoLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private final Context context;
        private final String[] projection;

        VideoLoaderCallbacks(Context context, String[] projection) {
            this.context = context;
            this.projection = projection;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Any id other than loaderId throws IllegalArgumentException.
            if (id == loaderId) {
                return new VideoCursorLoader(context);
            } else {
                throw new IllegalArgumentException("Id parameter is invalid, id " + id);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            Log.v("onLoadFinished", "" + loader.getId());
            if (loader.getId() == loaderId) {

                // The scan runs off the main thread, so this method returns before listeners are
                // notified; search paths are recomputed for each delivery.
                scanner.scanVideos(getSearchPaths(), data, new ResultCallback<List<VideoItem>>() {
                    @Override
                    public void accept(List<VideoItem> videoItems) {
                        notifyListeners(loaderId, videoItems);

                        // Destroying after notifying resets the loader, which closes its cursor,
                        // and makes the next initLoader run a new query instead of reusing this
                        // result.
                        destroyLoader(loaderId);
                    }
                });
            }
        }

    }

    public interface VideoListener {
        void onVideosLoaded(int id, List<VideoItem> videos);
    }

}

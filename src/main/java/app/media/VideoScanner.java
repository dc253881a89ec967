/*
 * Turns a MediaStore video cursor into a filtered list of VideoItem objects, newest first, with
 * the work done off the main thread. scanVideos walks the cursor on the io scheduler and builds
 * one item per row through buildVideoItem, which rejects rows using isExcluded; it then drops
 * items whose duration is not positive. Next it merges in files from MediaLoader.scanVideoFiles
 * that are not already present by path, sorts with dateComparator, and passes the list to the
 * callback observed on MainThreadSchedulers.get(). allVideos and newVideos are scratch lists that
 * are cleared and reused on every merge, and the synchronized mergeNewVideos guards them.
 */
package app.media;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import callbacks.ResultCallback;

import com.jalralin.instashot.InstashotApplication;
import com.torsavia.slideshow.pick.MediaLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import model.VideoItem;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import app.rx.android.MainThreadSchedulers;
import app.util3.FileUtils;

class VideoScanner {

    private List<VideoItem> allVideos = new ArrayList<>();
    private List<VideoItem> pendingVideos = new ArrayList<>();

    private List<VideoItem> newVideos = new ArrayList<>();

    /**
     * Sorts by dateModified in descending order: for dates 100 and 200, compare(item100, item200)
     * returns Long.compare(200, 100) = 1, so the 200 item comes first.
     */
    private final Comparator<VideoItem> dateComparator = new Comparator<VideoItem>() {
        @Override
        public int compare(VideoItem lhs, VideoItem rhs) {
            return Long.compare(rhs.getDateModified(), lhs.getDateModified());
        }
    };

    /**
     * Appends to videos, in scan order, each scanned file whose path matches no existing entry;
     * the check is a nested loop, so its cost grows with the size of both lists.
     */
    private synchronized void mergeNewVideos(List<VideoItem> videos) throws IOException {
        newVideos.clear();
        allVideos.clear();
        // An IOException from scanVideoFiles is raised before the try block, so it propagates out
        // of the scan callable instead of being caught here.
        allVideos.addAll(MediaLoader.scanVideoFiles(InstashotApplication.getAppContext()));
        if (allVideos.isEmpty()) {
            return;
        }

        Iterator<VideoItem> iterator = allVideos.iterator();
        try {
            while (iterator.hasNext()) {
                VideoItem item = iterator.next();
                if (item == null) {
                    continue;
                }
                boolean isNew = true;
                Iterator<VideoItem> iterator2 = videos.iterator();
                while (iterator2.hasNext()) {
                    VideoItem existItem = iterator2.next();
                    if (existItem == null) {
                        continue;
                    }
                    // Existing entries with an empty or null path never count as a match, and a
                    // scanned item with a null path matches nothing, so such an item is always
                    // added.
                    if (!TextUtils.isEmpty(existItem.getPath())
                            && existItem.getPath().equals(item.getPath())) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    newVideos.add(item);
                }
            }
            // Additions are held back until the loop ends, so two scanned files with the same path
            // are both added; files added here also skip isExcluded and the duration check.
            if (!newVideos.isEmpty()) {
                videos.addAll(newVideos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true (reject) for an empty path, for a path not ending in the letters mp4 (a
     * case-sensitive test, so .MP4 is rejected), for one that starts with no search path, and for
     * one that FileUtils.isValidFile refuses. The string checks run first, so rejected paths never
     * reach the file check.
     */
    private boolean isExcluded(String path, List<String> searchPaths, boolean thumbPrev) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }

        if (!path.endsWith("mp4")) {
            return true;
        }

        boolean inSearchPath = false;
        for (int j = 0; j < searchPaths.size(); j++) {
            String searchPath = searchPaths.get(j);
            // Plain string prefix test: with the search path /x/Movies/, /x/Movies/a.mp4 passes
            // and /x/Other/a.mp4 is rejected.
            if (path.startsWith(searchPath)) {
                inSearchPath = true;
                break;
            }
        }
        if (!inSearchPath) {
            return true;
        }

        if (!FileUtils.isValidFile(path)) {
            return true;
        }

        return false;
    }

    /**
     * Returns null when the row is excluded or when any read throws, for example
     * getColumnIndexOrThrow on a column absent from the cursor; the caller skips null results.
     */
    private VideoItem buildVideoItem(Cursor data, List<String> searchPaths, MediaMetadataRetriever retriever) {
        try {
            VideoItem videoItem = new VideoItem();
            videoItem.setMimeType("video/");
            // The path is read and checked before any other column, so an excluded row costs a
            // single column read.
            videoItem.setPath(data.getString(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA)));
            if (isExcluded(videoItem.getPath(), searchPaths, true)) {
                return null;
            }
            videoItem.setId(data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID)));
            videoItem.setDateModified(data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED)));
            videoItem.setDuration(data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
            videoItem.setSize(data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE)));
            videoItem.setWidth(data.getInt(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH)));
            videoItem.setHeight(data.getInt(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT)));
            // The content URI is the external video collection followed by the row id; for
            // example, id 42 appends the segment 42.
            videoItem.setUri(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + videoItem.getId()));

            // Fall back to the file's own size and modification time
            if (videoItem.getSize() <= 0 || videoItem.getDateModified() <= 0) {
                // File.length() and File.lastModified() return 0 for a missing file, so this
                // fallback can leave either value at 0.
                File file = new File(videoItem.getPath());
                if (videoItem.getSize() <= 0) {
                    videoItem.setSize(file.length());
                }
                if (videoItem.getDateModified() <= 0) {
                    videoItem.setDateModified(file.lastModified());
                }
            }
            return videoItem;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }

    }

    /**
     * The scan starts as soon as subscribe is called, and the returned Disposable is not kept, so
     * the scan cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    void scanVideos(List<String> searchPaths, Cursor cursor, ResultCallback<List<VideoItem>> callback) {
        Observable.fromCallable(new Callable<List<VideoItem>>() {
            @Override
            public List<VideoItem> call() throws IOException {
                List<VideoItem> result = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Rewinds to before the first row so that moveToNext starts at row 0 even if
                    // the cursor has already been read.
                    if (cursor.getPosition() != -1) {
                        cursor.moveToPosition(-1);
                    }
                    // Stops early if the cursor is closed, because this loop runs on an io thread
                    // while the loader that owns the cursor may close it.
                    while (!cursor.isClosed() && cursor.moveToNext()) {
                        VideoItem videoItem = buildVideoItem(cursor, searchPaths, retriever);
                        if (videoItem == null) {
                            continue;
                        }
                        if (videoItem.getDuration() <= 0) {
                            continue;
                        }
                        result.add(videoItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // If mergeNewVideos throws, sorting is skipped, the retriever is still
                    // released, and the error reaches the throwable consumer below.
                    mergeNewVideos(result);
                    Collections.sort(result, dateComparator);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .subscribe(new Consumer<List<VideoItem>>() {
                    @Override
                    public void accept(List<VideoItem> videoItems) {
                        if (callback != null) {
                            callback.accept(videoItems);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any failure is turned into an empty list, so the callback cannot tell an
                        // error apart from finding no videos.
                        if (callback != null) {
                            callback.accept(new ArrayList<VideoItem>());
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() {

                    }
                });
    }

}

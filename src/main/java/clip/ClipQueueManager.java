/*
 * Keeps one process-wide ordered queue of clip entries keyed by media URI, plus a side cache of
 * entries taken out of the queue so their loaded clip can be reused when the same media is picked
 * again. URIs pass through MediaPathCache.toTranscodedUri before every lookup, so the original and
 * transcoded forms of a URI find the same entry. addItem toggles an entry in or out of the queue,
 * and clearFinished and collectFinishedUris empty it, moving ready video entries into the cache.
 * The update methods write edited clips back into entries, and saveState and restoreState carry
 * both lists through app preferences as JSON.
 */
package clip;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.jalralin.graphicproc.gson.UriTypeConverter;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.mvp.presenter.MediaPathCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.util.AppLog;
import app.util.FileUtils;
import app.util3.AppUtils;
import app.export.AppPrefs;
import strings.StringDecoder;
import model.MediaItem2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ClipQueueManager {
    private static ClipQueueManager instance;
    private final String tag = StringDecoder.decode("", "");
    private Context context;
    /**
     * Entries taken out of the queue that already had a loaded clip; addItem reuses them instead
     * of creating a new entry.
     */
    private final List<ClipItem> cachedItems = new ArrayList<>();
    /**
     * Callbacks run by notifyListeners, newest first.
     */
    private final List<Consumer<VideoClip2>> listeners = new ArrayList<>();
    /**
     * The queue itself, in the order the user arranged it; sortItems and moveItem reorder it in
     * place.
     */
    private final List<ClipItem> items = new ArrayList<>();
    /**
     * The modifier values are the java.lang.reflect.Modifier constants FINAL, TRANSIENT and
     * STATIC, so only plain instance fields of each entry go into the saved JSON, and Uri fields
     * go through UriTypeConverter.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Uri.class, new UriTypeConverter())
            .excludeFieldsWithModifiers(16, 128, 8)
            .create();

    private ClipQueueManager() {
    }

    // Orders items by the position of their paths in the given list, counted from the end.
    private int compareByIndex(List<MediaItem2> list, ClipItem a, ClipItem b) {
        // A null path from resolvePath and a path not found both give 0, so such items rank as if
        // they sat first in the list.
        int indexA = indexOfPath(resolvePath(a.uri), list);
        int indexB = indexOfPath(resolvePath(b.uri), list);
        if (indexA != -1) {
            indexA = this.items.size() - indexA;
        }
        if (indexB != -1) {
            indexB = this.items.size() - indexB;
        }
        // Each index i becomes size - i, so a smaller index gives a larger value; with 3 items, a
        // at index 0 maps to 3 and b at index 2 maps to 1, giving 1 - 3 = -2, so a sorts before b.
        return indexB - indexA;
    }

    private VideoClipItem toMediaClip(VideoClip2 videoClip) {
        // Builds the editable form and copies the clip's start and end times onto it as its time
        // range.
        VideoClipItem clipItem = VideoClipItem.fromBaseItem(videoClip);
        clipItem.setTimeRange(videoClip.getStartTime(), videoClip.getEndTime());
        return clipItem;
    }

    private VideoClip2 toVideoClip(VideoClipItem clipItem) {
        // Sets source and trim bounds to the clip's own start and end, so the stored clip treats
        // its current range as the full source.
        VideoClip2 base = clipItem.toBaseItem();
        base.setSourceStart(base.getStartTime());
        base.setSourceEnd(base.getEndTime());
        base.setTrimStart(base.getStartTime());
        base.setTrimEnd(base.getEndTime());
        return base;
    }

    private void fillClipIfMissing(ClipItem item, VideoClipItem clipItem) {
        // Only an entry with no clip yet is filled, so a clip set earlier is never overwritten;
        // listeners of the entry hear about it through notifyChanged.
        if (item.clip == null) {
            item.clip = clipItem.toBaseItem();
            item.notifyChanged();
        }
    }

    private int indexOfPath(String path, List<MediaItem2> list) {
        // Empty or null paths are not searched and map to index 0, the same value returned when no
        // entry matches.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return 0;
    }

    private String resolvePath(Uri uri) {
        // Tries getPathFromUriV2 first and falls back to getRealPathFromUri only when that gives
        // null; the fallback result can still be null.
        String path = AppUtils.getPathFromUriV2(InstashotApplication.getAppContext(), uri);
        if (path == null) {
            path = AppUtils.getRealPathFromUri(InstashotApplication.getAppContext(), uri);
            AppLog.error(this.tag, StringDecoder.decode("", "") + path);
        }
        return path;
    }

    public static ClipQueueManager getInstance() {
        // Created lazily on first call; the second null check inside the class lock keeps two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ClipQueueManager.class) {
                if (instance == null) {
                    instance = new ClipQueueManager();
                }
            }
        }
        return instance;
    }

    private ClipItem findCachedItem(Uri uri) {
        // On a hit the entry is marked as accessed before it is returned.
        Uri cacheKey = MediaPathCache.INSTANCE.toTranscodedUri(uri);
        for (ClipItem clipItem : this.cachedItems) {
            if (clipItem.matchesUri(cacheKey)) {
                clipItem.markAccessed();
                return clipItem;
            }
        }
        return null;
    }

    public void setContext(Context context) {
        // Keeps the application context so this long-lived singleton does not hold on to the
        // caller's context.
        this.context = context.getApplicationContext();
    }

    boolean noneLoading() {
        for (ClipItem clipItem : this.items) {
            if (clipItem.isLoading()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasItems() {
        return this.items.size() > 0;
    }

    boolean containsUri(Uri uri) {
        Uri cacheKey = MediaPathCache.INSTANCE.toTranscodedUri(uri);
        for (ClipItem clipItem : this.items) {
            if (clipItem.matchesUri(cacheKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each list is replaced only when its stored JSON is non-empty, so an empty value leaves that
     * list as it is. Parse errors are printed and swallowed, and the finally block writes null to
     * both stored values whether or not parsing worked, so saved state is restored at most once.
     */
    public void restoreState(Context context, Bundle bundle) {
        AppLog.error(this.tag, StringDecoder.decode("", ""));
        try {
            String filter = AppPrefs.getFilterName(context);
            String draft = AppPrefs.getAccountId(context);
            if (!TextUtils.isEmpty(filter)) {
                this.cachedItems.clear();
                this.cachedItems.addAll((Collection) this.gson.fromJson(filter, new TypeToken<List<ClipItem>>() {
                }.getType()));
            }
            if (!TextUtils.isEmpty(draft)) {
                this.items.clear();
                this.items.addAll((Collection) this.gson.fromJson(draft, new TypeToken<List<ClipItem>>() {
                }.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppPrefs.setFilterName(context, null);
            AppPrefs.setDraftName(context, null);
        }
    }

    /**
     * A list that is empty is not written, so the stored value for it stays whatever it was
     * before; the Bundle argument is not read.
     */
    public void saveState(Context context, Bundle bundle) {
        AppLog.error(this.tag, StringDecoder.decode("", ""));
        try {
            if (this.cachedItems != null && this.cachedItems.size() > 0) {
                AppPrefs.setFilterName(context, this.gson.toJson(this.cachedItems, new TypeToken<List<ClipItem>>() {
                }.getType()));
            }
            if (this.items != null && this.items.size() > 0) {
                AppPrefs.setDraftName(context, this.gson.toJson(this.items, new TypeToken<List<ClipItem>>() {
                }.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sortItems(List<MediaItem2> list) {
        AppLog.error(this.tag, StringDecoder.decode("", "") + this.items.size() + StringDecoder.decode("", "") + list.size());
        // Sorting happens only with two or more entries and only when the given list has exactly
        // as many items as the queue.
        if (this.items != null && this.items.size() > 1 && list.size() == this.items.size()) {
            Collections.sort(this.items, (a, b) -> this.compareByIndex(list, a, b));
        }
    }

    public void notifyListeners(VideoClip2 item) {
        // Runs newest listener first; walking from the end means a listener that removes itself
        // during accept does not shift the ones still to be called.
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            Consumer<VideoClip2> listener = this.listeners.get(i);
            if (listener != null) {
                listener.accept(item);
            }
        }
    }

    boolean hasValidItems(Context context) {
        return this.getValidItems(context).size() > 0;
    }

    /**
     * Takes every flagged entry out of the queue and returns their URIs in queue order; null
     * entries and unflagged ones stay. Flagged entries that are ready, are not images and have no
     * cached twin are added to the cache with their snapshot cleared.
     */
    public List<Uri> collectFinishedUris() {
        Iterator<ClipItem> iterator = this.items.iterator();
        List<Uri> uris = new ArrayList<>();
        while (iterator.hasNext()) {
            ClipItem clipItem = iterator.next();
            if (clipItem == null || !clipItem.flagged) {
                continue;
            }
            if (clipItem.isReady() && !clipItem.clip.isImageMedia() && this.findCachedItem(clipItem.uri) == null) {
                clipItem.cachedClip = null;
                this.cachedItems.add(clipItem);
            }
            // Removing through the iterator is what allows changing the queue while walking it
            // without a ConcurrentModificationException.
            iterator.remove();
            uris.add(clipItem.uri);
        }
        return uris;
    }

    public void removeListener(Consumer<VideoClip2> listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Toggles the media in or out of the queue. When absent, a cached entry is moved back into the
     * queue, or a new entry is created with the given position and flag. When present, the entry
     * leaves the queue and, if ready, is merged into its cached twin or cached itself. The enabled
     * argument is not read.
     */
    void addItem(Uri uri, int position, boolean flagged, boolean enabled) {
        Uri cacheKey = MediaPathCache.INSTANCE.toTranscodedUri(uri);
        ClipItem queueItem = this.findItem(cacheKey);
        if (queueItem == null) {
            queueItem = this.findCachedItem(cacheKey);
            if (queueItem == null) {
                queueItem = new ClipItem();
                queueItem.uri = cacheKey;
                queueItem.position = position;
                queueItem.flagged = flagged;
            } else {
                this.cachedItems.remove(queueItem);
            }
            // New or reused entries always go to the end of the queue.
            this.items.add(queueItem);
        } else {
            ClipItem cached = this.findCachedItem(cacheKey);
            if (queueItem.isReady()) {
                if (cached != null) {
                    cached.mergeFrom(queueItem);
                } else {
                    this.cachedItems.add(queueItem);
                }
            }
            this.items.remove(queueItem);
        }
    }

    public int queueSize() {
        return this.items.size();
    }

    // Moves the item step by step when isLeft is set, otherwise swaps the two positions.
    public void moveItem(boolean isLeft, int fromIndex, int toIndex) {
        List<ClipItem> list = this.items;
        // Out-of-range indexes or an empty queue make the call do nothing rather than throw.
        if (list == null || list.isEmpty() || fromIndex < 0 || toIndex < 0 || fromIndex >= this.items.size() || toIndex >= this.items.size()) {
            return;
        }
        if (isLeft) {
            // Adjacent swaps carry the item to toIndex and shift those in between by one: for
            // [A,B,C,D] from 0 to 2 the steps give [B,A,C,D] then [B,C,A,D], while the plain swap
            // below would give [C,B,A,D].
            if (fromIndex < toIndex) {
                for (int i = fromIndex; i < toIndex; i++) {
                    Collections.swap(this.items, i, i + 1);
                }
            } else {
                for (int i = fromIndex; i > toIndex; i--) {
                    Collections.swap(this.items, i, i - 1);
                }
            }
        } else {
            Collections.swap(this.items, fromIndex, toIndex);
        }
    }

    public void addListener(Consumer<VideoClip2> listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public void updateItemClip(VideoClipItem changedClip) {
        if (changedClip == null) {
            return;
        }
        // The clip is replaced only when the entry has no snapshot or the snapshot's start or end
        // differs from the edited clip, so an edit that keeps the snapshot's range leaves the
        // stored clip alone.
        ClipItem originClip = this.findItem(changedClip.getMediaUri());
        if (originClip != null) {
            if (originClip.cachedClip == null
                    || originClip.cachedClip.getStartTime() != changedClip.getStartTime()
                    || originClip.cachedClip.getEndTime() != changedClip.getEndTime()) {
                originClip.clip = this.toVideoClip(changedClip);
            }
        }
        AppLog.error(this.tag, StringDecoder.decode("", ""));
    }

    public void updateItemFromMedia(VideoClipItem changedClip) {
        // changedClip must not be null here, since getMediaUri is called on it before any check.
        // Unlike updateItemClip, the base item is stored without resetting its source and trim
        // bounds.
        ClipItem originClip = this.findItem(changedClip.getMediaUri());
        if (originClip != null) {
            if (originClip.cachedClip == null
                    || originClip.cachedClip.getStartTime() != changedClip.getStartTime()
                    || originClip.cachedClip.getEndTime() != changedClip.getEndTime()) {
                originClip.clip = changedClip.toBaseItem();
            }
        }
        AppLog.error(this.tag, StringDecoder.decode("", ""));
    }

    public void fillItemClip(VideoClipItem clip) {
        if (clip == null) {
            AppLog.error(this.tag, StringDecoder.decode("", ""));
            return;
        }
        ClipItem originClip = this.findItem(clip.getMediaUri());
        if (originClip != null) {
            this.fillClipIfMissing(originClip, clip);
        }
        AppLog.error(this.tag, StringDecoder.decode("", ""));
    }

    /**
     * Ready video entries with no cached twin move to the cache with their snapshot cleared before
     * the whole queue is emptied, so reopening the same media can reuse its loaded clip.
     */
    public void clearFinished() {
        for (ClipItem clipItem : this.items) {
            if (clipItem == null) {
                continue;
            }
            if (clipItem.isReady() && !clipItem.clip.isImageMedia() && this.findCachedItem(clipItem.uri) == null) {
                clipItem.cachedClip = null;
                this.cachedItems.add(clipItem);
            }
        }
        this.items.clear();
        AppLog.error(this.tag, StringDecoder.decode("", ""));
    }

    void logItems() {
        for (int i = 0; i < this.items.size(); i++) {
            ClipItem clipItem = this.items.get(i);
            AppLog.error(this.tag, StringDecoder.decode("", "") + i + StringDecoder.decode("", "") + clipItem);
        }
    }

    public List<ClipItem> getEnabledItems() {
        List<ClipItem> list = new ArrayList<>();
        for (ClipItem clipItem : this.items) {
            // Keeps queue order and includes every ready entry, with no check against
            // MediaPathCache.
            if (clipItem.isReady()) {
                list.add(clipItem);
            }
        }
        return list;
    }

    public VideoClipItem getMediaClipByUri(Uri uri) {
        ClipItem clipItem = this.findItem(uri);
        if (clipItem != null && clipItem.clip != null) {
            return this.toMediaClip(clipItem.clip);
        }
        return null;
    }

    public ClipItem findFirstAvailable(Context context) {
        // Returns the first ready entry that MediaPathCache says should be transcoded, after
        // storing a copy of its clip as the snapshot that updateItemClip and getAvailableItems
        // later look at.
        for (ClipItem item : this.items) {
            if (item.isReady() && MediaPathCache.INSTANCE.shouldTranscode(context, item.clip)) {
                item.cachedClip = new VideoClipItem(item.clip).toBaseItem();
                return item;
            }
        }
        return null;
    }

    public List<ClipItem> getAvailableItems(Context context) {
        List<ClipItem> list = new ArrayList<>();
        for (ClipItem item : this.items) {
            // An entry counts when it already has a snapshot or when MediaPathCache says its clip
            // should be transcoded; readiness is not checked.
            if (item.cachedClip != null || MediaPathCache.INSTANCE.shouldTranscode(context, item.clip)) {
                list.add(item);
            }
        }
        return list;
    }

    List<String> collectPaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (ClipItem item : this.items) {
            // Only entries with a clip and a local URI count; each URI is mapped back to its
            // original form before becoming a file path.
            if (item.clip != null
                    && AppUtils.isLocalPath(item.uri.toString())) {
                paths.add(FileUtils.uriToPath(MediaPathCache.INSTANCE.toOriginalUri(item.uri)));
            }
        }
        return paths;
    }

    public VideoClipItem getMediaClip(Uri uri) {
        ClipItem clipItem = this.findItem(uri);
        // Same lookup as getMediaClipByUri; null when there is no entry or it has no clip yet.
        return (clipItem != null && clipItem.clip != null) ? this.toMediaClip(clipItem.clip) : null;
    }

    public int countFlagged() {
        int c = 0;
        for (ClipItem clipItem : this.items) {
            if (clipItem.flagged) {
                c++;
            }
        }
        return c;
    }

    public List<ClipItem> getValidItems(Context context) {
        List<ClipItem> list = new ArrayList<>();
        for (ClipItem clipItem : this.items) {
            // Same filter as findFirstAvailable, but it logs each match's size and leaves the
            // snapshot untouched.
            if (clipItem.isReady() && MediaPathCache.INSTANCE.shouldTranscode(context, clipItem.clip)) {
                AppLog.error(this.tag, StringDecoder.decode("", "") + clipItem.clip.getMediaWidth() + StringDecoder.decode("", "") + clipItem.clip.getMediaHeight());
                list.add(clipItem);
            }
        }
        return list;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public ClipItem findItem(Uri uri) {
        // Normalising the URI first lets callers pass either the original or the transcoded form.
        Uri cacheKey = MediaPathCache.INSTANCE.toTranscodedUri(uri);
        for (ClipItem clipItem : this.items) {
            if (clipItem.matchesUri(cacheKey)) {
                return clipItem;
            }
        }
        return null;
    }

    List<ClipItem> getFailedItems() {
        List<ClipItem> list = new ArrayList<>();
        for (ClipItem clipItem : this.items) {
            if (clipItem.isFailed()) {
                list.add(clipItem);
            }
        }
        return list;
    }

    int countFailed() {
        int c = 0;
        for (ClipItem clipItem : this.items) {
            if (clipItem.isFailed()) {
                c++;
            }
        }
        return c;
    }

    int countIdle() {
        int c = 0;
        for (ClipItem clipItem : this.items) {
            // Counts the entries still loading, the same test noneLoading uses.
            if (clipItem.isLoading()) {
                c++;
            }
        }
        return c;
    }
}

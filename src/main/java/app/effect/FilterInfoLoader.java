/*
 * Keeps one shared cache of filter sections and their states, loaded once on an I/O thread. From
 * it the class builds the list shown to the user: an "Original" item at index 0, then the entries
 * of each enabled section in state order. Saved states are read back from preferences as JSON and
 * merged with defaults, and every reorder or toggle writes them back asynchronously and rebuilds
 * the list for listeners. The class also runs filter file downloads, keeping in-flight calls by
 * resource id and progress by download URL, and reports each step to the registered listeners.
 */
package app.effect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import app.util.FileDigestUtils;
import app.util.Logger;

import app.settings.AppPreferences;

import app.util3.FileUtils;

import app.model.resource.RemoteResource;
import app.model.resource.ResourceSection;

import androidx.collection.SparseArrayCompat;
import androidx.core.util.Consumer;

import com.jalralin.baseutils.network.retrofit.Call;
import com.jalralin.baseutils.network.retrofit.Callback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.torsavia.slideshow.edit.loaddata.ApiFactory;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FilterInfoLoader {

    /**
     * Eagerly created single instance; the private constructor keeps it the only one, so every
     * caller shares the cache, listeners and downloads.
     */
    public static final FilterInfoLoader instance = new FilterInfoLoader();

    private final Gson gson = new Gson();
    private final String tag = "FilterInfoLoader";
    /**
     * Filled by onInfoLoaded through copyFrom, so its list objects keep their identity; moveState
     * and toggleStateAt change its states list in place.
     */
    private final FilterInfoPair infoPair = new FilterInfoPair();
    /**
     * Maps each download URL to the last percent reported; an entry exists only from
     * onDownloadStarted until success or failure removes it.
     */
    private final Map<String, Integer> downloadProgress = new HashMap<>();
    private final List<FilterInfoListener> listeners = new ArrayList<>();
    /**
     * Maps each resource id to its in-flight call; startDownload uses it to skip duplicates and
     * cancelDownloads to reach every call.
     */
    private SparseArrayCompat<Call<File>> downloadTasks = new SparseArrayCompat<>();

    private FilterInfoLoader() {}

    /**
     * Builds a fresh id-0 entry on each call; both list builders put it first, so real filters
     * start at display position 1.
     */
    private RemoteResource createOriginalItem() {
        RemoteResource item = new RemoteResource();
        item.id = 0;
        item.title = "Original";
        item.category = "#000000";
        item.widthsList = new int[]{8, 8};
        item.offsetsList = new int[]{8, 8, 8, 8};
        return item;
    }

    private List<ResourceSection> loadItems(Context context) {
        return new ArrayList<>();
    }

    /**
     * Falls back to the defaults when the stored JSON is empty, "[]", fails to parse or is
     * rejected by mergeStates. A parse failure is only printed, which leaves savedStates as the
     * list read earlier.
     */
    private List<FilterState> loadStates(Context context) {
        List<FilterState> defaultStates = readSavedStates(context);
        List<FilterState> savedStates = readSavedStates(context);
        try {
            String json = AppPreferences.getFilterStateJson(context);
            if (!TextUtils.isEmpty(json) && !TextUtils.equals(json, "[]")) {
                savedStates = gson.fromJson(json, new TypeToken<List<FilterState>>() {}.getType());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return mergeStates(context, savedStates, defaultStates);
    }

    private List<RemoteResource> buildDefaultItems() {
        List<RemoteResource> result = new ArrayList<>();
        result.add(createOriginalItem());
        for (ResourceSection section : infoPair.items) {
            result.addAll(section.entries);
        }
        return result;
    }

    /**
     * Substitutes a new list when the parse result is null, so callers always get a non-null,
     * mutable list.
     */
    private List<FilterState> readSavedStates(Context context) {
        List<FilterState> states =
                gson.fromJson("", new TypeToken<List<FilterState>>() {}.getType());
        return states != null ? states : new ArrayList<>();
    }

    /**
     * The saved list is used only if it is non-empty and has no null entry; otherwise the defaults
     * replace it whole. Reconciliation runs only when the counts differ, so a saved list of the
     * same size is kept even if its entries differ from the defaults.
     */
    private List<FilterState> mergeStates(
            Context context, List<FilterState> states, List<FilterState> defaultStates) {
        if (states == null || states.isEmpty()) {
            return defaultStates;
        }
        for (FilterState state : states) {
            if (state == null) {
                return defaultStates;
            }
        }
        if (states.size() != defaultStates.size()) {
            syncStateList(states, defaultStates);
        }
        return states;
    }

    /**
     * Edits source in place, first dropping entries that have no equal default and then appending
     * the defaults it lacks. Because equality is by id and name only, kept entries keep their
     * saved order and state; e.g. saved [B(off), A] with defaults [A, B, C] becomes [B(off), A,
     * C].
     */
    private void syncStateList(List<FilterState> source, List<FilterState> defaults) {
        Iterator<FilterState> iterator = source.iterator();
        while (iterator.hasNext()) {
            FilterState state = iterator.next();
            if (!defaults.contains(state)) {
                iterator.remove();
            }
        }
        for (FilterState state : defaults) {
            if (!source.contains(state)) {
                source.add(state);
            }
        }
    }

    private FilterInfoPair loadInfoPair(Context context) {
        FilterInfoPair info = new FilterInfoPair();
        info.states = loadStates(context);
        info.items = loadItems(context);
        return info;
    }

    /**
     * Runs loadInfoPair on an I/O thread and delivers the result on the main thread.
     * completeCallback gets true when the chain is subscribed and false from onComplete. RxJava
     * does not call onComplete after an error, so a failed load only logs.
     */
    @SuppressLint("CheckResult")
    private void loadInfoPairAsync(
            Context context,
            final Consumer<Boolean> completeCallback,
            final Consumer<List<FilterState>> statesCallback,
            final Consumer<List<ResourceSection>> itemsCallback) {
        io.reactivex.Observable.fromCallable(() -> loadInfoPair(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(
                        disposable -> {
                            if (completeCallback != null) {
                                completeCallback.accept(true);
                            }
                        })
                .subscribe(
                        pair -> onInfoLoaded(context, statesCallback, itemsCallback, pair),
                        throwable -> onLoadError(throwable),
                        () -> onLoadComplete(completeCallback));
    }

    /**
     * The cache is filled first because saveAndNotifyStates and the items callback's list building
     * both read infoPair, not pair.
     */
    private void onInfoLoaded(
            Context context,
            Consumer<List<FilterState>> statesCallback,
            Consumer<List<ResourceSection>> itemsCallback,
            FilterInfoPair pair) {
        infoPair.copyFrom(pair);
        saveAndNotifyStates(context, statesCallback);
        if (itemsCallback != null) {
            itemsCallback.accept(pair.items);
        }
    }

    private void onLoadError(Throwable throwable) {
        Logger.errorWithThrowable(tag, "load exception", throwable);
    }

    private void onLoadComplete(Consumer<Boolean> completeCallback) {
        Logger.error(tag, "load complete");
        if (completeCallback != null) {
            completeCallback.accept(false);
        }
    }

    /**
     * Copies the list on the calling thread so that later reorders of infoPair.states cannot
     * change what is serialized on the I/O thread. The FilterState objects themselves are still
     * shared.
     */
    private void saveStatesAsync(Context context, final List<FilterState> states) {
        final List<FilterState> snapshot = new ArrayList<>(states);
        io.reactivex.Observable.fromCallable(
                        () -> {
                            saveStatesToPrefs(context, snapshot);
                            return true;
                        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> onSaveFinished())
                .subscribe();
    }

    private void saveStatesToPrefs(Context context, List<FilterState> states) {
        // An empty list is never written, so it cannot overwrite a saved state list.
        if (states.isEmpty()) {
            return;
        }
        try {
            AppPreferences.setFilterStateJson(
                    context,
                    gson.toJson(states, new TypeToken<List<FilterState>>() {}.getType()));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void onSaveFinished() {
        Logger.error(tag, "finished save state");
    }

    /**
     * With a null statesCallback nothing happens, not even a save. Otherwise the states are
     * persisted and the callback gets a copy, so it cannot alter the cache.
     */
    private void saveAndNotifyStates(
            Context context, Consumer<List<FilterState>> statesCallback) {
        if (statesCallback == null) {
            return;
        }
        saveStatesAsync(context, infoPair.states);
        statesCallback.accept(new ArrayList<>(infoPair.states));
    }

    private void notifyDisplayList(final Consumer<List<RemoteResource>> callback) {
        if (callback == null) {
            return;
        }
        callback.accept(buildDisplayList());
    }

    /**
     * With no states, every section's entries follow Original. Otherwise sections follow state
     * order: null and disabled states are skipped, and a state whose id matches no section adds
     * nothing.
     */
    private List<RemoteResource> buildDisplayList() {
        if (infoPair.states.isEmpty()) {
            return buildDefaultItems();
        }
        List<RemoteResource> result = new ArrayList<>();
        result.add(createOriginalItem());
        for (FilterState state : infoPair.states) {
            if (state == null || state.isDisabled()) {
                continue;
            }
            ResourceSection category = findCategoryById(state.itemId);
            if (category != null) {
                result.addAll(category.entries);
            }
        }
        return result;
    }

    /**
     * When sections are already cached, the list is built right away and completeCallback is not
     * used. Otherwise the list is built only after the async load has filled the cache.
     */
    public void loadDisplayList(
            Context context,
            Consumer<Boolean> completeCallback,
            Consumer<List<FilterState>> statesCallback,
            final Consumer<List<RemoteResource>> callback) {
        if (infoPair.items.size() > 0) {
            saveAndNotifyStates(context, statesCallback);
            notifyDisplayList(callback);
        } else {
            loadInfoPairAsync(
                    context,
                    completeCallback,
                    statesCallback,
                    new Consumer<List<ResourceSection>>() {
                        @Override
                        public void accept(List<ResourceSection> items) {
                            notifyDisplayList(callback);
                        }
                    });
        }
    }

    /**
     * Both indices must hold a non-null state. Removing first shifts later entries down, so the
     * moved state ends at index to of the final list: [A,B,C,D] moving 0 to 2 gives [B,C,A,D].
     */
    public void moveState(Context context, int from, int to) {
        if (!hasStateAt(from) || !hasStateAt(to)) {
            return;
        }
        FilterState moved = infoPair.states.remove(from);
        infoPair.states.add(to, moved);
        saveStatesAsync(context, infoPair.states);
        notifyListChanged(buildDisplayList());
    }

    /**
     * Flips the state in place and reports it to callback before saving. It then passes the
     * rebuilt list to listeners with the matching section, which is null when no section has that
     * id.
     */
    public void toggleStateAt(
            Context context, int index, Consumer<FilterState> callback) {
        if (!hasStateAt(index)) {
            return;
        }
        FilterState state = infoPair.states.get(index);
        state.toggle();
        ResourceSection category = findCategoryById(state.itemId);
        if (callback != null) {
            callback.accept(state);
        }
        saveStatesAsync(context, infoPair.states);
        notifyStateChanged(buildDisplayList(), category, state);
    }

    /**
     * True only when index is in range and the element there is non-null.
     */
    private boolean hasStateAt(int index) {
        return (index >= 0 && index < infoPair.states.size()
                        ? infoPair.states.get(index)
                        : null)
                != null;
    }

    /**
     * Uses the same cache-or-load split as loadDisplayList; callback must be non-null because it
     * is called without a check.
     */
    public void getPositionAsync(
            Context context,
            final int targetId,
            Consumer<Boolean> completeCallback,
            Consumer<List<FilterState>> statesCallback,
            final Consumer<Integer> callback) {
        if (infoPair.items.size() > 0) {
            saveAndNotifyStates(context, statesCallback);
            callback.accept(findItemPosition(targetId));
        } else {
            loadInfoPairAsync(
                    context,
                    completeCallback,
                    statesCallback,
                    new Consumer<List<ResourceSection>>() {
                        @Override
                        public void accept(List<ResourceSection> items) {
                            callback.accept(findItemPosition(targetId));
                        }
                    });
        }
    }

    // Position in the display list, where index 0 is the "Original" item.
    public int findItemPosition(int targetId) {
        // Counting starts at 1 because Original holds index 0, and it walks enabled sections in
        // the same order as buildDisplayList, adding one per entry passed. For example, with
        // states [A with 2 entries, B disabled, C with 3] and C's second entry as the target, A
        // counts 1 and 2, C's first entry is 3, and 4 is returned.
        int count = 1;
        int foundPosition = -1;
        for (FilterState state : infoPair.states) {
            if (state.isDisabled()) {
                continue;
            }
            ResourceSection category = findCategoryById(state.itemId);
            if (category != null) {
                for (RemoteResource item : category.entries) {
                    if (item.id == targetId) {
                        foundPosition = count;
                        break;
                    }
                    count++;
                }
            }
        }
        // An id not found among listed entries gives -1, except id 0, which is the Original item
        // at position 0.
        if (foundPosition == -1 && targetId == 0) {
            return 0;
        }
        return foundPosition;
    }

    public ResourceSection findCategoryById(int categoryId) {
        return findCategoryInInfo(infoPair, categoryId);
    }

    /**
     * Returns the first non-null section with that id, or null.
     */
    public ResourceSection findCategoryInInfo(FilterInfoPair pair, int categoryId) {
        for (ResourceSection section : pair.items) {
            if (section != null && section.id == categoryId) {
                return section;
            }
        }
        return null;
    }

    /**
     * Searches every loaded section whether or not its state is enabled, and returns null when no
     * entry has the id.
     */
    public RemoteResource findFilterById(int targetId) {
        for (ResourceSection category : infoPair.items) {
            for (RemoteResource item : category.entries) {
                if (item.id == targetId) {
                    return item;
                }
            }
        }
        return null;
    }

    public String getCategoryNameById(int categoryId) {
        return findCategoryName(infoPair, categoryId);
    }

    /**
     * Matches id against entry ids, not section ids, and returns the name of the first section
     * that contains that entry.
     */
    private String findCategoryName(FilterInfoPair pair, int id) {
        for (ResourceSection category : pair.items) {
            for (RemoteResource item : category.entries) {
                if (item.id == id) {
                    return category.name;
                }
            }
        }
        return null;
    }

    /**
     * Remote resources always give false. Otherwise the result needs a progress entry of 0 or more
     * for the URL, which exists only while a startDownload call has neither succeeded nor failed.
     */
    public boolean isDownloaded(RemoteResource resource) {
        if (resource.isRemote()) {
            return false;
        }
        Integer progress = downloadProgress.get(resource.downloadUrl);
        return progress != null && progress >= 0;
    }

    /**
     * The call is built before the duplicate check but is enqueued only when no executed call is
     * stored for this resource id. Successful and failed calls are removed from downloadTasks, so
     * a later request can start again.
     */
    public void startDownload(final Context context, final RemoteResource resource) {
        final String savePath = resource.buildLocalPath(context);
        Call<File> call = ApiFactory.getService(context).downloadFile(resource.downloadUrl);

        Call<File> existingCall = downloadTasks.get(resource.id);
        if (existingCall != null && existingCall.isExecuted()) {
            return;
        }

        onDownloadStarted(resource);
        downloadTasks.put(resource.id, call);
        call.enqueue(
                new Callback<File>() {
                    @Override
                    public File convertResponse(Call<File> call, ResponseBody body) throws IOException {
                        // The body is written to disk first and then checked against the digest
                        // held in resource.fileName; a mismatch returns null instead of the file.
                        File saved = FileUtils.writeToFile(body.byteStream(), savePath);
                        String md5 = resource.fileName;
                        boolean valid = FileDigestUtils.verifyDigest(md5, saved);
                        if (!valid) {
                            Logger.error(tag, "File corrupted, md5 is illegal, " + md5);
                            return null;
                        }
                        return saved;
                    }

                    @Override
                    public void onProgress(Call<File> call, long current, long total, boolean processing) {
                        // Integer percent, e.g. 512 of 2048 bytes gives 25.
                        onDownloadProgress(resource, (int) (current * 100.0f / total));
                    }

                    @Override
                    public void onSuccess(Call<File> call, File result) {
                        onDownloadFinished(resource, result.getAbsolutePath());
                        downloadTasks.remove(resource.id);
                    }

                    @Override
                    public void onFailure(Call<File> call, Throwable throwable) {
                        onDownloadFailed(resource, savePath, throwable);
                        downloadTasks.remove(resource.id);
                    }
                });
    }

    /**
     * Progress starts at 0, so isDownloaded sees the entry at once. Listeners are walked from the
     * end, so one that removes itself inside the callback does not make the loop skip another.
     */
    private void onDownloadStarted(RemoteResource resource) {
        downloadProgress.put(resource.downloadUrl, 0);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            FilterInfoListener listener = listeners.get(i);
            if (listener != null) {
                listener.onDownloadStarted(resource);
            }
        }
    }

    private void onDownloadProgress(RemoteResource resource, int progress) {
        downloadProgress.put(resource.downloadUrl, progress);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            FilterInfoListener listener = listeners.get(i);
            if (listener != null) {
                listener.onDownloadProgress(resource, progress);
            }
        }
    }

    private void onDownloadFinished(RemoteResource resource, String path) {
        downloadProgress.remove(resource.downloadUrl);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            FilterInfoListener listener = listeners.get(i);
            if (listener != null) {
                listener.onDownloadSuccess(resource, path);
            }
        }
    }

    private void onDownloadFailed(RemoteResource resource, String savePath, Throwable throwable) {
        // The written file at savePath is deleted before listeners are told.
        FileUtils.deleteFile(savePath);
        downloadProgress.remove(resource.downloadUrl);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            FilterInfoListener listener = listeners.get(i);
            if (listener != null) {
                listener.onDownloadFailed(resource, throwable);
            }
        }
    }

    /**
     * Calls cancel on each stored call but leaves the map entries in place; only onSuccess and
     * onFailure remove them.
     */
    public void cancelDownloads() {
        for (int i = 0; i < downloadTasks.size(); i++) {
            int key = downloadTasks.keyAt(i);
            Call<File> call = downloadTasks.get(key);
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * Null is ignored. The same listener can be added twice and is then notified twice, and each
     * removeListener call removes one occurrence.
     */
    public void addListener(FilterInfoListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(FilterInfoListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    private void notifyListChanged(List<RemoteResource> items) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            FilterInfoListener listener = listeners.get(i);
            if (listener != null) {
                listener.onListChanged(items);
            }
        }
    }

    private void notifyStateChanged(
            List<RemoteResource> items, ResourceSection section, FilterState state) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            FilterInfoListener listener = listeners.get(i);
            if (listener != null) {
                listener.onStateChanged(items, section, state);
            }
        }
    }

    /**
     * Per-section state persisted by Gson under the short names. itemState 0 means disabled and 1
     * or 2 means enabled; any other value is neither.
     */
    public static class FilterState {

        @com.google.gson.annotations.SerializedName("id")
        public int itemId;

        @com.google.gson.annotations.SerializedName("name")
        public String itemName;

        @com.google.gson.annotations.SerializedName("color")
        public String itemColor;

        /**
         * The default 1 remains when the JSON has no state field, because Gson runs the implicit
         * no-arg constructor.
         */
        @com.google.gson.annotations.SerializedName("state")
        public int itemState = 1;

        public boolean isDisabled() {
            return itemState == 0;
        }

        public boolean isEnabled() {
            return itemState == 1 || itemState == 2;
        }

        /**
         * Enabled (1 or 2) becomes 0; every other value, including those neither enabled nor
         * disabled, becomes 1.
         */
        public void toggle() {
            itemState = isEnabled() ? 0 : 1;
        }

        /**
         * Equality and hashCode use only id and name, so syncStateList matches saved states to
         * defaults regardless of colour or state.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null || getClass() != other.getClass()) {
                return false;
            }
            FilterState state = (FilterState) other;
            return itemId == state.itemId && Objects.equals(itemName, state.itemName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(itemId, itemName);
        }

        @Override
        public String toString() {
            return "State{mId="
                    + itemId
                    + ", mName='"
                    + itemName
                    + ", mColor='"
                    + itemColor
                    + ", mState="
                    + itemState
                    + '}';
        }
    }

    private static class FilterInfoPair {

        List<FilterState> states = new ArrayList<>();
        List<ResourceSection> items = new ArrayList<>();

        /**
         * Clears and refills the existing lists instead of replacing them, so this pair's list
         * objects stay the same; passing the pair itself would leave it empty.
         */
        void copyFrom(FilterInfoPair other) {
            states.clear();
            items.clear();
            states.addAll(other.states);
            items.addAll(other.items);
            Logger.error("FilterInfoLoader", "copy info: " + this);
        }

        @Override
        public String toString() {
            return "PairInfo{mStates=" + states.size() + ", mItems=" + items.size() + '}';
        }
    }

    /**
     * For each download this class calls onDownloadStarted, then any number of onDownloadProgress,
     * then onDownloadSuccess or onDownloadFailed. It calls onListChanged after moveState and
     * onStateChanged after toggleStateAt.
     */
    public interface FilterInfoListener {
        void onDownloadSuccess(RemoteResource resource, String filePath);

        void onListChanged(List<RemoteResource> items);

        void onDownloadFailed(RemoteResource resource, Throwable throwable);

        void onDownloadProgress(RemoteResource resource, int progress);

        void onStateChanged(List<RemoteResource> items, ResourceSection section, FilterState state);

        void onDownloadStarted(RemoteResource resource);
    }
}

/*
 * Keeps one process-wide record of which media URIs the user has picked, in pick order, plus a
 * cache of deselected items that already carried clip info, so picking the same URI again reuses
 * that data. Every URI lookup first passes through PreTranscodingInfoLoader.getTranscodedUri, so a
 * source and its transcoded copy resolve to the same entry. Both lists round-trip as JSON through
 * AppPreferences: saveState writes them and restoreState reads them once and then clears them. The
 * pre-cut methods write trimmed clip info into the matching selected item, and listeners receive
 * clips newest-registered first. Only instance creation is synchronized; the lists themselves are
 * not.
 */
package app.videoselection;


import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.settings.AppPreferences;
import app.util.Logger;
import app.util.PathUtils;
import app.util3.AppUtils;

import com.jalralin.graphicproc.gson.UriTypeConverter;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.mvp.presenter.PreTranscodingInfoLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.reflect.TypeToken;

import androidx.core.util.Consumer;

import model.MediaItem2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VideoSelectionHelper {

    private static final String TAG = "VideoSelectionHelper";
    private Context context;
    /**
     * Filled by addListener, which rejects null, and walked from last to first by notifyListeners.
     */
    private final List<Consumer<VideoClip>> listeners;
    /**
     * Holds items that left the selection while carrying clip info; new entries are added only
     * when findUnselectedClip finds no match, which keeps at most one entry per URI.
     */
    private final List<VideoSelectionItem> unselectedClips;
    /**
     * Order here is the order clips are handed on; only swapSelected and sortSelected reorder it.
     */
    private final List<VideoSelectionItem> selectedClips; //多选
    private final Gson gson;

    /**
     * Created lazily by getInstance, which checks for null a second time inside the lock so two
     * racing threads cannot both construct it.
     */
    private static VideoSelectionHelper instance;

    public static VideoSelectionHelper getInstance() {
        if (instance == null) {
            synchronized(VideoSelectionHelper.class) {
                if (instance == null) {
                    instance = new VideoSelectionHelper();
                }
            }
        }
        return instance;
    }

    private VideoSelectionHelper() {
        unselectedClips = new ArrayList<>();
        selectedClips = new ArrayList<>();
        listeners = new ArrayList<>();

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Uri is an abstract class, so Gson cannot create it without the registered converter.
        gsonBuilder.registerTypeAdapter(Uri.class, new UriTypeConverter());
        // Skip final, transient and static fields
        gsonBuilder.excludeFieldsWithModifiers(16, 128, 8);
        gson = gsonBuilder.create();
    }

    public void init(Context context) {
        // Holds the application context rather than the caller's, so no Activity is kept alive by
        // the singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * Also returns true for an empty selection.
     */
    boolean isIdle() {
        for (VideoSelectionItem state : selectedClips) {
            if (state.isActive()) {
                return false;
            }
        }
        return true;
    }

    public boolean hasSelected() {
        return selectedClips.size() > 0;
    }

    boolean isSelected(Uri uri) {
        // Normalizing first means the original and transcoded URI of one clip both count as
        // selected.
        uri = PreTranscodingInfoLoader.sharedInstance.getTranscodedUri(uri);
        for (VideoSelectionItem state : selectedClips) {
            if (state.matches(uri)) {
                return true;
            }
        }
        return false;
    }

    private VideoSelectionItem findUnselectedClip(Uri uri) {
        uri = PreTranscodingInfoLoader.sharedInstance.getTranscodedUri(uri);
        for (VideoSelectionItem state : unselectedClips) {
            if (state.matches(uri)) {
                // The match is reset with prepareForReuse even for callers such as
                // takeFinishedUris and clearSelected that only test the result for null.
                state.prepareForReuse();
                return state;
            }
        }
        return null;
    }

    /**
     * A non-empty stored string replaces the matching list and an empty one leaves it as is; the
     * finally block clears both stored values even after a parse failure, so each save can be
     * restored at most once.
     */
    public void restoreState(Context context, Bundle bundle) {
        Logger.error(TAG, "onRestoreInstanceState");
        try {
            String unselectedJson = AppPreferences.getScrapClipsJson(context);
            String selectedJson = AppPreferences.getSelectedClipsJson(context);

            if (!TextUtils.isEmpty(unselectedJson)) {
                unselectedClips.clear();
                unselectedClips.addAll(gson.fromJson(unselectedJson, new TypeToken<List<VideoSelectionItem>>() {}.getType()));
            }

            if (!TextUtils.isEmpty(selectedJson)) {
                selectedClips.clear();
                selectedClips.addAll(gson.fromJson(selectedJson, new TypeToken<List<VideoSelectionItem>>() {}.getType()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppPreferences.setScrapClipsJson(context, null);
            AppPreferences.setSelectedClipsJson(context, null);
        }
    }

    /**
     * Empty lists clear the stored value, so a later restore does not bring back an earlier
     * selection.
     */
    public void saveState(Context context, Bundle bundle) {
        Logger.error(TAG, "onSaveInstanceState");
        try {
            if (unselectedClips != null && unselectedClips.size() > 0) {
                AppPreferences.setScrapClipsJson(context, gson.toJson(unselectedClips, new TypeToken<List<VideoSelectionItem>>() {}.getType()));
            } else {
                AppPreferences.setScrapClipsJson(context, null);
            }
            if (selectedClips != null && selectedClips.size() > 0) {
                AppPreferences.setSelectedClipsJson(context, gson.toJson(selectedClips, new TypeToken<List<VideoSelectionItem>>() {}.getType()));
            } else {
                AppPreferences.setSelectedClipsJson(context, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据传递进来的fileList大小决定是否进行排序。
     */
    public void sortSelected(List<MediaItem2> fileList) {
        Logger.error(TAG, "mSelectedClips size:" + selectedClips.size() + ",fileList size:" + fileList.size());
        // Sorting runs only when there are at least two selected clips and fileList has exactly as
        // many entries as the selection.
        if (selectedClips == null || selectedClips.size() <= 1 || fileList.size() != selectedClips.size()) {
            return;
        }
        Collections.sort(selectedClips, (oldInfo, newInfo) -> {
            return comparePosition(fileList, oldInfo, newInfo);
        });

    }

    /**
     * With three selected clips, old at fileList index 2 and new at index 0 give oldIndex 1 and
     * newIndex 3, so the result is 2 and old sorts after new; the net result is the first index
     * minus the second.
     */
    private int comparePosition(List<MediaItem2> fileList, VideoSelectionItem oldMsg, VideoSelectionItem newMsg) {
        String oldPath = resolvePath(oldMsg.uri);
        String newPath = resolvePath(newMsg.uri);
        int oldIndex = indexOfPath(oldPath, fileList);
        int newIndex = indexOfPath(newPath, fileList);

        // Clips further down in fileList come first
        if (oldIndex != -1) oldIndex = selectedClips.size() - oldIndex;

        if (newIndex != -1) newIndex = selectedClips.size() - newIndex;

        return newIndex - oldIndex;
    }

    /**
     * Returns 0 both for an empty path and for a path not in fileList, so such clips compare as if
     * they were the first entry.
     */
    private int indexOfPath(String path, List<MediaItem2> fileList) {
        if (TextUtils.isEmpty(path)) return 0;
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).getPath().equals(path)) return i;
        }
        return 0;
    }

    /**
     * Tries getPathFromUriV2 and falls back to getRealPathFromUri only when that gives null; a
     * null from both reaches indexOfPath as empty.
     */
    private String resolvePath(Uri uri) {
        String resolvedPath = AppUtils.getPathFromUriV2(InstashotApplication.getAppContext(), uri);
        if (resolvedPath == null) {
            resolvedPath = AppUtils.getRealPathFromUri(InstashotApplication.getAppContext(), uri);
            Logger.error(TAG, "fetcherImagePath, path=" + resolvedPath);
        }
        return resolvedPath;
    }

    public void notifyListeners(VideoClip clipInfo) {
        // Walking backwards lets a listener remove itself inside accept without the loop skipping
        // the next one.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Consumer<VideoClip> listener = listeners.get(i);
            if (listener != null) {
                listener.accept(clipInfo);
            }
        }
    }

    boolean needsPreTranscode(Context context) {
        return getClipsNeedingTranscode(context).size() > 0;
    }

    /**
     * Removes every selected item whose inPicker is set and returns their URIs in selection order.
     * The iterator's own remove is needed because removing from the list inside a for-each loop
     * throws ConcurrentModificationException.
     */
    public List<Uri> takeFinishedUris() {
        Iterator<VideoSelectionItem> it = selectedClips.iterator();
        List<Uri> uriList = new ArrayList<>();
        while (it.hasNext()) {
            VideoSelectionItem info = it.next();
            if (info != null && info.inPicker) {
                if (info.hasClipInfo() && !info.clipInfo.isImage()) {
                    if (findUnselectedClip(info.uri) == null) {
                        // Dropping the transcode snapshot means a later applyPreCutInfo on the
                        // reselected item compares against no earlier crop.
                        info.transcodeClipInfo = null;
                        unselectedClips.add(info);
                    }
                }
                it.remove();
                uriList.add(info.uri);
            }
        }
        return uriList;
    }

    public void removeListener(Consumer<VideoClip> listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * A URI not yet selected is moved in from the cache when cached, or else created with the
     * given position and inPicker. A selected URI is removed, and its clip info survives only if
     * it had some: it is copied into a cached match or the item itself is cached.
     */
    void toggleSelection(Uri uri, int position, boolean inPicker, boolean flag) {
        uri = PreTranscodingInfoLoader.sharedInstance.getTranscodedUri(uri);
        VideoSelectionItem info = findSelectedClip(uri);
        if (info == null) {
            VideoSelectionItem existInfo = findUnselectedClip(uri);
            if (existInfo == null) {
                existInfo = new VideoSelectionItem();
                existInfo.uri = uri;
                existInfo.position = position;
                existInfo.inPicker = inPicker;
            } else {
                unselectedClips.remove(existInfo);
            }
            selectedClips.add(existInfo);
        } else {
            VideoSelectionItem existInfo = findUnselectedClip(uri);
            if (info.hasClipInfo()) {
                if (existInfo != null) {
                    // The cached instance keeps its identity and takes the data; the selected
                    // instance is then dropped.
                    existInfo.copyFrom(info);
                } else {
                    unselectedClips.add(info);
                }
            }
            selectedClips.remove(info);
        }
    }

    public int getSelectedCount() {
        return selectedClips.size();
    }

    /**
     * Out-of-range or negative positions leave the order unchanged without error.
     */
    public void swapSelected(int firstPosition, int secondPosition) {
        if (selectedClips == null || selectedClips.isEmpty()) {
            return;
        }
        if (firstPosition < 0 || secondPosition < 0
                || firstPosition >= selectedClips.size()
                || secondPosition >= selectedClips.size()) {
            return;
        }
        Collections.swap(selectedClips, firstPosition, secondPosition);
    }

    public void addListener(Consumer<VideoClip> listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private EditableClip toClipInfo(VideoClip clipInfo) {
        EditableClip bean = EditableClip.fromClip(clipInfo);
        bean.setTimeRange(clipInfo.getStartTime(), clipInfo.getEndTime());
        return bean;
    }

    /**
     * Trim and range are both set to the clip's start and end, so the clip arrives already cut to
     * the pre-cut window.
     */
    private VideoClip toVideoClip(EditableClip bean) {
        VideoClip clipInfo = bean.toBaseClip();
        clipInfo.setTrimStart(clipInfo.getStartTime());
        clipInfo.setTrimEnd(clipInfo.getEndTime());
        clipInfo.setRangeStart(clipInfo.getStartTime());
        clipInfo.setRangeEnd(clipInfo.getEndTime());
        return clipInfo;
    }

    /**
     * When the item's transcode snapshot already has the same start and end as the bean, the
     * existing clip info is kept; otherwise it is replaced. A null bean or an unselected URI
     * changes nothing.
     */
    public void applyPreCutInfo(EditableClip bean) {
        if (bean == null) {
            return;
        }
        VideoSelectionItem info = findSelectedClip(bean.getMediaUri());
        String log = "apply pre cut clip info";
        if (info != null) {
            if (info.transcodeClipInfo != null && info.transcodeClipInfo.getStartTime() == bean.getStartTime() && info.transcodeClipInfo.getEndTime() == bean.getEndTime()) {
                log = "Same as the pre-coding crop position, no need to reset";
            } else {
                info.clipInfo = toVideoClip(bean);
            }
        }
        Logger.error(TAG, log);
    }

    /**
     * Same check as applyPreCutInfo, but stores the plain toBaseClip result without setting trim
     * or range, and reads the bean without a null check.
     */
    public void setPreCutInfo(EditableClip bean) {
        VideoSelectionItem info = findSelectedClip(bean.getMediaUri());
        String log = "apply pre cut clip info";
        if (info != null) {
            if (info.transcodeClipInfo != null && info.transcodeClipInfo.getStartTime() == bean.getStartTime() && info.transcodeClipInfo.getEndTime() == bean.getEndTime()) {
                log = "Same as the pre-coding crop position, no need to reset";
            } else {
                info.clipInfo = bean.toBaseClip();
            }
        }
        Logger.error(TAG, log);
    }

    /**
     * Fills clip info only when the item has none, then calls updateState; existing clip info is
     * left untouched.
     */
    private void fillPreCutInfo(VideoSelectionItem info, EditableClip bean) {
        if (info.clipInfo == null) {
            info.clipInfo = bean.toBaseClip();
            info.updateState();
        }
    }

    public void cancelPreCut(EditableClip bean) {
        String log = "cancel pre cut clip info";
        if (bean == null) {
            log = "cancel, src=null";
        } else {
            VideoSelectionItem info = findSelectedClip(bean.getMediaUri());
            if (info != null) {
                fillPreCutInfo(info, bean);
            }
        }
        Logger.error(TAG, log);
    }

    /**
     * Non-image clips with clip info go to the cache, minus their transcode snapshot, unless the
     * URI is already cached; all selected items are then removed.
     */
    public void clearSelected() {
        for (VideoSelectionItem info : selectedClips) {
            if (info != null && info.hasClipInfo() && !info.clipInfo.isImage()) {
                if (findUnselectedClip(info.uri) == null) {
                    info.transcodeClipInfo = null;
                    unselectedClips.add(info);
                }
            }
        }
        selectedClips.clear();
        Logger.error(TAG, "destroy selected clips");
    }

    void logSelected() {
        for (int i = 0; i < selectedClips.size(); i++) {
            Logger.error(TAG, "index=" + i + ", clip=" + selectedClips.get(i));
        }
    }

    public List<VideoSelectionItem> getCheckedClips() {
        List<VideoSelectionItem> checkedClips = new ArrayList<>();
        for (VideoSelectionItem clip : selectedClips) {
            if (clip.hasClipInfo()) {
                checkedClips.add(clip);
            }
        }
        return checkedClips;
    }

    public EditableClip getClipInfo(Uri uri) {
        VideoSelectionItem info = findSelectedClip(uri);
        if (info != null && info.clipInfo != null) {
            return toClipInfo(info.clipInfo);
        }
        return null;
    }

    /**
     * Returns the first item in selection order that has clip info needing transcoding, and stores
     * a copy of that info, made through EditableClip, as its transcode snapshot.
     */
    public VideoSelectionItem findFirstPreparedClip(Context context) {
        for (VideoSelectionItem info : selectedClips) {
            if (!info.hasClipInfo()) {
                continue;
            }
            if (PreTranscodingInfoLoader.sharedInstance.needsTranscode(context, info.clipInfo)) {
                info.transcodeClipInfo = new EditableClip(info.clipInfo).toBaseClip();
                return info;
            }
        }
        return null;
    }

    /**
     * An item is included if it already has a transcode snapshot or its clip info needs
     * transcoding.
     */
    public List<VideoSelectionItem> getReadyClips(Context context) {
        List<VideoSelectionItem> readyClips = new ArrayList<>();
        for (VideoSelectionItem info : selectedClips) {
            if (info.transcodeClipInfo != null || PreTranscodingInfoLoader.sharedInstance.needsTranscode(context, info.clipInfo)) {
                readyClips.add(info);
            }
        }
        return readyClips;
    }

    /**
     * Skips items without clip info and items whose URI is not local; each local URI is mapped
     * back to its original before becoming a path.
     */
    List<String> getSelectedPaths(Context context) {
        List<String> selectedPaths = new ArrayList<>();
        for (VideoSelectionItem info : selectedClips) {
            if (info.clipInfo == null) {
                continue;
            }
            if (AppUtils.isLocalPath(info.uri.toString())) {
                Uri uri = info.uri;
                uri = PreTranscodingInfoLoader.sharedInstance.getOriginalUri(uri);
                String path = PathUtils.uriToPath(uri);
                selectedPaths.add(path);
            }
        }
        return selectedPaths;
    }

    public EditableClip findClipInfo(Uri uri) {
        VideoSelectionItem info = findSelectedClip(uri);
        if (info != null && info.clipInfo != null) {
            return toClipInfo(info.clipInfo);
        }
        return null;
    }

    /**
     * Counts the inPicker field, unlike countFlaggedClips, which asks isFlagged.
     */
    public int countFlagged() {
        int count = 0;
        for (VideoSelectionItem state : selectedClips) {
            if (state.inPicker) {
                count++;
            }
        }
        return count;
    }

    public List<VideoSelectionItem> getClipsNeedingTranscode(Context context) {
        List<VideoSelectionItem> clipsNeedingTranscode = new ArrayList<>();
        for (VideoSelectionItem state : selectedClips) {
            if (state.hasClipInfo()) {
                if (PreTranscodingInfoLoader.sharedInstance.needsTranscode(context, state.clipInfo)) {
                    Logger.error(TAG, "required pre transcoding, width=" + state.clipInfo.getMediaWidth() + ", height=" + state.clipInfo.getMediaHeight());
                    clipsNeedingTranscode.add(state);
                }
            }
        }
        return clipsNeedingTranscode;
    }

    public int getClipCount() {
        return selectedClips.size();
    }


    public VideoSelectionItem findSelectedClip(Uri uri) {
        uri = PreTranscodingInfoLoader.sharedInstance.getTranscodedUri(uri);
        for (VideoSelectionItem state : selectedClips) {
            if (state.matches(uri)) {
                return state;
            }
        }
        return null;
    }

    List<VideoSelectionItem> getFlaggedClips() {
        List<VideoSelectionItem> clips = new ArrayList<>();
        for (VideoSelectionItem state : selectedClips) {
            if (state.isFlagged()) {
                clips.add(state);
            }
        }
        return clips;
    }

    int countFlaggedClips() {
        int count = 0;
        for (VideoSelectionItem state : selectedClips) {
            if (state.isFlagged()) {
                count++;
            }
        }
        return count;
    }

    int countActive() {
        int count = 0;
        for (VideoSelectionItem state : selectedClips) {
            if (state.isActive()) {
                count++;
            }
        }
        return count;
    }
}

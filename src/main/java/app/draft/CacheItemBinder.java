package app.draft;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import app.draft2.DraftEntry;
import app.draft2.VideoClip;
import app.util.AppLog;
import app.util.DensityUtils;
import app.util.FileSizeFormatter;
import app.util.FileUtils2;
import app.util.TextUtil;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class CacheItemBinder {

    private final String logTag = StringDecoder.decode("", "");
    private Context context;

    public CacheItemBinder(Context context) {
        this.context = context;
    }

    public void startLoad(Context context, String filePath, Action callback) {
        Observable.fromCallable(() -> loadDraftFromPath(filePath, context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::logDone)
                .doFinally(() -> runAndLogFinish(callback))
                .subscribe(CacheItemBinder::ignoreResult, this::logError);
    }

    public void deleteCachedFiles(VideoClip clip) {
        List<String> paths = collectAllNames(clip);
        for (String path : paths) {
            FileUtils2.deleteFilePath(path);
        }
    }

    public void bindItem(DraftEntry<VideoClip> entry, TextView view) {
        view.setTag(entry.name);
        int icon = getIconRes(entry);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        if (entry.item.resourceSize > 0) {
            bindSizeText(view, entry);
        } else {
            view.setText("");
            loadSizeAsync(entry, view);
        }
    }

    private void bindSizeText(TextView view, DraftEntry<VideoClip> entry) {
        String size = formatSize(entry);
        if (TextUtils.isEmpty(size)) return;
        int splitIdx = size.indexOf(StringDecoder.decode("", ""));
        String lang = AppUtils.getCurrentLocale(context).getLanguage();
        int largeSize = 11;
        if (TextUtil.equalsIgnoreCase(lang, StringDecoder.decode("", "")) || TextUtil.equalsIgnoreCase(lang, StringDecoder.decode("", "")) || TextUtil.equalsIgnoreCase(lang, StringDecoder.decode("", ""))) {
            largeSize = 9;
        }
        largeSize = DensityUtils.dimenPx(context, largeSize);
        CharSequence ssb = AppUtils.buildSizedSpannable(
                size.toString(),
                0, splitIdx + 1, largeSize,
                splitIdx + 1, size.length(), DensityUtils.dimenPx(context, 10));
        view.setText(ssb);
    }

    private String formatSize(DraftEntry<VideoClip> entry) {
        String sizeStr = FileSizeFormatter.formatFileSize(context,
                entry.item.resourceSize + FileUtils2.getFileLength(entry.name), 26);
        return sizeStr;
    }

    private void loadSizeAsync(DraftEntry<VideoClip> entry, TextView view) {
        Observable.fromCallable(() -> sumSizeWithPath(entry))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(size -> applySize(entry, view, size), this::logLoadFailure);
    }

    private void updateSizeAndIcon(DraftEntry<VideoClip> entry, long size, TextView view) {
        if (view == null || entry == null || size < 0) return;
        entry.item.resourceSize = size;
        if (view.getTag() == null || !(view.getTag() instanceof String)) return;
        if (!TextUtils.equals((CharSequence) view.getTag(), entry.name)) return;
        bindSizeText(view, entry);
        int icon = getIconRes(entry);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    // Drafts of 500 MB or more get an extra icon
    private int getIconRes(DraftEntry<VideoClip> entry) {
        return entry.item.resourceSize >= 1024 * 1024 * 500
                ? R.drawable.a10
                : 0;
    }

    private Boolean loadDraftFromPath(String filePath, Context ctx) {
        String json = FileUtils2.readFileText(filePath);
        VideoClip clip = new VideoClip(ctx);
        clip.loadJson(ctx, json);
        try {
            deleteCachedFiles(clip);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return true;
    }

    private void logDone(Disposable disposable) {
        AppLog.error(logTag, StringDecoder.decode("", ""));
    }

    private void runAndLogFinish(Action callback) throws Exception {
        if (callback != null) callback.run();
        AppLog.error(logTag, StringDecoder.decode("", ""));
    }

    private static void ignoreResult(Boolean started) {
    }

    private void logError(Throwable t) {
        AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), t);
    }

    private Long sumSizeWithPath(DraftEntry entry) {
        return computeTotalSize((VideoClip) entry.item);
    }

    private void applySize(DraftEntry entry, TextView view, Long size) {
        updateSizeAndIcon(entry, size, view);
    }

    private void logLoadFailure(Throwable t) {
        AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), t);
    }

    private long computeTotalSize(VideoClip clip) {
        long total = 0;
        List<String> names = collectAllNames(clip);
        for (String path : names) {
            if (FileUtils2.fileExists(path)) {
                total += FileUtils2.getFileLength(path);
            }
        }
        return total;
    }

    private List<String> collectAllNames(VideoClip clip) {
        List<String> allNames = new ArrayList<>();
        allNames.addAll(collectFilteredNames(clip));
        allNames.addAll(collectDirectoryNames(clip));
        allNames.addAll(collectNestedNames(clip));
        return allNames;
    }

    private List<String> collectFilteredNames(VideoClip clip) {
        List<String> names = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(clip.audioClipConfig.configJson);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                String name = obj.optString(StringDecoder.decode("", ""));
                if (name.contains(StringDecoder.decode("", "")) && !names.contains(name)) {
                    names.add(name);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return names;
    }

    private List<String> collectDirectoryNames(VideoClip clip) {
        List<String> names = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(clip.pipClipConfig.configJson);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                JSONArray pathsArr = obj.getJSONArray(StringDecoder.decode("", ""));
                String extraPath = obj.optString(StringDecoder.decode("", ""));
                if (pathsArr.length() <= 1) {
                    names.addAll(collectUniqueStrings(pathsArr));
                    if (names.size() > 0 && !names.contains(extraPath)) {
                        names.add(extraPath);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return names;
    }

    // Stops at the first excluded or repeated entry
    private List<String> collectUniqueStrings(JSONArray arr) {
        List<String> unique = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            String val = arr.optString(i);
            if (val.endsWith(StringDecoder.decode("", "")) || unique.contains(val)) {
                break;
            }
            unique.add(val);
        }
        return unique;
    }

    private List<String> collectNestedNames(VideoClip clip) {
        List<String> names = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(clip.mediaClipConfig.configJson);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                if (obj.has(StringDecoder.decode("", ""))) {
                    JSONObject nested = obj.getJSONObject(StringDecoder.decode("", "")).getJSONObject(StringDecoder.decode("", ""));
                    String name = nested.optString(StringDecoder.decode("", ""));
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return names;
    }

}

/*
 * Makes a copy of a draft's clip and moves the media files it references into a per-draft cache,
 * rewriting the paths inside the clip's JSON config strings. migrateProject runs six passes over
 * the copy in a fixed order. Each pass parses one config string as a JSON array, calls
 * CacheManager.copyToCache with a resource-type code for each path it finds, and replaces the old
 * path text with the cached one. All passes share replacedKeys and clear it on entry. A failed
 * copy shows a toast and makes that pass return false.
 */
package app.backup;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

import app.util.AppLog;
import app.util.FileUtils2;
import app.util.FileUtils;
import app.util.TextUtil;

import app.util2.AppToast;

import app.draft.EditorMediaUtils;

import app.draft2.BaseConfig;
import app.draft2.DraftEntry;
import app.draft2.VideoClip;

import strings.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectResourceMigrator {
    private static final String logTag = StringDecoder.decode("", "");

    private Context context;
    private Gson gson;
    /**
     * Original strings already rewritten in the config being processed. String.replace already
     * swaps every occurrence, so a path that appears in several items is rewritten only once. Each
     * pass clears the list, so keys from one config never block replacements in another.
     */
    private List<String> replacedKeys = new ArrayList<>();

    public ProjectResourceMigrator(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    /**
     * Builds the working copy from the draft entry's item, so the rewriting passes change this new
     * VideoClip and not draftEntry.item. The label comes from
     * EditorMediaUtils.nextCopyNameOrDefault.
     */
    private VideoClip createProject(DraftEntry<VideoClip> draftEntry) {
        VideoClip videoClip = new VideoClip(this.context);
        videoClip.copyItemFrom(draftEntry.item);
        videoClip.label = EditorMediaUtils.nextCopyNameOrDefault(StringDecoder.decode("", ""));
        return videoClip;
    }

    /**
     * Rewrites animationConfig. Each array item holds a sources array and a target element, and
     * the CacheManager kind checks pick the copy routine for that pair. The first failing item
     * stops the loop and returns false. Replacements made for earlier items stay in configJson. A
     * null parse result (no array) counts as success.
     */
    private boolean replaceSourcePaths(VideoClip videoClip, String draftName) {
        JsonArray array = this.gson.fromJson(videoClip.animationConfig.configJson, JsonArray.class);
        if (array != null) {
            this.replacedKeys.clear();
            for (int i = 0; i < array.size(); i++) {
                JsonObject item = array.get(i).getAsJsonObject();
                JsonArray sources = item.getAsJsonArray(StringDecoder.decode("", ""));
                JsonElement target = item.get(StringDecoder.decode("", ""));
                // The checks run in this order and only the first match is used, so a pair that
                // satisfies several kind checks is handled as kind three. Items that match no kind
                // are left as they are.
                if (CacheManager.isKindThree(sources, target)) {
                    if (replaceTwoPaths(videoClip, target, draftName, sources)) {
                        continue;
                    } else {
                        AppToast.showTextSafe(this.context, StringDecoder.decode("", ""));
                        return false;
                    }
                } else if (CacheManager.isKindOne(sources, target)) {
                    if (replaceAudioPaths(videoClip, draftName, target, sources)) {
                        continue;
                    } else {
                        AppToast.showTextSafe(this.context, StringDecoder.decode("", ""));
                        return false;
                    }
                } else if (CacheManager.isKindTwoOrFive(sources, target)) {
                    if (replaceMixedPaths(videoClip, draftName, target, sources)) {
                        continue;
                    } else {
                        AppToast.showTextSafe(this.context, StringDecoder.decode("", ""));
                        return false;
                    }
                } else {
                    continue;
                }
            }
        }
        return true;
    }

    /**
     * Copies every source with type code 1, in order, and stops at the first failed copy before
     * the target is touched. If all succeed, the target is copied too. The cached source paths are
     * collected in the same order, so the rewritten array lines up with the old one.
     */
    private boolean replaceAudioPaths(VideoClip videoClip, String draftName, JsonElement target, JsonArray sources) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < sources.size(); i++) {
            String path = sources.get(i).getAsString();
            CacheManager.CopyResult copyToCache = CacheManager.copyToCache(this.context, draftName, path, 1);
            if (!copyToCache.success) {
                return false;
            }
            arrayList.add(copyToCache.path);
        }
        CacheManager.CopyResult copyToCache2 = CacheManager.copyToCache(this.context, draftName, target.getAsString(), 1);
        if (!copyToCache2.success) {
            return false;
        }
        // Gson serialises the list of cached paths as a JSON array string, which replaces the old
        // array's text. For example, ["a","b"] becomes ["ca","cb"] when a and b were cached as ca
        // and cb.
        replaceInSource(videoClip, sources.toString(), this.gson.toJson(arrayList), target.getAsString(), copyToCache2.path);
        return true;
    }

    /**
     * Rewrites audioClipConfig. The path is read from one field of each array item. Unlike the
     * other passes, this one does no has() check, so every item must contain that field.
     */
    private boolean replaceTrackPaths(VideoClip videoClip, String draftName) {
        JsonArray array = this.gson.fromJson(videoClip.audioClipConfig.configJson, JsonArray.class);
        if (array != null) {
            this.replacedKeys.clear();
            for (int i = 0; i < array.size(); i++) {
                JsonElement target = array.get(i).getAsJsonObject().get(StringDecoder.decode("", ""));
                String path = target.getAsString();
                CacheManager.CopyResult copyResult = new CacheManager.CopyResult();
                // Each marker copies with its own resource type; the last copy made decides the replacement
                if (CacheManager.isMarkedB(target)) {
                    copyResult = CacheManager.copyToCache(this.context, draftName, path, 6);
                    if (!copyResult.success) {
                        AppToast.showTextSafe(this.context, StringDecoder.decode("", ""));
                        return false;
                    }
                }
                if (CacheManager.isMarkedA(target)) {
                    copyResult = CacheManager.copyToCache(this.context, draftName, path, 7);
                    if (!copyResult.success) {
                        AppToast.showTextSafe(this.context, StringDecoder.decode("", ""));
                        return false;
                    }
                }
                if (CacheManager.isUnmarked(target)) {
                    copyResult = CacheManager.copyToCache(this.context, draftName, path, 8);
                    if (!copyResult.success) {
                        AppToast.showTextSafe(this.context, StringDecoder.decode("", ""));
                        return false;
                    }
                }
                // Rewrites only when a copy produced a non-empty path that differs from the
                // original. If none of the three markers matched, copyResult is still the instance
                // created above.
                if (!TextUtils.isEmpty(copyResult.path) && !TextUtils.equals(path, copyResult.path) && !this.replacedKeys.contains(path)) {
                    BaseConfig baseConfig = videoClip.audioClipConfig;
                    baseConfig.configJson = baseConfig.configJson.replace(path, copyResult.path);
                    this.replacedKeys.add(path);
                }
            }
        }
        return true;
    }

    /**
     * Uses only the first source element. For kind five the path goes through FileUtils.parsePath
     * before copying, and the cached result is turned back into a URI string, so the rewritten
     * config keeps the URI form it had. Kind five copies with type 5 and every other case with
     * type 2.
     */
    private boolean replaceMixedPaths(VideoClip videoClip, String draftName, JsonElement target, JsonArray sources) {
        ArrayList arrayList = new ArrayList();
        String path = sources.get(0).getAsString();
        boolean isKindFive = CacheManager.isKindFive(sources, target);
        if (isKindFive) {
            path = FileUtils.parsePath(path);
        }
        CacheManager.CopyResult copyToCache = CacheManager.copyToCache(this.context, draftName, path, isKindFive ? 5 : 2);
        // Both copies are attempted before either result is checked, so a failed source copy does
        // not stop the target copy.
        CacheManager.CopyResult copyToCache2 = CacheManager.copyToCache(this.context, draftName, target.getAsString(), isKindFive ? 5 : 2);
        if (copyToCache.success && copyToCache2.success) {
            String cachedPath = copyToCache.path;
            if (isKindFive) {
                cachedPath = FileUtils.pathToUri(cachedPath).toString();
            }
            arrayList.add(cachedPath);
            replaceInSource(videoClip, sources.toString(), this.gson.toJson(arrayList), target.getAsString(), copyToCache2.path);
            return true;
        }
        return false;
    }

    /**
     * Expects at least two sources and uses exactly sources[0] and sources[1] plus the target, all
     * with type 3. All three copies run before the results are checked. The new array keeps the
     * two cached paths in source order.
     */
    private boolean replaceTwoPaths(VideoClip videoClip, JsonElement target, String draftName, JsonArray sources) {
        ArrayList arrayList = new ArrayList();
        CacheManager.CopyResult copyToCache = CacheManager.copyToCache(this.context, draftName, target.getAsString(), 3);
        CacheManager.CopyResult copyToCache2 = CacheManager.copyToCache(this.context, draftName, sources.get(0).getAsString(), 3);
        CacheManager.CopyResult copyToCache3 = CacheManager.copyToCache(this.context, draftName, sources.get(1).getAsString(), 3);
        if (copyToCache.success && copyToCache2.success && copyToCache3.success) {
            arrayList.add(copyToCache2.path);
            arrayList.add(copyToCache3.path);
            replaceInSource(videoClip, sources.toString(), this.gson.toJson(arrayList), target.getAsString(), copyToCache.path);
            return true;
        }
        return false;
    }

    /**
     * Rewrites pipClipConfig. The path is read two objects deep in each item with type code 9, and
     * every item must have that nested path. A failed copy toasts and returns false at once.
     */
    private boolean replaceOverlayPaths(VideoClip videoClip, String draftName) {
        JsonArray array = this.gson.fromJson(videoClip.pipClipConfig.configJson, JsonArray.class);
        if (array != null) {
            this.replacedKeys.clear();
            for (int i = 0; i < array.size(); i++) {
                String path = array.get(i).getAsJsonObject().getAsJsonObject(StringDecoder.decode("", "")).getAsJsonObject(StringDecoder.decode("", "")).get(StringDecoder.decode("", "")).getAsString();
                CacheManager.CopyResult copyToCache = CacheManager.copyToCache(this.context, draftName, path, 9);
                if (!copyToCache.success) {
                    AppToast.showTextSafe(this.context, StringDecoder.decode("", ""));
                    return false;
                } else if (!TextUtils.isEmpty(copyToCache.path) && !TextUtils.equals(path, copyToCache.path) && !this.replacedKeys.contains(path)) {
                    BaseConfig baseConfig = videoClip.pipClipConfig;
                    baseConfig.configJson = baseConfig.configJson.replace(path, copyToCache.path);
                    this.replacedKeys.add(path);
                }
            }
        }
        return true;
    }

    /**
     * Rewrites mediaClipConfig for items that have the checked key. The path is read from two
     * nested objects and copied with type 10. Items without the key are skipped.
     */
    private boolean replaceBackgroundPaths(VideoClip videoClip, String draftName) {
        JsonArray array = this.gson.fromJson(videoClip.mediaClipConfig.configJson, JsonArray.class);
        if (array != null) {
            this.replacedKeys.clear();
            for (int i = 0; i < array.size(); i++) {
                JsonObject item = array.get(i).getAsJsonObject();
                if (item.has(StringDecoder.decode("", ""))) {
                    String path = item.getAsJsonObject(StringDecoder.decode("", "")).getAsJsonObject(StringDecoder.decode("", "")).get(StringDecoder.decode("", "")).getAsString();
                    CacheManager.CopyResult copyToCache = CacheManager.copyToCache(this.context, draftName, path, 10);
                    if (!copyToCache.success) {
                        AppToast.showTextSafe(this.context, StringDecoder.decode("", ""));
                        return false;
                    } else if (!TextUtils.isEmpty(copyToCache.path) && !TextUtils.equals(path, copyToCache.path)) {
                        if (!this.replacedKeys.contains(path)) {
                            BaseConfig baseConfig = videoClip.mediaClipConfig;
                            baseConfig.configJson = baseConfig.configJson.replace(path, copyToCache.path);
                        }
                        this.replacedKeys.add(path);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rewrites stickerConfig for items that have the checked key. The parsed form of the stored
     * value is copied with type 4. The match and the replacement use the raw stored value, and it
     * is replaced with the cached path as a URI string.
     */
    private boolean replaceFontPaths(VideoClip videoClip, String draftName) {
        JsonArray array = this.gson.fromJson(videoClip.stickerConfig.configJson, JsonArray.class);
        if (array != null) {
            this.replacedKeys.clear();
            for (int i = 0; i < array.size(); i++) {
                JsonObject item = array.get(i).getAsJsonObject();
                if (item.has(StringDecoder.decode("", ""))) {
                    String path = item.get(StringDecoder.decode("", "")).getAsString();
                    CacheManager.CopyResult copyToCache = CacheManager.copyToCache(this.context, draftName, FileUtils.parsePath(path), 4);
                    if (!copyToCache.success) {
                        AppToast.showTextSafe(this.context, StringDecoder.decode("", ""));
                        return false;
                    } else if (!TextUtils.isEmpty(copyToCache.path) && !TextUtils.equals(path, copyToCache.path) && !this.replacedKeys.contains(path)) {
                        BaseConfig baseConfig = videoClip.stickerConfig;
                        baseConfig.configJson = baseConfig.configJson.replace(path, FileUtils.pathToUri(copyToCache.path).toString());
                        this.replacedKeys.add(path);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rewrites mediaClipConfig using a path one object deep in items that have the checked key,
     * with type code 0. This is the first pass migrateProject runs.
     */
    private boolean replaceStickerPaths(VideoClip videoClip, String draftName) {
        JsonArray array = this.gson.fromJson(videoClip.mediaClipConfig.configJson, JsonArray.class);
        if (array != null) {
            this.replacedKeys.clear();
            for (int i = 0; i < array.size(); i++) {
                JsonObject item = array.get(i).getAsJsonObject();
                if (item.has(StringDecoder.decode("", ""))) {
                    String path = item.getAsJsonObject(StringDecoder.decode("", "")).get(StringDecoder.decode("", "")).getAsString();
                    CacheManager.CopyResult copyToCache = CacheManager.copyToCache(this.context, draftName, path, 0);
                    if (copyToCache.success) {
                        if (!TextUtils.isEmpty(copyToCache.path) && !TextUtils.equals(path, copyToCache.path) && !this.replacedKeys.contains(path)) {
                            BaseConfig baseConfig = videoClip.mediaClipConfig;
                            baseConfig.configJson = baseConfig.configJson.replace(path, copyToCache.path);
                            this.replacedKeys.add(path);
                        }
                    } else {
                        AppToast.showTextSafe(this.context, StringDecoder.decode("", ""));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Applies a sources/target rewrite to animationConfig. The sources match is textual, so it
     * takes effect only where configJson contains exactly the string produced by
     * JsonArray.toString for the old array. Each of the two keys is guarded separately in
     * replacedKeys, so sources and targets shared by several items are rewritten once.
     */
    private void replaceInSource(VideoClip videoClip, String oldSources, String newSources, String oldTarget, String newTarget) {
        if (!this.replacedKeys.contains(oldSources)) {
            BaseConfig baseConfig = videoClip.animationConfig;
            baseConfig.configJson = baseConfig.configJson.replace(oldSources, newSources);
            this.replacedKeys.add(oldSources);
        }
        if (!this.replacedKeys.contains(oldTarget)) {
            BaseConfig baseConfig2 = videoClip.animationConfig;
            baseConfig2.configJson = baseConfig2.configJson.replace(oldTarget, newTarget);
            this.replacedKeys.add(oldTarget);
        }
    }

    /**
     * Runs the whole migration for one draft and returns true only if every pass succeeded.
     */
    public boolean migrateProject(DraftEntry<VideoClip> draftEntry) {
        // The cache is cleared before any copying, so files cached for an earlier draft do not
        // carry over.
        CacheManager.clearCache(this.context);
        String draftPath = draftEntry.name;
        // The draft name passed to every copy is the part of draftEntry.name between
        // File.separator and the decoded marker string.
        String substringBetween = TextUtil.substringBetween(File.separator, draftPath, StringDecoder.decode("", ""));
        String buildCachePath = CacheManager.buildCachePath(this.context, draftPath);
        VideoClip createProject = createProject(draftEntry);
        boolean replaceStickerPaths = replaceStickerPaths(createProject, substringBetween);
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode("", ""));
        sb.append(replaceStickerPaths);
        AppLog.error(logTag, sb.toString());
        // Non-short-circuit & means each later pass still runs after an earlier one fails, while
        // the running result stays false from then on. For example, true, false, true gives false
        // after the second step and stays false.
        boolean replaceSourcePaths = replaceStickerPaths & replaceSourcePaths(createProject, substringBetween);
        StringBuilder sb2 = new StringBuilder();
        sb2.append(StringDecoder.decode("", ""));
        sb2.append(replaceSourcePaths);
        AppLog.error(logTag, sb2.toString());
        boolean replaceFontPaths = replaceSourcePaths & replaceFontPaths(createProject, substringBetween);
        StringBuilder sb3 = new StringBuilder();
        sb3.append(StringDecoder.decode("", ""));
        sb3.append(replaceFontPaths);
        AppLog.error(logTag, sb3.toString());
        boolean replaceTrackPaths = replaceFontPaths & replaceTrackPaths(createProject, substringBetween);
        StringBuilder sb4 = new StringBuilder();
        sb4.append(StringDecoder.decode("", ""));
        sb4.append(replaceTrackPaths);
        AppLog.error(logTag, sb4.toString());
        boolean replaceOverlayPaths = replaceTrackPaths & replaceOverlayPaths(createProject, substringBetween);
        StringBuilder sb5 = new StringBuilder();
        sb5.append(StringDecoder.decode("", ""));
        sb5.append(replaceOverlayPaths);
        AppLog.error(logTag, sb5.toString());
        boolean replaceBackgroundPaths = replaceOverlayPaths & replaceBackgroundPaths(createProject, substringBetween);
        StringBuilder sb6 = new StringBuilder();
        sb6.append(StringDecoder.decode("", ""));
        sb6.append(replaceBackgroundPaths);
        AppLog.error(logTag, sb6.toString());
        // The rewritten clip is serialised with Gson and written to the cache path built from the
        // draft name, whatever the combined result.
        FileUtils2.writeText(buildCachePath, this.gson.toJson(createProject));
        // restoreCache runs before backupCache, and both run after the write above.
        CacheManager.restoreCache(this.context);
        CacheManager.backupCache(this.context);
        StringBuilder sb7 = new StringBuilder();
        sb7.append(StringDecoder.decode("", ""));
        sb7.append(replaceBackgroundPaths);
        AppLog.error(logTag, sb7.toString());
        return replaceBackgroundPaths;
    }
}

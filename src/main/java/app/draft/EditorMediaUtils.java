/*
 * Helpers for saved editor drafts and templates: they derive copy names, build or look up a cover
 * thumbnail, add up the size of referenced media, read flags from a template's text configuration,
 * and check a timeline snapshot's media, graphic, text and font files. The check methods scan a
 * list and report integer codes, either as a single status or as a set of status codes, where 1
 * means nothing wrong. Some of them also remove unusable entries from the caller's list. The
 * thumbnail size and directory are cached in static fields on first use and shared by every later
 * call. getErrorMessage turns some of these codes into user-facing text.
 */
package app.draft;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Looper;
import android.text.TextUtils;

import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.graphic.edit.ItemSnapshot;
import app.profile.TemplateConfig;
import app.util.AppLog;
import app.util.BitmapUtils;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.export.AppPrefs;
import app.util2.AppUtils;
import app.report.CrashReporter;
import strings.StringDecoder;
import thumbnail.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import slideshow.videomaker.music.photoslideshow.R;

public class EditorMediaUtils {

    public static final String TAG = StringDecoder.decode("", "");
    /**
     * Stays -1 until getThumbnailPath first runs, and is then filled with the screen width. Any
     * value of zero or less makes the next call fetch it again.
     */
    private static int thumbnailSize = -1;
    private static String thumbnailDir;

    public static String getWorkDir(Context context) {
        return app.util3.AppUtils.buildTimestampName(AppUtils.getTempDir(context) + StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * When the whole name passes matchesPattern, it is parsed as a long and formatted with count +
     * 1. Otherwise, if the text after the last space passes, the prefix and that count + 1 are
     * formatted together. If neither matches, the whole name goes through a third format. For
     * example, "Draft 3" with "3" accepted gives the prefix "Draft" with 4. An empty or null name
     * returns a fixed decoded string.
     */
    public static String nextCopyName(String name) {
        if (TextUtils.isEmpty(name)) return StringDecoder.decode("", "");
        if (AppUtils.matchesPattern(name)) {
            long count = Long.parseLong(name);
            return String.format(Locale.ENGLISH, StringDecoder.decode("", ""), count + 1);
        }
        int lastIndexSpace = name.lastIndexOf(" ");
        String result = null;
        if (lastIndexSpace != -1) {
            String subCount = name.substring(lastIndexSpace + 1);
            // A name ending in a space has an empty suffix, which is swapped for a decoded default
            // before the pattern check.
            if (TextUtils.isEmpty(subCount)) {
                subCount = StringDecoder.decode("", "");
            }
            if (AppUtils.matchesPattern(subCount)) {
                String newName = name.substring(0, lastIndexSpace);
                long count = Long.parseLong(subCount);
                result = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), newName, count + 1);
            }
        }
        return TextUtils.isEmpty(result) ?
                String.format(Locale.ENGLISH, StringDecoder.decode("", ""), name) :
                result;
    }

    /**
     * Long.parseLong in nextCopyName throws if matchesPattern accepts text that is not a valid
     * long or that overflows it. Any Throwable is caught here, and the whole name is formatted
     * instead, so callers always get a name.
     */
    public static String nextCopyNameOrDefault(String name) {
        String newName;

        try {
            newName = nextCopyName(name);
        } catch (Throwable e) {
            e.printStackTrace();
            newName = String.format(Locale.ENGLISH, StringDecoder.decode("", ""), name);
        }
        return newName;
    }

    /**
     * Returns null when the snapshot has no media clips. For an image clip it returns the source
     * path directly. For a video clip it returns the path of a cached PNG frame.
     */
    public static String getThumbnailPath(Context context, TimelineSnapshot snapshot) {
        List<VideoClip2> mediaClips = snapshot.mediaClips;
        if (mediaClips == null || mediaClips.isEmpty()) {
            return null;
        }

        VideoClip2 clip = snapshot.mediaClips.get(0);
        if (clip.isImageMedia()) {
            return clip.getMediaInfo().getPath();
        }

        // video
        if (EditorMediaUtils.thumbnailSize <= 0) {
            EditorMediaUtils.thumbnailSize = app.util3.AppUtils.getScreenWidth(context);
        }

        // Both caches are filled before the main-thread check, so even a call on the UI thread
        // primes them for later background calls.
        if (EditorMediaUtils.thumbnailDir == null) {
            EditorMediaUtils.thumbnailDir = AppUtils.getTemplateDir(context);
        }

        // Extracting and writing a frame is file and decoder work, so on the main thread the
        // method returns null instead of doing it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return null;
        }

        // The key combines the media path and the clip start time. The same file trimmed to a
        // different start therefore gets its own thumbnail file, while a repeated call finds the
        // existing file and skips extraction.
        String mediaKey = clip.getMediaInfo().getPath() + StringDecoder.decode("", "")
                + clip.getStartTime();
        String thumbPath =
                thumbnailDir + File.separator + AppUtils.hashString(mediaKey) + StringDecoder.decode("", "");

        if (!FileUtils2.fileExists(thumbPath)) {
            // Frames are requested at half the cached size, so a 1080-pixel-wide screen gives a
            // 540 by 540 target.
            Bitmap bgBitmap = ThumbnailLoader.extractFrame(clip.getMediaInfo().getPath(), clip.getStartTime(),
                    EditorMediaUtils.thumbnailSize / 2, EditorMediaUtils.thumbnailSize / 2, false);
            ThumbnailUtils.extractThumbnail(bgBitmap, EditorMediaUtils.thumbnailSize / 2,
                    EditorMediaUtils.thumbnailSize / 2);
            // The frame is saved as PNG and then recycled. Only the path escapes this method, not
            // the bitmap.
            BitmapUtils.saveBitmap(bgBitmap, Bitmap.CompressFormat.PNG, thumbPath);
            BitmapUtils.recycleBitmap(bgBitmap);
        }

        return thumbPath;
    }

    /**
     * Maps status codes to string resources. Codes -1, -1000 and -1001 share one message. Of the
     * codes returned by filterUsableMedia, -2 and -7 have messages here. Any other code, including
     * 1, gives an empty string.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        switch (errorCode) {
            case -1007:
                return context.getString(R.string.eh);
            case -1002:
                return context.getResources().getString(R.string.o1);
            case -1:
            case -1000:
            case -1001:
                return context.getResources().getString(R.string.mr);
            case -2:
                return context.getResources().getString(R.string.aa);
            case -7:
                return context.getResources().getString(R.string.o6);
        }
        return "";
    }

    /**
     * Sums file lengths over three groups: effect clips whose path contains a decoded marker, the
     * image and source paths of the crop snapshot's items, and the media path of each clip's speed
     * configuration. pathList is shared by all three groups, so a file referenced more than once
     * is counted once.
     */
    public static long getTotalMediaSize(TimelineSnapshot snap) {
        List<String> pathList = new ArrayList<>();
        long totalSize = 0;
        List<VideoClip> effectClips = snap.effectClips;
        if (effectClips != null) {
            for (VideoClip clip : effectClips) {
                if (clip.getPath().contains(StringDecoder.decode("", "")) && !pathList.contains(clip.getPath())) {
                    pathList.add(clip.getPath());
                    totalSize += FileUtils2.getFileLength(clip.getPath());
                }
            }
        }

        ItemSnapshot cropInfo = snap.cropInfo;
        if (cropInfo != null) {
            for (ImageItem item : cropInfo.videos) {
                for (String imagePath : item.getImagePaths()) {
                    if (!pathList.contains(imagePath)) {
                        pathList.add(imagePath);
                        totalSize += FileUtils2.getFileLength(imagePath);
                    }
                }
                if (!pathList.contains(item.getSourcePath())) {
                    pathList.add(item.getSourcePath());
                    totalSize += FileUtils2.getFileLength(item.getSourcePath());
                }
            }
        }

        List<VideoClip2> mediaClips = snap.mediaClips;

        if (mediaClips != null) {
            for (VideoClip2 c : mediaClips) {
                MediaInfo mediaInfo = c.getSpeedConfig().getMediaInfo();
                if (mediaInfo != null && !pathList.contains(mediaInfo.getPath())) {
                    pathList.add(mediaInfo.getPath());
                    totalSize += FileUtils2.getFileLength(mediaInfo.getPath());
                }
            }
        }
        return totalSize;
    }

    /**
     * Returns null rather than false when the key lacks the required suffix, when no entry
     * matches, or when parsing fails. This lets callers tell "not configured" apart from an
     * explicit false.
     */
    public static Boolean findBooleanByKey(TemplateConfig profile, String key) {
        if (key != null && key.endsWith(StringDecoder.decode("", ""))) {
            try {
                // The configuration is expected to be a JSON array. Each element holds a nested
                // object whose name and value members are compared and read. The first element
                // whose name equals the key decides the result.
                JsonArray array = new Gson().fromJson(profile.textConfig.configJson, JsonArray.class);
                for (int i = 0; i < array.size(); i++) {
                    JsonObject item = array.get(i).getAsJsonObject();
                    if (item != null) {
                        JsonObject entry = item.getAsJsonObject(StringDecoder.decode("", ""));
                        if (entry != null) {
                            JsonElement name = entry.get(StringDecoder.decode("", ""));
                            JsonElement value = entry.get(StringDecoder.decode("", ""));
                            if (name != null && value != null && key.equals(name.getAsString())) {
                                return value.getAsBoolean();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reports whether the first media clip is hidden. An absent or empty clip list gives false.
     */
    public static boolean checkFirstClip(TimelineSnapshot snap) {
        List<VideoClip2> mediaClips = snap.mediaClips;
        if (mediaClips == null || mediaClips.isEmpty()) {
            return false;
        }
        VideoClip2 clip = snap.mediaClips.get(0);
        return clip.isHidden();
    }

    /**
     * Returns {1} for a null or empty list, or when every path is usable. Otherwise the set holds
     * one code per problem found: -15 for a path that is not a storage URI, -14 for a missing file
     * under the preferred directory, and -13 for a missing file elsewhere. The list itself is not
     * changed.
     */
    public static HashSet<Integer> checkGraphicItemsResources(List<ImageItem> graphicItems, Context context) {
        HashSet<Integer> result = new HashSet<>();
        if (graphicItems == null || graphicItems.isEmpty()) {
            result.add(1);
            return result;
        }

        AppLog.error(TAG, StringDecoder.decode("", ""));

        boolean foundInvalid = false;
        boolean foundPreferredMiss = false;
        boolean foundOtherMiss = false;

        for (ImageItem item : graphicItems) {
            if (item == null) {
                continue;
            }
            List<String> imagePaths = item.getImagePaths();

            for (String imagePath : imagePaths) {
                if (!FileUtils2.isStorageUri(imagePath)) {
                    foundInvalid = true;
                    continue;
                }

                String path = FileUtils.parsePath(imagePath);
                if (!FileUtils2.fileExists(path)) {
                    // Only missing files are classified. A parsed path that exists adds no code
                    // wherever it lives.
                    if (path.startsWith(FileUtils.getPreferredDir(context))) {
                        foundPreferredMiss = true;
                    } else {
                        foundOtherMiss = true;
                    }
                }
            }
        }

        if (!foundInvalid && !foundOtherMiss && !foundPreferredMiss) {
            result.add(1);
        } else {
            if (foundInvalid) {
                result.add(-15);
            }

            if (foundOtherMiss) {
                result.add(-13);
            }

            if (foundPreferredMiss) {
                result.add(-14);
            }
        }

        return result;
    }

    /**
     * Unlike the graphic check, this removes clips whose file is missing from the caller's list,
     * so the list must support Iterator.remove. The codes are -12 for an empty or non-storage
     * path, -11 for a missing file under the preferred directory, and -10 for a missing file
     * elsewhere. A null clip is skipped and kept.
     */
    public static HashSet<Integer> checkVideoClipsResources(List<VideoClip> effectClips, Context context) {
        HashSet<Integer> result = new HashSet<>();
        if (effectClips == null || effectClips.isEmpty()) {
            result.add(1);
            return result;
        }

        AppLog.error(TAG, StringDecoder.decode("", ""));

        boolean foundInvalid = false;
        boolean foundPreferredMiss = false;
        boolean foundOtherMiss = false;

        Iterator<VideoClip> iterator = effectClips.iterator();
        while (iterator.hasNext()) {
            VideoClip clip = iterator.next();

            if (clip == null) {
                continue;
            }

            String path = clip.getPath();
            // Existence is tested first, so an existing file is accepted even when its path is not
            // a storage path.
            if (!FileUtils2.fileExists(path)) {
                if (TextUtils.isEmpty(path) || !FileUtils2.isStoragePath(path)) {
                    foundInvalid = true;
                } else if (path.startsWith(FileUtils.getPreferredDir(context))) {
                    foundPreferredMiss = true;
                } else {
                    foundOtherMiss = true;
                }
                iterator.remove();

                AppLog.error(TAG, StringDecoder.decode("", "") + path);
            }
        }

        if (!foundInvalid && !foundOtherMiss && !foundPreferredMiss) {
            result.add(1);
        } else {
            if (foundInvalid) {
                result.add(-12);
            }

            if (foundPreferredMiss) {
                result.add(-11);
            }

            if (foundOtherMiss) {
                result.add(-10);
            }
        }

        return result;
    }

    /**
     * Null entries are skipped and kept. Every other clip whose media info is null, or whose media
     * file is missing, is removed. An empty or null input returns 1.
     */
    public static int removeInvalidClips(Context context, List<? extends PipItem> playbackClips) {
        AppLog.error(TAG, StringDecoder.decode("", ""));

        if (playbackClips == null || playbackClips.isEmpty()) {
            return 1;
        }

        boolean foundMissing = false;

        Iterator<? extends PipItem> iterator = playbackClips.iterator();
        while (iterator.hasNext()) {
            PipItem clip = iterator.next();

            if (clip == null) {
                continue;
            }

            VideoClip videoClip = clip.getClip();

            // A missing layer file is reported and its path cleared. The clip is then still judged
            // by its media file below.
            if (videoClip.isLayerFile() && !FileUtils2.fileExists(videoClip.getPath())) {
                CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                videoClip.setPath(null);
            }

            if (clip.getMediaInfo() != null && FileUtils2.fileExists(videoClip.getMediaInfo().getFilePath())) {
                continue;
            }

            iterator.remove();
            foundMissing = true;
            AppLog.error(TAG, StringDecoder.decode("", ""));
        }

        // This is checked before foundMissing, so a list emptied by removal returns -8 rather than
        // -9.
        if (playbackClips.size() <= 0) {
            return -8;
        }

        if (foundMissing) {
            return -9;
        }

        return 1;
    }

    /**
     * Uses the same codes as checkGraphicItemsResources (-15, -14 and -13), so a caller that
     * merges the two sets cannot tell which source raised a code. Nothing is removed from the
     * list.
     */
    public static HashSet<Integer> checkTextResources(List<StickerItem> textItems, Context context) {
        HashSet<Integer> result = new HashSet<>();
        if (textItems == null || textItems.isEmpty()) {
            result.add(1);
            return result;
        }

        AppLog.error(TAG, StringDecoder.decode("", ""));

        boolean foundInvalid = false;
        boolean foundPreferredMiss = false;
        boolean foundOtherMiss = false;

        for (StickerItem item : textItems) {
            if (item == null) {
                continue;
            }

            String path = item.getImagePath();
            // Paths starting with a decoded prefix are skipped before any URI or file check and
            // never add a code.
            if (!TextUtils.isEmpty(path) && path.startsWith(StringDecoder.decode("", "")))
                continue;

            if (!FileUtils2.isStorageUri(path)) {
                foundInvalid = true;
                continue;
            }

            path = FileUtils.parsePath(path);

            if (!FileUtils2.fileExists(path)) {
                if (path.startsWith(FileUtils.getPreferredDir(context))) {
                    foundPreferredMiss = true;
                } else {
                    foundOtherMiss = true;
                }
            }
        }

        if (!foundInvalid && !foundOtherMiss && !foundPreferredMiss) {
            result.add(1);
        } else {
            if (foundInvalid) {
                result.add(-15);
            }

            if (foundOtherMiss) {
                result.add(-13);
            }

            if (foundPreferredMiss) {
                result.add(-14);
            }
        }

        return result;
    }

    /**
     * Checks each text item's font name as a path, returning -17 when it is empty and -16 when a
     * storage path is missing. Otherwise it returns {1}.
     */
    public static HashSet<Integer> checkEffectResources(List<TextItem> effectItems, Context context) {
        HashSet<Integer> result = new HashSet<>();
        if (effectItems == null || effectItems.isEmpty()) {
            result.add(1);
            return result;
        }

        AppLog.error(TAG, StringDecoder.decode("", ""));

        boolean foundInvalid = false;
        boolean foundMissing = false;

        for (TextItem item : effectItems) {
            if (item == null) {
                continue;
            }

            String path = item.getFontName();
            // This is parsed as (non-empty and not a storage path) or file exists. A non-empty
            // name that is not a storage path passes without a file check, and so does any path
            // whose file exists.
            if (!TextUtils.isEmpty(path) && !FileUtils2.isStoragePath(path) || FileUtils2.fileExists(path)) {
                continue;
            }

            if (TextUtils.isEmpty(path)) {
                foundInvalid = true;
            } else {
                foundMissing = true;
            }
        }

        if (!foundInvalid && !foundMissing) {
            result.add(1);
        } else {
            if (foundInvalid) {
                result.add(-17);
            }

            if (foundMissing) {
                result.add(-16);
            }
        }

        return result;
    }

    /**
     * Unlike the other checks, a null list returns -2 here instead of 1. Clips whose media cannot
     * be found or rebuilt are removed from the list. The result is -2 if nothing is left, -7 if
     * something was removed, and 1 otherwise.
     */
    public static int filterUsableMedia(Context context, List<VideoClip2> mediaClips) {
        AppLog.error(TAG, StringDecoder.decode("", ""));

        if (mediaClips == null)
            return -2;

        boolean foundMissing = false;

        Iterator<VideoClip2> iterator = mediaClips.iterator();
        while (iterator.hasNext()) {
            VideoClip2 clip = iterator.next();

            if (clip == null) {
                continue;
            }

            // A media path that no longer exists is reported and cleared. That makes the rebuild
            // check below run for this clip.
            if (clip.isMediaReady() && !FileUtils2.fileExists(clip.getMediaPath())) {
                CrashReporter.report(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                clip.setMediaPath(null);
            }

            // media file is missing: try to rebuild the clip, drop it if that fails
            if (clip.getMediaInfo() == null || !FileUtils2.fileExists(clip.getMediaInfo().getPath())) {
                VideoClipItem videoClip = new VideoClipItem(clip);
                // The clip is rebuilt from the template. If the rebuilt copy is valid, its data is
                // copied back into the original object, so the list keeps the same instance. It
                // also turns on the recent preference.
                videoClip.applyTemplate(context);
                if (!videoClip.isValid()) {
                    iterator.remove();
                    foundMissing = true;
                } else {
                    clip.copyFrom(videoClip, false);
                    AppPrefs.setRecentEnabled(context, true);
                }

                AppLog.error(TAG, StringDecoder.decode("", "")
                        + StringDecoder.decode(foundMissing ? "" : "", foundMissing ? "" : ""));
            }
        }

        // This is tested before foundMissing, so removing every clip gives -2 and not -7.
        if (mediaClips.size() <= 0) {
            return -2;
        }

        if (foundMissing) {
            return -7;
        }

        return 1;
    }

}

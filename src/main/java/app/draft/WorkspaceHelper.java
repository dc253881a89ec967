/*
 * Static helpers for draft projects: they name copies, make cover thumbnails, map error codes to
 * messages, total a draft's extra file sizes, read a per-file cloud flag from a profile and check
 * the media a draft refers to. The prepareRequired* methods each walk one kind of item, sort
 * missing or unusable paths into categories and report status codes, with 1 meaning nothing was
 * wrong and negative values naming problems. The audio, picture-in-picture and video checks remove
 * failing entries from the caller's list, so they change their argument. The animation, sticker
 * and font checks only report. getDraftThumbnail keeps a directory and size in static fields,
 * which it fills on its first call that needs them.
 */
package app.draft;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Looper;
import android.text.TextUtils;

import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.PathUtils;
import app.util3.AppUtils;
import app.export.AppPrefs;
import app.analytics2.ToastUtils2;
import thumbnail.ThumbnailLoader;
import app.profile.VideoProjectProfile;
import alrevia.ItemRestoreInfo;

import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.common.Project;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.ClipState;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import slideshow.videomaker.music.photoslideshow.R;

public class WorkspaceHelper {
    /**
     * Cover directory, filled from AppUtils.getProfileCoverDir on the first video thumbnail
     * request and reused after that.
     */
    private static String thumbDir;
    /**
     * Screen width in pixels, or -1 until the first video thumbnail request sets it; thumbnails
     * are half this size on each side.
     */
    private static int thumbSize = -1;

    /**
     * Passes the profile directory plus a "Video_" prefix and the ".profile" suffix to
     * AppUtils.buildTimestampName, which builds the returned path.
     */
    public static String getDraftProfilePath(Context context) {
        return AppUtils.buildTimestampName(AppUtils.getVideoProfileDir(context) + "/Video_", ".profile");
    }

    /**
     * Examples: null or "" gives "Copy", "12" gives "13", "Clip 3" gives "Clip 4", "Clip" gives
     * "Clip 2", and "Clip A" gives "Clip A 2". Long.parseLong can throw here, which
     * nextCopyNameSafe catches.
     */
    public static String nextCopyName(String srcName) {
        if (TextUtils.isEmpty(srcName)) {
            return "Copy";
        } else if (AppUtils.isNumeric(srcName)) {
            return String.format(Locale.ENGLISH, "%d", Long.parseLong(srcName) + 1L);
        } else {
            String newName = null;
            // Only the text after the last space is read as a counter, so "My Clip 3" keeps "My
            // Clip" and increments 3.
            int lastIndex = srcName.lastIndexOf(" ");
            if (lastIndex != -1) {
                String verCode = srcName.substring(lastIndex + 1);
                // A trailing space leaves an empty suffix, which is treated as 1, so "Clip "
                // becomes "Clip 2".
                if (TextUtils.isEmpty(verCode)) {
                    verCode = "1";
                }

                if (AppUtils.isNumeric(verCode)) {
                    newName = String.format(Locale.ENGLISH, "%s %d", srcName.substring(0, lastIndex), Long.parseLong(verCode) + 1L);
                }
            }

            // Reached when there is no space or the suffix is not numeric; newName is then still
            // null, so " 2" is appended to the whole name.
            if (TextUtils.isEmpty(newName)) {
                newName = String.format(Locale.ENGLISH, "%s 2", srcName);
            }
            return newName;
        }
    }

    /**
     * Any Throwable from nextCopyName, such as a NumberFormatException when isNumeric accepts a
     * digit string too long for a long, falls back to appending " 2".
     */
    public static String nextCopyNameSafe(String srcName) {
        try {
            return nextCopyName(srcName);
        } catch (Throwable e) {
            e.printStackTrace();
            return String.format(Locale.ENGLISH, "%s 2", srcName);
        }
    }

    /**
     * Returns a path for the first clip of the project, or null when there are no clips, when
     * called on the main thread for a video clip, or when frame extraction fails. For an image
     * clip the image file itself is the thumbnail, and nothing is extracted or cached.
     */
    public static String getDraftThumbnail(Context context, Project project) {
        if (project.videoClips != null && !project.videoClips.isEmpty()) {
            VideoClip videoClip = project.videoClips.get(0);
            if (videoClip.isImage()) {
                return videoClip.getMediaInfo().getFilePath();
            }

            // The static fields are read only on the video path, so an image-only project never
            // fills them.
            if (thumbSize <= 0) {
                thumbSize = AppUtils.getScreenWidth(context);
            }
            if (thumbDir == null) {
                thumbDir = AppUtils.getProfileCoverDir(context);
            }

            // Frame extraction is slow, so no thumbnail is made on the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return null;
            }

            // The key combines file path and start time, so two clips cut from the same file at
            // different start points get different cached PNGs, while the same clip reuses its
            // cached file on later calls.
            String fileKey = videoClip.getMediaInfo().getFilePath() + "_" + videoClip.getStartTime();
            String thumbFile = thumbDir + File.separator + AppUtils.md5(fileKey) + ".png";
            if (!FileUtils2.fileExists(thumbFile)) {
                // With a 1080 pixel screen width the frame is requested at 540 by 540. The bitmap
                // is recycled right after it is saved, so it must not be used after this block.
                Bitmap secondFrame = ThumbnailLoader.extractFrame(videoClip.getMediaInfo().getFilePath(), videoClip.getStartTime(), thumbSize / 2, thumbSize / 2, false);
                if (secondFrame == null) {
                    return null;
                }
                ThumbnailUtils.extractThumbnail(secondFrame, thumbSize / 2, thumbSize / 2);

                ImageUtils.saveBitmap(secondFrame, Bitmap.CompressFormat.PNG, thumbFile);
                ImageUtils.recycleBitmap(secondFrame);
            }
            // The path is returned even when the file did not exist before this call, so a caller
            // gets a path once a frame has been extracted and saved.
            return thumbFile;
        } else {
            return null;
        }
    }

    /**
     * Maps the negative status codes from draft loading, including -2 and -7 from
     * prepareRequiredVideos, to localized text. -1, -1000 and -1001 share one message, and any
     * other code, such as -8 or -9 from prepareRequiredPips, gives an empty string.
     */
    public static String getDraftErrorMessage(Context context, int errorCode) {
        switch (errorCode) {
            case -1002:
                return context.getResources().getString(R.string.original_image_not_found);
            case -1000:
            case -1001:
                return context.getResources().getString(R.string.no_draft_profile);
            case -1007:
                return context.getString(R.string.drafts_not_backward_compatible);
            case -7:
                return context.getResources().getString(R.string.part_original_files_miss_in_draft);
            case -2:
                return context.getResources().getString(R.string.all_original_files_miss_in_draft);
            case -1:
                return context.getResources().getString(R.string.no_draft_profile);
            default:
                return "";
        }
    }

    /**
     * Sums the byte sizes of the files a draft adds beyond its main media: recorded audio, the
     * image and source files of animation items, and smoothed video files. originFileList holds
     * every path already counted, so a file shared between these groups is counted once.
     */
    public static long getDraftFilesSize(Project project) {
        List<String> originFileList = new ArrayList();
        long fileSize = 0L;
        Iterator animationItem;
        if (project.audioPaths != null) {
            Iterator audioClip = project.audioPaths.iterator();

            while (audioClip.hasNext()) {
                VideoClip audio = (VideoClip) audioClip.next();
                // Audio clips count only when their path contains ".record"; other audio paths add
                // nothing.
                if (audio.getPath().contains(".record")) {
                    if (!originFileList.contains(audio.getPath())) {
                        originFileList.add(audio.getPath());
                        fileSize += FileUtils2.getFileLength(audio.getPath());
                    }
                }
            }
        }

        // project.filter holds the animation items; each one adds all its image paths and then its
        // source path.
        if (project.filter != null) {
            ItemRestoreInfo restoreInfo = project.filter;
            animationItem = restoreInfo.animationItems.iterator();

            while (animationItem.hasNext()) {
                ImageItem item = (ImageItem) animationItem.next();
                Iterator pathIterator = item.getImagePaths().iterator();

                while (pathIterator.hasNext()) {
                    String filePath = (String) pathIterator.next();
                    if (!originFileList.contains(filePath)) {
                        originFileList.add(filePath);
                        fileSize += FileUtils2.getFileLength(filePath);
                    }
                }

                if (!originFileList.contains(item.getSourcePath())) {
                    originFileList.add(item.getSourcePath());
                    fileSize += FileUtils2.getFileLength(item.getSourcePath());
                }
            }
        }

        // The animationItem iterator is reused here for the video clips. A clip adds to the total
        // only when it has smoothed file info.
        if (project.videoClips != null) {
            animationItem = project.videoClips.iterator();

            while (animationItem.hasNext()) {
                VideoClip videoClip = (VideoClip) animationItem.next();
                ClipState info = videoClip.getSubClipInfo().getSmoothedFileInfo();
                if (info != null && !originFileList.contains(info.getFilePath())) {
                    originFileList.add(info.getFilePath());
                    fileSize += FileUtils2.getFileLength(info.getFilePath());
                }
            }
        }

        return fileSize;
    }

    /**
     * Returns a three-state result: the boolean stored for a matching clip, or null when the URI
     * does not end in "cloud", no clip entry matches, or the JSON cannot be parsed. Parse errors
     * are caught and printed, and also give null.
     */
    public static Boolean getCloudFlag(VideoProjectProfile profile, String uriString) {
        if (uriString != null && uriString.endsWith("cloud")) {
            try {
                JsonArray mediaClipArray = (new Gson()).fromJson(profile.mediaClipConfig.configJson, JsonArray.class);

                for (int i = 0; i < mediaClipArray.size(); ++i) {
                    JsonObject clipObj = mediaClipArray.get(i).getAsJsonObject();
                    if (clipObj != null) {
                        JsonObject fileObj = clipObj.getAsJsonObject("MCI_1");
                        if (fileObj != null) {
                            JsonElement itemPath = fileObj.get("VFI_1");
                            JsonElement itemCloud = fileObj.get("VFI_20");
                            // Both fields must be present, and the "VFI_1" string must equal the
                            // URI exactly; the first matching entry decides the result.
                            if (itemPath != null && itemCloud != null && uriString.equals(itemPath.getAsString())) {
                                return itemCloud.getAsBoolean();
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
     * Reports whether the first video clip is locked; a null or empty clip list gives false.
     */
    public static boolean hasFirstVideoFlag(Project project) {
        return project.videoClips != null && !project.videoClips.isEmpty() ? ((VideoClip) project.videoClips.get(0)).isLocked() : false;
    }

    /**
     * Checks every image path of every animation item without changing the list. A path that is
     * not a storage path is invalid (-15). A missing file under the app root directory gives -14,
     * and a missing file elsewhere gives -13. The returned set holds 1 only when no path had a
     * problem, otherwise it holds each code that occurred at least once.
     */
    public static HashSet<Integer> prepareRequiredAnimation(List<ImageItem> animationItems, Context context) {
        HashSet codes = new HashSet();
        if (animationItems != null && !animationItems.isEmpty()) {
            Logger.error("WorkspaceHelper", "prepareRequiredAnimation");
            boolean hasInvalidPath = false;
            boolean hasMissingNet = false;
            boolean hasMissingAny = false;
            Iterator itemIterator = animationItems.iterator();

            while (true) {
                String cacheDir;
                while (true) {
                    ImageItem item;
                    do {
                        // Result codes are built only after the whole list has been walked, so one
                        // item with two kinds of problems can add two codes.
                        if (!itemIterator.hasNext()) {
                            if (!hasInvalidPath && !hasMissingNet && !hasMissingAny) {
                                codes.add(1);
                            } else {
                                if (hasInvalidPath) {
                                    codes.add(-15);
                                }

                                if (hasMissingNet) {
                                    codes.add(-13);
                                }

                                if (hasMissingAny) {
                                    codes.add(-14);
                                }
                            }

                            return codes;
                        }

                        item = (ImageItem) itemIterator.next();
                    } while (item == null);

                    Iterator pathIterator = item.getImagePaths().iterator();

                    while (pathIterator.hasNext()) {
                        String path = (String) pathIterator.next();
                        // The path is converted by PathUtils.uriToPath before the existence check,
                        // so URI-style storage paths are tested as files.
                        if (!FileUtils2.isStoragePath(path)) {
                            hasInvalidPath = true;
                        } else {
                            cacheDir = PathUtils.uriToPath(path);
                            if (!FileUtils2.fileExists(cacheDir)) {
                                if (cacheDir.startsWith(PathUtils.getRootDir(context))) {
                                    hasMissingAny = true;
                                } else {
                                    hasMissingNet = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            codes.add(1);
            return codes;
        }
    }

    /**
     * Removes every audio clip whose file does not exist. An empty or non-storage path adds -12, a
     * missing file under the app root adds -11, and a missing file elsewhere adds -10. When
     * nothing was removed the set holds only 1.
     */
    public static HashSet<Integer> prepareRequiredAudios(List<VideoClip> audioList, Context context) {
        HashSet codes = new HashSet();
        if (audioList != null && !audioList.isEmpty()) {
            Logger.error("WorkspaceHelper", "prepareRequiredAudios");
            Iterator audioIterator = audioList.iterator();
            boolean hasAssetMissAny = false;
            boolean hasAssetMissNet = false;
            boolean hasInvalidPath = false;

            while (true) {
                VideoClip clip;
                do {
                    if (!audioIterator.hasNext()) {
                        if (!hasInvalidPath && !hasAssetMissNet && !hasAssetMissAny) {
                            codes.add(1);
                        } else {
                            if (hasInvalidPath) {
                                codes.add(-12);
                            }

                            if (hasAssetMissAny) {
                                codes.add(-11);
                            }

                            if (hasAssetMissNet) {
                                codes.add(-10);
                            }
                        }

                        return codes;
                    }

                    clip = (VideoClip) audioIterator.next();
                } while (clip == null);

                String path = clip.getPath();
                if (!FileUtils2.fileExists(path)) {
                    if (!TextUtils.isEmpty(path) && FileUtils2.isStoragePath(path)) {
                        if (path.startsWith(PathUtils.getRootDir(context))) {
                            hasAssetMissAny = true;
                        } else {
                            hasAssetMissNet = true;
                        }
                    } else {
                        hasInvalidPath = true;
                    }

                    // Removal goes through the iterator, which keeps the loop valid while the
                    // caller's list shrinks.
                    audioIterator.remove();
                    Logger.error("WorkspaceHelper", "Missing required audio: remove clip, path: " + path);
                }
            }
        } else {
            codes.add(1);
            return codes;
        }
    }

    /**
     * Uses the same removal pattern as prepareRequiredVideos but returns one int: 1 for a null,
     * empty or fully valid list, -8 when every item was removed, and -9 when some were removed.
     * Null entries are skipped and kept.
     */
    public static int prepareRequiredPips(Context context, List<PipItem> pipItems) {
        Logger.error("WorkspaceHelper", "prepareRequiredPips");
        if (pipItems != null && !pipItems.isEmpty()) {
            boolean hasRemovePip = false;
            Iterator pipIterator = pipItems.iterator();

            while (true) {
                PipItem pipItem;
                do {
                    if (!pipIterator.hasNext()) {
                        // Checked before hasRemovePip, so removing every item gives -8 rather than
                        // -9.
                        if (pipItems.size() <= 0) {
                            return -8;
                        }

                        if (hasRemovePip) {
                            return -9;
                        }

                        return 1;
                    }

                    pipItem = (PipItem) pipIterator.next();
                } while (pipItem == null);

                VideoClip clip = pipItem.getClip();
                // A missing layer file only clears the clip's path and logs an analytics event;
                // the item is kept if its media file still exists.
                if (clip.isLayerFile() && !FileUtils2.fileExists(clip.getPath())) {
                    ToastUtils2.logEvent(context, "draft_asset_missing", "blur_background");
                    clip.setPath((String) null);
                }

                // Items whose media file exists are kept; every other item is removed.
                if (pipItem.getMediaInfo() != null && FileUtils2.fileExists(clip.getMediaInfo().getFilePath())) {
                    continue;
                }

                pipIterator.remove();
                hasRemovePip = true;
                Logger.error("WorkspaceHelper", "Missing required video: remove clip");
            }
        } else {
            return 1;
        }
    }

    /**
     * Uses the same codes as prepareRequiredAnimation (-15, -13, -14), but reads one image path
     * per sticker, and it also only reports, never removes.
     */
    public static HashSet<Integer> prepareRequiredStickers(List<StickerItem> stickerItems, Context context) {
        HashSet codes = new HashSet();
        if (stickerItems != null && !stickerItems.isEmpty()) {
            Logger.error("WorkspaceHelper", "prepareRequiredSticker");
            boolean sticketMissNet = false;
            boolean stickerMissAny = false;
            boolean stickerInvalidPatg = false;
            Iterator itemIterator = stickerItems.iterator();

            while (true) {
                while (true) {
                    String path;
                    while (true) {
                        StickerItem item;
                        do {
                            if (!itemIterator.hasNext()) {
                                if (!sticketMissNet && !stickerMissAny && !stickerInvalidPatg) {
                                    codes.add(1);
                                } else {
                                    if (stickerInvalidPatg) {
                                        codes.add(-15);
                                    }

                                    if (sticketMissNet) {
                                        codes.add(-13);
                                    }

                                    if (stickerMissAny) {
                                        codes.add(-14);
                                    }
                                }

                                return codes;
                            }

                            item = (StickerItem) itemIterator.next();
                        } while (item == null);

                        path = item.getImagePath();
                        // Paths using the android.resource scheme point into app resources, so the
                        // break skips to the next sticker with no check.
                        if (!TextUtils.isEmpty(path) && path.startsWith("android.resource")) {
                            break;
                        }

                        if (!FileUtils2.isStoragePath(path)) {
                            stickerInvalidPatg = true;
                        } else {
                            String cacPath = PathUtils.uriToPath(path);
                            if (!FileUtils2.fileExists(cacPath)) {
                                if (cacPath.startsWith(PathUtils.getRootDir(context))) {
                                    stickerMissAny = true;
                                } else {
                                    sticketMissNet = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            codes.add(1);
            return codes;
        }
    }

    /**
     * Checks the font of each text item without removing any. Only empty names and storage paths
     * are checked, so other names are skipped. An empty name that fails the existence check adds
     * -17, and a missing storage file adds -16.
     */
    public static HashSet<Integer> prepareRequiredTextFonts(List<TextItem> textItemList, Context context) {
        HashSet codes = new HashSet();
        if (textItemList != null && !textItemList.isEmpty()) {
            Logger.error("WorkspaceHelper", "prepareRequiredTextFont");
            boolean hasPathInvalid = false;
            boolean hasAssetMissAny = false;
            Iterator itemIterator = textItemList.iterator();

            while (true) {
                while (true) {
                    TextItem item;
                    do {
                        if (!itemIterator.hasNext()) {
                            if (!hasPathInvalid && !hasAssetMissAny) {
                                codes.add(1);
                            } else {
                                if (hasPathInvalid) {
                                    codes.add(-17);
                                }

                                if (hasAssetMissAny) {
                                    codes.add(-16);
                                }
                            }

                            return codes;
                        }

                        item = (TextItem) itemIterator.next();
                    } while (item == null);

                    String path = item.getFontName();
                    // The empty case is let in here so that it reaches the -17 branch below.
                    if (TextUtils.isEmpty(path) || FileUtils2.isStoragePath(path)) {
                        if (!FileUtils2.fileExists(path)) {
                            if (TextUtils.isEmpty(path)) {
                                hasPathInvalid = true;
                            } else {
                                hasAssetMissAny = true;
                            }
                        }
                    }
                }
            }
        } else {
            codes.add(1);
            return codes;
        }
    }

    /**
     * Returns -2 for a null list or when every clip ends up removed, -7 when some were removed,
     * and 1 otherwise. getDraftErrorMessage maps the first two codes to "all" and "part" missing
     * messages. A clip whose media file is missing is first rebuilt through EditableClip and
     * removed only if that fails.
     */
    public static int prepareRequiredVideos(Context context, List<VideoClip> clipList) {
        Logger.error("WorkspaceHelper", "prepareRequiredVideos");
        if (clipList == null) {
            return -2;
        } else {
            boolean hasRemove = false;
            Iterator clipIterator = clipList.iterator();

            while (true) {
                VideoClip videoClip;
                do {
                    if (!clipIterator.hasNext()) {
                        // Also covers a list that was empty on entry, which gives -2 even though
                        // nothing was removed.
                        if (clipList.size() <= 0) {
                            return -2;
                        }

                        if (hasRemove) {
                            return -7;
                        }

                        return 1;
                    }

                    videoClip = (VideoClip) clipIterator.next();
                } while (videoClip == null);

                // As with picture-in-picture items, a missing layer file clears only the path and
                // does not by itself remove the clip.
                if (videoClip.isLayerFile() && !FileUtils2.fileExists(videoClip.getPath())) {
                    ToastUtils2.logEvent(context, "draft_asset_missing", "blur_background");
                    videoClip.setPath((String) null);
                }

                if (videoClip.getMediaInfo() != null && FileUtils2.fileExists(videoClip.getMediaInfo().getFilePath())) {
                    continue;
                }

                // applyScreenCapture tries to rebuild the clip's media. On success the fields are
                // copied back into the same VideoClip object, so the clip stays in the list with
                // new info, and a preference flag is set.
                EditableClip editableClip = new EditableClip(videoClip);
                editableClip.applyScreenCapture(context);
                if (editableClip.isValid()) {
                    videoClip.copyFields(editableClip, false);
                    AppPrefs.setRecentEnabled(context, true);
                } else {
                    clipIterator.remove();
                    hasRemove = true;
                }

                // hasRemove stays true once any clip was removed, so later replaced clips also log
                // " remove clip".
                Logger.error("WorkspaceHelper", "Missing required video:" + (hasRemove ? " remove clip" : "replace info"));
            }
        }
    }
}

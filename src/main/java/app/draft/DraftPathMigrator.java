/*
 * Duplicates a video draft under a new profile path. migrate builds a fresh profile from the
 * source and gives it a copy label. It then replaces the source file's base name with the target's
 * inside single-material animation tracks and their covers, and copies the cover files and
 * recorded audio clips to new files. Finally it writes the result as JSON to the new path. The
 * edits are made on the new profile object.
 */
package app.draft;

import android.content.Context;
import android.text.TextUtils;

import app.profile.ProfileItem;
import app.profile.VideoProjectProfile;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util3.AppUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DraftPathMigrator {

    private Context context;
    private Gson gson;

    public DraftPathMigrator(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    public ProfileItem<VideoProjectProfile> migrate(ProfileItem<VideoProjectProfile> item) {
        String originalPath = item.name;
        String targetPath = WorkspaceHelper.getDraftProfilePath(context);
        VideoProjectProfile profile = cloneProfile(item);
        // Paths are rewritten and record files copied before the JSON is written, so the saved
        // profile already holds the new material, cover and audio paths.
        rewritePaths(profile, originalPath, targetPath);
        copyRecordFiles(profile);
        FileUtils2.writeText(targetPath, gson.toJson(profile));
        return new ProfileItem<>(profile, targetPath);
    }

    private VideoProjectProfile cloneProfile(ProfileItem<VideoProjectProfile> item) {
        VideoProjectProfile profile = new VideoProjectProfile(context);
        profile.copyTemplate(item.profile);
        profile.label = WorkspaceHelper.nextCopyNameSafe(profile.label);
        return profile;
    }

    private void copyRecordFiles(VideoProjectProfile profile) {
        // A null configJson makes fromJson return null, which skips this step. Each .record clip
        // gets a new wav file; if the copy fails, ACI_1 keeps the old path.
        JsonArray clips = gson.fromJson(profile.audioClipConfig.configJson, JsonArray.class);
        if (clips != null) {
            for (int i = 0; i < clips.size(); i++) {
                JsonObject clip = clips.get(i).getAsJsonObject();
                String originalPath = clip.get("ACI_1").getAsString();
                if (originalPath.contains(".record")) {
                    String targetPath = newWavPath();
                    File sourceFile = new File(originalPath);
                    File targetFile = new File(targetPath);
                    if (FileUtils2.copyFileAuto(sourceFile, targetFile)) {
                        clip.remove("ACI_1");
                        clip.addProperty("ACI_1", targetPath);
                    }
                }
            }
            profile.audioClipConfig.configJson = clips.toString();
        }
    }

    private String newWavPath() {
        String audioPath = AppUtils.getRecordDir(context) + File.separator + AppUtils.buildTimestampName("TorsaVia_", ".wav");
        // Creates an empty file at the new timestamped path before the copy writes into it.
        FileUtils2.ensureFile(audioPath);
        return audioPath;
    }

    private void rewritePaths(VideoProjectProfile profile, String srcPath, String targetPath) {
        // Both prefixes are file base names, for example /x/Video_1.profile gives Video_1; every
        // occurrence of the source name in material and cover paths is replaced.
        String prefixForIn = lastSegmentName(srcPath);
        String prefixForOut = lastSegmentName(targetPath);
        JsonArray tracks = gson.fromJson(profile.animationConfig.configJson, JsonArray.class);
        if (tracks != null) {
            for (int i = 0; i < tracks.size(); i++) {
                JsonObject entry = tracks.get(i).getAsJsonObject();
                // Only tracks with at most one material are rewritten, the same tracks whose files
                // DisplayByteSizeTask collects.
                if (entry.getAsJsonArray("AI_3").size() <= 1) {
                    if (rewriteEntry(entry, prefixForIn, prefixForOut)) {
                        // The cover file is copied once for each rewritten track, always from the
                        // same source-prefix location to the same target-prefix location.
                        copyCoverFile(prefixForIn, prefixForOut);
                    }
                }
            }
            profile.animationConfig.configJson = tracks.toString();
        }
    }

    private void copyCoverFile(String srcPrefix, String dstPrefix) {
        // Both names must be non-empty; an empty prefix, which comes from an empty path, copies
        // nothing.
        if (!TextUtils.isEmpty(srcPrefix) && !TextUtils.isEmpty(dstPrefix)) {
            String srcCoverPath = AppUtils.getAppRootDir(context) + File.separator
                    + ".giphycp" + File.separator + srcPrefix;
            String dstCoverPath = AppUtils.getAppRootDir(context) + File.separator
                    + ".giphycp" + File.separator + dstPrefix;
            Logger.error("src_cover_file_path", srcCoverPath);
            Logger.error("copy_cover_file_path", dstCoverPath);
            FileUtils2.copyFile(srcCoverPath, dstCoverPath);
        }
    }

    private String lastSegmentName(String srcPath) {
        if (!TextUtils.isEmpty(srcPath)) {
            List srcSegs = Arrays.asList(srcPath.split("/"));
            // Takes the segment after the last slash and removes .profile from it.
            return ((String) srcSegs.get(srcSegs.size() - 1)).replace(".profile", "");
        } else {
            return "";
        }
    }

    private boolean rewriteEntry(JsonObject entry, String prefixForIn, String prefixForOut) {
        if (entry == null) {
            return false;
        }
        JsonElement coverPathElement = entry.get("AI_4");
        JsonElement pathList = entry.get("AI_3");
        if (pathList != null) {
            JsonArray materialPaths = pathList.getAsJsonArray();
            int count = materialPaths.size();
            List outPathList = new ArrayList();
            // Each pass reads and removes the head of the array, so after the loop the array is
            // empty and the rewritten paths are appended in their original order. A path ending in
            // .Material returns false, which skips the cover copy in rewritePaths.
            for (int k = 0; k < count; k++) {
                String srcMaterialPath = materialPaths.get(0).getAsString();
                if (srcMaterialPath.endsWith(".Material")) {
                    return false;
                }
                Logger.error("src_path_config", srcMaterialPath);
                outPathList.add(srcMaterialPath.replace(prefixForIn, prefixForOut));
                materialPaths.remove(0);
            }

            for (String outPath : (List<String>) outPathList) {
                Logger.error("copy_path_config", outPath);
                materialPaths.add(outPath);
            }
        }

        // AI_4 is replaced only when it is present; an entry without AI_3 or AI_4 still returns
        // true.
        if (coverPathElement != null) {
            String srcCoverPath = coverPathElement.getAsString();
            entry.remove("AI_4");
            Logger.error("src_cover_config", srcCoverPath);
            entry.addProperty("AI_4", srcCoverPath.replace(prefixForIn, prefixForOut));
            Logger.error("copy_cover_config", srcCoverPath.replace(prefixForIn, prefixForOut));
        }
        return true;
    }
}

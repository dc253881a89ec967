package app.draft;

import android.content.Context;
import android.text.TextUtils;

import app.draft2.DraftEntry;
import app.draft2.VideoClip;
import app.util.AppLog;
import app.util.FileUtils2;
import app.util2.AppUtils;
import app.util2.FileUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

public class DraftCopier {

    private Gson gson;
    private Context context;

    public DraftCopier(Context context) {
        this.context = context;
        gson = new Gson();
    }

    public DraftEntry<VideoClip> copyDraft(DraftEntry<VideoClip> entry) {
        String oldPath = entry.name;
        String newPath = WorkspaceHelper.getDraftProfilePath(context);
        VideoClip clip = createDraftCopy(entry);
        rewriteMediaPaths(clip, oldPath, newPath);
        relocateFiles(clip);
        FileUtils2.writeText(newPath, gson.toJson(clip));
        return new DraftEntry<>(clip, newPath);
    }

    private void rewriteMediaPaths(VideoClip clip, String oldPath, String newPath) {
        String oldName = lastSegment(oldPath);
        String newName = lastSegment(newPath);
        JsonArray array = gson.fromJson(clip.pipClipConfig.configJson, JsonArray.class);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonObject obj = array.get(i).getAsJsonObject();
                JsonArray pathArray = obj.getAsJsonArray(StringDecoder.decode("", ""));
                if (pathArray.size() <= 1 && replaceInEntry(obj, oldName, newName)) {
                    copyFilePair(oldName, newName);
                }
            }
            clip.pipClipConfig.configJson = array.toString();
        }
    }

    private void relocateFiles(VideoClip clip) {
        JsonArray array = gson.fromJson(clip.audioClipConfig.configJson, JsonArray.class);
        if (array == null) return;
        for (int i = 0; i < array.size(); i++) {
            JsonObject entry = array.get(i).getAsJsonObject();
            String sourcePath = entry.get(StringDecoder.decode("", "")).getAsString();
            if (sourcePath.contains(StringDecoder.decode("", ""))) {
                String targetPath = newTargetPath();
                if (FileUtils2.copyFileStreams(new File(sourcePath), new File(targetPath))) {
                    entry.remove(StringDecoder.decode("", ""));
                    entry.addProperty(StringDecoder.decode("", ""), targetPath);
                }
            }
        }
        clip.audioClipConfig.configJson = array.toString();
    }

    private VideoClip createDraftCopy(DraftEntry<VideoClip> entry) {
        VideoClip clip = new VideoClip(context);
        clip.copyFrom(entry.item);
        clip.label = EditorMediaUtils.nextCopyNameOrDefault(clip.label);
        return clip;
    }

    private void copyFilePair(String oldName, String newName) {
        if (TextUtils.isEmpty(oldName) || TextUtils.isEmpty(newName)) return;
        String sep = File.separator;
        String src = AppUtils.getBaseDir(context) + sep + StringDecoder.decode("", "") + sep + oldName;
        String dst = AppUtils.getBaseDir(context) + sep + StringDecoder.decode("", "") + sep + newName;
        AppLog.error(StringDecoder.decode("", ""), src);
        AppLog.error(StringDecoder.decode("", ""), dst);
        FileUtils.copyDirectory(src, dst);
    }

    private String newTargetPath() {
        String dir = AppUtils.getStickerDir(context);
        String fileName = AppUtils.buildTimestampName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        String path = dir + File.separator + fileName;
        FileUtils2.ensureFile(path);
        return path;
    }

    private String lastSegment(String path) {
        if (TextUtils.isEmpty(path)) return "";
        String[] parts = path.split(StringDecoder.decode("", ""));
        return parts[parts.length - 1].replace(StringDecoder.decode("", ""), "");
    }

    private boolean replaceInEntry(JsonObject obj, String oldKey, String newKey) {
        if (obj == null) return false;
        JsonElement pathElem = obj.get(StringDecoder.decode("", ""));
        JsonElement listElem = obj.get(StringDecoder.decode("", ""));
        if (listElem != null) {
            JsonArray inner = listElem.getAsJsonArray();
            int total = inner.size();
            List<String> updated = new ArrayList<>();
            for (int i = 0; i < total; i++) {
                String item = inner.get(0).getAsString();
                if (item.endsWith(StringDecoder.decode("", ""))) {
                    return false;
                }
                AppLog.error(StringDecoder.decode("", ""), item);
                updated.add(item.replace(oldKey, newKey));
                inner.remove(0);
            }
            for (String item : updated) {
                AppLog.error(StringDecoder.decode("", ""), item);
                inner.add(item);
            }
        }
        if (pathElem != null) {
            String path = pathElem.getAsString();
            obj.remove(StringDecoder.decode("", ""));
            AppLog.error(StringDecoder.decode("", ""), path);
            obj.addProperty(StringDecoder.decode("", ""), path.replace(oldKey, newKey));
            AppLog.error(StringDecoder.decode("", ""), path.replace(oldKey, newKey));
        }
        return true;
    }
}

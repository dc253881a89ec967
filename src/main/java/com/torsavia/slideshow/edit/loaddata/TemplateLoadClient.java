/*
 * Loads the template catalogue, a JSON model with a flat template list and a list of theme groups,
 * into static caches that all instances share. loadData prefers the downloaded data file and falls
 * back to a bundled raw resource. It maps known group names to string resources, puts a
 * recommended group of featured templates first, and posts the model to the handler. The getters
 * read the static caches and refill them from the instance's data when they are empty. A separate
 * path handles unpacked template archives: the verifier from getVerifier moves each resource named
 * in the archive's config into place, and findCachedTemplate checks that those files are present.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.torsavia.slideshow.edit.loaddata.data.ResourceInfo;
import com.torsavia.slideshow.edit.loaddata.data.TemplateData;
import com.torsavia.slideshow.edit.loaddata.data.TemplateGroupData;

import app.image.GlLog;
import app.util.FileUtils2;
import app.util.IoUtils;
import app.util.PathUtils;
import app.util.ZipUtils;
import app.util2.AppUtils;
import strings.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;
import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import slideshow.videomaker.music.photoslideshow.R;

public class TemplateLoadClient extends BaseTemplateLoader<TemplateLoadClient.TemplateModel> {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Static, so these lists outlive any one client and are shared by every instance; each
     * successful parse in loadData replaces their contents.
     */
    private static final List<TemplateData> cachedTemplates = new ArrayList<>();
    private static List<TemplateGroupData> cachedGroups = new ArrayList<>();

    public TemplateLoadClient(Context context, Handler handler, boolean enableRemote) {
        // enableRemote is not passed on: the base constructor always receives true, so every
        // instance starts a fetch right away.
        super(context, handler, true);
    }

    /**
     * Ascending by order, with a null on either side counting as equal; for example, orders 3 and
     * 5 give -2, so 3 sorts first.
     */
    private static int compareByOrder(TemplateData left, TemplateData right) {
        if (left == null || right == null) {
            return 0;
        }

        return left.order - right.order;
    }

    /**
     * Canonical paths resolve ".." and symlinks, so an entry such as ../x that points outside the
     * template folder is rejected. The added separator stops a sibling folder whose name starts
     * with the base name from passing the prefix test. The folder itself, and any I/O error, also
     * return false.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private TemplateModel parseModel(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json,
                TemplateModel.class);
    }

    // Moves the resources of an unpacked template into place; false if one of them is missing afterwards.
    private static boolean restoreCachedTemplate(File downloadedZip, String unzipDir) {
        // The unpacked template folder is named after the archive's base name inside unzipDir.
        File templateDir = new File(unzipDir, PathUtils.getBaseName(downloadedZip.getName()));
        File configFile = new File(templateDir, StringDecoder.decode("", ""));
        String configJson = IoUtils.readFile(configFile, StringDecoder.decode("", ""));
        // A missing or unreadable config fails the check, which makes VerifiedFileDownloadCallback
        // delete the unpacked folder.
        if (configJson == null) {
            return false;
        }

        Gson gson = new Gson();
        ResourceInfo resource = gson.fromJson(configJson, ResourceInfo.class);
        if (resource == null) {
            return false;
        }

        // Each of the three entries is optional; when one is set, it must stay inside the template
        // folder and its target file must exist afterwards.
        if (!TextUtils.isEmpty(resource.path)) {
            File animDir = new File(templateDir, resource.path);
            if (!isInsideDir(templateDir, animDir)) {
                return false;
            }
            // If the audio target already exists, the packed entry is deleted. Otherwise the entry
            // is unzipped into the target's parent and then moved into ServerPathBuilder.musicDir.
            File config = new File(resource.getAudioUrl());
            if (config.exists()) {
                animDir.delete();
            } else {
                boolean ok = ZipUtils.unzip(animDir, config.getParentFile());
                if (ok) {
                    File rename = new File(ServerPathBuilder.musicDir, animDir.getName());
                    animDir.renameTo(rename);
                }
                // Success is judged by whether the target file exists, not by the result of unzip
                // or rename.
                if (!config.exists()) {
                    return false;
                }
            }
        }

        if (!TextUtils.isEmpty(resource.url)) {
            File thumb = new File(templateDir, resource.url);
            if (!isInsideDir(templateDir, thumb)) {
                return false;
            }
            File config = new File(resource.getThumbUrl());
            if (thumb.exists()) {
                // renameTo moves the file into place; a failed move shows up in the exists check
                // below.
                thumb.renameTo(config);
            }
            if (!config.exists()) {
                return false;
            }
        }

        if (!TextUtils.isEmpty(resource.coverPath)) {
            File cover = new File(templateDir, resource.coverPath);
            if (!isInsideDir(templateDir, cover)) {
                return false;
            }
            File config = new File(resource.getCoverUrl());
            if (cover.exists()) {
                cover.renameTo(config);
            }
            if (!config.exists()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the stored config of a server template only when its resources are on disk: the
     * audio file if a path is set, and the thumbnail if a url is set. The cover is not checked
     * here.
     */
    public ResourceInfo findCachedTemplate(ServerData serverData) {
        if (serverData == null) {
            return null;
        }

        // The folder is ServerPathBuilder.templateDir plus the base name of the server ID, the
        // same base-name naming that restoreCachedTemplate uses.
        File templateDir = new File(ServerPathBuilder.templateDir, PathUtils.getBaseName(serverData.serverID));
        File configFile = new File(templateDir, StringDecoder.decode("", ""));
        String configJson = IoUtils.readFile(configFile, StringDecoder.decode("", ""));
        if (configJson == null) {
            return null;
        }

        Gson gson = new Gson();
        ResourceInfo resourceInfo = gson.fromJson(configJson, ResourceInfo.class);
        // The outer test passes when no audio is declared or the audio file exists; the inner test
        // then rejects a declared thumbnail that is absent.
        if (TextUtils.isEmpty(resourceInfo.path) || FileUtils2.fileExists(resourceInfo.getAudioUrl())) {
            if (!TextUtils.isEmpty(resourceInfo.url) && !FileUtils2.fileExists(resourceInfo.getThumbUrl())) {
                return null;
            }
            return resourceInfo;
        }

        return null;
    }

    @Override
    String getDataPath() {
        // Fixed file name under the download directory, the same path the base class downloads to.
        return storagePath + File.separator + StringDecoder.decode("", "");
    }

    @Override
    String getRequestUrl(boolean subscribed) {
        // Subscribers and other users get different fixed paths; the base class resolves only the
        // one for other users.
        if (subscribed) {
            return StringDecoder.decode("", "");
        } else {
            return StringDecoder.decode("", "");
        }
    }

    @Override
    void loadData() {
        // Stays null on a read or parse failure, so the handler still gets a message, carrying
        // null.
        TemplateModel templateModel = null;
        try {
            String path = getDataPath();
            String json = null;
            // A downloaded data file takes precedence over the bundled raw resource.
            if (FileUtils2.fileExists(path)) {
                GlLog.logMessageWithTag(TAG, StringDecoder.decode("", ""));
                json = IoUtils.readFile(new File(path), StringDecoder.decode("", ""));
            } else {
                GlLog.logMessageWithTag(TAG, StringDecoder.decode("", ""));
                InputStream in = context.getResources().openRawResource(R.raw.j);
                json = IoUtils.readStream(in, StringDecoder.decode("", ""));
            }

            // A null or empty json skips parsing and leaves data and both caches as they were.
            if (!TextUtils.isEmpty(json)) {
                templateModel = parseModel(json);

                // setData runs before the null check, so a null parse result also clears data.
                setData(templateModel);
                if (templateModel == null) {
                    return;
                }

                cachedTemplates.clear();
                // A model without dataList throws here; the exception is caught below, after
                // cachedTemplates has already been cleared.
                cachedTemplates.addAll(templateModel.dataList);

                List<TemplateGroupData> themeList = templateModel.themeList;
                if (themeList != null && !themeList.isEmpty()) {
                    // Names that match none of the fixed names keep their existing groupNameID.
                    for (TemplateGroupData groupData : themeList) {
                        String groupName = groupData.groupName;
                        if (groupName.equals(StringDecoder.decode("", ""))) {
                            groupData.groupNameID = R.string.hq;
                        } else if (groupName.equals(StringDecoder.decode("", ""))) {
                            groupData.groupNameID = R.string.c3;
                        } else if (groupName.equals(StringDecoder.decode("", ""))) {
                            groupData.groupNameID = R.string.hr;
                        } else if (groupName.equals(StringDecoder.decode("", ""))) {
                            groupData.groupNameID = R.string.hs;
                        } else if (groupName.equals(StringDecoder.decode("", ""))) {
                            groupData.groupNameID = R.string.hp;
                        } else if (groupName.equals(StringDecoder.decode("", ""))) {
                            groupData.groupNameID = R.string.ht;
                        } else if (groupName.equals(StringDecoder.decode("", ""))) {
                            groupData.groupNameID = R.string.h_;
                        } else if (groupName.equals(StringDecoder.decode("", ""))) {
                            groupData.groupNameID = R.string.ho;
                        }

                    }

                    cachedGroups.clear();
                    // clear() empties the old list that callers may still hold, and then a new
                    // copy of themeList replaces it.
                    cachedGroups = new ArrayList<>(themeList);

                    // Featured templates of all groups are collected into a recommended group at the front.
                    List<TemplateData> recommend = new ArrayList<>();
                    for (TemplateGroupData templateGroupData : cachedGroups) {
                        for (TemplateData templateData : templateGroupData.dataList) {
                            if (templateData.isFeatured) {
                                recommend.add(templateData);
                            }
                        }
                    }
                    if (!recommend.isEmpty()) {
                        // Featured templates are sorted by ascending order, so orders 5, 2 and 9
                        // come out as 2, 5, 9. A template object listed in two groups is added
                        // twice.
                        recommend.sort((a, b) -> compareByOrder(a, b));
                        TemplateGroupData group = new TemplateGroupData();
                        group.dataList = recommend;
                        group.groupNameID = R.string.h2;
                        group.groupName = StringDecoder.decode("", "");
                        group.isRecommend = true;

                        // Index 0 puts the recommended group first; it is added only when at least
                        // one template is featured.
                        cachedGroups.add(0, group);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            GlLog.logError(StringDecoder.decode("", "") + e.getMessage());
        }
        // Sent after success and after failure alike; obj is the parsed model or null.
        this.handler.obtainMessage(1, 3, -1, templateModel).sendToTarget();
    }

    /**
     * Used as the FileVerifier of a VerifiedFileDownloadCallback, which deletes the unpacked
     * template folder when this returns false.
     */
    VerifiedFileDownloadCallback.FileVerifier getVerifier() {
        return (downloadedZip, unzipDir) -> restoreCachedTemplate(downloadedZip, unzipDir);
    }

    /**
     * True only if this instance's own data has a non-empty template list with no null element;
     * the static caches are not consulted.
     */
    public boolean hasData() {
        if (data == null) {
            return false;
        }
        List<TemplateData> templateData = data.dataList;
        return templateData != null && !templateData.isEmpty() && !AppUtils.listHasNull(templateData);
    }

    /**
     * The empty check runs before getGroups could refill the cache from data, so an empty cache
     * yields null even when data has groups.
     */
    public List<TemplateData> getTemplates() {
        if (cachedGroups.isEmpty()) {
            return null;
        }

        List<TemplateGroupData> groups = new ArrayList<>(getGroups());
        List<TemplateData> templates = new ArrayList<>();
        for (TemplateGroupData group : groups) {
            // One group with a fixed name is skipped; a template that sits in several other groups
            // is added once per group.
            if (group.groupName.equals(StringDecoder.decode("", ""))) {
                continue;
            }
            templates.addAll(group.dataList);
        }

        return templates;
    }

    public List<TemplateGroupData> getRecommendGroups() {
        List<TemplateGroupData> recommend = new ArrayList<>();
        List<TemplateGroupData> groups = new ArrayList<>(getGroups());
        if (!groups.isEmpty()) {
            for (TemplateGroupData group : groups) {
                // Only groups flagged isRecommend are kept; loadData creates at most one such
                // group, and others may come from the parsed JSON flag.
                if (group != null && group.isRecommend) {
                    recommend.add(group);
                }
            }
        }
        return recommend;
    }

    /**
     * Returns the static list itself, not a copy, so callers see later reloads, and changes they
     * make reach every instance.
     */
    public List<TemplateData> getAllTemplates() {
        if (cachedTemplates.isEmpty() && data != null) {
            cachedTemplates.addAll(data.dataList);
        }
        return cachedTemplates;
    }

    public List<TemplateGroupData> getGroups() {
        if (cachedGroups.isEmpty() && data != null && data.themeList != null) {
            // This refill copies only the parsed groups, without the recommended group that
            // loadData puts first.
            cachedGroups = new ArrayList<>(data.themeList);
        }

        return cachedGroups;
    }

    @Keep
    static class TemplateModel extends BaseData {
        public int versionCode;
        public String lastUpdateTime;
        public List<TemplateData> dataList;
        public List<TemplateGroupData> themeList;
    }
}

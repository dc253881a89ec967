/*
 * Loads video drafts and moves pending workspace data into a draft file. startLoading submits
 * createDraftList as a task. createDraftList builds one ProfileItem per draft file, fills each
 * with a VideoProjectProfile read from that file's text, and posts the results to the main thread:
 * the opening batch goes through notifyUpdated, then the whole list goes through notifyRemoved.
 * initialize copies a workspace string kept in preferences into the draft profile path.
 */
package app.draft;

import android.content.Context;
import android.text.TextUtils;

import app.profile.ProfileItem;
import app.profile.VideoProjectProfile;
import app.settings.AppPreferences;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util3.AppUtils;
import app.util3.VideoProfileDir;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DraftManager extends BaseDraftManager<VideoProjectProfile> {
    private final String tag;

    public DraftManager(Context context) {
        // Gives the base class two directories to search for drafts.
        super(context, Arrays.asList(VideoProfileDir.getVideoProfileDir(context), AppUtils.getVideoProfileDir(context)));
        tag = "VideoDraftManager";
    }

    private void dispatchBatch(List<ProfileItem<VideoProjectProfile>> batch) {
        notifyUpdated(batch);
    }

    private void dispatchAll(List<ProfileItem<VideoProjectProfile>> items) {
        notifyRemoved(items);
    }

    private List<ProfileItem<VideoProjectProfile>> createDraftList(Context context) {
        var drafts = getDraftFiles();
        // At most three items go in the early batch. With no draft files the limit is 0, which
        // items.size() never equals after an add, so no batch is posted.
        var limit = Math.min(drafts.size(), 3);
        var items = new ArrayList<ProfileItem<VideoProjectProfile>>();
        for (var file : drafts) {
            var item = new ProfileItem<VideoProjectProfile>(file.getPath());
            item.setProfile(new VideoProjectProfile(context));
            item.profile.checkResource(context, FileUtils2.readFileText(file.getPath()));
            items.add(item);
            if (items.size() == limit) {
                // The copy keeps items added later out of the batch that the main thread reads.
                var snapshot = new ArrayList<>(items);
                postToMain(() -> dispatchBatch(snapshot));
            }
        }
        // notify with the full list
        postToMain(() -> dispatchAll(items));
        return items;
    }

    @Override
    protected void initialize(Context context) {
        var info = AppPreferences.getVideoWorkspaceInfo(context);
        if (TextUtils.isEmpty(info)) {
            return;
        }
        var dest = WorkspaceHelper.getDraftProfilePath(context);
        FileUtils2.writeText(dest, info);
        // Clearing the preference after writing means later calls find it empty and return early,
        // so the file is written once per stored string.
        AppPreferences.setVideoWorkspaceInfo(context, null);
    }

    public void startLoading(Context context) {
        submitTask(() -> createDraftList(context));
    }
}

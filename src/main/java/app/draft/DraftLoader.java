package app.draft;

import android.content.Context;
import android.text.TextUtils;

import app.draft2.DraftEntry;
import app.draft2.VideoClip;
import app.export.AppPrefs;
import app.util.FileUtils2;
import app.util2.AppUtils;
import app.util2.StorageDirHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import strings.StringDecoder;

public class DraftLoader extends BaseFileLoader<VideoClip> {

    private final String logTag = StringDecoder.decode("", "");

    public DraftLoader(Context context) {
        super(context, Arrays.asList(StorageDirHelper.getDefaultDir(context), AppUtils.getTempDir(context)));
    }

    @Override
    protected void initialize(Context context) {
        String state = AppPrefs.getAuthToken(context);
        if (TextUtils.isEmpty(state)) return;
        FileUtils2.writeText(WorkspaceHelper.getDraftProfilePath(context), state);
        AppPrefs.setProjectName(context, null);
    }

    public void startLoading(Context context) {
        submitTask(() -> loadFiles(context));
    }

    private List loadFiles(Context context) {
        List<File> files = listAllFiles();
        int batchSize = Math.min(files.size(), 3);
        List<DraftEntry<VideoClip>> items = new ArrayList<>();

        for (File file : files) {
            DraftEntry<VideoClip> entry = new DraftEntry<>(file.getPath());
            entry.setItem(new VideoClip(context));
            items.add(entry);
            if (items.size() == batchSize) {
                List<DraftEntry<VideoClip>> snapshot = new ArrayList<>(items);
                postToMain(() -> dispatchChunk(snapshot));
            }
        }

        postToMain(() -> dispatchAll(items));
        return items;
    }

    private void dispatchChunk(List items) {
        notifyLoaded(items);
    }

    private void dispatchAll(List items) {
        notifyUpdated(items);
    }

}

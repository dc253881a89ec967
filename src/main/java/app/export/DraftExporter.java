package app.export;

import android.content.Context;
import android.text.TextUtils;

import app.profile.ProfileItem;
import app.util.FileUtils2;

import java.io.File;

/** Copies a draft file into the export folder of the app's external files directory. */
public class DraftExporter {
    private final Context context;

    public DraftExporter(Context context) {
        this.context = context;
    }

    /** Returns false when the draft file is missing or the copy fails. */
    public boolean export(ProfileItem draftItem) {
        if (draftItem == null || TextUtils.isEmpty(draftItem.name)) {
            return false;
        }
        File source = new File(draftItem.name);
        File dir = new File(context.getExternalFilesDir(null), "export");
        if (!source.isFile() || (!dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        return FileUtils2.copyFile(source.getPath(), new File(dir, source.getName()).getPath());
    }
}
